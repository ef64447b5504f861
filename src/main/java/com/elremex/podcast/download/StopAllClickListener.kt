/*
 * Flips all downloads: when no task is running it starts the candidates, and otherwise it calls
 * stopAllTasks.
 */
package com.elremex.podcast.download

import android.view.View

import com.elremex.podcast.utils.DownloadUtils

internal object StopAllClickListener : View.OnClickListener {

    override fun onClick(view: View) {


        if(DownloadUtils.isNoTaskRunning()) {
            DownloadUtils.startCandidates()
        }else{
            DownloadUtils.stopAllTasks()
        }



    }
}
