/*
 * Custom View that draws adapter items in a column, with the current item centred between two
 * lines. currentItem is the only selection state. offsetY holds the live drag distance and only
 * shifts the drawn rows. On release the drag is rounded to whole rows and applied to currentItem,
 * wrapping or clamping according to isLoop, and the result is reported to the listener.
 */
package com.zenbeza.microcomm.healthy.view.pickerview.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zenbeza.microcomm.healthy.view.pickerview.adapter.WheelAdapter;
import com.zenbeza.microcomm.healthy.view.pickerview.listener.OnItemSelectedListener;

/**
 * 滚轮: shows the adapter's items around the current one; a drag moves it by whole rows and,
 * when the finger lifts, the listener gets the index it settled on. setCurrentItem never calls
 * the listener.
 */
public class WheelView extends View {

	/**
	 * Seven rows set the measured height. onDraw paints one extra row on each side so that rows
	 * entering during a drag are visible.
	 */
	private static final int VISIBLE_ITEMS = 7;

	private WheelAdapter adapter;
	private OnItemSelectedListener onItemSelectedListener;
	private int currentItem;
	private boolean isLoop = true;
	private String label;
	private float textSize;
	private float downY;
	private float offsetY;
	private Paint paintOuter = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint paintCenter = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Sizes are in dp: 18 at density 2 gives 36 px text and a row height of 64 px.
		setTextSize(18);
		paintOuter.setColor(0xffa8a8a8);
		paintCenter.setColor(0xff2a2a2a);
		paintOuter.setTextAlign(Paint.Align.CENTER);
		paintCenter.setTextAlign(Paint.Align.CENTER);
	}

	public final void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		invalidate();
	}

	public final WheelAdapter getAdapter() {
		return adapter;
	}

	/**
	 * No range check is done here. offsetY is cleared so a half-finished drag does not linger.
	 */
	public final void setCurrentItem(int currentItem) {
		this.currentItem = currentItem;
		offsetY = 0;
		invalidate();
	}

	public final int getCurrentItem() {
		return currentItem;
	}

	public final void setCyclic(boolean cyclic) {
		isLoop = cyclic;
	}

	public final void setTextSize(float size) {
		if (size > 0.0F) {
			textSize = getResources().getDisplayMetrics().density * size;
			paintOuter.setTextSize(textSize);
			paintCenter.setTextSize(textSize);
			requestLayout();
		}
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public final void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
		this.onItemSelectedListener = onItemSelectedListener;
	}

	private int itemHeight() {
		return (int) (textSize * 1.8f);
	}

	private int count() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	/** Index shown i rows from the current one, or -1 where a non-cyclic wheel has none. */
	private int indexAt(int i) {
		int n = count();
		int index = currentItem + i;
		if (n == 0) {
			return -1;
		}
		if (isLoop) {
			// The double modulo wraps negatives: with n 12, index -1 gives 11.
			return ((index % n) + n) % n;
		}
		// A non-cyclic wheel shows nothing past either end, and onDraw skips the -1.
		return index >= 0 && index < n ? index : -1;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(itemHeight() * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int h = itemHeight();
		float centerY = getHeight() / 2f;
		float x = getWidth() / 2f;
		canvas.drawLine(0, centerY - h / 2f, getWidth(), centerY - h / 2f, paintOuter);
		canvas.drawLine(0, centerY + h / 2f, getWidth(), centerY + h / 2f, paintOuter);
		// VISIBLE_ITEMS / 2 is 3, so i runs from -4 to 4, which is nine rows.
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = indexAt(i);
			if (index < 0) {
				continue;
			}
			String text = String.valueOf(adapter.getItem(index));
			// Every row moves with the finger by offsetY. textSize / 3 lowers the baseline so the
			// text sits near the middle of its row.
			float y = centerY + i * h + offsetY + textSize / 3f;
			if (i == 0 && label != null) {
				text = text + label;
			}
			canvas.drawText(text, x, y, i == 0 ? paintCenter : paintOuter);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downY = event.getY();
				// Keeps a scrolling parent from taking over the gesture once the wheel has it.
				getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			case MotionEvent.ACTION_MOVE:
				offsetY = event.getY() - downY;
				invalidate();
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Dragging down moves to lower indexes. With a row height of 64, a drag of 150
				// rounds to 2 rows, so item 5 becomes 3.
				int rows = Math.round((event.getY() - downY) / itemHeight());
				int n = count();
				if (n > 0) {
					int index = currentItem - rows;
					// Non-cyclic example: with n 12, index -2 clamps to 0.
					currentItem = isLoop ? ((index % n) + n) % n : Math.max(0, Math.min(n - 1, index));
				}
				offsetY = 0;
				invalidate();
				// Fires on every release or cancel, even a tap that moved zero rows.
				if (onItemSelectedListener != null && n > 0) {
					onItemSelectedListener.onItemSelected(currentItem);
				}
				return true;
		}
		return super.onTouchEvent(event);
	}
}
