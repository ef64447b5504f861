/*
 * Shared click handler for the select-all box that broadcasts message 30009 through
 * ObserverRegistry, which BatchDownloadActivity.onEvent answers by re-syncing the box and the
 * download button.
 */
package com.elremex.podcast.download;

import android.view.View;

import com.elremex.podcast.utils.ObserverRegistry;

import kotlin.Metadata;

@Metadata
final class SelectAllClickListener implements View.OnClickListener {
    public static final SelectAllClickListener INSTANCE = new SelectAllClickListener();

    SelectAllClickListener() {
    }

    @Override
    public final void onClick(View view) {
        ObserverRegistry.notifyObservers(30009);
    }
}
