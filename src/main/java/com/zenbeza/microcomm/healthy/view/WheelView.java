/*
 * A TosGallery under its own name for use in layouts; it adds no behaviour.
 */
package com.zenbeza.microcomm.healthy.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 滚轮: the vertical TosGallery.
 */
public class WheelView extends TosGallery {

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
