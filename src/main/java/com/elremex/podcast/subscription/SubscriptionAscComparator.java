package com.elremex.podcast.subscription;

import com.elremex.podcast.database.PodcastEntity;

import java.util.Comparator;

// Newer toppingTime first, then higher subscriptionTime, then lower podcastId
final class SubscriptionAscComparator<T> implements Comparator<PodcastEntity> {
    public static final SubscriptionAscComparator INSTANCE = new SubscriptionAscComparator();

    SubscriptionAscComparator() {
    }

    public final int compare(PodcastEntity podcastEntity, PodcastEntity podcastEntity2) {
        // A greater toppingTime drops through to -1 and sorts first.
        if (podcastEntity.toppingTime <= podcastEntity2.toppingTime) {
            if (podcastEntity.toppingTime < podcastEntity2.toppingTime) {
                return 1;
            }
            if (podcastEntity.subscriptionTime <= podcastEntity2.subscriptionTime) {
                if (podcastEntity.subscriptionTime >= podcastEntity2.subscriptionTime) {
                    // Equal toppingTime and subscriptionTime: podcastIds 3 and 7 give -4, so the lower podcastId comes
                    // first.
                    return (int) (podcastEntity.podcastId - podcastEntity2.podcastId);
                }
                return 1;
            }
        }
        return -1;
    }
}
