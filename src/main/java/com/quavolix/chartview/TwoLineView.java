/*
 * Draws a horizontally scrollable two-series line chart on an Android View, using a
 * ChartViewConfig for data, layout sizes and colours. Each PointValue holds a main value, mapped
 * to y, and a second value, mapped to y1. init builds the paints and calls update, which clears
 * the cached paths and flags. The next onDraw then maps values to pixels once, rebuilds the path
 * caches lazily and draws the grid, fills, lines, dots and axis labels in a fixed order. Touch
 * events scroll the content through scrollX, fling or snap a point to the horizontal centre on
 * release, and report selections to OnChartViewChangeListener. init must run before the first
 * draw, because onDraw and update use the config and the Scroller it sets.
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
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * All drawing works in content coordinates. Elements pinned to the screen, such as the axis labels
 * and edge fades, add getScrollX() to their x. Scrolled elements use their computed x directly.
 */
public class TwoLineView extends View {

    /**
     * Receives scroll offsets, fling direction, item selection and indicator taps from the touch
     * and snap code; every call site checks it for null first.
     */
    private OnChartViewChangeListener mListener;
    private OnChatViewTouchListener mTouchListener;
    private Context mContext;

    /**
     * Drives animated scrolls and flings; computeScroll copies its current position into scrollX
     * on each frame while it runs.
     */
    private Scroller mScroller;

    /**
     * Release velocity in pixels per second (the tracker is computed with units of 1000 ms) above
     * which a release flings instead of snapping; it is static and mutable, so a change affects
     * every instance.
     */
    public static int SNAP_VELOCITY = 600;

    private static final int TOUCH_STATE_REST = 0;

    private static final String TAG = "ChartView";

    /**
     * Copied from getHeight() at the start of each onDraw; read by the centre-line value mapping,
     * the fill bottom, the edge fades and the indicator hit box.
     */
    private int height;

    private Paint mPaintGrid, mPaintHorizontalKedu, mPaintVericalKedu, mPaintLable, mPaintLableSub, mPaintLableUnit;

    private Paint mPaintHorizontalLable, mPaintHorizontalLableSub;

    private Paint mPaintHorizontalSelectIndex;

    private Paint mPaintPath, mSecPaintPath, mPaintPathRegion, mPaintPathConnectRegion, mSecPaintPathConnectRegion;

    private Paint mPaintIndicator, mPaintIndicatorOutside, mPaintIndicatorLineTop;
    
    private Paint mPaintIndicatorLineBottom;

    private Paint mPaintIndicatorTitle, mPaintIndicatorTitleUnit, mPaintIndicatorSubTitle;

    private int mIndicatorExtraSpace = 100;
    
    /**
     * Pixel gap between the right end of a vertical-axis label and the axis line; init sets it to
     * 20 and it also offsets the unit text upward by twice that.
     */
    private int verical_unit_extral_x_space;

    /**
     * Whole-number display density used as the multiplier for text sizes, stroke widths and dot
     * radii.
     */
    private int mDensity;

    private Paint mPaintLinearGradient;

    private Paint mPaintCircle, mSecPaintCircle, mPaintCircleOutSide, mSecPaintCircleOutSide;

    /**
     * Fades drawn over the left and right visible edges; their colour arrays come from the config.
     */
    private GradientDrawable mGradientDrawableLeft;
    private GradientDrawable mGradientDrawableRight;

    private Path mPath;
    private Path mPathRegion;

    private Path mPathConnectRegion;
    /**
     * Per-segment fill shapes: the first array holds the area under the main series, the second
     * the band between the two series (built only in the non-smooth branch).
     */
    private Path[] mPathSetRegion, mSecondPathSetRegion;
    /**
     * Dashed grid lines cached as paths; built once after each update() and reused on later
     * frames.
     */
    private Path[] mPathGridVerical, mPathGridHorizontal;
    /**
     * Per-segment stroke paths for the main series (y). Smooth mode stores segment i to i+1 at
     * index i; straight mode stores segment i-1 to i at index i, with index 0 holding only a
     * moveTo.
     */
    private Path[] mPathSet;
    /**
     * Same layout as mPathSet, but built from y1 for the second series.
     */
    private Path[] otherPathSet;

    /**
     * Number of whole item widths scrolled, set at the end of onDraw. Culling windows in the next
     * frame are centred on it, e.g. scrollX 250 with item width 60 gives 4.
     */
    private int mScreenIndex;

    private int fillColor;
    private ChartViewConfig chartViewConfig;

    /**
     * Index of the point currently centred or selected; reported through onItemSelected and
     * onIndicatorClick.
     */
    private int mCurrentIndex = 0;
    /**
     * Scratch list rebuilt in the straight-line fill branch each frame.
     */
    private List<PointValue> listRegionTemp = new ArrayList<PointValue>();

    private VelocityTracker mVelocityTracker = null;
    /**
     * Touch x and y from the last event. X is updated on every move; y only on ACTION_DOWN, so the
     * vertical threshold in ACTION_MOVE measures from the touch-down point.
     */
    private float mLastionMotionX = 0;
    private float mLastionMotionY = 0;
    /**
     * Scroll position recorded on the first move of a drag; later moves report their offset from
     * it.
     */
    private int mLastScrollX = 0;
    protected boolean mIsPressd = false;
    /**
     * Indicator background decoded from the config resource the first time drawIndicator needs it,
     * then kept.
     */
    private Bitmap mBitmapIndicator;
    private float mIndicatorTitleTextSize = 14;
    private float mIndicatorTitleSubTextSize = 10;
    private float mIndicatorUnitTextSize = 14;
    /**
     * Left and top edges of the indicator hit box tested by isAtIndicatorRange.
     */
    private float mIndicatorX;
    private float mIndicatroY;

    /**
     * Scroll bounds at which the last and first point sit at the horizontal centre; recomputed by
     * getMinAndManScrollerValue before each use.
     */
    private int maxX;
    private int minX;
    /**
     * True until caculatePointValue has mapped values to pixels after an update(); it stops the
     * mapping from running on every frame.
     */
    private boolean mIsCaculateValue = true;

    /**
     * True until setSelection has applied the configured selection after an update().
     */
    private boolean isFirst = true;
    /**
     * Set on ACTION_DOWN when the touch lands in the indicator box; on ACTION_UP a click fires
     * only if the release point is also inside.
     */
    private boolean isAtInicatorRange = false;

    /**
     * Only stores the context; paints, Scroller and config are created in init, which must be
     * called before the view draws.
     */
    public TwoLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    public TwoLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public TwoLineView(Context context) {
        super(context);
        mContext = context;
    }

    public void setOnChartViewChangeListener(OnChartViewChangeListener listener) {
        mListener = listener;
    }

    public void setOnChartViewTouchListener(OnChatViewTouchListener touchListener) {
        mTouchListener = touchListener;
    }

