/*
 * Shows the episode that PlaybackController is currently playing and lets the user control it:
 * play or pause, seek, skip, change speed, open the queue, share, and start or cancel a download.
 * Events arriving through onEvent carry playback and download changes into helper methods that
 * redraw the title, play icon, seek bar, loading spinner and download buttons, mostly by asking
 * PlaybackController for fresh values. A background thread started in onCreate and interrupted in
 * onDestroy refreshes the download ring every 500 ms from the DownloadTask that
 * updateDownloadButtons last found. The seeking flag, set while the user drags the seek bar,
 * decides whether progress comes from the user or from the controller.
 */
package com.elremex.podcast.playing

import android.os.Bundle
import android.view.GestureDetector
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import com.elremex.materialiconlib.MaterialIconView
import com.elremex.materialiconlib.MaterialIcons.MaterialIcon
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
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit

class PlayingActivity : BaseActivity() {
    /**
     * Set in onCreate, in onEvent, and whenever an episode is bound; null until then, and every
     * helper that reads it does nothing when it is null.
     */
    private var episode: Episode? = null
    /**
     * True only between onStartTrackingTouch and onStopTrackingTouch. While it is true,
     * updateProgress uses the value it is given instead of polling the controller.
     */
    private var seeking = false
    /**
     * Created lazily by the playlist button and then reused, so the fragment is added to the
     * container only once.
     */
    private var queueFragment: PlayingQueueFragment? = null
    lateinit var mGestureDetector:GestureDetector
    /**
     * Refreshed by updateDownloadButtons from DownloadUtils.findTask. progressUpdater and the
     * cancel button both read it.
     */
    private var downloadTask: DownloadTask? = null

    /**
     * Lets bindEpisode read the speed mode on the io scheduler and set the speed icon on the main
     * thread.
     */
    private class SpeedIndexCallable : Callable<Int> {
        override fun call(): Int {
            return PlaybackController.getSpeedMode()
        }
    }

    /**
     * Posts progressUpdater to the UI thread about twice a second until interrupted. An interrupt
     * that arrives during sleep raises InterruptedException, which ends the loop. One that arrives
     * between sleeps is caught by the isInterrupted check.
     */
    private val downloadThread = object:Thread(){
        override fun run() {
            super.run()
            try{
                while(!this.isInterrupted){
                    runOnUiThread(progressUpdater)
                    TimeUnit.MILLISECONDS.sleep(500)
                }
            }catch(e:InterruptedException){
                AppUtils.logMessage("download update thread is interrupted")
            }

        }
    }

    /**
     * Copies tag 3 of the task into the ring's max and tag 2 into its progress, reading both as
     * Long. A missing tag becomes 0. It does nothing while no task is known.
     */
    val progressUpdater = object:Runnable{
        override fun run() {
            if(downloadTask!=null){
                findViewById<DonutProgress>(R.id.download_progress).max = (downloadTask!!.getTag(3) as Long?)?.toInt() ?: 0
                findViewById<DonutProgress>(R.id.download_progress).progress = (downloadTask!!.getTag(2) as Long?)?.toFloat() ?: 0f
            }
        }
    }

    /**
     * The init block runs in the constructor, so the inherited messages list is filled before
     * onCreate or any event can reach this activity.
     */
    init {
        // event codes handled in onEvent
        messages.add(20000)
        messages.add(20001)
        messages.add(20002)
        messages.add(20003)
        messages.add(20004)
        messages.add(20005)
        messages.add(20006)
        messages.add(10003)
        messages.add(20007)
        messages.add(20008)
        messages.add(20010)
        messages.add(20011)
        messages.add(30005)
        messages.add(30004)
        messages.add(30006)
        messages.add(30007)
        messages.add(10005)
    }

    fun setQueueFragment(queueFragment: PlayingQueueFragment?) {
        this.queueFragment = queueFragment
    }

    fun setSeeking(seeking: Boolean) {
        this.seeking = seeking
    }

    fun getEpisode(): Episode? {
        return episode
    }

    fun getQueueFragment(): PlayingQueueFragment? {
        return queueFragment
    }

    fun getDownloadTask(): DownloadTask? {
        return downloadTask
    }

