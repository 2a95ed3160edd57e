/*
 * Shows the stored sport-mode sessions of the default bracelet, one sport tab at a time. On each
 * resume or pull-to-refresh, initData reads the device's saved session list and classifyData
 * splits it into seven per-sport lists by flag. The first session of the selected list, after
 * sorting, then fills the time views, heart-rate views and calorie/step grid through updateResult.
 * Picking a tab swaps mCurrentData and currentFlag, then runs the same display step. The
 * heart-rate panel and the grid tiles open detail screens with the whole current list, and do
 * nothing while that list is empty.
 */
package com.zenbeza.microcomm.healthy.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbeza.bracelet.bean.SportModeBean;
import com.zenbeza.hw.devicetype.DeviceProductFactory;
import com.zenbeza.hw.devicetype.pojo.BaseDeviceProduct;
import com.zenbeza.microcomm.healthy.MovnowApplication;
import com.zenbeza.microcomm.healthy.R;
import com.zenbeza.microcomm.healthy.base.BaseActivity;
import com.zenbeza.microcomm.healthy.bean.DeviceBean;
import com.zenbeza.microcomm.healthy.bean.SportModeGridBean;
import com.zenbeza.microcomm.healthy.main.adapter.SportModeGridViewAdapter;
import com.zenbeza.microcomm.healthy.util.BlueToothUtil;
import com.zenbeza.microcomm.healthy.util.DateTimeUtil;
import com.zenbeza.microcomm.healthy.util.PreferenceUtils;
import com.zenbeza.microcomm.healthy.util.StatusBarUtil;
import com.zenbeza.microcomm.healthy.util.StepDataConverterUtil;
import com.zenbeza.microcomm.healthy.util.StorageUtil;
import com.zenbeza.microcomm.healthy.view.NoScrollGridView;
import com.zenbeza.microcomm.healthy.view.PullToRefreshLayout;
import com.zenbeza.microcomm.healthy.view.TranTitleView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 
 * 运动模式类
 *
 */
