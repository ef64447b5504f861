/*
 * Manages podcast episode downloads on external storage: it queues them through okdownload, caps
 * how many run at once, shows progress notifications, and deletes downloaded files together with
 * their database records. Requests pass from requestDownloads through a storage-permission check
 * into downloadEpisodes and startDownload. Each DownloadTask is then placed in taskRunningMap (at
 * most two entries) or only in taskCandidates. The shared downloadListener updates task tags,
 * notifications and the database, and on completion moves the file and starts the next waiting
 * candidate. Per-task state lives in the task's numbered tags, and init must run before any
 * notification is posted.
 */
package com.elremex.podcast.utils

import io.reactivex.functions.Consumer
import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment
import android.support.v4.app.NotificationCompat
import android.support.v4.content.ContextCompat
import android.widget.Toast
import com.elremex.podcast.PodcastApplication
import com.elremex.podcast.R
import com.elremex.podcast.database.DatabaseHelper
import com.elremex.podcast.database.Download
import com.elremex.podcast.database.EpisodeEntity
import com.elremex.podcast.download.DownloadingActivity
import com.elremex.podcast.utils.permission.PermissionCallback
import com.elremex.podcast.utils.permission.PermissionUtils
import com.nostra13.universalimageloader.core.assist.ImageSize
import com.nostra13.universalimageloader.core.ImageLoader
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.cause.ResumeFailedCause
import com.liulishuo.okdownload.core.listener.DownloadListener1
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist
import java.io.File
import kotlin.concurrent.thread

// Task tags: 1 episode entity, 2 current offset, 3 total length, 4 stopped flag, 5 state listener, 6 removed flag
object DownloadUtils {

    /**
     * Finished files live at <downloadDir>/<podcastId>/<episodeId>; getDownloadedFile and
     * removeDownloadFileAndRecord depend on this layout.
     */
    private val downloadDir: String = Environment.getExternalStorageDirectory().toString() + File.separator + "DmPodcast" + File.separator
    /**
     * Tasks write into tmp/<podcastId>/<episodeId>, and taskEnd renames the file into downloadDir
     * once the download completes.
     */
    private val tmpDir: String = Environment.getExternalStorageDirectory().toString() + File.separator + "DmPodcast" + File.separator + "tmp" + File.separator
    /**
     * Keyed by episodeKey; startDownload and startNextCandidate only add to it while it holds
     * fewer than two entries, which caps concurrent transfers at two.
     */
    private val taskRunningMap: HashMap<String, DownloadTask> = HashMap()
    /**
     * Holds every queued task, including those also in taskRunningMap, because startDownload adds
     * new running tasks to both; entries leave only on completion or through
     * removeDownloadingTasks.
     */
    val taskCandidates: ArrayList<DownloadTask> = ArrayList()
    /**
     * Set by init; any notify or cancel before init throws because the property is lateinit.
     */
    lateinit var notificationManager: NotificationManager
    /**
     * One builder per episodeKey; the posted notification id is key.hashCode(), so progress
     * updates replace the same notification.
     */
    val notificationBuilders = HashMap<String, NotificationCompat.Builder>()

    fun init(context: Context) {
        notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Incomplete downloads resume only when the write permission is already granted or not
        // needed below Marshmallow; otherwise they wait for the next init.
        if (!AppUtils.isAtLeastMarshmallow() || PermissionUtils.isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            resumeIncompleteDownloads()
        }
    }

    fun requestDownloads(activity: Activity, episodeEntityList: List<EpisodeEntity>) {
        // Records are inserted before the permission prompt, so a refused permission still leaves
        // incomplete records that loadIncompleteEpisodes can resume on a later init.
        insertDownloadRecordsAsync(episodeEntityList)
        if (AppUtils.isExternalStorageMounted()) {
            AppUtils.requestStoragePermission(activity, EpisodeDownloadCallback(episodeEntityList))
        } else {
            Toast.makeText(activity, "External Storage Unavailable", Toast.LENGTH_LONG).show()
        }
    }

