/*
 * Records a walk or run on an AMap map: a start tap runs a countdown, then GPS fixes requested
 * every gapTime seconds are joined into a green polyline, and their summed length drives the
 * distance, speed and calorie readouts while each counted point is saved through DbManager. The
 * fragment is the map's LocationSource, so activate and deactivate start and stop the
 * AMapLocationClient that feeds onLocationChanged, and the orientation sensor turns the GPS marker
 * in onSensorChanged. The flag field holds the state NO_START, RUN or PAUSE, which onClick,
 * started and onLocationChanged read and change, while shared counters such as distance, shortNum
 * and lastLocation link each fix to the one before. Finishing saves a MovementInfo row, then
 * either deletes it when nothing was covered or uploads it with its points over Volley and resets
 * the screen.
 */
package com.zenbeza.microcomm.healthy.main.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.PolylineOptions;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zenbeza.microcomm.healthy.MovnowApplication;
import com.zenbeza.microcomm.healthy.R;
import com.zenbeza.microcomm.healthy.bean.MovementInfo;
import com.zenbeza.microcomm.healthy.bean.Position;
import com.zenbeza.microcomm.healthy.bean.Route;
import com.zenbeza.microcomm.healthy.bean.TrailGoalInfo;
import com.zenbeza.microcomm.healthy.bean.UpTrackHistoryResponse;
import com.zenbeza.microcomm.healthy.net.CatchExceptionUtil;
import com.zenbeza.microcomm.healthy.net.GsonPostRequest;
import com.zenbeza.microcomm.healthy.net.SingleRequestManager;
import com.zenbeza.microcomm.healthy.util.AMapLoacationUtil;
import com.zenbeza.microcomm.healthy.util.DateTimeUtil;
import com.zenbeza.microcomm.healthy.util.DbManager;
import com.zenbeza.microcomm.healthy.util.GPSUtil;
import com.zenbeza.microcomm.healthy.util.HwApiUtil;
import com.zenbeza.microcomm.healthy.util.Lug;
import com.zenbeza.microcomm.healthy.util.StepDataConverterUtil;
import com.zenbeza.microcomm.healthy.util.ToastUtil;
import com.zenbeza.microcomm.healthy.view.LoadingDialogUtil;
import com.zenbeza.microcomm.healthy.view.MovnowChronometer;
import com.zenbeza.microcomm.healthy.view.TitleView;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 运动轨迹Fragment
 */
