/*
 * Handles a failed feed fetch or parse for one podcast by logging the podcast's id; the Throwable
 * is not recorded and newEpisodeMap stays unchanged.
 */
package com.elremex.podcast.subscription

import io.reactivex.functions.Consumer
import com.elremex.podcast.database.PodcastEntity
import com.elremex.podcast.utils.AppUtils

// Episode生产过程中出现错误
internal class ErrorConsumer constructor(private val podcast: PodcastEntity): Consumer<Throwable> {
    override fun accept(t: Throwable) {
        AppUtils.logMessage("subscription request feed error ${podcast.id}")
    }
}