    /**
     * Creates every paint from config colour resources and calls update. A colour id of 0 or less
     * leaves the paint at its default colour.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void init(ChartViewConfig config) {

        // Density is truncated to a whole number, never below 1: 2.75 becomes 2, which scales
        // every dp-sized value below.
        mDensity = Math.max(1, (int) getResources().getDisplayMetrics().density);

        // Created before update() at the end of init, which calls mScroller.setFinalX.
        mScroller = new Scroller(mContext);

        chartViewConfig = config;

        mPaintGrid = new Paint();

        mPaintHorizontalKedu = new Paint();

        verical_unit_extral_x_space = 20;

        mPaintVericalKedu = new Paint();

        mPaintLable = new Paint();
        // Colour fields hold resource ids; only a positive id is resolved, so a missing colour
        // keeps the Paint's default.
        if (config.getVerical_unit_lable_color() > 0) {
            mPaintLable.setColor(getResources().getColor(config.getVerical_unit_lable_color()));
        }
        mPaintLable.setTextSize(12 * mDensity);
        mPaintLable.setAntiAlias(true);

        mPaintLableSub = new Paint();
        if (config.getVerical_unit_lable_sub_color() > 0) {
            mPaintLableSub.setColor(getResources().getColor(config.getVerical_unit_lable_sub_color()));
        }
        mPaintLableSub.setTextSize(10 * mDensity);
        mPaintLableSub.setAntiAlias(true);

        mPaintLableUnit = new Paint();

        if (config.getVerical_unit_color() > 0) {
            mPaintLableUnit.setColor(getResources().getColor(config.getVerical_unit_color()));
        }

        mPaintLableUnit.setTextSize(15 * mDensity);
        mPaintLableUnit.setAntiAlias(true);

        mPaintHorizontalLable = new Paint();
        if (config.getVerical_unit_lable_color() > 0) {
            mPaintHorizontalLable.setColor(getResources().getColor(config.getVerical_unit_lable_color()));
        }
        mPaintHorizontalLable.setTextSize(12 * mDensity);
        mPaintHorizontalLable.setAntiAlias(true);

        mPaintHorizontalLableSub = new Paint();
        if (config.getVerical_unit_lable_sub_color() > 0) {
            mPaintHorizontalLableSub.setColor(getResources().getColor(config.getVerical_unit_lable_sub_color()));
        }
        mPaintHorizontalLableSub.setTextSize(10 * mDensity);
        mPaintHorizontalLableSub.setAntiAlias(true);

        mPaintHorizontalSelectIndex = new Paint();
        if (config.getSeclect_unit_lable_sub_color() > 0) {
            mPaintHorizontalSelectIndex.setColor(getResources().getColor(config.getSeclect_unit_lable_sub_color()));
        }
        mPaintHorizontalSelectIndex.setTextSize(12 * mDensity);
        mPaintHorizontalSelectIndex.setAntiAlias(true);

        mPaintLinearGradient = new Paint();
        mPaintLinearGradient.setStyle(Paint.Style.FILL);
        mPaintLinearGradient.setAntiAlias(true);

        // The left fade runs LEFT_RIGHT and the right fade RIGHT_LEFT, so both start from the
        // first colour at the outer edge of the screen.
        mGradientDrawableLeft = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                config.getGridViewGradientColorLeft());

        mGradientDrawableRight = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
                config.getGridViewGradientColorRight());

        mPaintPath = new Paint();
        mPaintPath.setStyle(Paint.Style.STROKE);
        mPaintPath.setStrokeWidth(1.5f * mDensity);
        if (config.getPath_line_color() > 0) {
            mPaintPath.setColor(getResources().getColor(config.getPath_line_color()));
        }
        mPaintPath.setAntiAlias(true);

        mSecPaintPath = new Paint();
        mSecPaintPath.setStyle(Paint.Style.STROKE);
        mSecPaintPath.setStrokeWidth(1.5f * mDensity);
        if (config.getSecPath_line_color() > 0) {
            mSecPaintPath.setColor(getResources().getColor(config.getSecPath_line_color()));
        }
        mSecPaintPath.setAntiAlias(true);

        // Puts the view on a software layer on API 11 and later, so every draw call below is
        // rendered by the software canvas.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }

        mPaintPathRegion = new Paint();
        mPaintPathRegion.setStyle(Paint.Style.FILL);
        mPaintPathRegion.setAntiAlias(true);

        if (chartViewConfig.getRegion_color() > 0) {
            mPaintPathRegion.setColor(getResources().getColor(config.getRegion_color()));
        }
        // setAlpha comes after setColor because setColor also replaces the alpha; reversing the
        // order would lose the 120 translucency.
        mPaintPathRegion.setAlpha(120);

        mPaintPathConnectRegion = new Paint();
        mPaintPathConnectRegion.setStyle(Paint.Style.FILL);
        mPaintPathConnectRegion.setAntiAlias(true);
        if (chartViewConfig.getRegion_connect_color() > 0) {
            mPaintPathConnectRegion.setColor(getResources().getColor(config.getRegion_connect_color()));
        }
        mPaintPathConnectRegion.setAlpha(60);

        mSecPaintPathConnectRegion = new Paint();
        mSecPaintPathConnectRegion.setStyle(Paint.Style.FILL);
        mSecPaintPathConnectRegion.setAntiAlias(true);
        // The second series' area paint takes its colour from the second series' outer dot colour.
        if (chartViewConfig.getSecPoint_circle_color_outside() > 0) {
            mSecPaintPathConnectRegion.setColor(getResources().getColor(config.getSecPoint_circle_color_outside()));
        }
        mSecPaintPathConnectRegion.setAlpha(60);


        // Starts as STROKE, but drawPointAndPath switches it to FILL before its first dot, so
        // later frames keep FILL.
        mPaintCircle = new Paint();
        mPaintCircle.setStyle(Paint.Style.STROKE);
        mPaintCircle.setStrokeWidth(2 * mDensity);
        if (config.getPoint_circle_color_interval() > 0) {
            mPaintCircle.setColor(getResources().getColor(config.getPoint_circle_color_interval()));
        }
        mPaintCircle.setTextSize(15 * mDensity);
        mPaintCircle.setAntiAlias(true);

        mSecPaintCircle = new Paint();
        mSecPaintCircle.setStyle(Paint.Style.STROKE);
        mSecPaintCircle.setStrokeWidth(2 * mDensity);
        if (config.getSecPoint_circle_color_interval() > 0) {
            mSecPaintCircle.setColor(getResources().getColor(config.getSecPoint_circle_color_interval()));
        }
        mSecPaintCircle.setTextSize(15 * mDensity);
        mSecPaintCircle.setAntiAlias(true);

        // Filled outer dots for the main series; their colour also seeds the first gradient stop
        // of the main fill area.
        mPaintCircleOutSide = new Paint();
        mPaintCircleOutSide.setStyle(Paint.Style.FILL);
        mPaintCircleOutSide.setStrokeWidth(2f * mDensity);
        if (config.getPoint_circle_color_outside() > 0) {
            mPaintCircleOutSide.setColor(getResources().getColor(config.getPoint_circle_color_outside()));
        }
        mPaintCircleOutSide.setAntiAlias(true);

        mSecPaintCircleOutSide = new Paint();
        mSecPaintCircleOutSide.setStyle(Paint.Style.FILL);
        mSecPaintCircleOutSide.setStrokeWidth(2f * mDensity);
        if (config.getSecPoint_circle_color_outside() > 0) {
            mSecPaintCircleOutSide.setColor(getResources().getColor(config.getSecPoint_circle_color_outside()));
        }
        mSecPaintCircleOutSide.setAntiAlias(true);

        // Clears every cache and schedules a redraw, so the first onDraw computes coordinates and
        // paths from this config.
        update();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Height must be current before caculatePointValue, which maps centre-line values from it.
        height = getHeight();
        drawGrid(canvas);
        drawHorizontalUnit(canvas);
        // Runs before any path is built, because every path cache reads the x, y and y1 written
        // here.
        caculatePointValue();
        drawFillPointConnectRegion(canvas);
        drawPointRegion(canvas);
        drawPointAndPath(canvas);
        // Drawn after the series so the edge fades cover the lines near the screen edges.
        drawLinearGradient(canvas);
        drawIndicator(canvas);
        // Drawn last so the pinned vertical-axis labels stay above the fades and the plotted data.
        drawVericalUnit(canvas);
        // Needs the point coordinates computed above; on the first frame after update() it starts
        // the scroll to the selected item.
        setSelection();
        // Updated after drawing, so culling in this frame used the previous frame's index; an item
        // width of 0 throws ArithmeticException here.
        mScreenIndex = getScrollX() / chartViewConfig.getItem_width();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    /**
     * Pins two strips, 20 * mDensity wide, to the visible left and right edges; e.g. density 2,
     * scroll 300 and width 1080 give strips 300..340 and 1340..1380.
     */
    private void drawLinearGradient(Canvas canvas) {
        if (!chartViewConfig.isShowGridViewGradient()) {
            return;
        }
        int left = getScrollX();
        int right = getScrollX() + 20 * mDensity;
        // The bottom matches the fill area: height - 20 in centre-line mode, otherwise the grid
        // bottom at row * item_height.
        int bottom = chartViewConfig.getIsDrawCenterLine() ? height - 20 : chartViewConfig.getRow()
                * chartViewConfig.getItem_height();
        mGradientDrawableLeft.setBounds(left, 0, right, bottom);
        mGradientDrawableLeft.draw(canvas);

        left = getScrollX() + getWidth() - 20 * mDensity;
        right = getScrollX() + getWidth();
        bottom = chartViewConfig.getIsDrawCenterLine() ? height - 20 : chartViewConfig.getRow()
                * chartViewConfig.getItem_height();
        mGradientDrawableRight.setBounds(left, 0, right, bottom);
        mGradientDrawableRight.draw(canvas);
    }

    protected void drawIndicator(Canvas canvas) {
        if (chartViewConfig.getListPoint() == null || chartViewConfig.getListPoint().size() == 0) {
            return;
        }

        if (!chartViewConfig.isShowIndicator()) {
            return;
        }

        // Content x of the horizontal screen centre.
        int width = getWidth() / 2 + getScrollX();
        if (chartViewConfig.getIndicatorBgRes() > 0) {
            // Decoded only once; later calls reuse the bitmap even if the config's resource id
            // changes.
            if (mBitmapIndicator == null) {
                mBitmapIndicator = BitmapFactory.decodeResource(getResources(), chartViewConfig.getIndicatorBgRes());
            }
        }

        // indicator 点
        int index = 0;
        // Scans from the last point backward for the first point whose x is at most centre + 5,
        // giving the rightmost point at or just past the centre; if none qualifies, index stays 0.
        for (int i = chartViewConfig.getListPoint().size() - 1; i >= 0; i--) {
            float v = chartViewConfig.getListPoint().get(i).x;
            int xPointStart = width + 5;
            if (xPointStart >= (int) v) {
                index = i;
                break;
            }
        }

        float valueY = 0;
        // Refreshes minX and maxX so the clamping below uses the current point positions.
        getMinAndManScrollerValue();
        // At or beyond either scroll bound, the value is taken from the first or the last point
        // instead of being interpolated.
        if (getScrollX() <= minX) {
            valueY = chartViewConfig.getListPoint().get(0).y;
        } else if (getScrollX() >= maxX) {
            valueY = chartViewConfig.getListPoint().get(chartViewConfig.getListPoint().size() - 1).y;
        } else {
            // Linear interpolation between point index and index + 1 at the centre x; e.g. points
            // (100, 50) and (160, 80) with centre 130 give 50 + 30 * 30 / 60 = 65.
            if (index + 1 < chartViewConfig.getListPoint().size()) {
                float xTemp = chartViewConfig.getListPoint().get(index + 1).x - chartViewConfig.getListPoint().get
                        (index).x;
                float distance = width - chartViewConfig.getListPoint().get(index).x;
                float yTemp = chartViewConfig.getListPoint().get(index + 1).y - chartViewConfig.getListPoint().get
                        (index).y;
                valueY = chartViewConfig.getListPoint().get(index).y + yTemp * distance / xTemp;
            } else {
                // At the last point there is no following point to interpolate toward, so its own
                // y is used.
                valueY = chartViewConfig.getListPoint().get(chartViewConfig.getListPoint().size() - 1).y;
            }
        }
    }

