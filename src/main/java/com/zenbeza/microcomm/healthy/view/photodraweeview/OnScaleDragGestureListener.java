/*
 * Callback set for gestures: drag deltas, fling start point and velocity, scale with its focus
 * point, and scale end.
 */
package com.zenbeza.microcomm.healthy.view.photodraweeview;

public interface OnScaleDragGestureListener {


    void onDrag(float dx, float dy);


    void onFling(float startX, float startY, float velocityX,
                 float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);
    
    void onScaleEnd();
    
}
