/*
 * Shows one episode row and keeps its title color in step with playback. bind colors the title by
 * comparing the episode with PlaybackController's current episode, and the handler for code 20000
 * recolors it when another episode starts. A click starts the episode, then hands the adapter's
 * whole episode list to the controller as the play list.
 */
package com.elremex.podcast.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.elremex.podcast.R
import com.elremex.podcast.common.format.TimeFormatter
import com.elremex.podcast.database.EpisodeEntity
import com.elremex.podcast.service.PlaybackController

class NewEpisodeViewHolder(item: View, private val context: Context) : EventViewHolder(item) {
    private var currentEpisode: EpisodeEntity? = null
    private val image: ImageView = item.findViewById(R.id.image)
    private val title: TextView = item.findViewById(R.id.title)
    private val author: TextView = item.findViewById(R.id.author)
    private val divider: View = item.findViewById(R.id.divider)
    private val date: TextView = item.findViewById(R.id.txt_date)
    private val duration: TextView = item.findViewById(R.id.txt_duration)

    init {
        // 20000: player started playing an episode
        msgIds.add(20000)
        registerEvents()
    }

    override fun onEvent(msg: Int, data: Any) {
        if (msg == 20000) {
            val episode = data as EpisodeEntity
            val color: Int
            // Only the row whose bound episode equals the event's episode gets colorPrimary; all
            // others fall back to the title color, which clears a highlight left from the previous
            // episode.
            color = if (currentEpisode != null && currentEpisode == episode) {
                ContextCompat.getColor(context, R.color.colorPrimary)
            } else {
                ContextCompat.getColor(context, R.color.color_primary_title)
            }
            title.setTextColor(color)
        }
    }

    override fun bind(position: Int, param: HashMap<String, Any>) {
        currentEpisode = param["data"] as EpisodeEntity
        val episode = currentEpisode

        if (episode != null) {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(episode.image, image)
            val color: Int
            color = if (episode == PlaybackController.getCurrentEpisode()) {
                ContextCompat.getColor(context, R.color.colorPrimary)
            } else {
                ContextCompat.getColor(context, R.color.color_primary_title)
            }
            title.setTextColor(color)
            title.text = episode.title
            val podcast = episode.podcast
            val name = podcast?.author ?: ""
            author.text = name
            date.text = TimeFormatter.formatDate(episode.pubDate)
            duration.text = episode.duration

            // A fresh listener per bind captures this bind's episode and map, so a recycled row
            // never plays the episode it showed before.
            itemView.setOnClickListener(EpisodeClickListener(episode, this, param))
        }

        val last = param["last"] as Boolean
        divider.visibility = if (last) View.GONE else View.VISIBLE
    }

    class EpisodeClickListener(val episode: EpisodeEntity, val holder: NewEpisodeViewHolder, val params: HashMap<String, Any>) : View.OnClickListener {
        override fun onClick(v: View?) {
            PlaybackController.playEpisode(episode)

            if (params.containsKey("list")) {
                // This is the adapter's own episodes list, the same object and not a copy, so it
                // holds only episodes and no ads.
                val episodes = params["list"] as ArrayList<EpisodeEntity>
                PlaybackController.playList(episodes)
            }
        }
    }
}