    protected void drawGrid(Canvas canvas) {

        if (!chartViewConfig.isShowGridLine()) {
            return;
        }

        // Colour and stroke width are reapplied on each call, since the same paint is reused for
        // the centre line.
        if (chartViewConfig.getGrid_line_color() > 0) {
            mPaintGrid.setColor(getResources().getColor(chartViewConfig.getGrid_line_color()));
        }
        mPaintGrid.setStrokeWidth(mDensity * (float) 0.5);
        // With dashes off, any dash effect left from a previous frame is cleared; with dashes on,
        // an effect is set only while a cache is built or at the centre line below.
        if (!chartViewConfig.isGridLinePathEffect()) {
            mPaintGrid.setPathEffect(null);
        }
        //屏幕总0以左和屏幕总尾以右最被分别多绘制一个刻度
        int column = chartViewConfig.getCloumn() * 2 + chartViewConfig.getListHorizontalKedu().size() - 1;
        // column, computed just above, counts cloumn extra item widths on each side plus the gaps
        // between kedu labels; e.g. cloumn 6 and 10 labels give 21, so 22 vertical lines.
        if (chartViewConfig.isShowGridHorizontalLine()) {

            if (chartViewConfig.isGridLinePathEffect()) {
                // The dashed row paths are built once, using the scroll position at build time,
                // and reused until update() clears them.
                if (mPathGridHorizontal == null) {
                    // Dashes of 20 px separated by gaps of 10 px, with phase 1.
                    float intervals[] = new float[]{20, 10, 20, 10};
                    DashPathEffect pathEffect = new DashPathEffect(intervals, 1);
                    mPaintGrid.setAntiAlias(true);
                    mPaintGrid.setStyle(Paint.Style.STROKE);
                    mPaintGrid.setPathEffect(pathEffect);
                    int intrval = 10;
                    // Each row is split into 10 paths, so array slot i * 10 + j holds part j of
                    // row i.
                    mPathGridHorizontal = new Path[chartViewConfig.getRow() * intrval];
                    int indexOffset = 0;
                    for (int i = 0; i < chartViewConfig.getRow(); i++) {
                        // Each row spans from cloumn item widths left of the scroll position to
                        // cloumn item widths past the last label.
                        float xStart = getScrollX() - chartViewConfig.getItem_width() * chartViewConfig.getCloumn();
                        float xEnd = getScrollX() + (chartViewConfig.getListHorizontalKedu().size() + chartViewConfig
                                .getCloumn()) *
                                chartViewConfig.getItem_width();
                        //分成10折绘制
                        float v = (xEnd - xStart) / intrval;
                        for (int j = 0; j < intrval; j++) {
                            Path path = new Path();
                            float y = chartViewConfig.getItem_height() * i;
                            float yEnd = chartViewConfig.getItem_height() * i;
                            path.moveTo(v * j + xStart, y);
                            path.lineTo(v * (j + 1) + xStart, yEnd);
                            mPathGridHorizontal[j + indexOffset] = path;
                        }
                        indexOffset += intrval;
                    }
                }

                // Number of labelled increments.
                int noNeedToDrawUlinNum = (int) ((chartViewConfig.getVerical_unit_end() - chartViewConfig
                        .getVerical_unit_start
                                ()) / chartViewConfig.getVerical_unit_incremetal());

                // Skips the top rows that have no labelled increment; e.g. 6 rows with start 30,
                // end 42 and increment 3 give 4 increments, so rows 0 and 1 are not drawn.
                int start = chartViewConfig.getRow() - noNeedToDrawUlinNum;
                // A start outside [0, row - 1] falls back to 0. It is the first row drawn below.
                if (start < 0 || start > (chartViewConfig.getRow() - 1)) {
                    start = 0;
                }
                int intrval = 10;
                // Iterates path slots, so row r covers slots r * 10 to r * 10 + 9.
                for (int i = start * intrval; i < chartViewConfig.getRow() * intrval; i++) {
                    float scrollX = getScrollX();
                    // Draws only while scrollX stays inside a window built from mScreenIndex; the
                    // empty branches skip the draw for scrolls outside it.
                    float xStart = (mScreenIndex - chartViewConfig.getCloumn() / 2) * chartViewConfig
                            .getItem_width();
                    float xEnd = (mScreenIndex + chartViewConfig.getCloumn() * 2) * chartViewConfig
                            .getItem_width();
                    if (scrollX < xStart) {
                    } else if (scrollX > xEnd) {
                    } else {
                        canvas.drawPath(mPathGridHorizontal[i], mPaintGrid);
                    }
                }
            } else {
                // Solid rows are drawn directly each frame, with no cache.
                for (int i = 0; i < chartViewConfig.getRow(); i++) {
                    float xStart = -chartViewConfig.getItem_width() * (chartViewConfig.getCloumn() / 2);
                    float y = chartViewConfig.getItem_height() * i;
                    // Despite the name, this is the x end of the row: the last vertical grid
                    // line's position.
                    float yEnd = chartViewConfig.getItem_width() * (column - chartViewConfig.getCloumn() / 2);
                    float yTempEnd = chartViewConfig.getItem_height() * i;

                    // Skips the row when scrollX has left the window around the previous frame's
                    // mScreenIndex.
                    if (getScrollX() < (mScreenIndex - chartViewConfig.getCloumn()) * chartViewConfig.getItem_width()) {
                        continue;
                    } else if (getScrollX() > (mScreenIndex + chartViewConfig.getCloumn() * 2) * chartViewConfig
                            .getItem_width()) {
                        continue;
                    }

                    canvas.drawLine(xStart, y, yEnd, yTempEnd, mPaintGrid);
                }
            }
        }


        if (chartViewConfig.isShowGridVericalLine()) {

            if (chartViewConfig.isGridLinePathEffect()) {
                // Each vertical path runs from y 0 to the grid bottom at row * item_height.
                if (mPathGridVerical == null) {
                    float intervals[] = new float[]{20, 10, 20, 10};
                    DashPathEffect pathEffect = new DashPathEffect(intervals, 1);
                    mPaintGrid.setAntiAlias(true);
                    mPaintGrid.setStyle(Paint.Style.STROKE);
                    mPaintGrid.setPathEffect(pathEffect);
                    // One path per vertical grid line: column + 1 lines, the first at -(cloumn /
                    // 2) item widths, e.g. -180 for cloumn 6 and width 60.
                    mPathGridVerical = new Path[column + 1];
                    for (int n = 0; n < column + 1; n++) {
                        float xStart = (n - chartViewConfig.getCloumn() / 2) * chartViewConfig.getItem_width();
                        float y = (n - chartViewConfig.getCloumn() / 2) * chartViewConfig.getItem_width();
                        float yEnd = chartViewConfig.getRow() * chartViewConfig.getItem_height();
                        Path path = new Path();
                        path.moveTo(xStart, 0);
                        path.lineTo(y, yEnd);
                        mPathGridVerical[n] = path;
                    }
                }

                // Every cached vertical line is drawn when scrollX is inside the window; there is
                // no per-line culling.
                for (int n = 0; n < column + 1; n++) {
                    float xStart = (mScreenIndex - chartViewConfig.getCloumn()) * chartViewConfig
                            .getItem_width();
                    float xEnd = (mScreenIndex + chartViewConfig.getCloumn() * 2) * chartViewConfig
                            .getItem_width();
                    if (getScrollX() < xStart) {
                    } else if (getScrollX() > xEnd) {
                    } else {
                        canvas.drawPath(mPathGridVerical[n], mPaintGrid);
                    }
                }
            } else {
                // Solid mode recomputes each vertical line's x from n on every frame instead of
                // caching.
                for (int n = 0; n < column + 1; n++) {
                    float xStart = (n - chartViewConfig.getCloumn() / 2) * chartViewConfig.getItem_width();
                    float y = (n - chartViewConfig.getCloumn() / 2) * chartViewConfig.getItem_width();
                    float yEnd = chartViewConfig.getRow() * chartViewConfig.getItem_height();
                    if (getScrollX() < (mScreenIndex - chartViewConfig.getCloumn()) * chartViewConfig.getItem_width
                            ()) {
                        continue;
                    } else if (getScrollX() > (mScreenIndex + chartViewConfig.getCloumn() * 2) * chartViewConfig
                            .getItem_width()) {
                        continue;
                    }
                    canvas.drawLine(xStart, 0, y, yEnd, mPaintGrid);

                }
            }

        }

        // Reuses the horizontal extent of the grid rows for the centre line.
        float xStart = -chartViewConfig.getItem_width() * (chartViewConfig.getCloumn() / 2);
        float y = chartViewConfig.getRow() / 2 * chartViewConfig.getItem_height();
        float yEnd = (column - chartViewConfig.getCloumn() / 2) * chartViewConfig.getItem_width();
        float yTempEnd = chartViewConfig.getRow() / 2 * chartViewConfig.getItem_height();
        // The 5/5 dash set here stays on mPaintGrid into the next frame; the dashed branches above
        // only set their 20/10 effect while building a cache, so later frames draw grid dashes
        // with this pattern.
        DashPathEffect pathEffect = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
        mPaintGrid.setAntiAlias(true);
        mPaintGrid.setStyle(Paint.Style.STROKE);
        mPaintGrid.setPathEffect(pathEffect);

        // The centre line is drawn at height / 2 across the full grid width, with the same scroll
        // window test as the grid lines.
        if (chartViewConfig.getIsDrawCenterLine()) {
            if (getScrollX() < (mScreenIndex - chartViewConfig.getCloumn()) * chartViewConfig.getItem_width()) {

            } else if (getScrollX() > (mScreenIndex + chartViewConfig.getCloumn() * 2) * chartViewConfig
                    .getItem_width()) {

            } else {
                canvas.drawLine(xStart, height / 2, yEnd, height / 2, mPaintGrid);

            }

        }

    }

    protected void drawVericalUnit(Canvas canvas) {
        // The axis line is pinned at the visible left margin by adding getScrollX().
        if (chartViewConfig.isVerical_line_show()) {
            if (chartViewConfig.getGrid_line_kedu_color() > 0) {
                mPaintVericalKedu.setColor(getResources().getColor(chartViewConfig.getGrid_line_kedu_color()));
            }
            mPaintVericalKedu.setStrokeWidth(1 * mDensity);
            int totalHeight = chartViewConfig.getRow() * chartViewConfig.getItem_height();
            // Axis x position in content coordinates, so the line stays at a fixed screen position
            // while scrolling.
            float xPosition = getScrollX() + chartViewConfig.getVerical_kedu_leftmargin();
            canvas.drawLine(xPosition, 0, xPosition, totalHeight, mPaintVericalKedu);
        }

        // Same increment count as the grid.
        int nv = (int) ((chartViewConfig.getVerical_unit_end() - chartViewConfig.getVerical_unit_start()) /
                chartViewConfig.getVerical_unit_incremetal());
        // Iterates every increment level from the bottom (n = 0) to the top (n = nv); the label at
        // n = 0 is never drawn.
        for (int n = 0; n < nv + 1; n++) {
            // Value at level n; e.g. start 30 and increment 2 give 44 at n = 7.
            float y1 = chartViewConfig.getVerical_unit_start() + n * chartViewConfig.getVerical_unit_incremetal();
            // Offset of level n, reduced below by the power of ten above the increment; e.g.
            // increment 2 at n = 7 gives 14 % 10 = 4.
            float y = chartViewConfig.getVerical_unit_incremetal() * n;
            if (chartViewConfig.getVerical_unit_incremetal() < 1) {
                y %= 1;
            } else if (chartViewConfig.getVerical_unit_incremetal() < 10) {
                y %= 10;
            } else if (chartViewConfig.getVerical_unit_incremetal() < 100) {
                y %= 100;
            }
            Rect targetRect = new Rect();
            // Fragment mode labels every fifth level with its full value and measures the others
            // by their reduced offset.
            if (chartViewConfig.isVerical_need_to_fragment()) {
                // Every fifth level, except the bottom one, gets a full label at y = (row - n) *
                // item_height.
                if (n % 5 == 0) {
                    if (n != 0) {
                        String yValue = "";
                        if (chartViewConfig.verical_lable_use_integer) {
                            yValue = String.valueOf((int) y1);
                        } else if (chartViewConfig.verical_lable_use_integer) {
                            yValue = String.valueOf((y1));
                        } else {
                            yValue = String.valueOf((y1));
                        }
                        // With the unit flag on, a unit sign is appended to the full labels.
                        if (chartViewConfig.isVerical_unit_show()) {
                            yValue = yValue + "\u2103";
                        }
                        mPaintLable.getTextBounds(yValue, 0, yValue.length(), targetRect);

                        // Right-aligns the label so it ends verical_unit_extral_x_space before the
                        // axis line.
                        canvas.drawText(yValue, getScrollX() + chartViewConfig.getVerical_kedu_leftmargin() -
                                        targetRect.width() - verical_unit_extral_x_space,
                                (chartViewConfig.getRow() - n) * chartViewConfig.getItem_height()
                                , mPaintLable);

                    }
                } else if (y != 0) {
                    String yValue = "";
                    if (chartViewConfig.verical_lable_use_integer) {
                        yValue = String.valueOf((int) (y));
                    } else {
                        yValue = String.valueOf((y));
                    }
                    mPaintLableSub.getTextBounds(yValue, 0, yValue.length(), targetRect);
                }
            } else {
                // Non-fragment mode labels every level above the bottom one with its full value.
                if (n != 0) {
                    String yValue = "";
                    if (chartViewConfig.verical_lable_use_integer) {
                        yValue = String.valueOf((int) (y1));
                    } else if (chartViewConfig.verical_lable_use_integer) {
                        yValue = String.valueOf((y1));
                    } else {
                        yValue = String.valueOf((y1));
                    }
                    mPaintLable.getTextBounds(yValue, 0, yValue.length(), targetRect);

                    // The label is right-aligned to the axis minus the gap, measured from its
                    // pixel bounds.
                    float xPosition = getScrollX() + chartViewConfig.getVerical_kedu_leftmargin() - targetRect.
                            width() - verical_unit_extral_x_space;

                    // Adding half the text height centres the baseline-drawn text on the level's
                    // grid line.
                    float yPostion = (chartViewConfig.getRow() - n) * chartViewConfig.
                            getItem_height() + targetRect.height() / 2;

                    if (chartViewConfig.isUnit_show()) {
                        canvas.drawText(yValue, xPosition,
                                yPostion, mPaintLable);
                    }

                    // Each labelled level also gets a 15 px tick running right from the axis line.
                    if (chartViewConfig.isVerical_kedu_line_show()) {
                        float xKedu = getScrollX() + chartViewConfig.getVerical_kedu_leftmargin();
                        float yEnd = (chartViewConfig.getRow() - n) * chartViewConfig.getItem_height();
                        canvas.drawLine(xKedu, yEnd,
                                xKedu + 15, yEnd,
                                mPaintVericalKedu);
                    }
                }
            }

        }

        Rect targetRect = new Rect();
        // The unit text is measured unconditionally, so getVerical_unit_text() must not return
        // null even when the unit is hidden.
        String unit = chartViewConfig.getVerical_unit_text();
        mPaintLableUnit.getTextBounds(unit, 0, unit.length(), targetRect);

        // The unit text is centred on a point verical_unit_extral_x_space left of the axis.
        float xPosition = getScrollX() + chartViewConfig.getVerical_kedu_leftmargin() - targetRect.width() / 2 -
                verical_unit_extral_x_space;
        // Placed above the top labelled level; e.g. 8 rows of 50 px with 6 increments give y = 100
        // - 40 = 60.
        float yEnd = (chartViewConfig.getRow() - nv) * chartViewConfig.getItem_height() -
                verical_unit_extral_x_space * 2;

        if (chartViewConfig.isUnit_show()) {
            canvas.drawText(unit, xPosition, yEnd, mPaintLableUnit);
        }

    }

