package com.zenbeza.microcomm.healthy.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.Chronometer;

/**
 * 运动计时器: a Chronometer that can be set back to zero.
 */
public class MovnowChronometer extends Chronometer {

	public MovnowChronometer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void reset() {
		setBase(SystemClock.elapsedRealtime());
	}
}
