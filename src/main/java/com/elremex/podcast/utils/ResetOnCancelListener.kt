/*
 * When the dialog is cancelled, reschedules the rate time through NextDayResetTask.
 */
package com.elremex.podcast.utils

import android.content.DialogInterface

object ResetOnCancelListener : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface) = NextDayResetTask.setNextDayReset()
}
