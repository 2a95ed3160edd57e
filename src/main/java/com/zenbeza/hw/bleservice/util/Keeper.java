/*
 * Persists the bound bracelet's details and a few app flags in one private SharedPreferences file,
 * opened on each call through sp. Every setter writes synchronously with commit and ignores its
 * result. Getters fall back to defaults: an empty string for most text, "0" for the two version
 * strings, and false for the flags. clearBindDeviceMessage drops the device fields and the last
 * time-sync stamp together.
 */
package com.zenbeza.hw.bleservice.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存绑定设备信息（SharedPreferences）
 */
public class Keeper {

	private static final String PREFERENCES_NAME = "vlble_keeper";
	private static final String KEY_MAC = "bind_device_mac";
	private static final String KEY_NAME = "bind_device_name";
	private static final String KEY_TYPE = "device_type";
	private static final String KEY_ID = "device_id";
	private static final String KEY_ROM_VERSION = "device_rom_version";
	private static final String KEY_PROTOCOL_VERSION = "protocol_version";
	private static final String KEY_UPDATE_WAY = "update_way";
	private static final String KEY_HAS_BIND = "user_has_bind_band";
	private static final String KEY_LAST_SET_TIME = "last_set_time";
	private static final String KEY_CARD_NO = "bind_card_no";
	private static final String KEY_CARD_BALANCE = "card_balance_";
	private static final String KEY_OLD_PROTOCOL = "change_to_old_protocol";
	private static final String KEY_LIGHT_COLOR = "band_light_color";
	// 时间同步间隔：超过一天重新同步时间
	private static final long AUTO_SET_TIME_INTERVAL = 24 * 60 * 60 * 1000L;

	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public static String getBindDeviceMacAddress(Context context) {
		return sp(context).getString(KEY_MAC, "");
	}

	public static void setBindDeviceMacAddress(Context context, String mac) {
		// A null address is stored as an empty string, the same value the getter returns when
		// nothing is saved, so callers test for "" and not for null.
		sp(context).edit().putString(KEY_MAC, mac == null ? "" : mac).commit();
	}

	public static String getBindDeviceName(Context context) {
		return sp(context).getString(KEY_NAME, "");
	}

	public static void setBindDeviceName(Context context, String name) {
		sp(context).edit().putString(KEY_NAME, name == null ? "" : name).commit();
	}

	public static void clearBindDeviceMessage(Context context) {
		// Removes the device keys and the sync timestamp, but keeps the card number, the card
		// balances, the old-protocol flag and the light color.
		sp(context).edit().remove(KEY_MAC).remove(KEY_NAME).remove(KEY_TYPE).remove(KEY_ID)
				.remove(KEY_ROM_VERSION).remove(KEY_PROTOCOL_VERSION).remove(KEY_UPDATE_WAY)
				.remove(KEY_HAS_BIND).remove(KEY_LAST_SET_TIME).commit();
	}

	public static String getDeviceType(Context context) {
		return sp(context).getString(KEY_TYPE, "");
	}

	public static void setDeviceType(Context context, String type) {
		sp(context).edit().putString(KEY_TYPE, type == null ? "" : type).commit();
	}

	public static String getDeviceId(Context context) {
		return sp(context).getString(KEY_ID, "");
	}

	public static void setDeviceId(Context context, String id) {
		// Unlike the name and type setters, this passes null through, and putting a null string
		// removes the key, so the getter then returns "".
		sp(context).edit().putString(KEY_ID, id).commit();
	}

	public static String getDeviceRomVersion(Context context) {
		return sp(context).getString(KEY_ROM_VERSION, "0");
	}

	public static void setDeviceRomVersion(Context context, String version) {
		sp(context).edit().putString(KEY_ROM_VERSION, version).commit();
	}

	public static String getProtocolVersion(Context context) {
		return sp(context).getString(KEY_PROTOCOL_VERSION, "0");
	}

	public static void setProtocolVersion(Context context, String version) {
		sp(context).edit().putString(KEY_PROTOCOL_VERSION, version).commit();
	}

	public static void setKeyUpdateWay(Context context, int way) {
		sp(context).edit().putInt(KEY_UPDATE_WAY, way).commit();
	}

	public static boolean getUserHasBindBand(Context context) {
		return sp(context).getBoolean(KEY_HAS_BIND, false);
	}

	public static void setUserHasBindBand(Context context, boolean hasBind) {
		sp(context).edit().putBoolean(KEY_HAS_BIND, hasBind).commit();
	}

	/**
	 * 距上次设置时间超过一天（或从未设置）时需要自动同步时间
	 */
	public static boolean isNeedAutoSetTime(Context context) {
		// With no stored stamp, last is 0 and the difference is the whole current epoch time, so
		// the result is true. Math.abs also makes a clock set back by more than a day count as
		// due.
		long last = sp(context).getLong(KEY_LAST_SET_TIME, 0);
		return Math.abs(System.currentTimeMillis() - last) > AUTO_SET_TIME_INTERVAL;
	}

	public static void setKeyLastSetTime(Context context, long time) {
		sp(context).edit().putLong(KEY_LAST_SET_TIME, time).commit();
	}

	public static void setBindCardNo(Context context, String cardNo) {
		sp(context).edit().putString(KEY_CARD_NO, cardNo).commit();
	}

	public static void setKeyCardBalance(Context context, String cardNo, String balance) {
		// Each card gets its own key; for example, card number 123 is stored under
		// "card_balance_123".
		sp(context).edit().putString(KEY_CARD_BALANCE + cardNo, balance).commit();
	}

	public static boolean getChangeToOldProtocol(Context context) {
		return sp(context).getBoolean(KEY_OLD_PROTOCOL, false);
	}

	public static void setChangeToOldProtocol(Context context, boolean old) {
		sp(context).edit().putBoolean(KEY_OLD_PROTOCOL, old).commit();
	}

	public static void setBandLightColor(Context context, int color) {
		sp(context).edit().putInt(KEY_LIGHT_COLOR, color).commit();
	}
}
