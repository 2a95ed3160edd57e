/*
 * Shows and edits app settings: the unit system, the interface language, an app version check and
 * logging out. onCreate binds the rows, fills their labels from stored preferences, and only then
 * loads the Bluetooth helper, the database helper and the default device that the unit picker
 * later updates. Each row click is handled in onClick. The two pickers are built on their first
 * click and reused after that. Choosing a language or logging out closes every activity tracked by
 * AppManager and starts a fresh MainActivity or LoginActivity.
 */
package com.zenbeza.microcomm.healthy.main.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenbeza.hw.devicetype.DeviceProductFactory;
import com.zenbeza.hw.devicetype.pojo.BaseDeviceProduct;
import com.zenbeza.microcomm.healthy.AppManager;
import com.zenbeza.microcomm.healthy.MovnowApplication;
import com.zenbeza.microcomm.healthy.R;
import com.zenbeza.microcomm.healthy.base.BaseActivity;
import com.zenbeza.microcomm.healthy.bean.DeviceBean;
import com.zenbeza.microcomm.healthy.bean.User;
import com.zenbeza.microcomm.healthy.bean.VersionCheckResponse;
import com.zenbeza.microcomm.healthy.net.GsonRequest;
import com.zenbeza.microcomm.healthy.net.HttpContent;
import com.zenbeza.microcomm.healthy.net.SingleRequestManager;
import com.zenbeza.microcomm.healthy.service.UpdateManager;
import com.zenbeza.microcomm.healthy.util.BlueToothUtil;
import com.zenbeza.microcomm.healthy.util.DbUtil;
import com.zenbeza.microcomm.healthy.util.DeviceUtil;
import com.zenbeza.microcomm.healthy.util.HwApiUtil;
import com.zenbeza.microcomm.healthy.util.Lug;
import com.zenbeza.microcomm.healthy.util.PreferenceUtils;
import com.zenbeza.microcomm.healthy.util.SerializeUtils;
import com.zenbeza.microcomm.healthy.util.ToastUtil;
import com.zenbeza.microcomm.healthy.view.MineRelativeLayout;
import com.zenbeza.microcomm.healthy.view.TitleView;
import com.zenbeza.microcomm.healthy.view.dialog.MineMessageDialog;
import com.zenbeza.microcomm.healthy.view.dialog.SingDeviceSettingDialog;
import com.zenbeza.microcomm.healthy.view.pickerview.OptionsPickerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Handles clicks for every settings row itself, so onClick switches on the clicked view's id.
 */
