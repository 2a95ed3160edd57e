/*
 * Lists the sport-mode records passed in the launching intent and draws the selected record's
 * per-minute entries as a filled line chart of either calories or steps. onCreate reads the intent
 * extras and picks the title and unit from the record type, then inflates the layout and builds
 * the views. initView fills the list and charts the first record, and tapping a row charts that
 * row's record instead. updateChartData builds the horizontal labels and the points. getPoint also
 * resets and widens the shared vertical range fields, which config then passes to the chart.
 */
package com.zenbeza.microcomm.healthy.main.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quavolix.chartview.ChartView;
import com.quavolix.chartview.ChartViewConfig;
import com.quavolix.chartview.KeduValue;
import com.quavolix.chartview.PointValue;
import com.zenbeza.bracelet.bean.SportModeBean;
import com.zenbeza.bracelet.bean.SportModeStepBean;
import com.zenbeza.microcomm.healthy.R;
import com.zenbeza.microcomm.healthy.base.BaseActivity;
import com.zenbeza.microcomm.healthy.main.adapter.SportModeStepAdapter;
import com.zenbeza.microcomm.healthy.util.DateTimeUtil;
import com.zenbeza.microcomm.healthy.util.StatusBarUtil;
import com.zenbeza.microcomm.healthy.util.StepDataConverterUtil;
import com.zenbeza.microcomm.healthy.view.TranTitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 运动模式(卡路里 步数) 的记录的图表显示
 */
