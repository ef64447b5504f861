/*
 * Lists downloaded podcasts, with an optional header row at the top that carries the number of
 * downloads in progress. setPodcastsWithHeader builds the list. When the count is positive, it
 * first inserts a placeholder PodcastEntity with id -1 and the count as its second constructor
 * argument. getItemViewType returns 1 for that row and 0 otherwise, and createHolder maps 0 to
 * DownloadPodcastHolder and 1 to DownloadHeaderHolder. Each row, the header included, is bound
 * with a map of its entity and a last-row flag.
 */
package com.elremex.podcast.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elremex.podcast.BaseActivity;
import com.elremex.podcast.R;
import com.elremex.podcast.database.PodcastEntity;
import com.elremex.podcast.utils.Observer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class DownloadPodcastAdapter
  extends RecyclerView.Adapter
  implements Observer
{
  private final BaseActivity activity;
  private final ArrayList<PodcastEntity> podcasts;
  
  public DownloadPodcastAdapter(BaseActivity activity)
  {
    this.activity = activity;
    this.podcasts = new ArrayList();
  }
  
  public EventViewHolder createHolder(ViewGroup parent, int viewType)
  {
    EventViewHolder holder;
    if (viewType == 0)
    {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_download_podcast_item, parent, false);
      holder = new DownloadPodcastHolder(view, this.activity);
    }
    else
    {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_downloading_header, parent, false);
      holder = new DownloadHeaderHolder(view, this.activity);
    }
    return holder;
  }
  
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    return createHolder(parent, viewType);
  }
  
  @Override
  public int getItemCount()
  {
    return this.podcasts.size();
  }
  
  // The header is a placeholder entity with a negative id at position 0
  @Override
  public int getItemViewType(int position)
  {
    int type = 1;
    // Only position 0 can be a header. With a count of 2 the list is [placeholder(-1),
    // podcasts...], so position 0 yields 1 and every later position yields 0.
    if ((position != 0) || (this.podcasts.get(position).podcastId >= 0L)) {
      type = 0;
    }
    return type;
  }
  
  public void bindHolder(EventViewHolder holder, int position)
  {
    HashMap<String, Object> data = new HashMap<>();
    // The header row is bound the same way, passing its placeholder entity.
    data.put("podcast", this.podcasts.get(position));
    data.put("last", position == this.podcasts.size() - 1);
    holder.bind(position, data);
  }
  
  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
  {
    bindHolder((EventViewHolder)holder, position);
  }
  
  public final void setPodcastsWithHeader(int downloadingCount, List<? extends PodcastEntity> podcastList)
  {
    this.podcasts.clear();
    // A count of zero or below adds no header, so position 0 then holds a real podcast with a
    // non-negative id and gets type 0.
    if (downloadingCount > 0) {
      // The count is turned into a string and passed as the second constructor argument of the
      // placeholder; the header holder receives it through this entity.
      this.podcasts.add(new PodcastEntity(-1L, String.valueOf(downloadingCount), "", "", "", "", "", 0L, 0L, 0L, 0L));
    }
    this.podcasts.addAll(podcastList);
    notifyDataSetChanged();
  }
  
  @Override
  public void onEvent(int msg, Object data) {}
}
