/*
 * Feeds a RecyclerView of batch-download rows from an owned list of episodes, building an
 * EpisodeHolder for each row from item_batch_download_item. Each row is bound with a map holding
 * its episode and whether it is the last row. Selection is stored in each Episode's hidden field:
 * setAllSelected writes it for every episode, and isAllSelected and isNoneSelected read it back.
 * Each mutator calls notifyDataSetChanged, so the whole list redraws.
 */
package com.elremex.podcast.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elremex.podcast.BaseActivity;
import com.elremex.podcast.R;
import com.elremex.podcast.database.Episode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class BatchDownloadAdapter
  extends RecyclerView.Adapter
{
  private final BaseActivity activity;
  /**
   * getEpisodes hands out this same instance, so callers that change it must notify the adapter
   * themselves.
   */
  private final ArrayList<Episode> episodes;
  
  public BatchDownloadAdapter(BaseActivity activity)
  {
    this.activity = activity;
    this.episodes = new ArrayList();
  }
  
  public EventViewHolder createHolder(ViewGroup parent, int viewType)
  {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_batch_download_item, parent, false);
    return new EpisodeHolder(view, this.activity);
  }
  
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    return createHolder(parent, viewType);
  }
  
  public final ArrayList<Episode> getEpisodes()
  {
    return this.episodes;
  }
  
  @Override
  public int getItemCount()
  {
    return this.episodes.size();
  }
  
  public void bindHolder(EventViewHolder holder, int position)
  {
    HashMap<String, Object> data = new HashMap<>();
    data.put("episode", this.episodes.get(position));
    // Lets the holder treat the final row differently; with 3 episodes this is true only at
    // position 2.
    data.put("last", position == this.episodes.size() - 1);
    holder.bind(position, data);
  }
  
  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
  {
    bindHolder((EventViewHolder)holder, position);
  }
  
  public final void setAllSelected(boolean selected)
  {
    for (Episode episode : this.episodes) {
      episode.hidden = selected;
    }
    notifyDataSetChanged();
  }
  
  public final void setEpisodes(List<? extends Episode> list)
  {
    // Clearing and refilling keeps the instance returned by getEpisodes valid instead of replacing
    // it.
    this.episodes.clear();
    this.episodes.addAll(list);
    notifyDataSetChanged();
  }
  
  /**
   * On an empty list both this and isNoneSelected return true.
   */
  public final boolean isAllSelected()
  {
    for (Episode episode : this.episodes) {
      if (!episode.hidden) {
        return false;
      }
    }
    return true;
  }
  
  public final boolean isNoneSelected()
  {
    for (Episode episode : this.episodes) {
      if (episode.hidden) {
        return false;
      }
    }
    return true;
  }
}