public class SportModeActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "SportModeActivity";

	public TextView mTvPullState ;
	private PullToRefreshLayout mPtr ;
	private NoScrollGridView gridView;
	private TranTitleView tranTitleView;
	private SportModeGridViewAdapter mainSportGridViewAdapter; 
 
	private RadioButton rbRun ; 
	private RadioButton rbCycle ; 
	private RadioButton rbExercise ; 
	private RadioButton rbJump ; 
	private RadioButton rbStep ; 
	private RadioButton rbSwim ; 
	private RadioButton rbTennis ; 
 
	private RelativeLayout mLayoutOxygen  ;// 血氧布局
	private RelativeLayout mLayoutPressure ;// 血压布局
	private RelativeLayout mLayoutRate;// 心率布局
	private TextView mTvHeartRate;// 心率值
	private BlueToothUtil mBlueToothUtil;
	private DeviceBean mDeviceBean;
	/**
	 * Display strings rebuilt by updateResult. Each goes back to "0" when the selected sport has
	 * no session.
	 */
	private String mGridTotalStep = "0";
	private String mDistance = "0";
	private String mGridCalories = "0";
	private BaseDeviceProduct deviceProduct ; 
 
	/**
	 * Sport codes that match SportModeBean.getFlag(). classifyData routes each bean by them and
	 * updateGridViewAdapter picks the tiles by them. Beans with any other flag end up in none of
	 * the seven lists.
	 */
	private final static int runFlag = 1 ; 
	private final static int cycleFlag = 2 ; 
	private final static int swimFlag  = 3 ; 
	private final static int tennisFlag  = 4 ; 
	private final static int stepFlag  = 5 ; 
	private final static int exerciseFlag  = 6 ; 
	private final static int jumpFlag  = 7 ; 
	

	private RadioGroup mRadiaGroup ; 

	/**
	 * One list per sport, filled only by classifyData, where a bean equal to one already present
	 * is added once.
	 */
	private List<SportModeBean> runSportMode = new ArrayList<SportModeBean>() ; 
	private List<SportModeBean> cycleSportMode = new ArrayList<SportModeBean>() ; 
	private List<SportModeBean> swimSportMode = new ArrayList<SportModeBean>() ; 
	private List<SportModeBean> tennisSportMode = new ArrayList<SportModeBean>() ; 
	private List<SportModeBean> walkSportMode = new ArrayList<SportModeBean>() ; 
	private List<SportModeBean> exerciseSportMode = new ArrayList<SportModeBean>() ; 
	private List<SportModeBean> jumpSportMode = new ArrayList<SportModeBean>() ; 
	/**
	 * The whole stored list from the latest initData. It is read only to be classified.
	 */
	List<SportModeBean> sportModeBeans ; 
	/**
	 * After a tab is picked this points at one of the seven per-sport lists itself, not a copy.
	 * classifyData clears and refills those lists in place, so the reference stays valid across
	 * refreshes.
	 */
	// Starts on the run list, the tab checked on opening (no change event fires for it).
	private List<SportModeBean> mCurrentData = runSportMode ; 
	
	/**
	 * Flag of the selected tab. updateGridViewAdapter chooses the tiles from it, so it must change
	 * together with mCurrentData, as getCurrentSportModeData does.
	 */
	private  int  currentFlag = runFlag ; 
	private TextView mTvStartTimeTitle ; 
 
	private TextView mTvEndTimeTitle ; 
	
	private TextView  mTvStartTime ; 
	private TextView  mTvEndTime ; 
	private TextView  mTvHeartRateTime ; 
	/**
	 * The same list object handed to the grid adapter. It is cleared and refilled in place, and
	 * grid click positions index into it.
	 */
	private List<SportModeGridBean> mCurrenGridData = new ArrayList<SportModeGridBean>() ; 
	
	/**
	 * Reread on every resume, so a unit change made on another screen applies when this one
	 * returns.
	 */
	private int unit ; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.setImgTransparent(this);  
		setContentView(R.layout.activity_sport_mode);
		initView();
	}
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Read before initData because updateResult picks the distance formula from this value.
		unit = PreferenceUtils.getPrefInt(mContext,MovnowApplication.SETTING_UNIT,0); 
	// Unit 0代表 公制  1代表 英制
		initData(); 
	}
	
	private void initView() {
		
		mBlueToothUtil = BlueToothUtil.getInstance(getApplication());
		mPtr = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		mTvPullState = (TextView) findViewById(R.id.state_tv);
		tranTitleView = (TranTitleView) findViewById(R.id.personal_title);
		gridView = (NoScrollGridView) findViewById(R.id.main_gridview);
		mLayoutRate = (RelativeLayout) findViewById(R.id.rl_heart_rate);
		mTvHeartRate = (TextView) findViewById(R.id.rate_tv_data);
		mTvStartTime = (TextView) findViewById(R.id.tv_start_time) ;
		mTvEndTime = (TextView) findViewById(R.id.tv_end_time) ;
		mTvHeartRateTime = (TextView) findViewById(R.id.rate_tv_time) ;
		mRadiaGroup = (RadioGroup) findViewById(R.id.rg_sport_mode) ; 
		// 跑步
		rbRun = (RadioButton) findViewById(R.id.run_id) ; 
		// 骑车
		rbCycle = (RadioButton) findViewById(R.id.cycle_id) ; 
		// 运动
		rbExercise = (RadioButton) findViewById(R.id.exercise_id) ;  
		// 跳绳
		rbJump = (RadioButton) findViewById(R.id.jump_id) ;  
		// 走路
		rbStep = (RadioButton) findViewById(R.id.walk_id) ;  
		// 游泳
		rbSwim = (RadioButton) findViewById(R.id.swim_id) ;  
		// 网球
		rbTennis = (RadioButton) findViewById(R.id.tennis_id) ;  
		
		mTvStartTimeTitle = (TextView) findViewById(R.id.tv_start_time_title) ; 
		mTvEndTimeTitle = (TextView) findViewById(R.id.tv_end_time_title) ;
		// The title strings are formatted with an empty argument so only their fixed text shows.
		mTvStartTimeTitle.setText(String.format(getResources().getString(R.string.start_time),""));
		mTvEndTimeTitle.setText(String.format(getResources().getString(R.string.end_time),""));
		mLayoutRate.setVisibility(View.VISIBLE);
	    mainSportGridViewAdapter = new SportModeGridViewAdapter(this) ; 
	    mainSportGridViewAdapter.setDatas(mCurrenGridData);
	    gridView.setAdapter(mainSportGridViewAdapter);
	    
		tranTitleView.setBackListener(this);
		tranTitleView.setBackBtnResources(R.drawable.back_white_icon);
		tranTitleView.setRightBtnResources(-1);
		tranTitleView.setTitle(getResources().getString(R.string.sport_mode)); 
		mLayoutRate.setOnClickListener(this);
		// mDeviceBean is used twice: its type decides which tabs stay visible, and its address
		// keys the stored sessions read in initData. onResume follows onCreate, so the field is
		// set before initData first runs.
		mDeviceBean = mBlueToothUtil.getDefaultDevice();
		// 创建DevicePorduct
		deviceProduct = DeviceProductFactory.createDeviceProduct(mDeviceBean.getDeviceType()) ;   
		
		// 显示相应的按钮
		initRadioButton(deviceProduct) ; 
		Log.i(TAG,"devicePorduct "+deviceProduct.sportModeList.size());
		mPtr.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                     // 下拉刷新操作
                   Log.i(TAG,"onRefresh");
                   // The refresh runs synchronously: initData rereads storage, then
                   // refreshFinish(0) closes the pull header.
                   mTvPullState.setText(getResources().getString(R.string.loading)) ; 
        		   initData();
                   mPtr.refreshFinish(0);
            }
		
            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            }
     });
		
		mRadiaGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
		    	Log.i(TAG,"onCheckedChange"+checkedId);
		    	// This is null for a sport with no sessions, which makes updateResult blank the
		    	// views and show zero tiles.
		    	SportModeBean sportModeBean = getCurrentSportModeData(checkedId) ; 
		    	updateResult(sportModeBean) ; 
			}
		}) ; 
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
			
 			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
 				// The tapped tile's type goes to the step screen as SPORT_RECORD_TYPE: 1001 for
 				// the calories tile, 1002 for the steps tile.
 				jumpToSportModeStep(mCurrenGridData.get(position));
				
			}
		});
		
	}
	
	
	

	
	
	// 隐藏设备不支持的运动模式按钮
	private void initRadioButton(BaseDeviceProduct product) {

		// Each tab stays visible only if the product's sportModeList holds its code: 100 run, 101
		// cycle, 102 tennis, 103 swim, 104 jump, 105 walk, 106 exercise.
		if(!product.sportModeList.contains(106)){
			rbExercise.setVisibility(View.GONE) ; 
			
		}
		if(!product.sportModeList.contains(104)){
			rbJump.setVisibility(View.GONE) ; 
			
		}
		if(!product.sportModeList.contains(101)){
			rbCycle.setVisibility(View.GONE) ; 
			
		}
		if(!product.sportModeList.contains(100)){
			rbRun.setVisibility(View.GONE) ; 
			
		}
		if(!product.sportModeList.contains(105)){
			rbStep.setVisibility(View.GONE) ; 
			
		}
		if(!product.sportModeList.contains(103)){
			rbSwim.setVisibility(View.GONE) ; 
			
		}
		if(!product.sportModeList.contains(102)){
			rbTennis.setVisibility(View.GONE) ; 
			
		}
	}

	/**
	 * Points mCurrentData and currentFlag at the checked tab's list and flag. It returns that
	 * list's first bean after sorting by SportModeBean's own ordering, or null when the list is
	 * empty. An unknown id leaves both fields unchanged.
	 */
	private SportModeBean getCurrentSportModeData(int checkedId) {
		switch(checkedId){
		case R.id.run_id:
			mCurrentData = runSportMode ;
			currentFlag = runFlag ; 
			break ; 
		case R.id.cycle_id:
			mCurrentData = cycleSportMode ; 
			currentFlag = cycleFlag ; 
			break ; 
		case R.id.swim_id:
			mCurrentData = swimSportMode ; 
			currentFlag = swimFlag ; 
			break ; 
		case R.id.tennis_id:
			mCurrentData = tennisSportMode ; 
			currentFlag = tennisFlag ; 
			break ; 
		case R.id.walk_id:
			mCurrentData = walkSportMode ; 
			currentFlag = stepFlag ; 
			break ; 
		case R.id.exercise_id:
			mCurrentData = exerciseSportMode ; 
			currentFlag = exerciseFlag ; 
			break ; 
		case R.id.jump_id:
			mCurrentData = jumpSportMode ; 
			currentFlag = jumpFlag ; 
			break ;  
		}
		SportModeBean sportModeBean = null ; 
		if(mCurrentData.size()>0){
			// The sort is in place, so it also sets the order of the list later sent to the detail
			// screens.
			Collections.sort(mCurrentData) ; 
			sportModeBean = mCurrentData.get(0) ; 
		}
		return sportModeBean  ;  
	}
	
	
	/**
	 * Reloads the sessions saved under the device address plus "SportModeBeans". A missing object
	 * becomes an empty list, so all seven lists end up empty and updateResult is not called,
	 * leaving the views as they were.
	 */
	private void initData() {
		 if(sportModeBeans !=null){
			 sportModeBeans.clear() ; 
		 }
		sportModeBeans = (List<SportModeBean>) StorageUtil.readSerialObject(mContext, mDeviceBean.getAddress() + "SportModeBeans");
		if(sportModeBeans == null){
			sportModeBeans = new ArrayList<SportModeBean>() ; 
		}
		classifyData(sportModeBeans);
		// The refilled list is still the selected tab's list, so a refresh keeps the chosen sport.
		if(mCurrentData.size()>0){
			Collections.sort(mCurrentData) ; 
			updateResult(mCurrentData.get(0)) ; 
		}
	}


	/**
	 * Turns one session into display values. Steps are shown as stored, and calories are
	 * getCalByStep(totalStep) plus the bean's heart-rate calories. Distance uses the one-argument
	 * getDistance when unit is 0 and the two-argument form with 0 otherwise. Null blanks the text
	 * views and resets all three values to "0". The grid is rebuilt only after the values change,
	 * because tiles copy the strings when they are created.
	 */
	private void updateResult(SportModeBean sportModeBean) {
		if (sportModeBean != null) { 
			Log.i(TAG,"updataResult ="+sportModeBean.toString()) ; 
			mGridTotalStep = String.valueOf(sportModeBean.getTotalStep()) ; 
    		mGridCalories = String.valueOf(StepDataConverterUtil.getCalByStep(sportModeBean.getTotalStep()) 
    				+sportModeBean.getHrCalorie()); 
 
    		if(unit == 0){
    			mDistance = StepDataConverterUtil.getDistance(sportModeBean.getTotalStep()) + ""; 
    		}else{
    			mDistance = StepDataConverterUtil.getDistance(sportModeBean.getTotalStep(),0) + ""; 
    		}
			updateGridViewAdapter() ; 
			
			Log.i(TAG, "sportModeBean = "+sportModeBean);
			mTvStartTime.setText(DateTimeUtil.convertIntDateToStr(sportModeBean.getDate())+" "+DateTimeUtil.convertIntTimeToStr(sportModeBean.getStartTime()));
			mTvEndTime.setText(DateTimeUtil.convertIntDateToStr(sportModeBean.getDate())+" "+DateTimeUtil.convertIntTimeToStr(sportModeBean.getEndTime()));
			// The heart-rate time line shows the session's date with its end time.
			mTvHeartRateTime.setText(DateTimeUtil.convertIntDateToStr(sportModeBean.getDate())+" "+DateTimeUtil.convertIntTimeToStr(sportModeBean.getEndTime()));
			mTvHeartRate.setText(String.valueOf(sportModeBean.getAverageHeartRate())); 
		}else{
			mTvStartTime.setText(""); 
			mTvEndTime.setText(""); 
			mTvHeartRateTime.setText(""); 
			mTvHeartRate.setText(""); 
			 mGridCalories = "0" ; 
		  	 mGridTotalStep = "0" ; 
		  	 mDistance = "0" ; 
		  	updateGridViewAdapter() ; 
		}
	}


	/**
	 * Rebuilds the tiles for currentFlag. Every sport gets a calories tile (type 1001), and run
	 * and walk also get a steps tile (type 1002). Example: on the walk tab with 1200 steps the
	 * grid holds [calories, "1200"], and a tap on position 1 sends type 1002.
	 */
	private void updateGridViewAdapter() {
		mCurrenGridData.clear() ; 
		 
		switch(currentFlag){
		case runFlag:
			mCurrenGridData.add(new SportModeGridBean(mGridCalories,currentFlag,1001)) ; 
			mCurrenGridData.add(new SportModeGridBean(mGridTotalStep,currentFlag,1002)) ; 
			break ; 
		case cycleFlag:
			mCurrenGridData.add(new SportModeGridBean(mGridCalories,currentFlag,1001)) ; 
			 
			break ;  
		case swimFlag:
			mCurrenGridData.add(new SportModeGridBean(mGridCalories,currentFlag,1001)) ; 
			 
			break ;  
		case exerciseFlag:
			mCurrenGridData.add(new SportModeGridBean(mGridCalories,currentFlag,1001)) ; 
			 
			break ; 
		case jumpFlag:
			mCurrenGridData.add(new SportModeGridBean(mGridCalories,currentFlag,1001)) ; 
			 
			break ;  
		case stepFlag:
			mCurrenGridData.add(new SportModeGridBean(mGridCalories,currentFlag,1001)) ; 
			mCurrenGridData.add(new SportModeGridBean(mGridTotalStep,currentFlag,1002)) ; 
			
			break ;   
		case tennisFlag:
			mCurrenGridData.add(new SportModeGridBean(mGridCalories,currentFlag,1001)) ; 
			 
			break ;
		}
		mainSportGridViewAdapter.setDatas(mCurrenGridData) ; 
	}


	/**
	 * Empties all seven lists first so a refresh does not add to earlier contents. It then routes
	 * each bean by getFlag, where contains() skips a bean equal to one already listed and flags
	 * outside 1..7 are ignored. Each list keeps storage order until a caller sorts it.
	 */
	private void classifyData(List<SportModeBean> beans) {
		Log.i(TAG, "classifyData "+beans.size());
		runSportMode.clear() ; 
		cycleSportMode.clear() ; 
		swimSportMode.clear() ; 
		tennisSportMode.clear() ; 
		walkSportMode.clear() ; 
		exerciseSportMode.clear() ; 
		jumpSportMode.clear() ; 
		for(SportModeBean sportModeBean:beans){
			Log.i(TAG, "classifyData "+sportModeBean.getFlag());
			switch(sportModeBean.getFlag()){
			case runFlag:
				if(!runSportMode.contains(sportModeBean)){
					runSportMode.add(sportModeBean) ; 
				}
				break ; 
			case cycleFlag:
				if(!cycleSportMode.contains(sportModeBean)){
					cycleSportMode.add(sportModeBean) ;
				}
				break ;  
			case swimFlag:
				if(!swimSportMode.contains(sportModeBean)){
					swimSportMode.add(sportModeBean) ; 
				}
				break ;  
			case tennisFlag:
				if(!tennisSportMode.contains(sportModeBean)){
					tennisSportMode.add(sportModeBean) ; 
				}
				break ; 
			// Flag 5 fills the walk list, the one behind the walk tab.
			case stepFlag:
				if(!walkSportMode.contains(sportModeBean)){
					walkSportMode.add(sportModeBean) ; 
				}
				break ; 
			case exerciseFlag:
				if(!exerciseSportMode.contains(sportModeBean)){
					exerciseSportMode.add(sportModeBean) ;
				}
				break ;  
			case jumpFlag:
				if(!jumpSportMode.contains(sportModeBean)){
					jumpSportMode.add(sportModeBean) ;
				}
				break ;   
			} 
		}
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tran_title_img_left:
			finish();
			break;
		case R.id.rl_heart_rate:
			jumpToSportModeHeartRate();
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the whole sorted list of the current sport, not only the shown session. The chart
	 * screen starts on element 0, which is the session shown here.
	 */
	private void jumpToSportModeHeartRate() {
		if(mCurrentData.size()>0){
			Intent intent = new Intent(this,SportModeHeartActivity.class);
			intent.putExtra("Sport_mode_hearts", (Serializable)mCurrentData); 
			startActivity(intent); 
		}
	}
	
	/**
	 * Sends the same list plus the tapped tile's type. Nothing opens when the current sport has no
	 * sessions, even though its tiles still show zeros.
	 */
	private void jumpToSportModeStep(SportModeGridBean sportModeGridBean) {
		if(mCurrentData.size()>0){ 
			Intent intent = new Intent(this,SportModeStepActivity.class);
			intent.putExtra("Sport_mode_step", (Serializable)mCurrentData); 
			intent.putExtra("SPORT_RECORD_TYPE", sportModeGridBean.getType()); 
			startActivity(intent);
		}
		
	}
}
