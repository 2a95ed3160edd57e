/*
 * Converts between dates, clock times and their text or integer forms for display and storage.
 * Every method builds its own SimpleDateFormat or Calendar on each call, using the device time
 * zone except createTimeStamp, so the class holds no state and needs no call order. Integer dates
 * use the yyyyMMdd layout (2015-03-05 becomes 20150305). Integer times count minutes since
 * midnight, or seconds in the duration helpers. Several parsers split "HH:mm[:ss]" text on colons.
 * Some methods catch parse failures and fall back to 0, the input text or the current time, while
 * others let NumberFormatException propagate.
 */
package com.zenbeza.microcomm.healthy.util;

import android.annotation.SuppressLint;
import android.content.Context;

import com.zenbeza.microcomm.healthy.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Every SimpleDateFormat below is built without an explicit Locale, so names such as the weekday
 * from the E pattern follow the device locale.
 */
@SuppressLint("SimpleDateFormat")
public class DateTimeUtil {



    /**
     * Formats month, day and 24-hour time, e.g. 5 March at 14:07 gives 03-05 14:07.
     */
    public static String getTroubleMsgTimeString(Calendar c) {

        SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm");

        String datetimestr = df.format(c.getTime());

        return datetimestr;
    }

    /**
     * Puts the time before the date and separates the date with commas, e.g. 14:07:09 on
     * 03,05,2015.
     */
    public static String getPushMsgTimeString(Calendar c) {

        SimpleDateFormat df1 = new SimpleDateFormat("HH:mm:ss");
        SimpleDateFormat df2 = new SimpleDateFormat("MM,dd,yyyy");
        return df1.format(c.getTime()) + " on " + df2.format(c.getTime());
    }

    public static String getYearMonthString(Calendar c) {

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM");

        String datetimestr = df.format(c.getTime());

        return datetimestr;
    }

    public static String getDateStringByDate(Date date) {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        String datestring = df.format(date);
        return datestring;
    }

    /**
     * Only a negative offsetDay moves back in time; zero or any positive value yields today, e.g.
     * -1 on 2015-03-05 gives 20150304.
     */
    public static String getDateString(int offsetDay) {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        Calendar rightnow = Calendar.getInstance();

        if (offsetDay < 0) {
            rightnow.add(Calendar.DATE, offsetDay);
        }

        String datestring = df.format(rightnow.getTime());
        return datestring;
    }

    /**
     * The context argument is not read, so the output is the same as getDateStringByDate.
     */
    public static String getShareDateStringByDate(Date date, Context context) {

        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        String datestring = df.format(date);

        return datestring;
    }

    public static Date getCurrentDate(int offsetDay) {
        Calendar rightnow = Calendar.getInstance();
        if (offsetDay < 0) {
            rightnow.add(Calendar.DATE, offsetDay);
        }

        return null;
    }

    /**
     * Shifts the caller's Calendar in place when offsetDay is negative, so passing the same
     * Calendar again moves it further back; positive offsets are ignored.
     */
    public static String getDateStringByCalendar(int offsetDay, Calendar c) {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        if (offsetDay < 0) {
            c.add(Calendar.DATE, offsetDay);
        }
        String datestring = df.format(c.getTime());
        return datestring;
    }

    /**
     * Formats the day as two digits and parses them back, e.g. 2015-03-05 gives 5.
     */
    public static int getWhichOfMonthDateByDate(Date date) {
        SimpleDateFormat df = new SimpleDateFormat("dd");
        return Integer.parseInt(df.format(date));
    }

    /**
     * Joins the year and a zero-padded month with no separator, e.g. (2015, 3) gives 201503 and
     * (2015, 12) gives 201512.
     */
    public static String getYearMothString(int year, int month) {

        String date = String.valueOf(year);
        if (month < 10) {
            date += "0" + month;
        } else {
            date += month;
        }
        return date;

    }