    /**
     * The 0 means no enter animation for the screen underneath. Only this activity's exit slides
     * out.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(0, R.anim.activity_bottom_out)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_playing)
        setTransparentStatusBar()
        findViewById<MaterialIconView>(R.id.btn_back).setOnClickListener { onBackPressed() }
        // During a drag, onStartTrackingTouch sets seeking first, so the progress value passed to
        // updateProgress here is shown instead of being replaced by the controller's position.
        findViewById<SeekBar>(R.id.seekbar_progress).setOnSeekBarChangeListener(object :SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if(fromUser){
                    PlaybackController.seekTo(progress)
                    updateProgress(progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                setSeeking(true)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                setSeeking(false)
            }

        })
        findViewById<MaterialIconView>(R.id.btn_backward).setOnClickListener(RewindClickListener)
        findViewById<MaterialIconView>(R.id.btn_forward).setOnClickListener(ForwardClickListener)
        findViewById<MaterialIconView>(R.id.btn_play).setOnClickListener(PlayPauseClickListener)
        findViewById<MaterialIconView>(R.id.btn_prev).setOnClickListener(PreviousClickListener)
        findViewById<MaterialIconView>(R.id.btn_next).setOnClickListener(NextClickListener)
        findViewById<MaterialIconView>(R.id.btn_speed).setOnClickListener{
            showSpeedMenu()
        }
        findViewById<MaterialIconView>(R.id.btn_playlist).setOnClickListener {
            // The first tap creates the fragment and adds it to the container. Later taps only
            // call showQueue on that same instance.
            if(getQueueFragment() == null){
                setQueueFragment(PlayingQueueFragment.create())
                supportFragmentManager.beginTransaction().add(R.id.fragment_queue_container, getQueueFragment()!!).commit()
            }else{
                getQueueFragment()?.showQueue()
            }
        }
        findViewById<FrameLayout>(R.id.btn_cancel_download).setOnClickListener {
            // A download can only be cancelled when updateDownloadButtons has found a task for the
            // current episode.
            if(getDownloadTask()!=null){
                val e = getEpisode()
                if(e!=null){
                    DownloadUtils.deleteDownloading(this@PlayingActivity,e)
                }
            }
        }
        findViewById<MaterialIconView>(R.id.btn_download).setOnClickListener{
            val e = getEpisode()
            if(e!=null){
                DownloadUtils.requestDownloads(this@PlayingActivity, listOf(e))
            }
        }
        findViewById<MaterialIconView>(R.id.btn_share).setOnClickListener {
            val e = getEpisode()
            if(e!=null){
                AppUtils.shareEpisode(this@PlayingActivity,e.podcast?.title?:"",e.title)
                FlurryHelper.trackFirstUse("PodcastAlbum","SharePlaying")
            }
        }
        mGestureDetector = GestureDetector(this,GestureHandler())
        // The episode must be read before bindEpisode, which does nothing while it is null. The
        // polling thread starts last, once the views it touches exist.
        episode = PlaybackController.getCurrentEpisode()
        bindEpisode()
        downloadThread.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the polling thread. A Thread object cannot be started twice, so this activity
        // instance has no way to resume polling after this call.
        downloadThread.interrupt()
    }

    override fun onEvent(code: Int, data: Any?) {
        super.onEvent(code, data)
        when(code){
            20000->{
                // The event payload is cast to Episode?. If it is null, bindEpisode leaves the old
                // views unchanged.
                episode = data as Episode?
                bindEpisode()
            }
            20001->refreshPlaybackState()
            // A value of -1 means no user value, so updateProgress either shows the controller's
            // position or, during a drag, changes nothing.
            20002->updateProgress(-1)
            20003->resetPlayback()
            20004->showIdleState()
            20005 ->showProgressBar()
            20006 ->hideProgressBar()
            20007 -> showPauseIcon()
            20008 -> showPlayIcon()
            20010 ->refreshPlayIcon()
            20011 -> updateBufferProgress(data as Int)
            10003->{
                episode = PlaybackController.getCurrentEpisode()
                bindEpisode()
            }
            30004,30005,30006,30007 ->{
                updateDownloadButtons()
            }
            10005 ->{
                // The queue is hidden first, then the activity backs out with its exit animation.
                if(queueFragment!=null){
                    queueFragment!!.hideQueue()
                }
                onBackPressed()
            }
        }
    }

    private fun showSpeedMenu(){
        val menu = PopupMenu(this@PlayingActivity,findViewById<MaterialIconView>(R.id.btn_speed))
        menu.setOnMenuItemClickListener(object:PopupMenu.OnMenuItemClickListener{
            override fun onMenuItemClick(item: MenuItem?): Boolean {
                // Each menu item maps to a speed index that bindEpisode maps back to an icon:
                // zerofive→0, one→1, onefive→2, two→3. For example, tapping item_two sets the
                // speed_two icon and calls setSpeed(3). Any other item returns without changing
                // the speed.
                val speed:Int
                when(item?.itemId){
                    R.id.item_one->{
                        findViewById<MaterialIconView>(R.id.btn_speed).setIcon(MaterialIcon.speed_one)
                        speed = 1
                    }
                    R.id.item_onefive->{
                        findViewById<MaterialIconView>(R.id.btn_speed).setIcon(MaterialIcon.speed_onefive)
                        speed = 2
                    }
                    R.id.item_two->{
                        findViewById<MaterialIconView>(R.id.btn_speed).setIcon(MaterialIcon.speed_two)
                        speed = 3
                    }
                    R.id.item_zerofive->{
                        findViewById<MaterialIconView>(R.id.btn_speed).setIcon(MaterialIcon.speed_zerofive)
                        speed = 0
                    }
                    else ->{
                        return true
                    }
                }
                PlaybackController.setSpeed(speed)
                return true
            }
        })
        // The menu is inflated after the listener is attached. No item can be clicked until show
        // is called, so this order is fine.
        menu.inflate(R.menu.menu_speed)
        menu.show()
    }

    /**
     * When not seeking, the argument is ignored and the controller's position is shown. When
     * seeking, a negative value means nothing to apply, so the method returns. For example,
     * updateProgress(-1) during a drag leaves the bar where the finger is.
     */
    private fun updateProgress(progress:Int){
        var progressValue = progress
        if(!seeking){
            progressValue = PlaybackController.getProgress()
        }else{
            if(progress<0){
                return
            }
        }
        findViewById<SeekBar>(R.id.seekbar_progress).progress = progressValue
        findViewById<TextView>(R.id.txt_progress).text = TimeFormatter.format(progressValue)
    }

