/*
 * Turns a user id and password into an access token from the remote token endpoint. getToken
 * builds the query with HttpGetParams.getHttpToken, appends it to HttpContent.GET_TOKEN, and
 * queues a Volley GET on the queue from SingleRequestManager.getInstance. When the JSON reply
 * carries error_code 0, the access_token string goes to the TokenView. A non-zero code or
 * malformed JSON shows the generic error toast instead.
 */
package com.zenbeza.microcomm.healthy.mvp.impl;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zenbeza.microcomm.healthy.R;
import com.zenbeza.microcomm.healthy.bean.TokenBean;
import com.zenbeza.microcomm.healthy.mvp.GetTokenPresenter;
import com.zenbeza.microcomm.healthy.mvp.view.TokenView;
import com.zenbeza.microcomm.healthy.net.HttpContent;
import com.zenbeza.microcomm.healthy.net.HttpGetParams;
import com.zenbeza.microcomm.healthy.net.SingleRequestManager;
import com.zenbeza.microcomm.healthy.util.Lug;
import com.zenbeza.microcomm.healthy.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GetTokenPresenterImpl implements GetTokenPresenter {
	private Context mContext;
	private TokenView mTokenView;

	public GetTokenPresenterImpl(Context context, TokenView tokenView) {
		super();
		this.mContext = context;
		this.mTokenView = tokenView;
	}

	@Override
	public void getToken(String uid, String password) {
		String paramts = HttpGetParams.getHttpToken(uid, password);
		// An empty parameter string ends the call quietly: no request is sent and the view is
		// never called.
		if (paramts.equals("")) {
			return;
		}
		String url = HttpContent.GET_TOKEN + paramts;
		// Only the base endpoint is logged, not the full query holding uid and pwd.
		Lug.i("xwj", "Url=" + HttpContent.GET_TOKEN);
		StringRequest accessTokenrequest = new  StringRequest(Method.GET,
				url, new Listener<String>() {
					@Override
					public void onResponse(String tokenBean) {
						Lug.i("xwj", "tokenBean=" + tokenBean);
						try {
							JSONObject results = new JSONObject(tokenBean);
							TokenBean tb = new TokenBean();
							// error_code must be present and numeric; a missing or non-numeric key
							// throws JSONException, which ends in the same toast as a non-zero
							// code.
							if (results.getInt("error_code") == 0) {
								tb.setError_code(results.getInt("error_code"));
								tb.setAccess_token(results
										.getString("access_token"));
								
								// access_token is read from the JSON again, and a missing key also
								// lands in the JSONException branch before the view is called.
								mTokenView.getToke(results
										.getString("access_token"));
							} else {
								ToastUtil.showTextToast(mContext
										.getString(R.string.error_msg));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtil.showTextToast(mContext
									.getString(R.string.error_msg));
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});

		// 10,000 ms timeout, 0 retries and backoff 1.0, so the request gets exactly one attempt of
		// up to ten seconds.
		accessTokenrequest.setRetryPolicy(new DefaultRetryPolicy(10*1000,0,1.0f));
		SingleRequestManager.getInstance(mContext).addToRequestQueue(accessTokenrequest);
	}

}
