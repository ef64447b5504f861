/*
 * Binds the header row that sums up active downloads. It reads a PodcastEntity from the bind map,
 * shows a count line, opens DownloadingActivity when the row is tapped, and hides the divider when
 * the row is last.
 */
package com.elremex.podcast.adapter

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.elremex.materialiconlib.MaterialIconView
import com.elremex.podcast.BaseActivity
import com.elremex.podcast.R
import com.elremex.podcast.database.PodcastEntity
import com.elremex.podcast.download.DownloadingActivity
import java.util.HashMap

class DownloadHeaderHolder(itemView: View, private val activity: BaseActivity) : EventViewHolder(itemView) {

    private val titleView: TextView = itemView.findViewById(R.id.txt_title)
    private val enterButton: MaterialIconView = itemView.findViewById(R.id.btn_enter)
    private val divider: View = itemView.findViewById(R.id.divider)

    override fun bind(position: Int, param: HashMap<String, Any?>) {
        val podcast = param["podcast"] as PodcastEntity
        // lastModified carries the number of downloading episodes for this header
        val count = podcast.lastModified.toInt()
        // Only counts of 0 and 1 take the singular, so 1 gives "Downloading 1 episode" and 3 gives
        // "Downloading 3 episodes".
        titleView.text = "Downloading $count ${if (count <= 1) "episode" else "episodes"}"
        itemView.setOnClickListener {
            val intent = Intent(activity, DownloadingActivity::class.java)
            activity.startActivity(intent)
        }
        // Cast without a null check, so the map must hold a Boolean under "last"; true removes the
        // divider.
        val isLast = param["last"] as Boolean
        divider.visibility = if (isLast) View.GONE else View.VISIBLE
    }
}
