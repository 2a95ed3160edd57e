/*
 * Callback with a single method that takes no arguments.
 */
package com.zenbeza.sdk;

public interface SittingRemindObserver {
	void onReceiveSittingRemind();
}
