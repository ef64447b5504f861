/*
 * Shows one queued episode with play and delete actions. bind stores the episode, sets the title
 * and applies the highlight, and the 20000 event reapplies the highlight against
 * PlaybackController's current episode. Tapping the row plays the episode at its queue index, and
 * the delete button removes it from the queue.
 */
package com.elremex.podcast.adapter

import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.TextView
import com.elremex.podcast.BaseActivity
import com.elremex.podcast.R
import com.elremex.podcast.database.EpisodeEntity
import com.elremex.podcast.service.PlaybackController

class QueueViewHolder(view: View, private val activity: BaseActivity) : EventViewHolder(view) {
    private var currentEpisode: EpisodeEntity? = null

    init {
        // 20000: player started playing an episode
        msgIds.add(20000)
        registerEvents()
    }

    private val titleView: TextView = itemView.findViewById(R.id.txt_title)
    private val deleteButton: View = itemView.findViewById(R.id.btn_delete)

    private fun highlightIfPlaying() {
        val playing = PlaybackController.getCurrentEpisode()
        // Before any bind, currentEpisode is null, so if nothing is playing either, the equality
        // holds and the row gets the highlight.
        if (currentEpisode == playing) {
            // Both branches set the text color and the background, so a recycled row that was
            // highlighted is fully reset.
            titleView.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary))
            itemView.setBackgroundResource(R.color.queue_playing_background)
        } else {
            titleView.setTextColor(ContextCompat.getColor(activity, R.color.color_primary_title))
            itemView.setBackgroundColor(Color.WHITE)
        }
    }

    override fun onEvent(msg: Int, data: Any) {
        if (msg == 20000) {
            highlightIfPlaying()
        }
    }

    override fun bind(position: Int, param: HashMap<String, Any>) {
        currentEpisode = param["episode"] as EpisodeEntity
        val episode = currentEpisode
        if (episode != null) {
            titleView.text = episode.title
            highlightIfPlaying()
            itemView.setOnClickListener(QueuePlayListener(episode))
            deleteButton.setOnClickListener(QueueDeleteListener(episode))
        }
    }

    class QueuePlayListener(val episode: EpisodeEntity) : View.OnClickListener {
        override fun onClick(v: View?) {
            // The index is looked up at click time, so changes to the queue since bind are taken
            // into account; an episode no longer queued gives -1 and the tap does nothing.
            val index = PlaybackController.indexOf(episode)
            if (index >= 0) {
                PlaybackController.playAt(index)
            }
        }
    }

    class QueueDeleteListener(val episode: EpisodeEntity) : View.OnClickListener {
        override fun onClick(v: View?) {
            PlaybackController.removeFromQueue(episode)
        }
    }
}
