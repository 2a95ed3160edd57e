package com.zenbeza.microcomm.healthy.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.zenbeza.microcomm.healthy.AppManager;
import com.zenbeza.microcomm.healthy.MovnowApplication;

/**
 * Base of the screens that host support fragments.
 */
public class BaseFragmentActivity extends FragmentActivity {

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
