/*
 * Signs a user in with an account and password. login validates both fields, sends them with a
 * random access token as GET parameters through Volley, and on error code 0 serializes a User
 * built from the reply before opening MainActivity. The register and forgot-password links both
 * open RegisterAndForgetActivity, told apart by a boolean extra. The login button is disabled
 * while a request is pending and re-enabled by both the response and the error callback.
 */
package com.zenbeza.microcomm.healthy.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenbeza.microcomm.healthy.R;
import com.zenbeza.microcomm.healthy.base.BaseActivity;
import com.zenbeza.microcomm.healthy.bean.User;
import com.zenbeza.microcomm.healthy.bean.UserResponse;
import com.zenbeza.microcomm.healthy.net.GsonRequest;
import com.zenbeza.microcomm.healthy.net.HttpContent;
import com.zenbeza.microcomm.healthy.net.NetErrorCode;
import com.zenbeza.microcomm.healthy.net.SingleRequestManager;
import com.zenbeza.microcomm.healthy.net.pojo.personalInfoResponse;
import com.zenbeza.microcomm.healthy.util.Const;
import com.zenbeza.microcomm.healthy.util.Lug;
import com.zenbeza.microcomm.healthy.util.SerializeUtils;
import com.zenbeza.microcomm.healthy.util.StringUtil;
import com.zenbeza.microcomm.healthy.util.ToastUtil;
import com.zenbeza.microcomm.healthy.util.Utils;
import com.zenbeza.microcomm.healthy.view.ClearEditText;
import com.zenbeza.microcomm.healthy.view.TitleView;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录界面：账号（邮箱或手机号）和密码，登录成功后保存 User 并进入主界面；
 * 注册和忘记密码都进入 RegisterAndForgetActivity。
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private TitleView titleView;
	private ClearEditText ed_account, ed_psw;
	private TextView btn_login, tv_register, tv_forget;
	private String TAG = LoginActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
	}

	private void initView() {
		titleView = (TitleView) findViewById(R.id.login_titleview);
		titleView.setTitle(getResources().getString(R.string.login));
		ed_account = (ClearEditText) findViewById(R.id.login_account);
		ed_psw = (ClearEditText) findViewById(R.id.login_psw);
		btn_login = (TextView) findViewById(R.id.login_btn);
		tv_register = (TextView) findViewById(R.id.login_register);
		tv_forget = (TextView) findViewById(R.id.login_forget);
		btn_login.setOnClickListener(this);
		tv_register.setOnClickListener(this);
		tv_forget.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn:
			login();
			break;
		case R.id.login_register:// 注册
			startRegisterOrForget(true);
			break;
		case R.id.login_forget:// 忘记密码
			startRegisterOrForget(false);
			break;
		}
	}

	/**
	 * true opens registration and false opens password recovery in the same screen.
	 */
	private void startRegisterOrForget(boolean isRegister) {
		Intent intent = new Intent(mContext, RegisterAndForgetActivity.class);
		intent.putExtra(Const.BOOLEAN_REGISTER_OR_FORGET, isRegister);
		startActivity(intent);
	}

	/**
	 * 登录，请求与 RegisterAndForgetActivity.login() 相同
	 */
	public void login() {
		// Trimming means input made only of spaces counts as empty and is rejected below.
		final String account = ed_account.getText().toString().trim();
		final String psw = ed_psw.getText().toString().trim();
		if (TextUtils.isEmpty(account)) {
			ToastUtil.showTextToast(getString(R.string.account_no));
			ed_account.setShakeAnimation();
			return;
		}
		if (TextUtils.isEmpty(psw)) {
			ToastUtil.showTextToast(getString(R.string.password_empty_remind));
			ed_psw.setShakeAnimation();
			return;
		}
		// The same token goes into the query and into the request headers.
		String token = HttpContent.createRandomToken();
		Map<String, String> loginParam = new HashMap<String, String>();
		loginParam.put("access_token", token);
		loginParam.put("user_id", account);
		// The server receives the MD5 of the trimmed password, not the password itself.
		loginParam.put("password", StringUtil.getMD5Str(psw));
		loginParam.put("os", "android");
		loginParam.put("mac", Utils.getLocalMacAddress(mContext));
		String loginBaseUrl = "https://web.sns.fitness-vendor.example/movnow/login?";
		// The parameter map is encoded as the query string after the base URL.
		String loginUrl = loginBaseUrl + HttpContent.getHttpGetRequestParams(loginParam);
		// 参数含密码，不写入日志
		Lug.i(TAG, "登陆url---->" + loginBaseUrl);
		// Prevents duplicate submissions while the request is in flight.
		btn_login.setEnabled(false);
		GsonRequest<personalInfoResponse> gsonRequest = new GsonRequest<personalInfoResponse>(
				loginUrl, personalInfoResponse.class,
				HttpContent.creatHttpHeadMap(token),
				new Response.Listener<personalInfoResponse>() {

					@Override
					public void onResponse(personalInfoResponse response) {
						btn_login.setEnabled(true);
						if (response.error_code == 0) {
							NetErrorCode.showErrorRemind(mContext, 0);
							User user = new User();
							user.setUser_id(response.getUser_id());
							// 保存明文密码，取 token 时再做 MD5
							user.setPsw(psw);
							// An account containing "@" is stored as the email, anything else as
							// the phone, e.g. "5551234" becomes the phone.
							if (account.contains("@")) {
								user.setEmail(account);
							} else {
								user.setPhone(account);
							}
							// When the reply has no nested user object, a fresh one is created so
							// email and M0 can still be stored.
							UserResponse userResponse = response.user == null ? new UserResponse() : response.user;
							userResponse.setEmail(response.getEmail());
							userResponse.setM0(response.getM0());
							user.setUserResponse(userResponse);
							// The user is saved before MainActivity starts, and finish removes the
							// login screen from the back stack.
							SerializeUtils.serialization(User.FILENAME, user);
							startActivity(new Intent(mContext, MainActivity.class));
							finish();
						} else {
							NetErrorCode.showErrorRemind(mContext, response.error_code);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						btn_login.setEnabled(true);
						// Any transport failure gets the same generic network message.
						ToastUtil.showTextToast(getResources().getString(R.string.network_error));
					}
				});
		// Volley runs the request on its queue and delivers both callbacks on the main thread.
		SingleRequestManager.getInstance(mContext).addToRequestQueue(gsonRequest);
	}
}
