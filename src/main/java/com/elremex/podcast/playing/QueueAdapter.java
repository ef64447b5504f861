/*
 * Backs a RecyclerView with a list of Episode objects that it owns: each row inflates
 * item_queue_item into a QueueViewHolder that is given the activity, and binding hands the holder
 * the row index and a map holding that row's episode. The list changes through removeEpisode and
 * replaceItems, which also tell the RecyclerView what changed. The Observer callback does nothing.
 */
package com.elremex.podcast.playing;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import kotlin.jvm.internal.Intrinsics;

import com.elremex.podcast.BaseActivity;
import com.elremex.podcast.R;
import com.elremex.podcast.adapter.EventViewHolder;
import com.elremex.podcast.adapter.QueueViewHolder;
import com.elremex.podcast.database.Episode;
import com.elremex.podcast.utils.AppUtils;
import com.elremex.podcast.utils.Observer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class QueueAdapter extends RecyclerView.Adapter implements Observer {
	private final BaseActivity context;
	/**
	 * Created once in the constructor and never replaced; replaceItems refills this same list.
	 */
	private final ArrayList<Episode> itemList;

	@Override
	public void onEvent(int id, Object extra) {
	}

	@Override
	public int getItemCount() {
		return this.itemList.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		this.bindHolder((EventViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return this.createHolder(parent, viewType);
	}

	public EventViewHolder createHolder(ViewGroup parent, int viewType) {
		Intrinsics.checkParameterIsNotNull(parent, "parent");
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_queue_item, parent, false);
		Intrinsics.checkExpressionValueIsNotNull(view, "LayoutInflater.from(pare…ueue_item, parent, false)");
		return new QueueViewHolder(view, this.context);
	}

	/**
	 * Returns the live list, so changes made through it bypass the adapter's notify calls.
	 */
	public final ArrayList<Episode> getItemList() {
		return this.itemList;
	}

	public void bindHolder(EventViewHolder holder, int itemPosition) {
		Intrinsics.checkParameterIsNotNull(holder, "holder");
		// The holder receives the episode under the key "episode" in this map rather than as a
		// typed argument.
		HashMap data = (HashMap) (new HashMap());
		Map entries = (Map) data;
		Object episode = this.itemList.get(itemPosition);
		Intrinsics.checkExpressionValueIsNotNull(episode, "itemList[position]");
		entries.put("episode", episode);
		holder.bind(itemPosition, data);
	}

	public final void removeEpisode(Episode episode) {
		Intrinsics.checkParameterIsNotNull(episode, "episode");
		// The index is taken before removing, since removal shifts later items; an absent episode
		// gives -1, remove returns false and nothing is notified. With duplicates, indexOf and
		// remove both use the first match by equals.
		int index = this.itemList.indexOf(episode);
		AppUtils.logMessage("queue delete id = " + episode.episodeId + " index = " + index);
		if (this.itemList.remove(episode)) {
			this.notifyItemRemoved(index);
		}

	}

	public final void replaceItems(List<? extends Episode> list) {
		Intrinsics.checkParameterIsNotNull(list, "list");
		this.itemList.clear();
		this.itemList.addAll((Collection) list);
		// A full refresh, because the new contents may differ from the old at any position.
		this.notifyDataSetChanged();
	}

	public QueueAdapter(BaseActivity mContext) {
		super();
		Intrinsics.checkParameterIsNotNull(mContext, "mContext");
		this.context = mContext;
		this.itemList = new ArrayList<>();
	}
}