public class SportModeStepActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "SportModeHeartActivity";

    private ListView listView;
    private SportModeStepAdapter adapter;

    private TranTitleView tranTitleView;
    private ChartView chartView;
    private List<KeduValue> listHorizontal;
    private List<PointValue> listPoint;
    private int mScreenWidth;
    private SportModeBean sportModeBean;
    private String title;
    private String table_title;


    /**
     * Deserialized from the intent extra "Sport_mode_step", so it is null when the extra is
     * absent; the adapter then gets null and no chart is drawn.
     */
    private List<SportModeBean> dataList;
    /**
     * 1001 selects calories and 1002 selects steps; any other value, including the default 0,
     * leaves title and table_title null and gives points no vertical value.
     */
    private int type;


    /**
     * Passed to the chart as the selected item; nothing in this class changes it, so it stays 0.
     */
    private int currentPosition = 0; //当前选中

    ////////////////////////////////////////////////////////////////////////////////////////////////
    private int maxValue = 6;
    /**
     * maxValue, minValue and vericalValue are shared with getPoint, which resets and widens them
     * on every chart update before config reads them.
     */
    private int minValue = 0;


    /**
     * Step between vertical labels; getPoint sets it from an integer division, so it is always a
     * whole number.
     */
    private float vericalValue = 1;


    ////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setImgTransparent(this);
        // Must run before initView, which reads title, dataList and type.
        getData();
        setContentView(R.layout.activity_sport_mode_steps);
        initView();
    }

    private void getData() {
        dataList = (List<SportModeBean>) getIntent().getSerializableExtra("Sport_mode_step");
        type = getIntent().getIntExtra("SPORT_RECORD_TYPE", 0);
        // Runs after type is read, because the switch depends on it.
        initType();
    }

    private void initType() {
        switch (type) {
            case 1001:  //卡路里
                title = getResources().getString(R.string.Calories);
                table_title = getResources().getString(R.string.movement_cal_unit);

                break;
            case 1002:  //步数
                title = getResources().getString(R.string.step_count);
                table_title = getResources().getString(R.string.step);

                break;
            default:
                break;
        }
    }


    private void initView() {
        tranTitleView = (TranTitleView) this.findViewById(R.id.step_title);
        tranTitleView.setTitle(title);
        tranTitleView.setRightBtnResources(-1);
        tranTitleView.setBackBtnResources(R.drawable.back_white_icon);
        tranTitleView.setBackListener(this);

        //表格
        chartView = (ChartView) this.findViewById(R.id.chartview);




        listView = (ListView) findViewById(R.id.steps_listview);
        adapter = new SportModeStepAdapter(mContext, dataList, type);
        listView.setAdapter(adapter);

        // The chart is only initialized when there is at least one record; with a null or empty
        // list it is left as the layout created it.
        if (null != dataList) {
            if (dataList.size() > 0) {
                sportModeBean = dataList.get(0);
                updateChartData(sportModeBean);
            }

        }

        /**
         * ListView的点击事件
         */
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Relies on list row positions matching dataList indices, since the adapter was
                // built from the same list.
                sportModeBean = dataList.get(position);
                updateChartData(sportModeBean);

            }
        });

    }


    /**
     * 刷新表格数据
     *
     * @param bean
     */

    private void updateChartData(SportModeBean bean) {
        if (null != bean) {
            mScreenWidth = getResources().getDisplayMetrics().widthPixels;
            listHorizontal = getHorizontalKedu(bean.getStepBeanList());
            // getPoint must run before config because it updates maxValue, minValue and
            // vericalValue, which are passed on the next line.
            listPoint = getPoint(bean.getStepBeanList());

            // Reads the current field values, so the range reflects only the record just passed
            // in.
            config(mScreenWidth, listHorizontal, listPoint, currentPosition, vericalValue, maxValue, minValue);
        }
    }

    /**
     * 生成图表的点集合(倒序), 并更新纵坐标范围
     */
    private List<PointValue> getPoint(List<SportModeStepBean> list) {
        List<PointValue> ListPointValue = new ArrayList<PointValue>();
        // Reset so that a record with small values does not keep a wider range left over from a
        // previously shown record.
        maxValue = 6;
        minValue = 0;
        vericalValue = 1;
        //表格纵坐标范围
        int tempMaxValue = maxValue;
        int tempMinValue = minValue;

        if (null != list) {
            // Walks the list from last to first, so point 0 is the list's last entry; j numbers
            // the points in the same order as the labels from getHorizontalKedu.
            for (int i = list.size() - 1, j = 0; i >= 0; i--) {
                SportModeStepBean bean = list.get(i);

                PointValue point = new PointValue();
                // A space is appended to the entry's date before it is stored on the point.
                String displayCurrentTime = bean.getDate() + " ";
                point.horizontal_value = j + "";
                point.date = displayCurrentTime;


                // For calories, the value is calories derived from the step count plus the entry's
                // heart-rate calories. For steps, it is the raw step count.
                if (type == 1001) {

                    //计算卡路里
                    int totalCal = StepDataConverterUtil.getCalByStep(bean.getStep()) + bean.getHrCalorie();

                    point.verical_value = String.valueOf(totalCal);

                    if (totalCal > tempMaxValue) {
                        tempMaxValue = totalCal;
                    }

                    if (totalCal < tempMinValue) {
                        tempMinValue = totalCal;
                    }
                } else if (type == 1002) {
                    point.verical_value = String.valueOf(bean.getStep());

                    if (bean.getStep() > tempMaxValue) {
                        tempMaxValue = bean.getStep();
                    }

                    if (bean.getStep() < tempMinValue) {
                        tempMinValue = bean.getStep();
                    }
                }

                // j is advanced for every entry, even when the type matches neither branch and the
                // point has no vertical value.
                j++;
                ListPointValue.add(point);
            }

            // The fields are updated only when this list extends the range beyond 0..6.
            if (tempMaxValue > maxValue) {
                maxValue = tempMaxValue;
                // minValue is still 0 here because it is updated below, so for example a maximum
                // of 100 gives 100 / 7 + 1 = 15, and seven rows of 15 reach 105, covering 100; a
                // maximum of 7 gives a step of 2.
                vericalValue = (maxValue - minValue) / 7 + 1;
            }

            // Only lowers the minimum when some value is negative; the range never narrows below
            // 0..6.
            if (tempMinValue < minValue) {
                minValue = tempMinValue;
            }

        }
        return ListPointValue;
    }

    /**
     * Builds one label per entry from its minute value, in the same reversed order as getPoint, so
     * label j sits under point j.
     */
    private List<KeduValue> getHorizontalKedu(List<SportModeStepBean> list) {
        List<KeduValue> ListKeduCanShu = new ArrayList<KeduValue>();

        if (null != list && list.size() > 0) {

            for (int i = list.size() - 1, j = 0; i >= 0; i--) {
                SportModeStepBean bean = list.get(i);

                KeduValue kedu = new KeduValue();
                String minutes = DateTimeUtil.convertIntTimeToStr(bean.getMinute());
                kedu.display_value = minutes;
                kedu.value = j + "";
                ListKeduCanShu.add(kedu);
                j++;
            }
        } else {
            // With no entries, ten placeholder labels 0 to 9 are used so the axis still has ticks,
            // while getPoint returns no points.
            for (int i = 0; i < 10; i++) {

                KeduValue kedu = new KeduValue();
                kedu.display_value = i + "";
                kedu.value = i + "";
                ListKeduCanShu.add(kedu);
            }
        }
        return ListKeduCanShu;
    }


    /**
     * 配置并初始化图表
     *
     * @param item_selection       默认选中第几项
     * @param vertical_dan_wei_jz  纵坐标单位增量
     * @param vertical_dan_wei_row 纵坐标单位结束数值
     */
    private void config(int width, List<KeduValue> ListKedu, List<PointValue> ListPoint, int item_selection,
                        float vertical_dan_wei_jz, int vertical_dan_wei_row, int minValue) {
        // Seven columns and seven rows, each column one seventh of the screen width and the
        // vertical labels starting at one eighth of it; for example, 1080 px gives 154 px columns
        // and a 135 px left margin. The vertical axis runs from 0 to the maximum in steps of the
        // increment.
        ChartViewConfig chartViewConfig = new ChartViewConfig();
        chartViewConfig
                .setCloumn(7)                         //表格横行份数
                .setRow(7)                            //表格纵列份数

                .setItem_height(80)
                .setItem_width(width / 7)             //表格宽度   也就是行内分为7分   每份都是宽度的1/7


                .setGrid_line_color(R.color.grid_line) //表格四周线颜色
                .setGrid_line_kedu_color(R.color.grid_line) //表格内线条颜色
                .setIsShowGridLine(true)
                .setIsShowGridHorizontalLine(true)  //是否画表格内横线
                .setIsShowGridVericalLine(true)   //是否画表格内纵线
                .setIsGridLinePathEffect(true)    //表格虚线段效果
                .setVerical_kedu_leftmargin(width / 8) //纵坐标单位起始坐标  (最左)
                .setVerical_unit_text(table_title)                //纵坐标单位
                .setVerical_unit_start(0)     //纵坐标单位开始数值   较小
                .setVerical_unit_end(vertical_dan_wei_row)        //纵坐标单位结束数值   较大
                .setVerical_unit_incremetal(vertical_dan_wei_jz)                 //纵坐标单位增量     也就是单位跨度
                .setVerical_lable_value_type(0)          //纵坐标单位类型

                .setVerical_need_to_fragment(false)                                //纵坐标是否需要除法

                .setVerical_unit_color(R.color.item_title)              //纵坐标单位颜色宽
                .setVerical_unit_lable_color(R.color.item_title)        //纵坐标单位颜色主
                .setVerical_unit_lable_sub_color(R.color.item_title)    //纵坐标单位颜色副

                .setVerical_kedu_line_show(false)                    //竖线_显示
                .setVerical_line_show(false)   //是否显示纵向轴线

                .setUnit_show(true)          //单位_显示
                .setHorizontal_line_show(true)             //设置是否显示横向轴线
                .setLableLine(true)


                .setListHorizontalKeduAndValueType(ListKedu, 0, "1")    //刻度集合

                .setHorizontal_kedu_line_show(false)       //设置是否显示刻度

                .setDrawCenterLine(false)
                .setListPoint(ListPoint)
                .setIsSmoothPoint(false)   //设置是否为曲线
                .setIsFillPointRegion(true)  //是否围起来

                //区域连线颜色
                .setRegion_connect_color(R.color.step_color)
                .setFill_color(getResources().getColor(R.color.step_color))
                .setIsFill(true) //设置是否填充

                .setPath_line_color(R.color.step_color)
                .setPoint_circle_color_interval(R.color.step_color)
                .setPoint_circle_color_outside(R.color.step_color)
                .setIsPointCircleIntervalStoke(false)//设置内环是否是实心的

                //水平轴单位不显示
                .setHorizontal_unit_text("")
                .setItemSelection(item_selection)
                .setSeclect_unit_lable_sub_color(R.color.step_color)
                .setIsShowGridViewGradient(false);

        // A new config is built and passed on every update, so each record's chart replaces the
        // previous one.
        chartView.init(chartViewConfig);

    }

    @Override
    public void onClick(View view) {
        // Only the title bar's left image closes the screen; clicks from other views are ignored.
        switch (view.getId()) {
            case R.id.tran_title_img_left:
                finish();
                break;
        }
    }

}
