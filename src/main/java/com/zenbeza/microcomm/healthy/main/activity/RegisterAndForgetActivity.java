/*
 * Drives one screen that either creates an account or resets a forgotten password, chosen by a
 * boolean intent extra that is read before the views are set up. The flow starts with checking the
 * account and showing an image-captcha dialog. The captcha answer is sent to request a
 * verification code. Last, the account, the code and the MD5 of the password are submitted. A
 * successful code request starts a 60-second countdown: a Timer produces ticks and a Handler
 * applies them to the get-code button. After a successful registration the user is saved locally
 * and the profile screen opens; after a successful reset the app logs in at once and opens the
 * main screen, and both paths finish the login screen.
 */
package com.zenbeza.microcomm.healthy.main.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenbeza.microcomm.healthy.AppManager;
import com.zenbeza.microcomm.healthy.MovnowApplication;
import com.zenbeza.microcomm.healthy.R;
import com.zenbeza.microcomm.healthy.base.BaseActivity;
import com.zenbeza.microcomm.healthy.bean.RegisterResponse;
import com.zenbeza.microcomm.healthy.bean.User;
import com.zenbeza.microcomm.healthy.net.GsonRequest;
import com.zenbeza.microcomm.healthy.net.HttpContent;
import com.zenbeza.microcomm.healthy.net.NetErrorCode;
import com.zenbeza.microcomm.healthy.net.SingleRequestManager;
import com.zenbeza.microcomm.healthy.net.pojo.BaseResponseObject;
import com.zenbeza.microcomm.healthy.util.DeviceUtil;
import com.zenbeza.microcomm.healthy.util.Lug;
import com.zenbeza.microcomm.healthy.util.SerializeUtils;
import com.zenbeza.microcomm.healthy.util.StringUtil;
import com.zenbeza.microcomm.healthy.util.ToastUtil;
import com.zenbeza.microcomm.healthy.util.Utils;
import com.zenbeza.microcomm.healthy.view.ClearEditText;
import com.zenbeza.microcomm.healthy.view.TitleView;
import com.zenbeza.microcomm.healthy.view.dialog.CodeImageDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 注册，修改密码界面
 * 
 */
