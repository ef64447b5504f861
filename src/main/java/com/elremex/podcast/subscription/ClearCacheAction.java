package com.elremex.podcast.subscription;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Runs SubscriptionManager.saveAllNewEpisodes and returns Unit so it fits Function0 for
 * fromSupplierAsync.
 */
final class ClearCacheAction extends Lambda implements Function0 {
    public static final ClearCacheAction INSTANCE = new ClearCacheAction();

    ClearCacheAction() {
        super(0);
    }

    @Override
    public Object invoke() {
        clearCache();
        return Unit.INSTANCE;
    }

    public final void clearCache() {
        SubscriptionManager.INSTANCE.saveAllNewEpisodes();
    }
}
