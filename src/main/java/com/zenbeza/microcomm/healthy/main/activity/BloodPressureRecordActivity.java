/*
 * Shows the saved blood pressure readings for the default device as a two-line chart with a list
 * below it. readBloodPressureObject loads the serialized list, removes duplicates, sorts it,
 * writes it back and posts UPDATE_CHAT_VIEW. The handler then gives the list to the adapter,
 * rebuilds the axis ticks and points, selects the last point and reconfigures the chart. getPoint
 * also widens the maxValue, minValue and vericalValue fields, which config reads, so it must run
 * before config on each update.
 */
package com.zenbeza.microcomm.healthy.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quavolix.chartview.ChartViewConfig;
import com.quavolix.chartview.KeduValue;
import com.quavolix.chartview.OnChartViewChangeListener;
import com.quavolix.chartview.PointValue;
import com.quavolix.chartview.ScrollDirection;
import com.quavolix.chartview.TwoLineView;
import com.zenbeza.microcomm.healthy.R;
import com.zenbeza.microcomm.healthy.base.BaseActivity;
import com.zenbeza.microcomm.healthy.bean.BloodPressureData;
import com.zenbeza.microcomm.healthy.bean.DeviceBean;
import com.zenbeza.microcomm.healthy.main.adapter.BloodRessureAdapter;
import com.zenbeza.microcomm.healthy.util.BlueToothUtil;
import com.zenbeza.microcomm.healthy.util.DateTimeUtil;
import com.zenbeza.microcomm.healthy.util.DbUtil;
import com.zenbeza.microcomm.healthy.util.StatusBarUtil;
import com.zenbeza.microcomm.healthy.util.StorageUtil;
import com.zenbeza.microcomm.healthy.util.Utils;
import com.zenbeza.microcomm.healthy.view.TranTitleView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 血压历史记录
 */