    @SuppressLint("CheckResult")
    fun showDeleteAlbumDialog(context: Context, podcastId: Long) {
        AppUtils.showChoiceDialog(context, R.string.dialog_delete_podcast, {
            // The deletion runs off the dialog callback; a false result makes DeleteResultConsumer
            // throw instead of notifying.
            AppUtils.fromSupplierAsync { removeDownloadFileAndRecord(podcastId) }.subscribe(
                DeleteResultConsumer,
                { err ->
                    AppUtils.logMessage("showDialogForDeleteAlbum " + err.message)
                    Toast.makeText(context, R.string.dialog_delete_episode_fail, Toast.LENGTH_SHORT)
                        .show()
                })
        }, DeleteAlbumCancelAction)
    }

    @SuppressLint("CheckResult")
    fun showDownloadNotification(context: Context, episodeEntity: EpisodeEntity) {
        AppUtils.fromSupplierAsync {
            // The image is requested at the configured icon size only when both dimensions are
            // positive; otherwise no target size is passed.
            val bmp: Bitmap? = ImageLoader.getInstance().loadImageSync(
                episodeEntity.image, if (AppConfig.iconWidth > 0 && AppConfig.iconHeight > 0) ImageSize(
                    AppConfig.iconWidth, AppConfig.iconHeight
                ) else null
            )
            // Falls back to the bundled background so the notification always has a large icon.
            bmp ?: BitmapFactory.decodeResource(context.resources, R.drawable.default_background)
        }.subscribe({ bmp ->
            AppUtils.logMessage("download notification size " + bmp.width + " " + bmp.height)
            val key = episodeKey(episodeEntity)
            // The builder is created only once per episode, so repeated taskStart calls reuse the
            // existing notification and its progress.
            if (!notificationBuilders.containsKey(key)) {
                val builder = NotificationCompat.Builder(context, AppUtils.downloadChannelId)
                notificationBuilders[key] = builder

                builder.setSmallIcon(R.drawable.ic_logo_orange)
                    .setCategory(NotificationCompat.CATEGORY_PROGRESS).setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                    .setContentText("0%").setContentTitle(episodeEntity.title.take(30))
                    .setWhen(System.currentTimeMillis()).setDefaults(0)
                    .setLargeIcon(bmp)
                    // indeterminate
                    .setProgress(0, 0, true)
                    .setGroup("2")

                val intent = Intent(context, DownloadingActivity::class.java)
                builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
                notificationManager.notify(key.hashCode(), builder.build())
            }
        }, IgnoreErrorConsumer)
    }

    @SuppressLint("CheckResult")
    fun showDeleteEpisodesDialog(context: Context, episodeList: List<EpisodeEntity>) {
        AppUtils.showChoiceDialog(context, R.string.dialog_delete_episode, {
            AppUtils.fromSupplierAsync { deleteEpisodesAndRecords(episodeList) }.subscribe({ success ->
                if (success) {
                    ObserverRegistry.notifyObservers(30000, episodeList)
                } else {
                    Toast.makeText(context, R.string.dialog_delete_episode_fail, Toast.LENGTH_SHORT).show()
                }
            }, DeleteEpisodeErrorConsumer)
        }, DeleteEpisodesCancelAction)
    }

    /**
     * Returns null when storage is unmounted, the podcast folder or episode file is missing, or
     * any exception is thrown during the lookup.
     */
    fun getDownloadedFile(podcastId: Long, episodeId: Int): File? {
        var episodeFile: File? = null
        try {
            if (AppUtils.isExternalStorageMounted()) {
                val downloadDir = File(downloadDir, podcastId.toString())
                if (downloadDir.exists()) {
                    episodeFile = File(downloadDir, episodeId.toString())
                    if (!episodeFile.exists()) {
                        episodeFile = null
                    }
                }
            }
        } catch (ignore: Exception) {
        }

        return episodeFile
    }

