/*
 * Binds one listening-history row: cover image, title, author, date and played progress from the
 * "history" Episode. A click plays the episode and, if given, the "list" of episodes; delete
 * resets the stored progress to 0 on a background thread and sends id 50000 to ObserverRegistry
 * with the episode. Like the episode row, it subscribes to ids 20000, 20002 and 20003 and reacts
 * only when the payload or current episode equals the bound one. The "last" entry chooses which of
 * the two dividers is visible.
 */
package com.elremex.podcast.adapter

import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.elremex.materialiconlib.MaterialIconView
import com.elremex.podcast.BaseActivity
import com.elremex.podcast.R
import com.elremex.podcast.common.format.TimeFormatter
import com.elremex.podcast.database.Episode
import com.elremex.podcast.database.DatabaseHelper
import com.elremex.podcast.service.PlaybackController
import com.elremex.podcast.utils.ObserverRegistry
import com.nostra13.universalimageloader.core.ImageLoader
import java.util.HashMap
import kotlin.concurrent.thread

class HistoryViewHolder(itemView: View, mContext: BaseActivity) : EventViewHolder(itemView) {
    private var episode: Episode? = null
    private val activity: BaseActivity = mContext
    private val coverImage: ImageView = itemView.findViewById(R.id.image)
    private val titleView: TextView = itemView.findViewById(R.id.title)
    private val authorView: TextView = itemView.findViewById(R.id.author)
    private val dateView: TextView = itemView.findViewById(R.id.txt_date)
    val playedText: TextView = itemView.findViewById(R.id.txt_played)
    val playedIcon: MaterialIconView = itemView.findViewById(R.id.icon_played)
    private val deleteButton: View = itemView.findViewById(R.id.btn_delete)

    private val divider: View = itemView.findViewById(R.id.divider)
    private val divider2: View = itemView.findViewById(R.id.divider2)

    init {
        msgIds.add(20000)
        msgIds.add(20002)
        msgIds.add(20003)
        registerEvents()
    }

    /**
     * A null or different episode gives the default title colour; only an equal one gets
     * colorPrimary.
     */
    private fun updatePlayedColor(selected: Episode?) {
        titleView.setTextColor(ContextCompat.getColor(activity, if (episode != null && episode == selected) R.color.colorPrimary else R.color.color_primary_title))
    }

    override fun onEvent(msgId: Int, data: Any?) {
        when (msgId) {
            20000 -> {
                // The payload is cast to Episode, so a null or non-Episode payload fails the cast
                // before the colour check.
                updatePlayedColor(data as Episode)
            }
            20002 -> {
                PlaybackController.getCurrentEpisode()?.apply {
                    if (episode != null && episode == this) {
                        playedText.post {
                            playedText.visibility = View.VISIBLE
                            playedIcon.visibility = View.VISIBLE
                            PlayProgressHelper.bindProgress(activity, playedText, playedIcon, this)
                        }
                    }
                }
            }
            20003 -> {
                val completed = data as Episode
                if (episode != null && episode == completed) {
                    PlayProgressHelper.bindProgress(activity, playedText, playedIcon, completed)
                }
            }
        }
    }

    override fun bind(position: Int, param: HashMap<String, Any>) {
        // This row reads its episode under "history", while EpisodeViewHolder reads it under
        // "data".
        episode = param["history"] as Episode
        episode?.apply {
            ImageLoader.getInstance().displayImage(image, coverImage)
            titleView.text = title
            authorView.text = podcast?.author
            dateView.text = TimeFormatter.format(pubDate)
            // Progress is bound unconditionally here, whereas EpisodeViewHolder hides the
            // indicators when totalLength is 0.
            PlayProgressHelper.bindProgress(activity, playedText, playedIcon, this)
            itemView.setOnClickListener {
                // Inside apply, this is the Episode, not the holder.
                PlaybackController.playEpisode(this)
                if (param.containsKey("list")) {
                    val list: ArrayList<Episode> = param["list"] as ArrayList<Episode>
                    PlaybackController.playList(list)
                }
            }
            deleteButton.setOnClickListener {
                // Reset the stored progress off the main thread, then notify observers
                thread {
                    // Progress 0 is written by podcastId and episodeId, and observers are then
                    // notified from this background thread, not the UI thread.
                    DatabaseHelper.getInstance().updateEpisodeProgress(podcastId, episodeId, 0)
                    ObserverRegistry.notifyObservers(50000, this)
                }
            }
        }

        // This runs after the episode is set, so a rebound row takes its colour from the current
        // playback episode.
        updatePlayedColor(PlaybackController.getCurrentEpisode())
        // For example, 1 shows only the first divider and 2 only the second; any other value, or
        // no entry, leaves whatever visibility the recycled view had.
        when (param["last"]) {
            0 -> {
                divider.visibility = View.GONE
                divider2.visibility = View.GONE
            }
            1 -> {
                divider.visibility = View.VISIBLE
                divider2.visibility = View.GONE
            }
            2 -> {
                divider.visibility = View.GONE
                divider2.visibility = View.VISIBLE
            }
        }
    }
}
