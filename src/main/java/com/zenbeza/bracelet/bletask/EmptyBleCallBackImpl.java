/*
 * A callback whose three methods ignore their argument, for callers that need no result.
 */
package com.zenbeza.bracelet.bletask;

/**
 * 不关心结果时使用的空回调
 */
public class EmptyBleCallBackImpl implements BleCallBack {

	@Override
	public void onStart(Object object) {
	}

	@Override
	public void onFinish(Object object) {
	}

	@Override
	public void onFailed(Object object) {
	}
}
