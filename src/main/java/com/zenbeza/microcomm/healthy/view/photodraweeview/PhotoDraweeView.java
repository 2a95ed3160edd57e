/*
 * Feeds every touch to a scale detector and a gesture detector. Their callbacks drive one shared
 * matrix, which onDraw applies before the drawee draws. The scale is clamped between 1 and
 * MAX_SCALE, and drags move the picture only while it is zoomed; a pinch that ends at scale 1
 * resets the matrix. While the picture is zoomed or being pinched, the parent is asked not to
 * intercept, so a surrounding pager does not turn the page. update resets both zoom and offset.
 */
package com.zenbeza.microcomm.healthy.view.photodraweeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A SimpleDraweeView whose picture can be pinched (1x to 3x) and, when zoomed, dragged.
 */
public class PhotoDraweeView extends SimpleDraweeView implements OnScaleDragGestureListener {
    private static final float MAX_SCALE = 3.0f;
    private Matrix mMatrix = new Matrix();
    /**
     * Tracks the scale held in mMatrix, so each pinch step can apply only the ratio from the
     * current scale.
     */
    private float mScale = 1.0f;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mDragDetector;

    public PhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                PhotoDraweeView.this.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                PhotoDraweeView.this.onScaleEnd();
            }
        });
        mDragDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // GestureDetector reports scroll distance as the previous position minus the
                // current one, so it is negated to move the picture with the finger.
                onDrag(-distanceX, -distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                PhotoDraweeView.this.onFling(e2.getX(), e2.getY(), velocityX, velocityY);
                return true;
            }
        });
    }

    /**
     * The picture's own size is known: show it whole, unzoomed.
     */
    public void update(int imageInfoWidth, int imageInfoHeight) {
        // The width and height are not used; every new picture starts from the identity matrix.
        mMatrix.reset();
        mScale = 1.0f;
        invalidate();
    }

    @Override
    public void onDrag(float dx, float dy) {
        // At scale 1 a drag leaves the picture where it is.
        if (mScale > 1.0f) {
            mMatrix.postTranslate(dx, dy);
            invalidate();
        }
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        // For example, at 2.5x a step of 1.6 would give 4.0, which is clamped to 3.0, so the
        // matrix is scaled by 3.0 / 2.5 = 1.2 about the focus point.
        float scale = Math.max(1.0f, Math.min(MAX_SCALE, mScale * scaleFactor));
        mMatrix.postScale(scale / mScale, scale / mScale, focusX, focusY);
        mScale = scale;
        invalidate();
    }

    @Override
    public void onScaleEnd() {
        // The scale never drops below 1, so this runs when a pinch ends at exactly 1 and clears
        // any leftover translation.
        if (mScale <= 1.0f) {
            mMatrix.reset();
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mDragDetector.onTouchEvent(event);
        // This is recomputed on every event, so returning to scale 1 with one finger lets the
        // parent intercept again.
        getParent().requestDisallowInterceptTouchEvent(mScale > 1.0f || event.getPointerCount() > 1);
        // Consuming every event means this view receives the rest of each gesture.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The matrix transforms only the drawee's own drawing; the canvas is restored afterwards
        // for whatever draws next.
        int saveCount = canvas.save();
        canvas.concat(mMatrix);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
