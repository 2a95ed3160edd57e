/*
 * Shows a device's stored temperature readings as a line chart and a list, with a button that
 * opens the live measuring screen while the bracelet is connected. onCreate looks up the default
 * device, then builds the views and draws an empty chart from the still-empty dataList. Each
 * onResume reloads the readings saved for that device, sorts and dedupes them, saves the result
 * back, and posts UPDATE_CHAT_VIEW. The handler then refreshes the adapter, rebuilds axis labels
 * and points, and re-inits the chart. The vertical bounds maxValue and minValue are kept across
 * refreshes and only ever widen.
 */
package com.zenbeza.microcomm.healthy.main.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quavolix.chartview.ChartView;
import com.quavolix.chartview.ChartViewConfig;
import com.quavolix.chartview.KeduValue;
import com.quavolix.chartview.OnChartViewChangeListener;
import com.quavolix.chartview.PointValue;
import com.quavolix.chartview.ScrollDirection;
import com.zenbeza.bracelet.bean.ThermometerBean;
import com.zenbeza.microcomm.healthy.MovnowApplication;
import com.zenbeza.microcomm.healthy.R;
import com.zenbeza.microcomm.healthy.base.BaseActivity;
import com.zenbeza.microcomm.healthy.bean.DeviceBean;
import com.zenbeza.microcomm.healthy.main.adapter.ThermometerAdapter;
import com.zenbeza.microcomm.healthy.util.BlueToothUtil;
import com.zenbeza.microcomm.healthy.util.DateTimeUtil;
import com.zenbeza.microcomm.healthy.util.DbUtil;
import com.zenbeza.microcomm.healthy.util.PreferenceUtils;
import com.zenbeza.microcomm.healthy.util.StorageUtil;
import com.zenbeza.microcomm.healthy.util.StringUtil;
import com.zenbeza.microcomm.healthy.util.ToastUtil;
import com.zenbeza.microcomm.healthy.util.Utils;
import com.zenbeza.microcomm.healthy.view.TranTitleView;
import com.zenbeza.sdk.DeviceStateObserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ThermometerRecordActivity extends BaseActivity implements View.OnClickListener, DeviceStateObserver{

	private BlueToothUtil mBlueToothUtil;
	private DbUtil mDbUtil;
	private DeviceBean mDeviceBean;

	private TranTitleView tranTitleView;
	private TextView textView;
	private ChartView chartView;
	private ThermometerAdapter adapter;

	private ListView listView;
	private TextView tv_date,tv_thermometer;
	private List<KeduValue> listHorizontal;
	private List<PointValue> listPoint;
	/**
	 * Index of the chart item to select; 0 before any data, then set to the last point's index on
	 * each refresh that has points.
	 */
	private int currentPosition;
	/**
	 * Unit preference: 0 keeps readings as stored and labels with tem_unit; any other value
	 * converts with Utils.tempetureToFahrenheit and labels with fa_unit.
	 */
	private int unit;
	private String tempUnit;
	/**
	 * Vertical axis bounds, starting at 0..40; getPoint raises maxValue or lowers minValue when
	 * readings fall outside them and never narrows them back.
	 */
	private int maxValue = 40;
	private int minValue = 0;
	/**
	 * Vertical axis step; stays 7 unless the bounds have widened past 0..40, after which getPoint
	 * sets it to (max-min)/6 using integer division.
	 */
	private float vericalValue = 7;	
	/**
	 * 定义刷新UI的标识
	 * */
	private static final int UPDATE_CHAT_VIEW = 0;

	/**
	 * Readings shown by both the adapter and the chart; each load replaces this with a new list,
	 * so the adapter must be handed it again through setData.
	 */
	private List<ThermometerBean> dataList = new ArrayList<ThermometerBean>();
	private int mScreenWidth;
	private List<PointValue> mListPoint;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_thermometer_record);	
		initData();
		initView();
	}

	private void initData()
	{
		mBlueToothUtil = BlueToothUtil.getInstance(getApplication());
		mDbUtil = DbUtil.getInstance(mContext);
		mDeviceBean = mBlueToothUtil.getDefaultDevice();
	}

	private void initView() {
		tranTitleView = (TranTitleView) findViewById(R.id.thermometer_title);
		tranTitleView.setTitle(getString(R.string.thermometer));
		tranTitleView.setRightBtnResources(-1);
		tranTitleView.setBackBtnResources(R.drawable.back_white_icon);
		tranTitleView.setBackListener(this);
		textView = tranTitleView.getBgTextView();
	
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_thermometer = (TextView) findViewById(R.id.tv_thermometer);

		// The button text follows a saved flag, showing the end label when set and the start label
		// otherwise; the click action is the same either way.
		if (PreferenceUtils.getPrefBoolean(mContext, MovnowApplication.SETTING_THERMOMETER, false)) {
			tv_thermometer.setText(getString(R.string.thermometer_test_end));
		} else {
			tv_thermometer.setText(getString(R.string.thermometer_test_start));
		}

		unit = PreferenceUtils.getPrefInt(mContext, MovnowApplication.SETTING_UNIT, 0);
		if (unit == 0) {
			tempUnit = getString(R.string.tem_unit);
		} else {
			tempUnit = getString(R.string.fa_unit);
		}
		
		chartView = (ChartView) findViewById(R.id.chartview);
		chartView.setOnClickListener(this);
		
		tv_thermometer.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.thermometer_listview);
		adapter = new ThermometerAdapter(mContext, dataList);
		listView.setAdapter(adapter);

		// The chart fits seven columns into this width.
		mScreenWidth = getResources().getDisplayMetrics().widthPixels;

		// dataList is still empty here, so this yields ten blank labels and no points, configured
		// with the default step of 7.
		listHorizontal = getHorizontalKedu();
		listPoint = getPoint();
		config(mScreenWidth, listHorizontal, listPoint, currentPosition, 7,
				maxValue, minValue, tempUnit);

		chartView.setOnChartViewChangeListener(new OnChartViewChangeListener() {

			@Override
			public void onItemSelected(int XIndex, Object object) {

			}

			@Override
			public void onIndicatorClick(int XIndex) {

			}

			@Override
			public void onChartViewScrolled(int currentPosition) {

			}

			@Override
			public void onChartViewScrollDirection(ScrollDirection sd) {

			}
		});
	}
	
	/**
	 * 这个函数只读取了存储的温度值，没有读“正在测量的值”，的得在onResume里面刷新，在onCreate里面初始化好其他的数值
	 */
	private void readThermometerData()
	{
		// Returns early, leaving the chart as it is, when there is no default device or nothing is
		// stored under the device address plus "ThermometerData".
		if(mDeviceBean==null||StorageUtil.readSerialObject(mContext, mDeviceBean.getAddress()+"ThermometerData")==null)
		{
			return;
		}
		List<ThermometerBean> temp = (List<ThermometerBean>)StorageUtil.readSerialObject(mContext, mDeviceBean.getAddress()+"ThermometerData");
		// Sorting before Utils.removeTempDuplicate and writing the result back keeps the stored
		// list in this order and without whatever that helper removes.
		Collections.sort(temp);
		dataList = Utils.removeTempDuplicate(temp);
		StorageUtil.writeSerialObject(mContext, dataList, mDeviceBean.getAddress()+"ThermometerData");

		// The list and chart are rebuilt in handleMessage once this message is processed.
		handler.sendEmptyMessage(UPDATE_CHAT_VIEW);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		readThermometerData();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tran_title_img_left:
			finish();
			break;
		case R.id.tv_thermometer:			
			// Opens the measuring screen only while the Bluetooth link is up; otherwise a toast
			// reports that the device is disconnected.
			if(mBlueToothUtil.isConnected())
			{
				startActivity(new Intent(mContext, ThermometerActivity.class));
			}
			else
			{
				ToastUtil.showTextToast(R.string.device_disconnected);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Walks dataList from its end, so label j belongs to reading size-1-j and lines up with point
	 * j from getPoint; each label is that reading's minute value formatted by DateTimeUtil. With
	 * no data, ten placeholders with empty labels and values "0" to "9" keep the axis drawn.
	 */
	private List<KeduValue> getHorizontalKedu() {
		List<KeduValue> list = new ArrayList<KeduValue>();
		if(dataList==null||dataList.size()<=0)
		{
			for (int i = 0; i < 10; i++) {
				KeduValue keduValue = new KeduValue();
				keduValue.display_value = "";
				keduValue.value = i + "";
				list.add(keduValue);
			}
		}
		else
		{
			for(int i = dataList.size()-1,j = 0;i>=0;i--,j++)
			{
				ThermometerBean temp = dataList.get(i);
				KeduValue keduValue = new KeduValue();
				keduValue.display_value = DateTimeUtil.convertIntTimeToStr(temp.getMinute());
				keduValue.value = j+"";
				list.add(keduValue);
			}
		}
		return list;
	}

	/**
	 * 获取竖直方向的点的数据
	 */
	private List<PointValue> getPoint() {
		// Builds one point per reading in the same reversed order as getHorizontalKedu, so each
		// point shares its index with its label.
		List<PointValue> list = new ArrayList<PointValue>();
		String date = "";
		int max = maxValue;
		int min = minValue;
		if(dataList!=null)
		{
			for(int i = dataList.size()-1,j = 0;i>=0;i--,j++)
			{
				ThermometerBean temp = dataList.get(i);
				PointValue pointValue = new PointValue();
				date = temp.getDate()+" ";
				pointValue.horizontal_value = j + "";
				pointValue.date = date;
				if(unit==0){
					pointValue.verical_value = StringUtil.convertTempToString(temp.getTemp());
					// Bounds use the integer reading/10 with a margin of 3; e.g. readings 415 then
					// 425 give 41 > 40 so max = 44, then 42 < 44 so max stays 44. Since min starts
					// at 0, it moves only for negative values.
					if (max < temp.getTemp()/10) {
						max = temp.getTemp()/10+3;
					}
					if (min > temp.getTemp()/10) {
						min = temp.getTemp()/10-3;
					}
				}else{
					// Converted values are compared as floats but truncated to int before the
					// margin of 3 is added; the label is the value rounded by Utils.roundOne.
					pointValue.verical_value = Utils.roundOne(Utils.tempetureToFahrenheit(temp.getTemp())) + "";
					if (max < Utils.tempetureToFahrenheit(temp.getTemp())) {
						max = (int) Utils.tempetureToFahrenheit(temp.getTemp())+3;
					}
					if (min > Utils.tempetureToFahrenheit(temp.getTemp())) {
						min = (int) Utils.tempetureToFahrenheit(temp.getTemp())-3;
					}
				}
				
				list.add(pointValue);
			}
			
			// Local bounds are merged into the fields, so a later refresh with fewer or lower
			// readings keeps the earlier, wider range.
			if(max > maxValue){
				maxValue = max;
			}
			if(min < minValue){
				minValue = min;
			}
			// Example: max 44 and min 0 give 44/6 = 7; max 50 gives 50/6 = 8, the fraction being
			// dropped before the float assignment.
			if(maxValue > 40 || minValue < 0){
				vericalValue = (maxValue-minValue)/6;
			}
		}
		return list;
	}

	/**
	 * Builds a fresh ChartViewConfig on each call and passes it to chartView.init. The grid is 7
	 * by 7, each column a seventh of the width, and the vertical scale runs from minValue to
	 * maxValue in vericalIncremetal steps. The parameters shadow the fields of the same names.
	 */
	private void config(int width, List<KeduValue> listHorizontalKedu,List<PointValue> listPoint, int currentPosition, float vericalIncremetal, int maxValue, int minValue, String tempUnit) {
		ChartViewConfig acc = new ChartViewConfig();
		acc.setCloumn(7).setRow(7).setItem_height(80)
				.setItem_width(width / 7)
				.setGrid_line_color(R.color.grid_line)
				.setGrid_line_kedu_color(R.color.grid_line)
				.setIsShowGridLine(true)
				.setIsShowGridHorizontalLine(true)
				.setIsShowGridVericalLine(true)
				.setIsGridLinePathEffect(true)
				.setVerical_kedu_leftmargin(width / 8)
				.setVerical_unit_text(tempUnit) 
				.setVerical_unit_start(minValue).setVerical_unit_end(maxValue) 
				.setVerical_unit_incremetal(vericalIncremetal) 
				.setVerical_lable_value_type(0)
				.setVerical_need_to_fragment(false)
				.setVerical_unit_color(R.color.item_title)
				.setVerical_unit_lable_color(R.color.item_title)
				.setVerical_unit_lable_sub_color(R.color.item_title)
				.setVerical_kedu_line_show(false)
				.setVerical_line_show(false)
				.setUnit_show(true)
				.setHorizontal_line_show(true)
				.setLableLine(true)
				.setListHorizontalKeduAndValueType(listHorizontalKedu, 0, "1")
				.setHorizontal_kedu_line_show(false)
				.setDrawCenterLine(false)
				.setListPoint(listPoint).setIsSmoothPoint(false)
				.setIsFillPointRegion(true)
				.setRegion_connect_color(R.color.heartrate_color)
				.setFill_color(Color.GREEN).setIsFill(true)
				.setPath_line_color(R.color.heartrate_color)
				.setPoint_circle_color_interval(R.color.heartrate_color)
				.setPoint_circle_color_outside(R.color.heartrate_color)
				.setIsPointCircleIntervalStoke(false)
				.setHorizontal_unit_text("") 
				.setItemSelection(currentPosition) 
				.setSeclect_unit_lable_sub_color(R.color.heartrate_color)
				.setIsShowGridViewGradient(false);

		chartView.init(acc);
	}

	/**
	 * 定义处理UI线程
	 * */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATE_CHAT_VIEW:		
				// A message still queued after the activity is destroyed must not touch its views.
				if (isDestroyed()) {
					return;
				}			
				adapter.setData(dataList);
				listHorizontal = getHorizontalKedu();
				listPoint = getPoint();
				if(listPoint == null){
					return;
				}
				// With no points, currentPosition keeps its previous value.
				if (listPoint.size() > 0) {
					currentPosition = listPoint.size() - 1;
				}
				// Uses the step computed by getPoint, unlike the fixed 7 passed in initView.
				config(mScreenWidth, listHorizontal, listPoint, currentPosition, vericalValue, maxValue, minValue, tempUnit);
				break;
			}
		};
	};

	/**
	 * These device-state callbacks are empty; connection state is checked only when the measure
	 * button is clicked.
	 */
	@Override
	public void connecting()
	{

	}
	
	@Override
	public void connected() {

	}

	@Override
	public void disConnected() {

	}

	@Override
	public void blueToothClose() {

	}
}