    /**
     * Pads by string length only, so month "3" gives 201503 and "12" gives 201512; a null month
     * throws.
     */
    public static String getYearMothString(String year, String month) {


        if (month.length() < 2) {
            year += "0" + month;
        } else {
            year += month;
        }
        return year;

    }


    /**
     * 获取当前的时间
     */
    public static String getNowTime() {
        // Produces a 14-digit local timestamp, e.g. 20150305140709.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        Date currentTime = new Date();
        String now = df.format(currentTime);

        return now;
    }

    /*
     * 获得现在时间的整型数据,格式为 20150101
     */
    public static int getNowTimeInt() {
        return getDateTimeInt(new Date());
    }

    /*
     * 根据日期获得时间的字符串
     */
    public static String getDateTime(Date date) {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        return df.format(date);
    }

    /*
     * 根据日期获得时间的整形
     */
    public static int getDateTimeInt(Date date) {
        // 2015-03-05 gives 20150305; the catch path returns 0.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        String dateString = df.format(date);
        int yearmonthday = 0;
        try {
            yearmonthday = Integer.parseInt(dateString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return yearmonthday;
    }

    /*
     * 根据字符串日期 转换成int 类型， 格式为 yyyyMMdd
     */
    public static int getDateStringInt(String stringDate) {
        // Dashes are removed and at most eight characters are kept, so "2015-03-05 10:00" gives
        // 20150305. Shorter input is parsed as is, e.g. "2015-03" gives 201503, and unparsable
        // text gives 0.
        String str = stringDate.replaceAll("-", "");
        String dateString = str.length() >= 8 ? str.substring(0, 8) : str;
        int time = 0;
        try {
            time = Integer.parseInt(dateString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * 把当前的时间换算成分钟
     */
    public static int getTime() {

        // Returns minutes since local midnight. Seconds are read but not used, e.g. 14:07:59 gives
        // 847.
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        int second = c.get(Calendar.SECOND);

        int min = hour * 60 + minute;

        return min;
    }


    //将时分秒转化成秒  00:00:00
    public static int convertStrTimeToInt(String timeString) {
        // Two parts are combined as first*60+second, e.g. "05:30" gives 330. Three parts are read
        // as hours, minutes and seconds, e.g. "01:02:03" gives 3723. Any other part count gives 0,
        // and non-numeric parts throw NumberFormatException.
        String[] split_time = timeString.split(":");
        int time = 0;
        if (split_time.length == 2) {
            time = Integer.parseInt(split_time[0]) * 60 + Integer.parseInt(split_time[1]);
        } else if (split_time.length == 3) {
            time = (Integer.parseInt(split_time[0]) * 60 * 60) + (Integer.parseInt(split_time[1]) * 60) + (Integer.parseInt(split_time[2]));
        }
        return time;
    }

    //将格式为时分秒  00:00:00  转换成时  00
    public static int convertStrTimeToHour(String timeString) {
        // Parses the text before the first colon, e.g. "07:30:00" gives 7; text with no colon is
        // parsed whole.
        String[] split_time = timeString.split(":");
        int hour = 0;
        hour = Integer.parseInt(split_time[0]);
        return hour;
    }

    //将格式为时分秒  00:00:00  转换成分  00
    public static int convertStrTimeToMinute(String timeString) {
        String[] split_time = timeString.split(":");
        int minute = 0;
        // Returns 0 instead of failing when there is no colon.
        if (split_time.length > 1) {
            minute = Integer.parseInt(split_time[1]);
        }
        return minute;
    }

    /**
     * 将int类型的日期参数转换成字符串日期
     *
     * @param intDate
     * @return
     */
    public static String convertIntDateToStr(int intDate) {
        // Splits yyyyMMdd by arithmetic, e.g. 20150305 gives year 2015, month 3 and day 5, printed
        // as 2015-03-05.
        int year = intDate / 10000;
        int month = intDate % 10000 / 100;
        int day = intDate % 10000 % 100;
        StringBuffer buff = new StringBuffer();
        buff.append(year).append("-")
                .append(addZeroPrefix(month)).append("-")
                .append(addZeroPrefix(day));
        return buff.toString();

    }

    /**
     * 将int类型的日期参数转换成字符串日期
     *
     * @param intDate
     * @return
     */
    public static String convertIntDateToMonAndDay(int intDate) {
        // The year is computed but only month and day are printed, e.g. 20150305 gives 03/05.
        int year = intDate / 10000;
        int month = intDate % 10000 / 100;
        int day = intDate % 10000 % 100;
        StringBuffer buff = new StringBuffer();
        buff.append(addZeroPrefix(month)).append("/")
                .append(addZeroPrefix(day));
        return buff.toString();

    }

    /**
     * 将int类型的时间参数转换成字符串时间
     *
     * @param intTime
     * @return
     */
    public static String convertIntTimeToStr(int intTime) {
        // intTime is in minutes, e.g. 847 gives 14:07; hours are not wrapped, so 1500 gives 25:00.
        int hour = intTime / 60;
        int min = intTime % 60;
        StringBuffer buff = new StringBuffer();
        buff.append(addZeroPrefix(hour)).append(":")
                .append(addZeroPrefix(min));
        return buff.toString();

    }

    /**
     * Drops the minutes and appends :00, so 847 gives 14:00.
     */
    public static String convertIntTimeToStrForHour(int intTime) {
        int hour = intTime / 60;
        int min = intTime % 60;
        StringBuffer buff = new StringBuffer();
        buff.append(addZeroPrefix(hour)).append(":")
                .append("00");
        return buff.toString();

    }

    public static String getDuration(int timer) {
        // For zero, returns the four-letter text "null", not a null reference.
        if (timer == 0) {
            return "null";
        }
        // 3725 seconds gives 1 hour, 2 minutes and 5 seconds, printed as 01:02:05.
        int hour = timer / 3600;
        int min = (timer % 3600) / 60;
        int sec = (timer % 3600) % 60;
        StringBuffer buff = new StringBuffer();
        buff.append(addZeroPrefix(hour)).append(":")
                .append(addZeroPrefix(min)).append(":")
                .append(addZeroPrefix(sec));
        return buff.toString();
    }

    public static String addZeroPrefix(int time) {
        // Pads single digits only, e.g. 5 gives 05 and 12 stays 12.
        String timeStr = time < 10 ? ("0" + time) : ("" + time);
        return timeStr;
    }

    public static String createTimeStamp() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
        // With GMT set, the stamp does not depend on the device time zone, unlike the other
        // formatters here.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        return (sdf.format(new Date()));
    }

    /**
     * 判断二个时间是否在同一天
     *
     * @param date1
     * @param date2
     * @return
     */
    public static boolean isSameDay(Date date1, Date date2) {

        // Compares calendar days as text in the device time zone, so 23:59 and 00:01 on adjacent
        // days differ even though they are two minutes apart.
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd");
        String date1Str = sdf.format(date1);
        String date2Str = sdf.format(date2);
        if (date1Str.equals(date2Str)) {
            return true;
        } else {
            return false;
        }
    }


    //根据格式和传入的日期,返回传入的格式
    public static String convertStrByDate(Date date, String formatFormat) {
        SimpleDateFormat sdf = new SimpleDateFormat(
                formatFormat);
        return sdf.format(date);

    }

    /**
     * Parses "yyyy-MM" and asks the Calendar for the length of that month, e.g. 2016-02 gives 29.
     */
    public static int getLastDayByYearMonth(String yearmonth) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
        Calendar ca = Calendar.getInstance();
        Date date = null;
        try {
            date = format.parse(yearmonth);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        ca.setTime(date);
        return ca.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * <li>功能描述：时间相减得到天数、小时、分钟、秒
     *
     * @param startTime
     * @param endTime
     * @param format
     * @return long[]
     */

    public static long[] dateDiff(String startTime, String endTime,
                                  String format) {
        // 按照传入的格式生成一个simpledateformate对象
        SimpleDateFormat sd = new SimpleDateFormat(format);
        long nd = 1000 * 24 * 60 * 60;// 一天的毫秒数
        long nh = 1000 * 60 * 60;// 一小时的毫秒数
        long nm = 1000 * 60;// 一分钟的毫秒数
        long ns = 1000;// 一秒钟的毫秒数
        long diff;
        long day = 0;
        long hour = 0;
        long min = 0;
        long sec = 0;
        // 获得两个时间的毫秒时间差异
        try {
            // A negative span is clamped to 0, and on a parse failure all four fields stay 0. For
            // example, 10:00:00 to 11:30:15 on the same day is 5415000 ms, which gives {0, 1, 30,
            // 15}.
            diff = sd.parse(endTime).getTime() - sd.parse(startTime).getTime();
            if (diff < 0) {
                diff = 0;
            }

            day = diff / nd;// 计算差多少天
            hour = diff % nd / nh;// 计算差多少小时
            min = diff % nd % nh / nm;// 计算差多少分钟
            sec = diff % nd % nh % nm / ns;// 计算差多少秒

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return new long[]{day, hour, min, sec};
    }

    /**
     * 格式化时间
     *
     * @param totalSeconds
     * @return
     */
    public static String FormatMiss(int totalSeconds) {
        // 3725 gives 01:02:05. Hours above 99 print all their digits, so 360000 gives 100:00:00.
        int hours = totalSeconds / 3600;
        int minutes = (totalSeconds % 3600) / 60;
        int seconds = totalSeconds % 60;

        String strHours = "00";
        String strMinute = "00";
        String strSecond = "00";
        if (hours > 9) {
            strHours = hours + "";
        } else {
            strHours = "0" + hours;
        }

        if (minutes > 9) {
            strMinute = minutes + "";
        } else {
            strMinute = "0" + minutes;
        }
        if (seconds > 9) {
            strSecond = seconds + "";
        } else {
            strSecond = "0" + seconds;
        }

        return strHours + ":" + strMinute + ":" + strSecond;
    }

    /**
     * 将时间字符串换算成秒
     */

    public static int convertStrHourMinToInt(String timeString) {
        // Unlike convertStrTimeToInt, two parts are read as hours and minutes, so "01:30" gives
        // 5400 seconds. Three parts are read as hours, minutes and seconds, and any other count
        // gives 0.
        String[] split_time = timeString.split(":");
        int time = 0;
        if (split_time.length == 2) {
            time = (Integer.parseInt(split_time[0]) * 60 * 60) + (Integer.parseInt(split_time[1]) * 60);
        } else if (split_time.length == 3) {
            time = (Integer.parseInt(split_time[0]) * 60 * 60) + (Integer.parseInt(split_time[1]) * 60) + (Integer.parseInt(split_time[2]));
        }
        return time;
    }

    /**
     * str字符串转换成分钟
     *
     * @param timeString
     * @return
     */

    public static int convertHourMinToInt(String timeString) {
        // Needs at least one colon. "07:30" gives 450 minutes, and any third part is ignored.
        String[] split_time = timeString.split(":");
        int time = 0;
        time = (Integer.parseInt(split_time[0]) * 60) + (Integer.parseInt(split_time[1]));
        return time;
    }

    public static int convertStrHourToInt(String timeString) {
        String[] split_time = timeString.split(":");
        int hour = Integer.parseInt(split_time[0]);
        return hour;
    }

    /**
     * Needs a colon; otherwise reading the second part throws ArrayIndexOutOfBoundsException.
     */
    public static int convertStrMinToInt(String timeString) {
        String[] split_time = timeString.split(":");
        int mintue = Integer.parseInt(split_time[1]);
        return mintue;
    }

    // 只取得时分
    public static int convertStrToMinInt(String strTime) {
        Lug.d("xwj", "strTime" + strTime);
        // Spaces are stripped first, so " 07 : 30 " parses. With three parts the seconds are
        // dropped, e.g. "07:30:45" gives 450, and any other count gives 0.
        String strTrait = strTime.replaceAll(" ", "");
        String[] time = strTrait.split(":");
        for (int i = 0; i < time.length; i++) {
            Lug.d("xwj", time[i]);
        }
        int min = 0;
        if (time.length == 2) {
            min = (Integer.parseInt(time[0]) * 60)
                    + Integer.parseInt(time[1]);
        } else if (time.length == 3) {
            min = Integer.parseInt(time[0]) * 60
                    + Integer.parseInt(time[1]);
        }
        return min;
    }


    // 只取得时分 返回能对比大小的分钟
    public static int convertStrTohourMinInt(String strTime) {
        // Needs at least two parts. "23:05" gives 1385, so values from the same day compare in
        // clock order.
        String strTrait = strTime.replaceAll(" ", "");
        String[] time = strTrait.split(":");
        int min = Integer.parseInt(time[0]) * 60 + Integer.parseInt(time[1]);
        return min;
    }

    // 获取当前时间分钟数
    public static int getCurrtIntTime() {
        Lug.d("xwj", "formatCurrMin()=" + DateTimeUtil.formatCurrMin() + "min="+ DateTimeUtil.convertStrTohourMinInt(DateTimeUtil.formatCurrMin()));
      // Formats the current time as HH:mm and parses it back into minutes since midnight.
      return  DateTimeUtil.convertStrTohourMinInt(DateTimeUtil.formatCurrMin());
    }

    /**
     * 格式化时间
     *
     * @param strdate
     * @param time
     * @param mContext
     * @return
     */
    public static String getStandTime(String strdate, int time, Context mContext) {
        // Accepts only an eight-character date and a minute count from 0 to 1440; anything else
        // returns an empty string. Characters 4-6 and 6-8 are passed as integers without leading
        // zeros into the heart_rate_time string format, followed by two spaces and
        // formartMin(time). For example, 20150305 with 847 passes 3 and 5 and appends 14:07.
        if (String.valueOf(strdate).length() == 8 && time >= 0 && time <= 1440) {
            String strdd = strdate.substring(4, 6);
            String strMM = strdate.substring(6);
            String strtime = String.format(mContext.getApplicationContext().getResources().getString(R.string.heart_rate_time), String.valueOf(Integer.valueOf(strdd)), String.valueOf(Integer.valueOf(strMM)));
            strtime += "  " + formartMin(time);
            return strtime;
        }
        return "";
    }

    /**
     * 将分钟转换成时分
     *
     * @param min
     * @return
     */
    public static String formartMin(int min) {
        // 65 gives 01:05.
        String strdd = "00";
        String strMM = "00";
        int dd = min / 60;
        int MM = min % 60;
        if (dd >= 10) {
            strdd = String.valueOf(dd);
        } else {
            strdd = "0" + dd;
        }
        if (MM >= 10) {
            strMM = String.valueOf(MM);
        } else {
            strMM = "0" + MM;
        }
        strdd += ":" + strMM;
        return strdd;
    }

    /**
     * 将分钟转换成时分
     *
     * @param totalmin 分钟
     * @return
     */
    public static String getHeartRateTimeString(int totalmin) {
        StringBuffer buff = new StringBuffer();
        // No zero padding here, so 65 gives 1:5 and 600 gives 10:0.
        buff.append(totalmin / 60).append(":").append(totalmin % 60);
        return buff.toString();
    }

    /**
     * Reformats yyyyMMdd as yyyy-MM-dd followed by the short weekday name in the device locale. If
     * parsing fails, the input is returned unchanged.
     */
    public static String getHearRateDateTimeString(String strdate) {
        SimpleDateFormat srcsdf = new SimpleDateFormat("yyyyMMdd");


        Date date = null;
        try {
            date = srcsdf.parse(strdate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        SimpleDateFormat dstsdf = new SimpleDateFormat("yyyy-MM-dd E");
        if (date != null) {
            return dstsdf.format(date);
        }

        return strdate;


    }

    /**
     * The int is parsed as yyyyMMdd text, e.g. 20150305 gives that day at local midnight. If
     * parsing fails, the Calendar keeps the current moment.
     */
    public static Calendar getCalendarByDateInTime(int year) {
        SimpleDateFormat srcsdf = new SimpleDateFormat("yyyyMMdd");

        Date date = null;
        try {
            date = srcsdf.parse(String.valueOf(year));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            calendar.setTime(date);
        }

        return calendar;

    }

    /**
     * 根据时间戳 获取日期字符串
     *
     * @param time
     * @return
     */
    public static String getHeartBrokenPointDateString(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

        // format accepts the millisecond count directly and prints its local calendar day.
        return sdf.format(time);
    }

    /**
     * 把long类型转换为yyyy-MM-dd HH:mm:ss格式字符串
     *
     * @param times
     * @return
     */
    public static String formatDate(long times) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date nowTime = new Date(times);
        return df.format(nowTime);
    }

    /**
     * 把20151201这样的日期转为"12月01日"或"2015-12-01"这样的字符串
     *
     * @param strTime
     * @return
     */
    public static String formatDateToString(long strTime) {
        // For zh-CN or zh-TW from Utils.getLanguageEnv, prints the month and a padded day, e.g.
        // 20150305 gives 3月05日. Other languages get year-month-day with only the day padded, so
        // 20151201 gives 2015-12-01 but 20150305 gives 2015-3-05.
        String dateString = "";
        String languageEnv = Utils.getLanguageEnv();
        if (languageEnv.trim().equals("zh-CN") || languageEnv.trim().equals("zh-TW")) {
            if (strTime % (long) 100 < 10) {
                dateString = (strTime % (long) 10000 / 100 + "月" + "0" + strTime % 100 + "日");
            } else {
                dateString = (strTime % (long) 10000 / 100 + "月" + strTime % 100 + "日");
            }
        } else {
            if (strTime % (long) 100 < 10) {
                dateString = (strTime / 10000 + "-" + strTime % (long) 10000 / 100 + "-" + 0 + strTime % 100);
            } else {
                dateString = (strTime / 10000 + "-" + strTime % (long) 10000 / 100 + "-" + strTime % 100);
            }

        }
        return dateString;
    }

    /**
     * 格式化日期
     *
     * @param mContext
     * @param times
     * @return yyyy-MM-dd HH:mm:ss
     */
    public static String formatChineseDate(Context mContext, long times) {
        // Chinese environments get the M月dd日 HH:mm:ss pattern with no year; all others fall back
        // to formatDate.
        String languageEnv = Utils.getLanguageEnv();
        if (languageEnv.trim().equals("zh-CN") || languageEnv.trim().equals("zh-TW")) {
            return new SimpleDateFormat("M月dd日 HH:mm:ss").format(new Date(times));
        }
        return formatDate(times);
    }

    /**
     * 获取今天零点的毫秒时间戳
     */
    public static long getToday() {
        // Zeroing the hour, minute, second and millisecond gives the start of today in local time,
        // as epoch milliseconds.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }


    /**
     * The formatCurrDate overloads differ only in source date and pattern; those without a Date
     * argument read the clock at call time.
     */
    public static String formatCurrDate(String dateFormat) {
        SimpleDateFormat format = new SimpleDateFormat(dateFormat);
        return format.format(new Date());
    }

    public static String formatCurrDate(Date mDate) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        return format.format(mDate);
    }

    public static String formatCurrYear() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy");
        return format.format(new Date());
    }

    public static String formatCurrDate(Date mDate, String dateFormat) {
        SimpleDateFormat format = new SimpleDateFormat(dateFormat);
        return format.format(mDate);
    }

    public static String formatCurrDate() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
        return format.format(new Date());
    }

    public static String formatCurrTime() {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
        return format.format(new Date());
    }

    public static String formatCurrMin() {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        return format.format(new Date());
    }

    public static String formatCurrDay() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(new Date());
    }

}
