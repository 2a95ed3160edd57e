/*
 * Adds progress reports; BleTask posts them only when the callback implements this interface.
 */
package com.zenbeza.bracelet.bletask;

/**
 * 带进度的回调（同步数据、固件升级），progress为0~100
 */
public interface BleProgressCallback extends BleCallBack {

	void onProgress(int progress);
}
