/*
 * Handles a tap on the topping button. If the fragment holds a subscription, it passes a
 * ToppingToggleTask to AppUtils.fromSupplierAsync, and ToppingDoneCallback hides the sheet once
 * the task emits; with no subscription the tap does nothing.
 */
package com.elremex.podcast.subscription;

import android.view.View;

import kotlin.Metadata;

import com.elremex.podcast.database.PodcastEntity;
import com.elremex.podcast.utils.AppUtils;

@Metadata
final class ToppingClickListener implements View.OnClickListener {
    /**
     * Package-visible so ToppingToggleTask and ToppingDoneCallback can reach the fragment through
     * this listener.
     */
    final ToppingFragment fragment;

    ToppingClickListener(ToppingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        PodcastEntity podcast = this.fragment.getSubscription();
        if (podcast != null) {
            AppUtils.fromSupplierAsync(new ToppingToggleTask(podcast, this)).subscribe(new ToppingDoneCallback(this));
        }
    }
}
