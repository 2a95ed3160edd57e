/*
 * Lays out a header child above a content child and moves both down by pullDownY, the pull
 * distance set by the touch handlers, autoRefresh and the delayed hideHead task. Moves are
 * intercepted only while idle, going downward past the touch slop, and with the content already at
 * its top. While dragging, the state switches between INIT and RELEASE_TO_REFRESH against the
 * header's measured height. Releasing past that height keeps the header open and calls the
 * listener's onRefresh. The caller must then call refreshFinish, whose posted task resets the
 * state and the offset.
 */
package com.zenbeza.microcomm.healthy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbeza.microcomm.healthy.R;

/**
 * 下拉刷新: the head (child 0, holding state_tv; inflated from refresh_head when the layout gives
 * none) sits above the content (child 1). Pulling the content down past the head's height and
 * letting go calls onRefresh; refreshFinish shows the result and hides the head again.
 */
public class PullToRefreshLayout extends ViewGroup {
	public static final int SUCCEED = 0;
	public static final int FAIL = 1;

	/**
	 * DONE has no label in changeState, because refreshFinish writes the result text itself. DONE
	 * also blocks new pulls, since interception needs INIT.
	 */
	private static final int INIT = 0, RELEASE_TO_REFRESH = 1, REFRESHING = 2, DONE = 3;
	private int state = INIT;
	private OnRefreshListener mListener;
	private View refreshView;
	private View pullableView;
	private TextView stateTextView;
	private float pullDownY;
	private float downY;
	private int touchSlop;
	/**
	 * Posted by refreshFinish. Closing the header here resets the text and the state, so
	 * interception can start again.
	 */
	private Runnable hideHead = new Runnable() {
		@Override
		public void run() {
			changeState(INIT);
			pullDownY = 0;
			requestLayout();
		}
	};

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// When the layout already has a view with state_tv, its first child is taken as the
		// header. Otherwise the default header is inserted at index 0, which moves the content to
		// index 1.
		if (findViewById(R.id.state_tv) == null) {
			addView(LayoutInflater.from(getContext()).inflate(R.layout.refresh_head, this, false), 0);
		}
		refreshView = getChildAt(0);
		pullableView = getChildAt(1);
		stateTextView = (TextView) refreshView.findViewById(R.id.state_tv);
	}

	/**
	 * The pull needed to start a refresh equals the header's measured height, so this value only
	 * has meaning after a measure pass.
	 */
	private float refreshDist() {
		return refreshView.getMeasuredHeight();
	}

	private void changeState(int to) {
		state = to;
		switch (state) {
			case INIT:
				stateTextView.setText(R.string.pull_to_refresh);
				break;
			case RELEASE_TO_REFRESH:
				stateTextView.setText(R.string.release_to_refresh);
				break;
			case REFRESHING:
				stateTextView.setText(R.string.refreshing);
				break;
		}
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	/**
	 * 自动刷新: opens the head and refreshes as a pull would.
	 */
	public void autoRefresh() {
		if (state == REFRESHING) {
			return;
		}
		// Cancels a pending close from an earlier refreshFinish, so it cannot collapse this new
		// refresh.
		removeCallbacks(hideHead);
		pullDownY = refreshDist();
		changeState(REFRESHING);
		requestLayout();
		if (mListener != null) {
			mListener.onRefresh(this);
		}
	}

	public void refreshFinish(int refreshResult) {
		refreshFinish(refreshResult, 1000);
	}

	/**
	 * Shows the result, then hides the head after delayMs.
	 */
	public void refreshFinish(int refreshResult, long delayMs) {
		stateTextView.setText(refreshResult == SUCCEED ? R.string.refresh_succeed : R.string.refresh_fail);
		state = DONE;
		removeCallbacks(hideHead);
		postDelayed(hideHead, delayMs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// Returning true takes the gesture from the content. For example, with a slop of 8
				// and a finger 20 px below downY, a list at its top gives up the touch, while a
				// list that can still scroll up keeps it.
				return state == INIT && ev.getY() - downY > touchSlop && !pullableView.canScrollVertically(-1);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				return true;
			case MotionEvent.ACTION_MOVE:
				// 阻尼: the head moves half as far as the finger
				pullDownY = Math.max(0, (ev.getY() - downY) / 2);
				// For example, a finger 300 px below downY gives pullDownY 150; with a 120 px
				// header that is RELEASE_TO_REFRESH.
				changeState(pullDownY >= refreshDist() ? RELEASE_TO_REFRESH : INIT);
				requestLayout();
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// A release past the threshold hands over to autoRefresh, which reopens the header
				// to exactly its height. Otherwise the header snaps shut.
				if (state == RELEASE_TO_REFRESH) {
					pullDownY = 0;
					autoRefresh();
				} else {
					pullDownY = 0;
					requestLayout();
				}
				return true;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The header is measured with no height limit, so its natural height becomes the refresh
		// distance; the content fills this layout's full height.
		refreshView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		pullableView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int pull = (int) pullDownY;
		// The header's bottom edge sits at the pull offset, so at pull 0 it lies just above the
		// visible area, and the content starts at the offset.
		refreshView.layout(0, pull - refreshView.getMeasuredHeight(), refreshView.getMeasuredWidth(), pull);
		pullableView.layout(0, pull, pullableView.getMeasuredWidth(), pull + pullableView.getMeasuredHeight());
	}

	/**
	 * Only onRefresh is called in this class, but implementers must still provide onLoadMore.
	 */
	public interface OnRefreshListener {
		/**
		 * 刷新操作
		 */
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		/**
		 * 加载操作
		 */
		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}
}