    fun downloadEpisodes(episodeEntityList: List<EpisodeEntity>) {
        for (episodeEntity in episodeEntityList) {
            val filename = episodeEntity.episodeId.toString()
            val tmpFileDir = File(tmpDir, episodeEntity.podcastId.toString())
            AppUtils.logMessage("download filename $filename")

            var task: DownloadTask? = null
            for (t in taskCandidates) {
                // An existing candidate is matched by EpisodeEntity equality on tag 1, so a
                // repeated request resumes the same task instead of creating a second one.
                if (episodeEntity == t.getTag(1)) {
                    task = t
                    break
                }
            }
            if (task == null) {
                // Progress callbacks arrive at most once a second over two connections; because
                // completed files are not passed through, the task downloads again.
                task = DownloadTask.Builder(episodeEntity.url, tmpFileDir).setFilename(filename).setMinIntervalMillisCallbackProcess(1000).setConnectionCount(2).setPassIfAlreadyCompleted(false).build()
                task.addTag(1, episodeEntity)
                // Passing false suppresses the per-task observer event; one combined event is sent
                // after the loop.
                startDownload(task, false)
            } else {
                AppUtils.logMessage("download already in cadidates $filename")
                startDownload(task, false)
            }
        }

        // An empty list sends no event.
        if (!episodeEntityList.isEmpty()){
            ObserverRegistry.notifyObservers(30005)
        }
    }

    fun startDownload(task: DownloadTask, showNotify: Boolean = true) {
        // Clearing tag 6 stops taskStart from cancelling this task right after it is enqueued.
        task.addTag(6, false) // a start clears the removed flag a pause set
        // Four cases: already running, so it is just re-enqueued; waiting candidate, started only
        // if a slot is free; new with a free slot, so it is added to both collections; new with
        // both slots taken, so it only joins the candidates flagged as stopped. Example: with two
        // tasks running, a third new task takes the last branch.
        if (taskRunningMap.containsValue(task)) {
            AppUtils.logMessage("download already running " + (task.getTag(1) as EpisodeEntity).episodeId)
            task.enqueue(downloadListener)
            task.addTag(4, false)
            if (!showNotify) return
        } else if (taskCandidates.contains(task)) {
            AppUtils.logMessage("download already candidates " + (task.getTag(1) as EpisodeEntity).episodeId)
            if (taskRunningMap.size < 2) {
                val episodeEntity = task.getTag(1) as EpisodeEntity
                taskRunningMap.put(episodeKey(episodeEntity), task)
                task.enqueue(downloadListener)
                task.addTag(4, false)
            } else {
                // A candidate that cannot start returns here without sending the event, even when
                // showNotify is true.
                return
            }
            if (!showNotify) {
                return
            }
        } else if (taskRunningMap.size < 2) {
            val episodeEntity = task.getTag(1) as EpisodeEntity
            taskRunningMap.put(episodeKey(episodeEntity), task)
            taskCandidates.add(task)

            task.enqueue(downloadListener)
            task.addTag(4, false)

            AppUtils.logMessage("download new start " + (task.getTag(1) as EpisodeEntity).episodeId)
            if (!showNotify) {
                return
            }
        } else {
            AppUtils.logMessage("download new candidate " + (task.getTag(1) as EpisodeEntity).episodeId)

            // The stopped flag is what startNextCandidate looks for when a slot frees up.
            task.addTag(4, true)
            taskCandidates.add(task)
            if (!showNotify) {
                return
            }
        }

        ObserverRegistry.notifyObservers(30005)
    }

    fun cancelTask(task: DownloadTask, showNotify: Boolean = true, delayed: Boolean = true): Boolean {
        try {
            // If okdownload's cancel throws, the task's tags and collections are left untouched
            // and false is returned.
            task.cancel()
        } catch (e: Exception) {
            return false
        }

        task.addTag(4, true)
        // When delayed is true, the task leaves taskRunningMap and gets the removed flag, so a
        // pending enqueue is cancelled again in taskStart. Callers that iterate taskRunningMap
        // pass false.
        if (delayed) {
            val episodeEntity = task.getTag(1) as EpisodeEntity
            taskRunningMap.remove(episodeKey(episodeEntity))
            task.addTag(6, true)
        }

        if (showNotify) {
            ObserverRegistry.notifyObservers(30004)
        }

        return true
    }

