/*
 * Backs an editable RecyclerView of downloaded episodes, building an EpisodeEditHolder for each
 * row from item_download_episode_item. Each bind passes the whole episode list, the last-row flag
 * and the current edit mode along with the position. Selection lives in each Episode's selected
 * field: setAllSelected writes it, and getSelectedEpisodes and the two queries read it. Callers
 * can collect the selected rows and then drop them with removeEpisodes. sortEpisodes reorders rows
 * by episodeId, and every mutator redraws the whole list.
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
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public final class DownloadEpisodeAdapter
  extends RecyclerView.Adapter
{
  private final BaseActivity activity;
  /**
   * Sent to every row on bind; setEditMode and setEpisodes both change it and rebind all rows.
   */
  private boolean editMode;
  private final ArrayList<Episode> episodes;
  
  public DownloadEpisodeAdapter(BaseActivity activity)
  {
    this.activity = activity;
    this.episodes = new ArrayList();
  }
  
  public EventViewHolder createHolder(ViewGroup parent, int viewType)
  {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_download_episode_item, parent, false);
    return new EpisodeEditHolder(view, this.activity);
  }
  
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    return createHolder(parent, viewType);
  }
  
  @Override
  public int getItemCount()
  {
    return this.episodes.size();
  }
  
  public void bindHolder(EventViewHolder holder, int position)
  {
    HashMap<String, Object> data = new HashMap<>();
    // The whole shared list goes into the map rather than the episode at this position, so the
    // holder gets every row's data plus its own position.
    data.put("list", this.episodes);
    data.put("last", position == this.episodes.size() - 1);
    data.put("edit_mode", this.editMode);
    holder.bind(position, data);
  }
  
  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
  {
    bindHolder((EventViewHolder)holder, position);
  }
  
  public final void setEditMode(boolean editMode)
  {
    this.editMode = editMode;
    notifyDataSetChanged();
  }
  
  public final void setEpisodes(List<? extends Episode> list, boolean editMode)
  {
    this.episodes.clear();
    this.episodes.addAll(list);
    this.editMode = editMode;
    notifyDataSetChanged();
  }
  
  public final void setAllSelected(boolean selected)
  {
    for (Episode episode : this.episodes) {
      episode.selected = selected;
    }
    notifyDataSetChanged();
  }
  
  public final boolean isAllSelected()
  {
    for (Episode episode : this.episodes) {
      if (!episode.selected) {
        return false;
      }
    }
    return true;
  }
  
  public final boolean isNoneSelected()
  {
    for (Episode episode : this.episodes) {
      if (episode.selected) {
        return false;
      }
    }
    return true;
  }
  
  public final List<Episode> getSelectedEpisodes()
  {
    // Builds a fresh list in adapter order, so the result stays intact when it is later passed to
    // removeEpisodes, which shrinks the adapter's own list.
    ArrayList<Episode> selectedEpisodes = new ArrayList<>();
    for (Episode episode : this.episodes) {
      if (episode.selected) {
        selectedEpisodes.add(episode);
      }
    }
    return selectedEpisodes;
  }
  
  public final void removeEpisodes(List<? extends Episode> list)
  {
    // removeAll matches with Episode.equals and removes every element equal to any entry of list;
    // entries not present are ignored.
    this.episodes.removeAll(list);
    notifyDataSetChanged();
  }
  
  /**
   * true sorts highest episodeId first, e.g. ids 5, 2, 9 become 9, 5, 2; false gives 2, 5, 9.
   */
  public final void sortEpisodes(boolean descending)
  {
    if (descending)
    {
      // Lists of zero or one element skip sorting but are still redrawn below.
      if (this.episodes.size() > 1) {
        Collections.sort(this.episodes, new DescendingComparator<Episode>());
      }
    }
    else
    {
      if (this.episodes.size() > 1) {
        Collections.sort(this.episodes, new AscendingComparator<Episode>());
      }
    }
    notifyDataSetChanged();
  }
}
