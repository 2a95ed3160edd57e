/*
 * Sets up the app process and keeps shared state. onCreate stores the singleton, starts Fresco,
 * opens the greenDAO session, and starts the map, SDK and Bluetooth helpers before applying a
 * saved language. The class also serves the logged-in user and the web API base read from
 * serialized files, and holds a location map. It runs the find-phone alert, where
 * sendFindPhoneNotification, cancelNotification and stopPlay share the current notification id and
 * the looping MediaPlayer.
 */
package com.zenbeza.microcomm.healthy;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.imagepipeline.transcoder.SimpleImageTranscoderFactory;
import com.zenbeza.microcomm.healthy.bean.ServerInfo;
import com.zenbeza.microcomm.healthy.bean.User;
import com.zenbeza.microcomm.healthy.db.DaoMaster;
import com.zenbeza.microcomm.healthy.db.DaoSession;
import com.zenbeza.microcomm.healthy.net.HttpContent;
import com.zenbeza.microcomm.healthy.util.AMapLoacationUtil;
import com.zenbeza.microcomm.healthy.util.BlueToothUtil;
import com.zenbeza.microcomm.healthy.util.DbManager;
import com.zenbeza.microcomm.healthy.util.DeviceUtil;
import com.zenbeza.microcomm.healthy.util.HwApiUtil;
import com.zenbeza.microcomm.healthy.util.PreferenceUtils;
import com.zenbeza.microcomm.healthy.util.SerializeUtils;
import com.zenbeza.sdk.ZenbezaSDK;

import java.util.HashMap;
import java.util.Map;

public class MovnowApplication extends Application {

	/** Preference: 0 metric, 1 imperial (read as the literal by the adapters). */
	public static final String SETTING_UNIT = "movnow_setting_unit";
	/** Preference: the chosen language index (HwApiUtil reads the same key). */
	public static final String SETTING_LANG_SELECT_SHARE_KEY = "sys_lang_select";
	/** Preference: continuous temperature measuring switched on. */
	public static final String SETTING_THERMOMETER = "movnow_setting_thermometer";

	private static final String DB_NAME = "movnow.db";
	private static final String CHANNEL_ID = "find_phone";
	/** SmsAndPhoneReceiver and its action, addressed by name as ParseDevicePushData does. */
	private static final String RING_RECEIVER = "com.zenbeza.microcomm.healthy.receiver.SmsAndPhoneReceiver";
	private static final String ACTION_CLOSE_FINDDEVICE_RING_ACTION = "ACTION_CLOSE_FINDDEVICE_RING_ACTION";

	/**
	 * Null until onCreate runs; both static getters return this same field.
	 */
	private static MovnowApplication instance;

	public String token;
	private DaoSession daoSession;
	/**
	 * Starts as an empty map. The setter stores the caller's map itself, so later changes made
	 * through either reference are seen by both.
	 */
	private Map<String, String> locationMap = new HashMap<String, String>();
	private MediaPlayer mediaPlayer;
	/**
	 * Starts at 0, so a cancelNotification call before any alert cancels id 0.
	 */
	private int notificationId;

	public static MovnowApplication getInstance() {
		return instance;
	}

	public static MovnowApplication getInstanse() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first: ServerInfo, HwApiUtil and ToastUtil read the instance when their classes load.
		instance = this;
		// The build has no native image transcoder (imagepipeline-native), so images go through the Java one.
		Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
				.setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
				.setImageTranscoderFactory(new SimpleImageTranscoderFactory(2048)).build());
		// greenDAO's DevOpenHelper drops and recreates all tables when the schema version rises,
		// so stored rows do not survive such an upgrade.
		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, DB_NAME);
		daoSession = new DaoMaster(helper.getWritableDb()).newSession();
		DbManager.get().init(this);
		AMapLoacationUtil.getInstance().initMap();
		ZenbezaSDK.getInstance().init(this);
		BlueToothUtil.getInstance(this);
		// Index 0 keeps the system language; any other index is applied at startup.
		int lang = PreferenceUtils.getPrefInt(this, SETTING_LANG_SELECT_SHARE_KEY, 0);
		if (lang != 0) {
			DeviceUtil.changeLanguage(lang, this);
		}
	}

	public Context getmContext() {
		return this;
	}

	public DaoSession getDaoSession() {
		return daoSession;
	}

	/**
	 * The logged-in user as stored under User.FILENAME, or null.
	 */
	public User getUser_2() {
		return HwApiUtil.getUser();
	}

	/**
	 * The web API base of the server config that SplashActivity stores, HttpContent.BASE_URL
	 * until one is stored.
	 */
	public String getWebApiBaseUrl() {
		// A missing file, an object of another type, or an empty webapi_url all fall through to
		// the built-in base.
		Object object = SerializeUtils.deserialization(ServerInfo.FILENAME);
		if (object instanceof ServerInfo && !TextUtils.isEmpty(((ServerInfo) object).webapi_url)) {
			return ((ServerInfo) object).webapi_url;
		}
		return HttpContent.BASE_URL;
	}

	public Map<String, String> getLocationMap() {
		return locationMap;
	}

	public void setLocationMap(Map<String, String> locationMap) {
		this.locationMap = locationMap;
	}

	/**
	 * Shows the find-phone notification and rings the raw sound until it is dismissed; dismissing
	 * or tapping it sends ACTION_CLOSE_FINDDEVICE_RING_ACTION to SmsAndPhoneReceiver.
	 */
	public void sendFindPhoneNotification(String title, String text, int notifId, String sound) {
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Intent close = new Intent(ACTION_CLOSE_FINDDEVICE_RING_ACTION);
		close.setComponent(new ComponentName(this, RING_RECEIVER));
		// notifId doubles as the request code, so each id gets its own PendingIntent, and
		// FLAG_UPDATE_CURRENT refreshes its extras. FLAG_IMMUTABLE is required for PendingIntents
		// from Android 12 on.
		PendingIntent closeIntent = PendingIntent.getBroadcast(this, notifId, close,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification.Builder builder;
		// Notification channels exist from API 26 on; creating one with an id that already exists
		// does not add a second channel.
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					getString(R.string.find_phone_channel), NotificationManager.IMPORTANCE_HIGH));
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		builder.setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
				.setContentTitle(title)
				.setContentText(text)
				.setAutoCancel(true)
				.setContentIntent(closeIntent)
				.setDeleteIntent(closeIntent);
		// The old id is cancelled before the new one is stored, so a previous find-phone
		// notification from this method is removed first.
		cancelNotification();
		notificationId = notifId;
		manager.notify(notifId, builder.build());

		// Releasing any earlier player first keeps two looping sounds from playing at once.
		stopPlay();
		int soundId = getResources().getIdentifier(sound, "raw", getPackageName());
		// getIdentifier returns 0 when no raw resource has that name, and MediaPlayer.create
		// returns null when the sound cannot be prepared. In either case the notification is shown
		// without sound.
		if (soundId != 0) {
			mediaPlayer = MediaPlayer.create(this, soundId);
			if (mediaPlayer != null) {
				mediaPlayer.setLooping(true);
				mediaPlayer.start();
			}
		}
	}

	public void cancelNotification() {
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(notificationId);
	}

	public void stopPlay() {
		// Setting the field to null after release makes repeated calls harmless.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}