    @SuppressLint("CheckResult")
    fun deleteDownloading(context: Context, episodeEntity: EpisodeEntity) {
        AppUtils.fromSupplierAsync {
            // The record is looked up on the background supplier; a missing record yields null,
            // which shows the failure toast.
            val downloadEntity = DatabaseHelper.getInstance().getDownload(episodeEntity.podcastId, episodeEntity.episodeId)
            if (downloadEntity != null) {
                // removeDownloadingTasks skips records without an episode, so the entity is
                // attached before deletion.
                downloadEntity.episode = episodeEntity
                deleteDownloadingRecords(listOf(downloadEntity))
            } else null
        }.subscribe({ deleted ->
            if (deleted != null) {
                ObserverRegistry.notifyObservers(30006, deleted)
            } else Toast.makeText(
                context,
                R.string.dialog_delete_episode_fail,
                Toast.LENGTH_SHORT
            ).show()
        }, DeleteDownloadingErrorConsumer)
    }

    @SuppressLint("CheckResult")
    fun showDeleteDownloadingDialog(context: Context, downloadList: List<Download>) {
        AppUtils.showChoiceDialog(context, R.string.dialog_delete_downloading, {
            AppUtils.fromSupplierAsync { deleteDownloadingRecords(downloadList) }.subscribe({ deleted ->
                if (deleted != null) {
                    ObserverRegistry.notifyObservers(30006, deleted)
                } else Toast.makeText(context, R.string.dialog_delete_episode_fail, Toast.LENGTH_SHORT)
                    .show()
            }, DeleteDownloadingLogConsumer)
        }, DeleteDownloadingCancelAction)
    }

    fun getDownloadDir() = downloadDir

    fun getTaskRunningMap(): HashMap<String, DownloadTask> = taskRunningMap

    fun isNoTaskRunning() = taskRunningMap.isEmpty()

    fun stopAllTasks() {
        for (task in taskRunningMap.values) {
            // delayed is false so cancelTask does not remove entries from taskRunningMap while its
            // values are being iterated; the map is cleared in one step afterwards.
            cancelTask(task, false, false)
        }
        taskRunningMap.clear()
        ObserverRegistry.notifyObservers(30004)
    }

    fun startCandidates() {
        // Running tasks are only re-enqueued, and waiting ones are moved into taskRunningMap
        // without being added to taskCandidates, so the list is not modified during this loop.
        for (task in taskCandidates) {
            if (taskRunningMap.size < 2) {
                startDownload(task, false)
            } else {
                break
            }
        }

        ObserverRegistry.notifyObservers(30005)
    }

    fun startNextCandidate() {
        if (taskRunningMap.size < 2) {
            for (task in taskCandidates) {
                // Only tasks with the stopped flag qualify, which covers both queued candidates
                // and tasks stopped through cancelTask.
                if (task.getTag(4) == true) {
                    // showNotify keeps its default of true here, so a started candidate sends the
                    // observer event itself.
                    startDownload(task)
                    break
                }
            }
        }
    }

    private fun resumeIncompleteDownloads() {
        // The database scan runs on a new plain thread rather than the caller's.
        thread(block = LoadIncompleteEpisodesAction)
    }

    private fun showProgressNotification(context: Context, episodeEntity: EpisodeEntity, offset: Long, total: Long) {
        val key = episodeKey(episodeEntity)
        if (!notificationBuilders.containsKey(key)) {
            // The builder is created asynchronously, so it can still be missing just below; that
            // update is skipped and a later callback posts progress.
            showDownloadNotification(context, episodeEntity)
        }

        val builder = notificationBuilders[key]

        // Example: offset 512 of total 2048 gives 0.25, shown as "25.0%" and as 250 on the 0..1000
        // progress bar.
        val progress = offset * 1.0f / total
        if (builder != null) {
            val progressName = String.format("%.1f%%", 100 * progress)
            builder.setContentText(progressName).setProgress(1000, (1000 * progress).toInt(), false)
            notificationManager.notify(key.hashCode(), builder.build())
        }
    }

    private fun cancelProgressNotification(context: Context, episodeEntity: EpisodeEntity) {
        val key = episodeKey(episodeEntity)
        if (notificationBuilders.containsKey(key)) {
            notificationManager.cancel(key.hashCode())
            notificationBuilders.remove(key)
        }
    }