public class SettingActivity extends BaseActivity implements
		View.OnClickListener {
	private String TAG = SettingActivity.class.getSimpleName();

	private TitleView titleView;
	private MineRelativeLayout rela_unit;
	private MineRelativeLayout rela_language;
	private MineRelativeLayout rela_version;
	private MineRelativeLayout rela_agreement;
	private MineRelativeLayout rela_policy;
	private MineRelativeLayout rela_about;
	private RelativeLayout rela_exit;
	private MineMessageDialog dialogVersion;

	private OptionsPickerView pickerUnit;
	private OptionsPickerView pickerLanguage;
	private ArrayList<String> unitList = new ArrayList<String>();
	private ArrayList<String> languageList = new ArrayList<String>();
	/**
	 * Step target passed to the Bluetooth parameter sync after a unit change; setRelaText replaces
	 * this 7000 with the stored value, or 6000 when none is stored.
	 */
	private int mStepGoal = 7000;
	private final String DEVICE_TARGET_STEP = "device_target_steps";
	private DbUtil dbUtil;

    /**
     * unit is the stored picker index (0 or 1); lang is a stored language code, not a picker
     * index.
     */
    private int unit,lang;
    private BlueToothUtil mBlueToothUtil;
    /**
     * Null when the Bluetooth helper reports no default device; the unit listener then saves only
     * the preference.
     */
    private DeviceBean defaultDevice;
    public BaseDeviceProduct deviceProduct;

	/**
	 * initView must run before setRelaText because setRelaText writes to the rows that initView
	 * looks up. initData runs last, so defaultDevice is still null while the labels are filled.
	 */
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_setting);
		initView();
		setRelaText();
		initData();

	}

	private void initView() {
		titleView = (TitleView) findViewById(R.id.setting_title);
		rela_unit = (MineRelativeLayout) findViewById(R.id.setting_unit);
		rela_language = (MineRelativeLayout) findViewById(R.id.setting_language);
		rela_version = (MineRelativeLayout) findViewById(R.id.setting_version);
		rela_agreement = (MineRelativeLayout) findViewById(R.id.setting_agreement);
		rela_policy = (MineRelativeLayout) findViewById(R.id.setting_policy);
		rela_about = (MineRelativeLayout) findViewById(R.id.setting_about);
		rela_exit = (RelativeLayout) findViewById(R.id.setting_exit);
		// These three rows are hidden and their click cases are empty, so only unit, language,
		// version and exit do anything.
		rela_agreement.setVisibility(View.GONE);
		rela_policy.setVisibility(View.GONE);
		rela_about.setVisibility(View.GONE);
		titleView.setTitle(getResources().getString(R.string.setting));
		rela_unit.setOnClickListener(SettingActivity.this);
		rela_language.setOnClickListener(SettingActivity.this);
		rela_version.setOnClickListener(SettingActivity.this);
		rela_agreement.setOnClickListener(SettingActivity.this);
		rela_policy.setOnClickListener(SettingActivity.this);
		rela_about.setOnClickListener(SettingActivity.this);
		rela_exit.setOnClickListener(SettingActivity.this);
	}

	/**
	 * Each row first gets a default right-hand text, which the preference checks below may
	 * overwrite.
	 */
	private void setRelaText() {
		rela_unit.setLeftTxt(getResources().getString(R.string.unit));
		rela_unit.setRightTxt(getResources().getString(R.string.british_system));
		rela_unit.setRightTxtColor(getResources().getColor(
				R.color.mine_device_content_color));
		// A stored unit of 0, or no stored value, shows the internation label; any other value
		// shows british_system.
		unit = PreferenceUtils.getPrefInt(mContext,
                application.SETTING_UNIT, 0);  //默认是0
		if (unit == 0) {
			rela_unit.setRightTxt(getString(R.string.internation));
		} else {
			rela_unit.setRightTxt(getString(R.string.british_system));
		}

        // lang holds the code the language picker saved, not the picker index; with no stored
        // value it is 0, which matches no branch and leaves the english default.
        lang = PreferenceUtils.getPrefInt(mContext,
                HwApiUtil.SETTING_LANG_SELECT_SHARE_KEY, 0);  //默认是0
		rela_language.setLeftTxt(getResources().getString(R.string.language));
		rela_language.setRightTxt(getResources().getString(R.string.english));
		rela_language.setRightTxtColor(getResources().getColor(
				R.color.mine_device_content_color));
		// A device language of "zh" always shows the chinese label, whatever code is stored.
		if (DeviceUtil.getLanuageString(mContext).equals("zh")) {
			rela_language.setRightTxt(getResources()
					.getString(R.string.chinese));
		}

		else if (lang == 3) {
			// Each branch maps a stored code to its label, e.g. code 7 shows xibanyayu and code 13
			// shows hanyu. A stored 1, which the picker writes for its chinese entry, matches no
			// branch here.
			rela_language.setRightTxt(getResources()
					.getString(R.string.english));
        } else if (lang == 7) {
			rela_language.setRightTxt(getResources().getString(
					R.string.xibanyayu));
		} else if (lang == 6) {
			rela_language.setRightTxt(getResources().getString(R.string.deyu));
		} else if (lang == 4) {
			rela_language.setRightTxt(getResources().getString(R.string.fayu));
		} else if (lang == 11) {
			rela_language.setRightTxt(getResources().getString(
					R.string.eluosiyu));
		} else if (lang == 8) {
			rela_language.setRightTxt(getResources().getString(
					R.string.putaoyayu));
		} else if (lang == 12) {
			rela_language.setRightTxt(getResources().getString(R.string.janpan));
		} else if (lang == 5) {
			rela_language.setRightTxt(getResources().getString(
					R.string.yidaliyu));
		} else if (lang == 13) {
			rela_language.setRightTxt(getResources().getString(R.string.hanyu));
		} else if (lang == 10) {
			rela_language.setRightTxt(getResources().getString(R.string.helanyu));
		}
		rela_version.setLeftTxt(getResources().getString(R.string.version));
		// getVersionName can return null if the package lookup fails, and that null is passed
		// straight to the row.
		rela_version.setRightTxt(getVersionName());
		rela_version.setRightTxtColor(getResources().getColor(
				R.color.mine_device_content_color));

		rela_agreement.setLeftTxt(getResources().getString(
				R.string.service_agreement));
		rela_agreement.setArrowInvisible();
		rela_policy.setLeftTxt(getResources()
				.getString(R.string.privacy_policy));
		rela_policy.setArrowInvisible();
		rela_about.setLeftTxt(getResources().getString(R.string.about));
		rela_about.setArrowInvisible();
		// Read here so the unit listener has the stored step target ready for the Bluetooth sync.
		mStepGoal = PreferenceUtils.getPrefInt(mContext, DEVICE_TARGET_STEP,
				6000);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_unit:
			// The lists are filled only while the picker is null. Filling them on every click
			// would add duplicate entries.
			if (pickerUnit == null) {
				unitList.add(getResources().getString(R.string.internation));
				unitList.add(getResources()
						.getString(R.string.british_system));
				pickerUnit = new OptionsPickerView(mContext);
				pickerUnit.setPicker(unitList);
				pickerUnit.setCyclic(false);
				pickerUnit
						.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {

							@Override
							public void onOptionsSelect(int options1,
                                                        int option2, int options3) {
								// options1 is the list index: 0 is internation and 1 is
								// british_system, and that index is what gets stored as the unit.
								rela_unit.setRightTxt(unitList.get(options1));
								PreferenceUtils.setPrefInt(mContext,
                                        application.SETTING_UNIT, options1);  //0 代表国际单位
                                // The preference is saved even with no default device, but the
                                // device record and Bluetooth sync change only when one exists.
                                if(defaultDevice != null){
                                    // The label is compared, not the index, so picking
                                    // british_system (index 1) sets the english system flag to
                                    // true.
                                    if(unitList.get(options1).equals(getString( R.string.british_system))){
                                        defaultDevice.setEnglishSystem(true);
                                    }else {
                                        defaultDevice.setEnglishSystem(false);
                                    }
                                    // The device record is written with asyncUpdate, then the
                                    // current step target is sent over Bluetooth along with the
                                    // new setting.
                                    dbUtil.asyncUpdate(defaultDevice);
                                    //同步设置到蓝牙
                                    BlueToothUtil.getInstance(getApplication()).syncParms(mStepGoal);
                                }
							}
						});
			}
			pickerUnit.show();
			break;
		case R.id.setting_language:
			// Picker order is english, chinese, xibanyayu, deyu, fayu, eluosiyu, putaoyayu,
			// janpan, helanyu, hanyu. The listener below depends on exactly this order.
			if (pickerLanguage == null) {
				languageList.add(getResources().getString(R.string.english));
				languageList.add(getResources().getString(R.string.chinese));
				languageList
						.add(getResources().getString(R.string.xibanyayu));
				languageList.add(getResources().getString(R.string.deyu));
				languageList.add(getResources().getString(R.string.fayu));
				languageList
						.add(getResources().getString(R.string.eluosiyu));
				languageList.add(getResources().getString(
						R.string.putaoyayu));
				languageList.add(getResources().getString(
						R.string.janpan));
				languageList.add(getResources().getString(
						R.string.helanyu));
				languageList.add(getResources().getString(R.string.hanyu));
				pickerLanguage = new OptionsPickerView(mContext);
				pickerLanguage.setPicker(languageList);
				pickerLanguage.setCyclic(false);
				pickerLanguage
						.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {

							@Override
							public void onOptionsSelect(int optionsl, int option2, int options3) {
								Log.i(TAG, "optionsl = " + optionsl);
								rela_language.setRightTxt(languageList
                                        .get(optionsl));
								// Each branch turns the picker index into a code for
								// changeLanguage and stores a code. For example, index 2 passes 7
								// and stores 7, and index 8 passes 10 and stores 10. Index 1
								// passes 0 to changeLanguage but stores 1.
								if (optionsl == 0) {
									DeviceUtil.changeLanguage(3, mContext);
									PreferenceUtils.setPrefInt(mContext,
                                            HwApiUtil.SETTING_LANG_SELECT_SHARE_KEY, 3);
								} else if (optionsl == 1) {
									DeviceUtil.changeLanguage(0, mContext);
									PreferenceUtils.setPrefInt(mContext,
                                            HwApiUtil.SETTING_LANG_SELECT_SHARE_KEY, 1);
								} else if (optionsl == 2) {
									DeviceUtil.changeLanguage(7, mContext);
									PreferenceUtils.setPrefInt(mContext,
                                            HwApiUtil.SETTING_LANG_SELECT_SHARE_KEY, 7);
								} else if (optionsl == 3) {
									DeviceUtil.changeLanguage(6, mContext);
									PreferenceUtils.setPrefInt(mContext,
                                            HwApiUtil.SETTING_LANG_SELECT_SHARE_KEY, 6);
								} else if (optionsl == 4) {
									DeviceUtil.changeLanguage(4, mContext);
									PreferenceUtils.setPrefInt(mContext,
                                            HwApiUtil.SETTING_LANG_SELECT_SHARE_KEY, 4);
								} else if (optionsl == 5) {
									DeviceUtil.changeLanguage(11, mContext);
									PreferenceUtils.setPrefInt(mContext,
                                            HwApiUtil.SETTING_LANG_SELECT_SHARE_KEY, 11);
								} else if (optionsl == 6) {
									DeviceUtil.changeLanguage(8, mContext);
									PreferenceUtils.setPrefInt(mContext,
                                            HwApiUtil.SETTING_LANG_SELECT_SHARE_KEY, 8);
								}  else if (optionsl == 7) {
									DeviceUtil.changeLanguage(12, mContext);
									PreferenceUtils.setPrefInt(mContext,
                                            HwApiUtil.SETTING_LANG_SELECT_SHARE_KEY, 12);
								} else if (optionsl ==8) {
									DeviceUtil.changeLanguage(10, mContext);
									PreferenceUtils.setPrefInt(mContext,
                                            HwApiUtil.SETTING_LANG_SELECT_SHARE_KEY, 10);
								} else if (optionsl == 9) {
									DeviceUtil.changeLanguage(13, mContext);
									PreferenceUtils.setPrefInt(mContext,
                                            HwApiUtil.SETTING_LANG_SELECT_SHARE_KEY, 13);
								}
									// Every tracked activity is closed and MainActivity is started
									// again, so the screens rebuild under the new language.
									AppManager.getAppManager().finishAllActivity();
									startActivity(new Intent(
											mContext, MainActivity.class));
							}
						});
			}
			pickerLanguage.show();
			break;
		// Each tap sends a new version request, with no check for one already in flight.
		case R.id.setting_version:
			httpVersionCheck();
			break;
		case R.id.setting_agreement:
			
			break;
		case R.id.setting_policy:

			break;
		case R.id.setting_about:

			break;
		// A new confirmation dialog is built on each click. Nothing happens unless its confirm
		// button is pressed.
		case R.id.setting_exit:
			 final SingDeviceSettingDialog dialog = new SingDeviceSettingDialog(
                    mContext);
			 dialog.setTitle_text(getResources().getString(
             			R.string.exit_login));
             dialog.setContent(getResources().getString(
             			R.string.exit_login_msg));
             dialog.setYes(getResources().getString(R.string.confirm));
        	 dialog.setNo(getResources().getString(R.string.cancel));
        	 dialog.setOkListener(new View.OnClickListener() {
 				@Override
 				public void onClick(View v) {
 						// Logout writes null to the User.FILENAME store, drops the Bluetooth
 						// connection, closes all tracked activities, then opens the login page.
 						dialog.dismiss();
 						
 						//退出登录
 						SerializeUtils.serialization(User.FILENAME, null);
							//停止蓝牙连接
 							BlueToothUtil.getInstance(getApplication()).disConnect();
 						AppManager.getAppManager().finishAllActivity();
 						//重新打开登录页
 						Intent intent = new Intent(SettingActivity.this.mContext, LoginActivity.class);
 						SettingActivity.this.startActivity(intent);
 						// This activity is finished explicitly as well, after the login page is
 						// started.
 						SettingActivity.this.finish();
 				     }
 			  });
        	 	dialog.show();
			break;
		}
	}

	/**
	 * 检查版本更新
	 */
	private void httpVersionCheck() {
		// The token is refreshed before the request parameters are assembled.
		HttpContent.createRandomToken();
		Map<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("access_token", application.token);
		hashMap.put("softwareName", "movnow");
		hashMap.put("version", getVersionName());
		String paramStr = HttpContent.getHttpGetRequestParams(hashMap);
		// The query string is joined with "?" after the update_msg path. Only baseUrl is logged,
		// so the access_token in the query never reaches the log.
		final String baseUrl = MovnowApplication.getInstance().getWebApiBaseUrl()
                + "sns/update_msg";
		final String url =  baseUrl + "?" + paramStr;
		// 日志中不输出 access_token
		Lug.i(TAG, "版本检测url--->" + baseUrl);
		GsonRequest<VersionCheckResponse> request = new GsonRequest<VersionCheckResponse>(
				url, VersionCheckResponse.class, null,
				new Response.Listener<VersionCheckResponse>() {
					@Override
					public void onResponse(VersionCheckResponse response) {
						// error_no 0 means the response carries update info, and IS_NEWEST decides
						// what happens next. 1005 shows the no_newest toast. Any other code is
						// ignored without feedback.
						if (response.getError_no() == 0) {
							Lug.i(TAG,
									"url---->" + response.getURL()
											+ "      content--->"
											+ response.getCHG_MSG()
											+ "       md5------>"
											+ response.getMD5() + "    iiiiiiii-->"+response.getIS_NEWEST());

							// IS_NEWEST 0 hands the response to UpdateManager to offer the update;
							// 1 only shows the is_the_latest_version toast.
							if (response.getIS_NEWEST() == 0) {
								new UpdateManager(mContext, response)
										.checkUpdateInfo();
							} else if (response.getIS_NEWEST() == 1) {
								ToastUtil.showTextToast(getResources().getString(
										R.string.is_the_latest_version));
							}
							

						} else if (response.getError_no() == 1005) {
							// This branch shows the no_newest string, not the generic network
							// error.
							ToastUtil.showTextToast(getResources().getString(
									R.string.no_newest));
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError e) {
						// Any Volley failure, such as a timeout or a non-success HTTP status, ends
						// in the same network_error toast.
						ToastUtil.showTextToast(getResources().getString(
								R.string.network_error));
					}
				});
		// The request runs on the shared Volley queue, and both listeners run later on the main
		// thread.
		SingleRequestManager.getInstance(mContext).addToRequestQueue(request);
	}

	/**
	 * Reads this app's versionName from PackageManager. It is used for both the version row and
	 * the version request parameter.
	 */
	private String getVersionName() {
		PackageManager packageManager = getPackageManager();
		String versionName = null;
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// The lookup failure is only printed, so versionName stays null and the method returns
			// null.
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * Runs after the labels are filled, so only the click listeners use these fields.
	 */
	private void initData() {
		mBlueToothUtil = BlueToothUtil.getInstance(getApplication());
		dbUtil = DbUtil.getInstance(this);
		defaultDevice = mBlueToothUtil.getDefaultDevice();
		// With no default device an empty type string is passed to the factory instead of null.
		deviceProduct = DeviceProductFactory.createDeviceProduct(defaultDevice != null ? defaultDevice.getDeviceType() : "");
	}
}
