/*
 * Builds the list that DownloadingActivity shows: the unfinished downloads, each given its podcast
 * and episode from the database, with podcast lookups cached by id.
 */
package com.elremex.podcast.download

import com.elremex.podcast.database.DownloadEntity
import com.elremex.podcast.database.DatabaseHelper
import com.elremex.podcast.database.PodcastEntity

internal object DownloadsLoader: Function0<List<DownloadEntity>> {

    override fun invoke(): List<DownloadEntity> {

        return loadAllDownloads()
    }


    /**
     * Fills in the podcast and episode on each unfinished download.
     */
    private fun loadAllDownloads(): List<DownloadEntity> {

        val databaseHelper = DatabaseHelper.getInstance()


        val downloads = databaseHelper.allDownloads.filter { !it.complete }

        // podcasts already looked up, by podcast id
        val podcastMap = HashMap<Long, PodcastEntity?>()
        for (item in downloads) {

            // A cached id reuses the earlier lookup, so three downloads of podcast 5 cost one
            // getPodcast call.
            if (podcastMap.containsKey(item.podcastId)) {
                item.podcast = podcastMap[item.podcastId]
            } else {

                val podcast = DatabaseHelper.getInstance().getPodcast(item.podcastId)

                // A null podcast is not cached, so it is looked up again for each download of that
                // id, and item.podcast is not assigned.
                if (podcast != null) {
                    podcastMap[item.podcastId] = podcast
                    item.podcast = podcast
                }

            }


            // Episodes are fetched for each download with no caching.
            item.episode = DatabaseHelper.getInstance().getEpisode(item.podcastId, item.episodeId)
        }

        return downloads
    }
}
