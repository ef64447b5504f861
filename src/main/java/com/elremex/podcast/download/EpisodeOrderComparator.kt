/*
 * Casts both arguments to EpisodeEntity and swaps them, so ids 3 and 7 give compareValues(7, 3) >
 * 0 and 7 sorts first.
 */
package com.elremex.podcast.download

import com.elremex.podcast.database.EpisodeEntity

import java.util.Comparator

// Orders episodes by descending episode id
class EpisodeOrderComparator<T> : Comparator<T> {

    override fun compare(left: T, right: T): Int {
        return compareValues((right as EpisodeEntity).episodeId, (left as EpisodeEntity).episodeId)
    }

}
