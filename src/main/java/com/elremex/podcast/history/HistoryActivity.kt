/*
 * Shows the stored listening history in a vertical list and keeps it in step with events that
 * remove an episode or update a download. onCreate builds the adapter and loads every episode
 * through AppUtils.fromSupplierAsync, attaching each one's podcast and downloaded file before
 * handing the list to adapter.setData. onEvent changes the same adapter, so it must not run before
 * onCreate assigns it.
 */
package com.elremex.podcast.history

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.elremex.podcast.BaseActivity
import com.elremex.podcast.R
import com.elremex.podcast.adapter.HistoryAdapter
import com.elremex.podcast.adapter.HistoryViewHolder
import com.elremex.podcast.database.DatabaseHelper
import com.elremex.podcast.database.DownloadEntity
import com.elremex.podcast.database.EpisodeEntity
import com.elremex.podcast.database.PodcastEntity
import com.elremex.podcast.utils.AppUtils
import com.elremex.podcast.utils.DownloadUtils
import com.elremex.podcast.utils.FlurryHelper
import kotlinx.android.synthetic.main.activity_history.*

class HistoryActivity : BaseActivity() {

    init {
        // event ids handled in onEvent
        messages.add(30007)
        messages.add(50000)
    }

    // lateinit: an event that arrives before onCreate assigns this would throw
    // UninitializedPropertyAccessException.
    lateinit var adapter: HistoryAdapter
    override fun onEvent(what: Int, data: Any?) {
        when (what) {
            // Each event id has its own payload type: 50000 carries an EpisodeEntity and 30007
            // carries a DownloadEntity, so the casts fail if the payload type differs.
            50000 -> adapter.removeEpisode(data as EpisodeEntity)
            30007 -> adapter.onDownloadUpdated(data  as DownloadEntity)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history)

        btn_back.setOnClickListener {
            finish()
        }
        btn_clear.setOnClickListener {
            adapter.clearHistory()
            FlurryHelper.trackFirstUse("History", "Clear")
        }

        adapter =  HistoryAdapter(this)
        recycler.adapter = adapter
        recycler.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        AppUtils.fromSupplierAsync {
            val history = DatabaseHelper.getInstance().getAllEpisodes()
            // Caches podcasts by id so each podcast is read once, however many of its episodes are
            // listed; for example, 10 episodes from 2 podcasts make 2 getPodcast calls.
            val podcastMap = HashMap<Long, PodcastEntity>()
            history.forEach {
                if (!podcastMap.containsKey(it.podcastId)) {
                    podcastMap[it.podcastId] = DatabaseHelper.getInstance().getPodcast(it.podcastId)
                }
                it.podcast = podcastMap[it.podcastId]
                it.file = DownloadUtils.getDownloadedFile(it.podcastId, it.episodeId)
            }
            history
        }.subscribe { t -> adapter.setData(t) }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Visits only the child views attached at destroy time and tells each HistoryViewHolder to
        // unregister its events.
        for (i in 0 until recycler.childCount) {
            recycler.getChildAt(i)?.let {
                val viewHolder = recycler.getChildViewHolder(it)
                if (viewHolder is HistoryViewHolder) {
                    viewHolder.unregisterEvents()
                }
            }
        }
    }
}
