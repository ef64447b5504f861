package com.elremex.podcast.download;

import com.elremex.podcast.database.PodcastEntity;

import java.util.Comparator;

import kotlin.Metadata;
import kotlin.comparisons.ComparisonsKt;

// Orders podcasts by the position of their latest download, highest first
@Metadata
public final class LastIndexComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T left, T right) {
        // Swapped arguments reverse the order. lastIndex 2, 8, 5 sorts to 8, 5, 2, so the podcast
        // whose last complete download comes latest leads.
        return ComparisonsKt.compareValues(Integer.valueOf(((PodcastEntity) right).lastIndex), Integer.valueOf(((PodcastEntity) left).lastIndex));
    }
}
