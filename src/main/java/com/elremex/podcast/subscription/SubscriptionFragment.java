/*
 * Lists the user's subscribed podcasts in a RecyclerView backed by PodcastAdAdapter, and shows a
 * placeholder layout when there are none. loadSubscriptions copies the values of
 * SubscriptionManager's podcast map and sorts them with the comparator chosen by sortDescending.
 * Its result callback stores that same list in subscriptions and hands it to the adapter.
 * onViewCreated must run first, because it creates the adapter, restores the saved sort order from
 * AppPrefs and starts the first load. Later loads come from onEvent, reloadAll and refresh, while
 * toggleSortOrder re-sorts the held list in place, persists the flag and reports it to
 * SubscribedActivity.
 */
package com.elremex.podcast.subscription;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import com.elremex.podcast.BaseFragment;
import com.elremex.podcast.R;
import com.elremex.podcast.adapter.PodcastAdAdapter;
import com.elremex.podcast.database.PodcastEntity;
import com.elremex.podcast.utils.AdManager;
import com.elremex.podcast.utils.AppPrefs;
import com.elremex.podcast.utils.AppUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import io.reactivex.functions.Consumer;

public final class SubscriptionFragment extends BaseFragment {
    /**
     * Created in onViewCreated only when a Context is available; getAdapter and toggleSortOrder
     * throw an uninitialized-property exception while it is still null.
     */
    public PodcastAdAdapter adapter;
    /**
     * false selects the ascending comparator; restored from AppPrefs in onViewCreated and written
     * back on every toggle.
     */
    private boolean sortDescending;
    private SubscribedActivity subscribedActivity;
    /**
     * Null until the first load completes; the adapter gets this same list instance, so sorting it
     * in place and calling setPodcasts again reorders the display.
     */
    private List<PodcastEntity> subscriptions;
    /**
     * Created lazily by findCachedView and emptied in onDestroyView, so it does not keep children
     * of a destroyed view hierarchy.
     */
    private HashMap viewCache;

    private final Comparator<PodcastEntity> ascComparator = SubscriptionAscComparator.INSTANCE;
    private final Comparator<PodcastEntity> descComparator = SubscriptionDescComparator.INSTANCE;

    /**
     * Each id added here matches a case in onEvent that triggers a reload; an id added without a
     * matching case there causes no reload.
     */
    public SubscriptionFragment() {
        getMessages().add(40000);
        getMessages().add(40002);
        getMessages().add(40003);
        getMessages().add(40004);
        getMessages().add(40006);
        AppUtils.logMessage("SubscriptionFragment init");
    }

    /**
     * Static entry point that lets the reloadAll callback reach the private loadSubscriptions.
     */
    public static final void refresh(SubscriptionFragment subscriptionFragment) {
        subscriptionFragment.loadSubscriptions();
    }

    private final void loadSubscriptions() {
        // Copies and sorts the subscribed podcasts off the main thread
        class SubscriptionLoader extends Lambda implements Function0 {
            SubscriptionLoader() {
                super(0);
            }

            @Override
            public Object invoke() {
                return load();
            }

            /**
             * Copying into a new ArrayList means the sort reorders only this list and leaves the
             * manager's map untouched; the sort flag is read when this runs, not when the load was
             * requested.
             */
            public final ArrayList<PodcastEntity> load() {
                Collection values = SubscriptionManager.INSTANCE.getPodcasts().values();
                ArrayList list = new ArrayList(values);
                CollectionsKt.sortWith(list, SubscriptionFragment.this.isSortDescending() ? SubscriptionFragment.this.getDescComparator() : SubscriptionFragment.this.getAscComparator());
                return list;
            }
        }

        getDisposables().add(AppUtils.fromSupplierAsync(new SubscriptionLoader()).subscribe(new Consumer<ArrayList<PodcastEntity>>() {
            @Override
            public final void accept(ArrayList<PodcastEntity> arrayList) {
                SubscriptionFragment subscriptionFragment = SubscriptionFragment.this;
                // Stored and handed to the adapter as one shared list, which toggleSortOrder later
                // sorts in place.
                List subscriptions = arrayList;
                subscriptionFragment.setSubscriptions(subscriptions);
                SubscriptionFragment.this.getAdapter().setPodcasts(subscriptions);
                // An empty map yields an empty list, which makes the no-subscription layout
                // visible; a non-empty result hides it again, so the placeholder follows every
                // reload.
                if (arrayList.size() == 0) {
                    // The load is disposed with the view, so the fragment still has its view when
                    // this runs.
                    LinearLayout linearLayout = (LinearLayout) SubscriptionFragment.this.findCachedView(R.id.layout_no_subscription);
                    Intrinsics.checkExpressionValueIsNotNull(linearLayout, "layout_no_subscription");
                    linearLayout.setVisibility(View.VISIBLE);
                    return;
                }
                LinearLayout linearLayout = (LinearLayout) SubscriptionFragment.this.findCachedView(R.id.layout_no_subscription);
                Intrinsics.checkExpressionValueIsNotNull(linearLayout, "layout_no_subscription");
                linearLayout.setVisibility(View.GONE);
            }
        }));
    }

