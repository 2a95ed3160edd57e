/*
 * Single-method callback that receives one BloodOxygenData object per call.
 */
package com.zenbeza.sdk;

import com.zenbeza.bracelet.bean.BloodOxygenData;

public interface BloodOxygenObserver {
	void onBloodOxygenChange(BloodOxygenData mBloodOxygenData);
}
