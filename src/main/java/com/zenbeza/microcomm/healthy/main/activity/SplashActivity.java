/*
 * Decides which screen follows the splash: the guide page on first launch, login when no user is
 * found, otherwise the main screen. Online, it fetches server configuration and navigates from the
 * response, saving the configuration to a file on success. Offline, or on any request failure or
 * error code, it navigates through noNework. The isFinishing check in noNework stops a second call
 * from opening another screen after the first has finished this activity.
 */
package com.zenbeza.microcomm.healthy.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenbeza.microcomm.healthy.R;
import com.zenbeza.microcomm.healthy.base.BaseActivity;
import com.zenbeza.microcomm.healthy.bean.ServerInfo;
import com.zenbeza.microcomm.healthy.bean.User;
import com.zenbeza.microcomm.healthy.mvp.GetTokenPresenter;
import com.zenbeza.microcomm.healthy.mvp.impl.GetTokenPresenterImpl;
import com.zenbeza.microcomm.healthy.mvp.view.TokenView;
import com.zenbeza.microcomm.healthy.net.GsonRequest;
import com.zenbeza.microcomm.healthy.net.HttpContent;
import com.zenbeza.microcomm.healthy.net.NetErrorCode;
import com.zenbeza.microcomm.healthy.net.SingleRequestManager;
import com.zenbeza.microcomm.healthy.util.HwApiUtil;
import com.zenbeza.microcomm.healthy.util.Lug;
import com.zenbeza.microcomm.healthy.util.PreferenceUtils;
import com.zenbeza.microcomm.healthy.util.SerializeUtils;
import com.zenbeza.microcomm.healthy.util.ToastUtil;
import com.zenbeza.microcomm.healthy.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 初始启动界面
 */
public class SplashActivity extends BaseActivity implements TokenView{
	private User user;
	private TokenView tokenView;
	private GetTokenPresenter getTokenPresenter;
	private String TAG = SplashActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		// The presenter is created but getToken is not called here; a token delivered to getToke
		// repeats the server request.
		getTokenPresenter = new GetTokenPresenterImpl(mContext, this);
		// Online the get_server response or error opens the next screen, offline initToken does;
		// both call finish().
		getSystemUrl();//获取系统链接，到OnResponse方法中跳转即可
		initToken();
	}
	private void initToken() {
		// noNework checks this user; the success path in getSystemUrl reads its own User from
		// User.FILENAME instead.
		user = HwApiUtil.getUser();
		//网络未链接时在这里跳转
		if (!Utils.isNetworkConnected(mContext)) {
			noNework();
		}
	}
	
	private void noNework() {
		if (isFinishing()) return; // offline, initToken and the failed get_server request both come here
		Log.i("xwj", "isfirst="+PreferenceUtils.getPrefBoolean(mContext, "isfirst", true));
		// The isfirst preference defaults to true, so with nothing stored the guide page opens;
		// otherwise login opens without a user and the main screen with one.
		if (PreferenceUtils.getPrefBoolean(mContext, "isfirst", true)) {
			Intent intent_to_guide = new Intent(mContext, GuidePageActivity.class);
			startActivity(intent_to_guide);
		}else if(user==null){
			Intent intent1 = new Intent(mContext, LoginActivity.class);
			startActivity(intent1);
		}else {
			Intent intent1 = new Intent(mContext, MainActivity.class);
			startActivity(intent1);
		}
		finish();
	}
	
	/*
	 * 获取系统配置文件
	 */
	public void getSystemUrl(){
		// A fresh random value goes into the request headers, while the query carries access_token
		// from application.token and type 1.
		String random = HttpContent.createRandomToken();
		Map map = new HashMap<String, String>();
		map.put("access_token", application.token);
		map.put("type", "1");
		String getUrl = "https://api.service.example/app/get_server?"+HttpContent.getHttpGetRequestParams(map);
		// 不记录含access_token的查询参数
		Lug.i(TAG, "获取原始url---->"+getUrl.substring(0, getUrl.indexOf('?')));
		GsonRequest<ServerInfo> gsonRequest = new GsonRequest<ServerInfo>(getUrl, ServerInfo.class, HttpContent.creatHttpHeadMap(random), new Response.Listener<ServerInfo>() {
			@Override
			public void onResponse(ServerInfo info) {
				// error_code 0 means success: the ServerInfo is serialized to its file before the
				// same three-way navigation as noNework runs.
				if (info.error_code==0) {
					NetErrorCode.showErrorRemind(mContext, info.error_code);	
					SerializeUtils.serialization(ServerInfo.FILENAME,info);
					User user = (User) SerializeUtils.deserialization(User.FILENAME);
					Log.i("xwj", "isfirst=="+PreferenceUtils.getPrefBoolean(mContext, "isfirst", true));
					if (PreferenceUtils.getPrefBoolean(mContext, "isfirst", true)) {
						Intent intent_to_guide = new Intent(mContext, GuidePageActivity.class);
						startActivity(intent_to_guide);
					}else if(user==null){
						Intent intent1 = new Intent(mContext, LoginActivity.class);
						startActivity(intent1);
					}else {
						Intent intent1 = new Intent(mContext, MainActivity.class);
						startActivity(intent1);
					}
					finish();
				}else {
					NetErrorCode.showErrorRemind(mContext, info.error_code);	
					noNework();
				}
			}
		}, new Response.ErrorListener() {
			// A toast is shown and the next screen is opened as when offline.
			public void onErrorResponse(VolleyError error) {
				ToastUtil.showTextToast(getResources().getString(R.string.network_error));
				noNework();
			}
		});
		SingleRequestManager.getInstance(mContext).addToRequestQueue(gsonRequest);
	
	}
	@Override
	public void getToke(String token) {
		// Stores the token application-wide and sends the server request again with it.
		application.token = token;
		getSystemUrl();//获取系统链接，到OnResponse方法中跳转即可
	}
}
