/*
 * Single-method callback that receives one BloodPressuessData object per call.
 */
package com.zenbeza.sdk;

import com.zenbeza.bracelet.bean.BloodPressuessData;

public interface BloodPressuessObserver {
	void BloodPressuessChange(BloodPressuessData mBloodPressuessData);
}
