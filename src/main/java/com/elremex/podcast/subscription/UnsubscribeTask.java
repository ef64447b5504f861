/*
 * Runs the local work behind the unsubscribe button. It deletes the podcast through
 * DatabaseHelper, removes it from SubscriptionManager, then notifies observers with event 40004
 * and the podcast. invoke returns Unit so the fragment can run the task through
 * AppUtils.fromSupplierAsync and hide the sheet afterwards.
 */
package com.elremex.podcast.subscription;

import kotlin.Metadata;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import com.elremex.podcast.database.DatabaseHelper;
import com.elremex.podcast.database.PodcastEntity;
import com.elremex.podcast.utils.ObserverRegistry;

@Metadata
final class UnsubscribeTask extends Lambda implements Function0 {
    final PodcastEntity podcast;

    UnsubscribeTask(PodcastEntity podcast) {
        super(0);
        this.podcast = podcast;
    }

    @Override
    public Object invoke() {
        removeSubscription();
        return Unit.INSTANCE;
    }

    public final void removeSubscription() {
        DatabaseHelper.getInstance().deletePodcast(this.podcast.podcastId);
        SubscriptionManager.INSTANCE.removePodcast(this.podcast.podcastId);
        // Observers are notified last, so they see the database and SubscriptionManager already
        // updated.
        ObserverRegistry.notifyObservers(40004, this.podcast);
    }
}
