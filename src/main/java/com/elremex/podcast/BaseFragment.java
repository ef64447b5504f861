/*
 * Base fragment that registers itself with ObserverRegistry for each event id in getMessages()
 * once its view exists and unregisters them when the view is destroyed. The same point clears the
 * shared CompositeDisposable and the view lookup cache, so that a recreated view starts with no
 * stale subscriptions or views.
 */
package com.elremex.podcast;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.elremex.podcast.utils.AppUtils;
import com.elremex.podcast.utils.ObserverRegistry;
import com.elremex.podcast.utils.Observer;

import io.reactivex.disposables.CompositeDisposable;

import kotlin.Metadata;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.HashMap;

@Metadata
public abstract class BaseFragment extends Fragment implements Observer {
    private HashMap viewCache;
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Fill this before super.onViewCreated runs; registration and unregistration both iterate it.
     */
    private final ArrayList<Integer> messages = new ArrayList();

    protected final CompositeDisposable getDisposables() {
        return this.disposables;
    }

    protected final ArrayList<Integer> getMessages() {
        return this.messages;
    }

    @Override
    public void onEvent(int eventId, Object data) {
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        Iterable<Integer> iterable = this.messages;
        for (Integer num : iterable) {
            Intrinsics.checkExpressionValueIsNotNull(num, "message");
            ObserverRegistry.register(num.intValue(), (Observer) this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear, not dispose, is used so the container stays usable when the fragment creates a
        // new view later.
        this.disposables.clear();
        AppUtils.logMessage("base fragment ondestroyview");
        Iterable<Integer> iterable = this.messages;
        for (Integer num : iterable) {
            Intrinsics.checkExpressionValueIsNotNull(num, "message");
            ObserverRegistry.unregister(num, (Observer) this);
        }
        // Cached views belong to the view hierarchy just destroyed and must not be returned after
        // the view is recreated.
        clearViewCache();
    }

    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    public View findCachedView(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(viewId));
        if (view != null) {
            return view;
        }
        // Before the view exists or after it is destroyed getView is null; null is returned and
        // nothing is cached.
        view = getView();
        if (view == null) {
            return null;
        }
        view = view.findViewById(viewId);
        this.viewCache.put(Integer.valueOf(viewId), view);
        return view;
    }
}
