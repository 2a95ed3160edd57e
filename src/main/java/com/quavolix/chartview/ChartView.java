/*
 * Draws a horizontally scrolling line chart whose layout, labels and data all come from a
 * ChartViewConfig handed to init(). Each frame, onDraw caches the height, draws the grid and
 * horizontal labels, and once per update() maps every point's horizontal_value and verical_value
 * to pixel x and y, writing them back into the config's PointValue objects. It then fills regions,
 * draws lines and dots, draws the edge gradients and the vertical labels, and on the first frame
 * after update() scrolls to the configured selection. Touches drag the content with scrollBy, and
 * a Scroller flings it or snaps it so that a point sits at the view's horizontal centre; the
 * results go to an OnChartViewChangeListener. The methods share minX and maxX, which hold the
 * scroll positions that centre the first and last point, and mScreenIndex, the item column at the
 * left edge, which decides what gets drawn. init() must run before the first draw or touch,
 * because the config and the Scroller are null until then.
 */
package com.quavolix.chartview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 曲线图
 * 
 */
public class ChartView extends View {

	/**
	 * Log tag used by the touch and snapping code.
	 */
	private static final String TAG = "ChartView";

	/**
	 * Set in init(). Every pixel size that is scaled for the screen multiplies by this whole
	 * number.
	 */
	private int mDensity; // 设备的分辩率密度
	/**
	 * Created in init(). computeScroll() applies its current position on each frame while it runs,
	 * for drags that snap, for flings and for the initial selection.
	 */
	private Scroller mScroller;
	/**
	 * Read on every draw and touch; it stays null until init() runs.
	 */
	private ChartViewConfig mChartViewConfig;
	private Context mContext;
	private Paint mPaintGrid, // 网格线
			mPaintHorizontalKedu, // 横向刻度线
			mPaintVericalKedu, // 竖向刻度线
			mPaintLable, // 纵向label
			mPaintLableSub, // 纵向刻度尺辅助显示
			mPaintLableUnit, // 纵向单位
			mPaintHorizontalLable, // 横向刻度尺label
			mPaintHorizontalLableSub, // 横向刻度尺
			mPaintHorizontalSelectIndex, // 被选中的index
			mPaintLinearGradient, // 渐变图
			mPaintPath, // 曲线
			mPaintPathRegion, // 曲线下方面积
			mPaintPathConnectRegion, // 曲线上两点间线下方面积
			mPaintCircle, // 线上小圆点
			mPaintCircleOutSide, // 线上在小圆点外圈上色
			mPaintValue, // 在小圆点上方显示的数值
			mPaintIndicator, mPaintIndicatorTitle, mPaintIndicatorSubTitle, mPaintIndicatorTitleUnit, mPaintIndicatorOutside, mPaintIndicatorLineTop, mPaintIndicatorLineBottom;
	/**
	 * The gradients are filled over 20*density wide strips pinned to the visible left and right
	 * edges, so the content seems to fade out there.
	 */
	private GradientDrawable mGradientDrawableLeft; // 左侧渐变
	private GradientDrawable mGradientDrawableRight; // 右侧渐变

	/**
	 * mPathRegion is created once and then reset and refilled on every drawPointRegion call.
	 */
	private Path mPath, mPathRegion, mPathConnectRegion;
	/**
	 * Cached at the start of onDraw. The y mapping, the gradient bottoms and the indicator hit box
	 * all read it, so before the first draw it is 0.
	 */
	private int height;
	/**
	 * Path caches built on first use and dropped by update(): ten dash segments per grid row, one
	 * path per vertical grid line, and one line path and one filled-region path per data point.
	 */
	private Path[] mPathGridHorizontal, mPathGridVerical, mPathSet, mPathSetRegion;

	// 要绘制面的所有点会normal模式下一样
	private List<PointValue> listRegionTemp = new ArrayList<PointValue>();
	/**
	 * Raw pixels, not scaled by density: the gap between a vertical label's right edge and the
	 * axis; twice this value lifts the unit text above the top label.
	 */
	private int verical_unit_extral_x_space; // 纵向刻度单位间距

	// Variables
	static public int SNAP_VELOCITY = 600;
	/**
	 * Scroll bounds that put the first or the last point at the view's centre.
	 * getMinAndManScrollerValue recomputes them, and snapToDestination may raise maxX to 0.
	 */
	private int minX, maxX;
	/**
	 * Obtained on the first touch event of a gesture and recycled and set to null on ACTION_UP.
	 */
	private VelocityTracker mVelocityTracker = null;
	private static final int TOUCH_STATE_REST = 0;
	private OnChartViewChangeListener mListener;
	private OnChatViewTouchListener mTouchListener;
	/**
	 * Where the finger was: X is refreshed on every move, while Y keeps the ACTION_DOWN position,
	 * so the vertical-drift test measures from the start of the gesture.
	 */
	private float mLastionMotionX = 0.0f, mLastionMotionY = 0.0f;
	/**
	 * A scroll baseline for listener deltas; 0 means none has been recorded yet in this gesture.
	 */
	private int mLastScrollX = 0;
	/**
	 * True from ACTION_DOWN until ACTION_UP.
	 */
	protected boolean mIsPressd = false;
	private int mIndicatorExtraSpace = 100;
	/**
	 * The item column at the left edge, scrollX / item_width, written at the end of onDraw.
	 * Culling in the draw methods therefore uses the value from the previous frame. update()
	 * resets it to 0.
	 */
	private int mScreenIndex;
	/**
	 * The selected point index, written by setSelection, scrollToNearby and snapToDestination, and
	 * passed to onIndicatorClick.
	 */
	private int mCurrentIndex = 0; // 当前的index

	/**
	 * The top colour of the connect-region gradient, taken from the config's fill colour as a
	 * colour value, not a resource id.
	 */
	private int fillColor;
	/**
	 * Decoded once from the config's indicator resource and reused on later draws.
	 */
	private Bitmap mBitmapIndicator;
	/**
	 * Left and top of the indicator hit box tested by isAtIndicatorRange, in content coordinates.
	 */
	private float mIndicatroY, mIndicatorX;
	private float mIndicatorTitleTextSize = 14; // 指示器顶部的文字大小
	private float mIndicatorTitleSubTextSize = 10; // 指示器顶部的文字大小
	private float mIndicatorUnitTextSize = 14; // 指示器顶部的文字大小
	/**
	 * When true, the next onDraw maps point values to pixels; it is cleared after mapping and set
	 * again by update().
	 */
	private boolean mIsCaculateValue = true;

	/**
	 * setSelection performs its initial scroll only while this is true; update() sets it again.
	 */
	private boolean isFirst = true;
	/**
	 * Whether ACTION_DOWN landed inside the indicator box; ACTION_UP checks it again before
	 * reporting a click.
	 */
	private boolean isAtInicatorRange = false;
	
	/**
	 * The constructors only keep the context. Paints, the Scroller and the config stay null until
	 * init() is called.
	 */
	public ChartView(Context context) {
		super(context);
		mContext = context;
	}

	public ChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public ChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	/**
	 * Receives scroll deltas, fling directions, item selections and indicator clicks from the
	 * touch and snapping code.
	 */
	public void setOnChartViewChangeListener(OnChartViewChangeListener l) {
		mListener = l;
	}

	public void setOnChartViewTouchListener(OnChatViewTouchListener l) {
		mTouchListener = l;
	}