    private val downloadListener = object : DownloadListener1() {
        // ERROR re-enqueues the same task with this listener; COMPLETED records, moves and
        // releases the task; CANCELED marks it stopped; any other cause is only logged.
        override fun taskEnd(task: DownloadTask, cause: EndCause, realCause: Exception?, model: Listener1Assist.Listener1Model) {
            AppUtils.logMessage("taskEnd $cause $realCause")

            if (cause == EndCause.ERROR) {
                task.enqueue(this)
            } else if (cause == EndCause.COMPLETED) {
                val episodeEntity = task.getTag(1) as EpisodeEntity
                val downloadEntity = createDownloadEntity(episodeEntity)
                downloadEntity.complete = true

                AppUtils.logMessage("taskEnd filesize ${task.getFile()?.length()}")
                // The record's length comes from the downloaded file on disk and is 0 when the
                // task has no file.
                downloadEntity.totalLength = task.getFile()?.length() ?: 0

                try {
                    val tmpFile = task.getFile()
                    if (tmpFile != null) {
                        val downloadDir = File(downloadDir, episodeEntity.podcastId.toString())
                        if (!downloadDir.exists()) downloadDir.mkdirs()
                        val episodeFile = File(downloadDir, episodeEntity.episodeId.toString())
                        // The rename result is only logged; the episode's file is set to the final
                        // path inside this block.
                        val result = tmpFile.renameTo(episodeFile)
                        AppUtils.logMessage("task end rename success $result")

                        episodeEntity.file = episodeFile
                        AppUtils.logMessage("task end file path ${episodeEntity.file.absolutePath}")
                    }
                } catch (e: Exception) {
                    AppUtils.logMessage("task end rename file fail ${e.message}")
                }

                // The task leaves both collections before startNextCandidate, which frees the slot
                // that the next candidate takes.
                taskRunningMap.remove(episodeKey(episodeEntity))
                taskCandidates.remove(task)
                // The completion event is sent only after the record is inserted, so observers
                // receive a stored record.
                AppUtils.fromSupplierAsync {
                    DatabaseHelper.getInstance().insertDownload(downloadEntity)
                }.subscribe {
                    ObserverRegistry.notifyObservers(30007, downloadEntity)
                }

                val listener = task.getTag(5) as DownloadStateListener?
                listener?.onDownloadCompleted()

                startNextCandidate()
                cancelProgressNotification(PodcastApplication.appContext, episodeEntity)
            } else if (cause == EndCause.CANCELED) {
                // The task stays in taskRunningMap and taskCandidates here; removing it is left to
                // cancelTask's delayed path or the caller.
                task.addTag(4, true)
                val notifier = task.getTag(5) as DownloadStateListener?
                notifier?.onDownloadStopped()

                val episodeEntity = task.getTag(1) as EpisodeEntity
                cancelProgressNotification(PodcastApplication.appContext, episodeEntity)
            }
        }

        override fun retry(task: DownloadTask, cause: ResumeFailedCause) {
            AppUtils.logMessage("retry")
        }

        override fun connected(task: DownloadTask, blockCount: Int, currentOffset: Long, totalLength: Long) {
            AppUtils.logMessage("connected $blockCount $currentOffset $totalLength")
            // Offset and total are stored in tags 2 and 3 so other code can read a task's progress
            // without holding a listener.
            task.addTag(2, currentOffset)
            task.addTag(3, totalLength)
        }

        override fun progress(task: DownloadTask, currentOffset: Long, totalLength: Long) {
            task.addTag(2, currentOffset)
            task.addTag(3, totalLength)

            val episodeEntity = task.getTag(1) as EpisodeEntity
            showProgressNotification(PodcastApplication.appContext, episodeEntity, currentOffset, totalLength)
        }

        override fun taskStart(task: DownloadTask, model: Listener1Assist.Listener1Model) {
            AppUtils.logMessage("taskStart")

            // A task flagged as removed after it was enqueued is cancelled as soon as it starts;
            // delayed is false because cancelTask already took it out of the map.
            if (task.getTag(6) == true) {
                cancelTask(task, false, false)
            } else {
                task.addTag(4, false)

                val notifier = task.getTag(5) as DownloadStateListener?
                notifier?.onDownloadStarted()

                val episodeEntity = task.getTag(1) as EpisodeEntity
                showDownloadNotification(PodcastApplication.appContext, episodeEntity)
            }
        }
    }

