/*
 * Holds the process-wide list of bound devices and relays what the bracelet SDK reports to the
 * single ConnectListener that is set. The list starts empty, is filled asynchronously by DbUtil
 * after construction and is replaced whole on each onDevicesReturn. Add, delete and swap edit it
 * in place, and index 0 is what connect, unbind and parameter sync act on. Each SDK task gets a
 * Result tagged with a kind, which looks the listener up only when a callback arrives, so outcomes
 * reach the listener current at that moment.
 */
package com.zenbeza.microcomm.healthy.util;

import android.app.Application;

import com.zenbeza.bracelet.bean.BleAlarmRemindParam;
import com.zenbeza.bracelet.bean.BleDeviceData;
import com.zenbeza.bracelet.bean.BleEventRemindParam;
import com.zenbeza.bracelet.bean.BleLongSittingRemindParam;
import com.zenbeza.bracelet.bean.BleUserInfoBean;
import com.zenbeza.bracelet.bletask.BleProgressCallback;
import com.zenbeza.bracelet.bletask.BleSettingRemindParamsTask;
import com.zenbeza.hw.bleservice.util.Keeper;
import com.zenbeza.hw.devicetype.DeviceProductFactory;
import com.zenbeza.microcomm.healthy.bean.DeviceBean;
import com.zenbeza.microcomm.healthy.bean.User;
import com.zenbeza.microcomm.healthy.bean.UserResponse;
import com.zenbeza.sdk.DeviceStateObserver;
import com.zenbeza.sdk.PowerObserver;
import com.zenbeza.sdk.StepObserver;
import com.zenbeza.sdk.UnBindDeviceListener;
import com.zenbeza.sdk.ZenbezaSDK;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 应用对ZenbezaSDK和DbUtil的封装：保存已绑定设备列表（第0个为默认设备，DbUtil按last_time倒序读出），
 * 把SDK的连接状态、步数、电量、任务结果交给当前的ConnectListener（setListenner设置，只有一个）。
 */
public class BlueToothUtil implements DbUtil.Callback, DeviceStateObserver, StepObserver, PowerObserver {

	public interface ConnectListener {
		void onQueryPower(int powerLevel);
		void onReadSerialNumberFinish(String serialNumber);
		void onDeviceReturn(List<DeviceBean> deviceBeans);
		void onSyncSportStart();
		void onSyncSportProgress(int progress);
		void onSyncSportFinish(BleDeviceData data);
		void onSyncSportFailed();
		void onSyncSleepStart();
		void onSyncSleepProgress(int progress);
		void onSyncSleepFinish(BleDeviceData data);
		void onSyncSleepFailed();
		void onSyncSportModeStart();
		void onSyncSportModeProgress(int progress);
		void onSyncSportModeFinish(BleDeviceData data);
		void onSyncSportModeFailed();
		void onSyncBloodOxygenStart();
		void onSyncBloodOxygenProgress(int progress);
		void onSyncBloodOxygenFinish(BleDeviceData data);
		void onSyncBloodOxygenFailed();
		void onSyncHeartRateStart();
		void onSyncHeartRateProgress(int progress);
		void onSyncHeartRateFinish(BleDeviceData data);
		void onSyncHeartRateFailed();
		void onSyncBloodPressStart();
		void onSyncBloodPressProgress(int progress);
		void onSyncBloodPressFinish(BleDeviceData data);
		void onSyncBloodPressFailed();
		void onConnected();
		void onServiceDiscoverd();
		void onDisconnected();
		void onReceivedSportStep(int changes);
		void onUnbindSuccess();
		void onClearCacheSuccess();
		void onClearCacheStart();
		void onClearCacheFail();
		void onUpdateFirmwareStart();
		void onUpdateFirmwareProgress(int progress);
		void onUpdateFirmwareFinish();
		void onUpdateFirmwareFail();
		void onSyncThermometerStart();
		void onSyncThermometerProgress(int progress);
		void onSyncThermometerFinish(BleDeviceData data);
		void onSyncThermometerFailed();
		void onReadSerialNumberFail();
		void onPowerChange(int l);
		void connecting();
		void blueToothClose();
		void onChangeColor();
	}

	// 任务结果的去向：1~7与SDK交给BleSyncNewDeviceDataTask的数据类型相同
	private static final int NONE = 0, SPORT = 1, SLEEP = 2, HEART_RATE = 3, BLOOD_OXYGEN = 4, THERMOMETER = 5,
			BLOOD_PRESS = 6, SPORT_MODE = 7, POWER = 10, FIRMWARE = 11;

