/*
 * Draws one night of sleep as coloured bars across the view width. The night's length is the
 * number of minutes from startSleepTime to endSleepTime, wrapped over midnight. Each hourData
 * entry becomes a bar placed by its start offset into the night and sized by its duration,
 * coloured by its status. The two boundary times are printed in a text strip at the bottom, and
 * setData stores new statistics and redraws.
 */
package com.zenbeza.microcomm.healthy.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zenbeza.microcomm.healthy.bean.SleepData;
import com.zenbeza.microcomm.healthy.bean.SleepDataStatistics;

/**
 * 睡眠图: one night from startSleepTime to endSleepTime (minutes of the day; the night may pass
 * midnight). Each part of hourData is a bar at its time, coloured by its sleep status, and the
 * start and end times are written below.
 */
public class SleepDataGraph extends View {
	/**
	 * Indexed by the absolute status modulo four, so any status value picks a colour.
	 */
	private static final int[] STATUS_COLORS = {0xff5b8ff9, 0xff1d3f9e, 0xffa0c4ff, 0xffffc857};
	private SleepDataStatistics data;
	private Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SleepDataGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
		textPaint.setColor(Color.GRAY);
		textPaint.setTextSize(12 * getResources().getDisplayMetrics().density);
	}

	public void setData(SleepDataStatistics data) {
		this.data = data;
		invalidate();
	}

	private static String hhmm(int minute) {
		// minute / 60 % 24 wraps the hours, so 1500 minutes prints 01:00.
		return String.format("%02d:%02d", minute / 60 % 24, minute % 60);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (data == null || data.hourData == null) {
			return;
		}
		float textHeight = textPaint.getTextSize() * 1.5f;
		float barBottom = getHeight() - textHeight;
		// Adding 1440 before the modulo keeps a night across midnight positive: start 1380 (23:00)
		// and end 420 (07:00) give (420 - 1380 + 1440) % 1440 = 480 minutes. Equal start and end
		// count as a full day rather than zero, which would divide by zero below.
		int span = (data.endSleepTime - data.startSleepTime + 1440) % 1440;
		if (span == 0) {
			span = 1440;
		}
		for (SleepData.SleepDataBean bean : data.hourData) {
			// For example, with start 1380, an entry starting at 60 gives from = 120, so on a
			// 480-minute night its left edge is a quarter of the way across.
			float from = (bean.getStartTime() - data.startSleepTime + 1440) % 1440;
			float left = from / span * getWidth();
			// Bars that run past the end of the night are cut at the right edge.
			float right = Math.min(getWidth(), (from + bean.getDuration()) / span * getWidth());
			barPaint.setColor(STATUS_COLORS[Math.abs(bean.getStatus()) % STATUS_COLORS.length]);
			canvas.drawRect(left, 0, right, barBottom, barPaint);
		}
		// The baseline sits a third of the text size above the bottom, inside the strip of 1.5
		// times the text size kept below the bars.
		canvas.drawText(hhmm(data.startSleepTime), 0, getHeight() - textPaint.getTextSize() / 3, textPaint);
		String end = hhmm(data.endSleepTime);
		canvas.drawText(end, getWidth() - textPaint.measureText(end), getHeight() - textPaint.getTextSize() / 3, textPaint);
	}
}
