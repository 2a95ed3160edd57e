/*
 * Inherits all behavior from the social library's WeChat callback activity.
 */
package com.zenbeza.microcomm.healthy.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