    private fun updateBufferProgress(percent:Int){
        // Turns a buffer percentage into seek-bar units using integer math. For example, max
        // 200000 and 37 percent give 200000*37/100 = 74000.
        findViewById<SeekBar>(R.id.seekbar_progress).secondaryProgress = findViewById<SeekBar>(R.id.seekbar_progress).max * percent / 100
    }

    private fun bindEpisode(){
        if(episode!=null){
            findViewById<TextView>(R.id.txt_title).text = episode!!.title
            // Clears the previous episode's buffer mark, because buffer events only arrive for the
            // new episode.
            findViewById<SeekBar>(R.id.seekbar_progress).secondaryProgress = 0
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(episode!!.image,findViewById<ImageView>(R.id.img_icon))
            // The pause icon shows while playing, or while loading that has not been asked to
            // cancel. refreshPlayIcon uses the same test without the cancel check.
            findViewById<MaterialIconView>(R.id.btn_play).setIcon(if(PlaybackController.isPlaying()||(PlaybackController.isLoading()&&!PlaybackController.isCancelRequested())) MaterialIcon.pause else MaterialIcon.play)
            updateDownloadButtons()
            refreshPlaybackState()
            // This runs after refreshPlaybackState, so isBuffering, not isLoading, decides the final
            // visibility of progress_view here.
            findViewById<ProgressBar>(R.id.progress_view).visibility = if(PlaybackController.isBuffering()) View.VISIBLE else View.INVISIBLE
            // The subscription result is not kept, so nothing cancels it. The icon is set whenever
            // the value arrives, even if the activity is being torn down by then.
            io.reactivex.Observable.fromCallable(SpeedIndexCallable()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(io.reactivex.functions.Consumer<Int> {
                speedMode -> findViewById<MaterialIconView>(R.id.btn_speed).setIcon(if(speedMode!=null&& speedMode==0) MaterialIcon.speed_zerofive else if(speedMode!=null&& speedMode==1) MaterialIcon.speed_one else if(speedMode!=null&& speedMode==2) MaterialIcon.speed_onefive else if(speedMode!=null&& speedMode==3) MaterialIcon.speed_two else MaterialIcon.speed_one )
            })
        }
    }

    private fun updateDownloadButtons() {
        if(episode!=null){
            // A file means the episode is already downloaded, so both buttons are hidden.
            // Otherwise the method looks up an active task: if one exists, the cancel ring shows
            // with its current progress; if not, the download button shows.
            if(episode!!.file!=null){
                findViewById<MaterialIconView>(R.id.btn_download).visibility = View.GONE
                findViewById<FrameLayout>(R.id.btn_cancel_download).visibility = View.GONE
            }else{
                downloadTask = DownloadUtils.findTask(episode!!)
                if(downloadTask!=null){
                    findViewById<MaterialIconView>(R.id.btn_download).visibility = View.GONE
                    findViewById<FrameLayout>(R.id.btn_cancel_download).visibility = View.VISIBLE
                    findViewById<DonutProgress>(R.id.download_progress).max = (downloadTask!!.getTag(3) as Long?)?.toInt() ?: 0
                    findViewById<DonutProgress>(R.id.download_progress).progress = (downloadTask!!.getTag(2) as Long?)?.toFloat() ?: 0f

                } else {
                    findViewById<FrameLayout>(R.id.btn_cancel_download).visibility = View.GONE
                    findViewById<MaterialIconView>(R.id.btn_download).visibility = View.VISIBLE
                }
            }
        }
    }

    private fun refreshPlaybackState(){
        // Sets the seek bar's max before updateProgress writes the position, so the position is
        // not clamped to an outdated max.
        findViewById<ProgressBar>(R.id.progress_view).visibility = if(PlaybackController.isLoading()) View.VISIBLE else View.INVISIBLE
        findViewById<SeekBar>(R.id.seekbar_progress).max = PlaybackController.getDuration()
        findViewById<TextView>(R.id.txt_duration).text = TimeFormatter.format(PlaybackController.getDuration())
        updateProgress(-1)
    }

    private fun showPauseIcon(){
        findViewById<MaterialIconView>(R.id.btn_play).setIcon(MaterialIcon.pause)
    }

    private fun showPlayIcon(){
        findViewById<MaterialIconView>(R.id.btn_play).setIcon(MaterialIcon.play)
    }

    private fun refreshPlayIcon(){
        // Unlike bindEpisode, this shows pause whenever the controller is loading, even if a
        // cancel has been requested. It then re-syncs the spinner, duration and position.
        findViewById<MaterialIconView>(R.id.btn_play).setIcon(if(PlaybackController.isPlaying()||PlaybackController.isLoading()) MaterialIcon.pause else MaterialIcon.play)
        refreshPlaybackState()
    }

    private fun resetPlayback(){
        findViewById<MaterialIconView>(R.id.btn_play).setIcon(MaterialIcon.play)
        // The progress text and bar are first set to the current position. The bar is then forced
        // to its max, so it ends up full while the text keeps the controller's value.
        updateProgress(-1)
        findViewById<SeekBar>(R.id.seekbar_progress).progress = findViewById<SeekBar>(R.id.seekbar_progress).max
    }

    private fun showIdleState(){
        findViewById<MaterialIconView>(R.id.btn_play).setIcon(MaterialIcon.play)
        findViewById<ProgressBar>(R.id.progress_view).visibility = View.INVISIBLE
    }

    private fun showProgressBar(){
        findViewById<ProgressBar>(R.id.progress_view).visibility = View.VISIBLE
    }

    private fun hideProgressBar(){
        findViewById<ProgressBar>(R.id.progress_view).visibility = View.INVISIBLE
    }

    /**
     * Singleton listeners that hold no activity state and only forward clicks to
     * PlaybackController, so one instance each is enough.
     */
    private object RewindClickListener: View.OnClickListener{
        override fun onClick(v: View?) {
            PlaybackController.seekBackward()
        }
    }

    private object ForwardClickListener: View.OnClickListener{
        override fun onClick(v: View?) {
            PlaybackController.seekForward()
        }
    }

    private object PlayPauseClickListener: View.OnClickListener{
        override fun onClick(v: View?) {
            AppUtils.logMessage("btn_play 1")
            PlaybackController.play()
            AppUtils.logMessage("btn_play 2")
        }
    }

    private object PreviousClickListener: View.OnClickListener{
        override fun onClick(v: View?) {
            PlaybackController.skipPrevious()
        }
    }

    private object NextClickListener: View.OnClickListener{
        override fun onClick(v: View?) {
            PlaybackController.skipNext()
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Touches the child views do not consume go to the gesture detector. Only a downward fling
        // acts on them.
        return if(mGestureDetector!=null) mGestureDetector.onTouchEvent(event) else super.onTouchEvent(event)
    }

    inner class GestureHandler: GestureDetector.OnGestureListener{
        override fun onShowPress(motionEvent: MotionEvent) {
            AppUtils.logMessage("onShowPress")
        }

        override fun onSingleTapUp(motionEvent: MotionEvent): Boolean {
            AppUtils.logMessage("onSingleTapUp")
            return false
        }

        override fun onDown(motionEvent: MotionEvent): Boolean {
            AppUtils.logMessage("onDown")
            return false
        }

        override fun onFling(downEvent: MotionEvent, moveEvent: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            AppUtils.logMessage("onFling $velocityX $velocityY")
            // Closes the screen only on a downward fling that is more vertical than horizontal.
            // For example, velocityY 1200 and velocityX -300 close it, while velocityY 400 and
            // velocityX 900 do not.
            if(velocityY>0&&Math.abs(velocityY)>Math.abs(velocityX)){
                this@PlayingActivity.onBackPressed()
                return true
            }
            return false
        }

        override fun onScroll(downEvent: MotionEvent, moveEvent: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            AppUtils.logMessage("onScroll $distanceX $distanceY")
            return false
        }

        override fun onLongPress(motionEvent: MotionEvent) {
            AppUtils.logMessage("onLongPress")
        }
    }
}
