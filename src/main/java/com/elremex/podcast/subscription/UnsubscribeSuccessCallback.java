/*
 * Shared success consumer for the server unsubscribe request. The local removal already runs in
 * UnsubscribeTask, independently of this result.
 */
package com.elremex.podcast.subscription;

import io.reactivex.functions.Consumer;

import kotlin.Metadata;

import com.elremex.podcast.data.PodcastProtos;

@Metadata
final class UnsubscribeSuccessCallback implements Consumer<PodcastProtos.UnsubscribeResponse> {
    public static final UnsubscribeSuccessCallback INSTANCE = new UnsubscribeSuccessCallback();

    UnsubscribeSuccessCallback() {
    }

    @Override
    public final void accept(PodcastProtos.UnsubscribeResponse response) {
        // The response is not used.
    }
}
