/*
 * Three task callbacks, each receiving a task-specific result or error object.
 */
package com.zenbeza.bracelet.bletask;

/**
 * 蓝牙任务结果回调，由BleTask.mHandler投递到其所在线程
 */
public interface BleCallBack {

	void onStart(Object object);

	void onFinish(Object object);

	void onFailed(Object object);
}
