/*
 * Shows in-progress downloads, with one DownloadItemHolder per Download built from
 * item_downloading_item. Rows are bound with a map holding the download under "downloading" and a
 * last-row flag. setDownloads replaces the contents of the owned list and removeDownloads drops
 * given entries, each followed by a full redraw. getDownloads exposes the same list instance.
 */
package com.elremex.podcast.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elremex.podcast.BaseActivity;
import com.elremex.podcast.R;
import com.elremex.podcast.database.Download;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class DownloadingAdapter
  extends RecyclerView.Adapter
{
  private final BaseActivity activity;
  /**
   * Callers that change the list obtained from getDownloads must notify the adapter themselves.
   */
  private final ArrayList<Download> downloads;
  
  public DownloadingAdapter(BaseActivity activity)
  {
    this.activity = activity;
    this.downloads = new ArrayList();
  }
  
  public EventViewHolder createHolder(ViewGroup parent, int viewType)
  {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_downloading_item, parent, false);
    return new DownloadItemHolder(view, this.activity);
  }
  
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    return createHolder(parent, viewType);
  }
  
  public final ArrayList<Download> getDownloads()
  {
    return this.downloads;
  }
  
  @Override
  public int getItemCount()
  {
    return this.downloads.size();
  }
  
  public void bindHolder(EventViewHolder holder, int position)
  {
    HashMap<String, Object> data = new HashMap<>();
    data.put("downloading", this.downloads.get(position));
    data.put("last", position == this.downloads.size() - 1);
    holder.bind(position, data);
  }
  
  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
  {
    bindHolder((EventViewHolder)holder, position);
  }
  
  public final void removeDownloads(List<? extends Download> downloads)
  {
    // removeAll matches entries with Download.equals; any download not present is ignored.
    this.downloads.removeAll(downloads);
    notifyDataSetChanged();
  }
  
  public final void setDownloads(List<? extends Download> list)
  {
    // Clears and refills in place, so the instance returned by getDownloads stays the one shown.
    this.downloads.clear();
    this.downloads.addAll(list);
    notifyDataSetChanged();
  }
}
