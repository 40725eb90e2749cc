/*
 * Turns epoch-millisecond timestamps into display strings. Day checks measure against
 * getWeeOfToday, the local midnight that starts the current day, which isToday, isYesterday and
 * formatDayTime share. formatReviewTime uses Joda-Time to give a relative age, and falls back to a
 * calendar date for older times. Every formatter works in the device's default time zone, and all
 * but the two numbered ones use the default locale.
 */
package com.soltetec.qianliexianform.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.joda.time.Days
import org.joda.time.Hours
import org.joda.time.LocalDateTime
import org.joda.time.Minutes
import org.joda.time.Seconds

object TimeUtils {
    /**
     * A new SimpleDateFormat is built on each call, so the pattern can differ from call to call
     * and no formatter instance is shared between threads.
     */
    fun formatTime(ms: Long, format: String?): String {
        val date = Date(ms)
        val sdf = SimpleDateFormat(format, Locale.getDefault())
        return sdf.format(date)
    }

    /**
     * Zeroes the four time-of-day fields of the current Calendar, which gives local midnight at
     * the start of today.
     */
    private fun getWeeOfToday(): Long {
        val cal = Calendar.getInstance()
        cal[Calendar.HOUR_OF_DAY] = 0
        cal[Calendar.SECOND] = 0
        cal[Calendar.MINUTE] = 0
        cal[Calendar.MILLISECOND] = 0
        return cal.timeInMillis
    }

    fun formatDayTime(millis: Long): String {

        // Today and yesterday get fixed labels. Any other time, including a future one, shows as
        // abbreviated month plus two-digit day.
        return when {
            isToday(millis) -> {
                "今天"
            }
            isYesterday(millis) -> {
                "昨天"
            }
            else -> {
                formatTime(millis, "MMMdd日")
            }
        }
    }

    /**
     * True for a time on the calendar day before today, also across the turn of a year.
     */
    fun isYesterday(millis: Long): Boolean {
        val cal = Calendar.getInstance()
        cal.timeInMillis = getWeeOfToday()
        // Stepping back one calendar day, rather than subtracting 86,400,000 ms, keeps the window
        // start on a midnight.
        cal.add(Calendar.DAY_OF_YEAR, -1)
        return millis >= cal.timeInMillis && millis < getWeeOfToday()
    }

    fun isToday(millis: Long): Boolean {
        val todayZero = getWeeOfToday() // 这个是获得今天零点整的时间戳
        // The window runs from midnight to midnight plus 86,400,000 ms, end excluded. For example,
        // with midnight at 1,000,000 it admits 1,000,000 up to 87,399,999.
        return (millis >= todayZero) && (millis < todayZero + 24 * 60 * 60 * 1000)
    }

    fun formatReviewTime(ms: Long): String {
        val now = LocalDateTime.now().toDateTime()
        val dateTime = LocalDateTime(ms).toDateTime()
        // A time later than now gets the full timestamp instead of a relative age.
        if (dateTime.millis > now.millis) {
            return dateTime.toString("yyyy-MM-dd HH:mm:ss")
        }

        //秒
        val secondsBetween = Seconds.secondsBetween(dateTime, now).seconds
        //分
        val minutesBetween = Minutes.minutesBetween(dateTime, now).minutes
        //小时
        val hoursBetween = Hours.hoursBetween(dateTime, now).hours
        //天
        val daysBetween = Days.daysBetween(dateTime, now).days
        val res = StringBuilder()
        // Each Joda count is whole elapsed units, truncated, and the checks go from the smallest
        // unit up, so the first that fits wins. For example, 90 s ago gives minutesBetween 1,
        // which yields "1分钟前". 30 h ago fails the hour check at 30, and daysBetween 1 gives "1天前".
        return when {
            secondsBetween < 5 -> {
                res.append("刚刚").toString()
            }
            secondsBetween < 60 -> {
                res.append(secondsBetween.toString() + "秒前").toString()
            }
            minutesBetween < 60 -> {
                res.append(minutesBetween.toString() + "分钟前").toString()
            }
            hoursBetween < 24 -> {
                res.append((hoursBetween.toString() + "小时前")).toString()
            }
            daysBetween <= 10 -> {
                res.append((daysBetween.toString() + "天前")).toString()
            }
            // For times more than ten days old, the month and day are shown when the stamp falls
            // in the current calendar year, and the full timestamp otherwise.
            daysBetween > 10 -> {
                val calendar = Calendar.getInstance()
                calendar.timeInMillis = ms
                if (calendar[Calendar.YEAR] == Calendar.getInstance()[Calendar.YEAR]) {
                    dateTime.toString("MMMdd日")
                } else {
                    dateTime.toString("yyyy-MM-dd HH:mm:ss")
                }
            }
            else -> {
                dateTime.toString("yyyy-MM-dd HH:mm:ss")
            }
        }
    }

    fun formatTime3(ms: Long): String {
        val date = Date(ms)
        // Locale.ENGLISH keeps the month abbreviation in English whatever the device language is.
        val sdf = SimpleDateFormat("MMM dd,yyyy", Locale.ENGLISH)
        return sdf.format(date)
    }

    fun formatTime4(ms: Long): String {
        val date = Date(ms)
        // Same layout as formatTime3, with 24-hour time placed in front.
        val sdf = SimpleDateFormat("HH:mm,MMM dd,yyyy", Locale.ENGLISH)
        return sdf.format(date)
    }
}
