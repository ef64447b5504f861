package com.elremex.podcast.subscription;

import com.elremex.podcast.database.PodcastEntity;

import java.util.Comparator;

// Newer toppingTime first, then higher subscriptionTime, then lower podcastId
final class SubscriptionAscComparator implements Comparator<PodcastEntity> {
    public static final SubscriptionAscComparator INSTANCE = new SubscriptionAscComparator();

    SubscriptionAscComparator() {
    }

    public final int compare(PodcastEntity left, PodcastEntity right) {
        // A greater toppingTime drops through to -1 and sorts first.
        if (left.toppingTime <= right.toppingTime) {
            if (left.toppingTime < right.toppingTime) {
                return 1;
            }
            if (left.subscriptionTime <= right.subscriptionTime) {
                if (left.subscriptionTime >= right.subscriptionTime) {
                    // Equal toppingTime and subscriptionTime: podcastIds 3 and 7 give -4, so the lower podcastId comes
                    // first.
                    return (int) (left.podcastId - right.podcastId);
                }
                return 1;
            }
        }
        return -1;
    }
}
