/*
 * Shows the stored blood-oxygen readings of the default bracelet as a scrollable line chart above
 * a list. Each onResume calls readOxygenData, which loads the serialized readings saved under the
 * device address, removes duplicates, sorts them, writes them back and posts UPDATE_CHAT_VIEW. The
 * handler then gives the list to the adapter and rebuilds the chart. getHorizontalKedu and
 * getPoint turn dataList into labels and points, and config wraps them with fixed styling into a
 * ChartViewConfig. Both builders walk dataList from last to first, so chart index 0 is the last
 * element after sorting.
 */
package com.zenbeza.microcomm.healthy.main.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quavolix.chartview.ChartView;
import com.quavolix.chartview.ChartViewConfig;
import com.quavolix.chartview.KeduValue;
import com.quavolix.chartview.OnChartViewChangeListener;
import com.quavolix.chartview.PointValue;
import com.quavolix.chartview.ScrollDirection;
import com.zenbeza.bracelet.bean.BloodOxygenBean;
import com.zenbeza.bracelet.bean.BloodOxygenData;
import com.zenbeza.microcomm.healthy.R;
import com.zenbeza.microcomm.healthy.base.BaseActivity;
import com.zenbeza.microcomm.healthy.bean.DeviceBean;
import com.zenbeza.microcomm.healthy.main.adapter.OxygenAdapter;
import com.zenbeza.microcomm.healthy.util.BlueToothUtil;
import com.zenbeza.microcomm.healthy.util.DateTimeUtil;
import com.zenbeza.microcomm.healthy.util.DbUtil;
import com.zenbeza.microcomm.healthy.util.Lug;
import com.zenbeza.microcomm.healthy.util.StatusBarUtil;
import com.zenbeza.microcomm.healthy.util.StorageUtil;
import com.zenbeza.microcomm.healthy.util.Utils;
import com.zenbeza.microcomm.healthy.view.TranTitleView;
import com.zenbeza.sdk.BloodOxygenObserver;
import com.zenbeza.sdk.DeviceStateObserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OxygenRecordActivity extends BaseActivity implements View.OnClickListener, BloodOxygenObserver, DeviceStateObserver {
    private TranTitleView tranTitleView;
    private ChartView chartView;
    private List<PointValue> listPoint;
    private List<KeduValue> listHorizontal;
    private TextView tv_date;
    private BlueToothUtil mBlueToothUtil;
    private DbUtil mDbUtil;
    private DeviceBean mDeviceBean;
    private OxygenAdapter adapter;
    private ListView listView;
    /**
     * Starts as an empty list, so the first chart drawn in initView has blank labels and no
     * points. readOxygenData later replaces this reference, and the handler hands the new list to
     * the adapter through setData.
     */
    private List<BloodOxygenBean> dataList = new ArrayList<>();
    private List<PointValue> mListPoint;
    private int mScreenWidth;
    /**
     * Selected chart item. It stays 0 until a refresh that has points moves it to the highest
     * index.
     */
    private int currentPosition = 0;
    /**
     * Passed to config as the top of the vertical axis. With the fixed start of 94 and a step of
     * vericalValue = 1, the axis runs 94, 95, … 100.
     */
    private int maxValue = 100;
    private int minValue = 94;
    private float vericalValue = 1;

    private static final int UPDATE_CHAT_VIEW = 0;

    private TextView textView;

    /**
     * The handler is bound to the looper of the thread that builds the activity, which is the main
     * thread, so the adapter and chart updates below run where views may be touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == UPDATE_CHAT_VIEW) {
                // The message can still arrive after the activity has been destroyed, and the
                // views are not touched then.
                if (isDestroyed()) {
                    return;
                }
                adapter.setData(dataList);
                listHorizontal = getHorizontalKedu();
                listPoint = getPoint();
                if (listPoint == null) {
                    return;
                }
                // If the list is empty, the previous selection is kept. With 5 readings the
                // selection becomes index 4, which getPoint built from dataList element 0.
                if (listPoint.size() > 0) {
                    currentPosition = listPoint.size() - 1;
                }
                config(mScreenWidth, listHorizontal, listPoint, currentPosition, vericalValue, maxValue, minValue);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setImgTransparent(this);
        setContentView(R.layout.activity_oxygen_record);

        initData();

        initView();
    }

    private void initData() {
        mBlueToothUtil = BlueToothUtil.getInstance(getApplication());
        mDbUtil = DbUtil.getInstance(mContext);
        mDeviceBean = mBlueToothUtil.getDefaultDevice();
    }

    private void initView() {
        tranTitleView = (TranTitleView) findViewById(R.id.oxygen_title);
        tranTitleView.setTitle(getString(R.string.main_bloodoxygen));
        tranTitleView.setRightBtnResources(-1);
        tranTitleView.setBackBtnResources(R.drawable.back_white_icon);
        tranTitleView.setBackListener(this);
        textView=tranTitleView.getBgTextView();
        tv_date = (TextView) findViewById(R.id.tv_date);
        chartView = (ChartView) findViewById(R.id.chartview);
        chartView.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.oxygen_listview);
        adapter = new OxygenAdapter(mContext, dataList);
        listView.setAdapter(adapter);
        DisplayMetrics metric = getResources().getDisplayMetrics();
        // Screen width in pixels sets the chart layout: on a 1080 px screen each of the 7 columns
        // is 154 px wide and the vertical labels sit 135 px from the left.
        mScreenWidth = metric.widthPixels;

        // dataList is still empty here, so this gives ten blank placeholder labels and an empty
        // point list, and the grid is drawn before any data loads.
        listHorizontal = getHorizontalKedu();

        listPoint = getPoint();
        config(mScreenWidth, listHorizontal, listPoint, currentPosition, vericalValue, maxValue, minValue);

        chartView.setOnChartViewChangeListener(new OnChartViewChangeListener() {
            @Override
            public void onChartViewScrolled(int currentDistance) {

            }

            @Override
            public void onChartViewScrollDirection(ScrollDirection direction) {

            }


            @Override
            public void onIndicatorClick(int currentClickIndex) {

            }

            @Override
            public void onItemSelected(int currentSelected, Object currentSelectedObject) {

            }
        });
    }

    /**
     * 读取本地血氧数据
     */
    private void readOxygenData() {
        // Without a default device nothing is loaded and the chart keeps what it last showed.
        if (mDeviceBean == null) {
            return;
        }
        // The same key is used to read and to write back, so the compacted list replaces the
        // stored one.
        String key = mDeviceBean.getAddress() + "BloodOxygenBean";
        // The first read only tests whether anything is stored; the second read below fetches it.
        if (StorageUtil.readSerialObject(mContext, key) == null) {
            return;
        }
        // The cast is unchecked: only a stored object that is not a List fails here, and element
        // types are checked only when the elements are used.
        List<BloodOxygenBean> bloodOxygenDatas = (List<BloodOxygenBean>) StorageUtil.readSerialObject(mContext, key);

        dataList = new ArrayList<>();

        Lug.i("xwj", new Gson().toJson(bloodOxygenDatas));
        // Collections.sort needs BloodOxygenBean to be Comparable and the returned list to be
        // mutable, because it sorts in place.
        dataList = Utils.removeOxygenDuplicate(bloodOxygenDatas);
        Collections.sort(dataList);
        // The deduplicated, sorted list is saved back, so later reads start from the compacted
        // data.
        StorageUtil.writeSerialObject(mContext, dataList, key);

        // The refresh is posted, so it runs on the main thread after onResume has returned.
        handler.sendEmptyMessage(UPDATE_CHAT_VIEW);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Readings are reloaded on every resume, so returning from another screen shows newly
        // stored data.
        readOxygenData();
    }

    @Override
    public void onClick(View v) {
        // Only the title's back image finishes the activity; chart clicks also arrive here but
        // match no branch.
        if (v.getId() == R.id.tran_title_img_left) {
            this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 获取水平刻度
     */
    private List<KeduValue> getHorizontalKedu() {

        List<KeduValue> list = new ArrayList<>();

        // With no readings, ten labels with values "0" to "9" and empty text keep the horizontal
        // axis populated.
        if (dataList == null || dataList.size() <= 0) {
            for (int i = 0; i < 10; i++) {
                KeduValue vlaue = new KeduValue();
                vlaue.display_value = "";
                vlaue.value = "" + i;
                list.add(vlaue);
            }
        } else {
            int index = 0;
            // Walks backwards, so label index k comes from element size-1-k; with 3 readings,
            // label 0 is element 2 and label 2 is element 0.
            for (int i = dataList.size() - 1; i >= 0; i--) {
                BloodOxygenBean data = dataList.get(i);
                int time = data.getMinute();
                KeduValue vlaue = new KeduValue();
                // The reading's minute value is turned into display text by DateTimeUtil.
                vlaue.display_value = DateTimeUtil.convertIntTimeToStr(time);
                vlaue.value = index + "";
                list.add(vlaue);
                index++;
            }
        }

        return list;
    }


    /**
     * 获取点的数据
     */
    private List<PointValue> getPoint() {

        List<PointValue> list = new ArrayList<>();


        // A null list yields no points; an empty list also yields none, because the loop does not
        // run.
        if (dataList != null) {

            int index = 0;
            for (int i = dataList.size() - 1; i >= 0; i--) {
                BloodOxygenBean data = dataList.get(i);
                PointValue value = new PointValue();
                String date=data.getDate()+" ";

                // horizontal_value uses the same reversed index as getHorizontalKedu, so each
                // point lines up with its time label.
                value.horizontal_value = "" + index;
                value.date = date;
                value.verical_value = String.valueOf(data.getBloodOxygen());
                index++;
                list.add(value);
            }

        }

        return list;
    }


    /**
     * 配置参数
     */
    private void config(int screenWidth, List<KeduValue> listHorizontalKedu,
                        List<PointValue> listPoint, int currentSelectItem, float oneSpaceRealValu,
                        int maxVerticalValue, int minVerticalValue) {
        // The layout is 7 columns by 7 rows of 80 px, with each column one seventh of the screen
        // width. The vertical axis starts at a fixed 94 and ends at maxVerticalValue, and colors
        // are given as resource ids.
        ChartViewConfig config = new ChartViewConfig();
        config.setCloumn(7)
                .setRow(7)
                .setItem_height(80)//表格行高
                .setItem_width(screenWidth / 7)//表格列宽
                .setGrid_line_color(R.color.grid_line)
                .setGrid_line_kedu_color(R.color.grid_line)
                .setIsShowGridLine(true)//显示水平竖直网格线
                .setIsShowGridHorizontalLine(true)//显示水平网格线
                .setIsShowGridVericalLine(true)//显示竖直网格线
                .setIsGridLinePathEffect(true)//显示虚线

                .setVerical_kedu_leftmargin(screenWidth / 8) //设置垂直刻度线距离控件左侧的长度
                .setVerical_unit_text("% ")//纵向刻度文字
                .setVerical_unit_start(94)//表格起始刻度
                .setVerical_unit_end(maxVerticalValue)//表格终点刻度
                .setVerical_unit_incremetal(oneSpaceRealValu)//表格间隔刻度(间隔的实际数据)
                .setVerical_lable_value_type(0)
                .setVerical_need_to_fragment(false)
                .setVerical_unit_color(R.color.item_title)
                .setVerical_unit_lable_color(R.color.item_title)
                .setVerical_unit_lable_sub_color(R.color.item_title)
                .setVerical_kedu_line_show(false)//是否显示垂直方向的刻度线

                .setVerical_line_show(false) //纵向方向线
                .setUnit_show(true)//单位刻度文本是否显示
                .setHorizontal_line_show(true)//横向方向线
                .setLableLine(true)//横向标签文字是否显示加线效果
                .setListHorizontalKeduAndValueType(listHorizontalKedu, 0, "1")//横向标签刻度
                .setHorizontal_kedu_line_show(false)//是否显示水平方向的刻度线

                .setDrawCenterLine(false)//绘制中心线，横或竖
                .setListPoint(listPoint)//集合点
                .setIsSmoothPoint(false)//折线是否曲折
                .setIsFillPointRegion(true)//是否填充点与底部的区域
                .setRegion_connect_color(R.color.heartrate_color)//设置填充区域的颜色
                .setFill_color(-16711936)//折线图形下面区域填充颜色

                .setIsFill(true)//是否填充折线到底部
                .setPath_line_color(R.color.heartrate_color)//路径线条颜色
                .setPoint_circle_color_interval(R.color.heartrate_color)//点内部圆颜色
                .setPoint_circle_color_outside(R.color.heartrate_color)//点外部圆颜色
                .setIsPointCircleIntervalStoke(false)//点内部圆是否是内空或者实心，true就是内空的
                .setHorizontal_unit_text("")//横向刻度文字的后缀单位
                .setItemSelection(currentSelectItem)
                .setSeclect_unit_lable_sub_color(R.color.heartrate_color)
                .setIsShowGridViewGradient(false); //是否显示表格渐变色块
        // A new config is built and passed to init on every refresh, so the chart is fully
        // re-initialized rather than updated.
        chartView.init(config);
    }

    @Override
    public void blueToothClose() {

    }

    @Override
    public void onBloodOxygenChange(BloodOxygenData bloodOxygenData) {

    }

    @Override
    public void connected() {

    }

    @Override
    public void disConnected() {

    }

    @Override
    public void connecting() {

    }
}
