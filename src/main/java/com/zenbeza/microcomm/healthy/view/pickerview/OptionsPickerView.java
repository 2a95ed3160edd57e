/*
 * Single-wheel option picker on top of BasePickerView. The constructor inflates the options layout
 * into contentContainer, tags both buttons and routes them to onClick, and keeps the wheel. Until
 * setPicker supplies a list, the wheel has no adapter and draws nothing. On submit, onClick passes
 * the wheel's current index to the listener, and either button dismisses the overlay.
 */
package com.zenbeza.microcomm.healthy.view.pickerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.zenbeza.microcomm.healthy.R;
import com.zenbeza.microcomm.healthy.view.pickerview.adapter.ArrayWheelAdapter;
import com.zenbeza.microcomm.healthy.view.pickerview.lib.WheelView;
import com.zenbeza.microcomm.healthy.view.pickerview.view.BasePickerView;

import java.util.ArrayList;

/**
 * 条件选择器: one wheel of options; the listener gets the chosen index as options1.
 */
public class OptionsPickerView extends BasePickerView implements View.OnClickListener {
    private static final String TAG_SUBMIT = "submit";
    private static final String TAG_CANCEL = "cancel";
    private WheelView wv_option1;
    private OnOptionsSelectListener optionsSelectListener;

    public OptionsPickerView(Context context) {
        super(context);
        // findViewById below searches only contentContainer, so these ids must exist in this
        // inflated layout.
        LayoutInflater.from(context).inflate(R.layout.pickerview_options, contentContainer);
        View btnSubmit = findViewById(R.id.btnSubmit);
        // onClick tells the buttons apart by these tags, not by view id.
        btnSubmit.setTag(TAG_SUBMIT);
        View btnCancel = findViewById(R.id.btnCancel);
        btnCancel.setTag(TAG_CANCEL);
        btnSubmit.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        wv_option1 = (WheelView) findViewById(R.id.options1);
    }

    public void setPicker(ArrayList<String> optionsItems) {
        wv_option1.setAdapter(new ArrayWheelAdapter<String>(optionsItems));
        // Each new list starts at its first entry, and setCurrentItem never notifies a listener.
        wv_option1.setCurrentItem(0);
    }

    public void setCyclic(boolean cyclic) {
        wv_option1.setCyclic(cyclic);
    }

    @Override
    public void onClick(View v) {
        if (TAG_CANCEL.equals(v.getTag())) {
            dismiss();
            return;
        }
        if (optionsSelectListener != null) {
            // There is only one wheel, so the second and third arguments are always 0. With no
            // listener set, submit just dismisses.
            optionsSelectListener.onOptionsSelect(wv_option1.getCurrentItem(), 0, 0);
        }
        dismiss();
    }

    public interface OnOptionsSelectListener {
        public void onOptionsSelect(int options1, int option2, int options3);
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener optionsSelectListener) {
        this.optionsSelectListener = optionsSelectListener;
    }
}
