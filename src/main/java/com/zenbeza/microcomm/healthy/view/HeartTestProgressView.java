/*
 * Draws a circle of 72 dots around the view center, then repaints the first value * 72 / maxValue
 * of them in the progress color, clockwise from the top. init reads colors, dot size, value and
 * maximum from the CircleProgressView styleable attributes, falling back to the DEFAULT_
 * constants. setValue(int) clamps the value and schedules a redraw, and the animated overload
 * drives that same setter through ObjectAnimator.
 */
package com.zenbeza.microcomm.healthy.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.zenbeza.microcomm.healthy.R;

public class HeartTestProgressView extends View {

	/**
	 * 圆环底色画笔
	 */
	private Paint mPaint;

	/**
	 * 进度画笔
	 */
	private Paint paint;

	/**
	 * 圆环颜色
	 */
	private int mRoundColor;

	/**
	 * 圆点半径
	 */
	private int mRoundSize;

	/**
	 * 圆环进度的颜色
	 */
	private int mRoundProgressColor;

	/**
	 * 最大进度
	 */
	private int mMaxValue;

	/**
	 * 当前进度
	 */
	private int mValue;

	/**
	 * 当前数值字体大小
	 */
	private int mValueSize;

	/***
	 * 标题
	 */
	private String mTitleText;

	private Drawable mTitleIcon;

	/**
	 * 当前进度的单位
	 */
	private String mUnit;

	/**
	 * 是否显示中间的进度
	 */
	private boolean mDisplayText;

	/**
	 * 进度的风格
	 */
	private int mStyle;

	public static final int DEFAULT_ROUND_COLOR = 0xFFFFFFFF;
	public static final int DEFAULT_ROUND_PROGRESS_COLOR = Color
			.parseColor("#267ED3");
	public static final int DEFAULT_ROUND_SIZE = 5;
	public static final int DEFAULT_TEXT_SIZE = 72;
	public static final int DEFAULT_MAXVALUE = 100;
	public static final int DEFAULT_VALUE_SIZE = 144;

	public HeartTestProgressView(Context context) {
		super(context);
		init(null, 0);
	}

