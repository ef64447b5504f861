/*
 * Binds one episode row and keeps it current. bind fills the title, date, duration, played
 * progress and download controls from the "data" Episode, and wires clicks to playback and
 * downloading. At construction the holder subscribes to ids 20000, 20002 and 20003, and onEvent
 * changes the title colour and played progress only when the payload, or the current episode,
 * equals the bound one. A thread started in init reads downloadTask, which bind sets, every second
 * and copies its progress into the donut view on the UI thread; unregisterEvents interrupts that
 * thread.
 */
package com.elremex.podcast.adapter

import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.TextView
import com.elremex.materialiconlib.MaterialIconView
import com.elremex.podcast.BaseActivity
import com.elremex.podcast.R
import com.elremex.podcast.common.format.TimeFormatter
import com.elremex.podcast.database.Episode
import com.elremex.podcast.service.PlaybackController
import com.elremex.podcast.utils.AppUtils
import com.elremex.podcast.utils.DownloadUtils
import com.elremex.podcast.utils.FlurryHelper
import com.github.lzyzsd.circleprogress.DonutProgress
import com.liulishuo.okdownload.DownloadTask
import java.util.HashMap
import java.util.concurrent.TimeUnit

class EpisodeViewHolder(itemView: View, mContext: BaseActivity) : EventViewHolder(itemView) {
    private var episode: Episode? = null
    var downloadTask: DownloadTask? = null
        private set
    private val activity: BaseActivity = mContext
    private val titleView: TextView = itemView.findViewById(R.id.txt_title)
    private val dateView: TextView = itemView.findViewById(R.id.txt_date)
    private val durationView: TextView = itemView.findViewById(R.id.txt_duration)
    val playedIcon: MaterialIconView = itemView.findViewById(R.id.icon_played)
    val playedText: TextView = itemView.findViewById(R.id.txt_played)
    private val downloadButton: MaterialIconView = itemView.findViewById(R.id.btn_download)
    private val cancelButton: View = itemView.findViewById(R.id.btn_cancel_download)
    val progressView: DonutProgress = itemView.findViewById(R.id.download_progress)
    // Refreshes the download progress once a second while a download is running
    private val updateThread = object : Thread() {
        override fun run() {
            super.run()
            try {
                while (!isInterrupted) {
                    downloadTask?.let {
                        activity.runOnUiThread {
                            if (it !== downloadTask) return@runOnUiThread // the row was rebound meanwhile
                            // Tag 3 supplies the max and tag 2 the progress; a missing tag gives 0
                            // through the elvis default.
                            progressView.max = (it.getTag(3) as Long?)?.toInt() ?: 0
                            progressView.progress = (it.getTag(2) as Long?)?.toFloat() ?: 0f
                        }
                    }
                    // The sleep is where an interrupt from unregisterEvents usually lands, ending
                    // the loop through the catch below.
                    TimeUnit.SECONDS.sleep(1)
                }
            } catch (ie: InterruptedException) {
                AppUtils.logMessage("download update thread is interrupted")
            }
        }
    }

    init {
        // msgIds is filled before registerEvents is called, and onEvent handles exactly these
        // three ids.
        msgIds.add(20000)
        msgIds.add(20002)
        msgIds.add(20003)
        registerEvents()
        // Each holder polls from construction on, even while downloadTask is null; the loop then
        // only sleeps.
        updateThread.start()
    }

    override fun onEvent(msgId: Int, data: Any?) {
        when (msgId) {
            20002 -> {
                PlaybackController.getCurrentEpisode()?.apply {
                    // Equality here is Episode's equals, so a row reacts only to the episode it is
                    // bound to.
                    if (episode != null && episode == this) {
                        // post defers the view changes to the view's queue on the UI thread,
                        // unlike the other two branches, which touch the views directly.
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
            20000 -> {
                val selected = data as Episode
                if (episode != null && episode == selected) {
                    titleView.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary))
                    playedText.visibility = View.VISIBLE
                    playedIcon.visibility = View.VISIBLE
                    PlayProgressHelper.bindProgress(activity, playedText, playedIcon, selected)
                } else {
                    // Any other payload resets the colour, so only the row matching the latest
                    // 20000 payload stays highlighted.
                    titleView.setTextColor(ContextCompat.getColor(activity, R.color.color_primary_title))
                }
            }
        }
    }

    override fun bind(position: Int, param: HashMap<String, Any>) {
        // Clearing the task first stops the polling thread from driving this recycled row with the
        // previous episode's download.
        downloadTask = null
        episode = param["data"] as Episode
        // A local val lets the click lambdas capture this bind's episode rather than the mutable
        // field.
        val boundEpisode = episode
        if (boundEpisode != null) {
            titleView.setTextColor(ContextCompat.getColor(activity, if (boundEpisode == PlaybackController.getCurrentEpisode()) R.color.colorPrimary else R.color.color_primary_title))
            titleView.text = boundEpisode.title
            dateView.text = TimeFormatter.format(boundEpisode.pubDate)
            durationView.text = boundEpisode.duration
            itemView.setOnClickListener {
                PlaybackController.playEpisode(boundEpisode)
                // The episode is played first, then the whole list, if the map carries one, is
                // handed to playList.
                if (param.containsKey("list")) {
                    val list: ArrayList<Episode> = param["list"] as ArrayList<Episode>
                    PlaybackController.playList(list)
                }
            }
            // A totalLength of 0 counts as never played and hides both indicators; for example,
            // 1200 shows them.
            val played = boundEpisode.totalLength > 0
            if (played) {
                PlayProgressHelper.bindProgress(
                    activity,
                    playedText,
                    playedIcon,
                    boundEpisode
                )
                playedText.visibility = View.VISIBLE
                playedIcon.visibility = View.VISIBLE
            } else {
                playedText.visibility = View.GONE
                playedIcon.visibility = View.GONE
            }

            // A non-null file means the episode is already stored locally, so neither download nor
            // cancel is offered.
            boundEpisode.file?.let {
                downloadButton.visibility = View.GONE
                cancelButton.visibility = View.GONE
            } ?: apply {
                var noTask = true
                // An existing task is kept in downloadTask for the polling thread, and its
                // progress is set here right away so the row does not wait up to a second.
                DownloadUtils.findTask(boundEpisode)?.let { task ->
                    downloadTask = task
                    downloadButton.visibility = View.GONE
                    cancelButton.visibility = View.VISIBLE
                    cancelButton.setOnClickListener {
                        DownloadUtils.deleteDownloading(activity, boundEpisode)
                    }
                    progressView.max = (task.getTag(3) as Long?)?.toInt() ?: 0
                    progressView.progress = (task.getTag(2) as Long?)?.toFloat() ?: 0f
                    noTask = false
                }
                if (noTask) {
                    cancelButton.visibility = View.GONE
                    downloadButton.visibility = View.VISIBLE
                    downloadButton.setOnClickListener { _ ->
                        DownloadUtils.requestDownloads(activity, listOf(boundEpisode))
                        FlurryHelper.trackFirstUse("PodcastAlbum", "DownloadSingle")
                    }
                }
            }
        }
    }

    /**
     * A Thread can be started only once, so calling registerEvents again afterwards does not
     * resume the progress polling.
     */
    override fun unregisterEvents() {
        super.unregisterEvents()
        updateThread.interrupt()
    }
}