    /**
     * Draws the horizontal kedu labels under the grid, the baseline and the horizontal unit text,
     * and records each drawn label's centre in current_x.
     */
    private void drawHorizontalUnit(Canvas canvas) {

        //一共绘制的刻度
        int lengthTemp = chartViewConfig.getListHorizontalKedu().size();

        // Local height is the grid bottom, not the view height held in the field.
        int height = chartViewConfig.getRow() * chartViewConfig.getItem_height();

        for (int i = 0; i < lengthTemp; i++) {

            // Only labels near the scroll position are handled: from cloumn / 2 before
            // mScreenIndex to cloumn after it.
            if (i < mScreenIndex - chartViewConfig.getCloumn() / 2) {
                continue;
            }
            if (i > mScreenIndex + chartViewConfig.getCloumn()) {
                break;
            }

            KeduValue mKeduValueTemp = chartViewConfig.getListHorizontalKedu().get(i);
            String horizontalValue = mKeduValueTemp.display_value;

            // Label i is centred cloumn / 2 item widths right of its index; e.g. cloumn 6, width
            // 60 and i 2 give 300.
            int currentPosX = (i + chartViewConfig.getCloumn() / 2) * chartViewConfig.getItem_width();

            if (!TextUtils.isEmpty(horizontalValue)) {
                Rect targetRect = new Rect();
                mPaintHorizontalLable.getTextBounds(horizontalValue, 0, horizontalValue.length(), targetRect);

                // Left edge of the centred text.
                int x = currentPosX - targetRect.width() / 2;

                // Stores the label's centre x on the shared KeduValue, so it stays current for
                // drawn labels only.
                mKeduValueTemp.current_x = x + targetRect.width() / 2;

                // The label baseline sits one text height plus 3 * mDensity below the grid bottom,
                // with an underline of the same width on the grid bottom.
                if (chartViewConfig.isHorizontal_line_show()) {
                    canvas.drawText(horizontalValue, x, height + targetRect.height() + (3 * mDensity),
                            mPaintHorizontalLable);
                    canvas.drawLine(currentPosX - targetRect.width() / 2, height, currentPosX + targetRect.width()
                            / 2, height, mPaintHorizontalKedu);
                }
            }

            String horizontal_value_unit = mKeduValueTemp.value_unit;

            if (!TextUtils.isEmpty(horizontal_value_unit)) {
                Rect targetRect = new Rect();
                mPaintHorizontalLableSub.getTextBounds(horizontal_value_unit, 0, horizontal_value_unit.length(),
                        targetRect);
            }

        }

        // The kedu paint's colour and width are set after the loop, so the ticks above use the
        // values set on the previous frame.
        if (chartViewConfig.getGrid_line_kedu_color() > 0) {
            mPaintHorizontalKedu.setColor(getResources().getColor(chartViewConfig.getGrid_line_kedu_color()));
        }

        mPaintHorizontalKedu.setStrokeWidth(1 * mDensity);

        int y = chartViewConfig.getRow() * chartViewConfig.getItem_height();

        // The baseline spans exactly the visible width by starting at getScrollX().
        if (chartViewConfig.getLableLine()) {
            canvas.drawLine(getScrollX(), y, getScrollX() + getWidth(), y, mPaintHorizontalKedu);
        }

        String horizontal_unit_text = chartViewConfig.getHorizontal_unit_text();
        Log.d("chartlog", "unit==" + horizontal_unit_text);
        if (!TextUtils.isEmpty(horizontal_unit_text)) {
            Rect targetRect = new Rect();
            mPaintHorizontalLable.getTextBounds(horizontal_unit_text, 0, horizontal_unit_text.length(), targetRect);
            // The horizontal unit text is placed from the visible right edge, inset by the
            // vertical axis margin, below the kedu labels.
            canvas.drawText(horizontal_unit_text,
                    getScrollX() + getWidth() - chartViewConfig.getVerical_kedu_leftmargin(),
                    y + targetRect.height() * 2 + mDensity * 10, mPaintHorizontalLable);
        }
    }

    /**
     * Builds one smooth cubic segment per point for either series: isFirst true reads y, false
     * reads y1. Each segment starts at point i and ends at point i + 1; the last slot holds an
     * empty path.
     */
    private Path[] drawPath(int pointSize, Boolean isFirst) {

        // Indices a and b below clamp the next and after-next neighbours to the last index so list
        // access stays in range.
        Path[] pathes = new Path[pointSize];
        PointValue[] control_plots = new PointValue[4];

        for (int i = 0; i < pointSize; i++) {
            Path path = new Path();
            PointValue pointValue0 = chartViewConfig.getListPoint().get(i);
            //最后一个pointvalue的索引值超出了list的范围，所以重新赋予
            int a = i + 1 <= (pointSize - 1) ? i + 1 : (pointSize - 1);
            int b = i + 2 <= (pointSize - 1) ? i + 2 : (pointSize - 1);
            PointValue pointValue1 = chartViewConfig.getListPoint().get(a);
            PointValue pointValue2 = chartViewConfig.getListPoint().get(b);
            // Reached only at the last index: an empty path is stored and the loop ends.
            if (i + 1 > (pointSize - 1)) {
                pathes[i] = path;
                break;
            } else if (i + 1 == (pointSize - 1)) {
                if (isFirst) {
                    pointValue2 = new PointValue(pointValue1.x + 20, pointValue1.y);
                } else {
                    pointValue2 = new PointValue(pointValue1.x + 20, pointValue1.y1);
                }
            }

            // 如果是第一个值，没有pointvalue前置点，重新给一个。
            PointValue pointValue_1;
            // The first point has no predecessor, so a phantom is placed 20 px to its left at the
            // same height.
            if (i == 0) {
                if (isFirst) {
                    pointValue_1 = new PointValue(pointValue0.x - 20, pointValue0.y);
                    path.moveTo(pointValue0.x, pointValue1.y);
                } else {
                    pointValue_1 = new PointValue(pointValue0.x - 20, pointValue0.y1);
                    path.moveTo(pointValue0.x, pointValue1.y1);
                }
            } else {
                pointValue_1 = chartViewConfig.getListPoint().get(i - 1);
            }
            PointValue temp1 = new PointValue();
            PointValue temp2 = new PointValue();

            // 两点横坐标的中点作为控制点
            int x = (int) (pointValue0.x + pointValue1.x) / 2;

            // Both control points share the midpoint x and take the y of their own endpoint, so
            // each segment leaves and arrives horizontally; e.g. (100, 50) to (160, 80) uses
            // controls (130, 50) and (130, 80).
            if (isFirst) {
                temp1.y = pointValue0.y;
                temp1.x = x;
                temp2.y = pointValue1.y;
                temp2.x = x;
            } else {
                temp1.y1 = pointValue0.y1;
                temp1.x = x;
                temp2.y1 = pointValue1.y1;
                temp2.x = x;
            }

            ChartViewHelper.caculateController(pointValue0, pointValue1, pointValue_1, pointValue2, control_plots);
            // This moveTo starts a new contour, so the earlier moveTo for i = 0 leaves no visible
            // mark.
            if (isFirst)
                path.moveTo(pointValue0.x, pointValue0.y);
            else
                path.moveTo(pointValue0.x, pointValue0.y1);
            if (isFirst) {
                path.cubicTo(temp1.x, temp1.y, temp2.x, temp2.y, pointValue1.x, pointValue1.y);
            } else {
                path.cubicTo(temp1.x, temp1.y1, temp2.x, temp2.y1, pointValue1.x, pointValue1.y1);
            }
            pathes[i] = path;
        }

        return pathes;
    }


