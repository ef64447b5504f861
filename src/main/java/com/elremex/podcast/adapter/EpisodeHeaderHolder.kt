/*
 * Binds the episode list header from an EpisodeEntity in the bind map. Its title serves as the
 * count text and its podcastId as the sort-direction flag. The sort and download-all buttons are
 * wired to shared listener objects.
 */
package com.elremex.podcast.adapter

import android.view.View
import android.widget.TextView
import com.elremex.materialiconlib.MaterialIconView
import com.elremex.materialiconlib.MaterialIcons.MaterialIcon
import com.elremex.podcast.BaseActivity
import com.elremex.podcast.R
import com.elremex.podcast.database.EpisodeEntity
import java.util.HashMap

class EpisodeHeaderHolder(itemView: View, private val activity: BaseActivity) : EventViewHolder(itemView) {

    private val titleView = itemView.findViewById<TextView>(R.id.txt_title)
    private val sortButton = itemView.findViewById<MaterialIconView>(R.id.btn_sort)
    private val downloadAllButton = itemView.findViewById<View>(R.id.btn_download_all)

    override fun bind(position: Int, param: HashMap<String, Any?>) {
        val episode = param["data"] as EpisodeEntity
        // For example, a title of "12" displays "12 episodes".
        titleView.text = "${episode.title} episodes"
        // A podcastId of 0 shows the down-sort icon; any other value shows the up-sort icon.
        sortButton.setIcon(if (episode.podcastId == 0L) MaterialIcon.download_sort_down else MaterialIcon.download_sort_up)
        sortButton.setOnClickListener(SortClickListener)
        downloadAllButton.setOnClickListener(DownloadAllClickListener)

    }
}
