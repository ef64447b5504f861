package com.elremex.podcast.subscription;

import com.elremex.podcast.database.PodcastEntity;

import java.util.Comparator;

// Entries without lastUpdate (0) come first, then older lastUpdate, then lower priority, then higher id
final class SubscriptionDescComparator<T> implements Comparator<PodcastEntity> {
    public static final SubscriptionDescComparator INSTANCE = new SubscriptionDescComparator();

    SubscriptionDescComparator() {
    }

    public final int compare(PodcastEntity podcastEntity, PodcastEntity podcastEntity2) {
        // Only a positive left lastUpdate against a right of 0 skips to -1. A lastUpdate of 0
        // sorts after any positive one.
        if (podcastEntity.toppingTime <= 0 || podcastEntity2.toppingTime != 0) {
            // A greater lastUpdate returns 1, so older entries come first.
            if ((podcastEntity2.toppingTime > 0 && podcastEntity.toppingTime == 0) || podcastEntity.toppingTime > podcastEntity2.toppingTime) {
                return 1;
            }
            if (podcastEntity.toppingTime >= podcastEntity2.toppingTime) {
                if (podcastEntity.subscriptionTime > podcastEntity2.subscriptionTime) {
                    return 1;
                }
                if (podcastEntity.subscriptionTime >= podcastEntity2.subscriptionTime) {
                    // Equal lastUpdate and priority: ids 3 and 7 give 4, so the higher id comes
                    // first.
                    return (int) (podcastEntity2.podcastId - podcastEntity.podcastId);
                }
            }
        }
        return -1;
    }
}