    protected void drawPointAndPath(Canvas canvas) {
        if (chartViewConfig.getListPoint() == null || chartViewConfig.getListPoint().size() == 0) {
            return;
        }

        // Smoothing is used only with at least 4 points and the smooth flag set; otherwise
        // straight segments are used.
        if (chartViewConfig.getListPoint().size() >= 4 && chartViewConfig.isSmoothPoint()) {
            int pointSize = chartViewConfig.getListPoint().size();
            // Caches are rebuilt only after update() sets them to null; changing the point list
            // without calling update() keeps the old paths.
            if (mPathSet == null) {
                mPathSet = new Path[pointSize];
                mPathSet = drawPath(pointSize, true);
            }
            if (otherPathSet == null) {
                otherPathSet = new Path[pointSize];
                otherPathSet = drawPath(pointSize, false);
            }

        } else {
            // 绘制普通的线条

            if (mPathSet == null) {
                // Straight mode: path i joins point i - 1 to point i; path 0 holds only a moveTo.
                mPathSet = new Path[chartViewConfig.getListPoint().size()];
                for (int i = 0; i < chartViewConfig.getListPoint().size(); i++) {

                    PointValue pointValueTemp = chartViewConfig.getListPoint().get(
                            i);

                    PointValue mPointValueTempLast = null;
                    if (i > 0) {
                        mPointValueTempLast = chartViewConfig.getListPoint().get(
                                i - 1);
                    }

                    Path path = new Path();

                    if (i == 0) {
                        path.moveTo(pointValueTemp.x, pointValueTemp.y);
                    } else {
                        path.moveTo(mPointValueTempLast.x, mPointValueTempLast.y);
                        path.lineTo(pointValueTemp.x, pointValueTemp.y);
                    }

                    mPathSet[i] = path;
                }
            }

            // Same construction as above, using y1 for the second series.
            if (otherPathSet == null) {
                otherPathSet = new Path[chartViewConfig.getListPoint().size()];
                for (int i = 0; i < chartViewConfig.getListPoint().size(); i++) {

                    PointValue pointValueTemp = chartViewConfig.getListPoint().get(
                            i);

                    PointValue mPointValueTempLast = null;
                    if (i > 0) {
                        mPointValueTempLast = chartViewConfig.getListPoint().get(
                                i - 1);
                    }

                    Path path = new Path();

                    if (i == 0) {
                        path.moveTo(pointValueTemp.x, pointValueTemp.y1);
                    } else {
                        path.moveTo(mPointValueTempLast.x, mPointValueTempLast.y1);
                        path.lineTo(pointValueTemp.x, pointValueTemp.y1);
                    }
                    otherPathSet[i] = path;
                }
            }
        }

        // Content x of the screen centre, used to find the point under the centre marker.
        int width = getWidth() / 2 + getScrollX();
        // Paths are drawn for indices 0 to size - 2 with no viewport culling.
        for (int i = 0; i < chartViewConfig.getListPoint().size() - 1; i++) {
            PointValue pointValue = chartViewConfig.getListPoint().get(i);
            canvas.drawPath(mPathSet[i], mPaintPath);
            canvas.drawPath(otherPathSet[i], mSecPaintPath);
        }

        // Dots are culled to a window from cloumn / 2 item widths left of mScreenIndex to cloumn *
        // 2 right of it.
        for (int i = 0; i < chartViewConfig.getListPoint().size(); i++) {
            PointValue pointValue = chartViewConfig.getListPoint().get(i);
            if (pointValue.x < (mScreenIndex - chartViewConfig.getCloumn() / 2) * chartViewConfig.getItem_width()) {
                continue;
            } else if (pointValue.x > (mScreenIndex + chartViewConfig.getCloumn() * 2) * chartViewConfig
                    .getItem_width()) {
                continue;
            }

            // Every visible point first gets a small 2 * mDensity dot on both series.
            canvas.drawCircle(pointValue.x, pointValue.y, mDensity * 2, mPaintCircleOutSide);
            canvas.drawCircle(pointValue.x, pointValue.y1, mDensity * 2, mSecPaintCircleOutSide);
            // A point within 5 px of the centre is highlighted with 5 * mDensity dots on both
            // series.
            if (width + 5 >= pointValue.x && width - 5 <= pointValue.x) {
                Rect targetRect = new Rect();
                // Assumes the kedu list has an entry at the same index as the point and that its
                // display_value is non-null; its measured bounds are not used in the drawing.
                KeduValue keduValue = chartViewConfig.getListHorizontalKedu().get(i);

                String yValue = keduValue.display_value;
                mPaintHorizontalLable.getTextBounds(yValue, 0, yValue.length(), targetRect);
                canvas.drawCircle(pointValue.x, pointValue.y, mDensity * 5, mPaintCircleOutSide);
                canvas.drawCircle(pointValue.x, pointValue.y1, mDensity * 5, mSecPaintCircleOutSide);
            } else {
                // Interval-stroke mode draws a ring: a 5 * mDensity outer dot, then a 3 * mDensity
                // inner dot on top.
                if (chartViewConfig.isPointCircleIntervalStoke()) {
                    canvas.drawCircle(pointValue.x, pointValue.y, mDensity * 5,
                            mPaintCircleOutSide);
                    canvas.drawCircle(pointValue.x, pointValue.y1, mDensity * 5,
                            mSecPaintCircleOutSide);

                    // Only mPaintCircle is switched to FILL; mSecPaintCircle keeps the STROKE
                    // style from init, so the second series' inner dot is a ring 2 * mDensity
                    // wide.
                    mPaintCircle.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(pointValue.x, pointValue.y, mDensity * 3,
                            mPaintCircle);
                    canvas.drawCircle(pointValue.x, pointValue.y1, mDensity * 3,
                            mSecPaintCircle);
                } else {
                    // Default mode: a single 1.5 * mDensity dot per series.
                    mPaintCircle.setStyle(Paint.Style.FILL);
                    // 指示点
                    canvas.drawCircle(pointValue.x, pointValue.y, mDensity * 1.5f, mPaintCircle);
                    canvas.drawCircle(pointValue.x, pointValue.y1, mDensity * 1.5f, mSecPaintCircle);

                }
            }

        }
    }

    protected void drawPointRegion(Canvas canvas) {

        if (chartViewConfig.getListPointRegion() == null) {
            return;
        }

        // The region path is reused across frames and reset on each call, so no cache invalidation
        // is needed for it.
        if (mPathRegion == null) {
            mPathRegion = new Path();
        }
        mPathRegion.reset();
        boolean isFirst = true;
        // Joins the visible region points in list order, using y only, then closes the outline
        // into a polygon.
        for (int i = 0; i < chartViewConfig.getListPointRegion().size(); i++) {

            PointValue pointValue = chartViewConfig.getListPointRegion().get(i);
            // The culling window starts cloumn item widths left of mScreenIndex, wider than the
            // cloumn / 2 used for the series dots.
            if (pointValue.x < (mScreenIndex - chartViewConfig.getCloumn()) * chartViewConfig.getItem_width()) {
                continue;
            } else if (pointValue.x > (mScreenIndex + chartViewConfig.getCloumn() * 2) * chartViewConfig.getItem_width()) {
                continue;
            }

            PointValue mPointValueCurrent = chartViewConfig.getListPointRegion().get(i);

            // The first visible point starts the outline; the rest extend it, so hidden points
            // leave no gap.
            if (isFirst) {
                mPathRegion.moveTo(mPointValueCurrent.x, mPointValueCurrent.y);
            } else {
                mPathRegion.lineTo(mPointValueCurrent.x, mPointValueCurrent.y);
            }

            isFirst = false;
        }
        // Closing joins the last visible point back to the first; with no visible point the path
        // stays empty.
        mPathRegion.close();

        canvas.drawPath(mPathRegion, mPaintPathRegion);
    }

    protected void drawFillPointConnectRegion(Canvas canvas) {
        if (!chartViewConfig.isFillPointRegion()) {
            return;
        }

        // getListPoint() must be non-null here; the size is read before any null check.
        if (chartViewConfig.getListPoint().size() >= 4 && chartViewConfig.isSmoothPoint()) {
            int bottomPadding = 0;
            int bottom;

            // Fills reach height - 20 in centre-line mode, otherwise the grid bottom.
            if (chartViewConfig.getIsDrawCenterLine()) {
                bottom = height - 20;
            } else {
                bottom = chartViewConfig.getRow() * chartViewConfig.getItem_height();
            }

            // Built once per update(); the bottom is captured at build time, so a later height
            // change keeps the old shapes.
            if (mPathSetRegion == null) {

                int pointSize = chartViewConfig.getListPoint().size();
                PointValue[] control_plots = new PointValue[4];

                mPathSetRegion = new Path[pointSize];

                for (int i = 0; i < pointSize; i++) {
                    Path path = new Path();
                    PointValue pointValue0 = chartViewConfig.getListPoint().get(i);
                    //最后一个pointvalue的索引值超出了list的范围，所以重新赋予
                    int a = i + 1 <= (pointSize - 1) ? i + 1 : (pointSize - 1);
                    int b = i + 2 <= (pointSize - 1) ? i + 2 : (pointSize - 1);
                    PointValue pointValue1 = chartViewConfig.getListPoint().get(a);

                    PointValue pointValue2 = chartViewConfig.getListPoint().get(b);
                    // The last point has no following segment and gets an empty path.
                    if (i + 1 > (pointSize - 1)) {
                        mPathSetRegion[i] = path;
                        break;
                    } else if (i + 1 == (pointSize - 1)) {
                        // Phantom neighbours sit 10 px away here, unlike the 20 px used by
                        // drawPath.
                        pointValue2 = new PointValue(pointValue1.x + 10, pointValue1.y);
                    }

                    PointValue pointValue_1;

                    // 如果是第一个值，没有pointvalue前置点，重新给一个。
                    if (i == 0) {
                        // The first moveTo is replaced by the moveTo below, which starts the real
                        // contour.
                        pointValue_1 = new PointValue(pointValue0.x - 10, pointValue0.y);
                        path.moveTo(pointValue0.x + bottomPadding, pointValue1.y);
                    } else {
                        pointValue_1 = chartViewConfig.getListPoint().get(i - 1);
                    }

                    // ChartViewHelper fills control_plots; slots 1 and 2 are used as the two cubic
                    // control points.
                    ChartViewHelper.caculateController(pointValue0, pointValue1, pointValue_1, pointValue2, control_plots);
                    path.moveTo(pointValue0.x + bottomPadding, pointValue0.y);
                    path.cubicTo(control_plots[1].x, control_plots[1].y, control_plots[2].x, control_plots[2].y,
                            pointValue1.x + bottomPadding, pointValue1.y);

                    // Drops from the curve's end to the bottom and returns, closing each segment
                    // into a filled slice under the main series.
                    if (a >= 1 && a <= (pointSize - 1)) {
                        PointValue pointValueEnd1 = new PointValue(pointValue1.x, bottom);
                        PointValue pointValueEnd2 = new PointValue(pointValue0.x, bottom);
                        path.lineTo(pointValueEnd1.x + bottomPadding, pointValueEnd1.y);
                        path.lineTo(pointValueEnd2.x + bottomPadding, pointValueEnd2.y);
                        path.close();
                    }
                    mPathSetRegion[i] = path;
                }
            }

            // Only slices whose start point is in the viewport window are drawn.
            for (int i = 0; i < chartViewConfig.getListPoint().size(); i++) {
                PointValue pointValue0 = chartViewConfig.getListPoint().get(i);
                if (pointValue0.x < (mScreenIndex - chartViewConfig.getCloumn() / 2) * chartViewConfig.getItem_width
                        ()) {
                    continue;
                } else if (pointValue0.x > (mScreenIndex + chartViewConfig.getCloumn() * 2) * chartViewConfig
                        .getItem_width()) {
                    continue;
                }

                // Gradient runs from the configured fill colour at y 0 to opaque white at the
                // bottom, mirrored past the ends; a new shader is made for each visible slice.
                if (chartViewConfig.getIsFill()) {
                    fillColor = 0xFFFF0000;
                    fillColor = chartViewConfig.getFill_color();
                    Shader shaderLiear = new LinearGradient(0, 0, 0, bottom, fillColor, 0xFFFFFFFF, Shader
                            .TileMode.MIRROR);
                    mPaintPathConnectRegion.setShader(shaderLiear);
                }
                canvas.drawPath(mPathSetRegion[i], mPaintPathConnectRegion);

            }
        } else {
            // 绘制普通的线条
            if (mPathConnectRegion == null) {
                // The connect path is reset on each call and then left unused in this branch.
                mPathConnectRegion = new Path();
            }
            mPathConnectRegion.reset();

            // listRegionTemp gets the points framed by two bottom corners; addAll runs before the
            // null check below, so a null list fails here.
            listRegionTemp.clear();
            listRegionTemp.addAll(chartViewConfig.getListPoint());

            if (chartViewConfig.getListPoint() == null || chartViewConfig.getListPoint().size() == 0) {
                return;
            }
            // The corner points below are created at the first and last point x, at the grid
            // bottom.
            PointValue pointValue0 = chartViewConfig.getListPoint().get(0);

            int bottomPadding = 0;
            int bottom = chartViewConfig.getRow() * chartViewConfig.getItem_height();

            PointValue pointValue3 = new PointValue(pointValue0.x, bottom);
            listRegionTemp.add(0, pointValue3);

            PointValue pointValue4 = chartViewConfig.getListPoint().get(chartViewConfig.getListPoint().size() - 1);

            pointValue3 = new PointValue(pointValue4.x, bottom);
            listRegionTemp.add(pointValue3);

            // Straight mode: slice i is the trapezoid under segment i to i + 1, down to the grid
            // bottom.
            if (mPathSetRegion == null) {

                int pointSize = chartViewConfig.getListPoint().size();
                // 获得坐标点之后开始绘制线条
                mPathSetRegion = new Path[pointSize];

                for (int i = 0; i < pointSize; i++) {

                    Path path = new Path();
                    PointValue pointValueTemp = chartViewConfig.getListPoint().get(i);

                    int a = i + 1 <= (pointSize - 1) ? i + 1 : (pointSize - 1);
                    PointValue mPointValueBottomRight = chartViewConfig.getListPoint().get(a);

                    if (i + 1 > pointSize - 1) {
                        mPathSetRegion[i] = path;
                        break;
                    }

                    // 选择第一个点，moveTo
                    path.moveTo(pointValueTemp.x + bottomPadding, pointValueTemp.y);

                    // a equals i + 1 for every i that reaches this point, so every non-final slice
                    // is closed.
                    if (a >= 1 && a <= pointSize - 1) {
                        path.lineTo(bottomPadding + mPointValueBottomRight.x, mPointValueBottomRight.y);
                        path.lineTo(bottomPadding + mPointValueBottomRight.x, bottom);
                        path.lineTo(bottomPadding + pointValueTemp.x, bottom);
                        path.close();
                    }

                    mPathSetRegion[i] = path;

                }
            }

            // Each band slice spans the area between the two series over one segment: along y1
            // from i to i + 1, then back along y.
            if (mSecondPathSetRegion == null) {

                int pointSize = chartViewConfig.getListPoint().size();
                // 获得坐标点之后开始绘制线条
                mSecondPathSetRegion = new Path[pointSize];

                for (int i = 0; i < pointSize; i++) {

                    Path path = new Path();
                    PointValue pointValueTemp = chartViewConfig.getListPoint().get(i);
                    int a = i + 1 <= (pointSize - 1) ? i + 1 : (pointSize - 1);
                    PointValue mPointValueTempBottomRight = chartViewConfig.getListPoint().get(a);

                    if (i + 1 > pointSize - 1) {
                        mSecondPathSetRegion[i] = path;
                        break;
                    }

                    // 选择第一个点，moveTo
                    path.moveTo(pointValueTemp.x + bottomPadding, pointValueTemp.y1);

                    if (a >= 1 && a <= pointSize - 1) {
                        path.lineTo(bottomPadding + mPointValueTempBottomRight.x, mPointValueTempBottomRight.y1);

                        // Returns along the main series, so the quadrilateral is bounded by both
                        // lines.
                        path.lineTo(bottomPadding + mPointValueTempBottomRight.x, mPointValueTempBottomRight.y);
                        path.lineTo(bottomPadding + pointValueTemp.x, pointValueTemp.y);
                        path.close();
                    }

                    mSecondPathSetRegion[i] = path;
                }
            }

            // The same viewport window as the smooth branch; each visible index draws its area
            // slice, then its band slice on top.
            for (int i = 0; i < chartViewConfig.getListPoint().size(); i++) {
                PointValue pointValue0Temp = chartViewConfig.getListPoint().get(i);
                if (pointValue0Temp.x < (mScreenIndex - chartViewConfig.getCloumn() / 2) * chartViewConfig.getItem_width()) {
                    continue;
                } else if (pointValue0Temp.x > (mScreenIndex + chartViewConfig.getCloumn() * 2) * chartViewConfig.getItem_width()) {
                    continue;
                }
                if (chartViewConfig.getIsFill()) {
                    // Four-stop gradient starting from the main outer dot colour at y 0 and ending
                    // opaque white at the bottom, clamped past the ends.
                    Shader shaderLiear = new LinearGradient(0, 0, 0, bottom,
                            new int[]{mPaintCircleOutSide.getColor(), Color.parseColor("#33ff33"), Color
                                    .parseColor("#C1FFC1"), 0xFFFFFFFF},
                            null, Shader.TileMode.CLAMP);
                    mPaintPathConnectRegion.setShader(shaderLiear);
                    // Alpha 160 is set after the shader, so the whole gradient is drawn at that
                    // translucency.
                    mPaintPathConnectRegion.setAlpha(160);
                }
                canvas.drawPath(mPathSetRegion[i], mPaintPathConnectRegion);
                if (chartViewConfig.getIsFill()) {
                    Shader shaderLiear = new LinearGradient(0, 0, 0, bottom,
                            new int[]{mSecPaintCircleOutSide.getColor(), Color.parseColor("#98F5FF"), Color
                                    .parseColor("#E0EEEE"), 0xFFFFFFFF},
                            null, Shader.TileMode.CLAMP);
                    mSecPaintPathConnectRegion.setShader(shaderLiear);
                    mSecPaintPathConnectRegion.setAlpha(160);
                }
                // The band is drawn after the area so it stays visible where they overlap.
                canvas.drawPath(mSecondPathSetRegion[i], mSecPaintPathConnectRegion);
            }
        }
    }

