/*
 * Shows a device's sleep history as a per-day list and a scrollable chart of nightly sleep hours.
 * On create it requests a token, draws an empty chart, then loads the default Bluetooth device's
 * cached records; with no cache it fetches this year's records from the server, caches them and
 * rebuilds the list. Records are deduplicated, sorted and grouped by day into dataMap, whose
 * entries are ordered newest first into dataMapList. The list adapter is built on dataMapList,
 * while the chart walks it in reverse so older days sit on the left. Chart redraws and server
 * results both pass through mHandler.
 */
package com.zenbeza.microcomm.healthy.main.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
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
import com.zenbeza.microcomm.healthy.MovnowApplication;
import com.zenbeza.microcomm.healthy.R;
import com.zenbeza.microcomm.healthy.base.BaseActivity;
import com.zenbeza.microcomm.healthy.bean.DeviceBean;
import com.zenbeza.microcomm.healthy.bean.SleepData.SleepDataBean;
import com.zenbeza.microcomm.healthy.bean.SleepDataStatistics;
import com.zenbeza.microcomm.healthy.main.adapter.SleepRecordAdapter;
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
import com.zenbeza.microcomm.healthy.util.Utils;
import com.zenbeza.microcomm.healthy.view.SleepDataRecordGraph;
import com.zenbeza.microcomm.healthy.view.TranTitleView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SleepRecordActivity extends BaseActivity implements View.OnClickListener,TokenView{
private String psw,token,uid;//token信息
	private GetTokenPresenter getTokenPresenter;
	private TokenView tokenView;

	private static final String TAG = "SleepRecordActivity";
    private TranTitleView tranTitleView;
    private ListView listView;
    private SleepRecordAdapter adapter;
    /**
     * Same entries as dataMap ordered by integer key, newest day first; null until a record list
     * has been grouped, and the chart builders treat null as no data.
     */
    private List<Entry<String,List<SleepDataBean>>> dataMapList;
    /**
     * Maps each day string from getDate() to that day's records; keys must parse as integers for
     * sorting and for the chart labels.
     */
    private HashMap<String,List<SleepDataBean>> dataMap;
    private BlueToothUtil mBlueToothUtil;
    private DeviceBean mDeviceBean;
    private ChartView chartView;
    /**
     * Message codes for mHandler: UPDATE_CHAT_VIEW redraws the list and chart from the grouped
     * data, and REFRESH_SLEEP_DATA carries a server JSON response in msg.obj.
     */
    private static final int UPDATE_CHAT_VIEW = 0;
    private static final int REFRESH_SLEEP_DATA = 1;
    private SleepDataRecordGraph sleepDataRecordGraph;
    private int mScreenWidth;
    private List<KeduValue> listHorizontal;
    private List<PointValue> listPoint;
    private List<PointValue> mListPoint;
    /**
     * Index of the selected chart item; after data loads it is set to the last point, which is the
     * newest day.
     */
    private int currentPosition = 0;
    /**
     * Upper bound of the vertical axis in hours; getPoint only ever raises it, so it never shrinks
     * while the activity lives.
     */
    private int maxValue = 12;
    private int minValue = 0;
    /**
     * Step between vertical axis labels, recomputed whenever maxValue grows.
     */
    private float vericalValue = 2;
    private DbUtil mDbUtil;
    private List<SleepDataStatistics> dataList = new ArrayList<SleepDataStatistics>();
    private Gson gson = new Gson();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setImgTransparent(this);
        setContentView(R.layout.activity_sleep_record);
        initToken();
        // initView must run before initData, which sets the adapter on listView and may post the
        // chart redraw.
        initView();
        initData();
    }
    private void initToken() {
		uid = MovnowApplication.getInstance().getUser_2().getUser_id();
		psw = MovnowApplication.getInstance().getUser_2().getPsw();
		// The presenter reports back through getToke, which stores the token in application.token,
		// where querySleeptData reads it for its request header.
		getTokenPresenter = new GetTokenPresenterImpl(mContext, this);
		getTokenPresenter.getToken(uid, psw);
	}
	
    @SuppressWarnings("deprecation")
	private void initView() {
        tranTitleView = (TranTitleView)findViewById(R.id.sleep_title);
        tranTitleView.setTitle(getString(R.string.main_sleep));
        tranTitleView.setBackBtnResources(R.drawable.back_white_icon);
        tranTitleView.setRightBtnResources(-1);
        tranTitleView.setBackListener(this);

        listView = (ListView)findViewById(R.id.sleep_listview);
        chartView = (ChartView)findViewById(R.id.chartview);
        mScreenWidth = getResources().getDisplayMetrics().widthPixels; // 获取屏幕分辨率宽度
        // dataMapList is still null here, so this yields ten blank ticks and an empty point list,
        // giving an empty chart until UPDATE_CHAT_VIEW arrives.
        listHorizontal = getHorizontalKedu();
        listPoint = getPoint();
        config(mScreenWidth,listHorizontal,listPoint,currentPosition,vericalValue,maxValue,minValue); // config chartview
        chartView.setOnChartViewChangeListener(new OnChartViewChangeListener() {
            @Override
            public void onChartViewScrollDirection(ScrollDirection direction) {
            }

            @Override
            public void onChartViewScrolled(int l) {
            }

            @Override
            public void onItemSelected(int currentItem, Object objItem) {

            }

            @Override
            public void onIndicatorClick(int currentItem) {
            }
        });
    }

    private void initData() {
        mBlueToothUtil = BlueToothUtil.getInstance(getApplication());
        mDbUtil = DbUtil.getInstance(mContext);
        mDeviceBean = mBlueToothUtil.getDefaultDevice();
          // readSleepRecord posts UPDATE_CHAT_VIEW, but the handler runs it only after onCreate
          // returns, by which time the adapter below exists, so setData in the handler does not
          // meet a null adapter.
          readSleepRecord();
            // dataMapList is still null here when there is no default device or no cache yet.
            adapter = new SleepRecordAdapter(SleepRecordActivity.this,dataMapList);
            listView.setAdapter(adapter);
    }

    private void readSleepRecord() {
    	dataMap = new HashMap<String, List<SleepDataBean>>();
    	// With no default device nothing is loaded and no redraw is posted, so the placeholder
    	// chart stays.
    	if (mDeviceBean!=null) {
        	// The cache key is the device address plus a fixed suffix, the same key
        	// REFRESH_SLEEP_DATA writes, so each device keeps its own record file.
        	Object obj = StorageUtil.readSerialObject(mContext,mDeviceBean.getAddress()+"SleepData.SleepDataBean");
        	if (obj!=null) {
        		List<SleepDataBean> list = (List<SleepDataBean>) obj;
        	    // The cleaned, sorted list is written back over the cache before it is grouped.
        	    list = removeDuplicate(list);//去重复
        	    Collections.sort(list);//排序
        	    StorageUtil.writeSerialObject(mContext,list,mDeviceBean.getAddress()+"SleepData.SleepDataBean");
    			getOneDaySleepRecord(list);
			}else {//本地无数据源
				// The server result arrives later as REFRESH_SLEEP_DATA; meanwhile the redraw
				// posted below runs with an empty dataMap.
				querySleeptData();
			}
        	mHandler.sendEmptyMessage(UPDATE_CHAT_VIEW);
		}
    }

	/**
	 * Appends each record to its day's list without clearing dataMap, so records within a day keep
	 * the input's sorted order; both callers reach here with the empty map readSleepRecord just
	 * created. dataMapList is then rebuilt from all days.
	 */
	private void getOneDaySleepRecord(List<SleepDataBean> list) {
		for (SleepDataBean b :list) {
            String day = b.getDate();
            if(!dataMap.containsKey(day)) {
                List<SleepDataBean> data = new ArrayList<SleepDataBean>();
                data.add(b);
                dataMap.put(day,data);
            }else {
                List<SleepDataBean> data = dataMap.get(day);
                data.add(b);
            }
        }
		if (dataMap!=null) {
    		dataMapList = SortHashMap();
		}
	}
	
	//对hashmap中的key值排序
    private List<Entry<String, List<SleepDataBean>>> SortHashMap() {
    	// Copies the entries into a list and orders them by comparing keys as integers, larger
    	// first, e.g. keys "7", "12", "9" become "12", "9", "7"; a key that is not a plain integer
    	// throws NumberFormatException.
    	List<Entry<String, List<SleepDataBean>>> dataMaplist = new ArrayList<Entry<String, List<SleepDataBean>>>(dataMap.entrySet());
		//根据日期排序，最新日期在前
		Collections.sort(dataMaplist, new Comparator<Entry<String, List<SleepDataBean>>>() {
			@Override
			public int compare(Entry<String, List<SleepDataBean>> o1, Entry<String, List<SleepDataBean>> o2) {
				//降序排列
				return Integer.parseInt(o2.getKey())-Integer.parseInt(o1.getKey());
			}
		});
		return dataMaplist;
	}
    
    //去除重复的数据
    public List<SleepDataBean> removeDuplicate(List<SleepDataBean> listSleepDataBean) {   
        // Removes in place and returns the same list. For each i, j walks down from the end, so
        // removing index j never shifts an element still to be checked, and only the first of
        // equal records survives. Records are equal when duration, date, status and start time all
        // match. Example: [A, B, A2] with A2 matching A: at i=0, j=2 removes A2 and j=1 keeps B,
        // giving [A, B]. The cost is quadratic in list size.
        for  ( int  i  =   0 ; i  <  listSleepDataBean.size()  -   1 ; i ++ )  {  
            for  ( int  j  =  listSleepDataBean.size()  -   1 ; j  >  i; j -- )  {  
                if  (listSleepDataBean.get(j).getDuration()==listSleepDataBean.get(i).getDuration()&&listSleepDataBean.get(j).getDate().equals(listSleepDataBean.get(i).getDate())&&listSleepDataBean.get(j).getStatus()==listSleepDataBean.get(i).getStatus()&&listSleepDataBean.get(j).getStartTime()==listSleepDataBean.get(i).getStartTime()) {  
                	listSleepDataBean.remove(j);  
                }  
            }  
        }  
        return listSleepDataBean;
    }

    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * it uses the main looper and its cases run on the UI thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage (Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            switch (what) {
            case UPDATE_CHAT_VIEW:
            	// A redraw that arrives after the activity is destroyed is dropped instead of
            	// touching released views.
            	if (SleepRecordActivity.this.isDestroyed()) return;
             // config chart view;
                adapter.setData(dataMap);
                // Rebuilds ticks and points from dataMapList; getPoint may also raise maxValue and
                // vericalValue, which config below then uses.
                listHorizontal = getHorizontalKedu();
                listPoint = getPoint();
                if (listPoint == null) return;
                if (listPoint.size() > 0 ){
                    // Selecting the last point opens the chart at the most recent day.
                    currentPosition = listPoint.size()-1;
                }
                config(mScreenWidth,listHorizontal,listPoint,currentPosition,vericalValue,maxValue,minValue); // config chartview
                break;
            case REFRESH_SLEEP_DATA:
            	String responseResult = (String) msg.obj;
            	List<SleepDataBean> listSleepDataBean = new ArrayList<SleepDataBean>();
        		JSONArray jsArray;
				try {
					// Each element needs keys d, du, s and st, the last three holding integer
					// text; a failure on any element aborts the whole batch before anything is
					// cached.
					jsArray = new JSONArray(responseResult);
					// 遍历解析出的JSONArray，将每个日期的数据取出来
	    			for (int i = 0; i < jsArray.length(); i++) {
	    				JSONObject Json = (JSONObject) jsArray.get(i);
	    				SleepDataBean sleepDataBean = new SleepDataBean();
	    				sleepDataBean.setDate(Json.getString("d"));
	    				sleepDataBean.setDuration(Integer.parseInt(Json.getString("du")));
	    				sleepDataBean.setStartTime(Integer.parseInt(Json.getString("s")));
	    				sleepDataBean.setStatus(Integer.parseInt(Json.getString("st")));
	    				listSleepDataBean.add(sleepDataBean);
	    			}
	    			listSleepDataBean = removeDuplicate(listSleepDataBean);//去重复
	    			Collections.sort(listSleepDataBean);//排序
	    			// Written under the same key readSleepRecord reads, so the next visit loads
	    			// locally instead of querying.
	    			StorageUtil.writeSerialObject(mContext,listSleepDataBean,mDeviceBean.getAddress()+"SleepData.SleepDataBean");
	    			getOneDaySleepRecord(listSleepDataBean);
	    			// The adapter was built on the empty cache; its list is the one getOneDaySleepRecord just made.
	    			listView.setAdapter(adapter = new SleepRecordAdapter(SleepRecordActivity.this, dataMapList));
	    			// 0 is UPDATE_CHAT_VIEW, which hands dataMap to the new adapter and redraws
	    			// the chart from the new data.
	    			mHandler.sendEmptyMessage(0);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
                break;
            default:
                break;
            }
        }
    };

    /**
     * 查询今年以来的睡眠数据
     */
    private void querySleeptData() {
 	   // The current year's string with "0101" appended is sent as the start date of the query.
 	   String year = DateTimeUtil.formatCurrYear()+"0101";//获取当前默认初始年份
        // The header is built from the device address with colons removed, the start date and
        // application.token; an empty header means no request is sent and the screen stays empty.
        String header = HttpGetParams.getHttpHeader(mDeviceBean.getAddress().replaceAll(":", ""), year, application.token);
        if (header.equals("")) return;
        String wholeUrl = "https://api.service.example/app/query_sleepdata?"+header;
        Lug.d("xwj", "Url==="+wholeUrl);
		// The response body is handed to mHandler as REFRESH_SLEEP_DATA; errors are ignored,
		// leaving the empty chart.
		StringRequest stringRequest = new StringRequest(Method.GET, wholeUrl, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Message msg = mHandler.obtainMessage();
				msg.what = REFRESH_SLEEP_DATA;
				msg.obj = response;
				mHandler.sendMessage(msg);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
		// 10-second timeout, no retries, backoff multiplier 1.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
		SingleRequestManager.getInstance(mContext).addToRequestQueue(stringRequest);
    }
	@Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        // Only the title bar's left image is handled, and it closes the screen.
        switch(view.getId()) {
            case R.id.tran_title_img_left:
                finish();
                break;
        }
    }


    //get the the kedu of horizontal

    private List<KeduValue> getHorizontalKedu() {
        // Builds one tick per day, oldest first: dataMapList is newest first, so i walks it
        // backwards while j counts up from 0 as the tick value. Example: dataMapList [d3, d2, d1]
        // gives ticks 0→d1, 1→d2, 2→d3, each labelled with its key as month and day. With no data,
        // ten unlabelled ticks 0–9 keep the grid drawn.
        List<KeduValue> list = new ArrayList<KeduValue>();
        if (dataMapList!=null&&dataMapList.size()>0) {
        	for (int i = dataMapList.size()-1,j=0; i >=0 ; i--,j++) {
        		Entry<String,List<SleepDataBean>> day = dataMapList.get(i);
        		KeduValue bean_ = new KeduValue();
        		bean_.display_value = DateTimeUtil.convertIntDateToMonAndDay(Integer.parseInt(day.getKey()));//对日期进行格式化
        		bean_.value = j+"";
        		list.add(bean_);
			}
		}else {
			for (int j=0; j < 10; j++) {
				KeduValue bean_ = new KeduValue();
				bean_.display_value = "";
				bean_.value = j+"";
				list.add(bean_);
			}
		}
        return list;
    }

    //get the coordinate of horizontal and verical.
    private List<PointValue> getPoint() {
        // Builds one point per day in the same order as getHorizontalKedu, so point j sits on tick
        // j; its height is that day's deep plus light sleep divided by 60 and shown with one
        // decimal, e.g. 450 gives "7.5".
        List<PointValue> list = new ArrayList<PointValue>();
        int max = maxValue;
        if (dataMapList!=null&&dataMapList.size()>0) {
        	for (int i = dataMapList.size()-1,j=0; i >= 0 ; i--,j++) {
    			Entry<String, List<SleepDataBean>> entry = dataMapList.get(i);
    			Log.i(TAG, "dataMap = "+entry.toString());
    			int sleepTime = 0;
                SleepDataStatistics dayData = Utils.analysisSleepData(entry.getValue(),mDeviceBean);
    			PointValue bean = new PointValue();
    			bean.horizontal_value = j+"";
    			bean.date = DateTimeUtil.convertIntDateToStr(Integer.parseInt(entry.getKey()));
    			sleepTime = dayData.totalDeepSleep+dayData.totalLightSleep;
                Log.i(TAG, "totalSleepTime = "+sleepTime);
        		float sleepHourTime = sleepTime/(float)60;//单位h
    			bean.verical_value = String.valueOf(String.format("%1$.1f", sleepHourTime));//将睡眠时长按1位小数显示
    			list.add(bean);
    			// When a day exceeds the current bound, the bound becomes its whole hours plus
    			// one, e.g. 790 gives 13.17, above 12, so max = 790/60+1 = 14; later days compare
    			// against that raised value.
    			if (sleepHourTime > max) {//如果睡眠时间超过了最大值
    				max = sleepTime/60+1;
    			}
    		}
        	if (max<=maxValue) {//不需要更新最大值
        	} else {
        		// Only a larger bound is kept, and the step is then recomputed with integer
        		// division, e.g. (14-0)/7+1 = 3.
        		maxValue = max;
        		vericalValue =(maxValue-minValue)/7+1;
			}
		}
        return list;
    }

    //config the chartview.
    private void config(int width, List<KeduValue> horizontalList, List<PointValue> pointList, int current, float vericalValue, int maxValue, int minValue) {
        // Seven columns, each a seventh of the screen width, so seven days fill the screen; the
        // vertical axis runs from minValue to maxValue in steps of vericalValue, and item current
        // is selected. The parameters shadow the fields of the same names.
        ChartViewConfig config = new ChartViewConfig();
        config.setCloumn(7).setRow(7)
                .setItem_height(80)
                .setItem_width((int)width/7)
                .setGrid_line_color(R.color.grid_line)
                .setGrid_line_kedu_color(R.color.grid_line)
                .setIsShowGridLine(true)
                .setIsShowGridHorizontalLine(true)
                .setIsShowGridVericalLine(true)
                .setIsGridLinePathEffect(true)
                .setVerical_kedu_leftmargin(width/8)
                .setVerical_unit_text(getString(R.string.heart_unit))
                .setVerical_unit_start(minValue)
                .setVerical_unit_end(maxValue)
                .setVerical_unit_incremetal(vericalValue)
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
                .setListHorizontalKeduAndValueType(horizontalList,0,"1")
                .setHorizontal_kedu_line_show(false)
                .setDrawCenterLine(false)
                .setListPoint(pointList)
                .setIsSmoothPoint(false)
                .setIsFillPointRegion(true)
                .setRegion_connect_color(R.color.step_color)
                .setFill_color(getResources().getColor(R.color.step_color))
                .setIsFill(true)
                .setPath_line_color(R.color.step_color)
                .setPoint_circle_color_interval(R.color.step_color)
                .setPoint_circle_color_outside(R.color.step_color)                                                                          .setIsPointCircleIntervalStoke(false)
                .setHorizontal_unit_text("")
                .setItemSelection(current)
                .setSeclect_unit_lable_sub_color(R.color.step_color)
                .setIsShowGridViewGradient(false); // true 网格底下颜色渐变
        // Called once from initView with placeholders and again on each UPDATE_CHAT_VIEW with
        // rebuilt lists.
        chartView.init(config);
    }
	/**
	 * The token from the presenter is stored application-wide, where querySleeptData reads it for
	 * the request header.
	 */
	@Override
	public void getToke(String token) {
		application.token = token;
	}
}
