package com.elremex.podcast.subscription;

import io.reactivex.functions.Consumer;

import kotlin.Metadata;
import kotlin.Unit;

/**
 * Runs once the toggle task completes and closes the sheet.
 */
@Metadata
final class ToppingDoneCallback<T> implements Consumer<Unit> {
    final ToppingClickListener this$0;

    ToppingDoneCallback(ToppingClickListener toppingClickListener) {
        this.this$0 = toppingClickListener;
    }

    @Override
    public final void accept(Unit it) {
        this.this$0.this$0.hide();
    }
}
