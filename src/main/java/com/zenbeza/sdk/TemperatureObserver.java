/*
 * Single-method callback that receives one TemperatureBean object per call.
 */
package com.zenbeza.sdk;

import com.zenbeza.bracelet.bean.TemperatureBean;

public interface TemperatureObserver {
	void onTemperatureChange(TemperatureBean mTemperatureBean);
}
