/*
 * Keeps up to VISIBLE_ITEMS children, built by fill from the adapter positions around
 * mSelectedPosition, and stacks them in rows of one child's height, centred on the selected child.
 * Every setter and each finished drag calls fill, which tags each child with its slot index and
 * dims the unselected rows. While moving, a drag only shifts the rows. On release the distance is
 * rounded to whole rows, the selection moves, fill rebuilds the rows, and the listener gets the
 * new selected view, position and id. With scroll cycle the positions wrap modulo the adapter
 * count; without it they are clamped.
 */
package com.zenbeza.microcomm.healthy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SpinnerAdapter;

/**
 * A column of VISIBLE_ITEMS adapter views with the selected one in the middle. A drag moves the
 * selection by whole rows; the listener then gets the new selected view. Each child is tagged
 * with its child index. With scroll cycle the positions wrap around.
 */
public class TosGallery extends TosAdapterView<SpinnerAdapter> {
	private static final int VISIBLE_ITEMS = 5;
	private SpinnerAdapter mAdapter;
	private boolean mScrollCycle;
	private float mUnselectedAlpha = 1.0f;
	private View mSelectedView;
	private float mDownY;

	public TosGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * fill uses these params for adapter views that come without layout parameters.
	 */
	public static class LayoutParams extends android.view.ViewGroup.LayoutParams {
		public LayoutParams(int w, int h) {
			super(w, h);
		}
	}

	@Override
	public void setAdapter(SpinnerAdapter adapter) {
		mAdapter = adapter;
		mSelectedPosition = 0;
		fill();
	}

	public void setScrollCycle(boolean scrollCycle) {
		mScrollCycle = scrollCycle;
		fill();
	}

	public void setUnselectedAlpha(float unselectedAlpha) {
		mUnselectedAlpha = unselectedAlpha;
		fill();
	}

	public void setSelection(int position, boolean animate) {
		mSelectedPosition = position;
		fill();
	}

	@Override
	public View getSelectedView() {
		return mSelectedView;
	}

	private int count() {
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	/** Rebuilds the children around the selection, giving the adapter the old child of each slot. */
	private void fill() {
		int n = count();
		// The old children are saved before removal, so each slot's previous view goes back to the
		// adapter as its convertView.
		View[] old = new View[getChildCount()];
		for (int i = 0; i < old.length; i++) {
			old[i] = getChildAt(i);
		}
		removeAllViewsInLayout();
		mSelectedView = null;
		int slot = 0;
		// i runs from -2 to 2 for five items. With no adapter or a count of 0 nothing is added,
		// and mSelectedView stays null.
		for (int i = -VISIBLE_ITEMS / 2; i <= VISIBLE_ITEMS / 2 && n > 0; i++) {
			int position = mSelectedPosition + i;
			if (mScrollCycle) {
				// The double modulo keeps negative positions in range: with n = 10, position -1
				// becomes 9.
				position = ((position % n) + n) % n;
			} else if (position < 0 || position >= n) {
				continue;
			}
			View child = mAdapter.getView(position, slot < old.length ? old[slot] : null, this);
			android.view.ViewGroup.LayoutParams lp = child.getLayoutParams();
			// Passing true to addViewInLayout avoids a layout request for each child; the single
			// requestLayout below covers them all.
			addViewInLayout(child, slot, lp != null ? lp : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT), true);
			child.setTag(slot);
			child.setAlpha(i == 0 ? 1.0f : mUnselectedAlpha);
			if (i == 0) {
				mSelectedView = child;
			}
			slot++;
		}
		requestLayout();
		invalidate();
	}

	private int itemHeight() {
		View child = mSelectedView != null ? mSelectedView : getChildAt(0);
		// The row height is the larger of the measured height and a fixed layout height.
		// WRAP_CONTENT and MATCH_PARENT are negative, so for those the measured height wins.
		return child == null ? 0 : Math.max(child.getMeasuredHeight(), child.getLayoutParams().height);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int h = child.getLayoutParams().height;
			// Children with a fixed positive height are measured to exactly that height; the
			// others take their natural height.
			child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					h > 0 ? MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		}
		// For example, 40 px rows ask for 200 px, limited by the parent's spec.
		setMeasuredDimension(width, resolveSize(itemHeight() * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int h = itemHeight();
		int selectedIndex = indexOfChild(mSelectedView);
		// Puts the selected child's row at the vertical centre: with a height of 200, 40 px rows
		// and selected index 2, top = 80 - 80 = 0.
		int top = (getHeight() - h) / 2 - selectedIndex * h;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(0, top + i * h, getWidth(), top + (i + 1) * h);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = event.getY();
				// Stops parents such as a ScrollView from taking the drag away.
				getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			case MotionEvent.ACTION_MOVE:
				for (int i = 0; i < getChildCount(); i++) {
					getChildAt(i).setTranslationY(event.getY() - mDownY);
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				int n = count();
				int h = itemHeight();
				// For example, a 90 px drag down with 40 px rows rounds to 2 rows, so the
				// selection moves back by 2 positions.
				int rows = h == 0 ? 0 : Math.round((event.getY() - mDownY) / h);
				for (int i = 0; i < getChildCount(); i++) {
					getChildAt(i).setTranslationY(0);
				}
				if (n > 0) {
					int position = mSelectedPosition - rows;
					// Without cycling, the position is clamped to 0 through n - 1, so dragging
					// past an end stops at the first or last item.
					mSelectedPosition = mScrollCycle ? ((position % n) + n) % n : Math.max(0, Math.min(n - 1, position));
					fill();
					if (mOnItemSelectedListener != null) {
						mOnItemSelectedListener.onItemSelected(this, mSelectedView, mSelectedPosition, mAdapter.getItemId(mSelectedPosition));
					}
				}
				return true;
		}
		return super.onTouchEvent(event);
	}
}
