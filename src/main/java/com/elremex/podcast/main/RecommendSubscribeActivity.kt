/*
 * Shows recommended podcasts in pages of six selectable tiles and subscribes to the chosen ones.
 * loadRecommendations fills recommendList and pageCount. showPage copies the current slice into
 * pageItems and binds six fixed tile slots, and bindItem toggles the selectedFlags entries that
 * the subscribe button reads. Subscribing inserts the selected podcasts into the database, reports
 * their ids through SubscribeOrPlayApi, and then moves to the next page. Done, back, or going past
 * the last page all open MainActivity. The recommendation request is kept in disposables and
 * disposed in onDestroy.
 */
package com.elremex.podcast.main

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.elremex.podcast.R
import com.elremex.podcast.api.SubscribeOrPlayApi
import com.elremex.podcast.api.SubscriptionRecommendRequest
import com.elremex.podcast.data.PodcastData
import com.elremex.podcast.data.PodcastProtos
import com.elremex.podcast.database.DatabaseHelper
import com.elremex.podcast.database.PodcastEntity
import com.elremex.podcast.subscription.SubscriptionManager
import com.elremex.podcast.utils.AppPrefs
import com.elremex.podcast.utils.AppUtils
import com.elremex.podcast.utils.uiutils.SquareImageView
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.activity_recommend_subscribe.*