    /**
     * Moves out.x the fraction erp from begin to end; e.g. erp 0.25 from 100 to 180 gives 120.
     */
    private void calc(PointValue out, PointValue beginPointValue, PointValue endPointValue,
                      float erp) {
        float x0 = beginPointValue.x;
        float y0 = beginPointValue.y;

        float x1 = endPointValue.x;
        float y1 = endPointValue.y;

        float dx = x1 - x0;
        float dy = y1 - y1;

        out.x = (x0) + erp * dx;
        out.y = (y0) + erp * dy;
    }

    /**
     * Linear search for the kedu whose parsed value equals value in the active number mode;
     * returns -1 when none match or neither mode flag is set. A non-numeric string throws
     * NumberFormatException.
     */
    private int getHorizontalKeduIndex(String value) {
        int ret = -1;
        int length = chartViewConfig.getListHorizontalKedu().size();
        KeduValue mKeduValueTemp;
        for (int i = 0; i < length; i++) {
            mKeduValueTemp = chartViewConfig.getListHorizontalKedu().get(i);
            if (chartViewConfig.horizontal_lable_use_integer
                    && Integer.valueOf(mKeduValueTemp.value).intValue() == Integer.valueOf(value).intValue()) {
                ret = i;
                break;
            } else if (chartViewConfig.horizontal_lable_use_float
                    && Float.valueOf(mKeduValueTemp.value).floatValue() == Float.valueOf(value).floatValue()) {
                ret = i;
                break;
            }
        }
        return ret;
    }

    /**
     * Maps values to pixel x, y and y1 in place, once per update().
     */
    private void caculatePointValue() {
        if (!mIsCaculateValue) {
            return;
        }

        // Region points are mapped first, using the region rules that extrapolate outside the kedu
        // range.
        if (chartViewConfig.getListPointRegion() != null && chartViewConfig.getListPointRegion().size() > 0) {
            caculatePointRegionValue(chartViewConfig.getListPointRegion(), true);
        }
        caculatePointRegionValue(chartViewConfig.getListPoint(), false);
        // Later frames skip mapping, so values edited in place need update() to take effect.
        mIsCaculateValue = false;
    }

    /**
     * Resets the scroll index, marks coordinates for recalculation, drops every cached path and
     * re-arms the initial selection; call it after changing the config's data.
     */
    public void update() {
        mScreenIndex = 0;
        mIsCaculateValue = true;
        mPathGridHorizontal = null;
        mPathGridVerical = null;
        mPathSet = null;
        otherPathSet = null;
        mPathSetRegion = null;
        mSecondPathSetRegion = null;
        isFirst = true;
        // setSelection replaces this 0 target with the configured item on the next draw.
        mScroller.setFinalX(0);
        invalidate();
    }

