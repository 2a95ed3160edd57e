/*
 * Shows a per-day history of steps, calories or distance for the default bracelet as a line chart
 * above a list. Records come from two serialized caches keyed by device address: sport data,
 * grouped and summed by date, and sport-mode entries whose heart-rate calories are folded into the
 * matching day. When the sport-data cache is absent, it queries the server for the current year,
 * converts and caches the reply, then rebuilds the records. Loading starts from onResume and from
 * the token callback, and chart rebuilds after a load go through a Handler created on the main
 * thread.
 */
package com.zenbeza.microcomm.healthy.main.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.quavolix.chartview.ChartView;
import com.quavolix.chartview.ChartViewConfig;
import com.quavolix.chartview.KeduValue;
import com.quavolix.chartview.OnChartViewChangeListener;
import com.quavolix.chartview.PointValue;
import com.quavolix.chartview.ScrollDirection;
import com.zenbeza.bracelet.bean.SportModeBean;
import com.zenbeza.microcomm.healthy.MovnowApplication;
import com.zenbeza.microcomm.healthy.R;
import com.zenbeza.microcomm.healthy.base.BaseActivity;
import com.zenbeza.microcomm.healthy.bean.DeviceBean;
import com.zenbeza.microcomm.healthy.bean.RecordInfo;
import com.zenbeza.microcomm.healthy.bean.SportData.SportDataBean;
import com.zenbeza.microcomm.healthy.bean.SportDataList;
import com.zenbeza.microcomm.healthy.main.adapter.StepRecordAdapter;
import com.zenbeza.microcomm.healthy.mvp.GetTokenPresenter;
import com.zenbeza.microcomm.healthy.mvp.impl.GetTokenPresenterImpl;
import com.zenbeza.microcomm.healthy.mvp.view.TokenView;
import com.zenbeza.microcomm.healthy.net.GsonRequest;
import com.zenbeza.microcomm.healthy.net.HttpGetParams;
import com.zenbeza.microcomm.healthy.net.SingleRequestManager;
import com.zenbeza.microcomm.healthy.util.BlueToothUtil;
import com.zenbeza.microcomm.healthy.util.DateTimeUtil;
import com.zenbeza.microcomm.healthy.util.DbUtil;
import com.zenbeza.microcomm.healthy.util.Lug;
import com.zenbeza.microcomm.healthy.util.PreferenceUtils;
import com.zenbeza.microcomm.healthy.util.StatusBarUtil;
import com.zenbeza.microcomm.healthy.util.StepDataConverterUtil;
import com.zenbeza.microcomm.healthy.util.StorageUtil;
import com.zenbeza.microcomm.healthy.util.Utils;
import com.zenbeza.microcomm.healthy.view.TranTitleView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class StepsRecordActivity extends BaseActivity implements View.OnClickListener, TokenView {
	private static final String TAG = "StepsRecordActivity";
	private ListView listView;
	private ChartView chartView;
	/**
	 * Axis labels and points are rebuilt from dataList. Both walk dataList from its last element
	 * to its first, so label i and point i describe the same record.
	 */
	private List<KeduValue> listHorizontal;
	private List<PointValue> listPoint;
	/**
	 * Index of the selected point. After a load it is set to the last point, which is built from
	 * dataList's first record.
	 */
	private int currentPosition = 0;
	/**
	 * Top of the vertical axis. It starts at 6 and only grows: getPoint raises it when a record's
	 * value exceeds it and never lowers it.
	 */
	private int maxValue = 6;
	private int minValue = 0;
	/**
	 * Vertical tick step, recomputed together with maxValue as (maxValue - minValue) / 7 + 1 in
	 * integer arithmetic.
	 */
	private float vericalValue = 1;
	private TranTitleView tranTitleView;
	private StepRecordAdapter adapter;
	/**
	 * Merged per-day records shared by the adapter and the chart. Each load replaces the list
	 * object, so the adapter has to be given it again through setData.
	 */
	private List<RecordInfo> dataList = new ArrayList<>();
	private List<PointValue> mListPoint;
	private int mScreenWidth;

	private BlueToothUtil mBlueToothUtil;
	private DbUtil mDbUtil;
	private DeviceBean mDeviceBean;
	private String uid;
	private String psw;
	private String token;
	private TokenView tokenView;
	private GetTokenPresenter getTokenPresenter;
	private static final int UPDATE_CHAT_VIEW = 0;
	private static final int REFRESH_SPORT_DATA = 1;
	/**
	 * Record kind from the intent: 1002 plots steps, 1001 calories and 1000 a distance derived
	 * from steps. Other values fall back to step titles and units, but produce null point values
	 * and never raise maxValue.
	 */
	private int type;

	/**
	 * The order of these calls matters: readStepsObject needs mDeviceBean from initData, and the
	 * token callback also uses the adapter created in initView.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.setImgTransparent(StepsRecordActivity.this);
		setContentView(R.layout.activity_step_record);
		getIntentData();
		initToken();
		initData();
		initView();
	}

	private void getIntentData() {
		type = getIntent().getIntExtra("SPORT_RECORD_TYPE", 0);
	}

	/**
	 * Reads the stored user's id and password and asks the presenter for a token. The answer
	 * arrives in getToke, which stores it and starts loading.
	 */
	private void initToken() {
		uid = MovnowApplication.getInstance().getUser_2().getUser_id();
		psw = MovnowApplication.getInstance().getUser_2().getPsw();
		getTokenPresenter = new GetTokenPresenterImpl(mContext, StepsRecordActivity.this);
		getTokenPresenter.getToken(uid, psw);
	}

	/**
	 * mDeviceBean stays null when no default device is set, and readStepsObject then does nothing
	 * on every call.
	 */
	private void initData() {
		mBlueToothUtil = BlueToothUtil.getInstance(getApplication());
		mDbUtil = DbUtil.getInstance(mContext);
		mDeviceBean = mBlueToothUtil.getDefaultDevice();
	}

	private String getPageTitle() {
		String string;
		switch (type){
			case 1002:
				string = getString(R.string.step_count);
				break;
			case 1001:
				string = getString(R.string.Calories);
				break;
			case 1000:
				string = getString(R.string.mileage);
				break;
			default:
				string = getString(R.string.step_count);
				break;
		}
		return string;
	}

	/**
	 * Distance unit preference: 0 selects kilometres and any other value miles. It is reread in
	 * onResume, so chart values computed afterwards follow a changed setting.
	 */
	int unit;

	/**
	 * Draws a chart before any data has loaded. With the empty dataList it gets ten placeholder
	 * labels, 0 to 9, no points, a tick step of 15 and a top of 6.
	 */
	private void initView() {
		unit = PreferenceUtils.getPrefInt(mContext, MovnowApplication.SETTING_UNIT, 0);
		tranTitleView = (TranTitleView) findViewById(R.id.step_title);
		tranTitleView.setTitle(getPageTitle());
		tranTitleView.setBackBtnResources(R.drawable.back_white_icon);
		tranTitleView.setRightBtnResources(-1);
		tranTitleView.setBackListener(this);
		chartView = (ChartView) findViewById(R.id.chartview);
		listView = (ListView) findViewById(R.id.steps_listview);
		adapter = new StepRecordAdapter(StepsRecordActivity.this, dataList, type, unit );
		listView.setAdapter(adapter);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		mScreenWidth = dm.widthPixels;
		listHorizontal = getHorizontalKedu();
		listPoint = getPoint();
		config(mScreenWidth, listHorizontal, listPoint, currentPosition, 15, maxValue, 0);
		chartView.setOnChartViewChangeListener(new OnChartViewChangeListener() {

			@Override
			public void onItemSelected(int selectedTpe, Object object) {

			}

			@Override
			public void onIndicatorClick(int selectedItem) {

			}

			@Override
			public void onChartViewScrolled(int offset) {
				Lug.d("ChartView", "offset=" + offset);
			}

			@Override
			public void onChartViewScrollDirection(ScrollDirection scrollDirection) {
				Lug.d("ChartView", "scrollDirection=" + scrollDirection);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tran_title_img_left:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		unit = PreferenceUtils.getPrefInt(mContext, MovnowApplication.SETTING_UNIT, 0);
		readStepsObject();
		adapter.setData(dataList);
	}

	/**
	 * Cache path: loads both caches for the device, removes duplicates from the sport data and
	 * writes the result back, then merges, sorts and posts a chart update. Without a sport-data
	 * cache it falls back to the server query. A missing sport-mode cache only means that no
	 * heart-rate calories are added.
	 */
	private void readStepsObject() {
		if (mDeviceBean != null) {
			Object readSerialObject = StorageUtil.readSerialObject(mContext,
					mDeviceBean.getAddress() + "SportData.SportDataBean");
			Object readModeSerialObject = StorageUtil.readSerialObject(mContext,
					mDeviceBean.getAddress() + "SportModeBeans");
			if (readSerialObject != null) {
				List<SportDataBean> arrayList = (List<SportDataBean>) readSerialObject;
				dataList.clear();
				List<SportDataBean> removeDuplicate = Utils.removeDuplicate(arrayList);
				StorageUtil.writeSerialObject(mContext, removeDuplicate,
							mDeviceBean.getAddress() + "SportData.SportDataBean");
				// The sport-mode object may be null here; readHrCalorieDate then returns an empty
				// list.
				dataList = getRecordList(getDateStepList(removeDuplicate),readHrCalorieDate((List<SportModeBean>) readModeSerialObject));
				Collections.sort(dataList);
				Lug.i("stepdbg", "dataList=" + gson.toJson(dataList));
				handler.sendEmptyMessage(UPDATE_CHAT_VIEW);
			} else {
				querySportData();
			}
		}
	}

	/**
	 * For each step day, matching entries of hrCalorieList add their calories to it and are
	 * removed; any remaining heart-rate-only days are then appended. Example: a step record for
	 * day D with 50 calories and a heart-rate entry for D with 20 give one D record with 70. Step
	 * records are changed in place, and matched entries are taken out of hrCalorieList.
	 */
	private List<RecordInfo> getRecordList(List<RecordInfo> stepList,List<RecordInfo> hrCalorieList){
		List<RecordInfo> allDataList = new ArrayList<>();
		allDataList.addAll(stepList);
		if(allDataList.size()>0){
			for (RecordInfo recordInfo : allDataList) {
				Iterator<RecordInfo> iterator = hrCalorieList.iterator();
				while (iterator.hasNext()) {
					RecordInfo mRecord = iterator.next();
					if(mRecord.getDate().equals(recordInfo.getDate())){
						recordInfo.setCalorie(recordInfo.getCalorie()+mRecord.getCalorie());
						iterator.remove();
					}
				}
			}
			allDataList.addAll(hrCalorieList);
		}else{
			allDataList.addAll(hrCalorieList);
		}
		return allDataList;
	}
	/**
	 * Groups sport-mode entries by date, converting each date to a string so it can match
	 * sport-data dates, and sums heart-rate calories. Each date keeps the total step of its first
	 * entry; later entries for that date add nothing to the step count.
	 */
	private List<RecordInfo> readHrCalorieDate(List<SportModeBean> data){
		List<RecordInfo> dateStepList = new ArrayList<>();
		if(data != null){
			for (SportModeBean sportModeBean : data) {
				boolean isContain = false;
				RecordInfo info = new RecordInfo(String.valueOf(sportModeBean.getDate()), sportModeBean.getHrCalorie(),
						sportModeBean.getTotalStep());
				for (RecordInfo recordInfo : dateStepList) {
					if (recordInfo.getDate().equals(String.valueOf(sportModeBean.getDate()))) {
						isContain = true;
						double calorie = recordInfo.getCalorie();
						recordInfo.setCalorie(calorie + sportModeBean.getHrCalorie());
					}
				}
				if (!isContain) {
					Log.i(TAG, "recordInfo = " + info.toString());
					dateStepList.add(info);
				}
			}
		}
		return dateStepList;
	}
	
	/**
	 * Groups sport-data beans by date, adding calories and steps into the first record seen for
	 * each date. Example: two beans for day D with 300 and 200 steps give one record with 500
	 * steps.
	 */
	private List<RecordInfo> getDateStepList(List<SportDataBean> data) {
		List<RecordInfo> dateStepList = new ArrayList<>();
		if (data != null) {
			for (SportDataBean sportDataBean : data) {
				boolean isContain = false;
				RecordInfo info = new RecordInfo(sportDataBean.getDate(), sportDataBean.getCalorie(),
						sportDataBean.getSportStep());
				for (RecordInfo recordInfo : dateStepList) {
					if (sportDataBean.getDate().equals(recordInfo.getDate())) {
						isContain = true;
						Lug.d("stepdbg", "bean=" + sportDataBean.toString());
						double calorie = recordInfo.getCalorie();
						int step = recordInfo.getStep();
						recordInfo.setCalorie(calorie + sportDataBean.getCalorie());
						recordInfo.setStep(step + sportDataBean.getSportStep());
					}
				}
				if (!isContain) {
					dateStepList.add(info);
				}
			}
		}
		return dateStepList;
	}

	private void querySportData() {
		// Start of the query range: formatCurrYear's output followed by "0101".
		String startTime = DateTimeUtil.formatCurrYear() + "0101";
		// Colons are stripped from the device address before it is used as a query parameter.
		String address = mDeviceBean.getAddress().replaceAll(":", "");
		String params = HttpGetParams.getHttpHeader(address, startTime, application.token);
		// When getHttpHeader returns an empty string, no request is sent and nothing is scheduled
		// to try again.
		if(params.equals("")){
			return;
		}
		String queryUrl = "https://web.sport-cloud.example/sync/query_movedata?" + params;
		Lug.d("stepdbg", "url==" + queryUrl);
		GsonRequest<SportDataList> request = new GsonRequest<>(Request.Method.GET, queryUrl, SportDataList.class, null,
				new Response.Listener<SportDataList>() {

					// Hands the parsed reply to the handler as REFRESH_SPORT_DATA; conversion and
					// view updates happen in handleMessage.
					@Override
					public void onResponse(SportDataList response) {
						Message message = handler.obtainMessage();
						message.what = REFRESH_SPORT_DATA;
						message.obj = response;
						handler.sendMessage(message);
					}
				}, new Response.ErrorListener() {

					// Failures are ignored: the chart keeps its current data until the next
					// onResume or token callback loads again.
					@Override
					public void onErrorResponse(VolleyError error) {
						
					}
				});
		// Ten-second timeout and zero retries.
		request.setRetryPolicy(new DefaultRetryPolicy(10000, 0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		SingleRequestManager.getInstance(mContext).addToRequestQueue(request);
	}

	Gson gson = new Gson();
	/**
	 * The Handler is built while the activity is constructed on the main thread, so both message
	 * kinds are handled there.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what){
				case UPDATE_CHAT_VIEW:
					// Once the activity is destroyed, neither the adapter nor the chart is
					// updated.
					if(isDestroyed()){
						return;
					}
					adapter.setData(dataList);
					listHorizontal = getHorizontalKedu();
					listPoint = getPoint();
					if (listPoint == null) {
						return;
					}
					// With five points, currentPosition becomes 4. An empty list leaves the
					// earlier selection as it was.
					if(listPoint.size()>0){
						currentPosition = listPoint.size() - 1; 
					}
					// Uses the maxValue and vericalValue that getPoint has just updated.
					config(mScreenWidth, listHorizontal, listPoint, currentPosition, vericalValue, maxValue, minValue);
					break;
				case REFRESH_SPORT_DATA:
					// A parse failure or a missing field anywhere in the reply is caught and the
					// whole batch is dropped. The cache is then not written, so the next load
					// queries the server again.
					try {
						SportDataList sportDataList = (SportDataList) msg.obj;
						List<SportDataList.Bean> records = sportDataList.getRecords();
						Object readSerialObject = StorageUtil.readSerialObject(mContext, mDeviceBean.getAddress() + "SportModeBeans");
						if (records != null) {
							List<SportDataBean> sportDataBeans = new ArrayList<>();
							for (SportDataList.Bean bean : records) {
								SportDataBean singleSport = new SportDataBean();
								singleSport.setSportStep(Integer.parseInt(bean.getSs()));
								singleSport.setDate(bean.getD());
								singleSport.setSportTime(Integer.parseInt(bean.getSt()));
								singleSport.setCalorie(Double.parseDouble(bean.getC()));
								sportDataBeans.add(singleSport);
							}
							List<RecordInfo> dateStepList = getDateStepList(sportDataBeans);
							List<RecordInfo> hrCalorieList = readHrCalorieDate((List<SportModeBean>) readSerialObject);
							dataList = getRecordList(dateStepList,hrCalorieList);
							// Sorted as on the cache path, so the chart runs oldest to newest here too.
							Collections.sort(dataList);
							Lug.d("stepdbg", "dataList="+gson.toJson(dataList));
							// The converted list is cached without removing duplicates; the next
							// cache read does that and rewrites it. Once this cache exists, later
							// loads take the cache path and skip the server.
							StorageUtil.writeSerialObject(mContext, sportDataBeans,
									mDeviceBean.getAddress() + "SportData.SportDataBean");
							handler.sendEmptyMessage(UPDATE_CHAT_VIEW);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
			}
		};
	};
	
	/**
	 * Each label's value is its position index, and its text comes from convertIntDateToMonAndDay.
	 * Dates must be numeric strings, or parseInt throws. With no data it returns ten numbered
	 * placeholders instead.
	 */
	private List<KeduValue> getHorizontalKedu() {
		List<KeduValue> list = new ArrayList<KeduValue>();
		int i = 0;
		if (dataList != null && dataList.size() > 0) {
			for (int j = dataList.size() - 1; j >= 0; j--) {
				RecordInfo recordInfo = dataList.get(j);
				KeduValue value = new KeduValue();
				String timeByPattern = DateTimeUtil.convertIntDateToMonAndDay(Integer.parseInt(recordInfo.getDate()));
				value.display_value = timeByPattern;
				value.value = "" + i++;
				list.add(value);
			}
		} else {
			for (int j = 0; j < 10; j++) {
				KeduValue value = new KeduValue();
				value.display_value = "" + i;
				value.value = "" + i++;
				list.add(value);
			}
		}
		return list;
	}
	
	/**
	 * Builds points in the same reversed order as the labels, using the value for the current
	 * type, and tracks the largest value. If that value beats the current top, it becomes maxValue
	 * and the tick step follows. Example: a largest value of 7000 steps against a top of 6 gives
	 * maxValue 7000 and a step of 7000 / 7 + 1 = 1001.
	 */
	private List<PointValue> getPoint() {
		List<PointValue> list = new ArrayList<PointValue>();
		int maxValue = this.maxValue;
		if (dataList != null) {
			List<String> timeArr = new ArrayList<>();
			for (int index = dataList.size() - 1, i = 0; index >= 0; index--, i++) {
				RecordInfo item = dataList.get(index);
				PointValue value = new PointValue();
				String time = item.getDate() + " ";
				value.horizontal_value = "" + i;
				value.date = time;
				value.verical_value = getVericalValue(item);
				list.add(value);
				maxValue = getMaxValue(maxValue, item);
			}
			if (maxValue > this.maxValue) {
				this.maxValue = maxValue;
				vericalValue = (this.maxValue - minValue) / (7) + 1;
			}
		}
		return list;
	}
	/**
	 * Returns defValue unless the record's value for the current type is larger. Calorie and
	 * distance are truncated to int, so 12.8 becomes 12. Distance uses the one-argument
	 * getDistance for unit 0 and the two-argument form with 0 otherwise, as getVericalValue does.
	 */
	private int getMaxValue(int defValue,RecordInfo recordInfo){
		int maxValue = defValue;
		switch (type) {
			case 1002:
				if (recordInfo.getStep() > defValue) {
					maxValue = recordInfo.getStep();
				}
				break;
			case 1001:
				if (recordInfo.getCalorie() > defValue) {
					maxValue = (int)recordInfo.getCalorie();
				}
				break;
			case 1000:
				double distance;
				if(unit == 0){
					distance = StepDataConverterUtil.getDistance(recordInfo.getStep());
				}else{
					distance = StepDataConverterUtil.getDistance(recordInfo.getStep(), 0);
				}
				if (distance > defValue) {
					maxValue = (int)distance;
				}
				break;
			default:
				break;
		}
		return maxValue;
	}
	/**
	 * Point value as text: raw steps, calories passed through Utils.roundOne, or distance with the
	 * same unit choice as getMaxValue. Unknown types give null.
	 */
	private String getVericalValue(RecordInfo recordInfo) {
		String value = null;
		switch (type) {
		case 1002:
			value = String.valueOf(recordInfo.getStep());
			break;
		case 1001:
			value = String.valueOf(Utils.roundOne(recordInfo.getCalorie()));
			break;
		case 1000:
			if(unit == 0){
				value = "" + StepDataConverterUtil.getDistance(recordInfo.getStep());
			}else{
				value = "" + StepDataConverterUtil.getDistance(recordInfo.getStep(), 0);
			}
			break;
		default:
			break;
		}
		return value;
	}

	/**
	 * Axis unit text follows the record type, and for distance the unit preference.
	 */
	private String getUnitValue(){
		String unitValue ;
		switch (type){
			case 1002:
				unitValue = getString(R.string.step_count);
				break;
			case 1001:
				unitValue = getString(R.string.movement_cal_unit);
				break;
			case 1000:
				unitValue = unit == 0 ? getString(R.string.kilometre) : getString(R.string.Mile);
				break;
			default:
				unitValue = getString(R.string.step_count);
				break;
		}
		return unitValue;
	}

	/**
	 * 初始化ChartView，设置参数
	 */
	private void config(int itemWidth, List<KeduValue> listHoriziontalKedu, List<PointValue> listPoint,
			int currentPoint, float vericalValue, int maxValue, int minValue) {
		// itemWidth is the screen width. Dividing it by 7 makes the seven columns span it: 1080 px
		// gives 154 px columns and a 135 px left margin (1080 / 8). The axis runs from 0 to
		// maxValue in steps of vericalValue, and currentPoint is selected.
		ChartViewConfig config = new ChartViewConfig();
		config.setCloumn(7).setRow(7).setItem_height(80).setItem_width(itemWidth / 7)
				.setGrid_line_color(R.color.grid_line).setGrid_line_kedu_color(R.color.grid_line)
				.setIsShowGridLine(true).setIsShowGridHorizontalLine(true)
				.setIsShowGridVericalLine(true).setIsGridLinePathEffect(true)
				.setVerical_kedu_leftmargin(itemWidth / 8)
				.setVerical_unit_text(getUnitValue())
				.setVerical_unit_start(0)
				.setVerical_unit_end(maxValue).setVerical_unit_incremetal(vericalValue)
				.setVerical_lable_value_type(0).setVerical_need_to_fragment(false)
				.setVerical_unit_color(R.color.item_title)
				.setVerical_unit_lable_color(R.color.item_title)
				.setVerical_unit_lable_sub_color(R.color.item_title)
				.setVerical_kedu_line_show(false).setVerical_line_show(false).setUnit_show(true)
				.setHorizontal_line_show(true).setLableLine(true)
				.setListHorizontalKeduAndValueType(listHoriziontalKedu,
						0, "1")
				.setHorizontal_kedu_line_show(false).setDrawCenterLine(false).setListPoint(listPoint)
				.setIsSmoothPoint(false).setIsFillPointRegion(true)
				.setRegion_connect_color(R.color.step_color).setFill_color(getResources().getColor(R.color.step_color))
				.setIsFill(true).setPath_line_color(R.color.step_color)
				.setPoint_circle_color_interval(R.color.step_color)
				.setPoint_circle_color_outside(R.color.step_color)
				.setIsPointCircleIntervalStoke(false).setHorizontal_unit_text("")
				.setItemSelection(currentPoint).setSeclect_unit_lable_sub_color(R.color.step_color)
				.setIsShowGridViewGradient(false);
		chartView.init(config);

	}

	/**
	 * Stores the token on the application, where querySportData reads it, then loads and refreshes
	 * the list.
	 */
	@Override
	public void getToke(String token) {
		application.token=token;
		readStepsObject();
		adapter.setData(dataList);
	}
}
