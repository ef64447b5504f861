/*
 * Builds the rows for an episode screen: a header row, the podcast's episodes sorted by
 * publication date, and native ads placed at fixed slots. setData fills episodeList and itemList,
 * and on its first call with episodes it also requests ads. Each ad that loads is added to
 * nativeAdList on the UI thread and inserted into itemList. toggleOrder flips the stored order
 * preference, reverses episodeList and rebuilds itemList, putting the kept ads back in load order.
 * itemList is what the RecyclerView shows, while episodeList holds only episodes and is passed to
 * every holder with its row.
 */
package com.elremex.podcast.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elremex.podcast.BaseActivity;
import com.elremex.podcast.R;
import com.elremex.podcast.data.PodcastData;
import com.elremex.podcast.database.Episode;
import com.elremex.podcast.utils.AppPrefs;
import com.elremex.podcast.utils.AppUtils;
import com.elremex.podcast.utils.DownloadUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class EpisodeAdapter
        extends RecyclerView.Adapter {
    private final BaseActivity activity;
    /**
     * Number of episode rows between ads; together with adOffset it fixes every ad slot and how
     * many ads are requested.
     */
    private final int adInterval;
    private final int adOffset;
    /**
     * Rows as displayed: index 0 is the header, then episodes in the current order, with
     * UnifiedNativeAd objects mixed in. RecyclerView positions index into this list.
     */
    private final ArrayList<Object> itemList;
    /**
     * Episodes only, in display order; handed to every holder as "list" and reversed in place by
     * toggleOrder.
     */
    private final ArrayList<Episode> episodeList;
    /**
     * Ads in load order; an ad's index here is its slot number for insertAd.
     */
    private final ArrayList<UnifiedNativeAd> nativeAdList;
    /**
     * Set to false after the first ad request, so later setData calls do not load more ads.
     */
    private boolean needAds;
    private PodcastData podcastData;

    public EpisodeAdapter(BaseActivity activity) {
        this.activity = activity;
        this.adOffset = 3;
        this.adInterval = 8;
        this.itemList = new ArrayList();
        this.episodeList = new ArrayList();
        this.nativeAdList = new ArrayList();
        this.needAds = true;
    }

    // the n-th ad goes after the first adOffset items, then one after every adInterval items
    private final int insertAd(UnifiedNativeAd nativeAd, int adIndex) {
        // Each earlier ad shifts the later rows by one, hence the +1. With adOffset 3 and
        // adInterval 8, ads 0, 1 and 2 go to positions 3, 12 and 21. A position equal to the size
        // appends at the end.
        int position = this.adOffset + adIndex * (this.adInterval + 1);
        // A slot beyond the current end is not filled, and the ad then stays only in nativeAdList.
        // -1 then tells the caller that no row was inserted.
        if (position <= this.itemList.size()) {
            this.itemList.add(position, nativeAd);
            return position;
        }
        return -1;
    }

    public EventViewHolder createHolder(ViewGroup viewGroup, int viewType) {
        EventViewHolder holder;
        // The viewType values come from getItemViewType.
        if (viewType == 0) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_episode_header, viewGroup, false);
            holder = new EpisodeHeaderHolder(view, this.activity);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_admob_small, viewGroup, false);
            holder = new AdViewHolder(view, this.activity);
        } else {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_episode_item, viewGroup, false);
            holder = new EpisodeViewHolder(view, this.activity);
        }
        return holder;
    }

    public final ArrayList<UnifiedNativeAd> getNativeAds() {
        return this.nativeAdList;
    }

    /**
     * Refreshes the downloaded file of every episode with this id and redraws its row. The row is
     * found by its index in itemList, which also counts the header and the ads.
     */
    public final void updateEpisodeProgress(int episodeId) {
        Iterator<Episode> iterator = this.episodeList.iterator();
        while (iterator.hasNext()) {
            Episode episode = iterator.next();
            if (episode.episodeId != episodeId)
                continue;
            episode.setFile(DownloadUtils.INSTANCE.getDownloadedFile(episode.podcastId, episodeId));
            this.notifyItemChanged(this.itemList.indexOf(episode));
        }
    }

    public void bindHolder(EventViewHolder eventViewHolder, int position) {
        // Each holder gets its own row object under "data" and the whole ordered episode list
        // under "list".
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("data", this.itemList.get(position));
        data.put("list", this.episodeList);
        eventViewHolder.bind(position, data);
    }

    public final void setData(PodcastData podcastData, List<? extends Episode> list) {
        this.podcastData = podcastData;
        this.itemList.clear();
        this.episodeList.clear();
        if (!list.isEmpty()) {
            this.episodeList.addAll(list);
            if (this.episodeList.size() > 1) {
                // Sorts newest first by pubDate; a list with one episode needs no sort.
                kotlin.collections.CollectionsKt.sortWith(this.episodeList, new EpisodeComparator<Episode>());
            }
            // A stored per-track flag selects oldest-first order, which is made by reversing the
            // sorted list.
            boolean reversed = AppPrefs.getEpisodeFlag(podcastData.getTrackId());
            if (reversed) {
                kotlin.collections.CollectionsKt.reverse(this.episodeList);
            }
            // The header row is an Episode built from the episode count as text and 1 or 0 for the
            // reversed flag. It always sits at position 0.
            this.itemList.add(new Episode(String.valueOf(this.episodeList.size()), reversed ? 1L : 0L));
            this.itemList.addAll(this.episodeList);
            if (this.needAds) {
                // About one ad per adInterval rows, and at least one. For 20 episodes the list
                // holds 21 rows, so (21 + 5) / 8 = 3 ads; loadAds is capped at 5.
                int adCount = Math.max((this.itemList.size() + (this.adInterval - this.adOffset)) / this.adInterval, 1);
                new AdLoader.Builder(this.activity, this.activity.getString(R.string.admob_native_key))
                        .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                            @Override
                            public final void onUnifiedNativeAdLoaded(final UnifiedNativeAd unifiedNativeAd) {
                                BaseActivity baseActivity = getActivity();
                                if (baseActivity != null) {
                                    // Ad callbacks move to the UI thread before they change the
                                    // lists and notify the adapter.
                                    baseActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public final void run() {
                                            AppUtils.logMessage("native ad forUnifiedNativeAd");
                                            getNativeAds().add(unifiedNativeAd);
                                            // The ad just added is last in nativeAdList, so the
                                            // nth ad to load takes slot n.
                                            int position = insertAd(unifiedNativeAd, getNativeAds().size() - 1);
                                            if (position >= 0) {
                                                notifyItemInserted(position);
                                            }
                                        }
                                    });
                                }
                            }
                        })
                        .withAdListener(new AdLoadListener())
                        .build()
                        .loadAds(new AdRequest.Builder().build(), Math.min(adCount, 5));
                this.needAds = false;
            }
        }
        this.notifyDataSetChanged();
    }

    /**
     * Flips the stored order flag and reverses episodeList in place. It then rebuilds itemList
     * with a header for the new order and the kept ads at their slots. It does nothing until
     * setData has supplied podcast data.
     */
    public final void toggleOrder() {
        PodcastData podcastData = this.podcastData;
        if (podcastData != null) {
            this.itemList.clear();
            boolean reversed = AppPrefs.getEpisodeFlag(podcastData.getTrackId());
            AppPrefs.setEpisodeFlag(podcastData.getTrackId(), !reversed);
            this.itemList.add(new Episode(String.valueOf(this.episodeList.size()), !reversed ? 1L : 0L));
            kotlin.collections.CollectionsKt.reverse(this.episodeList);
            this.itemList.addAll(this.episodeList);
            int adIndex = 0;
            // insertAd skips slots past the end, so with few episodes some kept ads are not shown.
            for (UnifiedNativeAd nativeAd : this.nativeAdList) {
                this.insertAd(nativeAd, adIndex);
                ++adIndex;
            }
            this.notifyDataSetChanged();
        }
    }

    public final BaseActivity getActivity() {
        return this.activity;
    }

    @Override
    public int getItemCount() {
        return this.itemList.size();
    }

    // 0: header, 1: native ad, 2: episode
    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the header, whatever object it holds.
        if (position == 0) {
            return 0;
        }
        if (this.itemList.get(position) instanceof UnifiedNativeAd) {
            return 1;
        }
        return 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindHolder((EventViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return this.createHolder(viewGroup, viewType);
    }

    public static final class AdLoadListener
            extends AdListener {
        AdLoadListener() {
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            AppUtils.logMessage("native ad onAdFailedToLoad");
        }
    }

    // newest episodes first
    public static final class EpisodeComparator<T>
            implements Comparator<T> {
        @Override
        public final int compare(T o1, T o2) {
            // The arguments are swapped (o2 against o1), which gives descending pubDate.
            return kotlin.comparisons.ComparisonsKt.compareValues(Long.valueOf(((Episode) o2).pubDate), Long.valueOf(((Episode) o1).pubDate));
        }
    }

}
