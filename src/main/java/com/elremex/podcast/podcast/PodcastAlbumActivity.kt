/*
 * Shows one podcast's album screen from the PodcastData passed in the intent: a collapsing header
 * with artwork, title and counts, a subscribe button, and a two-tab pager with the intro and the
 * episode list. onCreate reads and binds the data, wires the header scroll effects and the
 * buttons, then builds the pager. The subscribed flag is shared state: bindPodcastData sets it
 * from the stored podcast record, and it is flipped after each local subscribe or unsubscribe
 * finishes. updateSubscribeIcon must follow every change to redraw the button. The subscribe
 * button stays disabled until event 40001 arrives carrying this podcast's trackId.
 */
package com.elremex.podcast.podcast

import android.graphics.Bitmap
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.view.View

import com.elremex.podcast.BaseActivity
import com.elremex.podcast.R
import com.elremex.podcast.api.SubscribeOrPlayApi
import com.elremex.podcast.api.UnsubscribeApi
import com.elremex.podcast.data.PodcastData
import com.elremex.podcast.data.PodcastProtos
import com.elremex.podcast.database.DatabaseHelper
import com.elremex.podcast.subscription.SubscriptionManager
import com.elremex.podcast.utils.AppUtils
import com.elremex.podcast.utils.FlurryHelper
import com.elremex.podcast.utils.ImageBlurrer
import com.elremex.podcast.utils.ObserverRegistry
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.FailReason
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener
import kotlinx.android.synthetic.main.activity_podcast_album.*
import kotlin.math.abs

class PodcastAlbumActivity : BaseActivity(), ImageLoadingListener {
  init {
    // message ids delivered to onEvent
    messages.add(40001)
  }

