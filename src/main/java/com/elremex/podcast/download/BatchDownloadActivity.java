/*
 * Lets the user pick episodes of one podcast, given by the "podcastId" intent extra, that have no
 * download yet, and request them all in one DownloadUtils call. onCreate wires the views, builds
 * the BatchDownloadAdapter and fills it from UndownloadedEpisodesLoader through
 * AppUtils.fromSupplierAsync. The select-all box drives the adapter through onCheckedChanged, and
 * its click also broadcasts message 30009. onEvent answers that message by reading the adapter's
 * selection back into the box and the download button. The adapter field must be assigned in
 * onCreate before any of these callbacks read it, since each of them throws while it is null.
 */
package com.elremex.podcast.download;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.elremex.materialiconlib.MaterialIconView;
import com.elremex.podcast.BaseActivity;
import com.elremex.podcast.R;
import com.elremex.podcast.adapter.BatchDownloadAdapter;
import com.elremex.podcast.database.Episode;
import com.elremex.podcast.utils.AppUtils;
import com.elremex.podcast.utils.DownloadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import io.reactivex.functions.Consumer;
import kotlin.Metadata;
import kotlin.jvm.internal.Intrinsics;

@Metadata
public final class BatchDownloadActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    /**
     * Assigned once in onCreate; until then every read through getAdapter, onEvent or
     * onCheckedChanged throws.
     */
    public BatchDownloadAdapter adapter;
    /**
     * Maps a view id to the view found for it; findCachedView creates it on first use.
     */
    private HashMap viewCache;

    @Override
    public void onEvent(int msgId, Object data) {
        // Only message 30009 is handled; any other id does nothing.
        if (msgId == 30009) {
            BatchDownloadAdapter adapter = this.adapter;
            if (adapter == null) {
                Intrinsics.throwUninitializedPropertyAccessException("adapter");
            }
            // With nothing selected the box is cleared and the download button disabled, so it
            // cannot be pressed with an empty selection.
            if (adapter.isNoneSelected()) {
                // Detach the listener so that syncing the box does not select or clear every item
                ((CheckBox) findCachedView(R.id.select_all_checkbox)).setOnCheckedChangeListener(null);
                CheckBox checkBox = (CheckBox) findCachedView(R.id.select_all_checkbox);
                Intrinsics.checkExpressionValueIsNotNull(checkBox, "select_all_checkbox");
                checkBox.setChecked(false);
                ((CheckBox) findCachedView(R.id.select_all_checkbox)).setOnCheckedChangeListener(this);
                TextView textView = (TextView) findCachedView(R.id.btn_download_all);
                Intrinsics.checkExpressionValueIsNotNull(textView, "btn_download_all");
                textView.setEnabled(false);
                return;
            }
            // With some or all items selected the button is enabled either way, and the box shows
            // checked only when every item is.
            if (adapter.isAllSelected()) {
                ((CheckBox) findCachedView(R.id.select_all_checkbox)).setOnCheckedChangeListener(null);
                CheckBox checkBox = (CheckBox) findCachedView(R.id.select_all_checkbox);
                Intrinsics.checkExpressionValueIsNotNull(checkBox, "select_all_checkbox");
                checkBox.setChecked(true);
            } else {
                ((CheckBox) findCachedView(R.id.select_all_checkbox)).setOnCheckedChangeListener(null);
                CheckBox checkBox = (CheckBox) findCachedView(R.id.select_all_checkbox);
                Intrinsics.checkExpressionValueIsNotNull(checkBox, "select_all_checkbox");
                checkBox.setChecked(false);
            }
            ((CheckBox) findCachedView(R.id.select_all_checkbox)).setOnCheckedChangeListener(this);
            TextView textView = (TextView) findCachedView(R.id.btn_download_all);
            Intrinsics.checkExpressionValueIsNotNull(textView, "btn_download_all");
            textView.setEnabled(true);
        }
    }

    @Override
    public View findCachedView(int viewId) {
        // Built lazily, so the first lookup of an id costs one findViewById call and later ones
        // are map hits.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(viewId));
        // A null from findViewById is stored too, but get returns null for it, so that id is
        // looked up again on every call.
        if (view != null) {
            return view;
        }
        View found = findViewById(viewId);
        this.viewCache.put(Integer.valueOf(viewId), found);
        return found;
    }

    public BatchDownloadActivity() {
        // Adds 30009 to the list from getMessages(); onEvent ignores every other id.
        getMessages().add(Integer.valueOf(30009));
    }

    /**
     * Returns the adapter, or throws UninitializedPropertyAccessException if onCreate has not
     * assigned it yet.
     */
    public final BatchDownloadAdapter getAdapter() {
        BatchDownloadAdapter batchDownloadAdapter = this.adapter;
        if (batchDownloadAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
        }
        return batchDownloadAdapter;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_batch_download);
        ((MaterialIconView) findCachedView(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                BatchDownloadActivity.this.finish();
            }
        });
        ((CheckBox) findCachedView(R.id.select_all_checkbox)).setOnCheckedChangeListener(this);
        ((CheckBox) findCachedView(R.id.select_all_checkbox)).setOnClickListener(SelectAllClickListener.INSTANCE);
        ((TextView) findCachedView(R.id.btn_download_all)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Only episodes whose hidden field is true are passed to requestDownloads; the
                // activity closes right after the toast.
                List<Episode> selected = new ArrayList<>();
                for (Episode episode : BatchDownloadActivity.this.getAdapter().getEpisodes()) {
                    if (episode.hidden) {
                        selected.add(episode);
                    }
                }
                DownloadUtils.INSTANCE.requestDownloads(BatchDownloadActivity.this, selected);
                Toast.makeText(BatchDownloadActivity.this, "Downloading...", Toast.LENGTH_SHORT).show();
                BatchDownloadActivity.this.finish();
            }
        });
        this.adapter = new BatchDownloadAdapter(this);
        RecyclerView recyclerView = (RecyclerView) findCachedView(R.id.recycler);
        Intrinsics.checkExpressionValueIsNotNull(recyclerView, "recycler");
        BatchDownloadAdapter batchDownloadAdapter = this.adapter;
        if (batchDownloadAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
        }
        recyclerView.setAdapter(batchDownloadAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // A missing "podcastId" extra gives -1, which is passed to the loader unchanged.
        AppUtils.fromSupplierAsync(new UndownloadedEpisodesLoader(getIntent().getLongExtra("podcastId", -1))).subscribe(new Consumer<List<Episode>>() {
            @Override
            public final void accept(List<Episode> list) {
                BatchDownloadAdapter batchDownloadAdapter = BatchDownloadActivity.this.getAdapter();
                Intrinsics.checkExpressionValueIsNotNull(list, "it");
                batchDownloadAdapter.setEpisodes(list);
                TextView textView = (TextView) BatchDownloadActivity.this.findCachedView(R.id.txt_title);
                Intrinsics.checkExpressionValueIsNotNull(textView, "txt_title");
                // The title is plural only for more than one episode: 0 gives "0 episode", 1 gives
                // "1 episode", 2 gives "2 episodes".
                textView.setText(list.size() + " " + (list.size() > 1 ? "episodes" : "episode"));
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        BatchDownloadAdapter batchDownloadAdapter = this.adapter;
        if (batchDownloadAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
        }
        if (batchDownloadAdapter != null) {
            batchDownloadAdapter.setAllSelected(isChecked);
        }
    }
}
