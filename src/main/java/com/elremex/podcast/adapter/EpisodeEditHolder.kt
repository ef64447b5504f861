/*
 * Binds one episode row in a list that can switch into a multi-select edit mode. bind reads the
 * whole episode list, the row position and the "edit_mode" flag from the param map, and keeps the
 * bound episode in a field. In edit mode the row shows a selection checkbox, and otherwise a
 * delete button. The holder also subscribes to event 20000, so updateTitleColor can re-highlight
 * the title whenever playback changes by comparing the stored episode with PlaybackController's
 * current one. Tapping the row plays that episode with the full list as the queue.
 */
package com.elremex.podcast.adapter

import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.elremex.podcast.BaseActivity
import com.elremex.podcast.R
import com.elremex.podcast.common.format.TimeFormatter
import com.elremex.podcast.database.EpisodeEntity
import com.elremex.podcast.service.PlaybackController
import com.elremex.podcast.utils.AppUtils
import com.elremex.podcast.utils.DownloadUtils
import com.elremex.podcast.utils.ObserverRegistry
import java.io.File
import java.util.ArrayList
import java.util.HashMap

class EpisodeEditHolder(itemView: View, private val context: BaseActivity) :
    EventViewHolder(itemView) {

  private val checkBox: CheckBox = itemView.findViewById(R.id.checkbox)
  private val titleView: TextView = itemView.findViewById(R.id.txt_title)
  private val dividerView: View = itemView.findViewById(R.id.divider)
  private val dateView: TextView = itemView.findViewById(R.id.txt_date)
  private val durationView: TextView = itemView.findViewById(R.id.txt_duration)
  private val storageView: TextView = itemView.findViewById(R.id.txt_storage)
  private val deleteButton: View = itemView.findViewById(R.id.btn_delete)

  /**
   * Set on every bind so onEvent, which gets no position, knows which episode this row shows.
   */
  private var episode: EpisodeEntity? = null

  init {

    // listen for playback changes to refresh the title color
    msgIds.add(20000)
    registerEvents()

  }

  // highlights the title when this episode is the one currently playing
  private fun updateTitleColor() {
    val color = if (episode == PlaybackController.getCurrentEpisode()) R.color.colorPrimary else R.color.color_primary_title
    titleView.setTextColor(ContextCompat.getColor(context, color))
  }

  override fun onEvent(eventId: Int, data: Any?) {
    when (eventId) {
      20000 -> updateTitleColor()
    }
  }

  override fun bind(position: Int, param: HashMap<String, Any?>) {

    val list = param["list"] as ArrayList<EpisodeEntity>
    val data = list[position]
    val editMode = param["edit_mode"] as Boolean
    episode = data
    titleView.text = data.title
    dateView.text = TimeFormatter.format(data.pubDate)
    durationView.text = data.duration
    // prefer the downloaded file's size, else the declared size
    val size = try {
      val file: File? = data.file
      // A null file uses the declared size; for an existing file object, File.length() reports 0
      // when nothing is on disk.
      val bytes = if (file != null) {
        file.length()
      } else {
        data.downloadSize.toLong()
      }
      AppUtils.formatSize(bytes)
    } catch (e: Exception) {
      data.downloadSize
    }
    storageView.text = size
    dividerView.visibility = if (param["last"] as Boolean) View.GONE else View.VISIBLE

    if (editMode) {
      checkBox.visibility = View.VISIBLE
      deleteButton.visibility = View.GONE
    } else {
      checkBox.visibility = View.GONE
      deleteButton.visibility = View.VISIBLE
    }

    // The holder is recycled, so the old listener is removed first: setting isChecked with it
    // still attached would write this row's state into the previously bound episode's selected
    // flag.
    checkBox.setOnCheckedChangeListener(null)
    checkBox.isChecked = data.selected
    // CompoundButton toggles its state before calling the click listener, so data.selected is
    // already updated by the change listener when 30001 is sent.
    checkBox.setOnClickListener {
      AppUtils.logMessage("checkbox onclicklistener")
      ObserverRegistry.notifyObservers(30001)
    }
    checkBox.setOnCheckedChangeListener { _, isChecked ->
      AppUtils.logMessage("checkbox setOnCheckedChangeListener")
      data.selected = isChecked
    }

    deleteButton.setOnClickListener {
      DownloadUtils.showDeleteEpisodesDialog(context, listOf(data))
    }

    itemView.setOnClickListener {
      // The episode is started first and then the whole list is handed to the controller as the
      // play list.
      PlaybackController.playEpisode(data)
      PlaybackController.playList(list)
    }

    // Called at bind time as well as on events, so a recycled view loses the previous episode's
    // highlight straight away.
    updateTitleColor()
  }
}