  /**
   * Offset from the previous onOffsetChanged call, compared with the new one to detect entering or
   * leaving the fully collapsed state.
   */
  var verticalOffset: Int = 0
  lateinit var pagerAdapter: AlbumPagerAdapter
  lateinit var podcastData: PodcastData
  /**
   * Whether the stored record marks this podcast subscribed; it picks the click branch and the
   * button icon.
   */
  var subscribed = false

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_podcast_album)
    val intent = intent
    if (intent != null) {
      // podcastData is only assigned here, from the "podcast" extra; every later handler and both
      // pager fragments read it.
      podcastData = intent.getSerializableExtra("podcast") as PodcastData
      AppUtils.logMessage("open podcast album " + podcastData.trackId)
      bindPodcastData()
    }

    appbarlayout.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
      override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        val maxOffset = appBarLayout!!.totalScrollRange
        // The title changes only on a transition: it is hidden when leaving full collapse and
        // shown when reaching it, so offsets in between leave it as it is.
        if (abs(verticalOffset) != maxOffset && abs(this@PodcastAlbumActivity.verticalOffset) == maxOffset) {
          category_title.visibility = View.INVISIBLE
        } else if (abs(verticalOffset) == maxOffset && abs(this@PodcastAlbumActivity.verticalOffset) != maxOffset) {
          category_title.visibility = View.VISIBLE
        }
        // Fraction collapsed, e.g. an offset of -150 with totalScrollRange 300 gives 0.5 alpha for
        // the status bar and toolbar.
        val percent = abs(verticalOffset).toFloat() / maxOffset
        status_bar.alpha = percent
        tool_bar.alpha = percent
        // verticalOffset is zero or negative, so this moves the background up along with the
        // collapsing bar.
        top_background.y = verticalOffset.toFloat()
        this@PodcastAlbumActivity.verticalOffset = verticalOffset
      }

    })

    btn_back.setOnClickListener {
      finish()
    }

    btn_share.setOnClickListener {
      AppUtils.sharePodcast(this@PodcastAlbumActivity, podcastData.collectionName)
      FlurryHelper.trackFirstUse("PodcastAlbum", "ShareEpisode")
    }

    // Stays disabled until onEvent receives 40001 for this trackId.
    btn_subscribe.isEnabled = false
    btn_subscribe.setOnClickListener {
      // Assigned in both branches and reported once after the chosen action.
      val eventId: String
      if (subscribed) {
        // The local record and SubscriptionManager are updated first, and the flag and icon change
        // only in the success callback; the server call below runs on its own, with consumers that
        // ignore its outcome.
        AppUtils.fromSupplierAsync {
          DatabaseHelper.getInstance().deletePodcast(podcastData.trackId)
          SubscriptionManager.removePodcast(podcastData.trackId)
        }.subscribe({
          subscribed = false
          updateSubscribeIcon()
        })
        UnsubscribeApi.unsubscribe(podcastData.trackId).subscribe(UnsubscribeSuccessConsumer.instance, UnsubscribeErrorConsumer.instance)
        eventId = "UnsubscribeEpisode"
      } else {
        AppUtils.fromSupplierAsync {
          DatabaseHelper.getInstance().updatePodcastSubscription(podcastData.trackId, System.currentTimeMillis(), podcastData.description)
          SubscriptionManager.initPodcast(podcastData.trackId, System.currentTimeMillis())
        }.subscribe({
          subscribed = true
          updateSubscribeIcon()
        })
        SubscribeOrPlayApi.subscribeOrPlay(PodcastProtos.SubscribeOrPlayRequest.Type.SUBSCRIBE, listOf(podcastData.trackId)).subscribe(SubscribeSuccessConsumer.instance, SubscribeErrorConsumer.instance)
        eventId = "SubscribeEpisode"
      }
      FlurryHelper.trackFirstUse("PodcastAlbum", eventId)
    }

    setupViewPager()
  }

  private fun bindPodcastData() {
    // load image
    ImageLoader.getInstance().loadImage(podcastData.artworkUrl600, this)

    category_title.text = podcastData.collectionName
    category_title.visibility = View.INVISIBLE
    txt_title.text = podcastData.collectionName
    txt_author.text = podcastData.artistName
    play_count.text = AppUtils.formatCount(podcastData.playCount)
    subscribe_count.text = AppUtils.formatCount(podcastData.subCount)

    AppUtils.fromSupplierAsync {
      SubscriptionManager.saveNewEpisodes(podcastData.trackId)
      ObserverRegistry.notifyObservers(40006, podcastData.trackId)
      DatabaseHelper.getInstance().getPodcast(podcastData.trackId)
    }.subscribe({
      // A missing record or a subscribeTime of 0 counts as not subscribed, and a failure in the
      // block also resets the flag to not subscribed.
      subscribed = (it?.subscribeTime ?: 0L) > 0L
      updateSubscribeIcon()
    }, {
      subscribed = false
      updateSubscribeIcon()
    })
  }

  private fun setupViewPager() {
    pagerAdapter = AlbumPagerAdapter(supportFragmentManager)

    viewpager.adapter = pagerAdapter
    // With two pages, a limit of 2 keeps both fragments alive while switching tabs; the screen
    // opens on page 1, the episode list.
    viewpager.offscreenPageLimit = 2
    viewpager.currentItem = 1

    tabs.setupWithViewPager(viewpager)
  }

  override fun onEvent(what: Int, data: Any?) {
    when (what) {
      40001 -> {
        // Events for other podcasts are ignored, so the button is only enabled for this trackId.
        val trackId = data as Long?
        if (trackId != null && trackId == podcastData.trackId) {
          btn_subscribe.isEnabled = true
        }
      }
    }
  }

  override fun onLoadingStarted(imageUri: String?, view: View?) {

  }

  override fun onLoadingFailed(imageUri: String?, view: View?, failReason: FailReason?) {

  }

  override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {
    img_icon.setImageBitmap(loadedImage)
    // The same bitmap is shown as the icon and, blurred, as the header background.
    background_image.setImageDrawable(ImageBlurrer.blurBitmap(loadedImage, this, 20))
  }

  override fun onLoadingCancelled(imageUri: String?, view: View?) {

  }

  inner class AlbumPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

    /**
     * Position 0 is the intro page; any other position gets the episode list.
     */
    override fun getItem(position: Int): Fragment = if (position == 0) PodcastIntroFragment.newInstance(podcastData) else EpisodeListFragment.newInstance(podcastData)

    override fun getCount(): Int = 2

    override fun getPageTitle(position: Int): CharSequence = if (position == 0) getString(R.string.podcast_intro_title) else getString(R.string.episode_list_title)
  }

  private fun updateSubscribeIcon() {
    btn_subscribe.setImageResource(if (subscribed) R.drawable.ic_unsubscribe else R.drawable.ic_add_subscribed)
  }
}
