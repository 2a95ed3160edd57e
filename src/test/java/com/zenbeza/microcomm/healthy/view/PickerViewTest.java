/*
 * Shows the height and weight pickers over a bare activity, drags the unit wheel one row with
 * synthetic touches, submits, and checks the array the listener receives after conversion to
 * imperial units. The shared result array holds whatever a listener was last given.
 */
package com.zenbeza.microcomm.healthy.view;

import static org.junit.Assert.assertArrayEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zenbeza.microcomm.healthy.R;
import com.zenbeza.microcomm.healthy.view.pickerview.HeightPickerView;
import com.zenbeza.microcomm.healthy.view.pickerview.WeightPickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Each picker hands back what the user chose. */
@RunWith(RobolectricTestRunner.class)
public class PickerViewTest {
    private Activity activity;
    /**
     * One-slot holder, since the anonymous listeners can only write through a final reference.
     */
    private final Object[] result = new Object[1];

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Drags a wheel by rows (positive = up, towards later items), as a finger does. */
    private void drag(View wheel, int rows, float textSize) {
        // Row height is density times text size times 1.8, e.g. 24 at density 1 gives 43.2 px, so
        // moving by rows times that shifts the wheel that many items.
        float rowHeight = activity.getResources().getDisplayMetrics().density * textSize * 1.8f;
        long t = SystemClock.uptimeMillis();
        // Down, move and up at one x, 50 ms apart, form one drag; moving up brings later items to
        // the centre.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 500, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 500 - rows * rowHeight, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 500 - rows * rowHeight, 0));
    }

    private View shown(int id) {
        return activity.findViewById(id);
    }

    @Test
    public void heightPickerConvertsToFeetAndInches() {
        HeightPickerView picker = new HeightPickerView(activity);
        picker.setPicker(1, 80, 0); // 180 cm
        picker.setOnHeightSelectListener(new HeightPickerView.OnHeightSelectListener() {
            @Override
            public void onHeightSelect(String[] content) {
                result[0] = content;
            }
        });
        picker.show();
        // One row on the unit wheel switches to feet and inches; 180 cm is 70.87 in, returned as 5
        // ft 10 with the fraction dropped.
        drag(shown(R.id.weight_unit), 1, 24);
        shown(R.id.btnSubmit).performClick();
        // The listener gets three strings: the two wheel values and the unit label.
        assertArrayEquals(new String[]{"5", "10", "ft in"}, (String[]) result[0]);
    }

    @Test
    public void weightPickerConvertsToPounds() {
        WeightPickerView picker = new WeightPickerView(activity);
        picker.setPicker(99, 5, 0); // 100.5 kg
        picker.setOnWeightSelectListener(new WeightPickerView.OnWeightSelectListener() {
            @Override
            public void onWeightSelect(String[] weights) {
                result[0] = weights;
            }
        });
        picker.show();
        // One row on the unit wheel switches to pounds before submitting.
        drag(shown(R.id.weight_unit), 1, 24);
        shown(R.id.btnSubmit).performClick();
        assertArrayEquals(new String[]{"220", "5", "lb"}, (String[]) result[0]);
    }
}
