/*
 * Turns a device name into a product object whose fields say which UI modules to show, by loading
 * the same-named class from the pojo package. Unknown or failing names fall back to a step-only
 * base product. For W007M and W107M it then reads the stored ROM version and hides alarm, drink
 * and sleep views at version 30.
 */
package com.zenbeza.hw.devicetype;

import android.content.Context;
import android.view.View;

import com.zenbeza.hw.bleservice.VLBleServiceManager;
import com.zenbeza.hw.bleservice.util.Keeper;
import com.zenbeza.hw.devicetype.pojo.BaseDeviceProduct;

/**
 * 依据设备的名称来创建一个设备产品实体
 * 
 */
public class DeviceProductFactory {

	/**
	 * Set by init; if still null when a version is needed, it is filled from the BLE service's
	 * application context.
	 */
	public static Context mContext;

	public static void init(Context context) {
		mContext = context;
	}

	/**
	 * 通过设备名称创建一具体产品实体
	 * @param deviceName 设备名称，即产品类名
	 * @return 产品实体，找不到对应类时返回只显示计步的基础产品
	 */
	public static BaseDeviceProduct createDeviceProduct(String deviceName) {
		BaseDeviceProduct deviceProduct = null;

		try {
			if (deviceName.equals("")) {
				deviceName = BaseDeviceProduct.class.getSimpleName();
			}
			Class<?> deviceProductClass = Class
					.forName("com.zenbeza.hw.devicetype.pojo."
							+ deviceName);

			deviceProduct = (BaseDeviceProduct) deviceProductClass
					.newInstance();

		} catch (Exception e) {

			deviceProduct = new BaseDeviceProduct();
			deviceProduct.setAllModueInVisibleExceptStep();

		}

		if (deviceName.equals(BaseDeviceProduct.class.getSimpleName())) {
			deviceProduct.setAllModueInVisibleExceptStep();
		}

		if (deviceName.equals("W007M") || deviceName.equals("W107M")) {
			// 现在读取版本号
			int version = 0;

			try {

				if (mContext == null) {
					mContext = VLBleServiceManager.getInstance()
							.getVLBleService().getApplicationContext();
				}

				// A missing or non-numeric version leaves 0, so nothing is hidden.
				version = Integer
						.parseInt(Keeper.getDeviceRomVersion(mContext));
			} catch (Exception e) {
				e.printStackTrace();
			}

			// 版本号为30时不显示闹钟、喝水提醒和睡眠界面
			if (version == 30) {
				deviceProduct.canShowAlarmRemindView = View.GONE;
				deviceProduct.canShowDrinkRemindView = View.GONE;
				deviceProduct.canShowSleepModule = View.GONE;
			}
		}

		return deviceProduct;
	}
}
