/*
 * Binds a subscribed-podcast row from the PodcastEntity stored under "data", showing its cover,
 * title, author, formatted play and subscriber counts, and a topping label when topping is
 * positive. A corner badge counts this podcast's new episodes from
 * SubscriptionManager.newEpisodeMap. Tapping the row copies the entity's fields into a PodcastData
 * and opens PodcastAlbumActivity with it under "podcast". The menu button broadcasts event 40005
 * with the entity.
 */
package com.elremex.podcast.adapter

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.elremex.podcast.R
import com.elremex.podcast.data.PodcastData
import com.elremex.podcast.database.EpisodeEntity
import com.elremex.podcast.database.PodcastEntity
import com.elremex.podcast.podcast.PodcastAlbumActivity
import com.elremex.podcast.subscription.SubscriptionManager
import com.elremex.podcast.utils.AppUtils
import com.elremex.podcast.utils.ObserverRegistry
import com.nostra13.universalimageloader.core.ImageLoader
import java.util.HashMap

class PodcastItemHolder(itemView: View, private val context: Context) :
  EventViewHolder(itemView) {

  private val clickView: View = itemView.findViewById(R.id.click)
  private val coverImage: ImageView = itemView.findViewById(R.id.image)
  private val titleView: TextView = itemView.findViewById(R.id.title)
  private val authorView: TextView = itemView.findViewById(R.id.author)
  private val dividerView: View = itemView.findViewById(R.id.divider)
  private val playCountView: TextView = itemView.findViewById(R.id.play_count)
  private val subscribeCountView: TextView = itemView.findViewById(R.id.subscribe_count)
  private val menuButton: View = itemView.findViewById(R.id.btn_menu)
  private val toppingView: TextView = itemView.findViewById(R.id.txt_topping)
  private val cornerView: TextView = itemView.findViewById(R.id.txt_corner)

  override fun bind(position: Int, param: HashMap<String, Any?>) {

    val podcast = param["data"] as PodcastEntity
    ImageLoader.getInstance().displayImage(podcast.coverUrl, coverImage)
    titleView.text = podcast.title
    authorView.text = podcast.author
    playCountView.text = AppUtils.formatCount(podcast.playCount)
    subscribeCountView.text = AppUtils.formatCount(podcast.subCount)
    toppingView.visibility = if (podcast.topping > 0) View.VISIBLE else View.GONE

    // The badge is hidden first so a recycled row does not keep the previous podcast's count when
    // this one has no new episodes.
    cornerView.visibility = View.GONE
    val episodes: List<EpisodeEntity>? = SubscriptionManager.newEpisodeMap[podcast.podcastId]
    if (!episodes.isNullOrEmpty()) {
      // number of episodes neither played to the end nor cleared
      val newCount: Int = episodes.map { if (it.playComplete || it.cleared) 0 else 1 }.reduce { acc, i -> acc + i }
      // If every listed episode is played or cleared, the count is 0 and the badge stays hidden.
      if (newCount > 0) {
        cornerView.visibility = View.VISIBLE
        cornerView.text = newCount.toString()
      }
    }
    clickView.setOnClickListener {
          val toDetail = Intent(context, PodcastAlbumActivity::class.java)
          val data = PodcastData()
          // The entity's podcastId becomes the PodcastData trackId, and its cover, author and
          // title map to artworkUrl600, artistName and collectionName.
          data.trackId = podcast.podcastId
          data.artworkUrl600 = podcast.coverUrl
          data.artistName = podcast.author
          data.collectionName = podcast.title
          data.description = podcast.description
          data.feedUrl = podcast.feedUrl
          data.playCount = podcast.playCount
          data.subCount = podcast.subCount

          toDetail.putExtra("podcast", data)
          context.startActivity(toDetail)
        }

    menuButton.setOnClickListener(View.OnClickListener {
      // Observers of 40005 get the bound PodcastEntity as the event data.
      ObserverRegistry.notifyObservers(40005, podcast)
    })

    // The divider is hidden only on the last row; a missing "last" entry makes this cast throw.
    dividerView.visibility = if (param["last"] as Boolean) View.GONE else View.VISIBLE

  }
}
