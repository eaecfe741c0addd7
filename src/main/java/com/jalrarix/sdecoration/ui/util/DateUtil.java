/*
 * Formats Unix timestamps into display strings. Most methods take seconds and multiply by 1000
 * before passing the value to SimpleDateFormat or Calendar, but toDateAndTime and
 * toDateAndTimeWithoutSec take milliseconds. The relative formatters, getBetween and getImBetween,
 * measure the age of a time against the start of today, yesterday and the day before in the
 * device's time zone. Times older than that fall back to the absolute formatters.
 */
package com.jalrarix.sdecoration.ui.util;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DateUtil {

    /**
     * 将以秒为单位的时间转化成相对于现在的描述（刚刚、几分钟前、昨天、前天或年月日）
     */
    public static String getBetween(long time) {
        // Absolute difference in seconds, used only for the same-day cases; a future time is
        // treated like a past one.
        long timedeta = Math.abs((System.currentTimeMillis() / 1000)
                - time); // 秒
        Calendar now = Calendar.getInstance();
        long ms_now = now.getTimeInMillis();

        // Milliseconds elapsed since local midnight, which is the width of the today bucket; at
        // 10:00:00 this is 36,000,000.
        long ms = (now.get(Calendar.HOUR_OF_DAY) * 3600
                + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND)) * 1000;

        // For example, at 10:00 a time two hours old gives 7,200,000 ms, which is inside today;
        // with timedeta 7200 it falls through to toTime as 08:00. A time eleven hours old gives
        // 39,600,000, which is past midnight but under 86,400,000 plus ms, so it returns 昨天.
        if (ms_now - time * 1000L < ms) {
            if (timedeta < 60) {
                return "刚刚";
            } else if (timedeta < 60 * 60) {
                // Integer division already rounds down, so 150 seconds gives 2 minutes.
                return Math.round(timedeta / 60) + "分钟前";
            } else {
                return toTime(time);
            }
        } else if (ms_now - time * 1000L < 24 * 3600 * 1000L + ms) {
            return "昨天";
        } else if (ms_now - time * 1000L < 48 * 3600 * 1000L + ms) {
            return "前天";
        } else {
            return toDateWithYear(time);
        }
    }

    public static String getImBetween(long time) {
        Calendar now = Calendar.getInstance();
        long ms_now = now.getTimeInMillis();
        long ms = (now.get(Calendar.HOUR_OF_DAY) * 3600
                + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND)) * 1000;
        // Uses the same day buckets as getBetween, but today keeps only the clock time, yesterday
        // and the day before put a prefix on it, and older times are shown as full date and time.
        if (ms_now - time * 1000L < ms) {
            return toTime(time);
        } else if (ms_now - time * 1000L < 24 * 3600 * 1000L + ms) {
            return "昨天" + toTime(time);
        } else if (ms_now - time * 1000L < 48 * 3600 * 1000L + ms) {
            return "前天" + toTime(time);
        } else {
            return toDateAndTime(time * 1000L);
        }
    }

    // 两个以秒为单位的时间相差的分钟数加一
    public static int getBetweenMin(long start, long end) {
        // For example, start 0 and end 90 gives 90/60 = 1, plus one, so 2.
        return (int) ((end - start) / 60) + 1;
    }

    public static String toDateAndTime(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(time).toString();
    }

    public static String toDateAndTimeWithoutSec(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sdf.format(time).toString();
    }

    public static String toDate(long time) {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdfY = new SimpleDateFormat("yyyy");
        SimpleDateFormat sdfMD = new SimpleDateFormat("MM-dd");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Leaves out the year when the time falls in the current calendar year, by comparing the
        // formatted year with the year from Calendar.
        return sdfY.format(time * 1000L).toString().equals(
                String.valueOf(c.get(Calendar.YEAR)))
                ? sdfMD.format(time * 1000L).toString() : sdf.format(
                time * 1000L).toString();

    }

    public static String toDateWithYear(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(1000L * time).toString();
    }

    public static String toTime(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(1000L * time).toString();
    }

    /**
     * 判断两个时间是否是同一天
     *
     * @param time1
     * @param time2
     * @return
     */
    public static boolean isTheSameDay(long time1, long time2) {
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();
        c1.setTimeInMillis(time1 * 1000L);
        c2.setTimeInMillis(time2 * 1000L);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH)
                && c1.get(Calendar.DAY_OF_MONTH) == c2.get(Calendar.DAY_OF_MONTH);
    }

    public static String toRightTime(Long time) {

        if (time == null) {
            return null;
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return sdf.format(time * 1000L).toString();
        }

    }

    public static String toFullDate(long time) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(1000L * time).toString();
    }

    public static String formatCurrentDate() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return dateFormat.format(new Date());
    }

    public static boolean compare_date_string(String mintime, String maxtime,
                                              String time) {

        // Only hours and minutes are parsed, so all three times fall on the same day. Both bounds
        // are exclusive, and any parse failure returns false.
        SimpleDateFormat df = new SimpleDateFormat("HH:mm");
        boolean b = false;
        try {
            Date d1 = df.parse(mintime);
            Date d2 = df.parse(maxtime);
            Date d = df.parse(time);

            if (d.getTime() > d1.getTime() && d.getTime() < d2.getTime()) {
                b = true;
            }
        } catch (Exception exception) {
        }
        return b;
    }

}
