/*
 * Date or time picker overlay. The constructor inflates the time dialog into contentContainer,
 * wires both buttons to onClick, builds a cyclic WheelTime over the timepicker view, and then
 * selects the current time. setTime loads a Calendar's fields into the wheels. On submit, onClick
 * turns WheelTime.getTime's text back into a Date through WheelTime.dateFormat and hands it to the
 * listener.
 */
package com.zenbeza.microcomm.healthy.view.pickerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.zenbeza.microcomm.healthy.R;
import com.zenbeza.microcomm.healthy.view.pickerview.view.BasePickerView;
import com.zenbeza.microcomm.healthy.view.pickerview.view.WheelTime;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间选择器
 */
public class TimePickerView extends BasePickerView implements View.OnClickListener {
    public enum Type {
        YEAR_MONTH_DAY, HOURS_MINS
    }// 选择模式，年月日，时分

    private static final String TAG_SUBMIT = "submit";
    private static final String TAG_CANCEL = "cancel";
    /**
     * Year wheel bounds: index 0 is 1900, so 2024 sits at index 124.
     */
    private static final int START_YEAR = 1900, END_YEAR = 2100;
    private WheelTime wheelTime;
    private OnTimeSelectListener timeSelectListener;

    public TimePickerView(Context context, Type type) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.pickerview_time_dialog, contentContainer);
        View btnSubmit = findViewById(R.id.btnSubmit);
        btnSubmit.setTag(TAG_SUBMIT);
        View btnCancel = findViewById(R.id.btnCancel);
        btnCancel.setTag(TAG_CANCEL);
        btnSubmit.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        wheelTime = new WheelTime(findViewById(R.id.timepicker), type, true, START_YEAR, END_YEAR);
        setTime(null);
    }

    /**
     * 设置选中时间, null = now
     */
    public void setTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            calendar.setTime(date);
        }
        // Calendar.MONTH is 0-based (March is 2), which is what WheelTime.setPicker expects.
        wheelTime.setPicker(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE));
    }

    /**
     * 设置是否循环滚动
     */
    public void setCyclic(boolean cyclic) {
        wheelTime.setCyclic(cyclic);
    }

    @Override
    public void onClick(View v) {
        if (TAG_CANCEL.equals(v.getTag())) {
            dismiss();
            return;
        }
        if (timeSelectListener != null) {
            try {
                // In HOURS_MINS mode the hidden date wheels still hold what setTime gave them, so
                // the Date carries that day.
                timeSelectListener.onTimeSelect(WheelTime.dateFormat.parse(wheelTime.getTime()));
            } catch (ParseException e) {
                // If parsing fails, the listener is skipped but the picker is still dismissed.
                e.printStackTrace();
            }
        }
        dismiss();
    }

    public interface OnTimeSelectListener {
        public void onTimeSelect(Date date);
    }

    public void setOnTimeSelectListener(OnTimeSelectListener timeSelectListener) {
        this.timeSelectListener = timeSelectListener;
    }
}
