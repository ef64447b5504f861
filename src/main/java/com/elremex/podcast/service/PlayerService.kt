/*
 * Plays podcast episodes in a bound Android service that uses one MediaPlayer, keeps a saved play
 * queue and shows a media notification whose buttons send action intents back to the service.
 * Bound clients call through PlayerBinder and notification taps arrive in onStartCommand. Both
 * paths reach the same play, skip, seek and toggle methods. Playback state lives in flags shared
 * by the MediaPlayer callbacks, the binder calls and a polling ProgressThread, and changes go out
 * through ObserverRegistry as numeric event codes. The queue and its index are written to AppPrefs
 * on each change and rebuilt from the database in onCreate, while each episode's position and
 * completion are saved by short-lived SaveProgressThread instances.
 */
package com.elremex.podcast.service

import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaPlayer
import android.os.Binder
import android.os.IBinder
import android.support.v4.app.NotificationCompat
import android.widget.Toast
import com.elremex.podcast.R
import com.elremex.podcast.api.SubscribeOrPlayApi
import com.elremex.podcast.data.PodcastProtos
import com.elremex.podcast.database.DatabaseHelper
import com.elremex.podcast.database.Episode
import com.elremex.podcast.database.PodcastEntity
import com.elremex.podcast.playing.PlayingActivity
import com.elremex.podcast.utils.AppConfig
import com.elremex.podcast.utils.AppPrefs
import com.elremex.podcast.utils.AppUtils
import com.elremex.podcast.utils.DownloadUtils
import com.elremex.podcast.utils.ObserverRegistry
import com.elremex.podcast.service.PlayerActions.*
import kotlin.concurrent.thread

/**
 * Implements the three MediaPlayer listener interfaces itself, so every player it creates reports
 * prepare, error and completion back to the same state fields.
 */
