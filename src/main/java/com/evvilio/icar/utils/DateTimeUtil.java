/*
 * Formats, parses and compares calendar times, mostly as strings in a few fixed patterns. Epoch
 * milliseconds come in from System.currentTimeMillis or from callers. They go out through the
 * shared static SimpleDateFormat fields or through formatters built per call from pattern strings,
 * and parsing methods turn text back into Date or millisecond values. Formatting, day arithmetic
 * and hour checks all follow the device's default time zone through SimpleDateFormat, Calendar and
 * Date. Most parsing methods catch their failures and return an empty string, null, zero, false or
 * the input itself, so callers must check for those values; judgmentDate instead declares its
 * ParseException and lets it through.
 */
package com.evvilio.icar.utils;

import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeUtil {

    public static final long MILLIS_IN_DAY = 86400000L;
    public static final int SECONDS_IN_DAY = 86400;

    /**
     * The formatters below are built once with the default locale and shared by the methods that
     * take no pattern; DATE_FORMAT_DATE writes a day with dashes, DATE_FORMAT_DATES writes the
     * same day with slashes.
     */
    public static final SimpleDateFormat DATE_FORMAT_DATE = new SimpleDateFormat(
            "yyyy-MM-dd");
    public static final SimpleDateFormat DATE_FORMAT_DATES = new SimpleDateFormat(
            "yyyy/MM/dd");
    public static final SimpleDateFormat TIME_FORMAT_DATE = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm");
    public static final SimpleDateFormat YMDH_FORMAT_DATE = new SimpleDateFormat(
            "yyyyMMddHH");
    public static final SimpleDateFormat MINUTE_FORMAT_DATE = new SimpleDateFormat(
            "yyyyMMddHHmm");

    public static final SimpleDateFormat TIME_FORMAT_MS = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");

    public static final SimpleDateFormat TIME_FORMAT_BASE = new SimpleDateFormat(
            "yyyy/MM/dd HH:mm:ss");

    /**
     * Gives the current local time as twelve digits, year through minute with no separators, so
     * equal-length results sort in time order as plain strings.
     */
    public static String getMinute() {
        return MINUTE_FORMAT_DATE.format(new Date(System.currentTimeMillis()));
    }

    /**
     * A zero time is treated as absent and gives an empty string rather than the epoch start; any
     * other value is shown to the minute with dashes.
     */
    public static String getTime(long servertime) {
        if (servertime == 0) {
            return "";
        }
        return TIME_FORMAT_DATE.format(new Date(servertime));
    }

    public static String getDate(Date date) {
        return DATE_FORMAT_DATES.format(date);
    }

    /**
     * The caller picks the pattern, and there is no zero check here, so 0 formats as the epoch
     * start in local time.
     */
    public static String getTime(long servertime, SimpleDateFormat format) {
        return format.format(new Date(servertime));
    }

    /**
     * Keeps the same zero-means-empty rule as getTime(long) but shows only the date part.
     */
    public static String getDate(long servertime) {
        if (servertime == 0) {
            return "";
        }
        return getTime(servertime, DATE_FORMAT_DATE);
    }

    public static int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * A new formatter is built on each call and gives the local hour and minute on a 24-hour
     * clock.
     */
    public static String getCurrentHourMinute() {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        Date date = new Date();
        return sdf.format(date);
    }

    /**
     * 当前时间
     *
     * @return
     */
    public static String getYearMonthDay() {
        long currentTimeMillis = System.currentTimeMillis();
        String times = getTime(currentTimeMillis, DATE_FORMAT_DATES);
        return times;
    }

    /**
     * 第二天时间
     *
     * @return
     */
    public static String getTomorrowDay() {
        // The pattern ends in a space, so the returned date string ends with one trailing space.
        SimpleDateFormat simp = new SimpleDateFormat("yyyy/MM/dd ");
        Calendar ca = Calendar.getInstance();//得到一个Calendar的实例
        ca.add(Calendar.DAY_OF_YEAR, 1);   //年份上的天数+1,得到第二天的日期
        Date date = ca.getTime();
        return simp.format(date);
    }

    /**
     * 第二天时间
     *
     * @return
     */
    public static Date getTomorrowDate() {
        // Keeps the current time of day; adding to DAY_OF_YEAR carries over into the next month or
        // year when needed.
        Calendar ca = Calendar.getInstance();//得到一个Calendar的实例
        ca.add(Calendar.DAY_OF_YEAR, 1);   //年份上的天数+1,得到第二天的日期
        return ca.getTime();
    }

    /**
     * Instance method that gives today's local day of the month, from 1 to 31, by formatting with
     * "dd" and reading the digits back.
     */
    public int getNowDay() {
        int day = 0;
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("dd");
        day = Integer.valueOf(sdf.format(date));

        return day;
    }

    public int getTomorrow() {
        String nextday;

        try {
            Date date = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("dd");
            String dq = sdf.format(date);
            Calendar calendar = Calendar.getInstance();
            // Parsing only "dd" gives a Date with that day in January 1970, so the increment
            // follows January's 31 days: 31 becomes 1 and 30 becomes 31.
            calendar.setTime(sdf.parse(dq));
            calendar.add(Calendar.DAY_OF_YEAR, 1);//把日期往后增加一天.整数往后推,负数往前移动
            date = calendar.getTime();    //这个时间就是日期往后推一天的结果
            nextday = sdf.format(date);

        } catch (Exception e) {
            e.printStackTrace();
            nextday = "";
        }


        return Integer.valueOf(nextday);
    }

    /**
     * 当前时间
     *
     * @return
     */
    public static String getYearMonthDayHour() {
        long currentTimeMillis = System.currentTimeMillis();
        String times = getTime(currentTimeMillis, TIME_FORMAT_DATE);
        return times;
    }

    /**
     * Includes seconds with dashes; getBaseNewTime below gives the same moment with slashes.
     */
    public static String getNewTime() {
        long currentTimeMillis = System.currentTimeMillis();
        String times = getTime(currentTimeMillis, TIME_FORMAT_MS);
        return times;
    }

    public static String getBaseNewTime() {
        long currentTimeMillis = System.currentTimeMillis();
        String times = getTime(currentTimeMillis, TIME_FORMAT_BASE);
        return times;
    }

    public static long getCurrentTimeInLong() {
        return System.currentTimeMillis();
    }

    /**
     * Returns only the date part, because getDate(long) uses DATE_FORMAT_DATE; the current time is
     * never zero, so the empty-string case does not arise here.
     */
    public static String getCurrentTimeInString() {
        return getDate(getCurrentTimeInLong());
    }

    public static String getCurrentTimeInString(SimpleDateFormat sdf) {
        return getTime(getCurrentTimeInLong(), sdf);
    }


    /**
     * Parses and then reformats with the same pattern, which pads fields to the pattern's width:
     * with "yyyy-MM-dd", the input "2020-2-3" comes back as "2020-02-03". Unparsable text is
     * returned unchanged.
     */
    public static String formatDate(String sDate, String formart) {
        SimpleDateFormat format = new SimpleDateFormat(formart);
        try {
            Date d = format.parse(sDate);
            return format.format(d);
        } catch (ParseException e) {
            return sDate;
        }
    }

    /**
     * Prefixes the "HH:mm" time with a period of day: hours 0 to 10 get 上午, hours 14 to 23 get 下午,
     * and hours 11 to 13 get 中午. If anything throws, the raw milliseconds come back as text.
     */
    public static String getFormatHourMinute(long millionSeconds) {
        try {
            DateFormat sdf = new SimpleDateFormat("HH:mm");
            Date date = new Date(millionSeconds);
            String time = sdf.format(date);
            // Date.getHours reads the default time zone, the same one the formatter above uses, so
            // the label and the printed time agree.
            int hour = date.getHours();
            String showTime = null;
            if (hour < 11) {
                showTime = "上午" + time;
            } else if (hour > 13) {
                showTime = "下午" + time;
            } else {
                showTime = "中午" + time;
            }
            return showTime;
        } catch (Exception e) {
            return millionSeconds + "";
        }

    }

    /**
     * 时间转化为yyyy-MM-dd
     *
     * @param timeStr 时分秒，yyyy-MM-dd HH:mm:ss
     * @return
     */
    public static String getFormatDate(String timeStr) {
        // Returns null when timeStr does not match "yyyy-MM-dd HH:mm:ss", so callers must check
        // for null.
        Date current = null;
        String dateStr = null;
        try {
            current = TIME_FORMAT_MS.parse(timeStr);
            dateStr = DATE_FORMAT_DATE.format(current);

        } catch (ParseException e) {
            e.printStackTrace();
        }


        return dateStr;
    }

    /**
     * Takes a count of seconds and shows it as HH:mm:ss, padding each part to two digits. For
     * 3725, hour is 1, min is (3725 - 3600) / 60 = 2 and sec is 5, giving "01:02:05". Hours of 100
     * or more print in full.
     */
    public static String getCountDownTime(long modifyDate) {
        long time = modifyDate;

        int hour = (int) (time / 3600);
        int min = (int) ((time - (hour * 3600)) / 60);
        // For non-negative input, time % 60 equals the seconds left after whole hours and minutes,
        // because 3600 is a multiple of 60.
        int sec = (int) (time % 60);

        String hourString;
        String minString;
        String secString;
        if (hour >= 10) {
            hourString = hour + "";
        } else {
            hourString = "0" + hour;
        }
        if (min >= 10) {
            minString = min + "";
        } else {
            minString = "0" + min;
        }
        if (sec >= 10) {
            secString = sec + "";
        } else {
            secString = "0" + sec;
        }
        String showTime = hourString + ":" + minString + ":" + secString;

        return showTime;
    }


    /**
     * Returns the milliseconds from starttime to now, not seconds. A starttime in the future gives
     * a negative value, and text that does not parse gives 0.
     */
    public static long getSecond(String starttime) {

        Date date = new Date();
        long diff = 0;
        try {
            Date parse = TIME_FORMAT_DATE.parse(starttime);
            diff = date.getTime() - parse.getTime();

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return diff;
    }


    /**
     * Splits the time elapsed since starttime into days, hours and minutes and leaves out each
     * zero part. A difference of 90061000 ms is 1 day with 3661000 left over, which gives 1 hour
     * and 1 minute: "1天1小时1分". Under a minute, a future start, or a parse failure all give an
     * empty string.
     */
    public static String getLongTime(String starttime) {
        StringBuilder msb = new StringBuilder();
        try {
            Date parse = TIME_FORMAT_DATE.parse(starttime);
            Date date = new Date(System.currentTimeMillis());
            long diff = date.getTime() - parse.getTime();

            long day = diff / (24 * 60 * 60 * 1000);
            long remainder2 = diff % (24 * 60 * 60 * 1000);
            long hours2 = remainder2 / (60 * 60 * 1000);
            long min2 = remainder2 % (60 * 60 * 1000) / (60 * 1000);

            if (day > 0) {
                msb.append(day + "天");
            }
            if (hours2 > 0) {
                msb.append(hours2 + "小时");
            }
            if (min2 > 0) {
                msb.append(min2 + "分");
            }
        } catch (Exception e) {
            return msb.toString();
        }


        return msb.toString();
    }

    //判断两个时间相差是否小于一分钟
    public static boolean getMistiming(String nowtime, String oldtime) {
        // True when nowtime minus oldtime is under 60 whole seconds, which also includes any
        // negative difference. A parse failure leaves the result false.
        boolean isTiming = false;
        try {
            Date oldParse = TIME_FORMAT_MS.parse(oldtime);
            Date nowParse = TIME_FORMAT_MS.parse(nowtime);
            long diff = (nowParse.getTime() - oldParse.getTime()) / 1000;
            if (diff < 60) {
                isTiming = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isTiming;
    }


    /**
     * 判断两个时间字符串是否为同一天
     *
     * @param str1
     * @param str2
     * @return
     */
    public static boolean isSameDayOfMillis(String str1, String str2) {
        // 1000 * 3600 * 24 is 86,400,000, which still fits in int arithmetic before being widened
        // to long.
        long DAY_IN_MILLIS = 1000 * 3600 * 24;
        long millis1 = 0;
        long millis2 = 0;
        try {
            Date millis2s = TIME_FORMAT_MS.parse(str2);
            Date millis1s = TIME_FORMAT_MS.parse(str1);
            millis1 = millis1s.getTime();
            millis2 = millis2s.getTime();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        final long interval = millis1 - millis2;
        // The span check runs first and short-circuits, since two times a day or more apart can
        // never share a local day. A time that does not parse gives false above.
        return interval < DAY_IN_MILLIS
                && interval > -1L * DAY_IN_MILLIS
                && toDay(millis1) == toDay(millis2);
    }

    /**
     * 将毫秒值距1970年距离的天数
     *
     * @param millis
     * @return
     */
    private static long toDay(long millis) {
        // Adds the default zone's offset at that instant before dividing, so the result counts
        // local calendar days. In UTC+8, 57600000 ms plus 28800000 is 86400000, which is day 1,
        // already the second local day.
        long DAY_IN_MILLIS = 1000 * 3600 * 24;
        return (millis + TimeZone.getDefault().getOffset(millis)) / DAY_IN_MILLIS;
    }


    /**
     * 将string转为指定string
     *
     * @param businessTime       要转换的时间 例如：20180522
     * @param sDateFormatPattern 要转换的时间的格式 例如：yyyyMMdd
     * @param eDateFormatPattern 转换后的时间 例如：yyyy-MM-dd
     * @return string
     * @Description 时间转化
     */
    public static String StringPattern(String businessTime,
                                       String sDateFormatPattern, String eDateFormatPattern) {

        // Any null argument, or a time that does not match sDateFormatPattern, yields an empty string.
        if (businessTime != null && sDateFormatPattern != null && eDateFormatPattern != null) {
            SimpleDateFormat sf = new SimpleDateFormat(sDateFormatPattern);
            SimpleDateFormat sfEnd = new SimpleDateFormat(eDateFormatPattern);
            Date businessDate = null;
            try {
                businessDate = sf.parse(businessTime);
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
            return sfEnd.format(businessDate);
        } else {
            return "";
        }
    }


    //判断日期大小
    public static boolean TimeCompare(String NowDate, String Udate) {
        // Both strings use "yyyy/MM/dd HH:mm". The result is true when NowDate is at least one
        // whole minute after Udate, and false when it is earlier, equal, less than a minute later,
        // or unparsable.
        boolean istime = false;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");

            Date d2 = sdf.parse(Udate);
            Date d1 = sdf.parse(NowDate);

            // 比较两个时间戳
            long diff = d1.getTime() - d2.getTime();
            // Long division truncates toward zero, so a 59-second gap gives 0 minutes.
            long diff1 = diff / (1 * 60 * 1000);
            if (diff1 >= 1) {
                Log.v("hi", "大于1天");
                istime = true;
            } else {
                Log.v("hi", "小于1天");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return istime;
    }

    //判断日期大小
    public static boolean judgmentDate(String binTime, String ouTime) throws Exception {
        // True only when ouTime is at least 24 hours after binTime. An earlier ouTime gives false,
        // and unparsable text throws ParseException to the caller.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        final Date d1 = sdf.parse(binTime);
        final Date d2 = sdf.parse(ouTime);

        // 比较两个时间戳
        final long diff = d2.getTime() - d1.getTime();
        if (diff < 0) {
            return false;
        } else {
            double timeH = (double) diff;
            // Hours are kept as a double so partial hours count: 23 h 59 min gives about 23.98,
            // which is under 24 and so false.
            double hours = timeH * 1.0 / (1000 * 60 * 60);


            return hours >= 24;
        }
    }


    public static boolean isInDate(Date date, String strDateBegin, String strDateEnd) {
        // 截取当前时间时分秒
        int strDateH = Integer.parseInt(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(date).substring(11, 13));
        int strDateM = Integer.parseInt(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(date).substring(14, 16));
        int strDateS = Integer.parseInt(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(date).substring(17, 19));

        // 截取开始时间时分秒
        String strDateBeginTmp;
        // The padding leaves the first eight characters alone; "08:30" becomes "08:30 00:00:00",
        // so the seconds read below come from the padded zeros and are 0.
        if (strDateBegin.length() < 12) {
            strDateBeginTmp = strDateBegin + " 00:00:00";
        } else {
            strDateBeginTmp = strDateBegin;
        }
        // strDateBegin and strDateEnd are read as "HH:mm:ss" by position: characters 0-2 are the
        // hour, 3-5 the minute and 6-8 the second. A non-digit there throws NumberFormatException,
        // which is not caught.
        int strDateBeginH = Integer.parseInt(strDateBeginTmp.substring(0, 2));
        int strDateBeginM = Integer.parseInt(strDateBeginTmp.substring(3, 5));
        int strDateBeginS = Integer.parseInt(strDateBeginTmp.substring(6, 8));

        // 截取结束时间时分秒
        String strDateEndTmp;
        if (strDateEnd.length() < 12) {
            strDateEndTmp = strDateEnd + " 00:00:00";
        } else {
            strDateEndTmp = strDateEnd;
        }
        int strDateEndH = Integer.parseInt(strDateEndTmp.substring(0, 2));
        int strDateEndM = Integer.parseInt(strDateEndTmp.substring(3, 5));
        int strDateEndS = Integer.parseInt(strDateEndTmp.substring(6, 8));

        // The window lies inside one day; when the begin hour is later than the end hour, no time
        // can pass this first check.
        if ((strDateH >= strDateBeginH && strDateH <= strDateEndH)) {
            // 当前时间小时数在开始时间和结束时间小时数之间
            if (strDateH > strDateBeginH && strDateH < strDateEndH) {
                return true;
                // 当前时间小时数等于开始时间小时数，分钟数不早于开始时间（与结束时间同一小时则不晚于结束时间）
            } else if (strDateH == strDateBeginH && strDateM >= strDateBeginM && (strDateH < strDateEndH || strDateM <= strDateEndM)) {
                return true;
                // 当前时间小时数等于开始时间小时数，分钟数等于开始时间分钟数，秒数在开始和结束之间
            } else if (strDateH == strDateBeginH && strDateM == strDateBeginM && strDateS >= strDateBeginS && strDateS <= strDateEndS) {
                return true;
            }
            // 当前时间小时数大于开始时间小时数，等于结束时间小时数，分钟数小等于结束时间分钟数
            else if (strDateH > strDateBeginH && strDateH == strDateEndH && strDateM <= strDateEndM) {
                return true;
                // 当前时间小时数大等于开始时间小时数，等于结束时间小时数，分钟数等于结束时间分钟数，秒数小等于结束时间秒数
            } else if (strDateH >= strDateBeginH && strDateH == strDateEndH && strDateM == strDateEndM && strDateS <= strDateEndS) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public static boolean ThreeTimeCompare(String binTime, String ouTime) {
        boolean isthree = false;
        // 比较两个时间戳
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
            Date d1 = sdf.parse(binTime);

            Date d2 = sdf.parse(ouTime);

            long diff = d2.getTime() - d1.getTime();
            final long nd1 = 1000 * 24 * 60 * 60;
            //相差天数
            long days = diff / (nd1);
            // Decides whether d2 lies more than three calendar months after d1, using a day span
            // of 93 or more as a shortcut to true. From day 15 of month 1 to day 16 of month 4 in
            // a leap year is 92 days, a month gap of 3 and a day gap of 1, so it returns true;
            // ending on day 15 instead returns false.
            if (days < 93) {
                int years = getYear(d2) - getYear(d1);
                if (years == 0) {
                    int months = getMon(d2) - getMon(d1);
                    // A month gap under 3 stays false, a gap over 3 is true, and a gap of exactly
                    // 3 is decided by the day of the month.
                    if (months <= 3) {
                        if (months >= 3) {
                            int day = getDay(d2) - getDay(d1);
                            if (day > 0) {
                                isthree = true;
                            }
                        }
                    } else {
                        isthree = true;
                    }
                } else if (years == 1) {
                    // Across one year boundary 12 is added, so month 11 to month 2 counts as 2 +
                    // 12 - 11 = 3. Year gaps other than 0 or 1, such as -1 when d2 is earlier,
                    // stay false.
                    int months = getMon(d2) + 12 - getMon(d1);
                    if (months <= 3) {
                        if (months >= 3) {
                            int day = getDay(d2) - getDay(d1);
                            if (day > 0) {
                                if (day > 0) {
                                    isthree = true;
                                }
                            }
                        }
                    } else {
                        isthree = true;
                    }

                }
            } else {
                isthree = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return isthree;
    }

    public static int getYear(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.YEAR);

    }

    /**
     * Calendar.MONTH starts at 0, so adding 1 gives months 1 to 12; getDay below gives the day of
     * the month.
     */
    public static int getMon(Date date) {

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.MONTH) + 1;

    }

    public static int getDay(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.DATE);

    }

    public static String getSpecifiedDayBefore(String specifiedDay) {
        Calendar c = Calendar.getInstance();
        Date date = null;
        try {
            // For parsing, SimpleDateFormat takes a "yy" field literally unless it has exactly two
            // digits, so both four-digit years and two-digit years are accepted; a two-digit year
            // is placed within 80 years before and 20 years after now.
            date = new SimpleDateFormat("yy/MM/dd").parse(specifiedDay);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
        c.setTime(date);
        int day = c.get(Calendar.DATE);
        // Calendar is lenient by default, so setting day 0 rolls back to the last day of the
        // previous month, and the result is always printed with a four-digit year and slashes.
        c.set(Calendar.DATE, day - 1);

        String dayBefore = new SimpleDateFormat("yyyy/MM/dd").format(c.getTime());
        return dayBefore;
    }

    public static String getSpecifiedDayAfter(String specifiedDay) {
        Calendar c = Calendar.getInstance();
        Date date = null;
        try {
            // Same rules as getSpecifiedDayBefore but with dashes, and the day after a month's
            // last day rolls into the next month.
            date = new SimpleDateFormat("yy-MM-dd").parse(specifiedDay);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
        c.setTime(date);
        int day = c.get(Calendar.DATE);
        c.set(Calendar.DATE, day + 1);

        String dayAfter = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
        return dayAfter;
    }

    public static String getDateTimeFromMillisecond(Long millisecond) {
        String date = null;
        // Prints the instant in the default zone with seconds and dashes, through a formatter
        // built on each call.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        date = simpleDateFormat.format(new Date(millisecond));
        return date;
    }

    /**
     * 时间转时间戳 毫秒
     *
     * @param time
     */
    public static String dateToStamp(String time) {
        // Returns epoch milliseconds as a decimal string for text in "yyyy/MM/dd HH:mm:ss", or an
        // empty string when it does not parse.
        try {
            String res;
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            Date date = simpleDateFormat.parse(time);
            long ts = date.getTime();
            res = String.valueOf(ts);
            return res;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

    }

    /**
     * 时间转时间戳 精确到秒
     *
     * @param time
     */
    public static String dateToStamps(String time) {
        try {
            String res;
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            Date date = simpleDateFormat.parse(time);
            // Division truncates the milliseconds, so any fraction of a second is dropped.
            long ts = date.getTime() / 1000;
            res = String.valueOf(ts);
            return res;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

    }

    /**
     * 时间戳转时间
     */
    public static String stampToDate(String time) {
        try {
            String res;
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            // Parses the string as decimal milliseconds; non-numeric text throws
            // NumberFormatException, which is caught below and gives an empty string.
            long millis = new Long(time);
            Date date = new Date(millis);
            res = simpleDateFormat.format(date);
            return res;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

    }


}
