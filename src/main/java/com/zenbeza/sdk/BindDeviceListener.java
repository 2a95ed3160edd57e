/*
 * Callback contract: onFail takes a reason string; the other two methods take no arguments.
 */
package com.zenbeza.sdk;

public interface BindDeviceListener {
	void onFail(String reason);
	void onComplete();
	void onClickToBind();
}