public class MovementTrackFragment extends Fragment implements View.OnClickListener, AMap.OnMarkerClickListener,
		LocationSource, AMapLocationListener, AMap.OnCameraChangeListener, SensorEventListener {
	private final String TAG = getClass().getSimpleName(); // 日志打印
	public static final String PAR_KEY = "par_key";
	private Activity mActivity;

	private AMap aMap; // 地图对象
	private SupportMapFragment map;
	private AMapLocation firstLocation; // 起始位置坐标
	private AMapLocation lastLocation;
	private RelativeLayout mDetailLayout; // 运动头布局
	private LinearLayout mPauseLayout; // 运动暂停头布局
	private TextView mGps; // GPS文本
	private LinearLayout mPauseBtnLayout; // 暂停布局
	private Button mBtnContinue, mBtnFinish; // 继续按钮，结束按钮
	private TextView mStartTv; // 开始按钮
	private TextView mCountDown;// 开始前倒计时

	private MovnowChronometer mTime; // 移动总时间
	private MovnowChronometer mPauseTime; // 暂停总时间
	private TextView mDistance; // 运动距离
	private TextView mSpeed; // 运动速度
	private TextView mCal; // 运动卡路里
	private TextView mAimDistance; // 运动目标距离
	/**
	 * Goal distance shown with the km unit; onResume loads today's goal, and it falls back to 5
	 * when not positive.
	 */
	private float aimDistance;
	private float averageSpeed; // 运动平均速度

	/**
	 * Last applied heading in degrees, kept in (-180, 180]; the marker only turns when a new
	 * reading differs from it by 5 or more.
	 */
	private float mAngle; // 方向偏转角 记录罗盘前一次方向记录
	private Marker mGPSMarker; // GPS图标
	TrailGoalInfo trailGoalInfo; // 轨迹目标距离

	/**
	 * Current state, one of NO_START, RUN or PAUSE; it becomes RUN only when the countdown reaches
	 * zero or a paused run is continued, and PAUSE when the start button is tapped while running.
	 */
	private int flag; // 运动标志
	private final int NO_START = 0, RUN = 1, PAUSE = 2; // 用于表示运动状态
	/**
	 * Countdown value; started resets it to 4 and each one-second tick decrements it, so the
	 * screen shows 3, 2, 1, then GO at 0, and tracking begins at -1.
	 */
	private int recLen = 4;
	private Timer timer = null;

	/**
	 * Database row ID of the current MovementInfo; null means the next start must insert a new
	 * row, and resetMovementUi and checkMovementInfo clear it.
	 */
	private Long movementID; // 轨迹数据ID
	private int startTime; // 开始时间

	private int cal; // 卡路里
	/**
	 * Duration in seconds parsed from the movement chronometer's text when finishing; it is the
	 * divisor of the stored average speed.
	 */
	private int totalTime; // 全部所需时间
	MovementInfo movementInfo; // 运动数据对象
	/**
	 * Location request interval in seconds; refreshUIData also assumes fixes arrive this often
	 * when turning a distance into a speed.
	 */
	private int gapTime = 3; // 获取GPS间隔时间
	/**
	 * Metres covered while running, summed only from segments of at least 4 m.
	 */
	private float distance = 0; // 全部路程
	private double speed; // 瞬时速度
	private static final float MS_TO_KMH = 3.6f; // 单位速度转换量 1m/s=3.6 km/h
	private DecimalFormat df = new DecimalFormat("0.00"); // 保留两位小数

	private List<Position> positions;
	private Gson gson = new Gson();
	private Route route = new Route();

	private LocationSource.OnLocationChangedListener mListener;
	AMapLocationClient locationClient; // 定位客户端

	/**
	 * Number of fix intervals since the last counted segment, starting at 1; failed or too-short
	 * fixes raise it so the next speed is spread over the whole elapsed time.
	 */
	private int shortNum = 1;
	/**
	 * Latest camera zoom from onCameraChange, reused when following the user so a zoom the user
	 * chose is kept.
	 */
	private float zoom = 16;
	private Context mContext;
	private String uid = MovnowApplication.getInstance().getUser_2().getUser_id();
	/**
	 * Time of the last applied marker rotation; with TIME_SENSOR it limits rotations to one per
	 * 100 ms.
	 */
	private long lastTime = 0;
	private final int TIME_SENSOR = 100;
	private TitleView titleView;
	private TextView tvTitle;
	/**
	 * Whether the last upload succeeded; copied into MovementInfo on each update.
	 */
	private boolean isUpload = false; // 是否上传数据成功

	private SensorManager mSensorManager;
	private Sensor mSensor;
	private Dialog mLoadingDialog; // 正在加载dialog

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept so the countdown timer thread can post to the UI thread; onDetach clears it and
		// later ticks then do nothing.
		mActivity = activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mActivity = null;
	}

	private View mContentView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity();

		AMapLoacationUtil.getInstance().destoryAmapLoacation();

		// The inflated view is cached across view recreation, so lookups, listeners and map setup
		// run only once per fragment instance.
		if (mContentView == null) {
			mContentView = inflater.inflate(R.layout.fragement_movement_track, container, false);
			// The map is a child fragment declared in the layout, so it can be found only after
			// inflation.
			map = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.movement_map));
			mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
			mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

			initView(mContentView);
			initSetListener();
		}
		// A cached view may still be attached to its old container, and Android refuses to add a
		// view that already has a parent, so it is detached first.
		ViewGroup parent = (ViewGroup) mContentView.getParent();
		if (parent != null) {
			parent.removeView(mContentView);
		}
		return mContentView;
	}

	/**
	 * 初始化
	 */
	private void initView(View v) {
		// The AMap object comes from the child map fragment and is fetched once.
		if (aMap == null)
			aMap = map.getMap();

		mPauseLayout = (LinearLayout) v.findViewById(R.id.pause_layout);
		mPauseTime = (MovnowChronometer) v.findViewById(R.id.pause_time_tv);
		mPauseBtnLayout = (LinearLayout) v.findViewById(R.id.button_pause_select);
		mBtnContinue = (Button) v.findViewById(R.id.btn_continue);
		mBtnFinish = (Button) v.findViewById(R.id.btn_finish);

		mGps = (TextView) v.findViewById(R.id.gps);
		mCountDown = (TextView) v.findViewById(R.id.count_down);
		mStartTv = (TextView) v.findViewById(R.id.start_movement);

		mDetailLayout = (RelativeLayout) v.findViewById(R.id.movement_detail);
		mTime = (MovnowChronometer) v.findViewById(R.id.movement_time);
		mDistance = (TextView) v.findViewById(R.id.movement_distance);
		mSpeed = (TextView) v.findViewById(R.id.movement_speed);
		mCal = (TextView) v.findViewById(R.id.movement_cal);
		mAimDistance = (TextView) v.findViewById(R.id.movement_aim_distance);
	}

	/**
	 * 初始化地图定位设置和GPS图标
	 */
	public void checkGpsIsOpen() {
		// Registering as LocationSource and enabling the my-location layer makes AMap call
		// activate, so fixes begin arriving in the NO_START state before the user starts.
		aMap.setLocationSource(this);
		aMap.setOnMarkerClickListener(this);
		aMap.setOnCameraChangeListener(this);
		MyLocationStyle myLocationStyle = null;
		aMap.getUiSettings().setMyLocationButtonEnabled(true); // 设置默认定位按钮是否显示
		aMap.getUiSettings().setScaleControlsEnabled(true);// 设置地图默认的比例尺是否显示
		aMap.setMyLocationEnabled(true); // 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		aMap.setMapType(AMap.MAP_TYPE_NORMAL); // 地图模式
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE); // 定位一次，且将视角移动到地图中心点
		myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_map_gps));
		// Transparent stroke and fill hide the accuracy circle, leaving only the icon.
		myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));// 设置圆形的边框颜色
		myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));// 设置圆形的填充颜色

		aMap.setMyLocationStyle(myLocationStyle);
		// A separate flat marker centred on its icon; onLocationChanged moves it and
		// onSensorChanged rotates it to the heading.
		MarkerOptions markerOption = new MarkerOptions()
				.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
						R.drawable.location_map_gps))).anchor(0.5f, 0.5f).setFlat(true);
		mGPSMarker = aMap.addMarker(markerOption);
	}

	/**
	 * 初始化监听
	 */
	private void initSetListener() {
		// Any failure while wiring listeners or the map is reported through CatchExceptionUtil
		// instead of ending view creation.
		try {
			mStartTv.setOnClickListener(this);
			mPauseLayout.setOnClickListener(this);
			mDetailLayout.setOnClickListener(this);
			mBtnContinue.setOnClickListener(this);
			mBtnFinish.setOnClickListener(this);
			checkGpsIsOpen(); // 初始化地图定位
		} catch (Exception e) {
			e.printStackTrace();
			CatchExceptionUtil.uploadCatchException("initSetListener", TAG, e, null);
		}
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			// The same button starts or pauses, as started decides by flag; a missing network only
			// prompts the user, while GPS being off shows the GPS prompt instead of starting.
			case R.id.start_movement:
				// 没有点击开始运动，检测GPS定位信息是否开启
				if (GPSUtil.isConn(mContext) == false) { // 网络是否连接
					// 是否使用网络方式,提示用户开启网络数据
					GPSUtil.setNetworkMethod(getActivity());
				}

				// Gps信号是否开启
				if (GPSUtil.isOpenGps(mContext)) // 判断是否开启
				{
					started();
				} else
					GPSUtil.setGPS(mContext);
				break;
			// Tapping either header only swaps which one is visible; the state is unchanged.
			case R.id.pause_layout:
				detailLayoutVisible(true);
				break;
			case R.id.movement_detail:
				detailLayoutVisible(false);
				break;
			// Resuming restarts both chronometers and location updates with the listener stored by
			// the map's earlier activate call.
			case R.id.btn_continue:
				flag = RUN; // 设置运动状态
				mStartTv.setVisibility(View.VISIBLE);
				mStartTv.setText(getString(R.string.movement_pause));
				mPauseBtnLayout.setVisibility(View.GONE);
				detailLayoutVisible(true);
				mTime.start();
				mPauseTime.start();
				lastLocation = null; // the way walked while paused is not counted
				this.activate(mListener);
				break;
			case R.id.btn_finish: // 结束运动
				mTime.stop();
				mPauseTime.stop();
				// 获取字符串形式的时间，转为秒数
				totalTime = DateTimeUtil.convertStrTimeToInt(mTime.getText().toString().trim());
				Lug.i(TAG, "----------------------totalTime-------------->" + totalTime);

				// Final distance, calories and duration are written before the check, so the row
				// holds final values whether it is then deleted or uploaded.
				updateMovementInfo();

				// A run with no distance or no calories is deleted from the database instead of
				// uploaded.
				if (checkMovementInfo()) {
					showLoadingDialog();
					uploadTrailInfo(); // 上传轨迹信息
				} else {
					ToastUtil.showTextToast(getResources().getString(R.string.run_short));
					resetMovementUi(); // 重置ui
				}
				break;
			default:
				break;
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
			CatchExceptionUtil.uploadCatchException("onClick", TAG, e, null);
		}
	}

	/**
	 * 切换暂停和开始布局
	 * 
	 * @param visible
	 */
	private void detailLayoutVisible(boolean visible) {
		if (visible) {
			mDetailLayout.setVisibility(View.VISIBLE);
			mPauseLayout.setVisibility(View.GONE);
		} else {
			mDetailLayout.setVisibility(View.GONE);
			mPauseLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 重置ui
	 */
	private void resetMovementUi() {
		// Clears the per-run counters and returns the screen to NO_START; it runs after an upload
		// response with code 0, an upload error, or a run too short to keep.
		distance = 0;
		cal = 0;
		averageSpeed = 0;
		shortNum = 1;
		lastLocation = null;
		isUpload = false;
		movementID = null; // 下次运动新建一条记录，不覆盖（或删掉）已结束的这条

		mTime.setBase(SystemClock.elapsedRealtime());// 计时器清零
		mPauseTime.setBase(SystemClock.elapsedRealtime());// 计时器清零
		flag = NO_START;
		mStartTv.setVisibility(View.VISIBLE);
		mStartTv.setText(getString(R.string.movement_start));
		mPauseBtnLayout.setVisibility(View.GONE);
		detailLayoutVisible(true);
		shortNum = 1;
		// distance was just set to 0, so these lines show 0.00 km, 0.00 km/h and whatever getKcal
		// gives for 0 metres.
		double realDistance = distance / 1000.0f;
		mDistance.setText(df.format(realDistance) + getString(R.string.movement_distance_unit_km));
		mSpeed.setText(df.format(0) + getString(R.string.movement_hour_speed_unit));
		cal = StepDataConverterUtil.getKcal(distance);
		mCal.setText(cal + getString(R.string.movement_cal_eunit));
	}

	/**
	 * 显示自定义的正在加载Dialog
	 */
	private void showLoadingDialog() {
		// The dialog is created once and reused, and is not shown again while already visible.
		if (mLoadingDialog == null)
			mLoadingDialog = LoadingDialogUtil.createLoadingDialog(mContext, getString(R.string.loading), false);
		if (!mLoadingDialog.isShowing())
			mLoadingDialog.show();
	}

	/**
	 * 关闭自定义的正在加载Dialog
	 */
	private void closeLoadingDialog() {
		// Does nothing when the dialog was never created or is already hidden.
		if (mLoadingDialog != null && mLoadingDialog.isShowing())
			mLoadingDialog.dismiss();
	}

	/**
	 * 开始运动
	 */
	private void started() {
		Log.i(TAG, "started flag = " + flag);
		try {
			// NO_START begins the countdown and RUN pauses; in PAUSE the call does nothing, as
			// resuming goes through btn_continue.
			switch (flag) {
			case NO_START:
				// 创建计时器
				TimerTask task = new TimerTask() {
					public void run() {
						if (mActivity != null)
							mActivity.runOnUiThread(new Runnable() {
								public void run() {
									recLen--;
									Log.i(TAG, "flag = " + flag + " recLen = " + recLen);
									// -1 is the tick after GO: the timer stops, both chronometers
									// are zeroed and started, the real start time replaces the
									// value written by createNewMovement, and location updates
									// restart.
									if (recLen < 0) {
										timer.cancel();
										timer.purge();
										mCountDown.setVisibility(View.GONE);

										mStartTv.setVisibility(View.VISIBLE);
										mStartTv.setText(getString(R.string.movement_pause));
										detailLayoutVisible(true);

										mTime.reset(); // 归0
										mPauseTime.reset();
										mTime.start();
										mPauseTime.start();
										startTime = DateTimeUtil.getTime();
										movementInfo.setStartTime(startTime);
										activate(mListener);

									} else if (recLen == 0) {
										mCountDown.setText(" GO ");
										flag = RUN;
									} else {
										mCountDown.setText(" " + recLen + " ");
									}
								}
							});
					}
				};

				// 开始倒计时
				mStartTv.setVisibility(View.GONE);
				mCountDown.setVisibility(View.VISIBLE);

				// The first tick fires at once and then every 1000 ms.
				timer = new Timer();
				timer.schedule(task, 0, 1000);
				// recLen is set after scheduling, but the ticks' work is posted to this same UI
				// thread, so it runs only after this method returns and reads 4 first.
				recLen = 4;

				// Inserts the database row now so that points saved during the run carry its
				// movementID.
				createNewMovement();
				break;
			// Pausing stops both chronometers and location updates; the sensor listener stays
			// registered.
			case RUN:
				flag = PAUSE; // 设置运动状态
				mTime.stop();
				mPauseTime.stop();
				detailLayoutVisible(false);
				mPauseBtnLayout.setVisibility(View.VISIBLE);
				mStartTv.setVisibility(View.GONE);
				deactivate();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			CatchExceptionUtil.uploadCatchException("started", TAG, e, null);
		}
	}

	/**
	 * 网络变化广播接收者
	 */
	BroadcastReceiver connectReceiver = new BroadcastReceiver() {
		// On every connectivity change this calls GPSUtil.setGPS, the same call made when GPS is
		// off at start.
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
					Log.i(TAG, "CONNECTIVITY_ACTION");
					GPSUtil.setGPS(getActivity());
				}
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
				CatchExceptionUtil.uploadCatchException("connectReceiver", TAG, e, null);
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		try {
			initReciver();
			map.onResume();
			// 获取轨迹目标信息
			trailGoalInfo = DbManager.get().getTrailGoalInfo(String.valueOf(DateTimeUtil.getNowTimeInt()),
					HwApiUtil.getUserId());
			updateAimDistance(trailGoalInfo);
		} catch (Exception e) {
			e.printStackTrace();
			CatchExceptionUtil.uploadCatchException("onResume", TAG, e, null);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with initReciver in onResume.
		mContext.unregisterReceiver(connectReceiver);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Forwards state saving to the map fragment.
		map.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		// Releases the location client and the sensor listener; destroyLocation also nulls
		// mListener, so late fixes are ignored.
		super.onDestroy();
		Lug.i(TAG, "-----------------------onDestroy--------------------------");
		destroyLocation();
		unRegisterSensorListener();
	}

	/**
	 * 初始化广播接收
	 */
	private void initReciver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mContext.registerReceiver(connectReceiver, filter);
	}

	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		Log.i(TAG, "activate");
		mListener = listener;
		startContinueLocation();
		registerSensorListener();
	}

	/**
	 * 开始定位
	 */
	@SuppressWarnings("deprecation")
	void startContinueLocation() {
		// The client is created once and reused; each call sets fresh options and starts it again.
		if (locationClient == null) {
			locationClient = new AMapLocationClient(getActivity());
		}
		AMapLocationClientOption locationOption = new AMapLocationClientOption();
		// gapTime is in seconds and the option in milliseconds, so 3 gives 3000.
		locationOption.setInterval(gapTime * 1000);
		locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		locationOption.setNeedAddress(true);
		// 设置定位参数
		locationClient.setLocationOption(locationOption);
		// 设置定位监听
		locationClient.setLocationListener(this);
		// 启动定位
		locationClient.startLocation();
	}

	/**
	 * 停止连续定位
	 */
	void stopContinueLocation() {
		if (locationClient != null) {
			// 停止定位
			locationClient.stopLocation();
		}
	}

	/**
	 * 销毁定位
	 */
	private void destroyLocation() {
		if (null != locationClient) {
			/**
			 * 如果AMapLocationClient是在当前Activity实例化的， 在Activity的onDestroy中一定要执行AMapLocationClient的onDestroy
			 */
			locationClient.onDestroy();
			locationClient = null;
			mListener = null;
		}
	}

	@Override
	public void deactivate() {
		Log.i(TAG, "deactivate");
		stopContinueLocation(); // 停止连续定位
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning false leaves AMap's default marker click handling in place.
		return false;
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		zoom = cameraPosition.zoom;
	}

	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Readings within 100 ms of the last applied rotation are dropped.
		if (System.currentTimeMillis() - lastTime < TIME_SENSOR)
			return;

		switch (event.sensor.getType()) {
		case Sensor.TYPE_ORIENTATION: // 监测方向变化
			// The compass heading is shifted by the screen rotation and wrapped into (-180, 180]:
			// 350 in portrait gives -10, and 30 with the screen at 270 gives -60.
			float _angle = (event.values[0] + getScreenRotationOnPhone(mContext)) % 360;
			if (_angle > 180)
				_angle = _angle - 360;
			else if (_angle < -180)
				_angle = _angle + 360;
			// Changes under 5 degrees are ignored and do not reset the 100 ms throttle, so small
			// jitter never moves the marker.
			if (Math.abs(mAngle - _angle) < 5) {
				return;
			}
			mAngle = _angle;
			if (mGPSMarker != null) {
				mGPSMarker.setRotateAngle(-mAngle);
			}
			lastTime = System.currentTimeMillis();
			break;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	/**
	 * 计算距离公式
	 * 
	 * @param latLng1
	 * @param latLng2
	 * @return
	 */
	private float getDistance(LatLng latLng1, LatLng latLng2) {
		// Straight-line distance in metres between two points, computed by AMapUtils.
		return AMapUtils.calculateLineDistance(latLng1, latLng2);
	}

	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		Log.i(TAG, "onLocationChange flag = " + flag);
		// Fixes are ignored until activate has stored a listener and after destroyLocation clears
		// it.
		if (mListener != null) {
			Log.i(TAG, "onLocationChange mListener !=null errorCode = "
					+ (aMapLocation != null ? aMapLocation.getErrorCode() : -1));
			try {
				// A null or failed fix counts as a skipped interval by raising shortNum.
				if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
					Log.i(TAG, "type = " + aMapLocation.getLocationType() + " Accuracy = "
							+ aMapLocation.getAccuracy());
					LatLng currentLatLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
					// Before the start, only the first fix places a start marker and centres the
					// map; later fixes just refresh lastLocation, which becomes the origin of the
					// first measured segment.
					if (flag == NO_START) {
						if (lastLocation == null) {
							aMap.addMarker(new MarkerOptions().position(currentLatLng).icon(
									BitmapDescriptorFactory.fromResource(R.drawable.epj_short)));
							aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, zoom));
						}
						lastLocation = aMapLocation;
					} else if (flag == RUN) {
						// While running, the camera follows every valid fix at the current zoom.
						aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, zoom));
						// After a resume lastLocation is null, so the first fix only becomes the
						// new origin and ground covered while paused is not counted.
						if (lastLocation == null) {
							lastLocation = aMapLocation;
							shortNum++;
						} else {
							mGPSMarker.setPosition(currentLatLng);
							Lug.i(TAG,
									"----aMapLocation.getLatitude(), aMapLocation.getLongitude()--------->"
											+ aMapLocation.getLatitude() + "-----" + aMapLocation.getLongitude());
							LatLng lastLatLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
							float d = getDistance(lastLatLng, currentLatLng);
							Lug.i(TAG, "-------------d--------------->" + d);
							// Steps under 4 m are not counted and lastLocation stays put, so slow
							// movement builds up: fixes 2 m, 3 m and 5 m from it add one 5 m
							// segment, with shortNum 3 spreading its speed over 9 seconds.
							if (d >= 4) {
								distance += d;
								aMap.addPolyline(new PolylineOptions().geodesic(true).add(lastLatLng, currentLatLng)
										.color(Color.GREEN).width(11));
								refreshUIData(d);
								lastLocation = aMapLocation;
								// Saves the new lastLocation, that is the current fix, as a route
								// point of movementID.
								setPoints(); // 保存轨迹点
							} else
								shortNum++;
						}
					}
				} else {
					shortNum++;
				}
			} catch (Exception e) {
				e.printStackTrace();
				CatchExceptionUtil.uploadCatchException("onLocationChanged", TAG, e, null);
			}
		}
	}

	/**
	 * 更新目标距离
	 */
	private void updateAimDistance(TrailGoalInfo info) {
		// A null info keeps the previous goal; any value that is not positive falls back to 5.
		if (info != null)
			aimDistance = Float.valueOf(info.getDistance());
		if (aimDistance <= 0)
			aimDistance = 5;
		mAimDistance.setText(aimDistance + getString(R.string.movement_distance_unit_km));
	}

	/**
	 * 更新ui
	 */
	private void refreshUIData(float d) {
		// 计算速度
		speed = d / (gapTime * shortNum);
		shortNum = 1;
		Log.i(TAG, "refreshUIData distance = " + distance / 1000.0f + " speed = " + speed);

		// 距离
		double realDistance = distance / 1000.0f;
		mDistance.setText(df.format(realDistance) + getString(R.string.movement_distance_unit_km));

		// 速度
		if (speed > 8) // 速度不能超过8米/秒
			speed = 8f;
		// With the 8 m/s cap the display never exceeds 28.80 km/h.
		mSpeed.setText(df.format(speed * MS_TO_KMH) + getString(R.string.movement_hour_speed_unit));

		// 卡路里
		cal = StepDataConverterUtil.getKcal(distance);
		mCal.setText(cal + getString(R.string.movement_cal_eunit));

		// 更新运动信息
		updateMovementInfo();
	}

	/**
	 * 存储数据
	 */
	private void createNewMovement() {
		Log.i(TAG, "createNewMovement");
		// Inserts only when no row is open; startTime still holds its previous value here and is
		// replaced when the countdown ends.
		if (movementID == null) {
			movementInfo = new MovementInfo();
			movementInfo.setDate(DateTimeUtil.getNowTimeInt());
			movementInfo.setStartTime(startTime);
			movementInfo.setGoalDistance(aimDistance);
			movementInfo.setId(HwApiUtil.getUserId());
			movementInfo.setIsUpload(isUpload);
			movementID = DbManager.get().addData(movementInfo); // 插入后返回ID
			movementInfo.setMovementId(movementID); // 设置ID
		}
	}

	/**
	 * 更新运动信息
	 */
	private void updateMovementInfo() {
		if (movementInfo != null) {
			Log.i(TAG, "distance =" + distance + " cal = " + cal + "averageSpeed =" + distance / totalTime
					+ "totalTime = " + totalTime);
			movementInfo.setDistance(distance);
			movementInfo.setCalorie(cal);
			// Average speed is metres per second of chronometer time, so 1500 m over 600 s gives
			// 2.5; when totalTime is 0 it stores 0 instead of an infinite or NaN float.
			if (totalTime != 0)
				movementInfo.setAverageSpeed(distance / totalTime);
			else
				movementInfo.setAverageSpeed(0);
			movementInfo.setDuration(totalTime);
			movementInfo.setGoalDistance(aimDistance);
			movementInfo.setIsUpload(isUpload);
			Log.i(TAG, "updateMovementInfo = " + movementInfo.toString());
			DbManager.get().updata(movementInfo); // 存到数据库中
		}
	}

	/**
	 * 判断运动信息是否大于上传条件
	 * 
	 * @return true上传， false不上传
	 */
	private boolean checkMovementInfo() {
		// A run with zero distance or zero calories is treated as too short: its row is removed
		// and movementID cleared so the next start inserts a new row.
		if (distance == 0 || cal == 0) {
			Log.i(TAG, "数据参数太少，删除此次运动数据");
			DbManager.get().deleteMovementInfo(movementInfo.getMovementId()); // 删掉数据库中的数据
			movementID = null;
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 在路径上设置点Position
	 */
	private void setPoints() {
		Position position = new Position();
		position.setLa(lastLocation.getLatitude());
		position.setLg(lastLocation.getLongitude());
		position.setTime(DateTimeUtil.getTime());
		position.setMovmentId(movementID);
		position.setUid(HwApiUtil.getUserId());
		DbManager.get().addData(position); // 实时更新表，运动结束查询表上传服务器
	}

	/**
	 * 注册罗盘监听
	 */
	public void registerSensorListener() {
		// The fastest delay delivers many readings; onSensorChanged throttles them itself.
		mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_FASTEST);
	}

	/**
	 * 解除罗盘监听
	 */
	public void unRegisterSensorListener() {
		mSensorManager.unregisterListener(this, mSensor);
	}

	/**
	 * 得到屏幕相对于手机自然方向的旋转值
	 * 
	 * @param activity
	 * @return 主要是0， 90，-90，180
	 */
	public static int getScreenRotationOnPhone(Context activity) {
		// Maps the display rotation to degrees added to the compass heading; ROTATION_270 comes
		// back as -90 rather than 270.
		final Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		switch (display.getRotation()) {
		case Surface.ROTATION_0:
			return 0;
		case Surface.ROTATION_90:
			return 90;
		case Surface.ROTATION_180:
			return 180;
		case Surface.ROTATION_270:
			return -90;
		default:
			return 0;
		}
	}

	/**
	 * 上传轨迹轨迹信息
	 */
	private void uploadTrailInfo() {
		// 更新点轨迹信息
		List<Position> positions = DbManager.get().getPositions(movementID, HwApiUtil.getUserId());
		movementInfo.setDetails(positions);
		DbManager.get().updata(movementInfo); // 存到数据库中

		// 开始上传
		String url = String.format("https://api.example/hw_comm/comm?action=uptrackhistorydata&json=%1$s",
				URLEncoder.encode(JSON.toJSONString(movementInfo)));
		GsonPostRequest<UpTrackHistoryResponse> request = new GsonPostRequest<UpTrackHistoryResponse>(url,
				UpTrackHistoryResponse.class, null, new Response.Listener<UpTrackHistoryResponse>() {
					@Override
					public void onResponse(UpTrackHistoryResponse response) {
						// Only error_code 0 marks the row uploaded and resets the screen; any
						// other code shows a failure toast and leaves the finished run on screen.
						if (response.getError_code() == 0) {
							ToastUtil.showTextToast(getString(R.string.movement_data_success));
							isUpload = true;
							updateMovementInfo();
							resetMovementUi(); // 重置ui
						} else
							ToastUtil.showTextToast(getString(R.string.movement_data_fial));
						closeLoadingDialog();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						closeLoadingDialog();
						isUpload = false;
						updateMovementInfo(); // 数据没有上传，标志位负
						resetMovementUi(); // 重置ui
					}
				});
		// The response is not kept in Volley's cache.
		request.setShouldCache(false);
		SingleRequestManager.getInstance(mContext).addToRequestQueue(request);
	}

	/**
	 * 查询是否能够结束运动，当前是否是继续运动或者暂停中
	 */
	public void canFinish() {
		// Lets the host close the screen only in NO_START; while running or paused a toast is
		// shown instead.
		Log.i(TAG, "canFinish = " + flag);
		if (flag == RUN)
			ToastUtil.showTextToast(mContext.getResources().getString(R.string.movenment_pause_run));
		else if (flag == PAUSE)
			ToastUtil.showTextToast(getResources().getString(R.string.movenment_pause));
		else {
			getActivity().finish();
		}
	}

}
