/*
 * Lets the user pick a daily distance goal on a 50-row wheel, shows today's saved goal each time
 * the screen resumes, and on the confirm button stores the goal locally and sends it to the
 * server. The wheel lists 1000 to 50000 in steps of 1000, while the goal is kept as the wheel
 * value divided by 1000. As a result, the list index plus one equals the goal, and the two convert
 * without a lookup. The selection listener and the adapter together keep the chosen row large and
 * coloured and its neighbours small and grey. The screen closes after any server reply, or after
 * the error dialog is dismissed.
 */
package com.zenbeza.microcomm.healthy.main.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenbeza.microcomm.healthy.R;
import com.zenbeza.microcomm.healthy.base.BaseActivity;
import com.zenbeza.microcomm.healthy.bean.SetTrackGoalResponse;
import com.zenbeza.microcomm.healthy.bean.TrailGoalInfo;
import com.zenbeza.microcomm.healthy.net.CatchExceptionUtil;
import com.zenbeza.microcomm.healthy.net.GsonRequest;
import com.zenbeza.microcomm.healthy.net.HttpContent;
import com.zenbeza.microcomm.healthy.net.SingleRequestManager;
import com.zenbeza.microcomm.healthy.util.DateTimeUtil;
import com.zenbeza.microcomm.healthy.util.DbManager;
import com.zenbeza.microcomm.healthy.util.HwApiUtil;
import com.zenbeza.microcomm.healthy.util.Lug;
import com.zenbeza.microcomm.healthy.util.ToastUtil;
import com.zenbeza.microcomm.healthy.util.Utils;
import com.zenbeza.microcomm.healthy.view.TitleView;
import com.zenbeza.microcomm.healthy.view.TosAdapterView;
import com.zenbeza.microcomm.healthy.view.TosGallery;
import com.zenbeza.microcomm.healthy.view.WheelTextView;
import com.zenbeza.microcomm.healthy.view.WheelView;
import com.zenbeza.microcomm.healthy.view.dialog.MineMessageDialog;

import java.util.ArrayList;
import java.util.List;

public class SetAimDistanceActivity extends BaseActivity implements View.OnClickListener {
	private final String TAG = getClass().getSimpleName();

	private TitleView titleView;
	private WheelView mWVDistance;
	private WheelAdapter mWheelAdapter;

	private List<Integer> mDatas;
	
