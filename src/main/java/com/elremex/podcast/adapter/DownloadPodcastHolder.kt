/*
 * Binds one downloaded-podcast row from the PodcastEntity stored under "podcast" in the param map,
 * showing its cover, title, author, total download size and episode count. Tapping the row opens
 * DownloadEpisodeActivity for that podcast and passes along the ids of its downloaded episodes.
 * The delete button hands the podcast id to the album-delete dialog in DownloadUtils.
 */
package com.elremex.podcast.adapter

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.elremex.podcast.BaseActivity
import com.elremex.podcast.R
import com.elremex.podcast.database.PodcastEntity
import com.elremex.podcast.download.DownloadEpisodeActivity
import com.elremex.podcast.utils.AppUtils
import com.elremex.podcast.utils.DownloadUtils
import com.nostra13.universalimageloader.core.ImageLoader
import java.util.ArrayList
import java.util.HashMap

class DownloadPodcastHolder(itemView: View, private val context: BaseActivity) :
    EventViewHolder(itemView) {

  private val clickView: View = itemView.findViewById(R.id.click)
  private val coverImage: ImageView = itemView.findViewById(R.id.image)
  private val titleView: TextView = itemView.findViewById(R.id.title)
  private val authorView: TextView = itemView.findViewById(R.id.author)
  private val dividerView: View = itemView.findViewById(R.id.divider)
  private val storageView: TextView = itemView.findViewById(R.id.download_storage)
  private val episodeCountView: TextView = itemView.findViewById(R.id.episode_count)
  private val deleteButton: View = itemView.findViewById(R.id.btn_delete)

  override fun bind(position: Int, param: HashMap<String, Any?>) {

    val data = param["podcast"] as PodcastEntity
    ImageLoader.getInstance().displayImage(data.coverUrl, coverImage)
    titleView.text = data.title
    authorView.text = data.author
    storageView.text = AppUtils.formatSize(data.downloadSize)
    val count = data.episodeCount
    // Only counts above 1 take the plural, so 2 shows "2 Episodes" and 1 shows "1 Episode".
    episodeCountView.text = "$count ${if (count > 1) "Episodes" else "Episode"}"

    clickView.setOnClickListener(View.OnClickListener {
      val toDetail = Intent(context, DownloadEpisodeActivity::class.java)
      toDetail.putExtra("podcastId", data.podcastId)
      toDetail.putExtra("podcastTitle", data.title)
      // putIntegerArrayListExtra needs an ArrayList of Int, so the episode ids of data.downloads
      // are copied into one in download order.
      val list = ArrayList<Int>()
      for (downloadEntity in data.downloads) {
        list.add(downloadEntity.episodeId)
      }
      toDetail.putIntegerArrayListExtra("downloadList", list)
      context.startActivity(toDetail)
    })

    deleteButton.setOnClickListener {
      // Both listeners are replaced on every bind, so a recycled row always acts on the podcast it
      // currently shows.
      DownloadUtils.showDeleteAlbumDialog(context, data.podcastId)
    }

    // The divider is hidden only on the last row; a missing "last" entry makes this cast throw.
    dividerView.visibility = if (param["last"] as Boolean) View.GONE else View.VISIBLE

  }
}
