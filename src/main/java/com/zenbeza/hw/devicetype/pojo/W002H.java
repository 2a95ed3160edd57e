package com.zenbeza.hw.devicetype.pojo;

/**
 * W002H：固件在手环内升级（DeviceSettingActivity自带其固件W002H_V0.24），只能设一个闹钟（AlarmClockListActivity），
 * 固件24起显示微信运动；其余与基础产品的默认值相同。
 */
public class W002H extends BaseDeviceProduct {
}
