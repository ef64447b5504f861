/*
 * Shows podcast subscriptions with native ads mixed into the same list. podcastItems holds both
 * PodcastEntity rows and UnifiedNativeAd rows; getItemViewType tells them apart by type, and
 * createHolder builds the matching PodcastItemHolder or AdViewHolder. setPodcasts fills the list
 * and, on the first non-empty call, starts one AdLoader request. Each ad that arrives is kept in
 * nativeAds and inserted at a slot computed from its arrival order, followed by
 * notifyItemInserted. Later setPodcasts calls rebuild the rows from podcasts alone, so earlier ads
 * leave the visible list.
 */
package com.elremex.podcast.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elremex.podcast.R;
import com.elremex.podcast.database.PodcastEntity;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class PodcastAdAdapter
  extends RecyclerView.Adapter
{
  private final int adInterval;
  private boolean adsEnabled;
  private final Context context;
  private final int firstAdPosition;
  private final ArrayList<UnifiedNativeAd> nativeAds;
  private final ArrayList<Object> podcastItems;
  
  public PodcastAdAdapter(Context context)
  {
    this.context = context;
    this.firstAdPosition = 3;
    this.adInterval = 8;
    this.adsEnabled = true;
    this.podcastItems = new ArrayList();
    this.nativeAds = new ArrayList();
  }
  
  // Ads go after the first items and then after every adInterval items
  private final int insertAd(UnifiedNativeAd ad, int adIndex)
  {
    // With firstAdPosition 3 and adInterval 8, ad 0 goes to 3, ad 1 to 12 and ad 2 to 21. The +1
    // accounts for the slot each earlier ad takes, leaving 8 podcasts between ads.
    int position = this.firstAdPosition + adIndex * (this.adInterval + 1);
    // A position equal to the size appends. Past that, the ad stays in nativeAds but is not added
    // to the rows.
    // -1 then tells the caller that no row was inserted.
    if (position <= this.podcastItems.size()) {
      this.podcastItems.add(position, ad);
      return position;
    }
    return -1;
  }
  
  public EventViewHolder createHolder(ViewGroup parent, int viewType)
  {
    EventViewHolder holder;
    if (viewType == 0)
    {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_subscription_item, parent, false);
      holder = new PodcastItemHolder(view, this.context);
    }
    else
    {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_admob_small, parent, false);
      holder = new AdViewHolder(view, this.context);
    }
    return holder;
  }
  
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    return createHolder(parent, viewType);
  }
  
  public final ArrayList<UnifiedNativeAd> getNativeAds()
  {
    return this.nativeAds;
  }
  
  public void bindHolder(EventViewHolder holder, int position)
  {
    HashMap<String, Object> data = new HashMap<>();
    // Either a PodcastEntity or a UnifiedNativeAd, matching this position's view type.
    data.put("data", this.podcastItems.get(position));
    data.put("last", position == this.podcastItems.size() - 1);
    holder.bind(position, data);
  }
  
  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
  {
    bindHolder((EventViewHolder)holder, position);
  }
  
  @Override
  public int getItemCount()
  {
    return this.podcastItems.size();
  }
  
  public final void setPodcasts(List<? extends PodcastEntity> list)
  {
    this.podcastItems.clear();
    this.podcastItems.addAll(list);
    // Native ads are requested only once, at most five of them
    if ((!list.isEmpty()) && (this.adsEnabled))
    {
      // For 20 podcasts: (20 + 5) / 8 = 3 ads. For 2 podcasts: (2 + 5) / 8 = 0, which the clamp
      // below raises to 1.
      int adCount = (this.podcastItems.size() + (this.adInterval - this.firstAdPosition)) / this.adInterval;
      adCount = Math.min(Math.max(adCount, 1), 5);
      new AdLoader.Builder(this.context, this.context.getString(R.string.admob_native_key))
        .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener()
        {
          @Override
          public final void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd)
          {
            PodcastAdAdapter.this.getNativeAds().add(unifiedNativeAd);
            PodcastAdAdapter adapter = PodcastAdAdapter.this;
            // The index is the ad's arrival order, taken after adding it to nativeAds, so the
            // first ad gets index 0 and position 3.
            int position = adapter.insertAd(unifiedNativeAd, adapter.getNativeAds().size() - 1);
            if (position >= 0) {
              adapter.notifyItemInserted(position);
            }
          }
        })
        .withAdListener(new NativeAdListener())
        .build()
        .loadAds(new AdRequest.Builder().build(), adCount);
      // Cleared before any ad arrives. Ads that load after a later setPodcasts call are placed
      // into that newer list.
      this.adsEnabled = false;
    }
    // Redraws everything now; ads arriving afterwards announce themselves with notifyItemInserted
    // instead.
    notifyDataSetChanged();
  }
  
  // 0 = podcast item, 1 = native ad
  @Override
  public int getItemViewType(int position)
  {
    int type;
    // Anything that is not a PodcastEntity is treated as an ad row.
    if ((this.podcastItems.get(position) instanceof PodcastEntity)) {
      type = 0;
    } else {
      type = 1;
    }
    return type;
  }
}
