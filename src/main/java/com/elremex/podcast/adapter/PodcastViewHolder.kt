/*
 * Fills a podcast row from the PodcastData passed under "podcast": artwork, names, and formatted
 * play and subscriber counts. Tapping the click area opens PodcastAlbumActivity for that podcast.
 * The "last" flag hides the divider under the final row.
 */
package com.elremex.podcast.adapter

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.elremex.podcast.BaseActivity
import com.elremex.podcast.R
import com.elremex.podcast.data.PodcastData
import com.elremex.podcast.podcast.PodcastAlbumActivity
import com.elremex.podcast.utils.AppUtils

class PodcastViewHolder(item: View, private val activity: BaseActivity) : EventViewHolder(item) {
    private val clickArea: View = item.findViewById(R.id.click)
    private val image: ImageView = item.findViewById(R.id.image)
    private val title: TextView = item.findViewById(R.id.title)
    private val author: TextView = item.findViewById(R.id.author)
    private val divider: View = item.findViewById(R.id.divider)
    private val playCount: TextView = item.findViewById(R.id.play_count)
    private val subscribeCount: TextView = item.findViewById(R.id.subscribe_count)

    override fun bind(position: Int, param: HashMap<String, Any>) {
        val podcast = param["podcast"] as PodcastData

        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(podcast.getArtworkUrl600(), image)
        title.text = podcast.getCollectionName()
        author.text = podcast.getArtistName()

        playCount.text = AppUtils.formatCount(podcast.getPlayCount().toLong())
        subscribeCount.text = AppUtils.formatCount(podcast.getSubCount().toLong())

        // The listener is rebuilt on each bind and captures that bind's podcast, so a recycled row
        // opens the podcast it currently shows.
        clickArea.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(activity, PodcastAlbumActivity::class.java)
                // Intent.putExtra takes an object like this only as Serializable or Parcelable, so
                // PodcastData has to be one of these.
                intent.putExtra("podcast", podcast)
                activity.startActivity(intent)
            }
        })

        val last = param["last"] as Boolean
        this.divider.visibility = if (last) View.GONE else View.VISIBLE
    }
}
