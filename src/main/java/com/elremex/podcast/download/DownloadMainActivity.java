/*
 * Shows the podcasts that have complete downloads, under a header carrying the number of downloads
 * not yet complete. onCreate sets up the DownloadPodcastAdapter, calls loadDownloads and starts
 * the AdManager ad timer. loadDownloads runs DownloadGroupsLoader through
 * AppUtils.fromSupplierAsync. It sorts the podcasts by lastIndex, highest first, and hands them to
 * the adapter with the pending count. The same reload runs again whenever onEvent receives one of
 * the four message ids added in the constructor.
 */
package com.elremex.podcast.download;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elremex.materialiconlib.MaterialIconView;
import com.elremex.podcast.BaseActivity;
import com.elremex.podcast.R;
import com.elremex.podcast.adapter.DownloadPodcastAdapter;
import com.elremex.podcast.database.PodcastEntity;
import com.elremex.podcast.utils.AdManager;
import com.elremex.podcast.utils.AppUtils;

import java.util.HashMap;
import java.util.List;

import io.reactivex.functions.Consumer;
import kotlin.Metadata;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

@Metadata
public final class DownloadMainActivity extends BaseActivity {
    /**
     * Assigned in onCreate; reading it earlier through getAdapter throws.
     */
    public DownloadPodcastAdapter adapter;
    private HashMap viewCache;

    @Override
    public void onEvent(int msgId, Object data) {
        // Reloads for 30000, 30002, 30006 and 30007 and returns for any other id; 30006 and 30007
        // reach the reload by breaking out of the switch.
        if (msgId != 30000 && msgId != 30002) {
            switch (msgId) {
                case 30006:
                case 30007:
                    break;
                default:
                    return;
            }
        }
        loadDownloads();
    }

    @Override
    public View findCachedView(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(viewId));
        if (view != null) {
            return view;
        }
        View found = findViewById(viewId);
        this.viewCache.put(Integer.valueOf(viewId), found);
        return found;
    }

    /**
     * Registers the four ids that onEvent reloads on.
     */
    public DownloadMainActivity() {
        getMessages().add(Integer.valueOf(30000));
        getMessages().add(Integer.valueOf(30002));
        getMessages().add(Integer.valueOf(30006));
        getMessages().add(Integer.valueOf(30007));
    }

    public final DownloadPodcastAdapter getAdapter() {
        DownloadPodcastAdapter downloadPodcastAdapter = this.adapter;
        if (downloadPodcastAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
        }
        return downloadPodcastAdapter;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_download_main);
        this.adapter = new DownloadPodcastAdapter(this);
        RecyclerView recyclerView = (RecyclerView) findCachedView(R.id.recycler);
        Intrinsics.checkExpressionValueIsNotNull(recyclerView, "recycler");
        DownloadPodcastAdapter downloadPodcastAdapter = this.adapter;
        if (downloadPodcastAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
        }
        recyclerView.setAdapter(downloadPodcastAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        ((MaterialIconView) findCachedView(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                DownloadMainActivity.this.finish();
            }
        });
        // First load; later ones come from onEvent.
        loadDownloads();
        AdManager.INSTANCE.scheduleAdTimer();
    }

    private final void loadDownloads() {
        // Each call runs a full load from the database, and the subscriber replaces the adapter's
        // contents with the result.
        AppUtils.fromSupplierAsync(DownloadGroupsLoader.INSTANCE).subscribe(new Consumer<Pair<? extends List<PodcastEntity>, Integer>>() {
            @Override
            public final void accept(Pair<? extends List<PodcastEntity>, Integer> pair) {
                List list = pair.component1();
                int pendingCount = ((Number) pair.component2()).intValue();
                // Podcasts with lastIndex 2 and 5 are shown 5 then 2, so the podcast whose last
                // complete download sits furthest along getAllDownloads' order comes first.
                if (list.size() > 1) {
                    CollectionsKt.sortWith(list, new LastIndexComparator());
                }
                DownloadMainActivity.this.getAdapter().setPodcastsWithHeader(pendingCount, list);
            }
        });
    }
}
