/*
 * Defines and versions the SQLite file devicelist.db, which holds one row per bound device with
 * its settings, an events table keyed by a device id string, and a logo table. Android's
 * SQLiteOpenHelper calls onCreate for a new database, onUpgrade to step an older schema forward
 * one version at a time, and onDowngrade to wipe and rebuild. Column and table names are public
 * constants so that other code can build its queries from them. onCreate and the upgrade cases
 * describe the same tables and columns, so a schema change has to be written in both places.
 */
package com.zenbeza.microcomm.healthy.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 设备数据库帮助类
 *
 */
public class DeviceHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "devicelist.db";// 数据库名
    /**
     * Raising this makes onUpgrade run every step from the stored version up to this value minus
     * one. A new migration therefore needs a case numbered with the previous version; for example,
     * case 14 when this becomes 15.
     */
    private static final int DB_VERSION = 14;//数据库版本
    public static final String TABLE_NAME = "device";//设备数据
    public static final String FIELD_USER_ID = "uid";//用户id
    public static final String FIELD_ADDRESS = "device_address";//地址
    public static final String FIELD_NAME = "device_name";//设备名称
    public static final String FIELD_TYPE = "type";//手环类型
    /**
     * Stored as an INTEGER flag defaulting to 0. CREATE_TRIGGER below acts on this column.
     */
    public static final String FIELD_DEFAULT = "isDefault";//是否默认
    public static final String FIELD_ROM_VERSION= "rom_Version";//ROM版本
    public static final String FIELD_DEVICE_TYPE= "device_type";//设备型号
    public static final String FIELD_PROTOCOL_VERSION= "protocol_version";//协议版本
    public static final String FIELD_BAND_LIGHT_COLOR= "band_light_color";//灯条颜色
    public static final String FIELD_NEED_TO_DO_OLD_PROTOCOL= "old_Protocol";//是否需要处理老协议
    public static final String FIELD_BIND_CARD_NO="bind_card_no";//绑定卡号
    public static final String FIELD_LAST_SYNC_SPORT_TIME="last_sync_sport_time";//最后一次同步运动数据时间
    public static final String FIELD_LAST_SYNC_SLEEP_TIME="last_sync_sleep_time";//最后一次同步睡眠数据时间

    public static final String FIELD_REMIND_CALL = "remind_call";//来电提醒
    public static final String FIELD_REMIND_SMS = "remind_sms";//短信提醒
    public static final String FIELD_REMIND_KEPT = "remind_kept";
    public static final String FIELD_REMIND_MESSAGE= "remind_message";
    public static final String FIELD_REMIND_ALARM_TIME= "alarm_time";//闹钟时间
    public static final String FIELD_REMIND_ALARM_DAY= "alarm_day";//闹钟星期
    public static final String FIELD_REMIND_SEDENTARY_SWITCH= "sedentary_switch";// 久坐提醒开关

    public static final String FIELD_REMIND_SEDENTARY_START= "sedentary_start";// 久坐提醒开始时间
    public static final String FIELD_REMIND_SEDENTARY_END= "sedentary_end";// 久坐提醒结束时间
    public static final String FIELD_REMIND_SEDENTARY_INTERVAL= "sedentary_interval";// 久坐提醒间隔

    public static final String FIELD_SLEEP_START= "sleep_start";// 睡眠开始时间
    public static final String FIELD_SLEEP_END= "sleep_end";// 睡眠结束时间

    public static final String FIELD_LAST_TIME= "last_time";// 最后一次同步时间

    public static final String FIELD_SHORT_STEP= "short_step";// 短步伐

    public static final String FIELD_SERIALNUMBER= "serialNumber";// 手表的序列号 serialNumber

    public static final String FIELD_ENGLISH_SYSTEM= "english_system";// 手表是否设置英文系统

    public static final String FIELD_HORDE_ID= "horde_id";// 所在的圈子id

    public static final String FIELD_ALLWEATHER_HEARTRATE= "allweather_heartrate";


    //事件表
    public static final String EVENT_TABLE_NAME = "events";
    public static final String FIELD_EVENT_ID = "id";//id
    public static final String FIELD_EVENT_NAME = "event_name";//事件内容
    public static final String FIELD_EVENT_TIME = "event_time";//事件触发时间
    /**
     * Stored as TEXT and NOT NULL, so each event row must name a device. The schema has no foreign
     * key linking it to the device table.
     */
    public static final String FIELD_DEVICEID = "deviceId";//设备id

    //logo表
    public static final String LOGO_TABLE_NAME = "logo";
    /**
     * The events and logo tables both use the column name id, which is also the autoincrement key
     * written literally into the device table's DDL.
     */
    public static final String FIELD_LOGO_ID = "id";//id
    public static final String FIELD_LOGO_NAME = "alias_name";//logo别名
    public static final String FIELD_LOGO_LOGO = "logo";//logo图片名称
    public static final String FIELD_LOGO_SERIALNUMBER = "logo_serial_number";//logo序列号
    public static final String FIELD_LOGO_MODIFYTIME ="modify_time";//logo上次修改时间



    /**
     * SQLiteOpenHelper opens the file lazily. The database is created or migrated only when a
     * readable or writable database is first requested, not in this constructor.
     */
    public DeviceHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Builds the full version-14 schema at once, because no onUpgrade step runs for a fresh
        // install. Every column or table added by an upgrade case must also appear here.
        StringBuffer sb = new StringBuffer();
        // uid, device_address and device_type are NOT NULL with no default, so an insert that
        // omits any of them fails. The other columns take their defaults; for example, remind_call
        // and remind_sms start at 1, the sedentary window runs from 540 to 1260 with interval 30,
        // and the sleep window from 1260 to 540.
        sb.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append(
                " (id INTEGER PRIMARY KEY AUTOINCREMENT, ").append(FIELD_USER_ID)
                .append(" TEXT NOT NULL, ").append(FIELD_ADDRESS).append(
                " TEXT NOT NULL, ").append(FIELD_NAME).append(" TEXT").append(", ")
                .append(FIELD_TYPE).append(" INTEGER default 1").append(", ")
                .append(FIELD_DEFAULT).append(" INTEGER default 0").append(", ")
                .append(FIELD_ROM_VERSION).append(" INTEGER").append(", ")
                .append(FIELD_DEVICE_TYPE).append(" TEXT NOT NULL").append(", ")
                .append(FIELD_PROTOCOL_VERSION).append(" INTEGER").append(", ")
                .append(FIELD_BAND_LIGHT_COLOR).append(" INTEGER default 0").append(", ")
                .append(FIELD_NEED_TO_DO_OLD_PROTOCOL).append(" INTEGER default 0").append(", ")
                .append(FIELD_BIND_CARD_NO).append(" TEXT").append(", ")
                .append(FIELD_LAST_SYNC_SPORT_TIME).append(" INTEGER default 0").append(", ")
                .append(FIELD_LAST_SYNC_SLEEP_TIME).append(" INTEGER default 0").append(", ")
                .append(FIELD_REMIND_CALL).append(" INTEGER default 1").append(", ")
                .append(FIELD_REMIND_SMS).append(" INTEGER default 1").append(", ")
                .append(FIELD_REMIND_KEPT).append(" INTEGER default 0").append(", ")
                .append(FIELD_REMIND_MESSAGE).append(" INTEGER default 0").append(", ")
                .append(FIELD_REMIND_ALARM_DAY).append(" INTEGER default 0").append(", ")
                .append(FIELD_REMIND_ALARM_TIME).append(" INTEGER default 0").append(", ")
                .append(FIELD_REMIND_SEDENTARY_SWITCH).append(" INTEGER default 0").append(", ")
                .append(FIELD_REMIND_SEDENTARY_START).append(" INTEGER default 540").append(", ")
                .append(FIELD_REMIND_SEDENTARY_END).append(" INTEGER default 1260").append(", ")
                .append(FIELD_REMIND_SEDENTARY_INTERVAL).append(" INTEGER default 30").append(", ")
                .append(FIELD_SLEEP_START).append(" INTEGER default 1260").append(", ")
                .append(FIELD_SLEEP_END).append(" INTEGER default 540").append(", ")
                .append(FIELD_LAST_TIME).append(" INTEGER").append(", ")
                .append(FIELD_SHORT_STEP).append(" INTEGER").append(", ")
                .append(FIELD_SERIALNUMBER).append(" TEXT").append(", ")
                .append(FIELD_ENGLISH_SYSTEM).append(" INTEGER").append(", ")
                .append(FIELD_HORDE_ID).append(" INTEGER").append(", ")
                .append(FIELD_ALLWEATHER_HEARTRATE).append(" INTEGER")
                .append(")");
        db.execSQL(sb.toString());
        
        // Same DDL as the version-6 upgrade case. Changing one without the other leaves new and
        // upgraded installs with different events tables.
        StringBuffer sbEvent = new StringBuffer();
        sbEvent.append("CREATE TABLE IF NOT EXISTS ").append(EVENT_TABLE_NAME).append(
                " (").append(FIELD_EVENT_ID).append(
                " INTEGER PRIMARY KEY AUTOINCREMENT, ").append(FIELD_EVENT_NAME)
                .append(" TEXT NOT NULL, ").append(FIELD_EVENT_TIME).append(" INTEGER NOT NULL, ")
                .append(FIELD_DEVICEID)
                .append(" TEXT NOT NULL)");
        db.execSQL(sbEvent.toString());


        // Same DDL as the version-12 upgrade case, so keep the two identical.
        StringBuffer sbLogo = new StringBuffer();
        sbLogo.append("CREATE TABLE IF NOT EXISTS ").append(LOGO_TABLE_NAME).append(
                " (")
                .append(FIELD_LOGO_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                .append(FIELD_LOGO_NAME).append(" TEXT, ")
                .append(FIELD_LOGO_LOGO).append(" TEXT, ")
                .append(FIELD_LOGO_SERIALNUMBER).append(" TEXT, ")
                .append(FIELD_LOGO_MODIFYTIME)
                .append(" INTEGER)");
        db.execSQL(sbLogo.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each pass applies the change that takes version i to i+1, so a jump runs every
        // intermediate step in order. For old 10 and new 14, cases 10, 11, 12 and 13 run: they add
        // serialNumber and english_system, create logo, then add horde_id.
        for (int i = oldVersion; i < newVersion; i++) {
            switch (i) {
                // The step from 6 creates the events table. IF NOT EXISTS lets it pass if the
                // table is already there.
                case 6:
                    StringBuffer sb = new StringBuffer();
                    sb.append("CREATE TABLE IF NOT EXISTS ").append(EVENT_TABLE_NAME).append(
                            " (").append(FIELD_EVENT_ID).append(
                            " INTEGER PRIMARY KEY AUTOINCREMENT, ").append(FIELD_EVENT_NAME)
                            .append(" TEXT NOT NULL, ").append(FIELD_EVENT_TIME).append(" INTEGER NOT NULL, ")
                            .append(FIELD_DEVICEID)
                            .append(" TEXT NOT NULL)");
                    db.execSQL(sb.toString());
                    break;
                // ADD COLUMN gives existing rows the column default, here 0 for remind_message.
                // SQLite rejects the statement if the column already exists, and the loop visits
                // each i only once.
                case 7:
                    db.execSQL(new StringBuffer().append("ALTER TABLE ").append(TABLE_NAME).append(
                            " ADD COLUMN ").append(FIELD_REMIND_MESSAGE).append(
                            " INTEGER default 0").toString());
                    break;
                // Existing rows take the default 0 given here for allweather_heartrate.
                case 8:
                    db.execSQL(new StringBuffer().append("ALTER TABLE ").append(TABLE_NAME).append(
                            " ADD COLUMN ").append(FIELD_ALLWEATHER_HEARTRATE).append(
                            " INTEGER default 0").toString());
                    break;

                // short_step is added with no default, so existing rows read NULL for it.
                case 9:
                    db.execSQL(new StringBuffer().append("ALTER TABLE ").append(TABLE_NAME).append(
                            " ADD COLUMN ").append(FIELD_SHORT_STEP).append(
                            " INTEGER").toString());
                    break;

                // serialNumber is added as TEXT with no default, so existing rows read NULL.
                case 10:
                    db.execSQL(new StringBuffer().append("ALTER TABLE ").append(TABLE_NAME).append(
                            " ADD COLUMN ").append(FIELD_SERIALNUMBER).append(
                            " TEXT").toString());
                    break;

                // english_system is added with no default, so existing rows read NULL.
                case 11:
                    db.execSQL(new StringBuffer().append("ALTER TABLE ").append(TABLE_NAME).append(
                            " ADD COLUMN ").append(FIELD_ENGLISH_SYSTEM).append(
                            " INTEGER").toString());
                    break;

                // The step from 12 creates the logo table with the same DDL as onCreate.
                case 12:
                    StringBuffer sbLogo = new StringBuffer();
                    sbLogo.append("CREATE TABLE IF NOT EXISTS ").append(LOGO_TABLE_NAME).append(
                            " (")
                            .append(FIELD_LOGO_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                            .append(FIELD_LOGO_NAME).append(" TEXT, ")
                            .append(FIELD_LOGO_LOGO).append(" TEXT, ")
                            .append(FIELD_LOGO_SERIALNUMBER).append(" TEXT, ")
                            .append(FIELD_LOGO_MODIFYTIME)
                            .append(" INTEGER)");
                    db.execSQL(sbLogo.toString());
                    break;

                // horde_id is the last step, and existing rows read NULL for it.
                case 13:
                    db.execSQL(new StringBuffer().append("ALTER TABLE ").append(TABLE_NAME).append(
                            " ADD COLUMN ").append(FIELD_HORDE_ID).append(
                            " INTEGER").toString());
                    break;

                // Versions below 6 have no step here. Such a database gains only the changes from
                // 6 onward and keeps whatever tables and columns it already had.
                default:
                    break;
            }
        }
    }


    /**
     * When executed, this trigger fires before any UPDATE of isDefault on device. It first sets
     * the flag to 0 on every row currently at 1, so a single-row update that sets 1 leaves that
     * row as the only default. It is a plain SQL string; onCreate and onUpgrade do not run it.
     */
    public static final String CREATE_TRIGGER=
            "create trigger setDefault before update of isDefault on device" +
                    " begin " +
                    "     update device set isDefault = 0 where isDefault = 1; "+
                    "end";

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Discards all stored devices, events and logos and recreates the version-14 schema.
        // Because this runs in a transaction, a failure in any drop or create skips
        // setTransactionSuccessful, and endTransaction then rolls the whole batch back.
        db.beginTransaction();
        try {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + EVENT_TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + LOGO_TABLE_NAME);
            onCreate(db);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // The exception is printed, not rethrown, so the caller sees no error from this
            // method.
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }
}
