/*
 * Runs the work behind the topping button. The fragment's topped flag, not the podcast's own
 * toppingTime, chooses the direction. The task then updates the podcast's topping time in the
 * database and in SubscriptionManager, notifies observers with the podcast, logs the action, and
 * finally flips the flag.
 */
package com.elremex.podcast.subscription;

import kotlin.Metadata;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import com.elremex.podcast.database.DatabaseHelper;
import com.elremex.podcast.database.PodcastEntity;
import com.elremex.podcast.utils.FlurryHelper;
import com.elremex.podcast.utils.ObserverRegistry;

@Metadata
final class ToppingToggleTask extends Lambda implements Function0 {
    final ToppingClickListener listener;
    final PodcastEntity podcast;

    ToppingToggleTask(PodcastEntity podcast, ToppingClickListener toppingClickListener) {
        super(0);
        this.podcast = podcast;
        this.listener = toppingClickListener;
    }

    @Override
    public Object invoke() {
        toggleTopping();
        return Unit.INSTANCE;
    }

    /**
     * For example, with topped true the topping is removed, observers get 40003, "Remove" is
     * logged and topped becomes false. With topped false, the current time is stored, observers
     * get 40002, "Sticky" is logged and topped becomes true.
     */
    public final void toggleTopping() {
        String action;
        if (ToppingFragment.isTopped(this.listener.fragment)) {
            DatabaseHelper.getInstance().removePodcastTopping(this.podcast.podcastId);
            SubscriptionManager.INSTANCE.resetPodcastTimestamp(this.podcast.podcastId);
            ObserverRegistry.notifyObservers(40003, this.podcast);
            action = "Remove";
        } else {
            // The database and SubscriptionManager each read the clock separately, so the two
            // stored timestamps can differ slightly.
            DatabaseHelper.getInstance().updatePodcastTopping(this.podcast.podcastId, System.currentTimeMillis());
            SubscriptionManager.INSTANCE.setPodcastTimestamp(this.podcast.podcastId, System.currentTimeMillis());
            ObserverRegistry.notifyObservers(40002, this.podcast);
            action = "Sticky";
        }
        FlurryHelper.trackFirstUse("Subscription", action);
        // Only the flag is flipped here; the button label is not refreshed until setSubscription
        // runs again.
        ToppingFragment.setTopped(this.listener.fragment, !ToppingFragment.isTopped(this.listener.fragment));
    }
}
