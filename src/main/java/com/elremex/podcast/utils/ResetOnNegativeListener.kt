/*
 * Reschedules the rate time through NextDayResetTask whenever this button callback fires,
 * whichever button it reports.
 */
package com.elremex.podcast.utils

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog

object ResetOnNegativeListener : MaterialDialog.SingleButtonCallback{
    override fun onClick(dialog: MaterialDialog, which: DialogAction) = NextDayResetTask.setNextDayReset()
}
