/*
 * Shows a device search screen that starts a Bluetooth device search through the SDK singleton as
 * soon as the views are set up. A search image starts spinning half a second after creation. The
 * shared callback stops the spin and shows the search button when a search finishes or fails.
 * Pressing the button starts another search, hides the button and restarts the spin.
 */
package com.zenbeza.microcomm.healthy.main.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbeza.bracelet.bletask.BleCallBack;
import com.zenbeza.microcomm.healthy.R;
import com.zenbeza.microcomm.healthy.base.BaseActivity;
import com.zenbeza.microcomm.healthy.util.BlueToothUtil;
import com.zenbeza.microcomm.healthy.view.TranTitleView;
import com.zenbeza.sdk.ZenbezaSDK;

public class SearchDeviceActivity extends BaseActivity implements
		View.OnClickListener {
	private TranTitleView tranTitleView;
	private ImageView img_search;
	private BlueToothUtil mBlueToothUtil;
	/**
	 * Created on the UI thread; used only to delay the first animation start.
	 */
	private Handler handler = new Handler();
	private Animation operatingAnim;
	private TextView tv_search_button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_device);
		mBlueToothUtil = BlueToothUtil.getInstance(getApplication());
		initView();
		operatingAnim = AnimationUtils.loadAnimation(this, R.anim.search_img_anim);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		// The spin starts 500 ms after creation, while the search itself was already started from
		// initView.
		handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
						if (operatingAnim != null) {
							img_search.startAnimation(operatingAnim);
						}                                  
					}
				}, 500);
	}

	private void initView() {
		tranTitleView = (TranTitleView) findViewById(R.id.search_device_title);
		img_search = (ImageView) findViewById(R.id.search_device_img);
		tranTitleView.setBackBtnResources(R.drawable.back_white_icon);
		tranTitleView.setTitle(getResources().getString(
				R.string.search_device));
		tranTitleView.setRightBtnResources(-1);
		tv_search_button = (TextView)findViewById(R.id.tv_search_button);
		// Alpha 160 out of 255 makes the button background partly transparent.
		tv_search_button.getBackground().setAlpha(160);
		tv_search_button.setOnClickListener(this);
		// bleCallBack is set by a field initializer, so it is already assigned when onCreate calls
		// initView.
		ZenbezaSDK.getInstance().findDevice(bleCallBack);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_search_button:
			ZenbezaSDK.getInstance().findDevice(bleCallBack);
			// Hidden while a search runs; onFinish or onFailed shows it again.
			tv_search_button.setVisibility(View.GONE);
			if (operatingAnim != null) {
				img_search.startAnimation(operatingAnim);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * onStart does nothing, while onFinish and onFailed both restore the idle state: the image
	 * stops spinning and the search button reappears.
	 */
	BleCallBack bleCallBack = new BleCallBack() {

		@Override
		public void onStart(Object object) {

		}

		@Override
		public void onFinish(Object object) {
			img_search.clearAnimation();
			tv_search_button.setVisibility(View.VISIBLE);
		}

		@Override
		public void onFailed(Object object) {
			img_search.clearAnimation();
			tv_search_button.setVisibility(View.VISIBLE);
		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
