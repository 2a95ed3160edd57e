/*
 * Renders SleepDataGraph for one night into a 480 by 100 bitmap with native graphics. It samples
 * pixels to check that each sleep part is drawn at the x of its time and in the colour of its
 * status, and that the gap between parts stays transparent.
 */
package com.zenbeza.microcomm.healthy.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.zenbeza.microcomm.healthy.bean.SleepData;
import com.zenbeza.microcomm.healthy.bean.SleepDataStatistics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** A night 22:00-06:00 drawn 1 px a minute: each part lies at its time, in its status colour. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SleepDataGraphTest {

    /**
     * Builds one sleep part from a start in minutes of the day, a length in minutes and a status
     * code.
     */
    private static SleepData.SleepDataBean part(int start, int duration, int status) {
        SleepData.SleepDataBean bean = new SleepData.SleepDataBean();
        bean.setStartTime(start);
        bean.setDuration(duration);
        bean.setStatus(status);
        return bean;
    }

    @Test
    public void drawsANight() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SleepDataStatistics night = new SleepDataStatistics();
        // Times are minutes from midnight; the night wraps past midnight, 1320 to 360, 480 minutes
        // in all, matching the 480 px width.
        night.startSleepTime = 22 * 60;
        night.endSleepTime = 6 * 60;
        night.hourData.add(part(22 * 60, 120, 1)); // 22:00-24:00
        night.hourData.add(part(2 * 60, 120, 2));  // 02:00-04:00
        SleepDataGraph graph = new SleepDataGraph(activity, null);
        graph.setData(night);
        // Measuring and laying out at 480 by 100 before drawing fixes the size the graph scales
        // its minutes to.
        graph.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        graph.layout(0, 0, 480, 100);
        Bitmap bitmap = Bitmap.createBitmap(480, 100, Bitmap.Config.ARGB_8888);
        graph.draw(new Canvas(bitmap));

        // x 60 is 23:00, inside the status 1 part; x 300 is 03:00, inside the status 2 part.
        int deep = bitmap.getPixel(60, 20), other = bitmap.getPixel(300, 20);
        assertEquals(0xff1d3f9e, deep);
        assertEquals(0xffa0c4ff, other);
        // Zero is a fully transparent pixel, where nothing was drawn.
        assertEquals(0, bitmap.getPixel(180, 20)); // awake 00:00-02:00
    }
}