    /**
     * Does nothing until setSubscribedActivity has supplied an activity, so the sort icon updates
     * only once an activity is attached.
     */
    private final void syncActivitySortState() {
        SubscribedActivity subscribedActivity = this.subscribedActivity;
        if (subscribedActivity != null) {
            subscribedActivity.updateSortIcon(this.sortDescending);
        }
    }

    @Override
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }

    // Reloads the list for the message ids registered in the constructor
    @Override
    public void onEvent(int msgId, Object data) {
        switch (msgId) {
            case 40000:
            case 40002:
            case 40003:
            case 40004:
            case 40006:
                loadSubscriptions();
            default:
        }
    }

    public final void setSubscribedActivity(SubscribedActivity subscribedActivity) {
        this.subscribedActivity = subscribedActivity;
    }

    public final void setSubscriptions(List<PodcastEntity> list) {
        this.subscriptions = list;
    }

    @Override
    public void clearViewCache() {
        // The null check covers a view destroyed before any lookup created the map.
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    public final PodcastAdAdapter getAdapter() {
        PodcastAdAdapter podcastAdAdapter = this.adapter;
        if (podcastAdAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
        }
        return podcastAdAdapter;
    }

    public final boolean isSortDescending() {
        return this.sortDescending;
    }

    public final SubscribedActivity getSubscribedActivity() {
        return this.subscribedActivity;
    }

    /**
     * Flips the order, updates the activity's sort icon, and re-sorts and re-submits the held list
     * if a load has finished, then persists the flag. Before the first load only the flag and the
     * preference change, and the next load sorts with the new order.
     */
    public final void toggleSortOrder() {
        this.sortDescending = !this.sortDescending;
        syncActivitySortState();
        List<PodcastEntity> subscriptions = this.subscriptions;
        if (subscriptions != null) {
            CollectionsKt.sortWith(subscriptions, this.sortDescending ? this.descComparator : this.ascComparator);
            PodcastAdAdapter podcastAdAdapter = this.adapter;
            if (podcastAdAdapter == null) {
                Intrinsics.throwUninitializedPropertyAccessException("adapter");
            }
            podcastAdAdapter.setPodcasts(subscriptions);
        }
        AppPrefs.setSubscriptionSort(this.sortDescending);
    }

    public final void reloadAll() {
        // Runs SaveNewEpisodesAction through the async helper, and starts the reload only after
        // that action completes.
        AppUtils.fromSupplierAsync(SaveNewEpisodesAction.INSTANCE).subscribe(new Consumer<Unit>() {
            @Override
            public final void accept(Unit unit) {
                SubscriptionFragment.refresh(SubscriptionFragment.this);
            }
        });
    }

    public final Comparator<PodcastEntity> getAscComparator() {
        return this.ascComparator;
    }

    public final Comparator<PodcastEntity> getDescComparator() {
        return this.descComparator;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        AppUtils.logMessage("subscribe onAttach");
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        AppUtils.logMessage("subscribe onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkParameterIsNotNull(layoutInflater, "inflater");
        AppUtils.logMessage("subscribe onCreateView");
        return layoutInflater.inflate(com.elremex.podcast.R.layout.fragment_subscription, viewGroup, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the cache here stops findCachedView from returning children of the destroyed
        // hierarchy once the view is recreated.
        clearViewCache();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, bundle);
        AppUtils.logMessage("subscribe onViewCreated");
        Context context = getContext();
        // Without a Context nothing below runs: the adapter stays unset and no load starts.
        if (context != null) {
            this.adapter = new PodcastAdAdapter(context);
            RecyclerView recyclerView = (RecyclerView) findCachedView(R.id.recycler);
            Intrinsics.checkExpressionValueIsNotNull(recyclerView, "recycler");
            PodcastAdAdapter podcastAdAdapter = this.adapter;
            if (podcastAdAdapter == null) {
                Intrinsics.throwUninitializedPropertyAccessException("adapter");
            }
            recyclerView.setAdapter(podcastAdAdapter);
            recyclerView = (RecyclerView) findCachedView(R.id.recycler);
            Intrinsics.checkExpressionValueIsNotNull(recyclerView, "recycler");
            recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            // Restored before loadSubscriptions so that the first sort already uses the saved
            // order, and then pushed to the activity's sort icon.
            this.sortDescending = AppPrefs.getSubscriptionSort();
            syncActivitySortState();
            ((TextView) findCachedView(R.id.btn_discover)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("btn discover ");
                    stringBuilder.append(SubscriptionFragment.this.getSubscribedActivity() == null);
                    AppUtils.logMessage(stringBuilder.toString());
                    SubscribedActivity activity = SubscriptionFragment.this.getSubscribedActivity();
                    if (activity != null) {
                        activity.finish();
                    }
                }
            });
            // Runs after the adapter is assigned, because the load callback calls getAdapter.
            loadSubscriptions();
            AdManager.INSTANCE.scheduleAdTimer();
        }
    }
}