	/**
	 * 初始化
	 * 
	 * @param chartViewConfig
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void init(ChartViewConfig chartViewConfig) {
		// Must be called before the view draws or takes a touch. The config's colour fields are
		// resource ids: each paint looks one up only when the id is positive, and otherwise keeps
		// the Paint default colour. It ends with update(), which clears every cache and requests a
		// redraw.
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Density is truncated to an int, never below 1: 1.5 becomes 1 and 2.75 becomes 2. Every
		// size below scales by this whole number.
		this.mDensity = Math.max(1, (int) metrics.density);
		// The Scroller is created here, so update(), computeScroll and the touch handling all
		// depend on init() having run.
		mScroller = new Scroller(mContext);
		mChartViewConfig = chartViewConfig;
		// 网格
		mPaintGrid = new Paint();

		mPaintHorizontalKedu = new Paint();

		verical_unit_extral_x_space = 20; // 纵向单位间距

		mPaintVericalKedu = new Paint();

		// paint
		mPaintLable = new Paint();
		// The colour id must be a resource id, because getColor resolves it; 0 means unset and
		// keeps the default colour.
		if (chartViewConfig.getVerical_unit_lable_color() > 0) {
			mPaintLable.setColor(getResources().getColor(chartViewConfig.getVerical_unit_lable_color()));
		}
		// Text sizes scale by the truncated density: 14 at density 2.75 gives 28 px, not 38.5.
		mPaintLable.setTextSize(14 * mDensity);
		mPaintLable.setAntiAlias(true);

		mPaintLableSub = new Paint();
		if (chartViewConfig.getVerical_unit_lable_sub_color() > 0) {
			mPaintLableSub.setColor(getResources().getColor(chartViewConfig.getVerical_unit_lable_sub_color()));
		}
		mPaintLableSub.setTextSize(10 * mDensity);
		mPaintLableSub.setAntiAlias(true);

		mPaintLableUnit = new Paint();
		if (chartViewConfig.getVerical_unit_color() > 0) {
			mPaintLableUnit.setColor(getResources().getColor(chartViewConfig.getVerical_unit_color()));
		}
		mPaintLableUnit.setTextSize(15 * mDensity);
		mPaintLableUnit.setAntiAlias(true);

		mPaintHorizontalLable = new Paint();
		// Horizontal labels reuse the colour of the vertical labels.
		if (chartViewConfig.getVerical_unit_lable_color() > 0) {
			mPaintHorizontalLable.setColor(getResources().getColor(chartViewConfig.getVerical_unit_lable_color()));
		}
		mPaintHorizontalLable.setTextSize(14 * mDensity);
		mPaintHorizontalLable.setAntiAlias(true);

		mPaintHorizontalLableSub = new Paint();
		if (chartViewConfig.getVerical_unit_lable_sub_color() > 0) {
			mPaintHorizontalLableSub.setColor(getResources().getColor(chartViewConfig.getVerical_unit_lable_sub_color()));
		}
		mPaintHorizontalLableSub.setTextSize(12 * mDensity);
		mPaintHorizontalLableSub.setAntiAlias(true);

		mPaintHorizontalSelectIndex = new Paint();
		if (chartViewConfig.getSeclect_unit_lable_sub_color() > 0) {
			mPaintHorizontalSelectIndex.setColor(getResources().getColor(chartViewConfig.getSeclect_unit_lable_sub_color()));
		}
		mPaintHorizontalSelectIndex.setTextSize(14 * mDensity);
		mPaintHorizontalSelectIndex.setAntiAlias(true);

		mPaintLinearGradient = new Paint();
		mPaintLinearGradient.setStyle(Style.FILL);
		mPaintLinearGradient.setAntiAlias(true);

		// 渐变
		mGradientDrawableLeft = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, mChartViewConfig.getGridViewGradientColorLeft());
		// Unlike the paints, the gradients take the config's colour arrays as colour values
		// directly. The right strip runs RIGHT_LEFT, which mirrors the left one.
		mGradientDrawableRight = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, mChartViewConfig.getGridViewGradientColorRight());

		// path
		mPaintPath = new Paint();
		mPaintPath.setStyle(Style.STROKE);
		// 1.5 times the whole-number density, so at density 2 the curve is 3 px wide.
		mPaintPath.setStrokeWidth(1.5f * mDensity);
		if (chartViewConfig.getPath_line_color() > 0) {
			mPaintPath.setColor(getResources().getColor(chartViewConfig.getPath_line_color()));
		}
		mPaintPath.setAntiAlias(true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Puts this view on a software layer from API 11 up, so all of onDraw is drawn on the
			// CPU.
			setLayerType(LAYER_TYPE_SOFTWARE, null);
		}

		// 图形下方区域填充
		mPaintPathRegion = new Paint();
		mPaintPathRegion.setStyle(Style.FILL);
		mPaintPathRegion.setAntiAlias(true);
		if (mChartViewConfig.getRegion_color() > 0) {
			mPaintPathRegion.setColor(getResources().getColor(chartViewConfig.getRegion_color()));
		}
		// setAlpha must follow setColor, because setColor replaces the alpha as well; the fill
		// under the region ends up at 120 of 255.
		mPaintPathRegion.setAlpha(120);

		// 图形中曲线两者中间区域连接填充
		mPaintPathConnectRegion = new Paint();
		mPaintPathConnectRegion.setStyle(Style.FILL);
		mPaintPathConnectRegion.setAntiAlias(true);
		if (mChartViewConfig.getRegion_connect_color() > 0) {
			mPaintPathConnectRegion.setColor(getResources().getColor(chartViewConfig.getRegion_connect_color()));
		}
		// Alpha 80 of 255. It still applies after drawFillPointConnectRegion sets a gradient
		// shader on this paint.
		mPaintPathConnectRegion.setAlpha(80);

		// 中间小圆点
		mPaintCircle = new Paint();
		mPaintCircle.setStyle(Style.STROKE);
		// Begins as a stroke, but drawPointAndPath switches the paint to FILL when it draws a dot,
		// and the style stays FILL after that.
		mPaintCircle.setStrokeWidth(2 * mDensity);
		if (chartViewConfig.getPoint_circle_color_interval() > 0) {
			mPaintCircle.setColor(getResources().getColor(chartViewConfig.getPoint_circle_color_interval()));
		}
		mPaintCircle.setTextSize(15 * mDensity);
		mPaintCircle.setAntiAlias(true);

		mPaintCircleOutSide = new Paint();
		mPaintCircleOutSide.setStyle(Style.FILL);
		mPaintCircleOutSide.setStrokeWidth(2f * mDensity);
		if (chartViewConfig.getPoint_circle_color_outside() > 0) {
			mPaintCircleOutSide.setColor(getResources().getColor(chartViewConfig.getPoint_circle_color_outside()));
		}
		mPaintCircleOutSide.setAntiAlias(true);

		// 显示值paint
		mPaintValue = new Paint();
		// The value text shares the colour of the dot interval.
		if (chartViewConfig.getPoint_circle_color_interval() > 0) {
			mPaintValue.setColor(getResources().getColor(chartViewConfig.getPoint_circle_color_interval()));
		}
		mPaintValue.setTextSize(15 * mDensity);
		mPaintValue.setAntiAlias(true);

		// Resets the cached paths, the mapping flag and the selection flag, and invalidates, so
		// the first draw builds everything from this config.
		update();

		
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Uses the default View measurement; the chart adapts to whatever size it is given.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Order matters: height is needed by the gradient and the y mapping; the point pixels must
		// be mapped before the fills, lines and dots; fills go first so lines sit on top; the edge
		// gradients come after the data to fade it; the vertical labels come last so the gradient
		// doesn't cover them.
		height = getHeight();

		drawGrid(canvas);

		drawHorizontalUnit(canvas);

		// 单位转化(图示化)成屏幕的坐标
		caculatePointValue();

		// 路径连接下方区域
		drawFillPointConnectRegion(canvas);

		drawPointRegion(canvas);

		// 画点
		drawPointAndPath(canvas);

		// 梯度背景阴影
		drawLinearGradient(canvas);

		// 画Indicator
		drawIndicator(canvas);

		// 纵坐标画单位
		drawVericalUnit(canvas);

		// Runs after mapping because it needs the points' x. On the first frame after update() it
		// sets the scroll target and invalidates again.
		setSelection();

		// Integer division: a scroll of 350 with an item_width of 100 gives 3, and -50 gives 0
		// because the result truncates toward zero. An item_width of 0 would throw
		// ArithmeticException.
		mScreenIndex = getScrollX() / mChartViewConfig.getItem_width();
	}

	/**
	 * 渐变
	 * 
	 * @param canvas
	 */
	private void drawLinearGradient(Canvas canvas) {
		// Draws nothing unless the gradient is enabled in the config.
		if (!mChartViewConfig.isShowGridViewGradient()) {
			return;
		}
		// Adding scrollX pins the strip to the visible left edge: at density 2 and scroll 300 it
		// spans 300..340. The bottom is height - 20 when the centre line is shown, and the grid
		// bottom (row * item_height) otherwise.
		int lefe = getScrollX();
		int right = getScrollX() + (20 * mDensity);
		int bottom;
		if (mChartViewConfig.getIsDrawCenterLine()) { // 显示中线图，渐变效果进行截取(0 -- height /
														// 2)
			bottom = height - 20;

		} else {
			bottom = mChartViewConfig.getRow() * mChartViewConfig.getItem_height();
		}

		mGradientDrawableLeft.setBounds(lefe, 0, right, bottom);
		mGradientDrawableLeft.draw(canvas);

		// The strip ends at the visible right edge: width 1080, density 3 and scroll 300 give
		// 1320..1380.
		int lefeRight = getScrollX() + getWidth() - (20 * mDensity);
		int rightRight = getScrollX() + getWidth();

		int bTopRight;
		if (mChartViewConfig.getIsDrawCenterLine()) { // 显示中线图，渐变效果进行截取(0 -- height /
														// 2)
			bTopRight = height - 20;

		} else {
			bTopRight = mChartViewConfig.getRow() * mChartViewConfig.getItem_height();
		}

		mGradientDrawableRight.setBounds(lefeRight, 0, rightRight, bTopRight);
		mGradientDrawableRight.draw(canvas);

	}

	/**
	 * 计算指示器所在位置的数据
	 * 
	 * @param canvas
	 */
	protected void drawIndicator(Canvas canvas) {
		// Nothing is done without points or when the indicator is turned off.
		if (mChartViewConfig.getListPoint() == null || mChartViewConfig.getListPoint().size() == 0) {
			return;
		}

		if (!mChartViewConfig.isShowIndicator()) {
			return;
		}

		// The view's horizontal centre in content coordinates: width 1080 and scroll 200 give 740.
		int indicator_x = getWidth() / 2 + getScrollX();
		// Integer arithmetic: a radius of 5 gives an outer radius of 7.
		int radiusOut = mChartViewConfig.getIndicator_radius() * 3 / 2;// 半径外圆半径
		int decorderBottom = 0;
		// With a background resource, half of the bitmap width is used; without one, the indicator
		// radius. The bitmap is decoded only once.
		if (mChartViewConfig.getIndicatorBgRes() > 0) {

			if (mBitmapIndicator == null) {
				mBitmapIndicator = BitmapFactory.decodeResource(getResources(), mChartViewConfig.getIndicatorBgRes());
			}

			if (mBitmapIndicator != null) {
				decorderBottom = mBitmapIndicator.getWidth() / 2;
			}

		} else {
			decorderBottom = mChartViewConfig.getIndicator_radius();
		}

		int far = 5;// 在误差范围内就当作符合条件
		int indexStar = 0;
		int xTemp = 0;
		// Scans from the last point backward: points more than 5 px right of the centre are
		// skipped, the first point within ±5 px wins, and reaching a point left of that window
		// ends the scan with index 0. With x = 700, 740, 780 and a centre of 740 the result is 1;
		// with a centre of 760, 780 is skipped and 740 < 755 gives 0.
		for (int i = mChartViewConfig.getListPoint().size() - 1; i >= 0; i--) {
			xTemp = (int) mChartViewConfig.getListPoint().get(i).x;
			if (indicator_x + far < xTemp) { // 从后向前循环，不满足则下一个
				continue;
			} else if (indicator_x + far >= xTemp && indicator_x - far <= xTemp) { // 在误差范围内
				indexStar = i;
				break;
			} else { // 未找到适合的条件
				indexStar = 0;
				break;
			}

		}

		// Bounds are refreshed first, since a resize or new data may have moved the first and last
		// points.
		getMinAndManScrollerValue();
		float x1 = 0, y1 = 0;
		float oValue = 0;
		float nValue = 0;
		// At or left of minX the first point is used, at or right of maxX the last; between them
		// the located point and the one after it are read.
		if (getScrollX() <= minX) {
			nValue = oValue = mChartViewConfig.getListPoint().get(0).y;
			x1 = mChartViewConfig.getListPoint().get(0).x;
			y1 = mChartViewConfig.getListPoint().get(0).y;
		} else if (getScrollX() >= maxX) {
			oValue = mChartViewConfig.getListPoint().get(mChartViewConfig.getListPoint().size() - 1).y;
			nValue = oValue = mChartViewConfig.getListPoint().get(mChartViewConfig.getListPoint().size() - 1).y;

		} else {

			// When the located point is the last one, there is no successor, so the last point's
			// value is used.
			if (indexStar + 1 < mChartViewConfig.getListPoint().size()) {
				int maxAddItem = indexStar + 1;

				x1 = mChartViewConfig.getListPoint().get(maxAddItem).x;
				oValue = mChartViewConfig.getListPoint().get(indexStar).x;

				nValue = mChartViewConfig.getListPoint().get(maxAddItem).y;
				oValue = mChartViewConfig.getListPoint().get(indexStar).y;

				x1 = mChartViewConfig.getListPoint().get(indexStar).x;
				y1 = mChartViewConfig.getListPoint().get(indexStar).y;
			} else {
				oValue = mChartViewConfig.getListPoint().get(mChartViewConfig.getListPoint().size() - 1).y;
				nValue = oValue = mChartViewConfig.getListPoint().get(mChartViewConfig.getListPoint().size() - 1).y;
			}
		}
	}

