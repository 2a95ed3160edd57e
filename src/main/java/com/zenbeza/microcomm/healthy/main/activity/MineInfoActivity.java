/*
 * Shows the user's profile screen: avatar, nickname, bound devices, a bus card row and editable
 * sleep and step goals. onCreate runs in a fixed order. Device setup picks the default device and
 * its product before setRelaText reads deviceProduct.canCharge, and views are bound before
 * listeners and the list adapter are attached. The devices field is shared by onResume, the
 * Bluetooth listener callback and the item click handler; each reassigns it from
 * Utils.removeDeviceBean and pushes it to the adapter. The two goals are stored in
 * PreferenceUtils, and their stored values become the row labels and the dialog defaults.
 */
package com.zenbeza.microcomm.healthy.main.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.zenbeza.hw.devicetype.DeviceProductFactory;
import com.zenbeza.hw.devicetype.pojo.BaseDeviceProduct;
import com.zenbeza.microcomm.healthy.R;
import com.zenbeza.microcomm.healthy.base.BaseActivity;
import com.zenbeza.microcomm.healthy.bean.DeviceBean;
import com.zenbeza.microcomm.healthy.bean.User;
import com.zenbeza.microcomm.healthy.bean.UserResponse;
import com.zenbeza.microcomm.healthy.main.adapter.MineDeviceAdapter;
import com.zenbeza.microcomm.healthy.util.BlueToothUtil;
import com.zenbeza.microcomm.healthy.util.DbUtil;
import com.zenbeza.microcomm.healthy.util.FrecoUtils;
import com.zenbeza.microcomm.healthy.util.HwApiUtil;
import com.zenbeza.microcomm.healthy.util.Lug;
import com.zenbeza.microcomm.healthy.util.PreferenceUtils;
import com.zenbeza.microcomm.healthy.util.SimpleConnectionListenner;
import com.zenbeza.microcomm.healthy.util.StatusBarUtil;
import com.zenbeza.microcomm.healthy.util.ToastUtil;
import com.zenbeza.microcomm.healthy.util.Utils;
import com.zenbeza.microcomm.healthy.view.GradationScrollView;
import com.zenbeza.microcomm.healthy.view.MineRelativeLayout;
import com.zenbeza.microcomm.healthy.view.MyListView;
import com.zenbeza.microcomm.healthy.view.TranTitleView;
import com.zenbeza.microcomm.healthy.view.dialog.MineMessageDialog;

import java.util.ArrayList;
import java.util.List;

public class MineInfoActivity extends BaseActivity implements GradationScrollView.ScrollViewListener, View.OnClickListener {

	private GradationScrollView scrollView;
	private TranTitleView tranTitleView;
	/**
	 * Scroll distance in pixels over which the title background fades to opaque; it stays 0 until
	 * the banner's first global layout sets it.
	 */
	private int height;
	private RelativeLayout ivBanner;
	private TextView textView;
	private SimpleDraweeView img_head;
	private TextView nickName;
	private User user;

	private MineRelativeLayout rela_busCard;
	private MineRelativeLayout rela_sport;
	private MineRelativeLayout rela_sleep;
	private MyListView listView;
	private DbUtil dbUtil;
	/**
	 * Starts empty so the adapter built in initData has a list. Later it is reassigned rather than
	 * mutated, so item clicks index whatever list was assigned last.
	 */
	private List<DeviceBean> devices = new ArrayList<DeviceBean>();
	private BluetoothAdapter mBluetoothAdapter;
	private BlueToothUtil blueToothUtil;
	private MineDeviceAdapter adapter;
	private DeviceBean defaultDevice;
	private MineMessageDialog dialogSport;
	private MineMessageDialog dialogSleep;
	private MineMessageDialog dialogAdd;
	/**
	 * Loaded in setRelaText from preferences, defaulting to 6000 steps and 8 for sleep; the
	 * dialogs write new values straight to preferences and the labels.
	 */
	private int targetSteps;
	private int targetSleep;

	private TextView mTvBusCard;
	public BaseDeviceProduct deviceProduct;
	private Gson gson = new Gson();
	/**
	 * Preference keys read by setRelaText and written by the goal dialogs' OK handlers.
	 */
	private final String DEVICE_TARGET_STEP = "device_target_steps";
	private final String DEVICE_TARGET_SLEEP = "device_target_sleep";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.setImgTransparent(MineInfoActivity.this);
		setContentView(R.layout.activity_mine_info);
		// Must run before setRelaText, which dereferences deviceProduct.
		initDeviceData();
		initView();
		setRelaText();
		initListeners();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the cached device list from BlueToothUtil each time the screen returns to the
		// foreground.
		devices = blueToothUtil.getDevices();
		if (devices != null) {
			devices = Utils.removeDeviceBean(devices);
			adapter.setData(devices);
		}
		// Skipped while no user is loaded; user itself is only refreshed after this request.
		if (user != null)
			dbUtil.ayncGetAllDevice(user.getUser_id());

