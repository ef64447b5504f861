/*
 * Comparator that sorts Episode lists in descending episodeId order, used by
 * UndownloadedEpisodesLoader.
 */
package com.elremex.podcast.download;

import com.elremex.podcast.database.Episode;

import java.util.Comparator;

import kotlin.Metadata;
import kotlin.comparisons.ComparisonsKt;

// Orders episodes by id, highest first
@Metadata
public final class EpisodeIdComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T left, T right) {
        // Swapping the arguments reverses the order: ids 3 and 7 compare as (7, 3), which is
        // positive, so 7 sorts first; a T that is not an Episode throws ClassCastException.
        return ComparisonsKt.compareValues(Integer.valueOf(((Episode) right).episodeId), Integer.valueOf(((Episode) left).episodeId));
    }
}
