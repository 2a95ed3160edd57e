/*
 * A do-nothing implementation of BlueToothUtil.ConnectListener. Every callback has an empty body,
 * so a subclass can override only the events it cares about and inherit silent handling for the
 * rest.
 */
package com.zenbeza.microcomm.healthy.util;

import com.zenbeza.bracelet.bean.BleDeviceData;
import com.zenbeza.microcomm.healthy.bean.DeviceBean;

import java.util.List;

public class SimpleConnectionListenner  implements BlueToothUtil.ConnectListener{

	/**
	 * Power level and serial number results arrive through separate callbacks. A failed serial
	 * read comes to onReadSerialNumberFail further down, not to this one.
	 */
	@Override
	public void onQueryPower(int powerLevel) {
		
	}

	@Override
	public void onReadSerialNumberFinish(String serialNumber) {
		
	}

	@Override
	public void onDeviceReturn(List<DeviceBean> deviceBeans) {
		
	}

	/**
	 * Each synced data kind (sport, sleep, sport mode, blood oxygen, heart rate, blood pressure
	 * and thermometer) has its own Start, Progress, Finish and Failed callback. Progress takes an
	 * int, and Finish receives the BleDeviceData that was read.
	 */
	@Override
	public void onSyncSportStart() {
		
	}

	@Override
	public void onSyncSportProgress(int progress) {
		
	}

	@Override
	public void onSyncSportFinish(BleDeviceData data) {
		
	}

	@Override
	public void onSyncSportFailed() {
		
	}

	@Override
	public void onSyncSleepStart() {
		
	}

	@Override
	public void onSyncSleepProgress(int progress) {
		
	}

	@Override
	public void onSyncSleepFinish(BleDeviceData data) {
		
	}

	@Override
	public void onSyncSleepFailed() {
		
	}

	@Override
	public void onSyncSportModeStart() {
		
	}

	@Override
	public void onSyncSportModeProgress(int progress) {
		
	}

	@Override
	public void onSyncSportModeFinish(BleDeviceData data) {
		
	}

	@Override
	public void onSyncSportModeFailed() {
		
	}

	@Override
	public void onSyncBloodOxygenStart() {
		
	}

	@Override
	public void onSyncBloodOxygenProgress(int progress) {
		
	}

	@Override
	public void onSyncBloodOxygenFinish(BleDeviceData data) {
		
	}

	@Override
	public void onSyncBloodOxygenFailed() {
		
	}

	@Override
	public void onSyncHeartRateStart() {
		
	}

	@Override
	public void onSyncHeartRateProgress(int progress) {
		
	}

	@Override
	public void onSyncHeartRateFinish(BleDeviceData data) {
		
	}

	@Override
	public void onSyncHeartRateFailed() {
		
	}

	@Override
	public void onSyncBloodPressStart() {
		
	}

	@Override
	public void onSyncBloodPressProgress(int progress) {
		
	}

	@Override
	public void onSyncBloodPressFinish(BleDeviceData data) {
		
	}

	@Override
	public void onSyncBloodPressFailed() {
		
	}

	/**
	 * Link state callbacks, which an overriding subclass can use to track whether the device is
	 * usable.
	 */
	@Override
	public void onConnected() {
		
	}

	@Override
	public void onServiceDiscoverd() {
		
	}

	@Override
	public void onDisconnected() {
		
	}

	@Override
	public void onReceivedSportStep(int changes) {
		
	}

	@Override
	public void onUnbindSuccess() {
		
	}

	@Override
	public void onClearCacheSuccess() {
		
	}

	@Override
	public void onClearCacheStart() {
		
	}

	@Override
	public void onClearCacheFail() {
		
	}

	/**
	 * Firmware update callbacks follow the same Start, Progress, Finish and Fail shape as the sync
	 * callbacks, but Finish carries no data.
	 */
	@Override
	public void onUpdateFirmwareStart() {
		
	}

	@Override
	public void onUpdateFirmwareProgress(int progress) {
		
	}

	@Override
	public void onUpdateFirmwareFinish() {
		
	}

	@Override
	public void onUpdateFirmwareFail() {
		
	}

	@Override
	public void onSyncThermometerStart() {
		
	}

	@Override
	public void onSyncThermometerProgress(int progress) {
		
	}

	@Override
	public void onSyncThermometerFinish(BleDeviceData data) {
		
	}

	@Override
	public void onSyncThermometerFailed() {
		
	}

	@Override
	public void onReadSerialNumberFail() {
		
	}

	@Override
	public void onPowerChange(int l) {
		
	}

	@Override
	public void connecting() {
		
	}

	@Override
	public void blueToothClose() {
		
	}

	@Override
	public void onChangeColor() {
		
	}

}
