/*
 * Binds a read-only episode row from the EpisodeEntity stored under "episode", showing its title,
 * formatted date, duration and size. A checkbox mirrors and edits the episode's hidden flag, and
 * each user click on it is broadcast as event 30009.
 */
package com.elremex.podcast.adapter

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.elremex.podcast.BaseActivity
import com.elremex.podcast.R
import com.elremex.podcast.common.format.TimeFormatter
import com.elremex.podcast.database.EpisodeEntity
import com.elremex.podcast.utils.AppUtils
import com.elremex.podcast.utils.ObserverRegistry
import java.util.HashMap

class EpisodeHolder(itemView: View, private val context: BaseActivity) :
    EventViewHolder(itemView) {

  private val checkBox: CheckBox = itemView.findViewById(R.id.checkbox)
  private val titleView: TextView = itemView.findViewById(R.id.txt_title)
  private val dividerView: View = itemView.findViewById(R.id.divider)
  private val dateView: TextView = itemView.findViewById(R.id.txt_date)
  private val durationView: TextView = itemView.findViewById(R.id.txt_duration)
  private val storageView: TextView = itemView.findViewById(R.id.txt_storage)

  private var episode: EpisodeEntity? = null

  override fun bind(position: Int, param: HashMap<String, Any?>) {

    val data = param["episode"] as EpisodeEntity
    episode = data
    titleView.text = data.title
    dateView.text = TimeFormatter.format(data.pubDate)
    durationView.text = data.duration
    // fall back to the raw value when the size is not a number
    val size = try {
      // For example, a numeric size string is formatted, while a non-numeric one throws and is
      // shown as it is.
      AppUtils.formatSize(data.downloadSize.toLong())
    } catch (e: Exception) {
      data.downloadSize
    }
    storageView.text = size
    dividerView.visibility = if (param["last"] as Boolean) View.GONE else View.VISIBLE

    // The change listener is removed before isChecked is set, so binding a recycled row does not
    // overwrite the hidden flag of the episode it showed before.
    checkBox.setOnCheckedChangeListener(null)
    checkBox.isChecked = data.hidden
    // The checkbox toggles before this runs, so the change listener below has already set
    // data.hidden when observers get 30009.
    checkBox.setOnClickListener {
      ObserverRegistry.notifyObservers(30009)
    }
    checkBox.setOnCheckedChangeListener { _, isChecked ->
      data.hidden = isChecked
    }

  }
}
