// Plain stand-in for UMeng's WXCallbackActivity (a WeChat share/sign-in callback screen), which
// no registry here serves. Without the WeChat SDK there is no callback to hand on, so it closes.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
