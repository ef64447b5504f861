package com.elremex.podcast.subscription;

import com.elremex.podcast.database.PodcastEntity;

import java.util.Comparator;

// Entries without toppingTime (0) come first, then older toppingTime, then lower subscriptionTime, then higher podcastId
final class SubscriptionDescComparator implements Comparator<PodcastEntity> {
    public static final SubscriptionDescComparator INSTANCE = new SubscriptionDescComparator();

    SubscriptionDescComparator() {
    }

    public final int compare(PodcastEntity left, PodcastEntity right) {
        // Only a positive left toppingTime against a right of 0 skips to -1. A toppingTime of 0
        // sorts after any positive one.
        if (left.toppingTime <= 0 || right.toppingTime != 0) {
            // A greater toppingTime returns 1, so older entries come first.
            if ((right.toppingTime > 0 && left.toppingTime == 0) || left.toppingTime > right.toppingTime) {
                return 1;
            }
            if (left.toppingTime >= right.toppingTime) {
                if (left.subscriptionTime > right.subscriptionTime) {
                    return 1;
                }
                if (left.subscriptionTime >= right.subscriptionTime) {
                    // Equal toppingTime and subscriptionTime: podcastIds 3 and 7 give 4, so the higher podcastId comes
                    // first.
                    return (int) (right.podcastId - left.podcastId);
                }
            }
        }
        return -1;
    }
}
