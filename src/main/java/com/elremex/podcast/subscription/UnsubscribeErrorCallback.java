/*
 * Shared error consumer for the server unsubscribe request; it discards the error, so a failure
 * neither breaks the stream nor reaches the user.
 */
package com.elremex.podcast.subscription;

import io.reactivex.functions.Consumer;

import kotlin.Metadata;

@Metadata
final class UnsubscribeErrorCallback implements Consumer<Throwable> {
    public static final UnsubscribeErrorCallback INSTANCE = new UnsubscribeErrorCallback();

    UnsubscribeErrorCallback() {
    }

    @Override
    public final void accept(Throwable error) {
        // Errors are ignored.
    }
}