    /**
     * Maps each point's horizontal value to x through the kedu scale, then its vertical values to
     * y and y1 through the vertical scale. The kedu list must be non-empty.
     */
    private void caculatePointRegionValue(List<PointValue> list, boolean isRegion) {
        if (list == null || list.size() == 0) {
            return;
        }
        int index;

        // The first kedu is the origin of the horizontal scale.
        KeduValue firstScaleValue = chartViewConfig.getListHorizontalKedu().get(0);

        for (PointValue pointValue : list) {
            if (chartViewConfig.horizontal_lable_use_integer) {
                int currentValue = Integer.valueOf(String.valueOf(pointValue.horizontal_value));
                // Integer division truncates toward zero; e.g. first kedu 0 and interval 5 give
                // index 2 for value 12, and index 0 for value -3.
                index = (currentValue - Integer.valueOf(firstScaleValue.value)) /
                        (int) chartViewConfig.horizontal_kedu_interval[0];
                if (index >= 0 && index < chartViewConfig.getListHorizontalKedu().size()) {
                    int keduValue = Integer.valueOf(chartViewConfig.getListHorizontalKedu().get(index).value);
                    // Example: cloumn 6, width 60, kedu 10 at index 2 and value 12 give (2 + 3) *
                    // 60 + 2 / 5 * 60 = 324.
                    pointValue.x = (index + chartViewConfig.getCloumn() / 2) * chartViewConfig.getItem_width() +
                            (currentValue - keduValue) /
                                    (chartViewConfig.horizontal_kedu_interval[0] * 1f) * chartViewConfig.getItem_width();
                } else {
                    // Only region points are placed outside the kedu range. For the main list, an
                    // out-of-range point is skipped and keeps its old x.
                    if (!isRegion) {
                        continue;
                    }
                    int keduValue;
                    // Below range, the kedu value is extrapolated back from the first kedu by
                    // whole intervals.
                    if (index < 0) {
                        //负数
                        keduValue = Integer.valueOf(chartViewConfig.getListHorizontalKedu().get(0).value)
                                + (int) chartViewConfig.horizontal_kedu_interval[0] * index;
                    } else {
                        int length = chartViewConfig.getListHorizontalKedu().size();
                        // Above range, the kedu value is extrapolated forward from the last kedu
                        // by whole intervals.
                        int length_value = Integer.valueOf(chartViewConfig.getListHorizontalKedu().get(length - 1).value);
                        keduValue = length_value + (int) chartViewConfig.horizontal_kedu_interval[0] * (index - (length - 1));
                    }

                    pointValue.x = (index + chartViewConfig.getCloumn() / 2) * chartViewConfig.getItem_width() +
                            (currentValue - keduValue) /
                                    (chartViewConfig.horizontal_kedu_interval[0] * 1f) * chartViewConfig.getItem_width();
                }
            } else if (chartViewConfig.horizontal_lable_use_float) {
                // In float mode, out-of-range points of both lists are extrapolated; there is no
                // skip for the main list.
                float currentValue = Float.valueOf(String.valueOf(pointValue.horizontal_value));

                // Both operands are cast to int, so an interval below 1 truncates to 0 and the
                // division throws ArithmeticException.
                index = (int) (currentValue - Float.valueOf(firstScaleValue.value))
                        / (int) chartViewConfig.horizontal_kedu_interval[0];
                if (index >= 0 && index < chartViewConfig.getListHorizontalKedu().size()) {
                    float keduValue = Float.valueOf(chartViewConfig.getListHorizontalKedu().get(index).value);
                    pointValue.x = (index + chartViewConfig.getCloumn() / 2) * chartViewConfig.getItem_width() +
                            (currentValue - keduValue) / (chartViewConfig.horizontal_kedu_interval[0] * 1f) *
                                    chartViewConfig.getItem_width();
                } else {
                    float keduValue;
                    if (index < 0) {
                        //负数
                        keduValue = Float.valueOf(chartViewConfig.getListHorizontalKedu().get(0)
                                .value) + (int) chartViewConfig.horizontal_kedu_interval[0] * index;
                    } else {
                        int length = chartViewConfig.getListHorizontalKedu().size();
                        float length_value = Float.valueOf(chartViewConfig.getListHorizontalKedu().get(length - 1).value);
                        keduValue = length_value + (int) chartViewConfig.horizontal_kedu_interval[0] * (index - (length - 1));
                    }

                    pointValue.x = (index + chartViewConfig.getCloumn() / 2) * chartViewConfig.getItem_width() +
                            (currentValue - keduValue) / (chartViewConfig.horizontal_kedu_interval[0] * 1f) *
                                    chartViewConfig.getItem_width();
                }
            }

        }

        // Number of whole increments between start and end. Example: start 30, end 42, increment 1
        // gives 12.
        int noNeedToDrawUlinNum = (int) ((chartViewConfig.getVerical_unit_end() - chartViewConfig
                .getVerical_unit_start
                        ()) / chartViewConfig.getVerical_unit_incremetal());
        // currentY holds the vertical end and incrementalY the increment for the centre-line
        // mapping below.
        for (PointValue pointValue : list) {

            float currentY = chartViewConfig.getVerical_unit_end();
            float incrementalY = chartViewConfig.getVerical_unit_incremetal();
            if (chartViewConfig.verical_lable_use_integer) {

                // Integer mode strips a "kg" suffix from both values before parsing.
                float currentValue = Float.valueOf(String.valueOf(pointValue.verical_value.replaceAll("kg", "")));
                float currentValue2 = Float.valueOf(String.valueOf(pointValue.second_value.replaceAll("kg", "")));
                // Centre-line mode splits the height around height/2. Values at or above (int) end
                // pin to y = 10. Values from the increment up to end fill the upper half, and
                // lower values fill the lower half. y1 is then mapped the same way from the
                // second value.
                // This relies on height, which onDraw assigns before calling this.
                if (chartViewConfig.getIsDrawCenterLine()) {

                    if (currentValue >= (int) currentY) {
                        pointValue.y = 10;
                        pointValue.y1 = 10;
                    } else if (currentValue >= incrementalY) {
                        // Example: height 400, increment 10, end 50 and value 30 give 200 - 190 *
                        // (20 / 40) = 105.
                        pointValue.y = height / 2 - (height - 20) / 2 * ((currentValue - incrementalY) / (currentY -
                                incrementalY));
                    } else {
                        // Example: height 400, increment 10 and value 5 give 200 + 190 * (5 / 10)
                        // = 295; value 0 reaches 390.
                        pointValue.y = height / 2 + (height - 20) / 2 * ((incrementalY - currentValue) /
                                (incrementalY));
                    }
                    if (currentValue2 >= (int) currentY) {
                        pointValue.y1 = 10;
                    } else if (currentValue2 >= incrementalY) {
                        pointValue.y1 = height / 2 - (height - 20) / 2 * ((currentValue2 - incrementalY) / (currentY -
                                incrementalY));
                    } else {
                        pointValue.y1 = height / 2 + (height - 20) / 2 * ((incrementalY - currentValue2) /
                                (incrementalY));
                    }

                } else {

                    // 没有break，最终取满足条件的最低刻度计算
                    for (int i = noNeedToDrawUlinNum; i >= 0; i--) {
                        // Since each match overwrites the last and i counts down, any value at or
                        // above start ends at i = 0, giving row * h - (value - start) / inc * h;
                        // e.g. start 30, inc 1, 12 rows of 40 px and value 35.5 give 260.
                        float rateValue = (int) (chartViewConfig.getVerical_unit_start() + i * chartViewConfig
                                .getVerical_unit_incremetal());

                        if (currentValue >= rateValue) {
                            // Values at or above the end are pinned to the top labelled level.
                            if (currentValue >= (int) chartViewConfig.getVerical_unit_end()) {
                                pointValue.y = (chartViewConfig.getRow() - noNeedToDrawUlinNum) * chartViewConfig
                                        .getItem_height();

                            } else if (currentValue <= (int) chartViewConfig.getVerical_unit_start()) {
                                // A value exactly at start maps to the grid bottom; values below
                                // start match no level and keep their previous y.
                                pointValue.y = chartViewConfig.getRow() * chartViewConfig.getItem_height();
                            } else {
                                // Fraction of one increment above the matched level, subtracted as
                                // a share of one row height.
                                float avg = (currentValue - rateValue) / (chartViewConfig.getVerical_unit_incremetal() * 1f);
                                pointValue.y = (chartViewConfig.getRow() - i) * chartViewConfig.getItem_height() - avg
                                        * chartViewConfig.getItem_height();
                            }
                        }
                        // The second value follows the same rules independently into y1.
                        if (currentValue2 >= rateValue) {
                            if (currentValue2 >= (int) chartViewConfig.getVerical_unit_end()) {
                                pointValue.y1 = (chartViewConfig.getRow() - noNeedToDrawUlinNum) * chartViewConfig
                                        .getItem_height();
                            } else if (currentValue2 <= (int) chartViewConfig.getVerical_unit_start()) {
                                pointValue.y1 = chartViewConfig.getRow() * chartViewConfig.getItem_height();
                            } else {
                                float avg = (currentValue2 - rateValue) / (chartViewConfig.getVerical_unit_incremetal() * 1f);
                                pointValue.y1 = (chartViewConfig.getRow() - i) * chartViewConfig.getItem_height() - avg
                                        * chartViewConfig.getItem_height();
                            }
                        }
                    }
                }
            } else if (chartViewConfig.verical_lable_use_float) {
                // Float mode parses the values without stripping a suffix.
                float currentValue = Float.valueOf(String.valueOf(pointValue.verical_value));
                float currentValue2 = Float.valueOf(String.valueOf(pointValue.second_value));

                if (chartViewConfig.getIsDrawCenterLine()) {
                    if (currentValue >= (int) currentY) {
                        // Unlike integer mode, a value at or above the end sets only y here; y1 is
                        // decided by its own test below.
                        pointValue.y = 10;
                    } else if (currentValue >= incrementalY) {
                        pointValue.y = height / 2 - (height - 20) / 2 * ((currentValue - incrementalY) / (currentY -
                                incrementalY));
                    } else {
                        pointValue.y = height / 2 + (height - 20) / 2 * ((incrementalY - currentValue) /
                                (incrementalY));
                    }
                    if (currentValue2 >= (int) currentY) {
                        pointValue.y1 = 10;
                    } else if (currentValue2 >= incrementalY) {
                        pointValue.y1 = height / 2 - (height - 20) / 2 * ((currentValue2 - incrementalY) / (currentY -
                                incrementalY));
                    } else {
                        pointValue.y1 = height / 2 + (height - 20) / 2 * ((incrementalY - currentValue2) /
                                (incrementalY));
                    }
                } else {
                    // Same overwrite-down-to-0 mapping as integer mode, but the level values are
                    // not truncated to int.
                    for (int i = noNeedToDrawUlinNum; i >= 0; i--) {
                        float rateValue = chartViewConfig.getVerical_unit_start() + i * chartViewConfig.getVerical_unit_incremetal();
                        if (currentValue >= rateValue) {
                            if (currentValue >= Float.valueOf(String.valueOf(chartViewConfig.getVerical_unit_end()))) {
                                pointValue.y = (chartViewConfig.getRow() - noNeedToDrawUlinNum) * chartViewConfig
                                        .getItem_height();

                            } else if (currentValue <= Float.valueOf(String.valueOf(chartViewConfig.getVerical_unit_start()))) {
                                pointValue.y = chartViewConfig.getRow() * chartViewConfig.getItem_height();
                            } else {
                                float avg = (currentValue - rateValue) / (chartViewConfig.getVerical_unit_incremetal() * 1f);
                                pointValue.y = (chartViewConfig.getRow() - i) * chartViewConfig.getItem_height() - avg
                                        * chartViewConfig.getItem_height();
                            }
                        }
                        if (currentValue2 >= rateValue) {
                            if (currentValue2 >= Float.valueOf(String.valueOf(chartViewConfig.getVerical_unit_end()))) {
                                pointValue.y1 = (chartViewConfig.getRow() - noNeedToDrawUlinNum) * chartViewConfig
                                        .getItem_height();

                            } else if (currentValue2 <= Float.valueOf(String.valueOf(chartViewConfig.getVerical_unit_start()))) {
                                pointValue.y1 = chartViewConfig.getRow() * chartViewConfig.getItem_height();
                            } else {
                                float avg = (currentValue2 - rateValue) / (chartViewConfig.getVerical_unit_incremetal() * 1f);
                                pointValue.y1 = (chartViewConfig.getRow() - i) * chartViewConfig.getItem_height() - avg
                                        * chartViewConfig.getItem_height();
                            }
                        }
                    }
                }

            }

            // Fallback when no rule wrote y and it is still 0; y1 has no such fallback.
            if (pointValue.y == 0) {
                float currentValue = Float.valueOf(String.valueOf(pointValue.verical_value.replaceAll("kg", "")));
                if (chartViewConfig.verical_lable_use_integer) {
                    if (currentValue >= (int) chartViewConfig.getVerical_unit_end()) {
                        pointValue.y = (chartViewConfig.getRow() - noNeedToDrawUlinNum) * chartViewConfig.getItem_height();
                    } else if (currentValue <= (int) chartViewConfig.getVerical_unit_start()) {
                        // Integer mode places values at or below start at height - 10, while float
                        // mode uses the grid bottom.
                        pointValue.y = height - 10;
                    }
                } else if (chartViewConfig.verical_lable_use_float) {
                    if (currentValue >= Float.valueOf(String.valueOf(chartViewConfig.getVerical_unit_end()))) {
                        pointValue.y = (chartViewConfig.getRow() - noNeedToDrawUlinNum) * chartViewConfig.getItem_height();
                    } else if (currentValue <= Float.valueOf(String.valueOf(chartViewConfig.getVerical_unit_start()))) {
                        pointValue.y = chartViewConfig.getRow() * chartViewConfig.getItem_height();
                    }
                }
            }
        }
    }

    /* 首次绘制时滚动到配置的选中项 */
    private void setSelection() {
        if (chartViewConfig.getListPoint() == null || chartViewConfig.getListPoint().size() == 0) {
            return;
        }
        // Runs once after each update(). minX and maxX are first recomputed from the current
        // points.
        if (isFirst) {
            isFirst = false;
            getMinAndManScrollerValue();
            // A selection of 0 or less targets minX, which centres the first point.
            mCurrentIndex = chartViewConfig.getItemSelection();
            if (mCurrentIndex > 0) {
                boolean ret = false;
                for (int i = 0; i < chartViewConfig.getListPoint().size(); i++) {
                    PointValue pointValue = chartViewConfig.getListPoint().get(i);
                    if (mCurrentIndex == i) {
                        ret = true;
                        // Targets the current scroll plus the point's offset from the screen
                        // centre; e.g. x 400, width 1080 and scroll 0 give -140.
                        mScroller.setFinalX(getScrollX() + (int) pointValue.x - getWidth() / 2);
                        break;
                    }
                }

                if (!ret) {
                    // A selection past the end of the list targets maxX, which centres the last
                    // point.
                    mScroller.setFinalX(maxX);
                }
            } else {
                mScroller.setFinalX(minX);
            }
            invalidate();
        }
    }

