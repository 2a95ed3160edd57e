package com.zenbeza.microcomm.healthy.view;

import android.content.Context;
import android.widget.TextView;

/**
 * A row of the wheel.
 */
public class WheelTextView extends TextView {

	public WheelTextView(Context context) {
		super(context);
	}
}
