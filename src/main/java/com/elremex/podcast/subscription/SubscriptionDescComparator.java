package com.elremex.podcast.subscription;

import com.elremex.podcast.database.PodcastEntity;

import java.util.Comparator;

// Entries without toppingTime (0) come first, then older toppingTime, then lower subscriptionTime, then higher podcastId
final class SubscriptionDescComparator<T> implements Comparator<PodcastEntity> {
    public static final SubscriptionDescComparator INSTANCE = new SubscriptionDescComparator();

    SubscriptionDescComparator() {
    }

    public final int compare(PodcastEntity podcastEntity, PodcastEntity podcastEntity2) {
        // Only a positive left toppingTime against a right of 0 skips to -1. A toppingTime of 0
        // sorts after any positive one.
        if (podcastEntity.toppingTime <= 0 || podcastEntity2.toppingTime != 0) {
            // A greater toppingTime returns 1, so older entries come first.
            if ((podcastEntity2.toppingTime > 0 && podcastEntity.toppingTime == 0) || podcastEntity.toppingTime > podcastEntity2.toppingTime) {
                return 1;
            }
            if (podcastEntity.toppingTime >= podcastEntity2.toppingTime) {
                if (podcastEntity.subscriptionTime > podcastEntity2.subscriptionTime) {
                    return 1;
                }
                if (podcastEntity.subscriptionTime >= podcastEntity2.subscriptionTime) {
                    // Equal toppingTime and subscriptionTime: podcastIds 3 and 7 give 4, so the higher podcastId comes
                    // first.
                    return (int) (podcastEntity2.podcastId - podcastEntity.podcastId);
                }
            }
        }
        return -1;
    }
}
