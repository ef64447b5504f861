/*
 * Merges each newly parsed batch of one podcast's episodes into the shared newEpisodeMap, keeping
 * the new batch first.
 */
package com.elremex.podcast.subscription

import io.reactivex.functions.Consumer
import com.elremex.podcast.database.EpisodeEntity
import com.elremex.podcast.database.PodcastEntity

// 将生产出的Episode列表与已有的新Episode合并
internal class EpisodesConsumer constructor(private val podcast: PodcastEntity): Consumer<MutableList<EpisodeEntity>> {
    override fun accept(t: MutableList<EpisodeEntity>) = synchronized(SubscriptionManager.newEpisodeMap) {
        // The podcast's earlier entries are appended after the new ones, and the merged list
        // replaces the map entry under the map's lock.
        SubscriptionManager.newEpisodeMap[podcast.id]?.let { t.addAll(it) }
        SubscriptionManager.newEpisodeMap[podcast.id] = t
        Unit
    }
}
