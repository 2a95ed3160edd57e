package com.zenbeza.microcomm.healthy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * 开关 (on/off switch of a setting row).
 */
public class SwitchCheckBox extends CheckBox {

	public SwitchCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
