/*
 * Shows the default bracelet's heart-rate history as a scrollable chart and a list, backed by a
 * serialized per-device cache and a server query. onCreate requests a token, loads the default
 * device, builds the views, and registers for SDK callbacks. onResume and the token callback both
 * call readHeartRateData. It uses the cache if one exists; otherwise it fetches records, which
 * return as REFRESH_HEART_DATA. Every path ends by storing dataList and posting UPDATE_CHAT_VIEW,
 * which rebuilds labels and points from dataList. getPoint can widen the shared axis fields
 * maxValue, minValue and vericalValue.
 */
package com.zenbeza.microcomm.healthy.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.quavolix.chartview.ChartView;
import com.quavolix.chartview.ChartViewConfig;
import com.quavolix.chartview.KeduValue;
import com.quavolix.chartview.OnChartViewChangeListener;
import com.quavolix.chartview.PointValue;
import com.quavolix.chartview.ScrollDirection;
import com.zenbeza.bracelet.bean.HeartRateBean;
import com.zenbeza.microcomm.healthy.MovnowApplication;
import com.zenbeza.microcomm.healthy.R;
import com.zenbeza.microcomm.healthy.base.BaseActivity;
import com.zenbeza.microcomm.healthy.bean.DeviceBean;
import com.zenbeza.microcomm.healthy.main.adapter.HeartRateAdapter;
import com.zenbeza.microcomm.healthy.mvp.GetTokenPresenter;
import com.zenbeza.microcomm.healthy.mvp.impl.GetTokenPresenterImpl;
import com.zenbeza.microcomm.healthy.mvp.view.TokenView;
import com.zenbeza.microcomm.healthy.net.HttpGetParams;
import com.zenbeza.microcomm.healthy.net.SingleRequestManager;
import com.zenbeza.microcomm.healthy.util.BlueToothUtil;
import com.zenbeza.microcomm.healthy.util.DateTimeUtil;
import com.zenbeza.microcomm.healthy.util.DbUtil;
import com.zenbeza.microcomm.healthy.util.Lug;
import com.zenbeza.microcomm.healthy.util.StatusBarUtil;
import com.zenbeza.microcomm.healthy.util.StorageUtil;
import com.zenbeza.microcomm.healthy.util.ToastUtil;
import com.zenbeza.microcomm.healthy.util.Utils;
import com.zenbeza.microcomm.healthy.view.TranTitleView;
import com.zenbeza.sdk.DeviceStateObserver;
import com.zenbeza.sdk.HeartRateObserver;
import com.zenbeza.sdk.ZenbezaSDK;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeartRateRecordActitvity extends BaseActivity implements View.OnClickListener,HeartRateObserver,DeviceStateObserver, TokenView {

	private static final String TAG = "HeartRateRecord";
	/**
	 * Index of the selected chart point; UPDATE_CHAT_VIEW moves it to the last point so the chart
	 * opens on that end.
	 */
	private int currentPosition = 0;
	private int mScreenWidth;
	private TranTitleView tranTitleView;
	private TextView textView;
	private TextView tv_date;
	private TextView tv_heart_rate;
	private ListView listView;
	private HeartRateAdapter adapter;
	private ChartView chartView;
	private static final int UPDATE_CHAT_VIEW = 0;
	private List<KeduValue> listHorizontal;
	private List<PointValue> listPoint;
	private List<PointValue> mListPoint;
	/**
	 * Vertical axis bounds; getPoint only widens them, so a range reached once stays in place for
	 * the rest of the activity's life.
	 */
	private int maxValue = 120;
	private int minValue = 40;
	/**
	 * Step between vertical axis labels; stays 15 until getPoint sees values outside 40 to 120.
	 */
	private float vericalValue = 15;
	/**
	 * Shared source for the list adapter, the chart labels and the chart points; it is reassigned
	 * on each reload, so the adapter must be handed the new list.
	 */
	private List<HeartRateBean> dataList = new ArrayList<HeartRateBean>();
	private Gson gson = new Gson();
	private static final int REFRESH_HEART_DATA = 1;
	private DeviceBean mDeviceBean;
	private GetTokenPresenter getTokenPresenter;
	private String token;
	private BlueToothUtil mBlueToothUtil;
	private DbUtil mDbUtil;
	private TokenView tokenView;
	private String uid;
	private String psw;

	/**
	 * Handler() binds to the looper of the thread that constructs the activity, so both message
	 * kinds are handled there and can touch views.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case UPDATE_CHAT_VIEW:
				// Messages can still be queued after onDestroy; drawing into a destroyed activity
				// is skipped.
				if(isDestroyed()){
					return;
				}
				// The adapter may still hold the list object from an earlier load, because
				// dataList is reassigned elsewhere.
				adapter.setData(dataList);
				listHorizontal = getHorizontalKedu();
				listPoint = getPoint();
				if(listPoint == null){
					return;
				}
					if(listPoint.size()>0){
						currentPosition = listPoint.size()-1;
						// point.date is the bean date plus a trailing space (see getPoint), so it
						// is trimmed before parseInt.
						tv_date.setText(DateTimeUtil.convertIntDateToStr(Integer.parseInt(listPoint.get(currentPosition).date.trim())));
					}
					// Passes the field vericalValue, which getPoint has just recomputed.
					config(mScreenWidth, listHorizontal, listPoint, currentPosition, vericalValue, maxValue, minValue);
				break;
				
			case REFRESH_HEART_DATA:
				String jsonData = (String) msg.obj;
				List<HeartRateBean> list = new ArrayList<HeartRateBean>();
				try {
					// Each element must carry date, heartRate and minute as numeric strings; one
					// bad element aborts the whole batch, leaving dataList and the cache
					// unchanged.
					JSONArray jsonArrar = new JSONArray(jsonData);
					for(int i=0;i<jsonArrar.length();i++){
						JSONObject jsonObject = (JSONObject)jsonArrar.get(i);
						int date = Integer.parseInt(jsonObject.getString("date"));
						int data = Integer.parseInt(jsonObject.getString("heartRate"));
						int minute = Integer.parseInt(jsonObject.getString("minute"));
						// The constructor order is heart rate, minute, date, which differs from
						// the JSON read order above.
						HeartRateBean bean = new HeartRateBean(data,minute,date);
						list.add(bean);
						
					}
					dataList = Utils.removeHeartRateDuplicate(list);
					Collections.sort(dataList);
					// This path is only reached from queryHeartDataRecord, which runs only when
					// mDeviceBean is non-null, so the address key is available.
					StorageUtil.writeSerialObject(mContext, dataList,mDeviceBean.getAddress()+"HeartRateBean");
					handler.sendEmptyMessage(UPDATE_CHAT_VIEW);
				} catch (JSONException e) {
					e.printStackTrace();
				}catch(NumberFormatException e){
					e.printStackTrace();
				}
			}
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.setImgTransparent(this);
		setContentView(R.layout.activity_heartrate_record);
		// Token and device setup both come before initView. readHeartRateData does nothing while
		// mDeviceBean is null, so a token arriving before initData runs gets no load until
		// onResume.
		initToken();
		initData();
		initView();
		ZenbezaSDK.getInstance().registerHeartRateObserver(this);
		ZenbezaSDK.getInstance().registerDeviceStateObserver(this);
	}

	/**
	 * Credentials come from the application's current user; the result is delivered through
	 * getToke.
	 */
	private void initToken() {
		uid = MovnowApplication.getInstance().getUser_2().getUser_id();
		psw = MovnowApplication.getInstance().getUser_2().getPsw();
		getTokenPresenter = new GetTokenPresenterImpl(mContext,this);
		getTokenPresenter.getToken(uid, psw);
	}

	private void initData() {
		mBlueToothUtil = BlueToothUtil.getInstance(getApplication());
		mDbUtil = DbUtil.getInstance(mContext);
		mDeviceBean = mBlueToothUtil.getDefaultDevice();
	}
	private void initView() {
		tranTitleView = (TranTitleView)this.findViewById(R.id.heartrate_title);
		tranTitleView.setTitle(this.getString(R.string.main_rate));
		tranTitleView.setRightBtnResources(-1);
		tranTitleView.setBackBtnResources(R.drawable.back_white_icon);
		tranTitleView.setBackListener(this);
		textView = tranTitleView.getBgTextView();
	    tv_date = (TextView)this.findViewById(R.id.tv_date);
	    tv_heart_rate = (TextView)this.findViewById(R.id.tv_heart_rate);
	    // Alpha 180 of 255 makes the measure button's background partly transparent over the
	    // chart.
	    tv_heart_rate.getBackground().setAlpha(180);
	    chartView = (ChartView)this.findViewById(R.id.chartview);
	    chartView.setOnClickListener(this);
	    tv_heart_rate.setOnClickListener(this);
	    
	    listView = (ListView)this.findViewById(R.id.heartRate_listview);
	    adapter = new HeartRateAdapter(mContext,dataList);
	    listView.setAdapter(adapter);
	    
	    DisplayMetrics metrics = getResources().getDisplayMetrics();
    	mScreenWidth = metrics.widthPixels;
    	
        // At this point dataList is normally empty, so the chart starts with ten placeholder
        // labels and no points. Handler messages replace them later.
        listHorizontal = getHorizontalKedu();
    	listPoint = getPoint();
        config(mScreenWidth, listHorizontal, listPoint, currentPosition, 15, maxValue,minValue);
        
        chartView.setOnChartViewChangeListener(new OnChartViewChangeListener() {
			
			@Override
			public void onItemSelected(int position, Object currentObject) {
				// Keeps the date label in sync with the point the user scrolls to. It indexes
				// listPoint, so the chart's positions must match the order built by getPoint.
				if(listPoint==null){
					return;
				}
				if(listPoint.size()>0){
					tv_date.setText(DateTimeUtil.convertIntDateToStr(Integer.parseInt(listPoint.get(position).date.trim())));
				}
			}
			
			@Override
			public void onIndicatorClick(int position) {
				
			}
			
			@Override
			public void onChartViewScrolled(int scroll_x) {
				
			}

			@Override
			public void onChartViewScrollDirection(ScrollDirection scrollDirection) {
			}
		});
        
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The title view's back button reports this id; the chart view's own click falls through
		// to default.
		case R.id.tran_title_img_left:
			finish();
			break;
		case R.id.tv_heart_rate:
			// A live measurement needs a connected bracelet, so without one only a toast is shown.
			if(mBlueToothUtil.isConnected()){
				Intent intent = new Intent(this, HeartRateActivity.class);
				startActivity(intent);
			}else{
				ToastUtil.showTextToast(R.string.device_disconnected);
			}
			break;
		default:
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on every return to the screen, for example after HeartRateActivity, so readings
		// stored meanwhile are redrawn.
		readHeartRateData();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering keeps the SDK from calling back into a finished activity.
		ZenbezaSDK.getInstance().unregisterHeartRateObserver(this);
    	ZenbezaSDK.getInstance().unregisterDeviceStateObserver(this);
	}

	/**
	 * When a cache exists, the server is not queried; that file is deduplicated, sorted and
	 * written back. Only a missing cache triggers queryHeartDataRecord.
	 */
	private void readHeartRateData() {
		if(mDeviceBean!=null){
			Object cacheBean = StorageUtil.readSerialObject(mContext, mDeviceBean.getAddress()+"HeartRateBean");
			if(cacheBean!=null){
				List<HeartRateBean> readList = (List<HeartRateBean>)StorageUtil.readSerialObject(mContext, mDeviceBean.getAddress()+"HeartRateBean");
				dataList = Utils.removeHeartRateDuplicate(readList);
				Collections.sort(dataList);
				StorageUtil.writeSerialObject(mContext, dataList,mDeviceBean.getAddress()+"HeartRateBean");
				handler.sendEmptyMessage(UPDATE_CHAT_VIEW);
			}else{
				queryHeartDataRecord();
			}
			
		}
		
	}

	private void queryHeartDataRecord() {
    	// Appends "0101" to the value from DateTimeUtil.formatCurrYear() to form the query start.
    	String startTime = DateTimeUtil.formatCurrYear() + "0101";
    	// Colons are stripped from the device address, and the token stored by getToke is
    	// included. An empty header means the parameters could not be built, so no request is
    	// sent.
    	String header = HttpGetParams.getHeartHttpHeader(mDeviceBean.getAddress().replaceAll(":", ""), startTime, application.token);
    	if(header.equals("")){
    		return;
    	}
    	String baseUrl = "https://web.sns.example/health/query_heartrate_data";
    	String url = baseUrl + "?"+header;
        Lug.d("xwj","url=="+baseUrl);
    	StringRequest req = new StringRequest(Request.Method.GET,
				url, new Response.Listener<String>() {

			@Override
			public void onResponse(String jsonData) {
				// The raw body is routed through the handler so parsing and caching happen in
				// handleMessage with the other dataList updates.
				Message msg = handler.obtainMessage();
    			msg.what = REFRESH_HEART_DATA;
    			msg.obj = jsonData;
    			handler.sendMessage(msg);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				
			}
		});
		// 10000 ms timeout, zero retries and backoff multiplier 1.0, so a timeout ends the request
		// at once.
		req.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
		SingleRequestManager.getInstance(mContext).addToRequestQueue(req);
	}

    /**
     * Builds bottom-axis labels with the same filter and reverse order as getPoint, so label index
     * n matches point n.
     */
    private List<KeduValue> getHorizontalKedu(){
        
        List<KeduValue> listValue = new ArrayList<KeduValue>();
        int incremental = 0; 
        // With no data, ten placeholder labels 0 to 9 keep the seven-column grid drawable.
        if(dataList==null || dataList.size()<=0){
        	for(int i=0;i<10;i++){
        		KeduValue model = new KeduValue();
        		model.display_value = ""+i;
        		model.value = ""+i;
        		listValue.add(model);
        	}
        }else{
        	
        	for(int i=dataList.size()-1;i>=0;i--){
        		HeartRateBean bean = dataList.get(i);
        		// Readings of 40 or less are skipped here and in getPoint alike. Example: dataList
        		// [35, 70, 80] yields labels for 80 then 70, valued "0" and "1", and 35 is
        		// dropped.
        		if(bean.getHeartRate()>40){
        			KeduValue model = new KeduValue();
        			model.display_value = DateTimeUtil.convertIntTimeToStr(bean.getMinute());
        			model.value = ""+incremental;
        			listValue.add(model);
        			incremental++;
        		}
        	}
        }
        
        return listValue;
    }
    
    /**
     * Walks dataList from the end, turning each reading above 40 into a point whose horizontal
     * value is its running index. It also tracks the extremes used for the axis.
     */
    private List<PointValue> getPoint(){
    	
    	List<PointValue> listPointValue = new ArrayList<PointValue>();
    	int min = minValue;
    	int max = maxValue;
    	if(dataList == null){
    		return listPointValue ;
    	}
    	int count = 0;
    	for(int i=dataList.size()-1;i>=0;i--){
    		HeartRateBean bean = dataList.get(i);
    		if(bean.getHeartRate()>40){
    			PointValue point = new PointValue();
    			String value = bean.getDate()+" ";
    			point.horizontal_value = ""+count;
    			point.date = value;
    			point.verical_value = String.valueOf(bean.getHeartRate());
    			count++;
    			listPointValue.add(point);
    			if(bean.getHeartRate()>max){
    				max = bean.getHeartRate();
    			}
    			if(bean.getHeartRate()<min){
    				min = bean.getHeartRate();
    			}
    		}
    	}
    	// Bounds are only widened, never reset, so a lower later batch keeps the taller axis.
    	if(max>maxValue){
    		maxValue=max;
    	}
    	if(min<minValue){
    		minValue=min;
    	}
    	
    	// Integer math: max 150 and min 40 give (110/7)+1 = 15+1 = 16 per step across seven rows.
    	if(maxValue>120||minValue<40){
    		vericalValue = (int)((maxValue - minValue)/7 + 1);
    	}
        
        return listPointValue;
    }
	/**
	 * The maxValue and minValue parameters shadow the fields. The axis runs from 40 to the passed
	 * maxValue in vericalValue2 steps.
	 */
	private void config(int screen_width, List<KeduValue> listHorizontalKedu, List<PointValue> listPoint2,
			int currentPosition2, float vericalValue2, int maxValue,int minValue) {
        ChartViewConfig config = new ChartViewConfig();
        config.setCloumn(7);
        config.setRow(7);
        config.setItem_height(80);	//纵坐标高度
        // Seven columns fill the screen width: 1080 px gives 154 px per item (integer division),
        // with a 135 px left margin from width/8.
        config.setItem_width(screen_width/7);			//横坐标宽度
        config.setGrid_line_color(R.color.grid_line);//网格线颜色
        config.setGrid_line_kedu_color(R.color.grid_line);//网格线颜色
        config.setIsShowGridLine(true);
        config.setIsShowGridHorizontalLine(true);
        config.setIsShowGridVericalLine(true);
        config.setIsGridLinePathEffect(true);		//网格线 小虚线坐标
        config.setVerical_kedu_leftmargin(screen_width/8);	//左侧距离边缘
        config.setVerical_unit_text(this.getString(R.string.heartRate_unit));
        config.setVerical_unit_start(40);
        config.setVerical_unit_end(maxValue);
        config.setVerical_unit_incremetal(vericalValue2);
        config.setVerical_lable_value_type(0);
        config.setVerical_need_to_fragment(false);
        config.setVerical_unit_color(R.color.item_title);
        config.setVerical_unit_lable_color(R.color.item_title);
        config.setVerical_unit_lable_sub_color(R.color.item_title);
        config.setVerical_kedu_line_show(false);		//左侧小线条
        config.setVerical_line_show(false);				//左侧大线条
        config.setUnit_show(true);
        config.setHorizontal_line_show(true); 	//底部轴线
        config.setLableLine(true);
        config.setListHorizontalKeduAndValueType(listHorizontalKedu, 0,"1");
        config.setHorizontal_kedu_line_show(false);		//底部小线条
        config.setDrawCenterLine(false);			//是否绘制底部中央标准线
        config.setListPoint(listPoint2);
        config.setIsSmoothPoint(false);			//是否是平滑曲线
        config.setIsFillPointRegion(true);			//是否需要点与点填充
        config.setRegion_connect_color(R.color.heartrate_color);//填充点颜色
        config.setFill_color(0xFF00FF00);		//渐变色
        config.setIsFill(true);					//是否渐变
        config.setPath_line_color(R.color.heartrate_color);			//折线颜色
        config.setPoint_circle_color_interval(R.color.heartrate_color);
        config.setPoint_circle_color_outside(R.color.heartrate_color);
        config.setIsPointCircleIntervalStoke(false);
        config.setHorizontal_unit_text("");
        // Sets the chart's selected index from currentPosition2; UPDATE_CHAT_VIEW sets it to the
        // last point.
        config.setItemSelection(currentPosition2);
        config.setSeclect_unit_lable_sub_color(R.color.heartrate_color);
        config.setIsShowGridViewGradient(false);
        chartView.init(config);
	}
	@Override
	public void connecting() {
		
	}

	@Override
	public void connected() {
		
	}

	@Override
	public void disConnected() {
		// Only disconnection is reported to the user; the other state callbacks do nothing.
		ToastUtil.showTextToast(R.string.device_disconnected);
	}

	@Override
	public void blueToothClose() {
		
	}
	@Override
	public void receiveHeartRate(int Heartrate) {
		Log.i(TAG, "receiveHeartRate heartRate = "+Heartrate);
	}
	@Override
	public void endHeartRateTest(int Heartrate) {
		Log.i(TAG, "endHeartRateTest heartRate = "+Heartrate);
		// The finished measurement is stamped with the current minute and date. It is appended
		// without deduplication, then sorted, cached and redrawn like a loaded batch.
		int minute = DateTimeUtil.getCurrtIntTime();
    	int date = DateTimeUtil.getDateTimeInt(new Date());
    	HeartRateBean bean = new HeartRateBean(Heartrate,minute,date);
    	dataList.add(bean);
    	Collections.sort(dataList);
    	StorageUtil.writeSerialObject(mContext, dataList, mDeviceBean.getAddress()+"HeartRateBean");
    	handler.sendEmptyMessage(UPDATE_CHAT_VIEW);
	}

	@Override
	public void getToke(String token) {
		// The token is kept on the application so queryHeartDataRecord can read it. The load is
		// then retried, because the onResume attempt may have lacked a token.
		application.token = token;
		readHeartRateData();
	}
}
