/*
 * Shows search results as one list: first the matching podcasts, then the guessed search terms.
 * setData replaces both lists together. Every position is split at podcastList.size():
 * getItemViewType uses this split to pick the view type, and bindHolder uses it to pick the data,
 * so the two must agree.
 */
package com.elremex.podcast.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elremex.podcast.BaseActivity;
import com.elremex.podcast.R;
import com.elremex.podcast.data.PodcastData;
import com.elremex.podcast.utils.Observer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class SearchAdapter
        extends RecyclerView.Adapter
        implements Observer {
    private final BaseActivity activity;
    private final ArrayList<PodcastData> podcastList;
    private final ArrayList<String> guessList;

    public SearchAdapter(BaseActivity baseActivity) {
        this.activity = baseActivity;
        this.podcastList = new ArrayList();
        this.guessList = new ArrayList();
    }

    public EventViewHolder createHolder(ViewGroup parent, int viewType) {
        EventViewHolder holder;
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_podcast_item, parent, false);
            holder = new PodcastViewHolder(view, this.activity);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_guess, parent, false);
            holder = new SearchViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onEvent(int event, Object data) {
    }

    // podcasts come first, followed by the guessed search terms
    public void bindHolder(EventViewHolder eventViewHolder, int position) {
        HashMap<String, Object> data = new HashMap<String, Object>();
        // Positions past the podcasts index into the guesses. With 3 podcasts and 2 guesses,
        // positions 3 and 4 read guesses 0 and 1.
        if (position < this.podcastList.size()) {
            data.put("podcast", this.podcastList.get(position));
        } else {
            data.put("search", this.guessList.get(position - this.podcastList.size()));
        }
        // Only the final row of the whole list is marked last, whether it is a podcast or a guess.
        data.put("last", position == this.getItemCount() - 1);
        eventViewHolder.bind(position, data);
    }

    /**
     * Replaces both lists at once, so the podcast and guess parts never mix results from different
     * searches.
     */
    public final void setData(List<? extends PodcastData> podcasts, List<String> guesses) {
        this.podcastList.clear();
        this.guessList.clear();
        this.podcastList.addAll(podcasts);
        this.guessList.addAll(guesses);
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.podcastList.size() + this.guessList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 uses the podcast layout and type 1 the guess layout, matching the split in
        // bindHolder.
        if (position < this.podcastList.size()) {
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