	/**
	 * Created on the first getInstance call and kept for the rest of the process.
	 */
	private static BlueToothUtil instance;

	private Application application;
	private ZenbezaSDK sdk = ZenbezaSDK.getInstance();
	private DbUtil mDbUtil;
	/**
	 * Volatile because onDevicesReturn replaces it from DbUtil's callback while other threads read
	 * it; readers copy the reference to a local before using it twice.
	 */
	private volatile List<DeviceBean> mDevices = new ArrayList<DeviceBean>();
	/**
	 * Only one listener at a time; setListenner replaces the previous one, which then gets no more
	 * callbacks.
	 */
	private ConnectListener mListener;
	/**
	 * Shared by all commands whose outcome is not reported: its kind NONE matches no case in
	 * Result, so their start, progress, finish and failure are dropped.
	 */
	private final Result mIgnore = new Result(NONE);

	/**
	 * 第一次须传入application（MovnowApplication.onCreate），之后传null即取已有实例
	 */
	public static BlueToothUtil getInstance(Application application) {
		if (instance == null) {
			instance = new BlueToothUtil(application);
		}
		return instance;
	}

	private BlueToothUtil(Application application) {
		this.application = application;
		mDbUtil = DbUtil.getInstance(application);
		mDbUtil.addCallback(this);
		// Until this load returns, the device list is empty and getDefaultDevice gives null.
		mDbUtil.ayncGetAllDevice(HwApiUtil.getsuid());
	}

	/**
	 * ZenbezaSDK.init会清空观察者，所以每次设置监听时重新注册（步数、电量的注册不去重，先注销）
	 */
	public void setListenner(ConnectListener listener) {
		mListener = listener;
		sdk.registerDeviceStateObserver(this);
		sdk.unregisterStepObserver(this);
		sdk.registerStepObserver(this);
		sdk.unregisterPowerObserver(this);
		sdk.registerPowerObserver(this);
	}

	// DbUtil的工作线程回调
	@Override
	public void onDevicesReturn(List<DeviceBean> deviceBeans) {
		// A copy is stored, so later add, delete or swap calls do not change the list the caller
		// passed in.
		mDevices = new ArrayList<DeviceBean>(deviceBeans);
		if (mListener != null) {
			// The listener receives the caller's list, not the stored copy.
			mListener.onDeviceReturn(deviceBeans);
		}
	}

	public List<DeviceBean> getDevices() {
		// Returns the live list, not a copy; it changes with add, delete and swap.
		return mDevices;
	}

	public DeviceBean getDefaultDevice() {
		// Reading the field once keeps isEmpty and get on the same list if onDevicesReturn swaps
		// it in between.
		List<DeviceBean> devices = mDevices;
		return devices.isEmpty() ? null : devices.get(0);
	}

	public boolean hasDevice() {
		return !mDevices.isEmpty();
	}

	public boolean containDevice(String mac) {
		for (DeviceBean device : mDevices) {
			// Exact, case-sensitive match on the stored address.
			if (device.getAddress().equals(mac)) {
				return true;
			}
		}
		return false;
	}

	/** 新绑定的设备成为默认设备，并写入数据库 */
	public void addDevices(DeviceBean device) {
		swapPosition(device);
		mDbUtil.addDevice(device);
	}

	public void deleteDevice(DeviceBean device) {
		mDevices.remove(device);
		mDbUtil.deleteDevice(device);
	}

	/** 设为默认设备（移到第0个） */
	public void swapPosition(DeviceBean device) {
		// Removing first keeps a device already in the list (by equals) from appearing twice; one
		// not listed is simply inserted at the front.
		mDevices.remove(device);
		mDevices.add(0, device);
	}

	public boolean isConnected() {
		return sdk.isConnected();
	}

	public boolean isConnecting() {
		return sdk.isConnecting();
	}

	public boolean isConnectedDefault() {
		DeviceBean device = getDefaultDevice();
		// True only when the SDK's connected address is the default device's, so a connection to
		// another bound device reports false.
		return device != null && isConnected() && device.getAddress().equals(sdk.getConnectedMac());
	}

	public void connect(DeviceBean device) {
		sdk.connectOtherOneDevice(device.getAddress(), device.getName(), true);
	}

	public void connectDefault() {
		DeviceBean device = getDefaultDevice();
		if (device != null) {
			connect(device);
		}
	}

	public void disConnect() {
		sdk.disConnectDevice();
	}

