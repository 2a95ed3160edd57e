/*
 * A plain ImageView under its own name, adding nothing beyond the constructor that layouts use.
 */
package com.zenbeza.microcomm.healthy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 单张图片.
 */
public class PlazaImageOneImage extends ImageView {

	public PlazaImageOneImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
