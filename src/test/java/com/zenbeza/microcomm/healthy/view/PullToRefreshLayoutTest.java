package com.zenbeza.microcomm.healthy.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbeza.microcomm.healthy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;


/** A pull past the head calls onRefresh; refreshFinish shows the result and closes the head. */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshLayoutTest {

    @Test
    public void pullRefreshesAndFinishSettles() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PullToRefreshLayout layout = new PullToRefreshLayout(activity, null);
        layout.addView(new ListView(activity));
        layout.onFinishInflate();
        activity.setContentView(layout);
        ShadowLooper.idleMainLooper();
        final int[] refreshes = {0};
        layout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                refreshes[0]++;
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            }
        });
        View head = layout.getChildAt(0);
        TextView state = (TextView) activity.findViewById(R.id.state_tv);
        float pull = head.getHeight() * 3;
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, 10 + pull / 2, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 10, 10 + pull, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 10, 10 + pull, 0));
        ShadowLooper.idleMainLooper();
        assertEquals(1, refreshes[0]);
        assertEquals(0, head.getTop());

        layout.refreshFinish(PullToRefreshLayout.SUCCEED);
        assertEquals(activity.getString(R.string.refresh_succeed), state.getText().toString());
        ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(activity.getString(R.string.pull_to_refresh), state.getText().toString());
        assertTrue(head.getBottom() <= 0);
    }
}
