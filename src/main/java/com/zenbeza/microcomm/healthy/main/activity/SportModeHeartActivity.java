/*
 * Plots the heart-rate readings of one sport session, chosen from the list SportModeActivity
 * passes in the "Sport_mode_hearts" extra. The list is read before the layout is set, shown in a
 * ListView, and its first session is charted at once. Tapping a row charts that row instead. For
 * each chart, getHorizontalKedu builds the time ticks, getPoint builds the points and recomputes
 * the vertical bounds, and config hands both to the ChartView.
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
import com.zenbeza.bracelet.bean.HeartRateBean;
import com.zenbeza.bracelet.bean.SportModeBean;
import com.zenbeza.microcomm.healthy.R;
import com.zenbeza.microcomm.healthy.base.BaseActivity;
import com.zenbeza.microcomm.healthy.main.adapter.SportModeHRAdapter;
import com.zenbeza.microcomm.healthy.util.DateTimeUtil;
import com.zenbeza.microcomm.healthy.util.StatusBarUtil;
import com.zenbeza.microcomm.healthy.view.TranTitleView;

import java.util.ArrayList;
import java.util.List;

public class SportModeHeartActivity extends BaseActivity implements View.OnClickListener{

	private final static String TAG = "SportModeHeartActivity";
	
	private TranTitleView tranTitleView;
	private ChartView chartView;
	
	private List<SportModeBean> dataList;
	private SportModeBean sportModeBean ; 
	/**
	 * Nothing in this class changes it, so config always selects item 0.
	 */
	private int currentPosition = 0;
	private int mScreenWidth;//屏幕宽度
	private List<KeduValue> listHorizontal;
	private List<PointValue> listPoint;
	private ListView listView;
	private SportModeHRAdapter adapter;
	/**
	 * Chart bounds start at 40..120. getPoint resets them for each record and widens them to
	 * fit that record's readings.
	 */
	private int maxValue = 120;
	private int minValue = 40;
	/**
	 * Vertical tick step. It stays 15 unless getPoint widens the range.
	 */
	private float vericalValue = 15;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.setImgTransparent(this);
		// Read before initView, which builds the adapter and the first chart from dataList.
		getData();
		setContentView(R.layout.activity_sport_mode_heartrate);
		initView();
	}
	
	private void getData() {
		dataList = (List<SportModeBean>) getIntent().getSerializableExtra("Sport_mode_hearts");
	}

	private void initView() {
		tranTitleView = (TranTitleView) findViewById(R.id.heartrate_title);
		tranTitleView.setTitle(getString(R.string.main_rate));
		tranTitleView.setRightBtnResources(-1);
		tranTitleView.setBackBtnResources(R.drawable.back_white_icon);
		tranTitleView.setBackListener(this);
		chartView = (ChartView) findViewById(R.id.chartview);
		listView = (ListView) findViewById(R.id.heartRate_listview);
		// The adapter gets dataList even when the extra is absent. A chart is drawn only for a
		// non-empty list.
		adapter = new SportModeHRAdapter(mContext, dataList);
		listView.setAdapter(adapter);
		
		if (dataList != null && dataList.size() > 0) {
			sportModeBean = dataList.get(0) ; 
			updateChartData(sportModeBean);
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {				
				// Row positions index dataList directly, since it is the list the adapter shows.
				sportModeBean = dataList.get(position);
				updateChartData(sportModeBean);
			}
		});
	}

	/**
	 * getPoint must run before config because it rewrites maxValue and vericalValue, and their new
	 * values are passed as arguments. A null bean leaves the previous chart in place.
	 */
	private void updateChartData(SportModeBean sportModeBean) {
		if (sportModeBean != null) {
			mScreenWidth = getResources().getDisplayMetrics().widthPixels; 
			listHorizontal = getHorizontalKedu(sportModeBean.getHeartRateBeanList()); 
			listPoint = getPoint(sportModeBean.getHeartRateBeanList());
			config(mScreenWidth, listHorizontal, listPoint, currentPosition,vericalValue,maxValue,minValue); 
		}
	}
	
	/**
	 * Keeps only readings above 40, so zero placeholders are not plotted. The x position still
	 * advances for skipped readings. minHeartRate starts at 40 and only larger values are kept, so
	 * the lower bound stays 40.
	 */
	private List<PointValue> getPoint(List<HeartRateBean> list){
		List<PointValue> listPointValue = new ArrayList<PointValue>();
		maxValue = 120;
		minValue = 40;
		vericalValue = 15;
		int maxHeartRate = maxValue;
		int minHeartRate = minValue;
		if (list != null) {
			// Walks the list from its last entry, so that entry gets x = 0. x counts every reading,
			// kept or not. Example: readings [70, 0, 80] give 80 at x=0 and 70 at x=2, matching
			// the three ticks 0..2 that getHorizontalKedu makes for the same list.
			for (int i = list.size() - 1,horizontalValue = 0; i >= 0; i--,horizontalValue++) {
				HeartRateBean heartRateBean = list.get(i); 
				if(heartRateBean.getHeartRate()>40){
					PointValue pointValue = new PointValue();
					String date= heartRateBean.getDate()+" ";
					pointValue.horizontal_value=horizontalValue+"";
					pointValue.date = date;
					pointValue.verical_value = String.valueOf(heartRateBean.getHeartRate());
					listPointValue.add(pointValue);
					if(heartRateBean.getHeartRate() > maxHeartRate){
						maxHeartRate = heartRateBean.getHeartRate();
					}
					if(heartRateBean.getHeartRate() < minHeartRate){
						minHeartRate = heartRateBean.getHeartRate();
					}
				}
			}
			if(maxHeartRate>maxValue){
				maxValue = maxHeartRate;
			}
			if(minHeartRate<minValue){
				minValue = minHeartRate;
			}
			// Example: readings peaking at 190 raise maxValue to 190, and the integer step becomes
			// (190-40)/7 + 1 = 22, so seven steps from 40 reach 194, above the peak. With every
			// reading between 41 and 120 the step stays 15.
			if(maxValue>120 || minValue<40){
			vericalValue = (maxValue-minValue)/7 + 1;
				}
		}
		return listPointValue;
	}
	
	/**
	 * Makes one tick per reading, starting from the list's last entry at value 0. Each tick is
	 * labelled with its reading's minute, formatted by convertIntTimeToStr. A null or empty list
	 * gives ten placeholder ticks labelled 0 to 9, so the chart still has an axis.
	 */
	private List<KeduValue> getHorizontalKedu(List<HeartRateBean> list){
		List<KeduValue> keduValues = new ArrayList<KeduValue>();
		if (list != null&&list.size()>0) {
			for (int i = list.size() - 1,horizontalValue = 0; i >= 0; i--) {
				HeartRateBean heartRateBean = list.get(i); 
				KeduValue keduValue = new KeduValue();
				keduValue.display_value=DateTimeUtil.convertIntTimeToStr(heartRateBean.getMinute());
				keduValue.value=horizontalValue+"";
				horizontalValue ++;
				keduValues.add(keduValue);
			}
		}else{
			for (int i = 0; i < 10; i++) {
				KeduValue keduValue = new KeduValue();
				keduValue.display_value=i+"";
				keduValue.value=i+"";
				keduValues.add(keduValue);
			}
		}
		return keduValues;
	}
	
	/**
	 * Columns are screenWidth/7 wide, so seven ticks fill the width. The vertical axis runs from a
	 * fixed 40 to maxValue in vericalValue steps.
	 */
	private void config(int screenWidth,List<KeduValue> list,List<PointValue> listPonit,int currentHour,float vericalValue,int maxValue,int minValue){
		ChartViewConfig chartViewConfig = new ChartViewConfig();
		chartViewConfig
		.setCloumn(7).setRow(7).setItem_height(80).setItem_width(screenWidth/7)
		.setGrid_line_color(R.color.grid_line)
		.setGrid_line_kedu_color(R.color.grid_line)

		.setIsShowGridLine(true)
		.setIsShowGridHorizontalLine(true)
		.setIsShowGridVericalLine(true)
		.setIsGridLinePathEffect(true)//是否虚线
		.setVerical_kedu_leftmargin(screenWidth/8)
		.setVerical_unit_text(getString(R.string.heartRate_unit))
		.setVerical_unit_start(40)
		.setVerical_unit_end(maxValue)
		.setVerical_unit_incremetal(vericalValue)
		.setVerical_lable_value_type(0)
		.setVerical_need_to_fragment(false)//是否需要对值处理，为false，不适用subDecmial方法
		.setVerical_unit_color(R.color.item_title)//刻度和返回标题文字颜色
	 	.setVerical_unit_lable_color(R.color.item_title)//显示值文字颜色
	 	.setVerical_unit_lable_sub_color(R.color.item_title)//显示值小数部分文字颜色
		.setVerical_kedu_line_show(false)//是否显示纵轴刻度线
		.setVerical_line_show(false)//是否显示坐标线
		.setUnit_show(true)//是否显示单位
		.setHorizontal_line_show(true)//是否显示底部轴线
		.setLableLine(true)//是否每个刻度线显示底部轴刻度
		.setListHorizontalKeduAndValueType(list,0,"1")//设置刻度值
		.setHorizontal_kedu_line_show(false)//是否显示底部刻度线
		.setDrawCenterLine(false)//是否画中线
		.setListPoint(listPonit)
		.setIsSmoothPoint(false)
		.setIsFillPointRegion(true)
		.setRegion_connect_color(R.color.heartrate_color)
		.setFill_color(0xFF00FF00)
		.setIsFill(true)
		
		.setPath_line_color(R.color.heartrate_color)
		
		.setPoint_circle_color_interval(R.color.heartrate_color)
		.setPoint_circle_color_outside(R.color.heartrate_color)
		.setIsPointCircleIntervalStoke(false)
		.setHorizontal_unit_text("")
		
		.setItemSelection(currentHour) 
		.setSeclect_unit_lable_sub_color(R.color.heartrate_color)
		.setIsShowGridViewGradient(false)
		;
		chartView.init(chartViewConfig);
	
	}
	




	@Override
	public void onClick(View v) {
		// Only the title's back arrow is handled, and it closes the screen.
		switch (v.getId()) {
		case R.id.tran_title_img_left:
			finish();
			break;

		}
	}
}
