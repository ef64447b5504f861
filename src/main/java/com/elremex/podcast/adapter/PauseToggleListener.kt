/*
 * Toggles a download from its row's pause button: a paused holder restarts the task, and otherwise
 * the task is cancelled.
 */
package com.elremex.podcast.adapter

import android.view.View
import com.elremex.podcast.utils.DownloadUtils
import com.liulishuo.okdownload.DownloadTask

internal class PauseToggleListener(private val task: DownloadTask, private val holder: DownloadItemHolder) : View.OnClickListener {

    override fun onClick(v: View) {
        // The holder's paused flag changes only when its state callbacks fire, not here.
        if (holder.paused) {
            DownloadUtils.startDownload(task)
        } else {
            DownloadUtils.cancelTask(task)
        }
    }
}
