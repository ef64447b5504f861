/*
 * Shows unread episodes from SubscriptionManager in a vertical list, newest first, and keeps the
 * list current through event messages. onViewCreated builds the adapter and loads the sorted list.
 * onEvent then passes download progress, episode removals and full reloads to that adapter, so it
 * relies on onViewCreated having run first. onDestroyView unregisters the events of each attached
 * row holder.
 */
package com.elremex.podcast.subscription

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.elremex.podcast.BaseFragment
import com.elremex.podcast.R
import com.elremex.podcast.adapter.NewEpisodeAdapter
import com.elremex.podcast.adapter.NewEpisodeViewHolder
import com.elremex.podcast.database.DownloadEntity
import com.elremex.podcast.database.EpisodeEntity
import com.elremex.podcast.utils.AdManager
import kotlinx.android.synthetic.main.fragment_new_episodes.*
import java.util.Comparator

class NewEpisodesFragment() : BaseFragment() {

    /**
     * Sorts episodes by descending pubDate by swapping the arguments to compareValues: for
     * pubDates 200 and 100, compareValues(100, 200) is negative, so the episode dated 200 comes
     * first.
     */
    class NewestFirstComparator : Comparator<EpisodeEntity> {
        override fun compare(o1: EpisodeEntity, o2: EpisodeEntity): Int {
            return compareValues(o2.pubDate, o1.pubDate)
        }
    }

    lateinit var adapter: NewEpisodeAdapter
    private val episodes = ArrayList<EpisodeEntity>()

    init {
        // episode event and download event
        messages.add(20003)
        messages.add(30007)
        messages.add(40000)
    }

    override fun onEvent(msgId: Int, data: Any?) {
        when (msgId) {
            // Each branch casts data to the type its id carries, so a mismatched payload throws a
            // ClassCastException.
            30007 -> adapter.updateDownloadProgress(data as DownloadEntity)
            20003 -> adapter.removeEpisode(data as EpisodeEntity)
            // A reload fetches and sorts a fresh list and does not touch the episodes field.
            40000 -> adapter.setEpisodes(SubscriptionManager.getUnreadEpisodes().sortedWith(NewestFirstComparator()))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_new_episodes, container, false)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Only rows currently attached to the recycler are visited, so these holders stop
        // receiving events once the view is gone.
        for (i in 0 until recycler.childCount) {
            val view = recycler.getChildAt(i)
            if (view != null) {
                val vh = recycler.getChildViewHolder(view)
                if (vh is NewEpisodeViewHolder) {
                    vh.unregisterEvents()
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = context
        if (context != null) {
            adapter = NewEpisodeAdapter(context)
            recycler.adapter = adapter
            recycler.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            episodes.addAll(SubscriptionManager.getUnreadEpisodes())
            if (episodes.size > 1) {
                episodes.sortWith(NewestFirstComparator())
            }
            adapter.setEpisodes(episodes)
            AdManager.scheduleAdTimer()
        }
    }
}
