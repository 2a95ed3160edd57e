/*
 * Shows a picker with a value wheel offering 100 to 1000 in steps of 100 and a unit wheel offering
 * "m" and "ft". The constructor runs initView, initData and setPicker in that order, because
 * setPicker needs both the wheels found in initView and the lists built in initData. Pressing
 * submit reads both wheels into a two-element string array for the registered
 * OnAreaSelectListener, and either button then dismisses the picker. Changing the unit only moves
 * the unit wheel; the value list stays the same.
 */
package com.zenbeza.microcomm.healthy.view.pickerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zenbeza.microcomm.healthy.R;
import com.zenbeza.microcomm.healthy.view.pickerview.adapter.ArrayWheelAdapter;
import com.zenbeza.microcomm.healthy.view.pickerview.lib.WheelView;
import com.zenbeza.microcomm.healthy.view.pickerview.listener.OnItemSelectedListener;
import com.zenbeza.microcomm.healthy.view.pickerview.view.BasePickerView;

import java.util.ArrayList;

public class AreaPickerView extends BasePickerView implements View.OnClickListener {
    private static final String TAG_SUBMIT = "submit";
    private static final String TAG_CANCEL = "cancel";

    private OnAreaSelectListener areaSelectListener;

    private View btnSubmit, btnCancel;
    private TextView tvTitle;
    private Context mContext;

    private WheelView wv_one;
    private WheelView wv_unit;

    private ArrayList<String> list_unit;
    private ArrayList<String> list_one;
    private ArrayList<String> in;
    private ArrayList<String> ft;


    public AreaPickerView(Context context) {
        super(context);
        this.setCancelable(true);
        this.mContext = context;
        initView();
        initData();
        setPicker();
    }

    private void initView() {

        // Inflates into contentContainer from BasePickerView, so the findViewById lookups below
        // can find these ids.
        LayoutInflater.from(mContext).inflate(R.layout.pickerview_area, contentContainer);

        // -----确定和取消按钮
        btnSubmit = findViewById(R.id.btnSubmit);
        // onClick tells the two buttons apart only by these tag strings, so the tags must be set
        // before any click.
        btnSubmit.setTag(TAG_SUBMIT);
        btnCancel = findViewById(R.id.btnCancel);
        btnCancel.setTag(TAG_CANCEL);
        btnSubmit.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        // 顶部标题
        tvTitle = (TextView) findViewById(R.id.tvTitle);

        // ----转轮
        final View optionsPicker = findViewById(R.id.areapicker);

        // Both wheels are looked up inside the areapicker container of the inflated layout.
        wv_one = (WheelView) optionsPicker.findViewById(R.id.wv_one);
        wv_unit = (WheelView) optionsPicker.findViewById(R.id.wv_unit);


    }

    private void initData() {

        list_one = new ArrayList<String>();
        // Produces "100", "200" up to "1000": i = 0 gives 100 and i = 9 gives 1000, so wheel index
        // n stands for (n + 1) * 100.
        for (int i = 0; i < 10; i++)
            list_one.add((100 + i * 100) + "");
        list_unit = new ArrayList<String>();
        // Index 0 is "m" and index 1 is "ft"; setEnglishSystem and onClick depend on this order.
        list_unit.add("m");
        list_unit.add("ft");




    }

    /**
     * 设置二级选项的数据
     */
    @SuppressWarnings("unchecked")
    public void setPicker() {

        wv_one.setAdapter(new ArrayWheelAdapter<String>(list_one));
        // Index 5 preselects "600".
        wv_one.setCurrentItem(5);
        wv_one.setCyclic(false);


        wv_unit.setAdapter(new ArrayWheelAdapter<String>(list_unit));
        wv_unit.setCurrentItem(0);
        wv_unit.setCyclic(false);

        OnItemSelectedListener listener = new OnItemSelectedListener() {

            public void onItemSelected(int index) {

            }
        };
        wv_unit.setOnItemSelectedListener(listener);
        wv_one.setTextSize(24);
        wv_unit.setTextSize(24);

    }


    /**
     * 0为公制，1为英制
     */
    public void setEnglishSystem(boolean measureSystem) {
          // true selects index 0 ("m") and false selects index 1 ("ft"); the value wheel keeps its
          // index, so the number is not converted.
          wv_unit.setCurrentItem(measureSystem ? 0 : 1);
    }


    @Override
    public void onClick(View v) {
        String tag = (String) v.getTag();
        if (tag.equals(TAG_CANCEL)) {
            dismiss();
            return;
        } else {
            // Without a listener, submit just dismisses.
            if (areaSelectListener != null) {
                // content[0] holds the value string and content[1] the unit label; for example,
                // value index 5 and unit index 0 give {"600", "m"}.
                String[] content = new String[2];
                if (wv_unit.getCurrentItem() == 0) {
                    content[0] = list_one.get(wv_one.getCurrentItem());

                } else {
                    content[0] = list_one.get(wv_one.getCurrentItem());
                }

                content[1] = list_unit.get(wv_unit.getCurrentItem());
                areaSelectListener.onAreaSelect(content);
            }
            dismiss();
            return;
        }
    }

    /**
     * Replaces any earlier listener; passing null makes submit only dismiss.
     */
    public void setOnAreaSelectListener(OnAreaSelectListener areaSelectListener) {
        this.areaSelectListener = areaSelectListener;
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    /**
     * Receives the two-element array built in onClick, with the value first and the unit label
     * second.
     */
    public interface OnAreaSelectListener {
        public void onAreaSelect(String[] content);
    }
}
