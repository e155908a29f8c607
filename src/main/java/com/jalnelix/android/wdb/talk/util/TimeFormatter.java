/*
 * Formats a past timestamp relative to a given now, both in milliseconds: under a minute gives
 * "just now", then minutes, then hours, then yesterday with a time, and otherwise month and day;
 * any exception yields an empty string.
 */
package com.jalnelix.android.wdb.talk.util;

import java.util.Calendar;
import java.util.Date;

public class TimeFormatter {

    public static String formatRelativeTime(long nowTime, long timeNeedToFormat) {

        try {
            String FORMAT_ONE = "刚刚";
            String FORMAT_TWO = "分钟前";
            String FORMAT_THREE = "小时前";
            String FORMAT_FOUR = "昨天 ";
            String FORMAT_FIVE = "月";
            String FORMAT_SIX = "日";
            String FORMAT_SEVEN = "0";
            // Integer division truncates, so a difference of 119 seconds shows as 1 minute.
            long min = (nowTime - timeNeedToFormat) / 1000 / 60;
            long seconds = (nowTime - timeNeedToFormat) / 1000;
            if (seconds >= 0 && seconds < 60) {
                return FORMAT_ONE;
            }
            if (min >= 1 && min < 60) {
                return min + FORMAT_TWO;
            }

            long hour = min / 60;

            Calendar nowCalendar = Calendar.getInstance();
            nowCalendar.setTime(new Date(nowTime));
            long nowHour = nowCalendar.get(Calendar.HOUR_OF_DAY);
            if (hour >= 1 && hour < 24) {
                return hour + FORMAT_THREE;
            }

            long day = hour / 24;

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(timeNeedToFormat));
            // Reached only at 24 hours or more. Example: now 10:00 and a target of yesterday 08:00
            // give hour 26 and day 1; 26 % 24 = 2 is below 10, so the result is yesterday with
            // 8:00.
            if ((day == 1 && nowHour > hour % 24) || (nowHour < hour && day == 0)) {
                long minute = calendar.get(Calendar.MINUTE);
                // Pads minutes below 10 with a leading zero, so 5 becomes 05 and 0 becomes 00; the
                // hour is not padded.
                String minuteText = ((minute == 0)) ? "00" : (minute > 0 && minute < 10) ? FORMAT_SEVEN + minute + "" : minute + "";
                return FORMAT_FOUR + calendar.get(Calendar.HOUR_OF_DAY) + ":" + minuteText;
            }
            // Calendar months start at 0, hence the + 1.
            return (calendar.get(Calendar.MONTH) + 1) + FORMAT_FIVE + calendar.get(Calendar
                    .DAY_OF_MONTH) + FORMAT_SIX;

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

}