	/** 解绑默认设备，完成后从列表和数据库删除并通知onUnbindSuccess */
	public void unBindDevice() {
		// Captured before the asynchronous call, so the device removed on completion is the one
		// that was default when unbinding began.
		final DeviceBean device = getDefaultDevice();
		sdk.unBindDevice(new UnBindDeviceListener() {
			// On failure the device stays in the list and the database, and no listener is told.
			@Override
			public void onFail(String reason) {
			}

			@Override
			public void onComplete() {
				deleteDevice(device);
				if (mListener != null) {
					mListener.onUnbindSuccess();
				}
			}
		});
	}

	public void queryPower() {
		// The level arrives through onQueryPower from Result.onFinish; the start, progress and
		// failure of this query reach no listener.
		sdk.queryDevicePower(new Result(POWER));
	}

	/**
	 * 同步目标步数（手环以百步为单位）、默认设备的公英制和用户资料（与AddDeviceActivity绑定时所传相同）
	 */
	public void syncParms(int stepGoal) {
		// Defaults used when there is no user profile or a field cannot be read: gender 0, age
		// this year minus 1990, 58 kg and 169 cm.
		int gender = 0, age = Calendar.getInstance().get(Calendar.YEAR) - 1990;
		float weight = 58, height = 169;
		User user = HwApiUtil.getUser();
		UserResponse info = user == null ? null : user.getUserResponse();
		if (info != null) {
			// A stored sex of "0" is sent as 1, and anything else as 0.
			gender = "0".equals(info.getSex()) ? 1 : 0;
			try {
				// A birthday that is missing or not in yyyy-MM-dd form leaves the default age.
				age = StringUtil.getAgeByBirthday(new SimpleDateFormat("yyyy-MM-dd").parse(info.getBirthday()));
			} catch (Exception e) {
			}
			try {
				weight = Float.parseFloat(RegularUtil.getHeightOrWeight(info.getWeight()));
				// Values marked lb are converted to kilograms; others are used as parsed.
				if (info.getWeight().endsWith("lb")) {
					weight = StepDataConverterUtil.lb2kg(weight);
				}
			} catch (Exception e) {
			}
			try {
				height = Float.parseFloat(RegularUtil.getHeightOrWeight(info.getHeight()));
				if (info.getHeight().endsWith("ft in")) {
					// The parsed number packs feet and inches: 58 gives 58/10 = 5 feet plus 8/12
					// of a foot, so ft2cm receives about 5.67.
					height = StepDataConverterUtil.ft2cm((int) height / 10 + height % 10 / 12);
				}
			} catch (Exception e) {
			}
		}
		DeviceBean device = getDefaultDevice();
		// 1 for a default device set to English units, otherwise 0, including when no device is
		// bound.
		int unit = device != null && device.isEnglishSystem() ? 1 : 0;
		int language = DeviceUtil.getLanuageString(application).equals("zh") ? 1 : 0;
		// Integer division: 6000 becomes 60, and 6050 also becomes 60.
		sdk.syncParams(new BleUserInfoBean(stepGoal / 100, unit, 1, gender, age, weight, height, 0, 0, language, 0, 0, 0), mIgnore);
	}

	public void syncLanguage(int code) {
		sdk.syncDeviceLanguage(mIgnore, code);
	}

	public void switchHeartRate(boolean open) {
		sdk.openOrCloseDateHeartRateTest(mIgnore, open);
	}

	public void syncStepData() {
		// Each sync call creates a fresh Result, so its progress and outcome reach the listener
		// through the kind-specific methods.
		sdk.syncAllStepData(new Result(SPORT));
	}

	public void syncStepData(long lastSyncTime) {
		// The window runs from lastSyncTime to the moment of the call.
		sdk.syncStepData(lastSyncTime, System.currentTimeMillis(), new Result(SPORT));
	}

	public void syncSleepData() {
		sdk.syncAllSleepData(new Result(SLEEP));
	}

	public void syncSleepData(long lastSyncTime) {
		sdk.syncSleepData(lastSyncTime, System.currentTimeMillis(), new Result(SLEEP));
	}

	public void syncHeartRateData(long lastSyncTime) {
		sdk.syncHeartRateData(lastSyncTime, System.currentTimeMillis(), new Result(HEART_RATE));
	}

	public void syncHeartRateNewData(long lastSyncTime) {
		// The New variants use the same kind as the plain ones, so the listener cannot tell them
		// apart.
		sdk.syncHeartRateNewData(lastSyncTime, System.currentTimeMillis(), new Result(HEART_RATE));
	}