	/**
	 * START and END bound the wheel values; with the step of 1000 in initData, this gives 50 rows.
	 */
	public static final int START = 1000;
	public static final int END = 50000;
	/**
	 * Holds the last confirmed goal, which is the selected wheel value divided by 1000.
	 */
	private int mValue;
	private ImageView sport_right_btn;
	private TextView tvTitle;
	private Dialog mLoadingDialog;
	private TrailGoalInfo trailGoalInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_aim_distance);
		initData();
		initView();
	}

	// 设置轮滑的数据
	private void initData() {
		mDatas = new ArrayList<Integer>();
		for (int i = START; i <= END; i += 1000) {
			mDatas.add(i);
		}
	}

	private void initView() {
		mWVDistance = (WheelView) findViewById(R.id.wv_distance);
		titleView = (TitleView) findViewById(R.id.title_view);
		titleView.setTitle(getResources().getString(R.string.sport));
		titleView.setRightBtnListener(this);
		titleView.setRightBtnResources(R.drawable.pet_pop_data_ok_selector);
		
		mWheelAdapter = new WheelAdapter(this, mDatas);
		mWVDistance.setAdapter(mWheelAdapter);
		mWVDistance.setOnItemSelectedListener(mListener);
		mWVDistance.setScrollCycle(true);
		mWVDistance.setUnselectedAlpha(0.5f);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Read on every resume, keyed by today's date and the current user, so the wheel shows the
		// latest stored goal.
		trailGoalInfo = DbManager.get().getTrailGoalInfo(String.valueOf(DateTimeUtil.getNowTimeInt()), HwApiUtil.getUserId());
		initWheelData(trailGoalInfo);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initWheelData(TrailGoalInfo trailGoalInfo) {
		int goal_distance = 0;
		if(trailGoalInfo!=null){
			// The stored distance must be an integer string, or parseInt throws.
			goal_distance = Integer.parseInt(trailGoalInfo.getDistance());
		}
		// No record, or a goal of zero or less, falls back to 5.
		if(goal_distance<=0){
			goal_distance = 5;
		}
		// Goal n sits at index n-1, so the default 5 selects index 4, which shows 5000.
		mWVDistance.setSelection(goal_distance-1, true);
		((WheelTextView)mWVDistance.getSelectedView()).setTextSize(35f);
		((WheelTextView)mWVDistance.getSelectedView()).setTextColor(getResources().getColor(R.color.pet_pop_text_selector));
	}

	private TosAdapterView.OnItemSelectedListener mListener = new TosAdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(TosAdapterView<?> parent, View view,
				int position, long id) {
			WheelTextView mWheelTextView = (WheelTextView) view;
			mWheelTextView.setTextSize(35f);
			mWheelTextView.setTextColor(getResources().getColor(R.color.pet_pop_text_selector));
			// The tag is read as this child's index within parent, and only the rows directly
			// above and below it are reset to the unselected style.
			final int position2 = Integer.parseInt(view.getTag().toString());
			if (position2 < parent.getChildCount() - 1) {
				((WheelTextView) parent.getChildAt(position2 + 1)).setTextSize(20f);
				((WheelTextView) parent.getChildAt(position2 + 1)).setTextColor(getResources().getColor(R.color.contact_gray_font));
			}
			if (position2 > 0) {
				((WheelTextView) parent.getChildAt(position2 - 1)).setTextSize(20f);
				((WheelTextView) parent.getChildAt(position2 - 1)).setTextColor(getResources().getColor(R.color.contact_gray_font));
			}
		}

		@Override
		public void onNothingSelected(TosAdapterView<?> parent) {

		}
	};

	private class WheelAdapter extends BaseAdapter {
		List<Integer> data;
		Context context;
		int mHeight = 50;

		public WheelAdapter(Context context, List<Integer> data) {
			// 50 dip is converted to pixels once and used as the height of every row.
			mHeight = Utils.dipToPx(context, mHeight);
			this.data = data;
			this.context = context;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int i) {
			return data.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			WheelTextView mWheelTextView = null;
			// Styling is applied only to newly created rows; recycled rows keep theirs and just
			// get new text.
			if (convertView == null) {
				convertView = new WheelTextView(context);
				convertView.setLayoutParams(new TosGallery.LayoutParams(
						android.view.ViewGroup.LayoutParams.MATCH_PARENT, mHeight));

				mWheelTextView = (WheelTextView) convertView;
				mWheelTextView.setTextSize(20f);
				mWheelTextView.setTextColor(context.getResources().getColor(R.color.contact_gray_font));
				mWheelTextView.setGravity(Gravity.CENTER);
	
			} else {
				mWheelTextView = (WheelTextView) convertView;
	
			}
			int value = data.get(position);
			mWheelTextView.setText("" + value);
			return convertView;
		}

	}

	@Override
	public void onClick(View v) {
		try {
			int id = v.getId();
			if (id == R.id.right_img) {
					// Example: the row showing 12000 gives 12, which initWheelData later maps back
					// to index 11.
					int value = mDatas.get(mWVDistance.getSelectedItemPosition())/1000;
					mValue = value;
					setTrackGoal(HwApiUtil.getUserId(), String.valueOf(DateTimeUtil.getNowTimeInt()),String.valueOf(mValue));
			} 
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception from reading the selection or starting the request is reported instead
			// of crashing the screen.
			CatchExceptionUtil.uploadCatchException("onClick", TAG, e, null);
		}
	}
	
	private void setTrackGoal(final String uid,final String date,final String distance){
		// The existing record for this date and user is reused when present; otherwise a new one
		// is created.
		TrailGoalInfo trailGoalInfo = DbManager.get().getTrailGoalInfo(date,uid);
		if(trailGoalInfo==null){
			trailGoalInfo = new TrailGoalInfo();
		}
		trailGoalInfo.setDate(date);
		trailGoalInfo.setDistance(distance);
		trailGoalInfo.setUid(uid);
		// The goal is stored locally before the request is made, so it stays saved even when the
		// server call fails.
		DbManager.get().addData(trailGoalInfo);
		
		String url = String.format(HttpContent.URL_SET_TRACKGOAL, uid,date,distance); // the goal request takes all three values
		Lug.i(TAG, "------setTrackGoal--url---------------------->" + url);
		GsonRequest<SetTrackGoalResponse> request = new GsonRequest<SetTrackGoalResponse>(url,SetTrackGoalResponse.class,null, new Response.Listener<SetTrackGoalResponse>() {

			@Override
			public void onResponse(SetTrackGoalResponse response) {
					// error_no 0 means success; any other code shows the failure toast, and the
					// screen closes in both cases.
					if(response.getError_no() == 0){
						ToastUtil.showTextToast(getString(R.string.sport_setgoal_success));
					}else{
						ToastUtil.showTextToast(getString(R.string.movement_setdistance_fial));
					}
					SetAimDistanceActivity.this.finish();
				}
			},  new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					// On a network error, the screen stays open until the user taps OK in this
					// dialog.
					final MineMessageDialog dialog = new MineMessageDialog(mContext);
					dialog.setTitle_text(getString(R.string.bind_failed));
					dialog.setOkListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
							finish();
						}
					});
					dialog.show();
				}
			});
		// Caching is turned off so that each confirm reaches the server.
		request.setShouldCache(false);
		SingleRequestManager.getInstance(this).addToRequestQueue(request);
	}
}
