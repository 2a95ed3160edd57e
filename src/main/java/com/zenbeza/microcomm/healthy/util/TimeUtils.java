/*
 * Date and time helpers built on SimpleDateFormat and Calendar. They format timestamps, split a
 * time gap into days, hours, minutes and seconds, and number weekdays Monday = 1 through Sunday =
 * 7. getClockString combines these to describe how long remains until an alarm next rings. It
 * builds today's ring time, compares it as text with the current time, moves it to tomorrow or to
 * next Monday where needed, and passes the gap to getDifferString for display.
 */
package com.zenbeza.microcomm.healthy.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.zenbeza.microcomm.healthy.R;
import com.zenbeza.microcomm.healthy.bean.AlarmClockBean;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class TimeUtils {

    private static String TAG = "TimeUtils";

    /**
     * 根据传入的时间文件返回指定格式的时间
     */
    public static String timeFormat(long time, String format) {
        // A new formatter is built on each call, and Locale.CHINA fixes the names used for month
        // and weekday patterns.
        SimpleDateFormat format1 = new SimpleDateFormat(format, Locale.CHINA);
        Date date = new Date(time);
        return format1.format(date);
    }

    /**
     * 根据时间戳返回日期 2018-01-01 格式
     *
     * @param time
     * @return
     */
    public static String formatPhotoDate(long time) {
        return timeFormat(time, "yyyy-MM-dd");
    }

    /**
     * Uses the file's last-modified time. A path that does not exist gives the fixed string
     * "1970-01-01".
     */
    public static String formatPhotoDate(String path) {
        File file = new File(path);
        if (file.exists()) {
            long time = file.lastModified();
            return formatPhotoDate(time);
        }
        return "1970-01-01";
    }

    /**
     * 时间差
     */
    public static long[] dateDiff(String startTime, String endTime, String format) {
        //按照传入的格式生成一个simpledateformate对象
        SimpleDateFormat sd = new SimpleDateFormat(format);
        long day = 0;
        long hour = 0;
        long min = 0;
        long sec = 0;
        try {
            //获得两个时间的毫秒时间差异
            long diff = sd.parse(endTime).getTime() - sd.parse(startTime).getTime();
            if (diff < 0) {
                diff = 0;
            }
            // For example, a gap of 90061000 ms splits into 1 day, 1 hour, 1 minute and 1 second.
            // A negative gap has already been clamped to 0.
            day = diff / (24 * 60 * 60 * 1000);
            hour = (diff / (60 * 60 * 1000) - day * 24);
            min = ((diff / (60 * 1000)) - day * 24 * 60 - hour * 60);
            sec = (diff / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long[] times = {day, hour, min, sec};
        return times;
    }

    /**
     * 判断是星期几。(日期格式：yyyy-MM-dd HH:mm)
     *
     * @return
     */
    public static int dayForWeek(String pTime) {
        int dayOfWeek = 0;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Calendar c = Calendar.getInstance();
            c.setTime(format.parse(pTime.trim()));
            dayOfWeek = c.get(Calendar.DAY_OF_WEEK);

            // Calendar numbers Sunday as 1, so Sunday is remapped to 7 and the other days shift
            // down by one. A parse failure returns 0.
            if (dayOfWeek == 1) {
                dayOfWeek = 7;
            } else {
                dayOfWeek = dayOfWeek - 1;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dayOfWeek;
    }

    /**
     * 根据日期获得到所在周星期一的天数偏移
     *
     * @return
     */
    private static int getMondayPlus(Date date) {
        // Returns the number of days to add to reach the Monday of the date's own week: 0 on a
        // Monday, otherwise a negative number.
        Calendar cd = Calendar.getInstance();
        // 获得今天是一周的第几天，星期日是第一天，星期一是第二天......
        cd.setTime(date);
        // 周日为第一天
        int dayOfWeek = cd.get(Calendar.DAY_OF_WEEK) - 1;
        if (dayOfWeek == 0) {
            dayOfWeek = 7;
        }
        // Here Sunday counts as 7 and Monday 1; Wednesday (3) gives -2, Sunday gives -6.
        if (dayOfWeek == 1) {
            return 0;
        } else {
            return 1 - dayOfWeek;
        }
    }

    /**
     * 获取下一周星期一的日期
     *
     * @param d
     * @return
     */
    public static Date getNextMonday(Date d) {
        // The offset comes from d's weekday, but it is added to a fresh calendar set to the
        // current time. The +7 moves from that week's Monday to the following one. If today is a
        // Wednesday, that is -2 + 7 = 5 days ahead.
        int mondayPlus = getMondayPlus(d);
        GregorianCalendar currentDate = new GregorianCalendar();
        currentDate.add(GregorianCalendar.DATE, mondayPlus + 7);
        return currentDate.getTime();
    }

    public static String getClockString(Context context, AlarmClockBean bean) {
        try {
            // A closed alarm shows the "close" string resource, whatever its repeat type.
            if (!bean.isOpen()) {
                return context.getResources().getString(R.string.close);
            }
            int clockType = bean.getRepeatType();

            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

            String currTime = format.format(new Date());
            // The first 11 characters are "yyyy-MM-dd " including the space, so appending the
            // alarm time gives today's ring time. Because the format is fixed-width, plain string
            // comparison orders these values in time.
            String currDay = currTime.substring(0, 11) + bean.getTime();
            Lug.i(TAG, "--------clockType == 0 ? bean.getTime() : currDay-------->" + (clockType == 0 ? bean.getTime() : currDay));
            int day = TimeUtils.dayForWeek(currDay);
            // Types 0 and 3 ring on the next occurrence of the time, today or tomorrow. Type 1
            // stays within weekdays 1–5 and type 2 within weekdays 1–6, jumping to next Monday
            // outside that range. Any other type returns "".
            switch (clockType) {
                case 0:
                    if (currDay.compareTo(currTime) > 0) {
                        long[] result = TimeUtils.dateDiff(currTime, currDay, "yyyy-MM-dd HH:mm");
                        return getDifferString(context, result);
                    } else {
                        Date date = getTomorrowDate();
                        currDay = format.format(date).substring(0, 11) + currDay.substring(11);
                        long[] result = TimeUtils.dateDiff(currTime, currDay, "yyyy-MM-dd HH:mm");
                        return getDifferString(context, result);
                    }
                case 1:
                    // The last allowed day counts only while its ring time is still ahead. For
                    // example, on Friday (5) at 20:00 with a 07:00 alarm, this test fails and the
                    // countdown runs to next Monday at 07:00.
                    if ((day > 0 && day < 5) || (day == 5 && currDay.compareTo(currTime) > 0)) {
                        if (currDay.compareTo(currTime) > 0) {
                            long[] result = TimeUtils.dateDiff(currTime, currDay, "yyyy-MM-dd HH:mm");
                            return getDifferString(context, result);
                        } else {
                            Date date = getTomorrowDate();
                            currDay = format.format(date).substring(0, 11) + currDay.substring(11);
                            long[] result = TimeUtils.dateDiff(currTime, currDay, "yyyy-MM-dd HH:mm");
                            return getDifferString(context, result);
                        }
                    } else {
                        Date date = getNextMonday(new Date());
                        currDay = format.format(date).substring(0, 11) + currDay.substring(11);
                        long[] result = TimeUtils.dateDiff(currTime, currDay, "yyyy-MM-dd HH:mm");
                        return getDifferString(context, result);
                    }
                case 2:
                    if ((day > 0 && day < 6) || (day == 6 && currDay.compareTo(currTime) > 0)) {
                        if (currDay.compareTo(currTime) > 0) {
                            long[] result = TimeUtils.dateDiff(currTime, currDay, "yyyy-MM-dd HH:mm");
                            return getDifferString(context, result);
                        } else {
                            Date date = getTomorrowDate();
                            currDay = format.format(date).substring(0, 11) + currDay.substring(11);
                            long[] result = TimeUtils.dateDiff(currTime, currDay, "yyyy-MM-dd HH:mm");
                            return getDifferString(context, result);
                        }
                    } else {
                        Date date = getNextMonday(new Date());
                        currDay = format.format(date).substring(0, 11) + currDay.substring(11);
                        long[] result = TimeUtils.dateDiff(currTime, currDay, "yyyy-MM-dd HH:mm");
                        return getDifferString(context, result);
                    }
                case 3:
                    if (currDay.compareTo(currTime) > 0) {
                        long[] result = TimeUtils.dateDiff(currTime, currDay, "yyyy-MM-dd HH:mm");
                        return getDifferString(context, result);
                    } else {
                        currDay = format.format(getTomorrowDate()).substring(0, 11) + currDay.substring(11);
                        long[] result = TimeUtils.dateDiff(currTime, currDay, "yyyy-MM-dd HH:mm");
                        return getDifferString(context, result);
                    }
                default:
                    break;
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getDifferString(Context context, long[] result) {
        // Only the largest nonzero unit is shown. {0, 5, 30, 0} gives the hours text for 5 and
        // drops the minutes, and a gap under one minute, or an array that is not four long, gives
        // "".
        if (result != null && result.length == 4) {
            if (result[0] > 0)
                return String.format(context.getResources().getString(R.string.differ_day), result[0]);
            else if (result[1] > 0)
                return String.format(context.getResources().getString(R.string.differ_h), result[1]);
            else if (result[2] > 0)
                return String.format(context.getResources().getString(R.string.differ_m), result[2]);
        }
        return "";
    }

    public static Date getTomorrowDate() {
        Date date = new Date();
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTime(date);
        // Adding one calendar day keeps the current time of day.
        gc.add(Calendar.DATE, 1);
        return gc.getTime();
    }

    public static int getMon(String datetime) {
        SimpleDateFormat sdf0 = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat sdf = new SimpleDateFormat("MM");
        Date date0 = null;
        int monthOfYear = 0;
        try {
            // Parsing is lenient by default, so "20181301" rolls over into January of the next
            // year and returns 1. A valid date such as "20180315" returns 3, and a parse failure
            // returns 0.
            date0 = sdf0.parse(datetime);
            Log.i(TAG, "date " + sdf.format(date0));
            monthOfYear = Integer.parseInt(sdf.format(date0));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return monthOfYear;
    }

    public static int getDay(String datetime) {
        SimpleDateFormat sdf0 = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat sdf = new SimpleDateFormat("dd");
        Date date0 = null;
        int day = 0;
        try {
            // Works like getMon but reads the day field: "20180315" returns 15.
            date0 = sdf0.parse(datetime);
            day = Integer.parseInt(sdf.format(date0));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return day;
    }

}