    fun findTask(episodeEntity: EpisodeEntity): DownloadTask? {
        val key = episodeKey(episodeEntity)
        // Running tasks are found by key first; only then are candidates scanned by EpisodeEntity
        // equality, which returns null when nothing matches.
        var task = taskRunningMap[key]
        if (task != null) {
            return task
        } else {
            for (t in taskCandidates) {
                if (episodeEntity == t.getTag(1) as EpisodeEntity) {
                    task = t
                    break
                }
            }
        }

        return task
    }

    private fun episodeKey(episodeEntity: EpisodeEntity): String {
        // Example: podcastId 12 and episodeId 7 give "12_7"; the same string keys taskRunningMap
        // and notificationBuilders and, hashed, the notification id.
        return "${episodeEntity.podcastId}_${episodeEntity.episodeId}"
    }

    // DOWNLOADS

    private fun insertDownloadRecordsAsync(episodeEntityList: List<EpisodeEntity>) {
        Thread {
            val newDownloadList = ArrayList<Download>()
            for (episodeEntity in episodeEntityList) {
                // Only episodes without an existing record are inserted, so repeated requests
                // leave existing records unchanged.
                if (DatabaseHelper.getInstance().getDownload(episodeEntity.podcastId, episodeEntity.episodeId) == null) {
                    newDownloadList.add(createDownloadEntity(episodeEntity))
                }
            }

            if (newDownloadList.isNotEmpty()) {
                DatabaseHelper.getInstance().insertDownloads(*newDownloadList.toTypedArray())
            }
        }.start()
    }

    private fun createDownloadEntity(episodeEntity: EpisodeEntity): Download {
        // Creates a new incomplete record carrying the podcast and episode ids; the episode itself
        // is not attached.
        val downloadEntity = Download()

        downloadEntity.complete = false
        downloadEntity.podcastId = episodeEntity.podcastId
        downloadEntity.episodeId = episodeEntity.episodeId
        downloadEntity.podcast = episodeEntity.podcast

        return downloadEntity
    }

    private fun removeDownloadFileAndRecord(podcastId: Long): Boolean {
        try {
            val downloadDir = File(downloadDir)
            val albumDir = File(downloadDir, podcastId.toString())
            if (albumDir.exists()) {
                // Deletes the whole podcast folder, including every episode file in it, before the
                // completed records for that podcast are removed.
                albumDir.deleteRecursively()
            }
            DatabaseHelper.getInstance().deleteCompletedDownloads(podcastId)
            return true
        } catch (e: Exception) {
            return false
        }
    }

    private fun deleteEpisodesAndRecords(episodeEntityList: List<EpisodeEntity>): Boolean {
        try {
            val downloadEntityList = ArrayList<Download>(10)
            for (episodeEntity in episodeEntityList) {
                // The file is deleted only when the episode has one; the record to remove is built
                // from its ids either way.
                episodeEntity.file?.delete()
                downloadEntityList.add(createDownloadEntity(episodeEntity))
            }
            DatabaseHelper.getInstance().removeDownloads(downloadEntityList)
            return true
        } catch (e: Exception) {
            AppUtils.logMessage(e.toString())
            return false
        }
    }

    /**
     * Returns the records that were actually removed, or null on any exception, which the callers
     * show as a failure toast.
     */
    private fun deleteDownloadingRecords(downloadList: List<Download>): ArrayList<Download>? {
        try {
            val removed = removeDownloadingTasks(downloadList)
            DatabaseHelper.getInstance().removeDownloads(removed)
            return removed
        } catch (e: Exception) {
            AppUtils.logMessage("deleteDownloadings exception " + e.toString())
            return null
        }
    }