	public void syncBloodOxygenData(long lastSyncTime) {
		sdk.syncBloodOxygenData(lastSyncTime, System.currentTimeMillis(), new Result(BLOOD_OXYGEN));
	}

	public void syncBloodOxygenNewData(long lastSyncTime) {
		sdk.syncBloodOxygenNewData(lastSyncTime, System.currentTimeMillis(), new Result(BLOOD_OXYGEN));
	}

	public void synccBloodPressData(long lastSyncTime) {
		sdk.syncBloodPressData(lastSyncTime, System.currentTimeMillis(), new Result(BLOOD_PRESS));
	}

	public void synccBloodPressNewData(long lastSyncTime) {
		sdk.syncBloodPressNewData(lastSyncTime, System.currentTimeMillis(), new Result(BLOOD_PRESS));
	}

	public void syncThermometerData(long lastSyncTime, boolean isSyncOldData) {
		sdk.syncThermometerData(lastSyncTime, System.currentTimeMillis(), isSyncOldData, new Result(THERMOMETER));
	}

	public void syncSportModeData(long lastSyncTime) {
		sdk.syncSportModeData(lastSyncTime, System.currentTimeMillis(), new Result(SPORT_MODE));
	}

	public void setRemind(BleAlarmRemindParam param) {
		sdk.setAlarmRemind(mIgnore, param);
	}

	/** 关闭该时间("HH:mm")的闹钟 */
	public void cancelAlarm(String time) {
		// DateTimeUtil splits the hour and the minute out of the time string.
		cancelAlarm(DateTimeUtil.convertStrTimeToHour(time), DateTimeUtil.convertStrTimeToMinute(time));
	}

	private void cancelAlarm(int hour, int minute) {
		// An all-zero seven-entry array with openflag 0 turns the alarm at that time off.
		BleAlarmRemindParam param = new BleAlarmRemindParam(hour, minute, new int[7]);
		param.openflag = 0;
		sdk.setAlarmRemind(mIgnore, param);
	}

	public void setEventAlarm(int hour, int minute, String name) {
		sdk.setEventRemind(mIgnore, hour, minute, name);
	}

	/**
	 * setEventRemind的关闭：能显示文字的设备发开关为0的事件提醒（SDK没有此方法，直接用它的任务），其他设备关闭同一时间的闹钟
	 */
	public void cancelEventAlarm(int hour, int minute, String name) {
		// This branch is taken when the connected product's canShowTextRemind equals 0; its event
		// task is built and run directly.
		if (DeviceProductFactory.createDeviceProduct(Keeper.getDeviceType(application)).canShowTextRemind == 0) {
			Calendar c = Calendar.getInstance();
			// The event text is the first two characters of the name, as bytes in the platform
			// default charset: a name Meeting sends Me.
			byte[] text = (name.length() > 2 ? name.substring(0, 2) : name).getBytes();
			// Calendar months are zero-based, hence the +1; the date sent is today's.
			new BleSettingRemindParamsTask(application, mIgnore, new BleEventRemindParam(0, c.get(Calendar.MONTH) + 1,
					c.get(Calendar.DAY_OF_MONTH), hour, minute, 1, text)).work();
		} else {
			cancelAlarm(hour, minute);
		}
	}

	public void setSedantaryAlarm(BleLongSittingRemindParam param) {
		sdk.setLongSittingRemind(mIgnore, param);
	}

	public void sendMessage(byte type, String text) {
		// QQ (3) and WeChat (4) go out only when chosen in ChooseNotifyRemind
		if (type == 3 && !PreferenceUtils.getPrefBoolean(application, "IsOpenQQ", false)
				|| type == 4 && !PreferenceUtils.getPrefBoolean(application, "IsopenWenxin", false)) {
			return;
		}
		// Types other than 3 and 4 always reach the SDK; && binds tighter than ||, so each type is
		// tested only against its own preference.
		sdk.sendAppNotificationRemind(mIgnore, type, text);
	}

	public void sendSmsMsgRemind(String number, String text) {
		// The SDK takes text before number, the reverse of this method's order.
		sdk.sendSmsRemind(mIgnore, text, number);
	}

	public void sendCallMsgRemind(String number, String name) {
		// The same reversal: name first, then number.
		sdk.sendCallMsgRemind(mIgnore, name, number);
	}

	public void updateFirmWare(String path) {
		// FIRMWARE results map to the onUpdateFirmware callbacks, and the finish callback carries
		// no data.
		sdk.otaFirmwareRom(path, new Result(FIRMWARE));
	}

	@Override
	public void connecting() {
		// Observer callbacks that arrive with no listener set are dropped, not queued.
		if (mListener != null) {
			mListener.connecting();
		}
	}

