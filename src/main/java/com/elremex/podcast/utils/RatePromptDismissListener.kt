/*
 * Clears the rate-prompt-shown flag in AppUtils whenever its dialog is dismissed.
 */
package com.elremex.podcast.utils

import android.content.DialogInterface

object RatePromptDismissListener : DialogInterface.OnDismissListener{
    override fun onDismiss(dialog: DialogInterface) = AppUtils.setRatePromptShown(false)
}
