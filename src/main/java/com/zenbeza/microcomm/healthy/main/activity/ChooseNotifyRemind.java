/*
 * Shows three notification rows, qq, weixin and weibo, and each row is a checkmark toggle backed
 * by a boolean preference. initView reads the three preferences, each defaulting to false, and
 * sets each row's icon to the selected or the plain drawable. onClick flips the matching field,
 * writes the new value under the same key and swaps the icon, so the field, the preference and the
 * icon stay in step. initData also finds the default device and builds its product object from the
 * device type.
 */
package com.zenbeza.microcomm.healthy.main.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenbeza.hw.devicetype.DeviceProductFactory;
import com.zenbeza.hw.devicetype.pojo.BaseDeviceProduct;
import com.zenbeza.microcomm.healthy.R;
import com.zenbeza.microcomm.healthy.base.BaseActivity;
import com.zenbeza.microcomm.healthy.bean.DeviceBean;
import com.zenbeza.microcomm.healthy.util.BlueToothUtil;
import com.zenbeza.microcomm.healthy.util.DbUtil;
import com.zenbeza.microcomm.healthy.util.PreferenceUtils;
import com.zenbeza.microcomm.healthy.view.TitleView;

/**
 * app消息
 */
public class ChooseNotifyRemind extends BaseActivity implements View.OnClickListener {

	private RelativeLayout rl_choose_qq,rl_choose_weixin,rl_choose_weibo;
	private TitleView titleView;
	private BlueToothUtil mBlueToothUtil;
	private DbUtil dbUtil;
	public BaseDeviceProduct deviceProduct;
	private DeviceBean defaultDevice;
	private ImageView iv_qq_selcet, iv_weixin_selcet,
	 iv_weibo_selcet;
	/**
	 * Cached copies of the three preferences, where each key string equals the field name. They
	 * are only filled in initView, so onClick relies on initView having run first.
	 */
	private Boolean IsOpenQQ, IsopenWenxin, IsOpenWeibo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_notify_remind);
		initData();
		initView();
	}

	private void initData() {
		mBlueToothUtil = BlueToothUtil.getInstance(getApplication());
        dbUtil = DbUtil.getInstance(this);
        defaultDevice = mBlueToothUtil.getDefaultDevice();
        // With no default device, an empty type string is passed to the factory instead of null.
        deviceProduct = DeviceProductFactory.createDeviceProduct((defaultDevice != null) ? defaultDevice.getDeviceType() : "");
	}

	private void initView() {
		titleView=(TitleView) findViewById(R.id.notify_title);
		titleView.setTitle(getString(R.string.add_notify_app));
		// The title bar sends clicks on its back view to this activity's onClick, where the
		// back_tv case finishes the screen.
		titleView.setBackListener(this);
		rl_choose_qq = (RelativeLayout) findViewById(R.id.rl_choose_qq);
		rl_choose_weixin = (RelativeLayout) findViewById(R.id.rl_choose_weixin);
		rl_choose_weibo = (RelativeLayout) findViewById(R.id.rl_choose_weibo);
		iv_qq_selcet = (ImageView) findViewById(R.id.iv_qq_selcet);
		iv_weixin_selcet = (ImageView) findViewById(R.id.iv_weixin_selcet);
		iv_weibo_selcet = (ImageView) findViewById(R.id.iv_weibo_selcet);
		rl_choose_qq.setOnClickListener(this);
		rl_choose_weixin.setOnClickListener(this);
		rl_choose_weibo.setOnClickListener(this);
		
		// Absent keys read as false, so with nothing stored all three rows start unselected.
		IsOpenQQ=PreferenceUtils.getPrefBoolean(mContext, "IsOpenQQ", false);
		IsopenWenxin=PreferenceUtils.getPrefBoolean(mContext, "IsopenWenxin", false);
		IsOpenWeibo=PreferenceUtils.getPrefBoolean(mContext, "IsOpenWeibo", false);
		// add_clock_icon_selector marks a selected row and add_clock_icon an unselected one, and
		// onClick keeps the same pairing.
		if (IsOpenQQ) {
			iv_qq_selcet.setImageResource(R.drawable.add_clock_icon_selector);
		}else{
			iv_qq_selcet.setImageResource(R.drawable.add_clock_icon);
		}
		if (IsopenWenxin) {
			iv_weixin_selcet.setImageResource(R.drawable.add_clock_icon_selector);
		}else{
			iv_weixin_selcet.setImageResource(R.drawable.add_clock_icon);
		}
		if (IsOpenWeibo) {
			iv_weibo_selcet.setImageResource(R.drawable.add_clock_icon_selector);
		}else{
			iv_weibo_selcet.setImageResource(R.drawable.add_clock_icon);
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_tv:
			finish();
			break;
			
		case R.id.rl_choose_qq:
			// Each case inverts the cached value, saves it at once and updates the icon; for
			// example, a tap on a row stored as false writes true and shows the selector drawable.
			if (IsOpenQQ) {
				IsOpenQQ=false;
				PreferenceUtils.setPrefBoolean(mContext, "IsOpenQQ", false);
				iv_qq_selcet.setImageResource(R.drawable.add_clock_icon);
			}else{
				IsOpenQQ=true;
				PreferenceUtils.setPrefBoolean(mContext, "IsOpenQQ", true);
				iv_qq_selcet.setImageResource(R.drawable.add_clock_icon_selector);
			}
			break;
			
		case R.id.rl_choose_weixin:
			if (IsopenWenxin) {
				IsopenWenxin=false;
				PreferenceUtils.setPrefBoolean(mContext, "IsopenWenxin", false);
				iv_weixin_selcet.setImageResource(R.drawable.add_clock_icon);
			}else{
				IsopenWenxin=true;
				PreferenceUtils.setPrefBoolean(mContext, "IsopenWenxin", true);
				iv_weixin_selcet.setImageResource(R.drawable.add_clock_icon_selector);
			}
			break;
			
		case R.id.rl_choose_weibo:
			if (IsOpenWeibo) {
				IsOpenWeibo=false;
				PreferenceUtils.setPrefBoolean(mContext, "IsOpenWeibo", false);
				iv_weibo_selcet.setImageResource(R.drawable.add_clock_icon);
			}else{
				IsOpenWeibo=true;
				PreferenceUtils.setPrefBoolean(mContext, "IsOpenWeibo", true);
				iv_weibo_selcet.setImageResource(R.drawable.add_clock_icon_selector);
			}
			break;
			
		default:
			break;
		}
	}

}