	// SDK在服务发现后才报connected（ACTION_GATT_CONNECTED不转发），此时连接和服务都已就绪
	@Override
	public void connected() {
		if (mListener != null) {
			mListener.onConnected();
			mListener.onServiceDiscoverd();
		}
	}

	@Override
	public void disConnected() {
		if (mListener != null) {
			mListener.onDisconnected();
		}
	}

	@Override
	public void blueToothClose() {
		if (mListener != null) {
			mListener.blueToothClose();
		}
	}

	@Override
	public void stepCountChange(int step) {
		if (mListener != null) {
			mListener.onReceivedSportStep(step);
		}
	}

	@Override
	public void powerChange(int power) {
		if (mListener != null) {
			mListener.onPowerChange(power);
		}
	}

	/**
	 * 把一个SDK任务的回调交给结果到达时的监听
	 */
	private class Result implements BleProgressCallback {

		private final int kind;

		Result(int kind) {
			this.kind = kind;
		}

		@Override
		public void onStart(Object object) {
			// The listener is read once per callback, so one replaced mid-switch still gets the
			// whole call.
			ConnectListener l = mListener;
			if (l == null) {
				return;
			}
			switch (kind) {
				case SPORT: l.onSyncSportStart(); break;
				case SLEEP: l.onSyncSleepStart(); break;
				case HEART_RATE: l.onSyncHeartRateStart(); break;
				case BLOOD_OXYGEN: l.onSyncBloodOxygenStart(); break;
				case THERMOMETER: l.onSyncThermometerStart(); break;
				case BLOOD_PRESS: l.onSyncBloodPressStart(); break;
				case SPORT_MODE: l.onSyncSportModeStart(); break;
				case FIRMWARE: l.onUpdateFirmwareStart(); break;
			}
		}

		@Override
		public void onProgress(int progress) {
			ConnectListener l = mListener;
			if (l == null) {
				return;
			}
			switch (kind) {
				case SPORT: l.onSyncSportProgress(progress); break;
				case SLEEP: l.onSyncSleepProgress(progress); break;
				case HEART_RATE: l.onSyncHeartRateProgress(progress); break;
				case BLOOD_OXYGEN: l.onSyncBloodOxygenProgress(progress); break;
				case THERMOMETER: l.onSyncThermometerProgress(progress); break;
				case BLOOD_PRESS: l.onSyncBloodPressProgress(progress); break;
				case SPORT_MODE: l.onSyncSportModeProgress(progress); break;
				case FIRMWARE: l.onUpdateFirmwareProgress(progress); break;
			}
		}

		@Override
		public void onFinish(Object object) {
			ConnectListener l = mListener;
			if (l == null) {
				return;
			}
			switch (kind) {
				// Each sync kind expects a BleDeviceData here.
				case SPORT: l.onSyncSportFinish((BleDeviceData) object); break;
				case SLEEP: l.onSyncSleepFinish((BleDeviceData) object); break;
				case HEART_RATE: l.onSyncHeartRateFinish((BleDeviceData) object); break;
				case BLOOD_OXYGEN: l.onSyncBloodOxygenFinish((BleDeviceData) object); break;
				case THERMOMETER: l.onSyncThermometerFinish((BleDeviceData) object); break;
				case BLOOD_PRESS: l.onSyncBloodPressFinish((BleDeviceData) object); break;
				case SPORT_MODE: l.onSyncSportModeFinish((BleDeviceData) object); break;
				// POWER appears only in onFinish, where the SDK's object must be an Integer power
				// level.
				case POWER: l.onQueryPower((Integer) object); break;
				case FIRMWARE: l.onUpdateFirmwareFinish(); break;
			}
		}

		@Override
		public void onFailed(Object object) {
			ConnectListener l = mListener;
			if (l == null) {
				return;
			}
			// The failure details in object are not passed on.
			switch (kind) {
				case SPORT: l.onSyncSportFailed(); break;
				case SLEEP: l.onSyncSleepFailed(); break;
				case HEART_RATE: l.onSyncHeartRateFailed(); break;
				case BLOOD_OXYGEN: l.onSyncBloodOxygenFailed(); break;
				case THERMOMETER: l.onSyncThermometerFailed(); break;
				case BLOOD_PRESS: l.onSyncBloodPressFailed(); break;
				case SPORT_MODE: l.onSyncSportModeFailed(); break;
				case FIRMWARE: l.onUpdateFirmwareFail(); break;
			}
		}
	}
}
