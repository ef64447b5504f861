/*
 * A slide-up panel lists the playback queue over a fading backdrop. onViewCreated fills the
 * adapter from PlaybackController's queue, writes the count line and builds matching show and hide
 * animator pairs. It also wires the backdrop and the repeat-mode button, then shows the panel at
 * once. showQueue and hideQueue start those pairs and toggle whether the backdrop takes taps; the
 * panel becomes GONE only when the hide slide ends. Event 10004 removes an episode and refreshes
 * the count, and an emptied list sends 10005 to observers.
 */
package com.elremex.podcast.playing

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.elremex.materialiconlib.MaterialIconView
import com.elremex.materialiconlib.MaterialIcons.MaterialIcon
import com.elremex.podcast.BaseActivity
import com.elremex.podcast.BaseFragment
import com.elremex.podcast.R
import com.elremex.podcast.adapter.QueueViewHolder
import com.elremex.podcast.database.EpisodeEntity
import com.elremex.podcast.service.PlaybackController
import com.elremex.podcast.utils.AppPrefs
import com.elremex.podcast.utils.AppUtils
import com.elremex.podcast.utils.ObserverRegistry

class PlayingQueueFragment: BaseFragment() {

    /**
     * Set only in onViewCreated when an activity is attached; onEvent before that throws.
     */
    lateinit var adapter: QueueAdapter
    lateinit var showTranslateAnim: ObjectAnimator
    lateinit var showAlphaAnim: ObjectAnimator
    lateinit var hideTranslateAnim: ObjectAnimator
    lateinit var hideAlphaAnim: ObjectAnimator
    /**
     * All four animators share this 300 ms length so slide and fade end together.
     */
    private val animDuration = 300.toLong()

    private var visible = false
    init {
        // listen for episodes removed from the queue
        messages.add(10004)
    }

    companion object {
        fun create(): PlayingQueueFragment {
            return PlayingQueueFragment()
        }
    }

    override fun onEvent(what: Int, data: Any?) {
        when(what) {
            10004 -> {
                adapter.removeEpisode(data as EpisodeEntity)
                val title = view!!.findViewById<TextView>(R.id.txt_count)
                // Count line: 2 gives "2 episodes", while both 1 and 0 give the singular, e.g. "0
                // episode".
                title.text = "${adapter.itemList.size} ${if (adapter.itemList.size>1) "episodes" else "episode"}"
                if (adapter.itemList.size ==0) {
                    // the queue is empty now
                    ObserverRegistry.notifyObservers(10005)
                }
            }
        }
    }

    /**
     * Mode 1 shows the random icon, 2 the single icon, and any other value, including 0, the
     * repeat icon.
     */
    private fun updateShuffleIcon(repeatMode: Int) {
        val button = view!!.findViewById<MaterialIconView>(R.id.btn_shuffle)
        when(repeatMode) {
            1 -> button.setIcon(MaterialIcon.playlist_random)
            2 -> button.setIcon(MaterialIcon.playlist_single)
            else -> button.setIcon(MaterialIcon.playlist_repeat)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_queue,container,false)
    }

    /**
     * Does nothing without a view; otherwise it scrolls to the current queue index so the playing
     * episode is in view before the panel slides in.
     */
    fun showQueue() {
        if (view!=null) {
            val recyclerView = view!!.findViewById<RecyclerView>(R.id.recyclerview)
            recyclerView.layoutManager!!.scrollToPosition(PlaybackController.getQueueIndex())

            // The view must be visible before the animators start or the slide would not be seen.
            view?.visibility = View.VISIBLE
            showTranslateAnim.start()
            showAlphaAnim.start()

            val fadeView = view!!.findViewById<View>(R.id.fade_view)
            // The backdrop only takes taps while shown; hideQueue clears this at once, so taps
            // during the hide slide do not restart it.
            fadeView.isClickable = true
            visible = true
        }
    }
    /**
     * Unlike showQueue this does not check for a view, and it needs the animators built in
     * onViewCreated.
     */
    fun hideQueue() {
        hideTranslateAnim.start()
        hideAlphaAnim.start()
        val fadeView = view!!.findViewById<View>(R.id.fade_view)
        fadeView.isClickable = false
        visible = false
    }

    /**
     * Unregisters the events of each QueueViewHolder still attached as a child of the list, so
     * those rows stop reacting once the view is torn down.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        val recyclerView = view!!.findViewById<RecyclerView>(R.id.recyclerview)
        // With no children the range 0..-1 is empty and the loop is skipped.
        for (i in 0..recyclerView.childCount-1){
            val oldView = recyclerView.getChildAt(i)
            oldView?.apply {
                if (recyclerView.getChildViewHolder(oldView) is QueueViewHolder) {
                    (recyclerView.getChildViewHolder(oldView) as QueueViewHolder).unregisterEvents()
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = activity as BaseActivity?
        activity?.let {
            adapter = QueueAdapter(activity)
            val recyclerView = view!!.findViewById<RecyclerView>(R.id.recyclerview)
            recyclerView.adapter = adapter
            recyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)

            // The queue is copied into a new list, so the adapter's removals do not change the
            // list object PlaybackController returned.
            val list = ArrayList<EpisodeEntity>()
            list.addAll(PlaybackController.getQueue())
            adapter.replaceItems(list)
            val title = view!!.findViewById<TextView>(R.id.txt_count)
            title.text = "${list.size} ${if (list.size>1) "episodes" else "episode"}"
            // The panel starts GONE; showQueue at the end of this method makes it visible and
            // animates it in.
            view.visibility = View.GONE

            val queueView = view.findViewById<RelativeLayout>(R.id.queue_view)
            // Slides the panel's y from 400 dp down to 0; the hide animator runs the same path in
            // reverse.
            showTranslateAnim = ObjectAnimator.ofFloat(queueView, "y", AppUtils.dpToPx(activity, 400f).toFloat(), 0.toFloat()).setDuration(animDuration)
            val fadeView = view!!.findViewById<View>(R.id.fade_view)
            showAlphaAnim = ObjectAnimator.ofFloat(fadeView,"alpha",0f,1f).setDuration(animDuration)
            hideTranslateAnim = ObjectAnimator.ofFloat(queueView, "y",0.toFloat(), AppUtils.dpToPx(activity, 400f).toFloat()).setDuration(animDuration)
            hideTranslateAnim.addListener(object: AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    view.visibility = View.GONE
                }
            })
            hideAlphaAnim = ObjectAnimator.ofFloat(fadeView,"alpha",1f,0f).setDuration(animDuration)
        }
        view!!.findViewById<View>(R.id.fade_view).setOnClickListener {
            hideQueue()
        }

        val button = view!!.findViewById<MaterialIconView>(R.id.btn_shuffle)
        button.setOnClickListener {
            var repeatMode = AppPrefs.getRepeatMode()
            // Cycles 0 → 1 → 2 → 0; any unknown stored value resets to 0.
            repeatMode = when(repeatMode) {
                0 -> 1
                1 -> 2
                else -> 0
            }
            // Saved to prefs and pushed to the controller so the two stay in agreement, then the
            // icon is updated to match.
            AppPrefs.setRepeatMode(repeatMode)
            PlaybackController.setPlayMode(repeatMode)
            updateShuffleIcon(repeatMode)
        }
        updateShuffleIcon(AppPrefs.getRepeatMode())
        showQueue()
    }

}
