/*
 * Handles the download-all tap by broadcasting event 30008 with no payload through
 * ObserverRegistry, then passing the PodcastAlbum and DownloadAll labels to FlurryHelper.
 */
package com.elremex.podcast.adapter

import android.view.View
import com.elremex.podcast.utils.FlurryHelper
import com.elremex.podcast.utils.ObserverRegistry

internal object DownloadAllClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        ObserverRegistry.notifyObservers(30008, null)
        FlurryHelper.trackFirstUse("PodcastAlbum", "DownloadAll")
    }
}
