/*
 * Keeps a local SQLite store of paired devices, their events, and a cache of alias names and logos
 * keyed by serial number, all opened once through DeviceHelper as a writable database. Device
 * inserts, updates, deletes, list reads and logo syncs are posted as Runnables to one background
 * HandlerThread, so they run one at a time in the order they were posted. The event methods,
 * deleteAlarm, addDeviceNameAndLogo and both exist overloads run instead on whatever thread calls
 * them. Device lists are not returned directly: the background read hands them to every registered
 * Callback, on the background thread.
 */
package com.zenbeza.microcomm.healthy.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.zenbeza.microcomm.healthy.bean.DeviceBean;
import com.zenbeza.microcomm.healthy.bean.DeviceNameAndLogo;
import com.zenbeza.microcomm.healthy.bean.EventBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DbUtil {

    private com.zenbeza.microcomm.healthy.util.DeviceHelper openHelper;
    /**
     * A single writable database shared by the worker thread and by callers of the synchronous
     * methods; every query and write in the class goes through it.
     */
    private SQLiteDatabase db;
    private static DbUtil instance;
    /**
     * The worker thread is named "crud" and handler is bound to its looper, so every Runnable
     * posted below runs off the main thread, one after another in posting order.
     */
    private HandlerThread handlerThread;
    private Handler handler;

    /**
     * CopyOnWriteArrayList lets listeners be added or removed from other threads while
     * GetDeviceRunnable iterates, because each loop walks a snapshot taken when it starts.
     * Duplicates are kept, so a callback added twice is called twice.
     */
    private List<Callback> mCallback = new CopyOnWriteArrayList<>();
    public interface Callback {
        /**
         * Called on the crud thread, not the main thread, with a new list built for each read.
         */
        void onDevicesReturn(List<DeviceBean> deviceBeans);
    }

    /**
     * Creates the shared instance lazily on the first call; later calls return that instance and
     * ignore their context argument.
     */
    public static DbUtil getInstance(Context context) {
        if (instance == null) {
            instance = new DbUtil(context);
        }
        return instance;
    }

    /**
     * Opens the database and starts a worker thread at once, so each construction creates its own
     * helper and its own thread.
     */
    public DbUtil(Context context) {
        openHelper = new com.zenbeza.microcomm.healthy.util.DeviceHelper(context);
        db = openHelper.getWritableDatabase();
        handlerThread = new HandlerThread("crud");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * 设备已存在则更新，否则插入
     * @param device
     */
    public synchronized void addDevice(DeviceBean device) {
        // Only the post is synchronized; the upsert itself runs later on the worker thread, so the
        // row may not exist yet when this returns.
        handler.post(new AddDeviceRunnable(device));
    }

    private synchronized void insert(DeviceBean device) {
        ContentValues values = getContentValues(device);
        db.insert("device", null, values);
    }

    /**
     * Matches on device_address alone, so every row with that address receives the values,
     * whatever uid it belongs to.
     */
    private void update(DeviceBean device, ContentValues values) {
        db.update("device", values, "device_address = ?", new String[]{device.getAddress()});
    }

    /**
     * Wraps the address in a bare DeviceBean because DeleteRunnable only reads getAddress from it.
     */
    public void deleteDevice(String address) {
        DeviceBean device = new DeviceBean();
        device.setAddress(address);
        handler.post(new DeleteRunnable(device));
    }

    /**
     * Posts the caller's own bean, so its address is read when the worker runs, not when this
     * method is called.
     */
    public void deleteDevice(DeviceBean device) {
        handler.post(new DeleteRunnable(device));
    }

    private void delete(DeviceBean device) {
        db.delete("device", "device_address = ?", new String[]{device.getAddress()});
    }

    /**
     * Events store the device address in their deviceId column, and that column is what ties them
     * to a device.
     */
    private void deleteEvents(DeviceBean device) {
        db.delete("events", "deviceId = ?", new String[] {device.getAddress()});
    }

    /**
     * Runs synchronously on the calling thread. A row counts only when both uid and address match,
     * and the cursor is closed on every path, including the early return.
     */
    public boolean exist(DeviceBean device) {
        Cursor cursor = null;

        try {
            cursor = db.query("device", null, "uid = ? and device_address = ?",
                    new String[]{device.getUid(), device.getAddress()}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {

                return true;
            }
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * Posts the read; the result reaches the caller only through registered Callbacks, never as a
     * return value.
     */
    public void ayncGetAllDevice(String uid) {
        handler.post(new GetDeviceRunnable(uid));
    }

    /**
     * Runs on the crud thread for GetDeviceRunnable. The rows are filtered by HwApiUtil.suid
     * converted with String.valueOf, and the newest last_time comes first.
     */
    private List<DeviceBean> getDevice(String whereClause, String[] whereArgs) {

        List<DeviceBean> deviceList = new ArrayList<>();
        Cursor cursor = null;


        try {
            // The left join attaches the cached alias and logo whose serial shares its first eight
            // characters with the device's serialNumber. For example, device ABCD1234X matches
            // logo row ABCD1234Y, while a device with no match still appears, with null alias_name
            // and logo.
            String sql = "select * from device left join logo on substr(serialNumber,1,8) = substr(logo_serial_number,1,8) where uid = ? order by last_time desc";
            cursor = db.rawQuery(sql, new String[]{String.valueOf(HwApiUtil.suid)});

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String deviceName = cursor.getString(cursor.getColumnIndex("device_name"));
                    String address = cursor.getString(cursor.getColumnIndex("device_address"));
                    int type = cursor.getInt(cursor.getColumnIndex("type"));
                    // Boolean columns come back as integers because ContentValues stores Java
                    // booleans as 1 and 0; here only 1 means true.
                    int d = cursor.getInt(cursor.getColumnIndex("isDefault"));
                    boolean isDefault = d==1 ? true : false;

                    String deviceType = cursor.getString(cursor.getColumnIndex("device_type"));
                    int romVersion = cursor.getInt(cursor.getColumnIndex("rom_Version"));

                    int oldProtocol = cursor.getInt(cursor.getColumnIndex("old_Protocol"));
                    int protocolVersion = cursor.getInt(cursor.getColumnIndex("protocol_version"));
                    String cardNo = cursor.getString(cursor.getColumnIndex("bind_card_no"));
                    int lightColor = cursor.getInt(cursor.getColumnIndex("band_light_color"));

                    long lastTime = cursor.getLong(cursor.getColumnIndex("last_time"));
                    long lastSyncSportTime = cursor.getLong(cursor.getColumnIndex("last_sync_sport_time"));
                    long lastSyncSleepTime = cursor.getLong(cursor.getColumnIndex("last_sync_sleep_time"));

                    int isRemindCall = cursor.getInt(cursor.getColumnIndex("remind_call"));
                    int isRemindSMS = cursor.getInt(cursor.getColumnIndex("remind_sms"));
                    int isRemindKept = cursor.getInt(cursor.getColumnIndex("remind_kept"));
                    int isRemindMessage = cursor.getInt(cursor.getColumnIndex("remind_message"));
                    int alarmRepeatDay = cursor.getInt(cursor.getColumnIndex("alarm_day"));
                    int alarmTime = cursor.getInt(cursor.getColumnIndex("alarm_time"));
                    int isRemindSedentary = cursor.getInt(cursor.getColumnIndex("sedentary_switch"));
                    int sedentaryStartTime = cursor.getInt(cursor.getColumnIndex("sedentary_start"));
                    int sedentaryEndTime = cursor.getInt(cursor.getColumnIndex("sedentary_end"));
                    int sedentaryInterval = cursor.getInt(cursor.getColumnIndex("sedentary_interval"));
                    int sleepStartTime = cursor.getInt(cursor.getColumnIndex("sleep_start"));
                    int sleepEndTime = cursor.getInt(cursor.getColumnIndex("sleep_end"));

                    String uid = cursor.getString(cursor.getColumnIndex("uid"));

                    int allDataHearate = cursor.getInt(cursor.getColumnIndex("allweather_heartrate"));//全天心率
                    int shortStep = cursor.getInt(cursor.getColumnIndex("short_step"));
                    String serialNumber = cursor.getString(cursor.getColumnIndex("serialNumber"));

                    int isEnglishSystem = cursor.getInt(cursor.getColumnIndex("english_system"));
                    String aliasName = cursor.getString(cursor.getColumnIndex("alias_name"));
                    String logo = cursor.getString(cursor.getColumnIndex("logo"));

                    int hordeId = cursor.getInt(cursor.getColumnIndex("horde_id"));

                    DeviceBean deviceBean = new DeviceBean(address, deviceName, type, isDefault);
                    deviceBean.setDeviceType(deviceType);
                    deviceBean.setRomVersion(romVersion);
                    deviceBean.setProtocolVersion(protocolVersion);
                    // old_Protocol treats any non-zero value as true, unlike the ==1 checks used
                    // for the other flags.
                    deviceBean.setOldProtocol(oldProtocol==0 ? false : true);
                    deviceBean.setBindCardNo(cardNo);
                    deviceBean.setBindLightColor(lightColor);

                    deviceBean.setLastTime(lastTime);
                    deviceBean.setLastSyncSportTime(lastSyncSportTime);
                    deviceBean.setLastSyncSleepTime(lastSyncSleepTime);

                    deviceBean.setIsRemindCall(isRemindCall==1);
                    deviceBean.setIsRemindSMS(isRemindSMS==1);
                    deviceBean.setIsRemindKept(isRemindKept==1);
                    deviceBean.setAlarmRepeatDay(alarmRepeatDay);
                    deviceBean.setAlarmTime(alarmTime);

                    deviceBean.setIsRemindSedentary(isRemindSedentary==1);
                    deviceBean.setSedentaryStartTime(sedentaryStartTime);
                    deviceBean.setSedentaryEndTime(sedentaryEndTime);
                    deviceBean.setSedentaryInterval(sedentaryInterval);
                    deviceBean.setSleepStartTime(sleepStartTime);
                    deviceBean.setSleepEndTime(sleepEndTime);

                    deviceBean.setUid(uid);

                    deviceBean.setIsRemindMessage(isRemindMessage==1);
                    deviceBean.setAllDataHearate(allDataHearate);
                    deviceBean.setShortStep(shortStep);
                    deviceBean.setSerialNumber(serialNumber);

                    deviceBean.setEnglishSystem(isEnglishSystem == 1);
                    deviceBean.setAliasName(aliasName);
                    deviceBean.setLogo(logo);

                    deviceBean.setHordeID(hordeId);

                    deviceList.add(deviceBean);
                } while (cursor.moveToNext());
            }
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }


        return deviceList;
    }

    /**
     * The full column set used by insert and by asyncUpdate. alias_name and logo are absent
     * because they live in the logo table and are only joined in on read.
     */
    private ContentValues getContentValues(DeviceBean device) {
        ContentValues value = new ContentValues();
        value.put("device_name", device.getName());
        value.put("device_address", device.getAddress());
        value.put("type", device.getType());
        value.put("isDefault", device.isDefault());
        value.put("device_type", device.getDeviceType());
        value.put("band_light_color", device.getBindLightColor());
        value.put("bind_card_no", device.getBindCardNo());
        value.put("rom_Version", device.getRomVersion());
        value.put("protocol_version", device.getProtocolVersion());
        value.put("old_Protocol", device.isOldProtocol());

        value.put("last_time", device.getLastTime());
        value.put("last_sync_sport_time", device.getLastSyncSportTime());
        value.put("last_sync_sleep_time", device.getLastSyncSleepTime());

        value.put("remind_call", device.isRemindCall());
        value.put("remind_sms", device.isRemindSMS());
        value.put("remind_kept", device.isRemindKept());
        value.put("alarm_day", device.getAlarmRepeatDay());
        value.put("alarm_time", device.getAlarmTime());
        value.put("sedentary_switch", device.isRemindSedentary());
        value.put("sedentary_start", device.getSedentaryStartTime());
        value.put("sedentary_end", device.getSedentaryEndTime());
        value.put("sedentary_interval", device.getSedentaryInterval());
        value.put("sleep_start", device.getSleepStartTime());
        value.put("sleep_end", device.getSleepEndTime());

        value.put("uid", device.getUid());

        value.put("remind_message", device.isRemindMessage());
        value.put("allweather_heartrate", device.getAllDataHearate());
        value.put("short_step", device.getShortStep());

        value.put("serialNumber", device.getSerialNumber());

        value.put("english_system", device.isEnglishSystem());

        value.put("horde_id", device.getHordeID());

        return value;
    }

    private ContentValues getUpdateContentValues(DeviceBean device) {
        ContentValues value = new ContentValues();
        value.put("horde_id", device.getHordeID());
        return value;
    }

    /**
     * Runs synchronously on the caller's thread. whereClause and whereArgs go straight to
     * SQLiteDatabase.query, so a null whereClause returns every event.
     */
    public List<EventBean> getEvents(String whereClause, String[] whereArgs) {
        List<EventBean> eventList = new ArrayList<>();
        Cursor cursor = null;

        try {
            cursor = db.query("events", null, whereClause, whereArgs, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String address = cursor.getString(cursor.getColumnIndex("deviceId"));
                    String eventName = cursor.getString(cursor.getColumnIndex("event_name"));
                    int eventTime = cursor.getInt(cursor.getColumnIndex("event_time"));
                    int id = cursor.getInt(cursor.getColumnIndex("id"));

                    EventBean event = new EventBean();
                    event.setDeviceId(address);
                    event.setEventName(eventName);
                    event.setEventTime(eventTime);
                    event.setId(id);

                    eventList.add(event);
                } while (cursor.moveToNext());
            }
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return eventList;
    }

    private ContentValues getEventContentValues(EventBean event) {
        ContentValues values = new ContentValues();
        values.put("event_name", event.getEventName());
        values.put("event_time", event.getEventTime());
        values.put("deviceId", event.getDeviceId());

        return values;
    }

    /**
     * Runs on the calling thread. The row id returned by insert is narrowed to int and stored back
     * on the bean; if the insert fails, the id becomes -1.
     */
    public void addEvent(EventBean event) {
        ContentValues values = getEventContentValues(event);
        event.setId((int) db.insert("events", null, values));
    }

    public void deleteEvent(EventBean event) {
        getEventContentValues(event);
        // Concatenation turns the id into text so it can be passed as a selection argument; for
        // example, id 7 becomes "7".
        db.delete("events", "id = ?", new String[] {"" + event.getId()});
    }

    /**
     * Deletes whole device rows, not just their alarm settings, wherever alarm_time equals the
     * given value; runs on the calling thread.
     */
    public void deleteAlarm(int time) {
        db.delete("device", "alarm_time = ?", new String[] {"" + time});
    }

    /**
     * Holds a ContentValues built on the posting thread. The write therefore uses the bean's
     * values as they were at post time, even if the bean changes before the worker runs.
     */
    class UpdateRunnable implements Runnable {
        private DeviceBean device;
        private ContentValues values;

        UpdateRunnable(DeviceBean device, ContentValues values) {
            this.device = device;
            this.values = values;
        }

        @Override
        public void run() {
            update(device, values);
        }
    }

    public void asyncUpdate(DeviceBean device) {
        handler.post(new UpdateRunnable(device, getContentValues(device)));
    }

    public void updateLastSyncSportTime(DeviceBean device) {
        // The bean is stamped immediately on the caller's thread, then both sync columns are
        // written, so the stored sleep time is replaced with whatever the bean holds at that
        // moment.
        device.setLastSyncSportTime(System.currentTimeMillis());
        handler.post(new UpdateRunnable(device, getSyncTimeContentValues(device)));
    }

    public void updateLastSyncSleepTime(DeviceBean device) {
        device.setLastSyncSleepTime(System.currentTimeMillis());
        handler.post(new UpdateRunnable(device, getSyncTimeContentValues(device)));
    }

    /**
     * Carries only the two sync-time columns, so the other settings in the device row stay
     * untouched.
     */
    private ContentValues getSyncTimeContentValues(DeviceBean device) {
        ContentValues values = new ContentValues();
        values.put("last_sync_sleep_time", device.getLastSyncSleepTime());
        values.put("last_sync_sport_time", device.getLastSyncSportTime());
        return values;
    }

    class GetDeviceRunnable implements Runnable {

        private String mUid;
        GetDeviceRunnable(String uid) {
            this.mUid = uid;
        }

        public void run() {
            synchronized (this)
            {
                Log.i("DbUtil", "GetDeviceRunnable");
                // Each callback receives the same list object, so a change one listener makes is
                // seen by the listeners after it in the loop.
                List<DeviceBean> list = getDevice("uid = ?", new String[]{mUid});
                for (Callback callback : mCallback) {
                    Log.i("DbUtil", "callBack "+callback.toString());
                    callback.onDevicesReturn(list);
                }
            }
        }
    }

    class DeleteRunnable implements Runnable {

        private DeviceBean device;

        DeleteRunnable(DeviceBean device) {
            this.device = device;
        }
        @Override
        public void run() {

            // The device row and its events are removed in one transaction. If either delete
            // throws, setTransactionSuccessful is skipped and endTransaction rolls both back.
            db.beginTransaction();

            try {
                delete(device);
                deleteEvents(device);
                db.setTransactionSuccessful();
            }catch (Exception e) {
                e.printStackTrace();
            }finally {
                db.endTransaction();
            }

        }
    }

    class AddDeviceRunnable implements Runnable {

        private DeviceBean device;

        AddDeviceRunnable(DeviceBean device) {
            this.device = device;
        }

        @Override
        public void run() {
            // A null bean, or one with a missing or empty address, is dropped without writing
            // anything, and no error reaches the caller.
            if (device == null || device.getAddress() == null || device.getAddress().isEmpty()) {
                return;
            }

            // The check and the write happen on the same worker thread, so no other posted device
            // task can run between them.
            if (exist(device)) {
                update(device, getContentValues(device));
            }else {
                insert(device);
            }
        }
    }

    /**
     * Rows of the logo table are keyed by logo_serial_number; getDevice later joins them to
     * devices on the first eight characters of that value.
     */
    private ContentValues getLogoContentValues(DeviceNameAndLogo info) {
        ContentValues values = new ContentValues();
        values.put("alias_name", info.getDeviceName());
        values.put("logo", info.getLogo());
        values.put("logo_serial_number", info.getSerialNumber());
        values.put("modify_time", info.getModifyTime());
        return values;
    }

    /**
     * 将本地的logo/设备名称缓存与服务器返回的结果同步
     * 本地已有该设备则更新，没有则新建；设备名称为空的项跳过
     * @param infoList
     */
    public void syncDeviceNameAndLogo(List<DeviceNameAndLogo> infoList) {
        // Posting puts the cache sync in the same worker queue as the device tasks, so it runs in
        // order with them.
        handler.post(new SyncDeviceNameAndLogo(infoList));
    }

    class SyncDeviceNameAndLogo implements Runnable {

        private List<DeviceNameAndLogo> list;

        public SyncDeviceNameAndLogo(List<DeviceNameAndLogo> list) {
            this.list = list;
        }

        public void run() {
            // Only entries whose device name is null are skipped. A serial number already in the
            // table is updated; a new one is inserted.
            for (DeviceNameAndLogo deviceInfo : list) {
                if (deviceInfo.getDeviceName() != null) {

                    // Overload resolution picks exist(DeviceNameAndLogo) and
                    // update(DeviceNameAndLogo) here because deviceInfo's static type is
                    // DeviceNameAndLogo.
                    if (exist(deviceInfo)) {
                        update(deviceInfo);
                    }else {
                        addDeviceNameAndLogo(deviceInfo);
                    }

                }
            }
        }
    }

    /**
     * Public and synchronous, so callers on other threads write straight through db, outside the
     * worker queue.
     */
    public void addDeviceNameAndLogo(DeviceNameAndLogo info) {
        db.insert("logo", null, getLogoContentValues(info));
    }

    private void update(DeviceNameAndLogo info) {
        ContentValues values = getLogoContentValues(info);
        // Rewrites every logo row with the same serial number, including its modify_time.
        db.update("logo", values, "logo_serial_number = ?", new String[] {info.getSerialNumber()});
    }

    /**
     * Matches on the full serial number, not on the eight-character prefix used by the join in
     * getDevice.
     */
    public boolean exist(DeviceNameAndLogo info) {
        Cursor cursor = null;

        try {
            cursor = db.query("logo", null, "logo_serial_number = ?",
                    new String[]{info.getSerialNumber()}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {

                return true;
            }
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * Register before calling ayncGetAllDevice to receive its result. Results go only to listeners
     * present when the worker reaches its loop.
     */
    public void addCallback(Callback callback) {
        mCallback.add(callback);
    }

    public void removeCallback(Callback callback) {
        // Removes the first matching registration. A dispatch already in progress iterates a
        // snapshot, so it may still call the removed listener.
        mCallback.remove(callback);
    }
}