	/**
	 * 指示器范围
	 * @param event
	 * @return
	 */
	private boolean isAtIndicatorRange(MotionEvent event) {
		// The box runs from mIndicatorX to mIndicatorX + 2 * radius across, and from mIndicatroY
		// to height - 20 down, with inclusive edges. The touch x gets scrollX added to move it
		// into content coordinates; y needs nothing because the view scrolls only horizontally.
		float indicatorLeft = mIndicatorX;
		float indicatorRight = mIndicatorX + (mChartViewConfig.getIndicator_radius() * 2);
		float indicatorTop = mIndicatroY;
		float indicatorBottom = height - 20;
		float eventX = event.getX() + getScrollX();
		float eventY = event.getY();
		if(eventX >= indicatorLeft && eventX <= indicatorRight && eventY >= indicatorTop && eventY <= indicatorBottom) {
			return true;
		}
		return false;
	}

	/**
	 * 画网格
	 */
	protected void drawGrid(Canvas canvas) {

		// The whole grid, including the centre line, is skipped when grid lines are off.
		if (!mChartViewConfig.isShowGridLine()) {
			return;
		}

		if (mChartViewConfig.getGrid_line_color() > 0) {
			mPaintGrid.setColor(getResources().getColor(mChartViewConfig.getGrid_line_color()));
		}
		mPaintGrid.setStrokeWidth(0.5f * mDensity);
		// The centre-line step at the end of this method leaves a 5/5 dash on this shared paint on
		// every draw; clearing it here keeps the solid branches solid.
		if (!mChartViewConfig.isGridLinePathEffect()) {
			mPaintGrid.setPathEffect(null);
		}

		// 竖向单位总个数
		int vericalUnitCount;
		// The number of vertical grid units, with extra columns on both sides: a column of 4 and 7
		// labels give 4*2 + 7 - 1 = 14, so 15 vertical lines are drawn.
		vericalUnitCount = mChartViewConfig.getCloumn() * 2 + mChartViewConfig.getListHorizontalKedu().size() - 1;

		// 横的间隔
		if (mChartViewConfig.isShowGridHorizontalLine()) {
			if (mChartViewConfig.isGridLinePathEffect()) { // 虚线
				if (mPathGridHorizontal == null) {
					// A dash of 20 on and 10 off with a phase of 1. It is set on the shared paint
					// only while the cache is built.
					final DashPathEffect effect = new DashPathEffect(new float[] { 20, 10, 20, 10 }, 1); // 画横向的虚线，细部分为宽10
					mPaintGrid.setAntiAlias(true);
					mPaintGrid.setStyle(Paint.Style.STROKE);
					mPaintGrid.setPathEffect(effect);
					// Each row is split into 10 separate segment paths, so the array holds row *
					// 10 entries.
					int subUnit = 10; // 横向的小格子。// 细分成10格子
					mPathGridHorizontal = new Path[subUnit * mChartViewConfig.getRow()];

					int pathIndex = 0;
					for (int i = 0; i < mChartViewConfig.getRow(); i++) {
						// The span is fixed at the scroll position in effect when the cache is
						// built and stays until update(). At scroll 0, width 100, column 4 and 7
						// labels it is -400..1100, and each segment is 150 wide.
						float startX = getScrollX() - mChartViewConfig.getItem_width() * mChartViewConfig.getCloumn();
						float endX = getScrollX()
								+ (mChartViewConfig.getListHorizontalKedu().size() + mChartViewConfig.getCloumn()) * mChartViewConfig.getItem_width();
						float subX = (endX - startX) / subUnit;
						for (int t = 0; t < subUnit; t++) {
							Path path = new Path();
							// Row i lies at item_height * i, starting from the top edge; the grid
							// bottom at row * item_height is not part of this loop.
							float y0 = mChartViewConfig.getItem_height() * i;
							float y1 = mChartViewConfig.getItem_height() * i;
							path.moveTo(startX + subX * t, y0);
							path.lineTo(startX + subX * (t + 1), y1);
							mPathGridHorizontal[t + pathIndex] = path;
						}
						pathIndex += subUnit;
					}
				}

				int kedu;
				// The number of whole vertical steps, for example (40 - 0) / 10 = 4.
				kedu = (int) ((mChartViewConfig.getVerical_unit_end() - mChartViewConfig.getVerical_unit_start()) / mChartViewConfig.getVerical_unit_incremetal());

				// Skips the top rows that lie above the vertical scale: 6 rows and 4 steps start
				// at row 2, which is segment 20. A negative result, or one equal to row (when
				// there are 0 steps), falls back to 0.
				int lastFlag = mChartViewConfig.getRow() - kedu;
				// 最小1行,-1 为下标
				if (lastFlag < 0 || lastFlag > mChartViewConfig.getRow() - 1) {
					lastFlag = 0;
				}

				// The loop index runs over path segments (10 per row), starting at the first
				// segment of row lastFlag. row*10 is the array length.
				for (int row = (lastFlag) * 10; row < mChartViewConfig.getRow() * 10; row++) {

					// All segments are drawn or all are skipped, based on scrollX against a window
					// built from mScreenIndex. onDraw derives mScreenIndex from the previous
					// frame's scroll, so only a large jump between frames fails this test.
					if ((getScrollX() >= (mScreenIndex - mChartViewConfig.getCloumn() / 2) * mChartViewConfig.getItem_width()) && (getScrollX() <= (mScreenIndex + 2 * mChartViewConfig.getCloumn())  * mChartViewConfig.getItem_width())) {
						canvas.drawPath(mPathGridHorizontal[row], mPaintGrid);

					}
				} // end for row

			} else { // end虚线
				// Solid rows run from -(column/2) * width to (units - column/2) * width, fixed in
				// content space.
				for (int j = 0; j < mChartViewConfig.getRow(); j++) {
					float startX = -mChartViewConfig.getItem_width() * (mChartViewConfig.getCloumn() / 2);
					float startY = mChartViewConfig.getItem_height() * j; // 原点在零下
					float endX = (vericalUnitCount - mChartViewConfig.getCloumn() / 2) * mChartViewConfig.getItem_width();
					float endY = mChartViewConfig.getItem_height() * j;
					if ((getScrollX() >= (mScreenIndex - mChartViewConfig.getCloumn()) * mChartViewConfig.getItem_width()) && (getScrollX() <= (mScreenIndex + 2 * mChartViewConfig.getCloumn())  * mChartViewConfig.getItem_width())) {
						canvas.drawLine(startX, startY, endX, endY, mPaintGrid);

					}
				}
			}
		}

		// 纵向单位间隔 两侧多画出维度
		if (mChartViewConfig.isShowGridVericalLine()) {
			if (mChartViewConfig.isGridLinePathEffect()) {
				if (mPathGridVerical == null) { // 虚线
					final DashPathEffect effect = new DashPathEffect(new float[] { 20, 10, 20, 10 }, 1); // 画纵向的虚线，间隔为10
					mPaintGrid.setAntiAlias(true);
					mPaintGrid.setStyle(Paint.Style.STROKE);
					mPaintGrid.setPathEffect(effect);

					// One path per vertical line, units + 1 of them, each from the top down to the
					// grid bottom.
					mPathGridVerical = new Path[vericalUnitCount + 1];

					for (int col = 0; col < vericalUnitCount + 1; col++) {
						float x0 = (col - mChartViewConfig.getCloumn() / 2) * mChartViewConfig.getItem_width();
						float x1 = (col - mChartViewConfig.getCloumn() / 2) * mChartViewConfig.getItem_width();
						float y1 = mChartViewConfig.getRow() * mChartViewConfig.getItem_height();

						Path path = new Path();
						path.moveTo(x0, 0);
						path.lineTo(x1, y1);
						mPathGridVerical[col] = path;
					}
				}

				for (int col = 0; col < vericalUnitCount + 1; col++) {
					if ((getScrollX() >= (mScreenIndex - mChartViewConfig.getCloumn()) * mChartViewConfig.getItem_width()) && (getScrollX() <= (mScreenIndex + 2 * mChartViewConfig.getCloumn()) * mChartViewConfig.getItem_width())) {
						canvas.drawPath(mPathGridVerical[col], mPaintGrid);
					}
				}
			} else {
				// 画矩形网格
				for (int ver = 0; ver < vericalUnitCount + 1; ver++) {
					float x0 = (ver - mChartViewConfig.getCloumn() / 2) * mChartViewConfig.getItem_width();
					float y0 = 0;
					float x1 = (ver - mChartViewConfig.getCloumn() / 2) * mChartViewConfig.getItem_width();
					float y1 = mChartViewConfig.getRow() * mChartViewConfig.getItem_height();
					if ((getScrollX() >= (mScreenIndex - mChartViewConfig.getCloumn()) * mChartViewConfig.getItem_width()) && (getScrollX() <= (mScreenIndex + 2 * mChartViewConfig.getCloumn()) * mChartViewConfig.getItem_width())) {
						canvas.drawLine(x0, y0, x1, y1, mPaintGrid);

					}
				}
			}
		}

		// 中线
		final DashPathEffect effect = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1); // 中线虚线，间隔为5
		// Runs on every draw whether or not the centre line is shown, so mPaintGrid always leaves
		// here with the 5/5 dash.
		mPaintGrid.setAntiAlias(true);
		mPaintGrid.setStyle(Paint.Style.STROKE);
		mPaintGrid.setPathEffect(effect);