public class BloodPressureRecordActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The only message code the handler acts on; it asks for the list and chart to be rebuilt from
     * dataList.
     */
    private static final int UPDATE_CHAT_VIEW = 0;
    private TranTitleView tranTitleView;

    private TwoLineView twoLineView;
    private TextView tv_date;
    private TextView tv_blood_pressure;
    private ListView listView;
    private BloodRessureAdapter adapter;
    private List<BloodPressureData> dataList = new ArrayList<BloodPressureData>();
    private DbUtil mDbUtil;
    private DeviceBean mDeviceBean;
    private BlueToothUtil mBlueToothUtil;
    private int mScreenWidth;
    private List<KeduValue> listHorizontal;
    private List<PointValue> listPoint;

    /**
     * The index of the selected chart point. It starts at 0 for the first configuration and is set
     * to the last point by the handler.
     */
    private int currentPosition = 0;  //配置最新一条数据
    /**
     * The vertical range starts at 70 to 130. getPoint only ever widens it and never narrows it,
     * and the fields keep their values across reloads.
     */
    private int maxValue = 130;
    private int minValue = 70;
    /**
     * The step between vertical labels; getPoint only ever raises it.
     */
    private float vericalValue = 10;
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == UPDATE_CHAT_VIEW){
                // The message can arrive after the activity is destroyed, and then the views must
                // not be touched.
                if(isDestroyed()){
                    return;
                }
                // readBloodPressureObject may have swapped dataList for a new list, so the current
                // list is passed to the adapter again here.
                adapter.setData(dataList);
                listHorizontal = getHorizontalKedu();
                listPoint = getPoint();
                if(listPoint == null){
                    return;
                }
                if (listPoint.size() > 0) {
                    // The last point comes from dataList.get(0), because getPoint walks dataList
                    // from its end back to its start.
                    currentPosition = listPoint.size() - 1;
                    // Point dates end with a space added in getPoint, so they are trimmed before
                    // parseInt.
                    tv_date.setText(DateTimeUtil.convertIntDateToStr(Integer.parseInt(listPoint.get(currentPosition).date.trim())));
                }
                config(mScreenWidth,listHorizontal,listPoint,currentPosition,vericalValue,maxValue,minValue);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blood_pressure_record);
        StatusBarUtil.setImgTransparent(this);
        initData();
        initView();
    }

    private void initData() {
        mBlueToothUtil = BlueToothUtil.getInstance(this.getApplication());
        mDbUtil = DbUtil.getInstance(mContext);
        mDeviceBean = mBlueToothUtil.getDefaultDevice();
    }

    private void initView() {
        tranTitleView = (TranTitleView) findViewById(R.id.blood_title);
        tranTitleView.setTitle(getString(R.string.bloodpressure));
        tranTitleView.setBackBtnResources(R.drawable.back_white_icon);
        tranTitleView.setRightBtnResources(-1);
        tranTitleView.setBackListener(this);



        // This runs before the views and the adapter are found. Any update it makes is only posted
        // to the handler, which runs after onCreate returns, when tv_date and the adapter exist.
        readBloodPressureObject();
        twoLineView = (TwoLineView) findViewById(R.id.twoLineView);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_blood_pressure = (TextView) findViewById(R.id.tv_blood_pressure);
        tv_blood_pressure.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.blood_listview);
        adapter = new BloodRessureAdapter(mContext, dataList);
        listView.setAdapter(adapter);
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        //长单位刻度
        listHorizontal = getHorizontalKedu();
        //点的集合
        listPoint = getPoint();
        //配置所有参数
        config(mScreenWidth,listHorizontal,listPoint,currentPosition,vericalValue,maxValue,minValue);
        //选中某一项时，更新日期
        twoLineView.setOnChartViewChangeListener(new OnChartViewChangeListener() {
            @Override
            public void onItemSelected(int position, Object value) {
                if (listPoint != null && listPoint.size() > 0) {
                    // The position the chart reports is used as an index into listPoint, which was
                    // built in the same order as the chart.
                    tv_date.setText(DateTimeUtil.convertIntDateToStr(Integer.parseInt(listPoint.get(position).date.trim())));
                }
            }

            @Override
            public void onChartViewScrolled(int scrollDistance) {

            }


            @Override
            public void onChartViewScrollDirection(ScrollDirection scrollDirection) {

            }

            @Override
            public void onIndicatorClick(int currentCol) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume means readings saved while another screen was open, such as
        // the measuring screen, show up on return. On first start the data is loaded twice, once
        // here and once from initView.
        readBloodPressureObject();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tran_title_img_left:
                finish();
                break;
            case R.id.tv_blood_pressure:
                startActivity(new Intent(BloodPressureRecordActivity.this, TestBloodPressActivity.class));
                break;
        }
    }

    private void readBloodPressureObject() {
        if (mDeviceBean != null) {
            // The key is the device address followed by "BloodPressureBean"; with no device or
            // nothing stored, the screen keeps its current data.
            Object obj = StorageUtil.readSerialObject(mContext, mDeviceBean.getAddress() + "BloodPressureBean");
            if (obj == null) {
                return;
            } else {
                List<BloodPressureData> tempList = (List<BloodPressureData>) obj;

                if (tempList != null) {
                    // dataList then points to a new list, which the handler passes to the adapter
                    // through setData.
                    //去掉重复的数据
                    List<BloodPressureData> temp = Utils.removeBloodPressureDuplicate(tempList);
                    dataList = temp;
                    // The sort uses BloodPressureData's natural order, and the ticks and points
                    // then read this order backwards.
                    Collections.sort(dataList);
                    // The de-duplicated, sorted list is written back so duplicates do not pile up
                    // in storage.
                    StorageUtil.writeSerialObject(mContext, dataList, mDeviceBean.getAddress() + "BloodPressureBean");
                    handler.sendEmptyMessage(UPDATE_CHAT_VIEW);
                }
            }

        }
    }

    /**
     * Returns one tick per reading, labelled with its minute value. The tick values are indexes
     * counted in the same backward order as getPoint, so tick i sits under point i. With no
     * readings it returns ten placeholder ticks labelled 0 to 9.
     */
    private List<KeduValue> getHorizontalKedu() {
        List<KeduValue> list = new ArrayList<KeduValue>();
        int index = 0;
        if (dataList != null && dataList.size() > 0) {
            for (int i = dataList.size() - 1; i >= 0; i--) {
                BloodPressureData bloodPressureData = dataList.get(i);
                KeduValue value = new KeduValue();
                value.display_value = DateTimeUtil.convertIntTimeToStr(bloodPressureData.getMinute());
                value.value = index + "";
                list.add(value);
                index++;
            }
        } else {
            for (int i = index; i < 10; i++) {
                KeduValue value = new KeduValue();
                value.display_value = i + "";
                value.value = i + "";
                list.add(value);
            }
        }

        return list;
    }


    private List<PointValue> getPoint() {
        List<PointValue> list = new ArrayList<PointValue>();
        int index = 0;
        if (dataList != null) {
            // These starting values are used only when dataList is empty. Otherwise the first
            // element's shrink and diastolic values replace them before the loop looks for the
            // largest shrink and smallest diastolic values.
            int min_max = 170;//初值
            int min = 30;
            if(dataList.size()>0){
                min_max = dataList.get(0).getShrink();
                min = dataList.get(0).getDiastolic();
            }
            for (int i = dataList.size() - 1; i >= 0; i--) {
                BloodPressureData bloodPressureData = dataList.get(i);
                PointValue value = new PointValue();
                String date = String.valueOf(bloodPressureData.getDate());
                date = date + " ";
                value.horizontal_value = "" + index;
                value.date = date;
                // The first line of the chart is the diastolic value and the second line is the
                // shrink value.
                value.verical_value = String.valueOf(bloodPressureData.getDiastolic());
                value.second_value = String.valueOf(bloodPressureData.getShrink());
                index++;
                list.add(value);
                if(min_max < bloodPressureData.getShrink()){
                    min_max = bloodPressureData.getShrink();
                }
                if(min > bloodPressureData.getDiastolic()){
                    min = bloodPressureData.getDiastolic();
                }
            }
            // The range is widened with a margin of 2. For example, a largest shrink of 150 gives
            // maxValue 152, and a smallest diastolic of 60 gives minValue 58. With no readings,
            // 170 and 30 give 172 and 28.
            if(min_max > maxValue){
                maxValue = min_max + 2;
            }
            if(min < minValue){
                minValue = min - 2;
            }
            // Integer division splits the range over the 8 chart rows. The defaults give (130 -
            // 70) / 8 + 1 = 8, which is below 10, so the step stays 10. The range 58 to 152 gives
            // 94 / 8 + 1 = 12, which raises the step to 12.
            int value = (maxValue - minValue)/8+1;
            Log.i("xwj", "value=" + value+"maxValue="+this.maxValue+"minValue="+minValue);
            if(value > vericalValue){
                vericalValue = value;
            }
        }
        return list;
    }


    //配置所有参数
    private void config(int mScreenWidth,List<KeduValue> listHorizontal,List<PointValue> listPoint,int currentPosition,float vericalValue,int maxValue,int minValue) {
        ChartViewConfig config = new ChartViewConfig();
        // With 7 columns, each a seventh of the screen width, seven readings show at a time. The
        // vertical axis runs from minValue to maxValue in steps of vericalValue. The parameters
        // shadow the fields of the same names, and every caller passes those fields.
        config.setCloumn(7).
                setRow(8).
                setItem_height(80).
                setItem_width(mScreenWidth / 7).
                setGrid_line_color(R.color.grid_line).
                setGrid_line_kedu_color(R.color.grid_line).
                setIsShowGridLine(true).
                setIsShowGridHorizontalLine(true).
                setIsShowGridVericalLine(true).
                setIsGridLinePathEffect(true).
                setVerical_kedu_leftmargin(mScreenWidth / 8).
                setVerical_unit_text("% ").//竖向的单位
                        setVerical_unit_start(minValue).
                        setVerical_unit_end(maxValue).
                        setVerical_unit_incremetal(vericalValue).
                        setVerical_lable_value_type(0).
                        setVerical_need_to_fragment(false).//是否支持分段
                        setVerical_unit_color(R.color.item_title).
                        setVerical_unit_lable_color(R.color.item_title).
                        setVerical_unit_lable_sub_color(R.color.item_title).
                        setVerical_kedu_line_show(false).
                        setVerical_line_show(false).
                        setUnit_show(true).
                        setHorizontal_line_show(true).
                        setLableLine(true).
                        setListHorizontalKeduAndValueType(listHorizontal, 0, "1").
                        setHorizontal_kedu_line_show(false).
                        setDrawCenterLine(false).
                        setListPoint(listPoint).
                        setIsSmoothPoint(false).
                        setIsFillPointRegion(true).
                        setRegion_connect_color(R.color.heartrate_color).
                        setFill_color(0xff00ff00).
                        setIsFill(true).
                        setPath_line_color(R.color.heartrate_color).
                        setSecPoint_circle_color_interval(R.color.step_color).
                        setSecPoint_circle_color_outside(R.color.step_color).
                        setSecPath_line_color(R.color.step_color).
                        setPoint_circle_color_interval(R.color.heartrate_color).
                        setPoint_circle_color_outside(R.color.heartrate_color).
                        setIsPointCircleIntervalStoke(false).
                        setHorizontal_unit_text("").
                        setItemSelection(currentPosition).
                        setSeclect_unit_lable_sub_color(R.color.heartrate_color).
                        setIsShowGridViewGradient(false);
        // A new config object is built and applied on every update, so no settings carry over from
        // an earlier configuration.
        twoLineView.init(config);
    }
}