public class RegisterAndForgetActivity extends BaseActivity implements View.OnClickListener {
	private TitleView titleView;
	private ClearEditText ed_account, ed_code, ed_psw;
	private TextView tv_get, btn, tv_deal;
	private String TAG = RegisterAndForgetActivity.class.getSimpleName();
	private boolean isRegister = true;// true：注册，false：修改密码
	/**
	 * Gates the email/phone detection in the account watcher; it starts true and no method in this
	 * class changes it.
	 */
	private boolean isJudge = true;
	/**
	 * Selects email (true) or phone (false) validation and which User field receives the account.
	 * Only the watcher updates it, and only in reset mode, so in register mode it stays true and
	 * the account is always checked as an email.
	 */
	private boolean isEmailregister = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_and_forget);
		// initData must run before initView, because the title, hints and button texts all read
		// isRegister.
		initData();
		initView();
	}

	private void initData() {
		if (getIntent() != null) {
			// With no extra, the screen falls back to registration mode.
			isRegister = getIntent().getBooleanExtra("boolean_register_or_forget",
					true);
		}
	}

	private void initView() {
		titleView = (TitleView) findViewById(R.id.rf_titleview);
		titleView
				.setTitle(isRegister ? getResources().getString(R.string.register)
						: getResources().getString(R.string.forget_password));
		ed_account = (ClearEditText) findViewById(R.id.rf_account);
		if (isRegister) {
			ed_account.setHint(R.string.register_account_hint);
		} else {
			ed_account.setHint(R.string.forget_account_hint);
		}
		ed_code = (ClearEditText) findViewById(R.id.rf_auth_code);
		ed_psw = (ClearEditText) findViewById(R.id.rf_psw);
		tv_get = (TextView) findViewById(R.id.rf_tv_get);
		btn = (TextView) findViewById(R.id.rf_btn);
		tv_deal = (TextView) findViewById(R.id.rf_deal);
		// Needs ed_psw, btn and tv_deal, so it runs after they are found.
		swithView();
		tv_get.setOnClickListener(this);
		btn.setOnClickListener(this);
		ed_account.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(isRegister){
					return;
				}
				// An empty field keeps the previous detection, so clearing the text does not
				// switch modes.
				if(s.toString().equals("")){
					return;
				}
				if(isJudge ){
					// Any '@' selects email mode: "a@b" gives email, "13800000000" gives phone.
					// Full format checks happen later, in the validators.
					if(s.toString().contains("@")){
						isEmailregister = true;
					}else{
						isEmailregister = false;
					}
				}
				
			}
		});
	}

	private void swithView() {
		if (isRegister) {
			ed_psw.setHint(getResources().getString(R.string.register_psw));
			btn.setText(getResources().getString(R.string.register));
			tv_deal.setVisibility(View.VISIBLE);
		} else {
			ed_psw.setHint(getResources().getString(R.string.forget_new_psw));
			btn.setText(getResources().getString(R.string.forget_ok));
			tv_deal.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rf_tv_get:// 获取验证码
			sendImageCode();
			break;

		case R.id.rf_btn:// 注册或变更密码
			registerOrforget();
			break;
		}
	}

	// 显示图片验证码对话框
	public void sendImageCode() {
		// With an English device language only email accounts are accepted, so phone mode is
		// rejected before any other check.
		if(DeviceUtil.getLanuageString(mContext).equals("en")){
			if(!isEmailregister){
				ToastUtil.showTextToast(getString(R.string.pls_input_vaild_email));
				return;
			}
		}
		String account = ed_account.getText().toString();
		if(account.equals("")){
			ed_account.setShakeAnimation();
			ToastUtil.showTextToast(getString(R.string.phone_no));
			return ;
		}
		if(isEmailregister){/* email */
			if(!StringUtil.isEmail(account)){
				ToastUtil.showTextToast(getString(R.string.pls_input_vaild_email));
				ed_account.setShakeAnimation();
				return ;
			}
		}else{/* phone */
			if(!StringUtil.isMobileNO(account)){
				ToastUtil.showTextToast(getString(R.string.pls_input_vaild_phone));
				ed_account.setShakeAnimation();
				return ;
			}
		}
		HttpContent.createRandomToken();
		// The captcha image is keyed by the account, and the same account is sent again with the
		// typed answer in sendVerificationCode.
		Map<String, String> codeParam = new HashMap<String, String>();
		codeParam.put("key", account);
		String codeUrl = "https://webapi.sns.fitness-vendor.example/sns/captcha/ValidateCode.php?"
				+ HttpContent.getHttpGetRequestParams(codeParam);
		Lug.i(TAG, "验证码图片url---------------->" + codeUrl);
		// The OK listener hands the typed captcha text to sendVerificationCode before closing the
		// dialog.
		final CodeImageDialog codeImageDialog = new CodeImageDialog(mContext,codeUrl);
		codeImageDialog.setOkListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String code = codeImageDialog.getEditCode();
				Lug.i(TAG, "code=="+code);
				// sendVerificationCode re-reads and re-validates the account itself rather than
				// relying on the check done before the dialog.
				sendVerificationCode(code);
				codeImageDialog.dismiss();
			}
		});
		codeImageDialog.show();
	}
	
	// 发送验证码
	public void sendVerificationCode(String code) {
		if(DeviceUtil.getLanuageString(mContext).equals("en")){
			if(!isEmailregister){
				ToastUtil.showTextToast(getString(R.string.pls_input_vaild_email));
				return;
			}
		}
		String account = ed_account.getText().toString();
		if(account.equals("")){
			ed_account.setShakeAnimation();
			ToastUtil.showTextToast(getString(R.string.phone_no));
			return ;
		}
		if(isEmailregister){/* email */
			if(!StringUtil.isEmail(account)){
				ToastUtil.showTextToast(getString(R.string.pls_input_vaild_email));
				ed_account.setShakeAnimation();
				return ;
			}
		}else{/* phone */
			if(!StringUtil.isMobileNO(account)){  
				ToastUtil.showTextToast(getString(R.string.pls_input_vaild_phone));
				ed_account.setShakeAnimation();
				return ;
			}
		}
		// A fresh token for each request; the same value goes into the query parameters and into
		// the header map built from it.
		String token = HttpContent.createRandomToken();
		Map<String, String> param = new HashMap<String, String>();
		param.put("access_token", token);
		param.put("code", code);
		param.put("user_id", account);
		param.put("action", isRegister ? "register" : "forget");
		// lang is "3" for an English device language and "1" otherwise; registerOrforget uses the
		// same mapping.
		if(DeviceUtil.getLanuageString(mContext).equals("en")){
			param.put("lang", "3");
		}else{
			param.put("lang", "1");
		}
		String paramStr = HttpContent.getHttpGetRequestParams(param);
		String url = MovnowApplication.getInstance().getWebApiBaseUrl()
				+ "movnow/verify_code?" + paramStr;
		Lug.v(TAG, "验证码url---------------->" + url);
		GsonRequest<BaseResponseObject> gsonRequest = new GsonRequest<BaseResponseObject>(
				url, BaseResponseObject.class, HttpContent.creatHttpHeadMap(token),
				new Response.Listener<BaseResponseObject>() {

					@Override
					public void onResponse(BaseResponseObject response) {
						// error_code 0 means the code was sent. The button is disabled and the
						// countdown starts, and the countdown re-enables the button once it drops
						// below zero. Other codes are shown through NetErrorCode and leave the
						// button usable.
						if (response.error_code == 0) {
							ToastUtil.showTextToast(getResources().getString(
									R.string.send_verification_code_success));
							tv_get.setEnabled(false);
							startTask();
						} else {
							NetErrorCode.showErrorRemind(mContext,
									response.error_code);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A transport failure shows a generic network error and does not start the
						// countdown.
						ToastUtil.showTextToast(getResources().getString(
								R.string.network_error));
					}
				});
		SingleRequestManager.getInstance(mContext).addToRequestQueue(gsonRequest);
	}

	/**
	 * 注册或修改密码
	 */
	public void registerOrforget() {
		// checkInputRemind shows its own toast and shake, so a false result simply aborts.
		if (!checkInputRemind()) {
			return;
		}
		String token = HttpContent.createRandomToken();
		String account = ed_account.getText().toString();
		String md5_psw = StringUtil.getMD5Str(ed_psw.getText().toString());
		Map<String, String> param = new HashMap<String, String>();
		param.put("user_id", account);
		param.put("access_token", token);
		// Only the MD5 digest of the password is sent; the parameter is named "password" for
		// registration and "new_pwd" for a reset.
		param.put(isRegister ? "password" : "new_pwd", md5_psw);
		param.put("code", ed_code.getText().toString());
		if(DeviceUtil.getLanuageString(mContext).equals("en")){
			param.put("lang", "3");
		}else{
			param.put("lang", "1");
		}
		String paramStr = HttpContent.getHttpGetRequestParams(param);
		// The endpoint follows the mode, and the full query string is appended next.
		String requestOrforgetBaseUrl = MovnowApplication.getInstance().getWebApiBaseUrl()
				+ (isRegister ? "movnow/register?" : "movnow/forget_pwd?");
		String requestOrforgetUrl = requestOrforgetBaseUrl + paramStr;
		// 参数含密码，不写入日志
		Lug.v("----------------requestOrforgetUrl-------------------->",
				requestOrforgetBaseUrl);
		GsonRequest<RegisterResponse> gsonRequest = new GsonRequest<RegisterResponse>(
				requestOrforgetUrl, RegisterResponse.class,
				HttpContent.creatHttpHeadMap(token),
				new Response.Listener<RegisterResponse>() {

					@Override
					public void onResponse(RegisterResponse response) {
						if (response.error_code == 0) {
							ToastUtil.showTextToast(getResources().getString(
									isRegister ? R.string.register_success
											: R.string.foget_success));
							if (isRegister) {
								// Loads any stored User so fields not set here are kept; a null
								// result is replaced by a new User.
								User user = (User) SerializeUtils
										.deserialization(User.FILENAME);
								if (user == null) {
									user = new User();
								}
								user.setUser_id(response.user_id);
								// The typed password text is stored, not its MD5.
								user.setPsw(ed_psw.getText().toString());
								if(isEmailregister){
									user.setEmail(ed_account.getText().toString());
								}else{
									user.setPhone(ed_account.getText().toString());
								}
								SerializeUtils.serialization(User.FILENAME,
										user);
								// 注册成功时将user_id保存并跳转到完善个人信息界面
								startActivity(new Intent(mContext,
										EditPersonalActivity.class));
								// Finishing this screen and then the login screen leaves the
								// profile screen on top.
								finish();
								// 将登录界面finish
								AppManager.getAppManager().finishActivity(
										LoginActivity.class);
							} else {
								// A reset logs in straight away with the new password and passes
								// on the user_id returned by the reset so login can store it.
								login(response.user_id);
							}
						} else {
							NetErrorCode.showErrorRemind(mContext,
									response.error_code);
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtil.showTextToast(getResources().getString(
								R.string.network_error));
					}
				});
		SingleRequestManager.getInstance(mContext).addToRequestQueue(gsonRequest);
	}

	/**
	 * 修改密码成功后直接登录
	 */
	public void login(final String user_id) {
		// Sends the account as user_id, the MD5 of the new password, the OS name and the device
		// MAC address from Utils.
		String token = HttpContent.createRandomToken();
		Map<String, String> loginParam = new HashMap<String, String>();
		loginParam.put("access_token", token);
		loginParam.put("user_id", ed_account.getText().toString());
		String md5_psw = StringUtil.getMD5Str(ed_psw.getText().toString());
		loginParam.put("password", md5_psw);
		loginParam.put("os", "android");
		loginParam.put("mac", Utils.getLocalMacAddress(mContext));
		String loginParamStr = HttpContent.getHttpGetRequestParams(loginParam);
		// Unlike the other requests, this base URL is fixed rather than taken from the
		// application's web API base.
		String loginBaseUrl = "https://web.sns.fitness-vendor.example/movnow/login?";
		String loginUrl = loginBaseUrl
				+ loginParamStr;
		// 参数含密码，不写入日志
		Lug.i(TAG, "登陆url---->" + loginBaseUrl);
		GsonRequest<BaseResponseObject> gsonRequest = new GsonRequest<BaseResponseObject>(
				loginUrl, BaseResponseObject.class,
				HttpContent.creatHttpHeadMap(token),
				new Response.Listener<BaseResponseObject>() {

					@Override
					public void onResponse(BaseResponseObject response) {
						if (response.error_code == 0) {
							// Success is also reported through NetErrorCode, with code 0.
							NetErrorCode.showErrorRemind(mContext, 0);
							User user = (User) SerializeUtils
									.deserialization(User.FILENAME);
							if (user == null) {
								user = new User();
							}
							// In the shown flow login is called only in reset mode, so this branch
							// runs and stores the user_id from the reset response.
							if (!isRegister) {
								user.setUser_id(user_id);
							}
							user.setPsw(ed_psw.getText().toString());
							if(isEmailregister){
								user.setEmail(ed_account.getText().toString());
							}else{
								user.setPhone(ed_account.getText().toString());
							}
							
							SerializeUtils.serialization(User.FILENAME, user);
							// Opening the main screen and finishing both this screen and the login
							// screen leaves the main screen on top.
							startActivity(new Intent(mContext, MainActivity.class));
							finish();
							AppManager.getAppManager().finishActivity(
									LoginActivity.class);
						} else {
							NetErrorCode.showErrorRemind(mContext,
									response.error_code);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtil.showTextToast(getResources().getString(
								R.string.network_error));
					}
				});
		SingleRequestManager.getInstance(mContext).addToRequestQueue(gsonRequest);
	}

	/**
	 * Seconds left in the countdown. The Timer thread decrements it on each tick and sends the
	 * value to timeHandler as the message's what.
	 */
	private int time;
	private TimerTask mTask;

	private Timer mTimer;

	/**
	 * Created without a Looper argument, so it binds to the thread that constructs the activity
	 * and updates tv_get there.
	 */
	private Handler timeHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int num = msg.what;
			// Values from 60 down to 0 show the remaining seconds through the befor_noti format.
			// The first negative value, -1 at about 61 seconds after start, cancels the timer,
			// re-enables the button and restores its label.
			if (num >= 0) {
				tv_get.setText(String.format(
						getResources().getString(R.string.befor_noti), num));
			} else {
				mTimer.cancel();
				tv_get.setEnabled(true);
				tv_get.setText(getResources().getString(R.string.register_get));
			}
		}
	};

	/**
	 * 获取验证码后开始计时
	 */
	private void startTask() {

		// With no initial delay the first tick sends 60 at once, then one value per second.
		time = 60;
		mTimer = new Timer();
		mTask = new TimerTask() {

			@Override
			public void run() {
				// Post-decrement sends the current value, then lowers it for the next tick.
				timeHandler.sendEmptyMessage(time--);
			}
		};
		mTimer.schedule(mTask, 0, 1000);
	}

	@Override
	protected void onDestroy() {
		// mTimer exists only after a successful code request, hence the null check. Clearing
		// pending messages stops queued ticks from touching views after destruction.
		if (mTimer != null) {
			mTimer.cancel();
		}
		timeHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	/**
	 * 检查输入
	 */
	private boolean checkInputRemind() {
		// Checks run in this order: language rule, account presence, account format, code,
		// password presence, password format. The first failure shows a toast, shakes that field
		// and returns false.
		String psw = ed_psw.getText().toString().trim();
		String account = ed_account.getText().toString();
		if(DeviceUtil.getLanuageString(mContext).equals("en")){
			if(!isEmailregister){
				ToastUtil.showTextToast(getString(R.string.pls_input_vaild_email));
				ed_account.setShakeAnimation();
				return false;
			}
		}
		if (TextUtils.isEmpty(account)) {
			ToastUtil.showTextToast(getString(R.string.account_no));
			ed_account.setShakeAnimation();
			return false;
		}
		if(isEmailregister){/* email */
			if(!StringUtil.isEmail(account)){
				ToastUtil.showTextToast(getString(R.string.pls_input_vaild_email));
				ed_account.setShakeAnimation();
				return false;
			}
		}else{/* phone */
			if(!StringUtil.isMobileNO(account)){
				ToastUtil.showTextToast(getString(R.string.pls_input_vaild_phone));
				ed_account.setShakeAnimation();
				return false;
			}
		}
		// The code is trimmed, so a code of only spaces counts as empty.
		if (TextUtils.isEmpty(ed_code.getText().toString().trim())) {
			ToastUtil.showTextToast(getString(R.string.vaild_no));
			ed_code.setShakeAnimation();
			return false;
		}
		if (TextUtils.isEmpty(psw)) {
			ToastUtil.showTextToast(getString(R.string.password_empty_remind));
			ed_psw.setShakeAnimation();
			return false;
		}
		// The password format rule lives in StringUtil.isVaildPassword and is applied to the
		// trimmed text.
		if(!StringUtil.isVaildPassword(psw)){
			ToastUtil.showTextToast(getString(R.string.pls_input_vaild_password));
			ed_psw.setShakeAnimation();
			return false;
		}
		return true;
	}



}
