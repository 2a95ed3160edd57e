/*
 * Wraps a device found by a Bluetooth scan together with its signal strength, so scan results can
 * be sorted strongest first and passed between Android components as a Parcelable. writeToParcel
 * and the Parcel constructor must handle the device and then rssi in the same order.
 */
package com.zenbeza.bracelet.bean;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 
 * 用于存储蓝牙搜索返回的设备信息
 *
 */
public class BluetoothDeviceBean implements Parcelable,Comparable<BluetoothDeviceBean>{
	
	private BluetoothDevice device;
	private int rssi;		//蓝牙信号强度
	
	
	public BluetoothDeviceBean(BluetoothDevice device, int rssi) {
		this.device = device;
		this.rssi = rssi;
	}
	
	@TargetApi(5)//用于指定该设备支持的最小版本为ANDROID 2.0版本
	public String getAddress(){
		return device.getAddress();
	}
	
	@TargetApi(5)
	public String getName(){
		// Falls back to a fixed label when the device reports no name, so callers never get null.
		if(device.getName()==null){
			return "unknow device";
		}else{
			return device.getName();
		}
	}
	public BluetoothDevice getDevice() {
		return device;
	}

	public int getRssi() {
		return rssi;
	}
	
	/**
	 * Computes another.rssi minus this.rssi, e.g. this at -40 against another at -70 gives -30, so
	 * the stronger device comes first.
	 */
	@Override
	public int compareTo(BluetoothDeviceBean another) {
		//进行降序排列则返回负数，升序排列则返回正数。
		return -(this.rssi - another.rssi);
	}

	@TargetApi(5)
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(device, flags);
		dest.writeInt(rssi);
	}
	
	/**
	 * Reads fields in the order writeToParcel wrote them; changing one side without the other
	 * corrupts the restored bean.
	 */
	protected BluetoothDeviceBean(Parcel in) {
		this.device = in.readParcelable(BluetoothDevice.class.getClassLoader());
		this.rssi = in.readInt();
	}

	public static final Creator<BluetoothDeviceBean> CREATOR = new Creator<BluetoothDeviceBean>() {
		public BluetoothDeviceBean createFromParcel(Parcel source) {
			return new BluetoothDeviceBean(source);
		}

		public BluetoothDeviceBean[] newArray(int size) {
			return new BluetoothDeviceBean[size];
		}
	};



	@Override
	public int describeContents() {
		return 0;
	}
}