		float startX = -mChartViewConfig.getItem_width() * (mChartViewConfig.getCloumn() / 2);
		float startY = mChartViewConfig.getRow() / 2 * mChartViewConfig.getItem_height();
		float endX = (vericalUnitCount - mChartViewConfig.getCloumn() / 2) * mChartViewConfig.getItem_width();
		float endY = mChartViewConfig.getRow() / 2 * mChartViewConfig.getItem_height();
		// The centre line is drawn at half of the view height, not at the grid's middle row, over
		// the same x range as the solid rows.
		if (mChartViewConfig.getIsDrawCenterLine()) {// 中间坐标轴

			if ((getScrollX() >= (mScreenIndex - mChartViewConfig.getCloumn()) * mChartViewConfig.getItem_width()) && (getScrollX() <= (mScreenIndex + 2 * mChartViewConfig.getCloumn()) * mChartViewConfig.getItem_width())) {
				canvas.drawLine(startX, height / 2, endX, height / 2, mPaintGrid);
			}
		}
	}

	/**
	 * Draws the vertical axis, its step labels and the unit text. Adding scrollX keeps all of them
	 * at the visible left margin while the data scrolls.
	 */
	protected void drawVericalUnit(Canvas canvas) {
		// 竖坐标刻度线
		if (mChartViewConfig.isVerical_line_show()) {
			if (mChartViewConfig.getGrid_line_kedu_color() > 0) {

				mPaintVericalKedu.setColor(getResources().getColor(mChartViewConfig.getGrid_line_kedu_color()));
			}
			mPaintVericalKedu.setStrokeWidth(1f * mDensity);
			float startX = 0;
			float startY = 0;
			float endX = 0;
			float endY = mChartViewConfig.getRow() * mChartViewConfig.getItem_height();
			// The axis line sits at verical_kedu_leftmargin from the visible left edge and runs
			// from the top to the grid bottom.
			startX = getScrollX() + mChartViewConfig.getVerical_kedu_leftmargin();
			endX = getScrollX() + mChartViewConfig.getVerical_kedu_leftmargin();
			canvas.drawLine(startX, startY, endX, endY, mPaintVericalKedu);
		}

		// Labels for steps 1..unit (step 0 is skipped) sit at (row - i) * item_height: start 0,
		// end 40 and increment 10 give labels 10..40 on the four grid lines above the bottom.
		int unit = (int) ((mChartViewConfig.getVerical_unit_end() - mChartViewConfig.getVerical_unit_start()) / mChartViewConfig.getVerical_unit_incremetal());
		for (int i = 0; i < unit + 1; i++) {
			float kedu = mChartViewConfig.getVerical_unit_start() + mChartViewConfig.getVerical_unit_incremetal() * i;
			// A sub value wraps by the increment's magnitude: an increment of 2 at i = 7 gives 14
			// % 10 = 4. Increments of 100 or more are not reduced.
			float subKedu = i * mChartViewConfig.getVerical_unit_incremetal();
			if (mChartViewConfig.getVerical_unit_incremetal() < 1) {

				subKedu %= 1;
			} else if (mChartViewConfig.getVerical_unit_incremetal() < 10) {
				subKedu %= 10;
			} else if (mChartViewConfig.getVerical_unit_incremetal() < 100) {

				subKedu %= 100;
			}

			String text = "";
			Rect rect = new Rect();
			if (mChartViewConfig.isVerical_need_to_fragment()) { // 分主要辅助
				// Fragment mode: every fifth step (5, 10, ...) gets a main label, and the steps
				// between them are sub steps.
				if (i % 5 == 0) { // 横向
					// 文本
					if (i != 0) {

						if (mChartViewConfig.verical_lable_use_integer) {

							text = text + String.valueOf((int) kedu);
						} else if (mChartViewConfig.verical_lable_use_integer) {
							text = text + String.valueOf((kedu));
						} else {
							text = String.valueOf(kedu);
						}
						if (mChartViewConfig.isVerical_unit_show()) {

							text = text + "℃";
						}
						mPaintLable.getTextBounds(text, 0, text.length(), rect);
						// Right-aligned so that the text ends verical_unit_extral_x_space px left
						// of the axis, with its baseline on the step's grid line.
						canvas.drawText(text, getScrollX() + mChartViewConfig.getVerical_kedu_leftmargin() - rect.width() - verical_unit_extral_x_space, (mChartViewConfig.getRow() - i)
								* mChartViewConfig.getItem_height(), mPaintLable);
					}

				} else { // 纵向刻度尺辅助显示
					if (subKedu != 0) {
						String subText = "";

						if (mChartViewConfig.verical_lable_use_integer) {
							subText = String.valueOf((int) subKedu);
						} else {
							subText = String.valueOf(subKedu);
						}

						mPaintLableSub.getTextBounds(subText, 0, subText.length(), rect);
						float subX = getScrollX() + mChartViewConfig.getVerical_kedu_leftmargin() - rect.width() - verical_unit_extral_x_space + ((subText.equals("1")) ? mDensity : 0);
						float subY = (mChartViewConfig.getRow() - i) * mChartViewConfig.getItem_height();
					}
				}
			} else {
				// Without fragments every step except 0 gets a label.
				if (i != 0) {
					Rect mRect = new Rect();
					if (mChartViewConfig.verical_lable_use_integer) {
						text = text + String.valueOf((int) kedu);
					} else if (mChartViewConfig.verical_lable_use_integer) {
						text = text + String.valueOf((kedu));
					} else {
						text = text + String.valueOf(kedu);

					}
					mPaintLable.getTextBounds(text, 0, text.length(), mRect);

					float x = getScrollX() + mChartViewConfig.getVerical_kedu_leftmargin() - mRect.width() - verical_unit_extral_x_space;

					// Half the text height is added to the baseline to centre the label on its
					// grid line: a text height of 20 moves it down 10.
					float y = (mChartViewConfig.getRow() - i) * mChartViewConfig.getItem_height() + mRect.height() / 2;
					if (mChartViewConfig.isUnit_show()) {
						canvas.drawText(text, x, y, mPaintLable);
					}
					if (mChartViewConfig.isVerical_kedu_line_show()) {
						// 画刻度尺
						float x1 = getScrollX() + mChartViewConfig.getVerical_kedu_leftmargin();
						// A 15 px tick, not scaled by density, to the right of the axis. It uses
						// mPaintVericalKedu, whose colour and width are set only when the axis
						// line is shown.
						float x2 = x1 + 15;
						canvas.drawLine(x1, (mChartViewConfig.getRow() - i) * mChartViewConfig.getItem_height(), x2, (mChartViewConfig.getRow() - i) * mChartViewConfig.getItem_height(),
								mPaintVericalKedu);
					}
				}
			}
		}

		// 画竖坐标上面的单位
		Rect rect = new Rect();
		// Centred on a point verical_unit_extral_x_space left of the axis and 40 px above the top
		// labelled line. The unit text must not be null, because its length is taken.
		String text = mChartViewConfig.getVerical_unit_text();

		mPaintLableUnit.getTextBounds(text, 0, text.length(), rect);
		float x = getScrollX() + mChartViewConfig.getVerical_kedu_leftmargin() - rect.width() / 2 - verical_unit_extral_x_space;

		float y = (mChartViewConfig.getRow() - unit) * mChartViewConfig.getItem_height() - verical_unit_extral_x_space * 2;
		if (mChartViewConfig.isUnit_show()) {
			canvas.drawText(text, x, y, mPaintLableUnit);
		}
	}

	// 横向单位
	private void drawHorizontalUnit(Canvas canvas) {
		// Draws labels only for indexes from mScreenIndex - column/2 to mScreenIndex + column:
		// screen index 5 and column 4 give 3..9.
		int selectItem = mChartViewConfig.getListHorizontalKedu().size();

		int lastface = mChartViewConfig.getRow() * mChartViewConfig.getItem_height();

		for (int index = 0; index < selectItem; index++) {
			if (index < mScreenIndex - mChartViewConfig.getCloumn() / 2 || index > mScreenIndex + mChartViewConfig.getCloumn()) {
				continue;
			}

			KeduValue box = mChartViewConfig.getListHorizontalKedu().get(index);

			// The label's centre is (index + column/2) * width, the same formula the point mapping
			// uses, so label i sits above its own value: index 0, column 4 and width 100 give 200.
			float x = (index + mChartViewConfig.getCloumn() / 2) * mChartViewConfig.getItem_width();
			Rect rect = new Rect();

			String text = box.display_value;
			if (!TextUtils.isEmpty(text)) {

				mPaintHorizontalLable.getTextBounds(text, 0, text.length(), rect);
				x -= rect.width() / 2;
				// Saves the label's centre on the KeduValue, which changes the config's data on
				// each draw.
				box.current_x = x + rect.width() / 2;

				// 画刻度尺值
				if (mChartViewConfig.isHorizontal_line_show()) { // 横向刻度值

					// The text goes below the grid bottom by its height plus 3 * density, and a
					// line under it spans the text's own width along the grid bottom.
					canvas.drawText(text, x, lastface + rect.height() + 3 * mDensity , mPaintHorizontalLable);
					canvas.drawLine(x, lastface, box.current_x + rect.width() / 2, lastface, mPaintHorizontalKedu);
				}
			}

			mChartViewConfig.isHorizontal_kedu_line_show();

			String subText = box.value_unit;

			if (!TextUtils.isEmpty(subText)) {
				Rect reactSub = new Rect();

				mPaintHorizontalLableSub.getTextBounds(subText, 0, subText.length(), reactSub);
				x = (index + mChartViewConfig.getCloumn() / 2) * mChartViewConfig.getItem_width();
				x -= reactSub.width() / 2;
			}
		}

		// Colour and a stroke of one density unit for the horizontal axis paint.
		if (mChartViewConfig.getGrid_line_kedu_color() > 0) {
			mPaintHorizontalKedu.setColor(getResources().getColor(mChartViewConfig.getGrid_line_kedu_color()));
		}
		mPaintHorizontalKedu.setStrokeWidth(mDensity);

		int Y = mChartViewConfig.getRow() * mChartViewConfig.getItem_height();
		
		// The baseline is pinned to the visible area, from scrollX to scrollX + width, at the grid
		// bottom.
		if (mChartViewConfig.getLableLine()) {
			// 画横坐标底部的横线
			float x = getScrollX();
			canvas.drawLine(x, Y, getScrollX() + getWidth(), Y, mPaintHorizontalKedu); // 分割线

		}

		// 画横向的单位
		String horizontal_unit_text = mChartViewConfig.getHorizontal_unit_text();
		if (!TextUtils.isEmpty(horizontal_unit_text)) {
			Rect rect = new Rect();
			mPaintHorizontalLable.getTextBounds(horizontal_unit_text, 0, horizontal_unit_text.length(), rect);
			// The unit text starts verical_kedu_leftmargin in from the visible right edge, two
			// text heights plus 10 * density below the grid bottom.
			float x = getScrollX() + getWidth() - mChartViewConfig.getVerical_kedu_leftmargin();
			float y = Y + rect.height() * 2 + mDensity * 10;
			canvas.drawText(horizontal_unit_text, x, y, mPaintHorizontalLable);
			
		}
		
	}

	/**
	 * 画点
	 * 
	 * @param canvas
	 */
	protected void drawPointAndPath(Canvas canvas) {

		// Nothing is drawn without points.
		if (mChartViewConfig.getListPoint() == null || mChartViewConfig.getListPoint().size() == 0) {
			return;
		}
		// 初始化path

		if (mChartViewConfig.getListPoint().size() >= 4 && mChartViewConfig.isSmoothPoint()) {
			if (mPathSet == null) { // 只初始化一次
				int size = mChartViewConfig.getListPoint().size();
				PointValue controlPointList[] = new PointValue[4];
				mPathSet = new Path[size];

				for (int i = 0; i < size; i++) {
					Path path = new Path();
					PointValue currentPoint = mChartViewConfig.getListPoint().get(i);
					int nextPoint;
					nextPoint = i + 1;
					// The next and the after-next indexes are clamped to the last index, so the
					// reads never go past the list.
					nextPoint = (nextPoint > (size - 1)) ? (size - 1) : nextPoint;
					int afterNextPoint = i + 2;
					afterNextPoint = (afterNextPoint > (size - 1)) ? (size - 1) : afterNextPoint;
					PointValue nextBox = mChartViewConfig.getListPoint().get(nextPoint);

					PointValue afterNextBox = mChartViewConfig.getListPoint().get(afterNextPoint);

					// The last point gets an empty path and ends the loop, because no segment
					// starts from it.
					if ((i + 1) > (size - 1)) {
						mPathSet[i] = path;
						break;
					}
					// For the second-to-last point, a phantom point 20 px right of the last one
					// takes the place of the missing after-next point.
					if ((i + 1) == (size - 1)) { // 挽救最在一个点
						afterNextBox = new PointValue(nextBox.x + 20, nextBox.y);
					}

					PointValue preBoxe;
					if (i == 0) {
						// The first point has no predecessor, so a phantom point 20 px to its left
						// is used.
						preBoxe = new PointValue(currentPoint.x - 20, currentPoint.y);
						path.moveTo(currentPoint.x, nextBox.y);
					} else {
						preBoxe = mChartViewConfig.getListPoint().get(i - 1);
					}

					// 两点中间位置作为控制点
					PointValue pointA = new PointValue();
					PointValue pointB = new PointValue();

					// Both control points share the midpoint x (truncated to int) and keep the y
					// of their own end, giving flat tangents at both points. Points (100,300) and
					// (200,200) get controls (150,300) and (150,200).
					int x = (int) (currentPoint.x + nextBox.x) / 2;

					pointA.x = x;
					pointA.y = currentPoint.y;
					pointB.x = x;
					pointB.y = nextBox.y;

					ChartViewHelper.caculateController(currentPoint, nextBox, preBoxe, afterNextBox, controlPointList);

					path.moveTo(currentPoint.x, currentPoint.y);

					// 绘制后面三个点
					path.cubicTo(pointA.x, pointA.y, pointB.x, pointB.y, nextBox.x, nextBox.y);

					mPathSet[i] = path;
				}
			}
		} else {
			// 普通折线连接
			if (mPathSet == null) {
				// In straight mode path i is the segment from point i-1 to point i; path 0 holds
				// only a moveTo and draws nothing.
				mPathSet = new Path[mChartViewConfig.getListPoint().size()];
				for (int point = 0; point < mChartViewConfig.getListPoint().size(); point++) {
					PointValue nowPoint = mChartViewConfig.getListPoint().get(point);
					PointValue lastPoint = null;
					if (point > 0) {
						lastPoint = mChartViewConfig.getListPoint().get(point - 1);
					}
					Path path = new Path();
					if (point == 0) {
						path.moveTo(nowPoint.x, nowPoint.y);
					} else {
						path.moveTo(lastPoint.x, lastPoint.y);

						path.lineTo(nowPoint.x, nowPoint.y);
					}
					mPathSet[point] = path;
				}
			}
		}

		// 画线
		int indicator_x = getWidth() / 2 + getScrollX();
		// All line paths are drawn, without culling by screen position.
		for (int i = 0; i < mChartViewConfig.getListPoint().size(); i++) {
			final PointValue item = mChartViewConfig.getListPoint().get(i);


			canvas.drawPath(mPathSet[i], mPaintPath); // 画线

		}

		// 画点
		for (int i = 0; i < mChartViewConfig.getListPoint().size(); i++) {
			PointValue item = mChartViewConfig.getListPoint().get(i);

			// Dots outside (screenIndex - column/2) * width .. (screenIndex + 2 * column) * width
			// are skipped: screen 3, column 4 and width 100 keep x 100..1100.
			if (item.x < (mScreenIndex - (mChartViewConfig.getCloumn() / 2)) * mChartViewConfig.getItem_width() || item.x > (mScreenIndex + 2 * mChartViewConfig.getCloumn()) * mChartViewConfig.getItem_width()) {
				continue;
			}
			// A small dot of radius 2 * density is drawn first under every visible point.
			canvas.drawCircle(item.x, item.y, 2 * mDensity, mPaintCircleOutSide);

			int far = 5;// 在误差范围内就当作符合条件
			// A point within ±5 px of the view centre counts as selected: its value text is drawn
			// above it, along with a larger dot of radius 5 * density.
			if (indicator_x + far >= item.x && indicator_x - far <= item.x) {
				// The text is centred on the point's label column, (i + column/2) * width. get(i)
				// requires the horizontal label list to be at least as long as this point index.
				float marginLeft = (i + mChartViewConfig.getCloumn() / 2) * mChartViewConfig.getItem_width();
				Rect rect = new Rect();
				String selectCircle = "";

				int kedu = mChartViewConfig.getRow() * mChartViewConfig.getItem_height();// 总高度

				KeduValue keduBox = mChartViewConfig.getListHorizontalKedu().get(i);
				selectCircle = item.verical_value;

				mPaintHorizontalLable.getTextBounds(selectCircle, 0, selectCircle.length(), rect);
				// The baseline sits half a text height plus one density unit above the point; the
				// value text must not be null.
				canvas.drawText(selectCircle, (marginLeft - rect.width() / 2), item.y - rect.height() / 2 - 1 * mDensity, mPaintValue);
				canvas.drawCircle(item.x, item.y, 5 * mDensity, mPaintCircleOutSide);
			} else { // 将死区补上
				// Other points: with interval stroke on, an outer fill of 5 * density under an
				// inner dot of 3 * density makes a ring; otherwise only a dot of 1.5 * density.
				if (mChartViewConfig.isPointCircleIntervalStoke()) {
					canvas.drawCircle(item.x, item.y, 5 * mDensity, mPaintCircleOutSide); // 用上面的颜色，填充
					mPaintCircle.setStyle(Style.FILL);
					canvas.drawCircle(item.x, item.y, 3 * mDensity, mPaintCircle);
				} else {
					mPaintCircle.setStyle(Style.FILL);
					canvas.drawCircle(item.x, item.y, 1.5f * mDensity, mPaintCircle); // 死区部分全部着色
				}
			}
		}
	}

	protected void drawPointRegion(Canvas canvas) {

		// Only a null list skips drawing; an empty list draws an empty closed path.
		if (mChartViewConfig.getListPointRegion() == null) {
			return;
		}
		// 1.画曲线下方的区域
		if (mPathRegion == null) {
			mPathRegion = new Path();
		}
		// Reset on every draw, because culling can change which points go into the shape.
		mPathRegion.reset();

		boolean isFirst = true;
		for (int point = 0; point < mChartViewConfig.getListPointRegion().size(); point++) {
			PointValue item = mChartViewConfig.getListPointRegion().get(point);

			// Points outside the window are left out, so the polygon joins only nearby points, and
			// close() connects the last kept point back to the first. The region list was mapped
			// with extrapolation, so its points can lie past the label range.
			if (item.x < (mScreenIndex - mChartViewConfig.getCloumn()) * mChartViewConfig.getItem_width() || item.x > (mScreenIndex + 2 * mChartViewConfig.getCloumn()) * mChartViewConfig.getItem_width()) {
				continue;
			}

			PointValue nowPoint = mChartViewConfig.getListPointRegion().get(point);

			if (isFirst) {
				mPathRegion.moveTo(nowPoint.x, nowPoint.y);
				isFirst = false;
			} else {
				mPathRegion.lineTo(nowPoint.x, nowPoint.y);
			}

		}
		mPathRegion.close();

		// 填充颜色
		canvas.drawPath(mPathRegion, mPaintPathRegion);

	}

	/**
	 * 连接两点(最近的点)下方的面积填充
	 * 
	 * @param canvas
	 */
	protected void drawFillPointConnectRegion(Canvas canvas) {
		// 连接两点中间的数据点上方区域填充
		if (!mChartViewConfig.isFillPointRegion()) {
			// Nothing is filled unless point-region filling is enabled.
			return;
		}

		// Smooth mode builds one closed shape per segment: the curve from point i to i+1, then
		// down to the bottom and back.
		if (mChartViewConfig.getListPoint().size() >= 4 && mChartViewConfig.isSmoothPoint()) { // 画圆滑连接线
			// fillPath

			int bottom; // 底部(用来填充闭合处)
			// The bottom is height - 20 when the centre line is shown, and the grid bottom
			// otherwise.
			if (mChartViewConfig.getIsDrawCenterLine()) { // 显示中线图，(0 --
															// height / 2)
				bottom = height - 20;
			} else {
				bottom = mChartViewConfig.getRow() * mChartViewConfig.getItem_height();
			}

			if (mPathSetRegion == null) { // 只初始化一次
				int size = mChartViewConfig.getListPoint().size();
				PointValue controlPointList[] = new PointValue[4];
				mPathSetRegion = new Path[size];

				for (int i = 0; i < size; i++) {
					Path path = new Path();
					PointValue currentPoint = mChartViewConfig.getListPoint().get(i);
					int nextPoint;
					nextPoint = i + 1;
					nextPoint = (nextPoint > (size - 1)) ? (size - 1) : nextPoint;
					int afterNextPoint = i + 2;
					afterNextPoint = (afterNextPoint > (size - 1)) ? (size - 1) : afterNextPoint;
					PointValue nextBox = mChartViewConfig.getListPoint().get(nextPoint);

					PointValue afterNextBox = mChartViewConfig.getListPoint().get(afterNextPoint);

					if ((i + 1) > (size - 1)) {
						mPathSetRegion[i] = path;
						break;
					}
					// Here the phantom points sit 10 px beyond the ends.
					if ((i + 1) == (size - 1)) { // 挽救最在一个点
						afterNextBox = new PointValue();
						afterNextBox.x = nextBox.x + 10;
						afterNextBox.y = nextBox.y;
					}

					PointValue preBoxe;
					if (i == 0) {
						preBoxe = new PointValue();
						preBoxe.x = currentPoint.x - 10;
						preBoxe.y = currentPoint.y;
						path.moveTo(currentPoint.x, nextBox.y);
					} else {
						preBoxe = mChartViewConfig.getListPoint().get(i - 1);
					}

					// 计算贝塞尔曲线控制点
					ChartViewHelper.caculateController(currentPoint, nextBox, preBoxe, afterNextBox, controlPointList);

					// The curve reads control points 1 and 2 from controlPointList after
					// ChartViewHelper.caculateController has been given the current, next,
					// previous and after-next points.
					path.moveTo(currentPoint.x, currentPoint.y);

					// 绘制后面三个点
					path.cubicTo(controlPointList[1].x, controlPointList[1].y, controlPointList[2].x, controlPointList[2].y, nextBox.x, nextBox.y);

					// 闭合线
					if (nextPoint >= 1 && nextPoint <= (size - 1)) {

						// The shape goes from the next point straight down to the bottom, across
						// to the current point's x and closes, covering the area under one
						// segment.
						PointValue p1 = new PointValue(nextBox.x, bottom);
						PointValue p2 = new PointValue(currentPoint.x, bottom);

						path.lineTo(p1.x, p1.y);
						path.lineTo(p2.x, p2.y);
						path.close(); // 闭合形成一个区域
					}

					// 设置路径图
					mPathSetRegion[i] = path;
				}
			}

			// Each segment is culled by the x of its starting point, using the same window as the
			// dots.
			for (int i = 0; i < mChartViewConfig.getListPoint().size(); i++) {

				PointValue item = mChartViewConfig.getListPoint().get(i);
				if (item.x < (mScreenIndex - mChartViewConfig.getCloumn() / 2) * mChartViewConfig.getItem_width() || item.x > (mScreenIndex + 2 * mChartViewConfig.getCloumn())
						* mChartViewConfig.getItem_width()) {
					continue;
				}

				// With fill on, a vertical gradient runs from the fill colour at y 0 to white at
				// the bottom and mirrors past it. The shader replaces the paint's colour, while
				// alpha 80 still applies.
				if (mChartViewConfig.getIsFill()) {
					fillColor = Color.RED;
					fillColor = mChartViewConfig.getFill_color();

					LinearGradient mLinearGradient = new LinearGradient(0, 0, 0, bottom, fillColor, Color.WHITE, Shader.TileMode.MIRROR);

					mPaintPathConnectRegion.setShader(mLinearGradient);
				}

				// 填充颜色
				canvas.drawPath(mPathSetRegion[i], mPaintPathConnectRegion);

			}

		} else { // 普通线

			// Straight mode builds the same per-segment shapes, but with straight tops.
			if (mPathConnectRegion == null) {
				mPathConnectRegion = new Path();
			}
			mPathConnectRegion.reset();
			if (mChartViewConfig.getListPoint() == null || mChartViewConfig.getListPoint().size() == 0) {
				return;
			}

			listRegionTemp.clear();
			listRegionTemp.addAll(mChartViewConfig.getListPoint());
			// 二. 添加要填充的点
			// 1.将第一个点连接到X轴上方面的点加入(p1)
			PointValue startPoint = mChartViewConfig.getListPoint().get(0);

			int bottom; // 底部(用来填充闭合处)
			// In straight mode the bottom is always the grid bottom, even with the centre line
			// shown.
			bottom = mChartViewConfig.getRow() * mChartViewConfig.getItem_height();

			PointValue temp3 = new PointValue(startPoint.x, bottom);
			listRegionTemp.add(0, temp3);

			// endY:最后一个得和最后一点得Y一致，方便填充闭合图形
			PointValue endTemp = mChartViewConfig.getListPoint().get(mChartViewConfig.getListPoint().size() - 1);
			PointValue temp4 = new PointValue(endTemp.x, bottom);
			listRegionTemp.add(temp4);

			if (mPathSetRegion == null) { // 只初始化一次
				int size = mChartViewConfig.getListPoint().size();
				mPathSetRegion = new Path[size];
				for (int i = 0; i < size; i++) {
					Path path = new Path();
					PointValue currentPoint = mChartViewConfig.getListPoint().get(i);
					int nextPoint;
					nextPoint = i + 1;
					nextPoint = (nextPoint > (size - 1)) ? (size - 1) : nextPoint;
					int afterNextPoint = i + 2;
					afterNextPoint = (afterNextPoint > (size - 1)) ? (size - 1) : afterNextPoint;
					PointValue nextBox = mChartViewConfig.getListPoint().get(nextPoint);

					PointValue afterNextBox = mChartViewConfig.getListPoint().get(afterNextPoint);

					if ((i + 1) > (size - 1)) {
						mPathSetRegion[i] = path;
						break;
					}

					// The shape goes from the current point to the next, down to the bottom, back
					// under the current point, and closes.
					path.moveTo(currentPoint.x, currentPoint.y);
					// 闭合线
					if (nextPoint >= 1 && nextPoint <= (size - 1)) {
						path.lineTo(nextBox.x, nextBox.y);

						PointValue p1 = new PointValue(nextBox.x, bottom);
						PointValue p2 = new PointValue(currentPoint.x, bottom);

						path.lineTo(p1.x, p1.y);
						path.lineTo(p2.x, p2.y);
						path.close(); // 闭合形成一个区域
					}

					// 设置路径图
					mPathSetRegion[i] = path;
				}
			} // end if

			// Culling and the shader work as in the smooth branch above.
			for (int i = 0; i < mChartViewConfig.getListPoint().size(); i++) {

				PointValue item = mChartViewConfig.getListPoint().get(i);
				if (item.x < (mScreenIndex - mChartViewConfig.getCloumn() / 2) * mChartViewConfig.getItem_width() || item.x > (mScreenIndex + 2 * mChartViewConfig.getCloumn())
						* mChartViewConfig.getItem_width()) {
					continue;
				}

				if (mChartViewConfig.getIsFill()) {
					fillColor = Color.RED;
					fillColor = mChartViewConfig.getFill_color();

					LinearGradient mLinearGradient = new LinearGradient(0, 0, 0, bottom, fillColor, Color.WHITE, Shader.TileMode.MIRROR);

					mPaintPathConnectRegion.setShader(mLinearGradient);
				}

				// 填充颜色
				canvas.drawPath(mPathSetRegion[i], mPaintPathConnectRegion);

			}
		} // end 普通线
	}

	/**
	 * 按比例计算起点到终点之间的点
	 */
	private void calc(PointValue result, final PointValue start, final PointValue end, final float rate) {
		// Linear interpolation written into result: rate 0 gives start and 1 gives end; start
		// (0,10), end (100,30) and rate 0.25 give (25,15).
		final float Ax = end.x - start.x;
		final float Ay = end.y - start.y;
		result.x = start.x + (Ax * rate);
		result.y = start.y + (Ay * rate);
	}

	private int getHorizontalKeduIndex(String name) {
		// A linear search by numeric value: in integer mode "05" matches "5", and a non-integer
		// string throws NumberFormatException. Integer mode is tried first when both flags are
		// set. Float matches need exact equality. Returns -1 when nothing matches.
		int listHorizontalKeduSize = mChartViewConfig.getListHorizontalKedu().size();
		for (int i = 0; i < listHorizontalKeduSize; i++) {
			KeduValue keduValue = mChartViewConfig.getListHorizontalKedu().get(i);
			if (mChartViewConfig.horizontal_lable_use_integer) {
				if (Integer.valueOf(keduValue.value).intValue() == Integer.valueOf(name).intValue()) {
					return i;
				}
			}
			if (mChartViewConfig.horizontal_lable_use_float) {
				if (Float.valueOf(keduValue.value).floatValue() == Float.valueOf(name).floatValue()) {
					return i;
				}
			}

		}
		return -1;
	}

	private void caculatePointValue() { 

		// Maps values once per update(). The region list goes first, with extrapolation; the main
		// points follow, and any out of label range keep their old x. It runs inside onDraw, so
		// height is already set.
		if (!mIsCaculateValue) {
			return;
		}

		if (mChartViewConfig.getListPointRegion() != null && mChartViewConfig.getListPointRegion().size() > 0) {
			caculatePointRegionValue(mChartViewConfig.getListPointRegion(), true);
		}
		caculatePointRegionValue(mChartViewConfig.getListPoint(), false);

		mIsCaculateValue = false;
	}

	/**
	 * 重新绘制view
	 */
	public void update() {

		// Must be called after any change to the config's points or labels, because the mapped
		// positions and every path array stay cached until then. It needs init() first, since
		// mScroller is created there.
		mScreenIndex = 0;
		mIsCaculateValue = true;

		mPathGridHorizontal = null;
		mPathGridVerical = null;

		mPathSet = null;

		mPathSetRegion = null;

		isFirst = true;
		// Points the Scroller's target back at 0, so the view returns to the start while the
		// selection is recomputed.
		mScroller.setFinalX(0);

		invalidate();
	}

	private void caculatePointRegionValue(List<PointValue> pointList, boolean isPointRegion) {
		// 具体每个点使用了不同的刻度尺，需分开计算坐标值，计算更为复杂一些
		if (pointList == null || pointList.size() == 0) {
			return;
		}

		// The first label is the base for the index lookup, so the label list must not be empty.
		KeduValue keyValueFirst = mChartViewConfig.getListHorizontalKedu().get(0);

		for (PointValue value : pointList) {
			// value
			if (mChartViewConfig.horizontal_lable_use_integer) {
				// Index = (value - first) / interval with integer division that truncates toward
				// zero. First 0, interval 5, value 12 give index 2; label 2 (10) gives x = (2 +
				// 4/2) * 100 + 2/5 * 100 = 440 with column 4 and width 100. The lookup matches
				// only when the labels are spaced exactly one interval apart.
				int horizontal_value = Integer.valueOf(String.valueOf(value.horizontal_value));
				int index = horizontal_value - Integer.valueOf(keyValueFirst.value);

				index = index / (int) (mChartViewConfig.horizontal_kedu_interval[0]);

				if (index >= 0 && index < mChartViewConfig.getListHorizontalKedu().size()) {
					KeduValue assistKeyValue = mChartViewConfig.getListHorizontalKedu().get(index);

					int horizontal_valueSub = Integer.valueOf(assistKeyValue.value);
					value.x = (index + mChartViewConfig.getCloumn() / 2) * mChartViewConfig.getItem_width() + (horizontal_value - horizontal_valueSub)
							/ (mChartViewConfig.horizontal_kedu_interval[0] * 1.0f) * (mChartViewConfig.getItem_width()); // 横坐标
				} else { // 不在横轴周期内
					// Only this point is skipped and keeps its old x; later points and the y pass
					// still run. Region lists go on and extrapolate instead.
					if (!isPointRegion) {
						continue; // 跳过该点
					}

					int startIntergerValue;
					if (index < 0) {// 在坐标轴左边的坐标数据
						// Left extrapolation: the base is first + interval * index. First 0,
						// interval 5 and value -12 give index -2 and base -10, so x = 0 * 100 +
						// (-2/5) * 100 = -40.
						startIntergerValue = Integer.valueOf(mChartViewConfig.getListHorizontalKedu().get(0).value) + ((int) mChartViewConfig.horizontal_kedu_interval[0]) * index;
					} else { // 在坐标轴右边的坐标数据
						// Right extrapolation counts whole intervals past the last label's value.
						int endIndex = mChartViewConfig.getListHorizontalKedu().size(); // 取最后一个的值
						startIntergerValue = Integer.valueOf(mChartViewConfig.getListHorizontalKedu().get(endIndex - 1).value) + (index - (endIndex - 1))
								* ((int) mChartViewConfig.horizontal_kedu_interval[0]);
					}

					value.x = (index + mChartViewConfig.getCloumn() / 2) * mChartViewConfig.getItem_width() + (horizontal_value - startIntergerValue)
							/ (mChartViewConfig.horizontal_kedu_interval[0] * 1.0f) * (mChartViewConfig.getItem_width()); // 横坐标
				}

			} else if (mChartViewConfig.horizontal_lable_use_float) {
				// 浮点类型
				float horizontal_value = Float.valueOf(String.valueOf(value.horizontal_value));

				// The first kedu value is parsed with Float.valueOf, so it may be a decimal
				// string. The interval is cast to int, so it must be at least 1.
				int index = (int) (horizontal_value - Float.valueOf(keyValueFirst.value));

				// The difference is truncated to int before the division: first 0.5, interval 2
				// and value 5.7 give (int) 5.2 = 5, then 5 / 2 = 2.
				index = index / ((int) mChartViewConfig.horizontal_kedu_interval[0]);

				if (index >= 0 && index < mChartViewConfig.getListHorizontalKedu().size()) {
					KeduValue assistKeyValue = mChartViewConfig.getListHorizontalKedu().get(index);
					float horizontal_valueSub = Float.valueOf(assistKeyValue.value);
					value.x = (index + mChartViewConfig.getCloumn() / 2) * mChartViewConfig.getItem_width() + (horizontal_value - horizontal_valueSub)
							/ (mChartViewConfig.horizontal_kedu_interval[0] * 1.0f) * (mChartViewConfig.getItem_width()); // 横坐标

				} else {

					float startFloatValue;

					if (index < 0) {// 在坐标轴左边的坐标数据
						startFloatValue = Float.valueOf(mChartViewConfig.getListHorizontalKedu().get(0).value) + ((int) mChartViewConfig.horizontal_kedu_interval[0]) * index;
					} else { // 在坐标轴右边的坐标数据
						int endIndex = mChartViewConfig.getListHorizontalKedu().size(); // 取最后一个的值
						startFloatValue = Float.valueOf(mChartViewConfig.getListHorizontalKedu().get(endIndex - 1).value) + (index - (endIndex - 1))
								* ((int) mChartViewConfig.horizontal_kedu_interval[0]);

					}

					value.x = (index + mChartViewConfig.getCloumn() / 2) * mChartViewConfig.getItem_width() + (horizontal_value - startFloatValue)
							/ (mChartViewConfig.horizontal_kedu_interval[0] * 1.0f) * (mChartViewConfig.getItem_width()); // 横坐标
				}
			}
		}
		// 坐标系，竖坐标计算
		int maxScale;
		// The number of whole vertical steps, used as the top index of the scale loops.
		maxScale = (int) ((mChartViewConfig.getVerical_unit_end() - mChartViewConfig.getVerical_unit_start()) / mChartViewConfig.getVerical_unit_incremetal());
		// The end value at its own height on the labelled scale (label i, start + i * increment, is
		// drawn at (row - i) * item_height); above the last label when end is not a whole step.
		float endY = (mChartViewConfig.getRow() - (mChartViewConfig.getVerical_unit_end() - mChartViewConfig.getVerical_unit_start())
				/ mChartViewConfig.getVerical_unit_incremetal()) * mChartViewConfig.getItem_height();

		for (PointValue item : pointList) {
			float verical_value_end = mChartViewConfig.getVerical_unit_end();
			float verical_value_increment = mChartViewConfig.getVerical_unit_incremetal();
			if (mChartViewConfig.verical_lable_use_integer) {

				float value = 0;

				// In integer mode "kg" is stripped before parsing; a parse failure prints the
				// stack trace and maps the value as 0.
				try {
					String text = item.verical_value;
					text = text.replaceAll("kg", "");
					value = Float.valueOf(String.valueOf(text));

				} catch (NumberFormatException e) {
					e.printStackTrace();
				}

				// Centre-line mode: the middle of the view stands for the value equal to the
				// increment, not the start. With height 520, increment 10 and end 50, a value of
				// 30 gives 260 - 250 * (20/40) = 135, and a value of 5 gives 260 + 250 * 0.5 =
				// 385. Values at or above (int) end pin to y 10.
				if (mChartViewConfig.getIsDrawCenterLine()) { // 中线划分正负
					if (value >= (int) verical_value_end) {
						item.y = 10;
					} else if (value >= verical_value_increment) { // 具体大于某个值

						// /中线之上
						item.y = height / 2 - (height - 20) / 2 * ((value - verical_value_increment) / (verical_value_end - verical_value_increment)); // (height
																																						// -
																																						// 20)
																																						// 
																																						// 为显示图的高度(因底部还有距离)，
					} else { // 中线之下
						item.y = height / 2 + (height - 20) / 2 * ((verical_value_increment - value) / verical_value_increment);
					}
				} else {
					// Scans from the top step down; every step whose truncated start is at or
					// below the value rewrites y, so the last write comes from step 0. With start
					// 0, increment 10, 6 rows of 100 and a value of 25, y = 600 - 2.5 * 100 = 350.
					for (int i = maxScale; i >= 0; i--) {
						float startZ = (int) ((mChartViewConfig.getVerical_unit_start() + i * mChartViewConfig.getVerical_unit_incremetal())); // (int)相当于进行了像求整处理
						if (value >= startZ) {
							if (value >= (int) mChartViewConfig.getVerical_unit_end()) {

								item.y = endY;
							} else if (value <= (int) mChartViewConfig.getVerical_unit_start()) {
								item.y = mChartViewConfig.getRow() * mChartViewConfig.getItem_height();
							} else {
								float calue = (value - startZ) / (mChartViewConfig.getVerical_unit_incremetal() * 1.0f);
								item.y = (mChartViewConfig.getRow() - i) * mChartViewConfig.getItem_height() - calue * mChartViewConfig.getItem_height();
							}
						}
					}
				}

			} else if (mChartViewConfig.verical_lable_use_float) {
				// Float mode parses without stripping "kg", and a NumberFormatException is not
				// caught here.
				float value = Float.valueOf(String.valueOf(item.verical_value));

				if (mChartViewConfig.getIsDrawCenterLine()) { // 中线划分正负
					if (value >= (int) verical_value_end) {

						// Float mode puts a value at or above end at y 10, near the top.
						item.y = 10; // 距顶部10为了显示图形美观
					} else if (value >= verical_value_increment) { // 具体大于某个值

						item.y = height / 2 - (height - 20) / 2 * ((value - verical_value_increment) / (verical_value_end - verical_value_increment)); // (height
																																						// -
																																						// 20)
																																						// 
																																						// 为显示图的高度(因底部还有距离)，

					} else { // 中线之下
						item.y = height / 2 + (height - 20) / 2 * ((verical_value_increment - value) / verical_value_increment);

					}
				} else {
					for (int i = maxScale; i >= 0; i--) {
						// startZ is step i of the scale, start + i * increment. Every step at or
						// below value writes the same y.
						float startZ = mChartViewConfig.getVerical_unit_start() + i * mChartViewConfig.getVerical_unit_incremetal();
						if (value >= startZ) {
							if (value >= Float.valueOf(String.valueOf(mChartViewConfig.getVerical_unit_end()))) {

								item.y = endY;
							} else if (value <= Float.valueOf(String.valueOf(mChartViewConfig.getVerical_unit_start()))) {
								item.y = mChartViewConfig.getRow() * mChartViewConfig.getItem_height();
							} else {
								float calue = (value - startZ) / (mChartViewConfig.getVerical_unit_incremetal() * 1.0f);
								item.y = (mChartViewConfig.getRow() - i) * mChartViewConfig.getItem_height() - calue * mChartViewConfig.getItem_height();

							}
						}
					}
				}

			}

			// Catches points left at exactly 0, for example the first mapping of a value below the
			// scale start, which no step matches. In integer mode such a value goes to height -
			// 10; in float mode, to the grid bottom.
			if (item.y == 0) { // 防止出错 ( 判断value是不是在指定阈值范围内)
				float value = Float.valueOf(String.valueOf(item.verical_value.replaceAll("kg", "")));
				if (mChartViewConfig.verical_lable_use_integer) {
					if (value >= (int) (mChartViewConfig.getVerical_unit_end())) {
						item.y = endY;
					} else if (value <= (int) (mChartViewConfig.getVerical_unit_start())) {
						item.y = height - 10;
					} else {
						// nothing to do
					}
				} else if (mChartViewConfig.verical_lable_use_float) {
					if (value >= Float.valueOf(String.valueOf(mChartViewConfig.getVerical_unit_end()))) {
						item.y = endY;
					} else if (value <= Float.valueOf(String.valueOf(mChartViewConfig.getVerical_unit_start()))) {
						item.y = mChartViewConfig.getRow() * mChartViewConfig.getItem_height();
					} else {
						// nothing to do
					}
				}
			}

		} // end for
	}

	/**
	 * set当前选中项
	 */
	private void setSelection() {
		if (mChartViewConfig.getListPoint() == null || mChartViewConfig.getListPoint().size() == 0) {
			return;
		}
		// Runs once after each update(). An item selection above 0 centers that point. 0 or less
		// goes to minX, and an index past the list goes to maxX, both computed from the current points.
		if (isFirst) {
			isFirst = false;
			getMinAndManScrollerValue();

			// A selection above 0 centres that point; the target is scrollX + item.x - width / 2,
			// so at scroll 0 a point at 740 in a 1080 px view gives 200.
			mCurrentIndex = mChartViewConfig.getItemSelection();
			if (mCurrentIndex > 0) {
				boolean isFound = false;
				for (int i = 0; i < mChartViewConfig.getListPoint().size(); i++) { // 定位到Item
					PointValue item = mChartViewConfig.getListPoint().get(i);
					if (mCurrentIndex == i) {
						mScroller.setFinalX(getScrollX() + (int) item.x - getWidth() / 2);
						isFound = true;
						break;
					} else {
						// nothing to do
					}
				}
				if (!isFound) { // 需要自动定位的未找到，就定位到最末位置
					mScroller.setFinalX(maxX);
				}
			} else {
				mScroller.setFinalX(minX);
			}
			// Triggers computeScroll, which then moves toward the new target frame by frame.
			invalidate();
		}

	}

	@Override
	public void computeScroll() {
		// While the Scroller runs, applies its position and requests another frame. Y stays 0,
		// because every scroll and fling here uses a y range of 0.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
		super.computeScroll();
	}

	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any exception is printed and false is returned, which tells the system this event was
		// not handled.
		try {

			if (mVelocityTracker == null) {
				mVelocityTracker = VelocityTracker.obtain();
			}
			mVelocityTracker.addMovement(event);

			float x = event.getX();
			float y = event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:

				// Down: claims the gesture from the parent, stops any running animation, remembers
				// the position and records whether the touch hit the indicator.
				getParent().requestDisallowInterceptTouchEvent(true); // 阻止父控件拦截触摸事件(左右方向)
				mIsPressd = true;
				mLastScrollX = 0;

				mLastionMotionX = x;
				mLastionMotionY = y;
				mScroller.forceFinished(true);

				isAtInicatorRange = isAtIndicatorRange(event);
				invalidate();
				break;

			case MotionEvent.ACTION_MOVE:
				// The content follows the finger, without clamping during the drag: moving the
				// finger right 30 px scrolls by -30.
				scrollBy((int) (mLastionMotionX - x), 0);
				Log.d(TAG, "getScrollX:" + getScrollX());
				int offsetY = (int) (mLastionMotionY - y);

				// More than 50 px of vertical drift from the down point hands the gesture back to
				// the parent.
				if (Math.abs(offsetY) > 50) {
					getParent().requestDisallowInterceptTouchEvent(false);
				}

				// The first move records a baseline; later moves report the total scroll since it,
				// not the step: a baseline of 300 and scroll of 340 report 40, then 360 reports
				// 60. A baseline of exactly 0 counts as unset, so at scroll 0 it is taken again.
				if ((mLastScrollX == 0) || (mListener == null)) {

					mLastScrollX = getScrollX();

				} else {
					int v = getScrollX() - mLastScrollX;
					Log.d(TAG, "onChartViewScrolled=" + v);
					mListener.onChartViewScrolled(v);
				}
				mLastionMotionX = x;
				break;

			case MotionEvent.ACTION_UP:

				getParent().requestDisallowInterceptTouchEvent(false); // 允许父控件拦截触摸事件

				final VelocityTracker velocityTracker = mVelocityTracker;
				// Velocity in pixels per second.
				velocityTracker.computeCurrentVelocity(1000);

				int initialVelocityX = (int) velocityTracker.getXVelocity();

				int initialVelocityY = (int) velocityTracker.getYVelocity();

				// Without data the target goes back to 0 and no snapping happens.
				if (mChartViewConfig.getListPoint() == null || mChartViewConfig.getListPoint().size() == 0) {
					mScroller.setFinalX(0);
					invalidate();
					break;
				}

				Log.d(TAG, "velocityX:" + initialVelocityX + "velocityY:" + initialVelocityY + "--SNAP_VELOCITY:" + SNAP_VELOCITY + "isAtInicatorRange=" + isAtInicatorRange);

				
				//按下和抬起时都在指示器范围内，视为点击指示器
				if(isAtInicatorRange) {
					isAtInicatorRange = isAtIndicatorRange(event);
					if(isAtInicatorRange && mListener != null) {
						mListener.onIndicatorClick(mCurrentIndex);
					}
				}
				
				// Refreshed before the fling or the snap, since both rely on minX and maxX.
				getMinAndManScrollerValue();

				// Positive velocity means the finger moved right, reported as RIGHT; the fling
				// takes the negated velocity because the scroll moves against the finger.
				if (initialVelocityX > SNAP_VELOCITY) {// 向右快速边跑

					handleFling(initialVelocityX, initialVelocityY);
					if (mListener != null) {
						Log.d(TAG, "ScrollDirection.RIGHT");
						mListener.onChartViewScrollDirection(ScrollDirection.RIGHT);
					}
				}else if (initialVelocityX < -SNAP_VELOCITY) {

					handleFling(initialVelocityX, initialVelocityY);
					if (mListener != null) {
						Log.d(TAG, "ScrollDirection.LEFT");
						mListener.onChartViewScrollDirection(ScrollDirection.LEFT);
					}
				}else{
					Log.d(TAG, "snapToDestination()");
					snapToDestination();
				}

				if (mVelocityTracker != null) {
					mVelocityTracker.recycle();
					mVelocityTracker = null;
				}

				// 选择某个点的位置
				if (x == mLastionMotionX && y == mLastionMotionY) { // 点击
					Log.d(TAG, "x=" + x + "x1=" + getWidth() / 2);

					scrollBy((int) (x - getWidth() / 2), 0);
					snapToDestination();

				}

				mIsPressd = false;
				invalidate();

				break;

			case MotionEvent.ACTION_CANCEL:
				// A cancelled gesture still snaps to a point or a bound.
				snapToDestination();
				break;

			}
		} catch (Exception e) {

			e.printStackTrace();
			return false;

		}

		// Every event is reported as handled, so this view gets the whole gesture.
		return true;
	}

	private void scrollToNearby() {
		// Snaps the point nearest the view centre into it over 250 ms and reports it as selected.
		Log.d(TAG, "scrollToNearby()");
		mCurrentIndex = 0;
		int xOffSet = getWidth() / 2 + getScrollX();
		// Picks the last point strictly left of the centre, or index 0 when there is none.
		for (int i = mChartViewConfig.getListPoint().size() - 1; i >= 0; i--) {
			if (xOffSet > mChartViewConfig.getListPoint().get(i).x) {
				mCurrentIndex = i;
				break;
			}
		}

		int allGap = 0; // 总间距
		if ((mCurrentIndex + 1) < mChartViewConfig.getListPoint().size()) {
			// The gap to the next point, or 0 when the chosen point is the last one.
			allGap = (int) (mChartViewConfig.getListPoint().get(mCurrentIndex + 1).x - mChartViewConfig.getListPoint().get(mCurrentIndex).x); // item间的距离

		} else {
			// 已经是最后一个item，不会跑到下一个点
		}

		int remainder = xOffSet - ((int) mChartViewConfig.getListPoint().get(mCurrentIndex).x); // 点和点之间余下的x距离

		// Past half the gap it moves forward to the next point; otherwise back to the chosen one.
		// Points at 700 and 800: a centre of 760 scrolls +40 and selects the next point, while 730
		// scrolls -30. With a gap of 0 the first branch always runs and moves back by the
		// remainder.
		if (Math.abs(remainder) >= allGap / 2) { // 靠近下一个
			int newDorpStep = allGap - Math.abs(remainder);
			mScroller.startScroll(getScrollX(), 0, newDorpStep, 0, 250); // 时间一样，避免屏抖
			mCurrentIndex += 1;

			mCurrentIndex = (int) Math.min(mCurrentIndex, mChartViewConfig.getListPoint().size() - 1); // 容错
			invalidate();
		} else {

			int newDropStep = -Math.abs(remainder);
			mScroller.startScroll(getScrollX(), 0, newDropStep, 0, 250);
			invalidate();
		}

		// Reports the index after snapping, clamped to the list.
		if(mListener!=null&&mChartViewConfig.getListPoint()!=null&&mChartViewConfig.getListPoint().size()>0){
			mListener.onItemSelected(mCurrentIndex, mChartViewConfig.getListPoint().get(mCurrentIndex));
		}
	}

	private void getMinAndManScrollerValue() {
		// Bounds that centre the first or last point: first x 200, last x 2000 and width 1080 give
		// minX -340 and maxX 1460.
		if (mChartViewConfig.getListPoint() == null || mChartViewConfig.getListPoint().size() == 0) {

			return;
		}

		int width = getWidth() / 2;
		int scrollX = getScrollX();

		maxX = (int) mChartViewConfig.getListPoint().get(mChartViewConfig.getListPoint().size() - 1).x - getWidth() / 2;

		minX = (int) (mChartViewConfig.getListPoint().get(0).x - getWidth() / 2);

	}

	private void snapToDestination() {

		// Chooses among three cases: bring the scroll back from past either bound, or snap to the
		// nearest point between them.
		if (mChartViewConfig.getListPoint() == null || mChartViewConfig.getListPoint().size() == 0) {
			return;
		}
		getMinAndManScrollerValue();

		int nowScrollX = getScrollX();

		getMinAndManScrollerValue();
		Log.d(TAG, "-->snapToDestination minX:" + minX + "-->maxX:" + maxX+ "-->nowScrollX:" + nowScrollX);

		// Raises maxX to at least 0; the field keeps this value until the next recompute.
		maxX = Math.max(maxX, 0);
		// Past the left bound: animates to minX with a duration in ms equal to the distance, so
		// 120 px takes 120 ms, and selects index 0.
		if (nowScrollX <= minX) {
			// 超过最左边,自动滑行
			Log.d(TAG, "超过左边，回滚");
			int newScrollToX = minX - nowScrollX;
			mScroller.startScroll(nowScrollX, 0, newScrollToX, 0, Math.abs(newScrollToX));
			invalidate();

			if(mListener!=null&&mChartViewConfig.getListPoint()!=null&&mChartViewConfig.getListPoint().size()>0){
				mCurrentIndex = 0;
				mListener.onItemSelected(mCurrentIndex, mChartViewConfig.getListPoint().get(mCurrentIndex));
			}

		} else if (nowScrollX >= maxX) {
			// 超过右边,自动滑行
			Log.d(TAG, "超过右边，回滚");
			// Past the right bound: animates to maxX and selects the last point. When maxX was
			// raised to 0, the target is minX instead: minX -340 and scroll 50 give a step of
			// -390.
			int newScrollToX = maxX - nowScrollX;

			if (maxX == 0) { // 防止在左边数据少的情况下，点击不好使
				newScrollToX = -nowScrollX + minX;
			}

			mScroller.startScroll(getScrollX(), 0, newScrollToX, 0, Math.abs(newScrollToX));
			invalidate();

			if(mListener!=null&&mChartViewConfig.getListPoint()!=null&&mChartViewConfig.getListPoint().size()>0){
				mCurrentIndex = mChartViewConfig.getListPoint().size() - 1;
				mListener.onItemSelected(mCurrentIndex, mChartViewConfig.getListPoint().get(mCurrentIndex));
			}

		} else if ((nowScrollX <= maxX) && (nowScrollX > minX)) {

			// 自动滚动到附件点
			scrollToNearby();

		}
	}

	private void handleFling(int velocityX, int velocityY) {

		// A fling that starts out of bounds snaps back instead of flinging.
		int nowScrollX = getScrollX();

		if ((nowScrollX > maxX) || (nowScrollX < minX)) {
			snapToDestination();
		} else {
			// The fling is clamped to minX..maxX with y fixed at 0. After 2000 ms, if the Scroller
			// has stopped, it snaps to the nearest point; a fling still running then gets no snap.
			mScroller.fling(getScrollX(), getScrollY(), -velocityX, -velocityY, minX, maxX, 0, 0);

			// 2秒时间，慢慢停下来，滑动到最近点
			postDelayed(new Runnable() {

				@Override
				public void run() {
					if (!mScroller.computeScrollOffset()) {// 速度结束时候，判断
						scrollToNearllyPoint();
					}
				}
			}, 2000);

			invalidate();
		}
	}

	private void scrollToNearllyPoint() {
		// Snaps only when the scroll lies within the refreshed bounds.
		getMinAndManScrollerValue();
		int nowScrollX = getScrollX();
		if ((nowScrollX <= maxX) && (nowScrollX >= minX)) {
			scrollToNearby();
		}
	}

	/**
	 * A plain View has no children, so there is nothing to lay out here.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
	}
}