class PlayerService : Service(), MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
    MediaPlayer.OnPreparedListener {
    private val binder: PlayerBinder = PlayerBinder()
    /**
     * Null before any episode is loaded and after releasePlayer. playEpisode treats null as a
     * reason to rebuild the player, even for the current episode.
     */
    private var mediaPlayer: MediaPlayer? = null
    private var currentEpisode: Episode? = null
    /**
     * True from the moment a player is created until onPrepared, onError or onCompletion clears
     * it. togglePlayPause and the notification read it to choose between cancel and resume.
     */
    private var loading: Boolean = false
    /**
     * Gates getPosition and getDuration, which return 0 while this is false because the player has
     * no valid position before preparation finishes.
     */
    private var prepared: Boolean = false
    /**
     * Last position seen by ProgressThread while not buffering. It is not advanced during a stall,
     * so the thread can tell when playback moves again.
     */
    private var lastPosition = 0
    /**
     * Set true when a player starts preparing. It is cleared in onPrepared, in onError, or by
     * ProgressThread once the position moves again.
     */
    private var buffering = false

    // 0 and 2 play the queue in order (2 repeats on completion), 1 plays the shuffled queue
    private var playMode = 0
    /**
     * Queue order as shown to clients and stored in AppPrefs. queueIndex points into it and is -1
     * when the current episode is not in it.
     */
    private val queueEpisode = ArrayList<Episode>()
    /**
     * Shuffled copy of queueEpisode, used only in play mode 1 with shuffleIndex pointing into it.
     * It is rebuilt whenever the queue changes in that mode.
     */
    private val shuffleQueue = ArrayList<Episode>()
    private var shuffleIndex = 0
    private var queueIndex = 0

    /**
     * Counts player errors in a row. onError stops auto-skipping from the sixth error on, and a
     * successful start in onPrepared resets the count to 0.
     */
    private var errorCount = 0

    lateinit var mNotificationManager: NotificationManager

    /**
     * Marks that the current episode played to its end, which lets playEpisode load the same
     * episode again.
     */
    private var completed = false
    /**
     * Tells onPrepared not to start playback once preparation finishes. prepareEpisode,
     * cancelPlayback and stopPlayback set it, while playEpisode and resumePlayback clear it.
     */
    private var cancelRequested = false
    /**
     * Started in onCreate and interrupted in onDestroy. It polls the player every 500 ms.
     */
    private val progressThread = ProgressThread()

    /**
     * Gives bound clients direct access to the service's playback and queue methods. seekBackward
     * and seekForward move by 15000 ms, and getQueue hands out the live list itself.
     */
    inner class PlayerBinder : Binder() {
        fun playEpisode(episodeData: Episode) {
            this@PlayerService.playEpisode(episodeData)
        }

        fun skipNext() {
            this@PlayerService.skipNext()
        }

        fun skipPrevious() {
            this@PlayerService.skipPrevious()
        }

        fun seekTo(pos: Int) {
            this@PlayerService.seekTo(pos)
        }

        fun seekBackward() {
            this@PlayerService.seekBy(-15000)
        }

        fun seekForward() {
            this@PlayerService.seekBy(15000)
        }

        fun getPosition(): Int {
            return this@PlayerService.getPosition()
        }

        fun getDuration(): Int {
            return this@PlayerService.getDuration()
        }

        fun isPlayingNow(): Boolean {
            return this@PlayerService.isPlayingNow()
        }

        fun getCurrentEpisode(): Episode? {
            return this@PlayerService.currentEpisode
        }

        fun isLoading(): Boolean {
            return this@PlayerService.isLoading()
        }

        fun isCancelRequested(): Boolean {
            return this@PlayerService.isCancelRequested()
        }

        fun setSpeed(speed: Int) {
            this@PlayerService.setSpeed(speed)
        }

        fun getSpeedMode(): Int {
            return this@PlayerService.getSpeedMode()
        }

        fun isBuffering(): Boolean {
            return this@PlayerService.isBuffering()
        }

        fun getQueue(): ArrayList<Episode> {
            return this@PlayerService.getQueue()
        }

        fun playQueueItem(pos: Int) {
            this@PlayerService.playQueueItem(pos)
        }

        fun indexOfEpisode(episode: Episode): Int {
            return this@PlayerService.indexOfEpisode(episode)
        }

        fun setPlayMode(playMode: Int) {
            this@PlayerService.setPlayMode(playMode)
        }

        fun updateQueue(episodeList: ArrayList<Episode>) {
            this@PlayerService.updateQueue(episodeList)
        }

        fun getQueueIndex(): Int {
            // Returns the raw index, which is -1 when the current episode is not in the queue.
            return this@PlayerService.queueIndex

        }

        fun togglePlayPause() {
            this@PlayerService.togglePlayPause()
        }

        fun removeFromQueue(episode: Episode) {
            this@PlayerService.removeFromQueue(episode)
        }
    }

    /**
     * Every bind returns the same binder instance, so all clients drive one shared player.
     */
    override fun onBind(intent: Intent): IBinder {
        return binder
    }

    override fun onCreate() {
        super.onCreate()
        mNotificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        progressThread.start()
        // Runs before the queue is loaded, so in shuffle mode rebuildShuffleQueue finds the queue
        // empty and does nothing. The shuffle list is only built later, when updateQueue calls
        // setPlayMode(1) again.
        setPlayMode(AppPrefs.getRepeatMode())
        // Restores the saved queue on a worker thread because it reads the database, so
        // prepareEpisode and updateQueue are called from that thread.
        thread {
            val playQueue = AppPrefs.getPlayQueue()
            // Groups the stored (podcastId, episodeId) pairs by podcast so each podcast's episodes
            // load in one query. For example, [(7,1),(7,2),(9,4)] becomes {7=[1,2], 9=[4]}.
            val queueMap = HashMap<Long, ArrayList<Int>>()
            playQueue.forEach {
                if (!queueMap.containsKey(it.first)) {
                    queueMap[it.first] = ArrayList<Int>()
                }
                queueMap[it.first]?.add(it.second)
            }
            AppUtils.logMessage("player service queuemap size " + queueMap.size)
            if (queueMap.size > 0) {
                val podcastEntityMap = HashMap<Long, PodcastEntity>()
                DatabaseHelper.getInstance().getPodcasts(queueMap.keys.toList()).forEach {
                    podcastEntityMap[it.id] = it
                }

                // Keys are "podcastId_episodeId" strings, so the stored order can be looked up
                // again below. Each episode also gets its podcast entity and any downloaded file
                // attached.
                val episodeMap = HashMap<String, Episode>()
                for ((key, value) in queueMap) {
                    DatabaseHelper.getInstance().getEpisodes(key, value).forEach {
                        episodeMap["${it.podcastId}_${it.episodeId}"] = it
                        it.podcast = podcastEntityMap[it.podcastId]
                        it.file = DownloadUtils.getDownloadedFile(it.podcastId, it.episodeId)
                    }
                }

                // Rebuilds the queue in the stored order, skipping pairs whose episode no longer
                // loads from the database.
                val queue = ArrayList<Episode>()
                for (podcastPair in playQueue) {
                    val episode = episodeMap["${podcastPair.first}_${podcastPair.second}"]
                    if (episode != null) {
                        queue.add(episode)
                    }
                }

                // The saved index refers to the stored pair list, not the filtered queue, so the
                // episode is looked up by its key. It is only prepared and not started, because
                // prepareEpisode sets cancelRequested.
                val index = AppPrefs.getPlayQueueIndex()
                if (index >= 0) {
                    val indexed = playQueue[index]
                    val matchedEpisode = episodeMap["${indexed.first}_${indexed.second}"]
                    if (matchedEpisode != null) {
                        prepareEpisode(matchedEpisode)
                    }
                }

                // Saves back only when entries were dropped, so AppPrefs then matches the shorter
                // list. updateQueue does nothing unless prepareEpisode above set a current
                // episode.
                updateQueue(queue, save = queue.size < playQueue.size)
            }
            // queue restored
            ObserverRegistry.notifyObservers(10003, null)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        AppUtils.logMessage("Player service onDestroy")
        // Interrupting wakes the progress loop out of its sleep so it exits, and this happens
        // before the player is released.
        progressThread.interrupt()
        releasePlayer()
    }

    /**
     * Replaces the queue only while an episode is current; with no current episode the call leaves
     * the queue unchanged. The index is recomputed from the current episode's place in the new
     * list, and becomes -1 if that episode was left out.
     */
    private fun updateQueue(queue: ArrayList<Episode>, save: Boolean = true) {
        AppUtils.logMessage("player service updatequeue " + queue.size)
        currentEpisode?.let {
            queueEpisode.clear()
            queueEpisode.addAll(queue)

            // Sync queue index with current episode (don't advance playback)
            setQueueIndex(queueEpisode.indexOf(it))

            if (save) {
                // Save state
                val playQueue = ArrayList<Pair<Long, Int>>()
                queueEpisode.forEach {
                    playQueue.add(Pair(it.podcastId, it.episodeId))
                }
                AppPrefs.setPlayQueue(playQueue)
            }
            // Reshuffles so the shuffle list contains the new entries.
            if (playMode == 1) {
                setPlayMode(1)
            }
        }

    }

    /**
     * Every index change is saved at once, so onCreate can restore the position after the service
     * is recreated.
     */
    private fun setQueueIndex(index: Int) {
        queueIndex = index
        AppPrefs.setPlayQueueIndex(index)
    }

    /**
     * When the removed episode is the one playing, playback first moves to the next entry, or
     * stops if it is the only one. The index below is then recomputed for whichever episode
     * remains current, and becomes -1 once currentEpisode is null.
     */
    private fun removeFromQueue(episode: Episode) {
        if (episode == currentEpisode) {
            if (queueEpisode.size == 1) {
                stopPlayback()
                stopForeground(true)
                currentEpisode = null
            } else {
                skipNext()
            }

        }
        // Removal happens after skipNext, so skipNext still works on the old list and its size.
        queueEpisode.remove(episode)
        saveQueue()
        setQueueIndex(queueEpisode.indexOf(currentEpisode))
        if (playMode == 1) {
            setPlayMode(1)
        }
        // episode removed from queue
        ObserverRegistry.notifyObservers(10004, episode)
    }

    private fun indexOfEpisode(episode: Episode): Int {
        return queueEpisode.indexOf(episode)
    }

    /**
     * Only mode 1 builds a shuffle list. Switching to 0 or 2 leaves the old shuffle list in place
     * but unused.
     */
    private fun setPlayMode(mode: Int) {
        this.playMode = mode
        if (mode == 1) {
            rebuildShuffleQueue()
        }
    }

    /**
     * Indexes outside the queue are ignored. The queue index is set before playEpisode, so it is
     * saved even when the episode is already current and playEpisode does nothing.
     */
    private fun playQueueItem(index: Int) {
        if (index < 0 || index >= queueEpisode.size) return
        setQueueIndex(index)
        val episode = queueEpisode[queueIndex]
        playEpisode(episode)
        if (playMode == 1) {
            syncShuffleIndex(episode)
        }
        updateNotification()
    }

    private fun syncQueueIndex(episode: Episode) {
        setQueueIndex(queueEpisode.indexOf(episode))
    }

    private fun syncShuffleIndex(episode: Episode) {
        shuffleIndex = shuffleQueue.indexOf(episode)
    }

    /**
     * Maps speed codes 0, 2 and 3 to 0.5x, 1.5x and 2x, while 1 and any other code give 1.0x.
     * Playback parameters need Marshmallow or later, so older devices keep normal speed, and
     * failures from the player are ignored.
     */
    private fun setSpeed(speed: Int) {
        if (!AppUtils.isAtLeastMarshmallow()) {
            return
        }
        try {
            var speedFloat = 1.0f
            when (speed) {
                0 -> speedFloat = 0.5f
                2 -> speedFloat = 1.5f
                3 -> speedFloat = 2.0f
            }
            mediaPlayer?.let {
                it.playbackParams = it.playbackParams.setSpeed(speedFloat)
            }
        } catch (exc: Exception) {
        }
    }

    /**
     * All action intents share request code 0 and differ only by action, which is enough for
     * Android to keep them as separate PendingIntents.
     */
    private fun buildActionIntent(action: String): PendingIntent {
        val intent = Intent(this, PlayerService::class.java)
        intent.action = action
        return PendingIntent.getService(this, 0, intent, 0)
    }

    /**
     * apply returns START_NOT_STICKY unchanged, so the system does not recreate the service after
     * killing it. The block only dispatches the intent, which may be null.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int) =
        START_NOT_STICKY.apply {
            intent?.let {
                AppUtils.logMessage("onStartCommand " + it.action)
                handleIntent(it)
            }
        }

    /**
     * Handles the actions sent by the notification buttons and ignores unknown actions.
     */
    private fun handleIntent(intent: Intent) {
        when (intent.action) {
            backwardAction -> seekBy(-15000)
            forwardAction -> seekBy(15000)
            prevAction -> skipPrevious()
            nextAction -> skipNext()
            playPauseAction -> togglePlayPause()
        }
    }

    /**
     * Does nothing without a current episode. The artwork loads off the main thread, at
     * AppConfig's icon size when both dimensions are set, and falls back to the bundled background
     * image when loading returns null.
     */
    private fun updateNotification() {
        currentEpisode?.let { episode ->
            AppUtils.fromSupplierAsync<Bitmap> {
                val loadedImage = com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImageSync(
                    episode.image,
                    if (AppConfig.iconWidth > 0 && AppConfig.iconHeight > 0) com.nostra13.universalimageloader.core.assist.ImageSize(
                        AppConfig.iconWidth,
                        AppConfig.iconHeight
                    ) else null
                )
                loadedImage ?: BitmapFactory.decodeResource(
                    resources,
                    R.drawable.default_background
                )
            }.subscribe {
                val intent = Intent(this@PlayerService, PlayingActivity::class.java)
                val pendingIntent =
                    PendingIntent.getActivity(
                        this@PlayerService,
                        0,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                    )

                // A pause button shows while playing and also while loading with no pending
                // cancel, matching what togglePlayPause will do on the next tap.
                val showPauseButton = isPlayingNow() || (isLoading() && !isCancelRequested())

                // Create the notification
                val builder =
                    NotificationCompat.Builder(this@PlayerService, AppUtils.playingChannelId)
                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                        .setSmallIcon(R.drawable.ic_logo_orange)
                        .setContentIntent(pendingIntent)
                        .addAction(
                            R.drawable.ic_before_15, "Backward",
                            buildActionIntent(backwardAction)
                        )
                        .addAction(
                            R.drawable.ic_previous, "Previous",
                            buildActionIntent(prevAction)
                        )
                        .addAction(
                            if (showPauseButton) R.drawable.ic_stop else R.drawable.ic_play,
                            if (showPauseButton) "Pause" else "Play",
                            buildActionIntent(playPauseAction)
                        )
                        .addAction(
                            R.drawable.ic_next, "Next",
                            buildActionIntent(nextAction)
                        )
                        .addAction(
                            R.drawable.ic_after_15,
                            "Forward",
                            buildActionIntent(forwardAction)
                        )
                        .setShowWhen(false)
                        .setStyle(android.support.v4.media.app.NotificationCompat.MediaStyle().setShowActionsInCompactView(1, 2, 3))
                        .setContentTitle(episode.title)
                        .setContentText(episode.podcast?.title ?: " ")
                        .setLargeIcon(it)
                // The service runs in the foreground only while playback is active or about to
                // start. Otherwise it leaves the foreground but keeps and updates the notification
                // under the same id, so the user can still resume from it.
                if (showPauseButton) {
                    startForeground(hashCode(), builder.build())
                } else {
                    stopForeground(false)
                    mNotificationManager.notify(hashCode(), builder.build())
                }
            }


        }
    }


    /**
     * Every 500 ms, while the player reports playing, compares the current position with
     * lastPosition. For example, lastPosition 12000 and position 12000 on the next tick starts
     * buffering, and a later position of 12300 ends it. Only when not buffering are progress
     * events sent and the position copied to the episode.
     */
    inner class ProgressThread : Thread() {

        override fun run() {
            super.run()
            while (!isInterrupted) {
                try {
                    val player = mediaPlayer
                    if (player != null && isPlayingNow()) {
                        // A position of 0 never counts as a stall, so the first ticks after a
                        // start do not report buffering.
                        if (!buffering && player.currentPosition == lastPosition && player.currentPosition > 0) {
                            ObserverRegistry.notifyObservers(20005, null)
                            AppUtils.logMessage("buffering start")
                            buffering = true
                        } else if (buffering && player.currentPosition != lastPosition) {
                            ObserverRegistry.notifyObservers(20006, null)
                            AppUtils.logMessage("buffering end")
                            buffering = false
                        }
                        if (!buffering) {
                            // playback progress
                            ObserverRegistry.notifyObservers(20002, null)

                            lastPosition = player.currentPosition
                            currentEpisode?.let {
                                it.playPosition = lastPosition
                            }
                        }
                    }
                    // An interrupt during sleep lands in the InterruptedException branch and ends
                    // the loop. Other exceptions are logged and polling continues.
                    sleep(500)
                } catch (exc: InterruptedException) {
                    break
                } catch (exc: Exception) {
                    AppUtils.logMessage("service thread exception " + exc.message)
                }
            }
        }
    }

    /**
     * Writes the given episode's position, length and completion to the database off the main
     * thread. The fields are read when the thread runs, not when it is created, and a null episode
     * writes nothing.
     */
    inner class SaveProgressThread(private val episode: Episode?) : Thread() {
        override fun run() {
            super.run()
            try {
                episode?.let {
                    DatabaseHelper.getInstance().updateEpisodeState(
                        it.podcastId,
                        it.episodeId,
                        it.playPosition,
                        it.totalLength,
                        it.playComplete
                    )
                }
            } catch (exc: Exception) {
                AppUtils.logMessage("save thread exception ")
            }
        }
    }


    /**
     * Stores the queue as (podcastId, episodeId) pairs, the form onCreate reads back.
     */
    private fun saveQueue() {
        val playQueue = ArrayList<Pair<Long, Int>>()
        queueEpisode.forEach {
            playQueue.add(Pair(it.podcastId, it.episodeId))
        }
        AppPrefs.setPlayQueue(playQueue)
    }

    /**
     * Releases the failed player and skips to the next entry for up to five errors in a row. With
     * a one-entry queue, or past that limit, no new player exists, so observers and the
     * notification are told loading ended. Returning true keeps MediaPlayer from also calling
     * onCompletion.
     */
    override fun onError(player: MediaPlayer?, what: Int, extra: Int): Boolean {
        AppUtils.logMessage("player onError $what $extra")
        errorCount++
        loading = false
        buffering = false
        releasePlayer()
        if (errorCount <= 5) {
            skipNext()
        }
        // Nothing was started again: the screens and the notification leave the loading state.
        if (mediaPlayer == null) {
            ObserverRegistry.notifyObservers(20004, null)
            updateNotification()
        }
        return true // This notifies that you acted upon the error
    }

    /**
     * Records the duration and seeks to the saved position, while a position at or past the end
     * (such as 300000 of 300000 ms) restarts from 0. The state is then saved and playback starts,
     * unless a cancel was requested. In that case only the flag is cleared, and the prepared
     * player waits for resumePlayback.
     */
    override fun onPrepared(mp: MediaPlayer) {
        loading = false
        buffering = false
        prepared = true
        try {
            currentEpisode?.let {
                it.totalLength = mp.duration
                if (it.playPosition >= it.totalLength) {
                    it.playPosition = 0
                } else {
                    mp.seekTo(it.playPosition)
                }
                ObserverRegistry.notifyObservers(20001, null)
                SaveProgressThread(currentEpisode).start()
                if (cancelRequested) {
                    AppUtils.logMessage("onprepared cancelled")
                    cancelRequested = false;
                } else {
                    mp.start()
                    // Reports the play to the server and ignores both success and failure.
                    SubscribeOrPlayApi.subscribeOrPlay(
                        PodcastProtos.SubscribeOrPlayRequest.Type.PLAY,
                        listOf(it.podcastId)
                    ).subscribe(
                        {},
                        {})
                    AppPrefs.setShowRate(true)
                    errorCount = 0
                }
            }
        } catch (exc: Exception) {
            // Any failure here drops the player, so the next play request builds a new one.
            releasePlayer()
        }
        AppUtils.logMessage("player onPrepared duration " + mp.duration)
    }

    /**
     * Marks the episode finished and saves it, then repeats it in mode 2 or advances in other
     * modes. With one queued episode outside mode 2, nothing more starts.
     */
    override fun onCompletion(mp: MediaPlayer?) {
        AppUtils.logMessage("player onCompletion")
        loading = false
        completed = true
        currentEpisode?.let {
            it.playPosition = it.totalLength
            it.playComplete = true
            ObserverRegistry.notifyObservers(40007, null)
            ObserverRegistry.notifyObservers(20003, it)

            SaveProgressThread(it).start()
        }
        if (playMode == 2) {
            // The player has completed, so start() plays the episode again from the beginning.
            resumePlayback()
        } else {
            skipNext()
        }
    }

    /**
     * Moves back one entry with wraparound, and only when the queue holds more than one episode.
     * In mode 0 or 2, index 0 of 4 goes to 3. In mode 1 it steps back through the shuffle list,
     * then finds the episode's place in the queue.
     */
    private fun skipPrevious() {
        if (queueEpisode.size > 1) {
            when (playMode) {
                0,
                2 -> {
                    setQueueIndex(if (queueIndex <= 0) queueEpisode.size - 1 else queueIndex - 1)
                    playEpisode(queueEpisode[queueIndex])
                }

                1 -> {
                    shuffleIndex =
                        if (shuffleIndex <= 0) queueEpisode.size - 1 else shuffleIndex - 1
                    val episode = shuffleQueue[shuffleIndex]
                    playEpisode(episode)
                    syncQueueIndex(episode)
                }
            }

            updateNotification()
        }
    }

    /**
     * Advances with wraparound when the queue holds more than one episode. In modes 0 and 2, index
     * 3 of 4 goes to 0, and so does -1. Mode 1 steps through the shuffle list and syncs queueIndex
     * to the chosen episode.
     */
    private fun skipNext() {
        if (queueEpisode.size > 1) {
            when (playMode) {
                0,
                2 -> {
                    if (queueIndex >= queueEpisode.size - 1) {
                        setQueueIndex(0)
                    } else {
                        setQueueIndex(queueIndex + 1)
                    }
                    playEpisode(queueEpisode[queueIndex])
                }

                1 -> {
                    if (shuffleIndex >= queueEpisode.size - 1) {
                        shuffleIndex = 0
                    } else {
                        shuffleIndex++
                    }

                    val episode = shuffleQueue[shuffleIndex]
                    playEpisode(episode)
                    syncQueueIndex(episode)
                }
            }

            updateNotification()
        }
    }

    /**
     * Errors from a player that cannot seek yet are ignored. Observers get a progress event so the
     * seek bar updates at once.
     */
    fun seekTo(pos: Int) {
        try {
            mediaPlayer?.seekTo(pos)
            ObserverRegistry.notifyObservers(20002, null)
        } catch (exc: Exception) {

        }
    }

    /**
     * Clamps the target into 0..duration, so position 10000 with -15000 seeks to 0. Before
     * preparation both position and duration are 0, so any seek goes to 0.
     */
    fun seekBy(amount: Int) {
        val pos = getPosition() + amount
        val duration = getDuration()

        seekTo(if (pos < 0) 0 else if (pos > duration) duration else pos)
    }


    /**
     * A pending cancel is treated as a play tap during loading: clearing it lets onPrepared start
     * playback, and event 20010 is sent instead of 20007. Otherwise a released player reloads the
     * current episode and a live one resumes.
     */
    private fun resumePlayback() {
        val event = if (cancelRequested) {
            cancelRequested = false
            20010
        } else {
            if (mediaPlayer == null && currentEpisode != null) {
                playEpisode(currentEpisode!!)
            } else {
                mediaPlayer?.start()
            }
            20007
        }
        ObserverRegistry.notifyObservers(event, null)
        updateNotification()
    }

    /**
     * Acts only while playing, and saves the paused position in the background.
     */
    private fun pausePlayback() {
        if (isPlayingNow()) {
            mediaPlayer?.pause()
            SaveProgressThread(currentEpisode).start()
            ObserverRegistry.notifyObservers(20008, null)
            updateNotification()
        }
    }


    /**
     * Does not stop preparation. It only sets the flag so onPrepared leaves the player paused, and
     * reports the same event as a pause.
     */
    private fun cancelPlayback() {
        if (isLoading()) {
            cancelRequested = true
            AppUtils.logMessage("cancel 1")
            ObserverRegistry.notifyObservers(20008, null)
            AppUtils.logMessage("cancel 2")
            updateNotification()
            AppUtils.logMessage("cancel 3")
        }
    }

    /**
     * When nothing is playing, the flag keeps any preparation in progress from starting playback.
     */
    private fun stopPlayback() {
        if (isPlayingNow()) {
            try {
                mediaPlayer?.stop()
                SaveProgressThread(currentEpisode).start()
            } catch (exc: Exception) {
                releasePlayer()
            }
            updateNotification()
        } else {
            cancelRequested = true
        }
    }


    /**
     * The player cannot be used after release, so the field is set to null for the null checks
     * elsewhere.
     */
    private fun releasePlayer() {
        mediaPlayer?.release()
        mediaPlayer = null;

    }

    // Loads the episode without starting it; playback waits for an explicit play
    fun prepareEpisode(episodeData: Episode) {
        try {
            currentEpisode = episodeData
            loading = true
            prepared = false
            ObserverRegistry.notifyObservers(20000, currentEpisode)
            mediaPlayer = MediaPlayer()
            mediaPlayer?.setOnErrorListener(this)
            mediaPlayer?.setOnPreparedListener(this)
            mediaPlayer?.setOnCompletionListener(this)
            mediaPlayer?.reset()
            mediaPlayer?.isLooping = false

            if (episodeData.file != null && episodeData.file?.exists() == true) {
                mediaPlayer?.setDataSource(episodeData.file?.absolutePath)
            } else {
                mediaPlayer?.setDataSource(episodeData.url)
            }

            mediaPlayer?.prepareAsync()
            // Set true so onPrepared leaves the episode paused at its saved position.
            cancelRequested = true
            completed = false
            buffering = true
            mediaPlayer?.setOnBufferingUpdateListener { _, percent ->
                ObserverRegistry.notifyObservers(20011, percent)
            }
        } catch (exc: Exception) {
        }
    }

    /**
     * Builds a new player for each episode and attaches the listeners before prepareAsync, so
     * onPrepared and onError reach this service. It records the start time in the database on a
     * background thread and refreshes the notification, and a load failure shows a toast.
     */
    fun playEpisode(episodeData: Episode) {
        // Calling with the current episode does nothing unless it has completed or its player was
        // released, so repeated play taps do not restart a loaded or playing episode.
        if (completed || mediaPlayer == null || episodeData != currentEpisode) {

            try {
                if (mediaPlayer != null) {
                    if (isPlayingNow()) {
                        stopPlayback()
                    }
                    releasePlayer()
                }
                currentEpisode = episodeData
                loading = true
                prepared = false
                ObserverRegistry.notifyObservers(20000, currentEpisode)
                mediaPlayer = MediaPlayer().apply {
                    setOnErrorListener(this@PlayerService);
                    setOnPreparedListener(this@PlayerService);
                    setOnCompletionListener(this@PlayerService);
                }
                mediaPlayer?.reset();
                mediaPlayer?.isLooping = false

                AppUtils.logMessage("playservice play file " + (episodeData.file != null))
                if (episodeData.file != null && episodeData.file?.exists() == true) {
                    mediaPlayer?.setDataSource(episodeData.file?.absolutePath)
                } else {
                    mediaPlayer?.setDataSource(episodeData.url);
                }

                mediaPlayer?.prepareAsync()
                // Cleared so onPrepared starts playback, overriding any earlier cancel or
                // prepare-only request.
                cancelRequested = false
                completed = false
                buffering = true
                mediaPlayer?.setOnBufferingUpdateListener { _, percent ->
                    ObserverRegistry.notifyObservers(
                        20011,
                        percent
                    )
                }

                thread {
                    DatabaseHelper.getInstance().updateEpisodeProgress(
                        episodeData.podcastId,
                        episodeData.episodeId,
                        System.currentTimeMillis()
                    )
                }

                updateNotification()
            } catch (exc: Exception) {
                exc.printStackTrace()
                Toast.makeText(this, R.string.player_service_load_file_error, Toast.LENGTH_LONG)
                    .show()
            }
        }
    }

    /**
     * Returns 0 before preparation, and also when the player is missing or throws.
     */
    fun getPosition(): Int {
        return try {
            if (!prepared) {
                0
            } else {
                mediaPlayer?.currentPosition ?: 0
            }
        } catch (exc: Exception) {
            0
        }
    }

    /**
     * Uses the same guards as getPosition, and reports a negative duration from the player as 0.
     */
    fun getDuration(): Int {
        return try {
            if (!prepared) {
                0
            } else {
                val dur = mediaPlayer?.duration ?: 0
                if (dur < 0) 0 else dur
            }
        } catch (exc: Exception) {
            0
        }
    }

    /**
     * A released or invalid player can throw IllegalStateException, which counts as not playing.
     */
    private fun isPlayingNow(): Boolean {
        return try {
            mediaPlayer?.isPlaying ?: false
        } catch (exc: IllegalStateException) {
            false
        }
    }

    fun isLoading() = loading

    fun isCancelRequested() = cancelRequested

    private fun isBuffering() = buffering

    /**
     * Reverses setSpeed: exact speeds 0.5, 1.0, 1.5 and 2.0 map to 0 to 3. Any other speed, a
     * missing player or a device before Marshmallow gives 1.
     */
    private fun getSpeedMode(): Int {
        var mode = 1
        if (AppUtils.isAtLeastMarshmallow()) {
            val speed = mediaPlayer?.playbackParams?.speed ?: 1.0f
            if (speed == 0.5f) {
                mode = 0
            } else if (speed == 1.0f) {
                mode = 1
            } else if (speed == 1.5f) {
                mode = 2
            } else if (speed == 2.0f) {
                mode = 3
            }
        }
        return mode
    }

    fun getQueue() = queueEpisode

    /**
     * An empty queue leaves the old shuffle list as it is. Otherwise shuffleIndex points at the
     * current episode in the new order, or is -1 when queueIndex is -1, so the next skip starts at
     * shuffle position 0.
     */
    private fun rebuildShuffleQueue() {
        if (queueEpisode.size > 0) {
            shuffleQueue.clear()
            shuffleQueue.addAll(queueEpisode.shuffled())
            shuffleIndex = if (queueIndex < 0) -1 else shuffleQueue.indexOf(queueEpisode[queueIndex])
        }
    }

    /**
     * A tap pauses while playing and cancels a pending start while loading. Otherwise it resumes,
     * which also clears a pending cancel.
     */
    private fun togglePlayPause() {
        if (isPlayingNow()) {
            pausePlayback()
        } else if (isLoading() && !isCancelRequested()) {
            cancelPlayback()
        } else {
            resumePlayback()
        }
    }
}
