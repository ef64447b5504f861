/*
 * Stores local midnight two days from today as the rate time, unless rating is disabled or the
 * show count has reached 3. Invoking the object does the same.
 */
package com.elremex.podcast.utils

import java.util.Calendar

object NextDayResetTask : () -> Unit{
    override fun invoke() = setNextDayReset()
    fun setNextDayReset() {
        if (!AppPrefs.isShowRate() || AppPrefs.getShowCount() >= 3) return
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        calendar.add(Calendar.DATE, 2)

        AppPrefs.setRateTime(calendar.timeInMillis)
    }
}