    @Override
    public void computeScroll() {
        // While the scroller runs, its position is copied into the view scroll and another frame
        // is requested.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
        super.computeScroll();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            // One tracker collects the whole gesture; it is recycled and cleared on ACTION_UP.
            if (mVelocityTracker == null) {
                mVelocityTracker = VelocityTracker.obtain();
            }
            mVelocityTracker.addMovement(event);

            float x = event.getX();
            float y = event.getY();
            int velocityX = 0, velocityY = 0;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Asks the parent not to intercept so horizontal drags reach this view, and
                    // stops any running scroll.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    mIsPressd = true;
                    mLastScrollX = 0;
                    mLastionMotionX = x;
                    mLastionMotionY = y;
                    mScroller.forceFinished(true);

                    // Records whether the press began on the indicator; ACTION_UP checks again at
                    // the release point.
                    isAtInicatorRange = isAtIndicatorRange(event);
                    invalidate();

                    break;

                case MotionEvent.ACTION_MOVE:
                    // Dragging right gives a negative delta, so the content follows the finger.
                    int deltaX = (int) (mLastionMotionX - x);

                    scrollBy(deltaX, 0);

                    // Once the finger has moved more than 50 px vertically from the down point,
                    // the parent may take the gesture.
                    if (Math.abs((int) (mLastionMotionY - y)) > 50) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    // The first move records a baseline; later moves report the total offset from
                    // it, e.g. baseline 200 and scroll 260 give 60. A baseline of exactly 0 is
                    // re-recorded on every move, so no offset is reported.
                    if (mLastScrollX != 0 && mListener != null) {
                        int offset = getScrollX() - mLastScrollX;
                        mListener.onChartViewScrolled(offset);
                    } else {
                        mLastScrollX = getScrollX();
                    }

                    mLastionMotionX = x;
                    break;

                case MotionEvent.ACTION_CANCEL:
                    snapToDestination();
                    break;

                case MotionEvent.ACTION_UP:
                    getParent().requestDisallowInterceptTouchEvent(false);

                    final VelocityTracker velocityTracker = mVelocityTracker;
                    // Velocity is in pixels per second to match SNAP_VELOCITY.
                    velocityTracker.computeCurrentVelocity(1000);
                    velocityX = (int) velocityTracker.getXVelocity();
                    velocityY = (int) velocityTracker.getYVelocity();

                    // With no points, the scroller is targeted at 0 and no snapping or tap
                    // handling runs.
                    if (chartViewConfig.getListPoint() == null || chartViewConfig.getListPoint().size() == 0) {
                        mScroller.setFinalX(0);
                        invalidate();
                        break;
                    }

                    // Fires onIndicatorClick only when both the press and the release fall inside
                    // the indicator box.
                    if (isAtInicatorRange) {
                        isAtInicatorRange = isAtIndicatorRange(event);
                        if (isAtInicatorRange) {
                            if (mListener != null) {
                                mListener.onIndicatorClick(mCurrentIndex);
                            }
                        }
                    }
                    // 计算最小和最大滚动位置
                    getMinAndManScrollerValue();

                    // Positive velocity means the finger moved right and is reported as RIGHT;
                    // speeds within SNAP_VELOCITY of zero snap to the nearest point instead.
                    if (velocityX > SNAP_VELOCITY) {
                        handleFling(velocityX, velocityY);

                        if (mListener != null) {
                            mListener.onChartViewScrollDirection(ScrollDirection.RIGHT);
                        }
                    } else if (velocityX < -SNAP_VELOCITY) {
                        handleFling(velocityX, velocityY);
                        if (mListener != null) {
                            mListener.onChartViewScrollDirection(ScrollDirection.LEFT);
                        }
                    } else {
                        snapToDestination();
                    }

                    // Recycled here so the next gesture starts with a fresh tracker.
                    if (mVelocityTracker != null) {
                        mVelocityTracker.recycle();
                        mVelocityTracker = null;
                    }

                    // A release at the last recorded move x and the down y is treated as a tap:
                    // the tapped x is scrolled to the centre, then the nearest point is snapped to
                    // it.
                    if (x == mLastionMotionX && y == mLastionMotionY) {
                        int offsetX = (int) (x - (getWidth() / 2));

                        scrollBy(offsetX, 0);
                        scrollToNearby();
                    }

                    mIsPressd = false;
                    invalidate();
                    break;

                default:
                    break;
            }

        } catch (Exception e) {
            // Any exception is logged and the event reported as unhandled.
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Starts a 250 ms scroll that puts the point nearest the screen centre exactly at the centre,
     * then reports it as selected.
     */
    private void scrollToNearby() {
        mCurrentIndex = 0;
        int interval = 0;
        int scrollX = getScrollX();
        int x = getWidth() / 2 + scrollX;

        // Finds the rightmost point strictly left of the centre; if none exists, index 0 is used.
        for (int i = chartViewConfig.getListPoint().size() - 1; i >= 0; i--) {
            if (x > chartViewConfig.getListPoint().get(i).x) {
                mCurrentIndex = i;
                break;
            }
        }

        // Gap to the next point; it stays 0 at the last point.
        if (mCurrentIndex + 1 < chartViewConfig.getListPoint().size()) {
            interval = (int) (chartViewConfig.getListPoint().get(mCurrentIndex + 1).x -
                    chartViewConfig.getListPoint().get(mCurrentIndex).x);
        }

        // Distance from the chosen point to the centre; e.g. points at 300 and 360 with centre 340
        // give 40.
        int offset = (x - (int) chartViewConfig.getListPoint().get(mCurrentIndex).x);
        // At or beyond half the gap, scrolls forward to the next point: 40 against a gap of 60
        // scrolls +20. At the last point the gap is 0, so this branch scrolls back by -|offset|
        // and the clamped increment keeps the index in range.
        if (Math.abs(offset) >= interval / 2) {
            offset = interval - Math.abs(offset);
            mScroller.startScroll(getScrollX(), 0, offset, 0, 250);
            mCurrentIndex++;
            mCurrentIndex = Math.min(mCurrentIndex, chartViewConfig.getListPoint().size() - 1);
            invalidate();
        } else {
            // Below half the gap, scrolls back onto the current point; e.g. centre 320 scrolls -20
            // to 300.
            offset = -Math.abs(offset);
            mScroller.startScroll(getScrollX(), 0, offset, 0, 250);
            invalidate();
        }

        // Reports the index the scroll is heading to, before the animation finishes.
        if (mListener != null && chartViewConfig.getListPoint() != null && chartViewConfig.getListPoint()
                .size() > 0) {

            mListener.onItemSelected(mCurrentIndex, chartViewConfig.getListPoint().get(mCurrentIndex));
        }
    }

    /**
     * Tests the touch against the indicator box in content coordinates: 2 * indicator radius wide
     * from mIndicatorX, and from mIndicatroY down to height - 20.
     */
    private boolean isAtIndicatorRange(MotionEvent event) {
        float left = mIndicatorX;
        float right = mIndicatorX + chartViewConfig.getIndicator_radius() * 2;
        float top = mIndicatroY;
        float bottom = height - 20;
        float endX = event.getX() + getScrollX();
        float endY = event.getY();
        return endX >= left && endX <= right && endY >= top && endY <= bottom;
    }

    /**
     * Sets minX and maxX to the scroll values that centre the first and last point; an empty list
     * leaves both unchanged.
     */
    private void getMinAndManScrollerValue() {
        if (chartViewConfig.getListPoint() == null || chartViewConfig.getListPoint().size() == 0) {
            int currentPos = getWidth() / 2 - getScrollX();
            return;
        } else {
            int currentPos = getWidth() / 2 - getScrollX();
            // Example: first point at 180, last at 1380 and width 1080 give minX -360 and maxX
            // 840.
            minX = (int) (chartViewConfig.getListPoint().get(0).x - getWidth() / 2);
            maxX = (int) ((chartViewConfig.getListPoint().get(chartViewConfig.getListPoint().size() - 1).x) - getWidth() / 2);

        }

    }

    /**
     * Returns an out-of-bounds scroll to the nearest bound and selects the first or last point;
     * inside the bounds it snaps to the nearest point.
     */
    private void snapToDestination() {
        if (chartViewConfig.getListPoint() == null || chartViewConfig.getListPoint().size() == 0) {
            return;
        }

        int scrollX = getScrollX();
        getMinAndManScrollerValue();

        // maxX is raised to at least 0 before the bound tests.
        maxX = Math.max(maxX, 0);
        if (scrollX < minX) {
            int destX = minX;
            int deltaX = destX - scrollX;
            // The duration is one millisecond per pixel of distance.
            mScroller.startScroll(scrollX, 0, deltaX, 0, Math.abs(deltaX));
            invalidate();
            if (mListener != null && chartViewConfig.getListPoint() != null && chartViewConfig.getListPoint().size
                    () > 0) {
                mCurrentIndex = 0;
                mListener.onItemSelected(mCurrentIndex, chartViewConfig.getListPoint().get(mCurrentIndex));
            }

        } else if (scrollX > maxX) {
            int destX = maxX;
            int deltaX = destX - scrollX;
            // When maxX is 0, the scroll returns to minX instead of 0.
            if (maxX == 0) {
                deltaX = -scrollX + minX;
            }
            mScroller.startScroll(getScrollX(), 0, deltaX, 0, Math.abs(deltaX));
            invalidate();

            if (mListener != null && chartViewConfig.getListPoint() != null && chartViewConfig.getListPoint().size
                    () > 0) {
                // Past the right bound, the last point is reported as selected.
                mCurrentIndex = chartViewConfig.getListPoint().size() - 1;
                mListener.onItemSelected(mCurrentIndex, chartViewConfig.getListPoint().get(mCurrentIndex));
            }
        } else if (scrollX <= maxX && scrollX >= minX) {

            // Within bounds, the nearest point is centred.
            scrollToNearby();
        }


    }

    // 持续滑动
    private void handleFling(int velocityX, int velocityY) {

        // Uses the minX and maxX that onTouchEvent computed just before calling this.
        int scrollX = getScrollX();

        if (scrollX <= maxX && scrollX >= minX) {
            // Velocities are negated because a rightward finger motion lowers the scroll position;
            // the fling stays within minX..maxX.
            mScroller.fling(getScrollX(), getScrollY(), -velocityX, -velocityY, minX, maxX, 0, 0);

            // After 2000 ms, if the fling has ended, the nearest point is snapped to the centre; a
            // fling still running then gets no snap from this check.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!mScroller.computeScrollOffset()) {
                        scrollToNearllyPoint();
                    }
                }
            }, 2000);
            invalidate();

        } else {
            snapToDestination();
        }
    }

    /**
     * Recomputes the bounds and snaps only if the scroll ended inside them.
     */
    private void scrollToNearllyPoint() {
        // 计算最小和最大滚动位置
        getMinAndManScrollerValue();
        int scrollX = getScrollX();
        if (scrollX <= maxX && scrollX >= minX) {
            scrollToNearby();
        }
    }


}
