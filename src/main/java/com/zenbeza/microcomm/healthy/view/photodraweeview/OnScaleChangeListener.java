/*
 * Callback receiving a scale factor together with its focus x and y coordinates.
 */
package com.zenbeza.microcomm.healthy.view.photodraweeview;

public interface OnScaleChangeListener {

    void onScaleChange(float scaleFactor, float focusX, float focusY);
}
