/*
 * Binds one in-progress download row and keeps its progress and pause icon current. Each holder
 * starts its own background thread when it is built; once a second that thread looks up the bound
 * episode's task and pushes its byte counts to the views on the UI thread. bind registers the
 * holder on the task, so DownloadStateListener callbacks can flip the paused flag. That flag both
 * suspends the polling and picks the icon. unregisterEvents ends the thread.
 */
package com.elremex.podcast.adapter

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.elremex.materialiconlib.MaterialIconView
import com.elremex.materialiconlib.MaterialIcons.MaterialIcon
import com.elremex.podcast.BaseActivity
import com.elremex.podcast.R
import com.elremex.podcast.database.DownloadEntity
import com.elremex.podcast.utils.AppUtils
import com.elremex.podcast.utils.DownloadUtils
import com.elremex.podcast.utils.DownloadStateListener
import com.nostra13.universalimageloader.core.ImageLoader
import com.liulishuo.okdownload.DownloadTask
import de.hdodenhof.circleimageview.CircleImageView
import java.util.HashMap
import java.util.concurrent.TimeUnit

class DownloadItemHolder(itemView: View, internal val activity: BaseActivity) : EventViewHolder(itemView), DownloadStateListener {

    private val coverImage: CircleImageView = itemView.findViewById(R.id.image)
    private val titleView: TextView = itemView.findViewById(R.id.title)
    private val authorView: TextView = itemView.findViewById(R.id.author)
    val progressBar: ProgressBar = itemView.findViewById(R.id.progress_view)
    val progressText: TextView = itemView.findViewById(R.id.txt_progress)
    val totalText: TextView = itemView.findViewById(R.id.txt_total)
    private val pauseButton: MaterialIconView = itemView.findViewById(R.id.download_pause)
    private val deleteButton: View = itemView.findViewById(R.id.btn_delete)
    private val divider: View = itemView.findViewById(R.id.divider)

    /**
     * Set only by bind; until the first bind it is null and the polling thread does nothing.
     */
    var downloadEntity: DownloadEntity? = null
        private set
    /**
     * Follows the task's stopped and started callbacks; PauseToggleListener reads it to choose
     * between resuming and cancelling.
     */
    var paused = false
        private set

    /**
     * The offset is read on the calling thread, often the polling thread, while the views are
     * touched only inside post so they change on the main thread; a missing tag shows as 0.
     */
    private fun updateProgress(task: DownloadTask) {
        // task tags 2 and 3 hold the downloaded and the total byte count
        val currentOffset = task.getTag(2) as Long? ?: 0L
        progressText.post {
            val max = task.getTag(3) as Long? ?: 0L
            // Example: 5,242,880 of 10,485,760 bytes sets max and progress so the bar is half
            // full, and the texts show the formatted offset and then the total after a slash.
            progressBar.max = max.toInt()
            progressBar.progress = currentOffset.toInt()
            progressText.text = AppUtils.formatSize(currentOffset, 2)
            totalText.text = "/${AppUtils.formatSize(max)}"
        }
    }

    private val updateThread = object : Thread() {
        override fun run() {
            super.run()
            try {
                // The loop ends on interrupt, either when this check sees the flag or when sleep
                // throws InterruptedException, which is caught and logged.
                while (!isInterrupted) {
                    // While paused the task is not looked up, so the last numbers shown stay on
                    // screen.
                    if (!paused) {
                        (downloadEntity?.episode)?.let {
                            val task = DownloadUtils.findTask(it)
                            task?.let { updateProgress(it) }
                        }
                    }
                    TimeUnit.SECONDS.sleep(1)
                }
            } catch (e: InterruptedException) {
                AppUtils.logMessage("download update thread is interrupted")
            }

        }
    }

    init {
        // Started once per holder, so the same thread keeps polling whatever entity later binds
        // set.
        updateThread.start()
    }

    private fun updateIcon() {
        pauseButton.setIcon(if (paused) MaterialIcon.download_resume else MaterialIcon.download_pause)
    }

    override fun bind(position: Int, param: HashMap<String, Any?>) {
        // Cast without a null check; the map must hold a DownloadEntity under "downloading" and a
        // Boolean under "last".
        downloadEntity = param["downloading"] as DownloadEntity
        val isLast = param["last"] as Boolean
        divider.visibility = if (isLast) View.GONE else View.VISIBLE
        downloadEntity?.let { download ->
            download.podcast?.let { authorView.text = it.author }
            download.episode?.let { episode ->
                titleView.text = episode.title
                ImageLoader.getInstance().displayImage(episode.image, coverImage)
                val task = DownloadUtils.findTask(episode)
                // With no task found, paused, the icon and the pause listener are left as they
                // were.
                task?.let {
                    // tag 5 registers this holder for state callbacks, tag 4 holds the paused state
                    it.addTag(5, this)
                    paused = it.getTag(4) as Boolean? ?: false
                    updateIcon()
                    updateProgress(it)
                    pauseButton.setOnClickListener(PauseToggleListener(it, this))
                }
            }
            // Set outside the episode check, so the delete button is wired even when the episode
            // or its task is missing.
            deleteButton.setOnClickListener(DeleteClickListener(download, this))
        }
    }

    override fun unregisterEvents() {
        super.unregisterEvents()
        // Interrupting ends the polling loop, and a Java thread cannot be started again, so this
        // holder stops updating progress for good.
        updateThread.interrupt()
    }

    /**
     * A stopped download shows the resume icon and suspends polling; a start restores both.
     */
    override fun onDownloadStopped() {
        paused = true
        updateIcon()
    }

    override fun onDownloadCompleted() {}

    override fun onDownloadStarted() {
        paused = false
        updateIcon()
    }
}
