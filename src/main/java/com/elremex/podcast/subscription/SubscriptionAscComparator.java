package com.elremex.podcast.subscription;

import com.elremex.podcast.database.PodcastEntity;

import java.util.Comparator;

// Newer lastUpdate first, then higher priority, then lower id
final class SubscriptionAscComparator<T> implements Comparator<PodcastEntity> {
    public static final SubscriptionAscComparator INSTANCE = new SubscriptionAscComparator();

    SubscriptionAscComparator() {
    }

    public final int compare(PodcastEntity podcastEntity, PodcastEntity podcastEntity2) {
        // A greater lastUpdate drops through to -1 and sorts first.
        if (podcastEntity.toppingTime <= podcastEntity2.toppingTime) {
            if (podcastEntity.toppingTime < podcastEntity2.toppingTime) {
                return 1;
            }
            if (podcastEntity.subscriptionTime <= podcastEntity2.subscriptionTime) {
                if (podcastEntity.subscriptionTime >= podcastEntity2.subscriptionTime) {
                    // Equal lastUpdate and priority: ids 3 and 7 give -4, so the lower id comes
                    // first.
                    return (int) (podcastEntity.podcastId - podcastEntity2.podcastId);
                }
                return 1;
            }
        }
        return -1;
    }
}