	public HeartTestProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, 0);
	}

	/**
	 * count must divide 360 evenly: each step rotates by the integer 360 / count, which is 5 for
	 * 72. Only then do the 72 steps of the first loop bring the canvas back to its start before
	 * the progress loop.
	 */
	private int count = 72;

	public HeartTestProgressView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		init(attrs, defStyle);

	}

	private void init(AttributeSet attrs, int defStyle) {
		// Load attributes
		final TypedArray a = getContext().obtainStyledAttributes(attrs,
				R.styleable.CircleProgressView, defStyle, 0);

		mRoundColor = a.getColor(R.styleable.CircleProgressView_roundColor,
				DEFAULT_ROUND_COLOR);
		mRoundSize = a.getInt(R.styleable.CircleProgressView_roundSize,
				DEFAULT_ROUND_SIZE);
		mRoundProgressColor = a.getColor(
				R.styleable.CircleProgressView_roundProgressColor,
				DEFAULT_ROUND_PROGRESS_COLOR);
		mUnit = a.getString(R.styleable.CircleProgressView_unitText);
		mTitleText = a.getString(R.styleable.CircleProgressView_titleText);
		mTitleIcon = a.getDrawable(R.styleable.CircleProgressView_titleIcon);

		// The value size is read as a pixel dimension, and 144 is used as a pixel count when the
		// attribute is unset.
		mValueSize = a.getDimensionPixelSize(
				R.styleable.CircleProgressView_valueSize, DEFAULT_VALUE_SIZE);

		mValue = a.getInt(R.styleable.CircleProgressView_value, 0);
		mMaxValue = a.getInt(R.styleable.CircleProgressView_maxValue,
				DEFAULT_MAXVALUE);
		mStyle = a.getInt(R.styleable.CircleProgressView_style, 1);
		mDisplayText = a
				.getBoolean(R.styleable.CircleProgressView_displayText, false);

		// recycle comes after the last read; the TypedArray must not be used afterwards.
		a.recycle();

		mPaint = new TextPaint();
		mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mPaint.setTextAlign(Paint.Align.LEFT);
		mPaint.setAntiAlias(true);

		paint = new TextPaint();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setAntiAlias(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Size comes from the view's bounds, with no padding subtracted.
		int width = this.getRight() - this.getLeft();
		int height = this.getBottom() - this.getTop();
		int centerX = width / 2;
		int centerY = height / 2;
		int r;
		// Dot centers sit at radius r; for 5 px dots on a 200 by 300 view, r = 100 - 10 = 90, so
		// the outer dot edge is at 95 and 5 px stay free.
		if (centerX <= centerY) {
			r = centerX - mRoundSize * 2;
		} else {
			r = centerY - mRoundSize * 2;
		}

		// Each dot is painted straight above the center at (0, -r) and the canvas is then rotated,
		// so the loops never compute angles.
		canvas.translate(centerX, centerY);

		// 绘制圆环
		mPaint.setColor(mRoundColor);
		for (int i = 1; i <= count; i++) {

			canvas.drawCircle(0, -r, mRoundSize, mPaint);
			canvas.rotate(360 / count, 0, 0);
		}

		paint.setColor(mRoundProgressColor);
		// Integer math: 50 of 100 gives 36 dots, a half circle, while 1 of 100 gives 72 / 100 = 0,
		// so nothing is colored until the value reaches 2.
		int length = (mValue * count) / mMaxValue;
		for (int i = 1; i <= length; i++) {

			canvas.drawCircle(0, -r, mRoundSize, paint);
			canvas.rotate(360 / count, 0, 0);
		}
	}

	public int getRoundColor() {
		return mRoundColor;
	}

	public void setRoundColor(int mRoundColor) {
		this.mRoundColor = mRoundColor;
	}

	public int getRoundSize() {
		return mRoundSize;
	}

	public void setRoundSize(int mRoundSize) {
		this.mRoundSize = mRoundSize;
	}

	public int getRoundProgressColor() {
		return mRoundProgressColor;
	}

	public void setRoundProgressColor(int mRoundProgressColor) {
		this.mRoundProgressColor = mRoundProgressColor;
	}

	public int getMaxValue() {
		return mMaxValue;
	}

	public void setMaxValue(int mMaxValue) {
		// Keeps the divisor used by onDraw at 1 or more; like every setter except setValue, it
		// does not request a redraw.
		this.mMaxValue = mMaxValue > 0 ? mMaxValue : 1;
	}

	public int getValue() {
		return mValue;
	}

	public void setValue(int mValue) {
		this.mValue = mValue < 0 ? 0 : mValue;
		// postInvalidate is used rather than invalidate, so this can also be called from a non-UI
		// thread.
		postInvalidate();
	}

	public void setValue(int value, boolean hasAnimation) {
		if (hasAnimation) {
			// The property name "value" makes the animator call setValue(int) on each frame, from
			// 0 to value over 3000 ms, so the clamp and redraw happen at each step.
			ObjectAnimator animator = ObjectAnimator.ofInt(this, "value", 0,
					value);
			animator.setDuration(3000);
			animator.start();
		} else {
			setValue(value);
		}
	}

	public int getValueSize() {
		return mValueSize;
	}

	public void setValueSize(int mValueSize) {
		this.mValueSize = mValueSize;
	}

	public Drawable getTitleIcon() {
		return mTitleIcon;
	}

	public void setTitleIcon(Drawable mTitleIcon) {
		this.mTitleIcon = mTitleIcon;
	}

	public String getTitleText() {
		return mTitleText;
	}

	public void setTitleText(String mTitleText) {
		this.mTitleText = mTitleText;
	}

	public String getUnit() {
		return mUnit;
	}

	public void setUnit(String mUnit) {
		this.mUnit = mUnit;
	}

	public boolean isDisplayText() {
		return mDisplayText;
	}

	public void setDisplayText(boolean mIsDisplayText) {
		this.mDisplayText = mIsDisplayText;
	}

	public int getStyle() {
		return mStyle;
	}

	public void setStyle(int mStyle) {
		this.mStyle = mStyle;
	}

}
