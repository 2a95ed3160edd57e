/*
 * Callback contract: onFail takes a reason string, and onComplete takes no arguments.
 */
package com.zenbeza.sdk;

public interface UnBindDeviceListener {
	void onFail(String reason);
	void onComplete();
}
