/*
 * Checks delayUntil, the milliseconds from a Calendar time to the next occurrence of an hour and
 * minute: a target later today is reached today, and one already reached or passed moves to the
 * next day.
 */
package com.evnovio.gudariwallet.ui.onboarding

import java.util.Calendar
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Test

class ScheduleDelayTest {

    /**
     * UTC on a fixed date with seconds at 30; clear() zeroes the milliseconds, so the expected
     * delays are exact.
     */
    private fun at(hour: Int, minute: Int): Calendar =
        Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply {
            clear()
            set(2026, Calendar.MARCH, 10, hour, minute, 30)
        }

    @Test
    fun aTimeStillAheadTodayStartsToday() {
        // 22:15:30 → 23:00:00
        assertEquals((44 * 60 + 30) * 1000L, delayUntil(23, 0, at(22, 15)))
    }

    @Test
    fun aTimeAlreadyPassedOrNowStartsTomorrow() {
        // 22:15:30 → 02:00:00 the next day
        assertEquals((3 * 3600 + 44 * 60 + 30) * 1000L, delayUntil(2, 0, at(22, 15)))
        // 22:15:30 → 22:15:00 is 30 s past: a day less 30 s
        assertEquals((24 * 3600 - 30) * 1000L, delayUntil(22, 15, at(22, 15)))
    }
}
