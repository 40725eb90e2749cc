/*
 * Checks TimeUtils' relative times for reviews and its day headers for the feed against the live
 * clock. Each case is built by ago, which subtracts from System.currentTimeMillis. The tests run
 * under the plain platform Application rather than the app's own class.
 */
package com.soltetec.qianliexianform.utils

import android.app.Application
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TimeUtilsTest {
    private fun ago(ms: Long) = System.currentTimeMillis() - ms

    @Test
    fun reviewTimeBranchesAndTheirBoundaries() {
        val s = 1000L
        val m = 60 * s
        val h = 60 * m
        val d = 24 * h
        // Boundaries traced: 4 s gives 刚刚 and 5 s the first seconds count, while 60 s switches to
        // minutes. At 59 min 30 s the result still shows 59, so counts round down, and the same
        // holds at 23 h 59 min for hours. Ten days and one hour is still 10天前.
        assertEquals("刚刚", TimeUtils.formatReviewTime(ago(4 * s)))
        assertEquals("5秒前", TimeUtils.formatReviewTime(ago(5 * s)))
        assertEquals("59秒前", TimeUtils.formatReviewTime(ago(59 * s)))
        assertEquals("1分钟前", TimeUtils.formatReviewTime(ago(60 * s)))
        assertEquals("59分钟前", TimeUtils.formatReviewTime(ago(59 * m + 30 * s)))
        assertEquals("1小时前", TimeUtils.formatReviewTime(ago(h)))
        assertEquals("23小时前", TimeUtils.formatReviewTime(ago(23 * h + 59 * m)))
        assertEquals("1天前", TimeUtils.formatReviewTime(ago(d)))
        assertEquals("10天前", TimeUtils.formatReviewTime(ago(10 * d + h)))

        // At 11 days the result is a date: month and day when it falls in the current year, a full
        // timestamp otherwise. The expected pattern is chosen the same way, so the check holds
        // near the turn of the year too.
        val elevenDays = ago(11 * d)
        val sameYear = Calendar.getInstance().apply { timeInMillis = elevenDays }[Calendar.YEAR] ==
            Calendar.getInstance()[Calendar.YEAR]
        assertEquals(
            DateTime(elevenDays).toString(if (sameYear) "MMMdd日" else "yyyy-MM-dd HH:mm:ss"),
            TimeUtils.formatReviewTime(elevenDays)
        )
        // Both 400 days back and an hour ahead get the full timestamp.
        val lastYear = ago(400 * d)
        assertEquals(DateTime(lastYear).toString("yyyy-MM-dd HH:mm:ss"), TimeUtils.formatReviewTime(lastYear))
        val future = System.currentTimeMillis() + h
        assertEquals(DateTime(future).toString("yyyy-MM-dd HH:mm:ss"), TimeUtils.formatReviewTime(future))
    }

    @Test
    fun dayHeadersOfTheFeed() {
        val d = 24 * 60 * 60 * 1000L
        assertEquals("今天", TimeUtils.formatDayTime(System.currentTimeMillis()))
        assertEquals("昨天", TimeUtils.formatDayTime(ago(d)))
        // Neither tomorrow nor the day before this date last year is yesterday.
        val notYesterday = listOf(ago(-d), Calendar.getInstance().apply { add(Calendar.YEAR, -1); add(Calendar.DAY_OF_YEAR, -1) }.timeInMillis)
        // Both times are expected in the same MMMdd日 form that formatTime gives, like any older
        // date.
        assertEquals(notYesterday.map { TimeUtils.formatTime(it, "MMMdd日") }, notYesterday.map { TimeUtils.formatDayTime(it) })
        val older = ago(5 * d)
        assertEquals(TimeUtils.formatTime(older, "MMMdd日"), TimeUtils.formatDayTime(older))
        // Fixed instants check formatTime3 and formatTime4; the expected month abbreviation Mar
        // relies on the English default locale Robolectric runs with.
        assertEquals("Mar 05,2024", TimeUtils.formatTime3(DateTime(2024, 3, 5, 12, 0).millis))
        assertEquals("09:07,Mar 05,2024", TimeUtils.formatTime4(DateTime(2024, 3, 5, 9, 7).millis))
    }
}
