/*
 * Draws a ring of short tick marks with a thinner inner tick ring, then recolors both clockwise
 * from the top in proportion to mProgress out of mMax. init sets the defaults and paints once, the
 * setters change that state, and onDraw recomputes every size from the current width and padding
 * on each pass.
 */
package com.zenbeza.microcomm.healthy.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zenbeza.microcomm.healthy.R;

public class BloodRingView extends View {
	private String TAG = BloodRingView.class.getSimpleName();
	private Paint paint;
	private Paint circlePaint;

	// 数据总量
	private int mMax;
	// 当前进度
	private int mProgress;
	// 进度条颜色
	private int mSelectorColor;
	private int mRingColor;
	private Paint mPaint;
	private Context context;

	public BloodRingView(Context context) {
		super(context);
		init(context);
	}

	public BloodRingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public BloodRingView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		mMax = 100;
		mProgress = 60;

		mRingColor = Color.parseColor("#bababa");

		mSelectorColor = Color.parseColor("#FDEB57"); // 黄色

		paint = new Paint();
		paint.setAntiAlias(true);
		// The color resource replaces the literal assigned above, so progress ticks use the
		// resource color until setmSelectorColor is called.
		mSelectorColor = context.getResources().getColor(
				R.color.sport_selector_color);

		paint.setStyle(Paint.Style.STROKE);

		circlePaint = new Paint();
		circlePaint.setAntiAlias(true);

		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(android.graphics.Paint.Style.STROKE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();
		canvas.translate(this.getPaddingLeft(), this.getPaddingTop());

		int width = this.getWidth() - this.getPaddingLeft()
				- this.getPaddingRight();
		int height = this.getHeight() - this.getPaddingBottom()
				- this.getPaddingTop();
		int centerX = width / 2;
		int centerY = height / 2;

		int r;

		// The radius follows the shorter half-side minus one stroke, while the stroke is always
		// width / 13; a 260 by 300 content area gives r = 130 - 20 = 110 with a 20 px stroke.
		if (centerX <= centerY) {
			r = centerX - width / 13;
		} else {
			r = centerY - width / 13;
		}

		mPaint.setStrokeWidth(width / 13);
		mPaint.setColor(mRingColor);
		RectF rectf = new RectF(centerX - r, centerY - r, centerX + r, centerY
				+ r);

		// 外圈刻度背景
		for (int i = 0; i < 360; i = i + 3) {
			canvas.drawArc(rectf, i - 90, 1, false, mPaint);
		}

		// Same example: 20 * 40 / 67 = 11 in integer math, and the extra 3 px inset gives the
		// inner ring a radius of 110 - 14 = 96.
		int gap = width / 13 * 40 / 67;
		paint.setStrokeWidth(3);

		paint.setColor(mRingColor);
		RectF inRectf = new RectF(centerX - r + gap + 3, centerY - r + gap + 3,
				centerX + r - gap - 3, centerY + r - gap - 3);// 用于定义的圆弧的形状和大小的界限
		for (int insertLineIndex = 0; insertLineIndex < 360; insertLineIndex += 3) {
			canvas.drawArc(inRectf, insertLineIndex - 90, 1, false, paint);
		}

		// The clamp writes back to the field, so a larger progress stays at the maximum; with mMax
		// 0 progress becomes 0 and the next check skips the division.
		if (mProgress >= mMax) {
			mProgress = mMax;
		}

		if (mProgress > 0 && mProgress <= mMax) { // 判断进度值
			mPaint.setColor(mSelectorColor); // 圆弧颜色
			// Sweep is 360 * mProgress / mMax in integer degrees; the default 60 of 100 gives 216,
			// so 72 of the 120 ticks are colored.
			for (int i = 0; i < 360 * mProgress / mMax; i = i + 3) {
				canvas.drawArc(rectf, i - 90, 1, false, mPaint); // 根据进度画圆弧
			}

			paint.setColor(mSelectorColor);
			for (int insertLineIndex = 0; insertLineIndex < 360 * mProgress
					/ mMax; insertLineIndex += 3) {
				canvas.drawArc(inRectf, insertLineIndex - 90, 1, false, paint);
			}

		}
		canvas.restore();

	}

	private void drawCircle(Canvas canvas) {
	}

	public void setmMax(int mMax) {
		this.mMax = mMax;
	}

	public void setmProgress(int mProgress) {
		this.mProgress = mProgress;
		this.invalidate();
	}

	public void setmSelectorColor(int mSelectorColor) {
		this.mSelectorColor = mSelectorColor;
		this.invalidate();
	}

	public void setmRingColor(int mRingColor) {
		this.mRingColor = mRingColor;
		this.invalidate();
	}

}
