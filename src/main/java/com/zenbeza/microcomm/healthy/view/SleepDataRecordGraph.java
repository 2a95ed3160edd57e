package com.zenbeza.microcomm.healthy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 睡眠记录图 (SleepRecordActivity holds one; nothing draws into it).
 */
public class SleepDataRecordGraph extends View {

	public SleepDataRecordGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
