/*
 * Shows one recorded movement session on a map, with its distance, speed, calories and start time,
 * and lets the user save a screenshot of the screen. onCreate reads the session from the launching
 * intent, binds the views, prepares the map, and fills in the text fields. It then loads the
 * session's stored positions on an IO thread and draws them as a green route on the main thread.
 * The shared location helper is torn down in onCreate and set up again in onDestroy. The title
 * bar's right button combines the map snapshot with the rest of the screen and writes the result
 * as a JPEG.
 */
package com.zenbeza.microcomm.healthy.main.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.zenbeza.microcomm.healthy.MovnowApplication;
import com.zenbeza.microcomm.healthy.R;
import com.zenbeza.microcomm.healthy.base.BaseFragmentActivity;
import com.zenbeza.microcomm.healthy.bean.MovementInfo;
import com.zenbeza.microcomm.healthy.bean.Position;
import com.zenbeza.microcomm.healthy.bean.User;
import com.zenbeza.microcomm.healthy.net.CatchExceptionUtil;
import com.zenbeza.microcomm.healthy.util.AMapLoacationUtil;
import com.zenbeza.microcomm.healthy.util.AMapUtil;
import com.zenbeza.microcomm.healthy.util.Constant;
import com.zenbeza.microcomm.healthy.util.DateTimeUtil;
import com.zenbeza.microcomm.healthy.util.DbManager;
import com.zenbeza.microcomm.healthy.util.HwApiUtil;
import com.zenbeza.microcomm.healthy.util.Lug;
import com.zenbeza.microcomm.healthy.util.TimeUtils;
import com.zenbeza.microcomm.healthy.view.CustomShareBoard;
import com.zenbeza.microcomm.healthy.view.TitleView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MovementTrackActivity extends BaseFragmentActivity{


	private static final String TRACK_SHARE_ACTION = "track_share_action";

	private String TAG = getClass().toString();

	private AMap aMap;

	private TitleView titleView;

	private SupportMapFragment map;

	private MovementInfo movementInfo;

	private LinearLayout relativeLayout;

	private TextView mdistance;
	private TextView mspeed;
	private TextView mcal;
	private TextView data_details;
	private Position startPosition;
	private Position endPosition;
	private User user;
	private List<Position> positions = new ArrayList<Position>();
	private long movmentId;
	/**
	 * Two fixed decimals, so 1.2345 formats as "1.23" and 0 as "0.00".
	 */
	private DecimalFormat df = new DecimalFormat("0.00");
	private Dialog dialog;
	private CustomShareBoard shareBoard;

	private String filePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Lug.i(TAG, "-----------------------onCreate--------------------------");

		setContentView(R.layout.activity_movement_track);

		getIntentData();
		
		AMapLoacationUtil  util = AMapLoacationUtil.getInstance();
		// Paired with the initMap call in onDestroy, which sets the helper up again when this
		// screen closes.
		util.destoryAmapLoacation();

		// The drawing cache is what captureScreen later reads to copy the non-map part of the
		// window.
		getWindow().getDecorView().setDrawingCacheEnabled(true);
		// \u53c2\u6570\u4e3aView.DRAWING_CACHE_QUALITY_HIGH
		getWindow().getDecorView().setDrawingCacheQuality(
				View.DRAWING_CACHE_QUALITY_HIGH);

		map = (SupportMapFragment) getSupportFragmentManager().findFragmentById(
				R.id.movement_track);

		// The map fragment receives the same saved state so it can restore itself; its onResume
		// and onPause are forwarded further down.
		map.onCreate(savedInstanceState);
		// Views and the map must exist before refreshUIData writes to the text fields and before
		// updateMapLine draws on aMap.
		initView();
		initMap();
		refreshUIData();
		getPositions();

	}
	
	private void getIntentData(){
		Intent intent = getIntent();
		// getIntentData expects the caller to put a MovementInfo under "movementInfo", since the
		// next line calls toString on it.
		movementInfo=(MovementInfo)intent.getParcelableExtra("movementInfo");
		Log.i(TAG, "movementInfo = "+movementInfo.toString());
	}
	
	private List<Position> getMovementPositions(){
		List<Position> positions = DbManager.get().getPositions(movementInfo.getMovementId(), HwApiUtil.getUserId());		
		return positions;
	}
	
	private void getPositions(){
		positions = DbManager.get().getPositions(movementInfo.getMovementId(), HwApiUtil.getUserId());	
		// The emitter only calls onNext, so the observer's onComplete is never reached from this
		// source.
		Observable<List<Position>> positionObservable = Observable.create(new ObservableOnSubscribe<List<Position>>() {
			@Override
			public void subscribe(ObservableEmitter<List<Position>> emitter) throws Exception {
				List<Position> positions = getMovementPositions();
				emitter.onNext(positions);
			}
		});
		// The database read runs on the IO scheduler, and drawing happens on the main thread
		// because aMap must be touched from the UI thread.
		positionObservable.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread()).
				subscribe(new Observer<List<Position>>() {
					@Override
					public void onSubscribe(Disposable d) {
						Log.i(TAG, "onSubscribe");
					}

					@Override
					public void onNext(List<Position> positions) {
						updateMapLine(positions);
					}

					@Override
					public void onError(Throwable e) {
						Log.i(TAG, "onError"+e.toString());
					}

					@Override
					public void onComplete() {
						Log.i(TAG, "onComplete");
					}
				});
	}


	private void updateMapLine(List<Position> positions){
		// An empty list draws nothing and leaves the camera where it is.
		if(positions.size()>0){
			// Each adjacent pair becomes its own two-point polyline, so n points give n-1
			// segments, and a single point gives none.
			for(int position = 0;position<positions.size()-1;position++){
			LatLng latihei = new LatLng(positions.get(position).getLa(),
					positions.get(position).getLg());
			LatLng latihei1 = new LatLng(positions.get(position+1).getLa(),
					positions.get(position+1).getLg());
			aMap.addPolyline(new PolylineOptions().setDottedLine(false).
						geodesic(true).
						add(latihei, latihei1).
						width(11).color(Color.GREEN));
			}
			// With only one point, the start and end markers land on the same spot.
			startPosition = positions.get(0);
			endPosition = positions.get(positions.size()-1);
			LatLng latihei = new LatLng(startPosition.getLa(), startPosition.getLg());
			LatLng latihei1 = new LatLng(endPosition.getLa(), endPosition.getLg());
			aMap.addMarker(new MarkerOptions().
					position(latihei).
					icon(	BitmapDescriptorFactory.
					fromResource(R.drawable.start)));
			aMap.addMarker(new MarkerOptions().
					position(latihei1).
					icon(BitmapDescriptorFactory.
							fromResource(R.drawable.end)));

			// The camera centres on the midpoint of the first and last points at zoom 15, not on
			// the bounds of the whole route.
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
					AMapUtil.convertToLatLng(new LatLonPoint(
							(latihei.latitude+latihei1.latitude)/2, 
							(latihei.longitude+latihei1.longitude)/2))
					,15));
		}
	}
	


	private void refreshUIData(){

		try{
			// The distance string is parsed as meters and shown in kilometers, so "2500" shows as
			// "2.50". A value that cannot be parsed falls to the catch and shows "0.00".
			mdistance.setText(df.format((double)Double.valueOf(movementInfo.getDistance())/1000)+getResources().getString(R.string.movement_distance_unit_km));
		} catch (NumberFormatException e) {
			e.printStackTrace();
			mdistance.setText(df.format(0.00)+getResources().getString(R.string.movement_distance_unit_km));

		}
		// The 3.6 factor turns meters per second into kilometers per hour, so 2.5 shows as "9.00".
		mspeed.setText(df.format(movementInfo.getAverageSpeed()*3.6)+getResources().getString(R.string.movement_hour_speed_unit));
		mcal.setText(movementInfo.getCalorie()+getResources().getString(R.string.movement_cal_eunit));

		String date = String.valueOf(movementInfo.getDate());
		String time = DateTimeUtil.convertIntTimeToStr(movementInfo.getStartTime());
		// Values above 720 get the pm label with 720 taken off, so 810 passes 90 to the converter.
		// Exactly 720 keeps the am label.
		if(movementInfo.getStartTime() > 720){
			time = getString(R.string.movement_pm)+DateTimeUtil.convertIntTimeToStr(movementInfo.getStartTime()-720);
		}else{
			time = getString(R.string.movement_am)+DateTimeUtil.convertIntTimeToStr(movementInfo.getStartTime());
		}
		if(formatDate(date).length()==8){
			String month = date.substring(4, 6);
			String day = date.substring(6);
			String monthDay = month + getString(R.string.movement_month) + day + getString(R.string.movement_day);
			data_details.setText(monthDay + " " + time);
		}else{
			Log.i(TAG, "mon = "+TimeUtils.getMon(date) + "Day = "+TimeUtils.getDay(date));
			String[] monItem  =mContext.getResources().getStringArray(R.array.mon_item);
			// getMon is treated as 1-based, so a month of 1 reads mon_item[0].
			data_details.setText(monItem[TimeUtils.getMon(date)-1]+TimeUtils.getDay(date) +" " + time);
		}
	}

	private void initMap() {
		// aMap is fetched from the fragment only once, so later calls reuse the same instance.
		if (aMap == null) {
			aMap = map.getMap();
		}
		aMap.setMyLocationEnabled(true);
		aMap.setMapType(AMap.MAP_TYPE_NORMAL);
	}

	/**
	 * \u521d\u59cb\u5316View
	 */
	private void initView() {
		// The file name is fixed when the screen is created, so repeated screenshots on the same
		// screen overwrite one file.
		String fileName = "screenshoot" + System.currentTimeMillis() + ".jpg";
		filePath = Constant.SCREENSHOT_PATH + fileName;
		titleView = (TitleView) findViewById(R.id.track_titleview);
		titleView.setTitle(getString(R.string.movement_track_title));

		titleView.setRightBtnListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				captureScreen();
			}

		});
		mdistance = (TextView) findViewById(R.id.distance);
		mspeed = (TextView) findViewById(R.id.hour_speed);
		mcal = (TextView) findViewById(R.id.cal);
		relativeLayout = (LinearLayout) findViewById(R.id.relativeLayout);
		data_details = (TextView) findViewById(R.id.data_details);
		user = MovnowApplication.getInstance().getUser_2();
	}

	/**
	 * Eight-character input gets dashes after the fourth and sixth characters, so "12345678"
	 * becomes "1234-56-78". Any other length comes back unchanged.
	 */
	private String formatDate(String str) {

		if (str.length() == 8) {
			StringBuffer sb = new StringBuffer();
			sb.append(str.substring(0, 4)).append("-")
					.append(str.substring(4, 6)).append("-")
					.append(str.substring(6));
			return sb.toString();
		}
		return str;
	}


	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		Lug.i(TAG, "-----------------------onDestroy--------------------------");
		AMapLoacationUtil  util = AMapLoacationUtil.getInstance();
		util.initMap();
	}

	@Override
	protected void onResume() {
		super.onResume();
		map.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		map.onPause();
	}



	public void captureScreen() {
		// The map snapshot is delivered asynchronously; all the work happens in the two-argument
		// callback, and the one-argument form does nothing.
		AMap.OnMapScreenShotListener callback = new AMap.OnMapScreenShotListener() {

			@Override
			public void onMapScreenShot(Bitmap bitmapMap) {

			}

			@Override
			public void onMapScreenShot(Bitmap bitmapMap, int arg1) {
				try {
					getWindow().getDecorView()
							.findViewById(android.R.id.content)
							.setDrawingCacheEnabled(true);
					Bitmap drawCache = getWindow().getDecorView()
							.findViewById(android.R.id.content)
							.getDrawingCache();

					Bitmap bitmap = null;
					// The copy has the same size and pixel configuration as the content view's
					// cache, so the map can be painted over it.
					bitmap = Bitmap.createBitmap(drawCache.getWidth(),
							drawCache.getHeight(), drawCache.getConfig());
					Canvas canvas = new Canvas(bitmap);
					canvas.drawBitmap(drawCache, 0, 0, null);

					Lug.v(TAG, "" + relativeLayout.getHeight());
					// Map image goes right above the bottom info layout
					canvas.drawBitmap(bitmapMap, 0, drawCache.getHeight()
							- bitmapMap.getHeight() - relativeLayout.getHeight(), null);

					FileOutputStream fos = null;
					try {
						File file = new File(filePath);
						if (file.exists()) {
							// Any earlier file at this path is removed before the new JPEG is
							// written at quality 90.
							file.delete();
						}
						fos = new FileOutputStream(filePath);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
						fos.flush();
						fos.close();
						Lug.i(TAG,
								"-------------ShareUtil--------------------");
					} catch (IOException e) {
						e.printStackTrace();
						CatchExceptionUtil.uploadCatchException("onMapScreenShot", TAG, e, null);
					} finally {
						// The finally block also closes the stream when compress or flush throws
						// before the close inside the try.
						if (fos != null) {
							try {
								fos.close();
							} catch (IOException ignored) {
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// The outer catch also covers failures before the file step, such as a null
					// drawing cache, and reports them the same way as write errors.
					CatchExceptionUtil.uploadCatchException("onMapScreenShot", TAG, e, null);

				}
			}
		};
		aMap.getMapScreenShot(callback);
	}

}
