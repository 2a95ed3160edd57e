package com.zenbeza.microcomm.healthy.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.Chronometer;

/**
 * 运动计时器: a Chronometer that can be set back to zero; stop() holds the time it shows and start() goes on from it.
 */
public class MovnowChronometer extends Chronometer {
	private long mStopTime = SystemClock.elapsedRealtime(); // when it stopped; 0 while it runs

	public MovnowChronometer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void start() {
		if (mStopTime != 0)
			setBase(getBase() + SystemClock.elapsedRealtime() - mStopTime);
		mStopTime = 0;
		super.start();
	}

	@Override
	public void stop() {
		super.stop();
		if (mStopTime == 0) {
			mStopTime = SystemClock.elapsedRealtime();
			setBase(getBase()); // shows the time held
		}
	}

	public void reset() {
		setBase(SystemClock.elapsedRealtime());
		if (mStopTime != 0)
			mStopTime = getBase();
	}
}