		user = HwApiUtil.getUser();
		refreshInfo();
	}

	private void initDeviceData() {
		user = HwApiUtil.getUser();
		dbUtil = DbUtil.getInstance(this);
		blueToothUtil = BlueToothUtil.getInstance(getApplication());
		blueToothUtil.setListenner(new MyConnectedListenner());
		defaultDevice = blueToothUtil.getDefaultDevice();
		// With no default device, an empty type string is passed instead of dereferencing null.
		deviceProduct = DeviceProductFactory.createDeviceProduct(defaultDevice != null ? defaultDevice.getDeviceType() : "");
	}

	/**
	 * 加载初始化
	 */
	private void initView() {
		scrollView = (GradationScrollView) findViewById(R.id.personal_scrollview);

		ivBanner = (RelativeLayout) findViewById(R.id.personal_img_title);
		tranTitleView = (TranTitleView) findViewById(R.id.personal_title);
		tranTitleView.setBackListener(this);
		textView = tranTitleView.getBgTextView();

		img_head = (SimpleDraweeView) findViewById(R.id.mine_img_head);
		img_head.getHierarchy().setRoundingParams(FrecoUtils.getRoundImageParam());
		mTvBusCard = (TextView) findViewById(R.id.tv_bus_card);
		rela_busCard = (MineRelativeLayout) findViewById(R.id.mine_rela_busCard);
		rela_sport = (MineRelativeLayout) findViewById(R.id.mine_rela_sport);
		rela_sleep = (MineRelativeLayout) findViewById(R.id.mine_rela_sleep);

		nickName = (TextView) findViewById(R.id.personal_tv_nick);
		listView = (MyListView) findViewById(R.id.mine_list);

		// 加载本地默认头像
		img_head.setImageURI("res:///2131165375");
		// Gives the banner focus on start so no other child takes the initial focus.
		ivBanner.setFocusable(true);
		ivBanner.setFocusableInTouchMode(true);
		ivBanner.requestFocus();
	}
	
	private void refreshInfo(){
		if(user != null){
			UserResponse response = user.getUserResponse();
			if(response != null){
				// A null or empty icon keeps the placeholder, and the nickname below follows the
				// same rule.
				if(response.getIcon() != null && !response.getIcon().isEmpty() && !response.getIcon().equals("")){
					img_head.setImageURI(response.getIcon());
				}
				if(response.getNick() != null && !response.getNick().isEmpty() && !response.getNick().equals("")){
					nickName.setText(response.getNick());
				}
			}
		}
	}

	private void setRelaText() {
		rela_busCard.setLeftTxt(getResources().getString(R.string.bus_card));
		rela_busCard.setRightTxt("");
		targetSleep = PreferenceUtils.getPrefInt(mContext, DEVICE_TARGET_SLEEP, 8);
		rela_sleep.setLeftTxt(getResources().getString(R.string.sleep_goal));
		// The stored sleep goal is formatted into the row label; the dialog later parses its
		// number back out of this text.
		rela_sleep.setRightTxt(String.format(getResources().getString(R.string.num_sleep), targetSleep));

		tranTitleView.setBackBtnResources(R.drawable.back_white_icon);
		tranTitleView.setRightBtnResources(R.drawable.setting);
		tranTitleView.setTitle(getResources().getString(R.string.mine));
		tranTitleView.setRightBtnListener(this);

		// Default step goal of 6000 when nothing has been stored yet.
		targetSteps = PreferenceUtils.getPrefInt(mContext, DEVICE_TARGET_STEP, 6000);

		rela_sport.setRightTxt(String.format(getResources().getString(R.string.num_sport), targetSteps));
		
		// canCharge 0 shows the bus card row and its header text; any other value hides both.
		if(deviceProduct.canCharge == 0){
			mTvBusCard.setVisibility(View.VISIBLE);
			rela_busCard.setVisibility(View.VISIBLE);
		}else{
			mTvBusCard.setVisibility(View.GONE);
			rela_busCard.setVisibility(View.GONE);
		}
	}

	private void initData() {
		if (mBluetoothAdapter == null)
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// The adapter is built over the initially empty devices list; onResume and the listener
		// replace its data later.
		adapter = new MineDeviceAdapter(mContext, devices);
		listView.setAdapter(adapter);

		// The footer row acts as the add-device entry.
		View footerView = LayoutInflater.from(mContext).inflate(R.layout.view_mine_footer, null);
		listView.addFooterView(footerView);

		footerView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With Bluetooth off, a confirmation dialog is built on first tap and reused
				// afterwards; confirming opens AddDeviceActivity without the data extra.
				if (mBluetoothAdapter.isEnabled() == false) {

					if (dialogAdd == null) {
						dialogAdd = new MineMessageDialog(mContext);
						dialogAdd.setYes(getResources().getString(R.string.allow));
						dialogAdd.setNo(getResources().getString(R.string.refuse));
						dialogAdd.setTitle_text(getResources().getString(R.string.need_bluetooth));
						dialogAdd.setOkListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialogAdd.dismiss();
								Intent intent = new Intent(mContext, AddDeviceActivity.class);
								startActivity(intent);
							}
						});

					}
					dialogAdd.show();

				} else {
					// Adding is blocked with a toast while the default device connection is in
					// progress.
					if(BlueToothUtil.getInstance(getApplication()).isConnecting()){
						ToastUtil.showTextToast("当前正在链接默认设备，请稍候再进行操作");
						return;
					}
					Intent intent = new Intent(mContext, AddDeviceActivity.class);
					// Only this path passes data=1, which sets it apart from the dialog path.
					intent.putExtra("data", 1);
					startActivity(intent);
				}

			}
		});
	}

	/**
	 * 初始化监听器
	 */
	private void initListeners() {
		ivBanner.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {

				textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

				if (Build.VERSION.SDK_INT > 21) {
					// Fade distance is the banner height minus 73dp above SDK 21, else minus 53dp;
					// e.g. a 600px banner at density 3 gives about 600-219=381px.
					height = ivBanner.getHeight() - Utils.dip2px(mContext, 73);// padding了20dp，getheight获得的是组件高度，而constant的则是背景drawable的高度，所以需要+20dp
				} else {
					height = ivBanner.getHeight() - Utils.dip2px(mContext, 53);
				}

				// The scroll listener is attached only once height is known.
				scrollView.setScrollViewListener(MineInfoActivity.this);
			}
		});
		rela_busCard.setOnClickListener(this);
		rela_sport.setOnClickListener(this);
		rela_sleep.setOnClickListener(this);
		img_head.setOnClickListener(this);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Opens settings for the device at the tapped position, passed as a Serializable
				// extra.
				if (devices.size() > 0) {
					Intent intent = new Intent(mContext, SingleDeviceSettingActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("device", devices.get(position));
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});

	}

	@Override
	public void onScrollChanged(GradationScrollView scrollView, int x, int y, int oldx, int oldy) {

		// Title alpha is 0 at the top, grows linearly up to height and is 255 beyond it; e.g.
		// height 381 and y 190 give scale ≈0.499 and alpha 127.
		if (y <= 0) {
			textView.setBackgroundColor(Color.argb((int) 0, 144, 151, 166));
		} else if (y > 0 && y <= height) {
			float scale = (float) y / (float) height;
			float alpha = (255 * scale);

			textView.setBackgroundColor(Color.argb((int) alpha, 144, 151, 166));
		} else {
			textView.setBackgroundColor(Color.argb((int) 255, 144, 151, 166));
		}

	}

	@Override
	public void onClick(View v) {

		// Handles the title buttons, both goal rows and the avatar.
		switch (v.getId()) {

		case R.id.tran_title_img_left:
			startActivity(new Intent(mContext, MainActivity.class));
			break;

		case R.id.tran_title_img_right:
			startActivity(new Intent(mContext, SettingActivity.class));
			break;

		case R.id.mine_rela_sleep:
			// Built on first tap only, so the edit text is prefilled from the row label just once;
			// later opens show whatever the dialog kept.
			if (dialogSleep == null) {
				dialogSleep = new MineMessageDialog(mContext, 0, 1);
				dialogSleep.setTitle_text(getResources().getString(R.string.setting_sleep));
				String sleep = Utils.fliteNumToString(rela_sleep.getRightString());
				dialogSleep.setEditTextString(sleep);
				dialogSleep.setOkListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogSleep.dismiss();
						// The same entered number updates the label and is persisted, so the next
						// launch shows it.
						rela_sleep.setRightTxt(
								String.format(getResources().getString(R.string.num_sleep), dialogSleep.getEditTextNum()));
						PreferenceUtils.setPrefInt(mContext, DEVICE_TARGET_SLEEP, dialogSleep.getEditTextNum());

					}

				});

			}
			dialogSleep.show();
			break;

		case R.id.mine_rela_sport:
			// Step goal dialog, built and saved the same way as the sleep one under
			// DEVICE_TARGET_STEP.
			if (dialogSport == null) {
				dialogSport = new MineMessageDialog(mContext, 0, 1);
				dialogSport.setTitle_text(getResources().getString(R.string.setting_sport));
				String sport = Utils.fliteNumToString(rela_sport.getRightString());
				dialogSport.setEditTextString(sport);
				dialogSport.setOkListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogSport.dismiss();
						rela_sport.setRightTxt(
								String.format(getResources().getString(R.string.num_sport), dialogSport.getEditTextNum()));
						PreferenceUtils.setPrefInt(mContext, DEVICE_TARGET_STEP, dialogSport.getEditTextNum());

					}

				});

			}
			dialogSport.show();
			break;
		case R.id.mine_img_head:
			startActivity(new Intent(mContext, PersonalInfoActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * Registered on BlueToothUtil in initDeviceData; only the device list callback does any work.
	 */
	private class MyConnectedListenner extends SimpleConnectionListenner {
		@Override
		public void onUnbindSuccess() {
		}

		@Override
		public void onDeviceReturn(final List<DeviceBean> listdevices) {

			// Posted with runOnUiThread so the adapter and list are touched only on the main
			// thread.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Lug.d("xwj","listdevices="+listdevices.size());
					devices = listdevices;
					devices = Utils.removeDeviceBean(devices);
					adapter.setData(devices);
				}
			});

		}
	}

}
