/*
 * Single-method callback that receives one int named step per call.
 */
package com.zenbeza.sdk;

public interface StepObserver {
	void stepCountChange(int step);
}
