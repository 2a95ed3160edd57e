/*
 * Callback contract of two methods, each given one int named heartRate.
 */
package com.zenbeza.sdk;

public interface HeartRateObserver {
	void receiveHeartRate(int heartRate);
	void endHeartRateTest(int heartRate);
}
