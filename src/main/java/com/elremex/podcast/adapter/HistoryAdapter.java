/*
 * Shows the play history grouped under date headers. setData copies the episodes and sorts them by
 * playTime, newest first. rebuildItems then turns them into itemList, where header strings are
 * mixed in with the episodes. bindHolder tells each episode row whether another episode, a header
 * or nothing follows it. clearHistory asks for confirmation; when confirmed, it clears the
 * database through an async call and only then empties both in-memory lists.
 */
package com.elremex.podcast.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elremex.podcast.BaseActivity;
import com.elremex.podcast.R;
import com.elremex.podcast.database.DatabaseHelper;
import com.elremex.podcast.database.Download;
import com.elremex.podcast.database.Episode;
import com.elremex.podcast.utils.AppUtils;
import com.elremex.podcast.utils.DownloadUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public final class HistoryAdapter
        extends RecyclerView.Adapter {
    private final BaseActivity activity;
    /**
     * Rows as displayed: each section title string is followed by the episodes in that section.
     */
    private final ArrayList<Object> itemList;
    /**
     * Played episodes, kept sorted by playTime with the newest first; rebuildItems depends on this
     * order.
     */
    private final ArrayList<Episode> historyList;

    // groups the history under "Today", "Yesterday" and "Earlier" headers
    private void rebuildItems() {
        this.itemList.clear();
        // The boundary is computed once per rebuild, so sections stay as built until the next rebuild,
        // even across midnight.
        Calendar calendar = Calendar.getInstance();
        // start of the current day
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        String lastSection = "";
        for (Episode episode : this.historyList) {
            // Once "Earlier" is reached, every remaining episode is older because the list is
            // sorted newest first. So no further header is checked or added.
            if (!lastSection.equals("Earlier")) {
                String section;
                if (episode.playTime >= calendar.getTimeInMillis()) {
                    section = "Today";
                } else if (episode.playTime >= calendar.getTimeInMillis() - DateUtils.DAY_IN_MILLIS) {
                    section = "Yesterday";
                } else {
                    section = "Earlier";
                }
                // A header is added only when the section changes, so an empty section gets no
                // header. Plays at 09:00 today, 20:00 yesterday and three days ago give Today, e1,
                // Yesterday, e2, Earlier, e3.
                if (!section.equals(lastSection)) {
                    this.itemList.add(section);
                    this.itemList.add(episode);
                    lastSection = section;
                    continue;
                }
            }
            this.itemList.add(episode);
        }
        this.notifyDataSetChanged();
    }

    public EventViewHolder createHolder(ViewGroup parent, int viewType) {
        EventViewHolder holder;
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history_date, parent, false);
            holder = new DateViewHolder(view, this.activity);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history_item, parent, false);
            holder = new HistoryViewHolder(view, this.activity);
        }
        return holder;
    }

    public final ArrayList<Episode> getHistoryList() {
        return this.historyList;
    }

    public void bindHolder(EventViewHolder eventViewHolder, int position) {
        HashMap<String, Object> data = new HashMap<String, Object>();
        // Episode rows get the episode, the full history and a "last" code; header rows get only
        // their title string.
        if (this.getItemViewType(position) == 1) {
            data.put("history", this.itemList.get(position));
            data.put("list", this.historyList);
            // 2: last item, 0: followed by another episode, 1: followed by a date header
            int last = 1;
            if (position == this.itemList.size() - 1) {
                last = 2;
            } else if (this.itemList.get(position + 1) instanceof Episode) {
                last = 0;
            }
            data.put("last", last);
        } else {
            data.put("date", this.itemList.get(position));
        }
        eventViewHolder.bind(position, data);
    }

    /**
     * Copies the list, sorts it with the most recent first and regroups it. An empty list leaves
     * no rows.
     */
    public final void setData(List<? extends Episode> list) {
        this.historyList.clear();
        this.historyList.addAll(list);
        if (this.historyList.size() > 1) {
            kotlin.collections.CollectionsKt.sortWith(this.historyList, new HistoryDateComparator<Episode>());
        }
        this.rebuildItems();
    }

    public final ArrayList<Object> getItemList() {
        return this.itemList;
    }

    /**
     * Matches on both podcast id and episode id and updates only the first match. It does not
     * notify the adapter, so the row shows the file the next time it is bound.
     */
    public final void onDownloadUpdated(Download download) {
        for (Episode episode : this.historyList) {
            if (episode.podcastId != download.podcastId || episode.episodeId != download.episodeId)
                continue;
            episode.setFile(DownloadUtils.INSTANCE.getDownloadedFile(download.podcastId, download.episodeId));
            break;
        }
    }

    /**
     * Removing an episode keeps the order, so only the grouping is rebuilt.
     */
    public final void removeEpisode(Episode episode) {
        this.historyList.remove(episode);
        this.rebuildItems();
    }

    /**
     * Asks for confirmation only when there is history. The dialog gets ClearHistoryTask and
     * DoNothingAction as its two actions, with clear and cancel labels.
     */
    public final void clearHistory() {
        if (!this.historyList.isEmpty()) {
            AppUtils.showChoiceDialog(this.activity, R.string.clear_play_time_content,
                    new ClearHistoryTask(), DoNothingAction.instance, R.string.clear, R.string.cancel,
                    R.string.clear_play_time_title);
        }
    }

    @Override
    public int getItemCount() {
        return this.itemList.size();
    }

    // 1: episode, 0: date header
    @Override
    public int getItemViewType(int position) {
        boolean isEpisode = this.itemList.get(position) instanceof Episode;
        if (isEpisode) {
            return 1;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindHolder((EventViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return this.createHolder(viewGroup, viewType);
    }

    public HistoryAdapter(BaseActivity baseActivity) {
        this.activity = baseActivity;
        this.historyList = new ArrayList();
        this.itemList = new ArrayList();
    }

    // most recently played first
    public static final class HistoryDateComparator<T>
            implements Comparator<T> {
        @Override
        public final int compare(T o1, T o2) {
            return kotlin.comparisons.ComparisonsKt.compareValues(Long.valueOf(((Episode) o2).playTime), Long.valueOf(((Episode) o1).playTime));
        }
    }

    /**
     * Stateless singleton that clears the stored episodes through DatabaseHelper; ClearHistoryTask
     * runs it through AppUtils.fromSupplierAsync.
     */
    static final class ClearHistoryAction
            extends kotlin.jvm.internal.Lambda
            implements kotlin.jvm.functions.Function0 {
        public static final ClearHistoryAction instance;

        ClearHistoryAction() {
            super(0);
        }

        @Override
        public Object invoke() {
            this.clearDatabase();
            return kotlin.Unit.INSTANCE;
        }

        public final void clearDatabase() {
            DatabaseHelper.getInstance().clearEpisodes();
        }

        static {
            instance = new ClearHistoryAction();
        }
    }

    /**
     * Singleton action that returns without doing anything.
     */
    static final class DoNothingAction
            extends kotlin.jvm.internal.Lambda
            implements kotlin.jvm.functions.Function0 {
        public static final DoNothingAction instance;

        DoNothingAction() {
            super(0);
        }

        @Override
        public Object invoke() {
            this.doNothing();
            return kotlin.Unit.INSTANCE;
        }

        public final void doNothing() {
        }

        static {
            instance = new DoNothingAction();
        }
    }

    /**
     * Declared as an inner class so that its subscriber can reach this adapter's lists.
     */
    final class ClearHistoryTask
            extends kotlin.jvm.internal.Lambda
            implements kotlin.jvm.functions.Function0 {
        ClearHistoryTask() {
            super(0);
        }

        @Override
        public Object invoke() {
            this.subscribeClear();
            return kotlin.Unit.INSTANCE;
        }

        public final void subscribeClear() {
            // The in-memory lists are emptied only after the database clear emits its result, so
            // the screen keeps showing the history until then.
            AppUtils.fromSupplierAsync((kotlin.jvm.functions.Function0) ClearHistoryAction.instance).subscribe((io.reactivex.functions.Consumer) new io.reactivex.functions.Consumer<kotlin.Unit>() {
                @Override
                public final void accept(kotlin.Unit unit) {
                    HistoryAdapter.this.getHistoryList().clear();
                    HistoryAdapter.this.getItemList().clear();
                    HistoryAdapter.this.notifyDataSetChanged();
                }
            });
        }
    }
}
