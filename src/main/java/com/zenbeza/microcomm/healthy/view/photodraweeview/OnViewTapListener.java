package com.zenbeza.microcomm.healthy.view.photodraweeview;

import android.view.View;

/**
 * Listener for taps anywhere on the view; onViewTap describes the arguments.
 */
public interface OnViewTapListener {

    /**
     * A callback to receive where the user taps on the view.
     *
     * @param view view the user tapped.
     * @param x   x coordinate of the tap.
     * @param y   y coordinate of the tap.
     */
    void onViewTap(View view, float x, float y);
}
