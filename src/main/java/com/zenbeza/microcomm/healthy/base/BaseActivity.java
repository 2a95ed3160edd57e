package com.zenbeza.microcomm.healthy.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.zenbeza.microcomm.healthy.AppManager;
import com.zenbeza.microcomm.healthy.MovnowApplication;

/**
 * Base of the app's screens: mContext and application are set before the subclass's onCreate
 * code runs, and the screen is kept in AppManager while it lives.
 */
public class BaseActivity extends FragmentActivity {

	protected Context mContext;
	protected MovnowApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mContext = this;
		application = MovnowApplication.getInstance();
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		AppManager.getAppManager().removeActivity(this);
		super.onDestroy();
	}
}
