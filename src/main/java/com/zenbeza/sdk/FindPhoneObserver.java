/*
 * Callback with one no-argument method that passes no data.
 */
package com.zenbeza.sdk;

public interface FindPhoneObserver {
	void onReceiveFindPhoneCmd();
}
