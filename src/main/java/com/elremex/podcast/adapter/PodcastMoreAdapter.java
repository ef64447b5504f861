/*
 * Shows podcasts page by page, with an optional "more" row at the end. setData appends a page and
 * first removes any earlier placeholder. When showMore is set, it adds a placeholder with track id
 * -1. getItemViewType maps that placeholder to MoreViewHolder, whose bind asks observers for the
 * next page, which arrives through another setData call. clearPodcasts empties the list.
 */
package com.elremex.podcast.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elremex.podcast.BaseActivity;
import com.elremex.podcast.R;
import com.elremex.podcast.data.PodcastData;
import com.elremex.podcast.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class PodcastMoreAdapter
        extends RecyclerView.Adapter {
    private final BaseActivity activity;
    /**
     * Pages of podcasts added by setData, which may end in a placeholder with track id -1.
     */
    private final ArrayList<PodcastData> podcastList;

    public PodcastMoreAdapter(BaseActivity baseActivity) {
        this.activity = baseActivity;
        this.podcastList = new ArrayList();
    }

    public EventViewHolder createHolder(ViewGroup parent, int viewType) {
        EventViewHolder holder;
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_podcast_item, parent, false);
            holder = new PodcastViewHolder(view, this.activity);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_podcast_more, parent, false);
            holder = new MoreViewHolder(view, this.activity);
        }
        return holder;
    }

    public final void clearPodcasts() {
        this.podcastList.clear();
        this.notifyDataSetChanged();
    }

    public void bindHolder(EventViewHolder eventViewHolder, int position) {
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("podcast", this.podcastList.get(position));
        // True for the final row, which is the placeholder whenever one is shown.
        data.put("last", position == this.podcastList.size() - 1);
        eventViewHolder.bind(position, data);
    }

    /**
     * Appends instead of replacing. With 10 podcasts plus a placeholder (11 rows), a new page of
     * 10 first drops the placeholder and gives 20 rows, or 21 with showMore.
     */
    public final void setData(List<? extends PodcastData> list, boolean showMore) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("podcast more setdata add size ");
        stringBuilder.append(list.size());
        AppUtils.logMessage(stringBuilder.toString());
        // drop the previous "more" placeholder before appending
        if (this.podcastList.size() > 0) {
            long trackId = kotlin.collections.CollectionsKt.last(this.podcastList).getTrackId();
            if (trackId < 0L) {
                this.podcastList.remove(this.podcastList.size() - 1);
            }
        }
        this.podcastList.addAll(list);
        stringBuilder = new StringBuilder();
        stringBuilder.append("podcast more setdata size ");
        stringBuilder.append(this.podcastList.size());
        AppUtils.logMessage(stringBuilder.toString());
        if (showMore) {
            // an item with a negative track id is shown as the "more" row
            PodcastData placeholder = new PodcastData();
            placeholder.setTrackId(-1L);
            this.podcastList.add(placeholder);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.podcastList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Real podcasts have track ids of zero or more and use type 0. The placeholder uses type
        // 1, which is bound by MoreViewHolder.
        long trackId = this.podcastList.get(position).getTrackId();
        if (trackId >= 0L) {
            return 0;
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindHolder((EventViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return this.createHolder(viewGroup, viewType);
    }
}
