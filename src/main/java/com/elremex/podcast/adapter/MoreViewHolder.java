package com.elremex.podcast.adapter;

import android.view.View;

import com.elremex.podcast.BaseActivity;
import com.elremex.podcast.utils.ObserverRegistry;

import java.util.HashMap;

public final class MoreViewHolder
        extends EventViewHolder {
    private final BaseActivity activity;

    public MoreViewHolder(View view, BaseActivity baseActivity) {
        super(view);
        this.activity = baseActivity;
    }

    // binding the "more" row asks the observers to load the next page
    @Override
    public void bind(int position, HashMap<String, Object> data) {
        // Fires on every bind, so a rebind of the same row sends event 10000 again. Observers must
        // tolerate repeats.
        ObserverRegistry.notifyObservers(10000, this);
    }
}
