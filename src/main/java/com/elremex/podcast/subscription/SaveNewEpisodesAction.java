/*
 * Holds no state, so the single INSTANCE can be passed wherever a Function0 is wanted, and each
 * invoke just repeats the save.
 */
package com.elremex.podcast.subscription;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Runs SubscriptionManager.saveAllNewEpisodes and returns Unit so it fits Function0 for
 * fromSupplierAsync.
 */
final class SaveNewEpisodesAction extends Lambda implements Function0 {
    public static final SaveNewEpisodesAction INSTANCE = new SaveNewEpisodesAction();

    SaveNewEpisodesAction() {
        // Gives the Kotlin Lambda base an arity of zero, matching Function0.
        super(0);
    }

    @Override
    public Object invoke() {
        saveAllNewEpisodes();
        return Unit.INSTANCE;
    }

    public final void saveAllNewEpisodes() {
        SubscriptionManager.INSTANCE.saveAllNewEpisodes();
    }
}