    private fun removeDownloadingTasks(downloadList: List<Download>): ArrayList<Download> {
        AppUtils.logMessage("Download utils delete tasks size ${downloadList.size}")
        val removed = ArrayList<Download>()
        for (downloadEntity in downloadList) {
            if (downloadEntity.episode == null) {
                AppUtils.logMessage("Download utils delete tasks downloadEntity.episodeEntity == null")
            }

            // Entries without an attached episode are skipped and do not appear in the returned
            // list.
            val episode: EpisodeEntity = downloadEntity.episode ?:continue

            var del = true
            val task = taskRunningMap.remove(episodeKey(episode))
            AppUtils.logMessage("Download utils delete tasks remove task key ${episodeKey(episode)} is null? ${task == null}")

            if (task != null) {
                // A running task is taken out of the map first; if cancelling it fails, del stays
                // false and its record is not reported as removed.
                if (cancelTask(task, false, false)) removed.add(downloadEntity)
                else del = false
            }

            // The explicit iterator allows removing the matching candidate while the list is
            // walked.
            val taskIterator = taskCandidates.iterator()
            while (taskIterator.hasNext()) {
                val t = taskIterator.next()
                val episodeEntity = t.getTag(1) as EpisodeEntity
                // Candidates are matched by podcast and episode ids, not by entity equality as in
                // findTask.
                if (downloadEntity.podcastId == episodeEntity.podcastId
                    && downloadEntity.episodeId == episodeEntity.episodeId
                ) {
                    taskIterator.remove()
                    if (del) removed.add(downloadEntity)
                    break
                }
            }
        }
        return removed
    }

    private object DeleteResultConsumer : Consumer<Boolean> {
        @Throws(Exception::class)
        override fun accept(result: Boolean) {
            if (result) {
                ObserverRegistry.notifyObservers(30002)
            } else {
                // Throwing here is how a false deletion result surfaces, rather than being
                // ignored.
                throw Exception("delete failed")
            }
        }
    }

    class EpisodeDownloadCallback(private val episodeList: List<EpisodeEntity>) : PermissionCallback {

        override fun onPermissionGranted() {
            // Called once the storage permission is granted and starts every requested episode.
            downloadEpisodes(episodeList)
        }

        /**
         * Refusal starts nothing; the records inserted earlier stay incomplete.
         */
        override fun onPermissionRefused() {
            // nothing
        }
    }

    /**
     * No-op passed as the dialog's cancel action.
     */
    private object DeleteAlbumCancelAction : () -> Unit {
        override fun invoke() {
        }
    }

    private object DeleteEpisodeErrorConsumer : Consumer<Throwable> {
        @Throws(Exception::class)
        override fun accept(throwable: Throwable) {
            AppUtils.logMessage("showDialogForDeleteEpisode " + throwable.message)
        }
    }

    private object DeleteEpisodesCancelAction : () -> Unit {
        override fun invoke() {
        }
    }

    private object DeleteDownloadingErrorConsumer : Consumer<Throwable> {
        @Throws(Exception::class)
        override fun accept(throwable: Throwable) {
            AppUtils.logMessage("tryDeleteDownloading " + throwable.message)
        }
    }

    private object DeleteDownloadingLogConsumer : Consumer<Throwable> {
        @Throws(Exception::class)
        override fun accept(throwable: Throwable) {
            AppUtils.logMessage("tryDeleteDownloading " + throwable.message)
        }
    }

    private object DeleteDownloadingCancelAction : () -> Unit {
        override fun invoke() {
        }
    }

    /**
     * Errors from loading the notification image are discarded, so no notification is posted in
     * that case.
     */
    private object IgnoreErrorConsumer : Consumer<Throwable> {
        @Throws(Exception::class)
        override fun accept(throwable: Throwable) {
        }
    }

    private object LoadIncompleteEpisodesAction : () -> Unit {
        override fun invoke() {
            loadIncompleteEpisodes()
        }

        private fun loadIncompleteEpisodes() {
            val dbHelper = DatabaseHelper.getInstance()

            val downloadEntityList = dbHelper.getAllDownloads()
            val episodeEntityList = ArrayList<EpisodeEntity>()
            for (download in downloadEntityList) {
                // Only incomplete records are resumed; records whose episode can no longer be
                // found are skipped.
                if (!download.complete) {
                    val episodeEntity = DatabaseHelper.getInstance().getEpisode(
                        download.podcastId, download.episodeId
                    )
                    episodeEntity?.let { episodeEntityList.add(it) }
                }
            }

            // Re-queues through the same path as a user request, so at most two start and the rest
            // become candidates.
            downloadEpisodes(episodeEntityList)
        }
    }
}
