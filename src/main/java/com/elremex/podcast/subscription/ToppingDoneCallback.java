/*
 * Consumes the Unit emitted after the topping task completes and hides the fragment that owns the
 * originating click listener.
 */
package com.elremex.podcast.subscription;

import io.reactivex.functions.Consumer;

import kotlin.Metadata;
import kotlin.Unit;

@Metadata
final class ToppingDoneCallback implements Consumer<Unit> {
    final ToppingClickListener listener;

    ToppingDoneCallback(ToppingClickListener toppingClickListener) {
        this.listener = toppingClickListener;
    }

    @Override
    public final void accept(Unit it) {
        this.listener.fragment.hide();
    }
}