class RecommendSubscribeActivity : AppCompatActivity() {
    // Zero-based index of the page on screen; page p covers recommendList indices p*6 up to, but
    // not including, (p+1)*6.
    private var pageIndex : Int = 0
    // Stays 0 until loadRecommendations gets at least one result.
    var pageCount : Int = 0
    private val disposables = CompositeDisposable()
    val recommendList : ArrayList<PodcastData> = ArrayList()
    // The current page's items, indexed the same way as selectedFlags and the six tile slots.
    val pageItems : ArrayList<PodcastData> = ArrayList()
    // One flag per tile slot. showPage resets them all to true, so every shown podcast starts
    // selected.
    val selectedFlags : Array<Boolean> = Array(6) { _ -> true }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recommend_subscribe)

        AppPrefs.markFirstOpenDone()

        // Stays disabled until loadRecommendations finds at least one recommendation.
        btn_subscribe.isEnabled = false

        btn_done.setOnClickListener {
            goToMain()
        }
        btn_refresh.setOnClickListener {
            advancePage()
        }
        btn_subscribe.setOnClickListener {
            val podcasts: MutableList<PodcastEntity> = ArrayList()
            pageItems.forEachIndexed {
                index: Int, podcastData: PodcastData ->
                if (selectedFlags[index]) {
                    podcasts.add(PodcastEntity(podcastData.trackId, null,
                            podcastData.collectionName,
                            podcastData.artistName,
                            podcastData.artworkUrl600,
                            podcastData.feedUrl,
                            podcastData.description,
                            System.currentTimeMillis(), 0,
                            podcastData.playCount,
                            podcastData.subCount))
                }
            }
            // When no tile is selected, nothing is inserted or sent.
            if (podcasts.isNotEmpty()) {
                AppUtils.fromSupplierAsync {
                    DatabaseHelper.getInstance().insertPodcasts(*podcasts.toTypedArray())
                }.subscribe {
                    // Runs after the insert finishes: it shows the next page, or opens
                    // MainActivity if this was the last page.
                    advancePage()
                    btn_done.text = "Done"
                    btn_done.setTextColor(
                            ContextCompat.getColor(this@RecommendSubscribeActivity, R.color.color_done))
                }
                val ids = podcasts.map { it.podcastId }
                // Runs alongside the database insert rather than after it, and its result is
                // ignored.
                SubscribeOrPlayApi.subscribeOrPlay(PodcastProtos.SubscribeOrPlayRequest.Type.SUBSCRIBE, ids).subscribe {
                    // do nothing.
                }
            }
        }

        loadRecommendations()
    }

    override fun onBackPressed() {
        goToMain()
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.dispose()
    }

    private fun bindItem(item: LinearLayout, recommendList: List<PodcastData>, index: Int) {
        val textView = item.findViewById<TextView>(R.id.item_title)
        val imageView = item.findViewById<SquareImageView>(R.id.item_image)
        val selectedImage = item.findViewById<ImageView>(R.id.img_selected)
        // Slots past the page's item count become INVISIBLE, which keeps their layout space, and
        // are left unbound.
        item.visibility = if (index < recommendList.size) View.VISIBLE else View.INVISIBLE
        if (index >= recommendList.size) return
        selectedImage.visibility = View.VISIBLE
        val podcast = recommendList[index]
        textView.text = podcast.collectionName
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(podcast.artworkUrl600, imageView)
        item.setOnClickListener {
            val selected = selectedFlags[index]
            selectedFlags[index] = !selected
            if (selectedFlags[index]) {
                selectedImage.visibility = View.VISIBLE
            } else {
                selectedImage.visibility = View.GONE
            }
            // ORs all six flags, so the button stays enabled while any flag is true.
            btn_subscribe.isEnabled = selectedFlags.reduce { acc, next -> acc or next }
        }
    }

    private fun advancePage() {
        // For example, with pageCount 3, moving from page 1 to 2 hides refresh; one more advance
        // reaches 3 and opens MainActivity.
        pageIndex++
        if (pageIndex == pageCount -1) {
            btn_refresh.visibility = View.INVISIBLE
        }
        if (pageIndex < pageCount) {
            showPage()
        } else {
            btn_subscribe.isEnabled = false
            goToMain()
        }
    }

    private fun goToMain() {
        // SubscriptionManager.init runs before MainActivity starts on every exit path.
        SubscriptionManager.init()
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
        finish()
    }

    private fun loadRecommendations() {
        val subscription = SubscriptionRecommendRequest.request().subscribe({ response ->
            try {
                // Each result string is parsed by fastjson as a JSON array of PodcastData.
                response.resultList.forEachIndexed { _, result ->
                    val list  = com.alibaba.fastjson.JSON.parseArray(result, PodcastData::class.java)
                    recommendList.clear()
                    recommendList.addAll(list)
                }
                if (recommendList.size > 0) {
                    // Ceiling division by six: 13 items give 12/6+1 = 3 pages, 6 give 1, and 7
                    // give 2.
                    pageCount = (recommendList.size - 1) /  6 + 1
                    layout_recommend.visibility = View.VISIBLE
                    btn_subscribe.isEnabled = true
                    showPage()
                }
            } catch (ex: Exception) {
                // ignore.
            }
        }, {
            error ->
            AppUtils.logMessage("onerror " + error.message)
            // Failure leaves the layout hidden and the subscribe button disabled, so only done or
            // back remain.
            Toast.makeText(this, "Network Error.", Toast.LENGTH_LONG).show()
        })
        // Disposing in onDestroy stops the callbacks from touching views after the activity is
        // destroyed.
        disposables.add(subscription)
    }

    private fun showPage() {
        selectedFlags.fill(true)
        val button = btn_subscribe
        button.isEnabled = true

        pageItems.clear()
        // For example, with 13 items on page 2, endIndex = min(18, 13) = 13, so only index 12 is
        // shown and slots two to six are hidden.
        val endIndex = Math.min((pageIndex + 1) * 6, recommendList.size)
        pageItems.addAll(recommendList.subList(pageIndex * 6, endIndex))

        val layout = layout_recommend
        val item1 = layout.findViewById<LinearLayout>(R.id.category_item1)
        val item2 = layout.findViewById<LinearLayout>(R.id.category_item2)
        val item3 = layout.findViewById<LinearLayout>(R.id.category_item3)
        val item4 = layout.findViewById<LinearLayout>(R.id.category_item4)
        val item5 = layout.findViewById<LinearLayout>(R.id.category_item5)
        val item6 = layout.findViewById<LinearLayout>(R.id.category_item6)
        bindItem(item1, pageItems, 0)
        bindItem(item2, pageItems, 1)
        bindItem(item3, pageItems, 2)
        bindItem(item4, pageItems, 3)
        bindItem(item5, pageItems, 4)
        bindItem(item6, pageItems, 5)
    }
}
