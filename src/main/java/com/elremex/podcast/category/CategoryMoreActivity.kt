/*
 * Shows a paged list of podcasts for one category, in two modes. In id-list mode (type 0 or the
 * audiobooks id), the podcast ids arrive in the intent and are fetched in slices of pageSize
 * through QueryItemApi. For other categories, pages come from QueryCategoryRequest, starting at an
 * offset the server returns. nextStart carries the paging position between calls. The first page
 * is requested in onCreate. Later pages are requested when event 10000 reaches onEvent, through
 * the ObserverRegistry registration held from onCreate until onDestroy. Each reply hides the
 * progress bar and passes the parsed PodcastData list to the adapter with a flag saying whether
 * more pages remain.
 */
package com.elremex.podcast.category

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.elremex.materialiconlib.MaterialIconView
import com.elremex.podcast.BaseActivity
import com.elremex.podcast.R
import com.elremex.podcast.adapter.PodcastMoreAdapter
import com.elremex.podcast.api.QueryCategoryRequest
import com.elremex.podcast.api.QueryItemApi
import com.elremex.podcast.data.PodcastData
import com.elremex.podcast.data.PodcastProtos
import com.elremex.podcast.utils.AdManager
import com.elremex.podcast.utils.AppConfig
import com.elremex.podcast.utils.AppUtils
import com.elremex.podcast.utils.ObserverRegistry
import com.elremex.podcast.utils.data.getCategoryData

class CategoryMoreActivity : BaseActivity() {

    /**
     * Number of podcasts requested per page in both modes.
     */
    private val pageSize = 30
    /**
     * For server-paged categories this holds the offset the server returns, and a negative value
     * means no more pages. For id-list modes it counts the ids requested so far.
     */
    var nextStart = 0
    /**
     * Set from the intent in id-list modes only, and stays null for server-paged categories.
     */
    var podcastIdList: ArrayList<Long>? = null
        private set
    lateinit var adapter : PodcastMoreAdapter
    /**
     * 0 and the audiobooks category id select id-list mode; any other value is used as an index
     * into AppConfig.getCategories() for the title.
     */
    private var categoryType = 0

    /**
     * Requests one server page from startPos. On success it parses the JSON array, stores the
     * server's next offset, and passes the page to the adapter with a flag that stays true while
     * that offset is non-negative.
     */
    private fun queryCategories(categoryType : Int, startPos : Int, pageSize : Int ){
        AppUtils.logMessage("queryCategorys "+categoryType+" "+startPos+" "+pageSize)

        disposables.add(
                QueryCategoryRequest.create(categoryType, startPos, pageSize).subscribe(
                        {
                            val pbView = findViewById<ProgressBar>(R.id.progress_view)
                            pbView.visibility = View.GONE
                            try {
                                val data = com.alibaba.fastjson.JSON.parseArray(it.result, PodcastData::class.java)
                                nextStart = it.nextStart
                                AppUtils.logMessage("next_start = " + nextStart)
                                adapter.setData(data, nextStart >= 0)
                            }catch (e:Exception){

                            }
                        },
                        IgnoreErrorHandler
                )
        )
    }

    /**
     * Sends the ids as a single ListLong, so the first resultList entry holds the JSON for exactly
     * this slice.
     */
    private fun queryItems(items : List<Long>){

        val list = ArrayList<PodcastProtos.ListLong>()
        list.add(PodcastProtos.ListLong.newBuilder().addAllValues(items).build())

        disposables.add(
                QueryItemApi.queryItems(list)
                    .subscribe(
                        {
                            val pbView = findViewById<ProgressBar>(R.id.progress_view)
                            pbView.visibility = View.GONE
                            try {
                                val data =  com.alibaba.fastjson.JSON.parseArray(it.resultList[0], PodcastData::class.java)
                                // Advances by the number of ids requested.
                                nextStart += items.size
                                val idList = podcastIdList
                                if (idList != null) {
                                    // With 70 ids and pageSize 30, nextStart becomes 30, then 60,
                                    // then 70; the flag is true after the first two pages and
                                    // false after the third, since 70 < 70 fails.
                                    adapter.setData(data, nextStart < idList.size)
                                }
                            }catch (e:Exception){

                            }

                        },
                        IgnoreItemErrorHandler
                )
        )
    }

    // event 10000 loads the next page
    override fun onEvent(code: Int, data: Any?) {
        if (code == 10000) {
            // Id-list modes page through the held ids locally; other categories ask the server
            // from the offset it last returned.
            if (categoryType == 0 || categoryType == AppConfig.getAudioBooksCategoryId()) {
                val idList = podcastIdList
                if (idList != null) {
                    // Clamps the slice end to the list size; with nextStart 60 and 70 ids, min(90,
                    // 70) = 70, so the last slice has 10 ids.
                    val nextEnd = if ((nextStart + pageSize) > idList.size) idList.size else (nextStart + pageSize)
                    val items = idList.subList(nextStart, nextEnd)
                    queryItems(items)
                }
            } else {
                queryCategories(categoryType, nextStart, pageSize)

            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_category_more)
        // Registers for event 10000 so onEvent can load further pages; onDestroy removes the
        // registration.
        ObserverRegistry.register(10000, this)
        adapter = PodcastMoreAdapter(this)

        findViewById<MaterialIconView>(R.id.btn_back).setOnClickListener { finish() }

        val recyclerView = findViewById<RecyclerView>(R.id.recycler)
        recyclerView.adapter = adapter

        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        val intent = intent
        if (intent != null) {
            // Defaults to 0, the id-list branch, when the extra is absent.
            categoryType = intent.getIntExtra("category_type", 0)
            if (categoryType == 0) {
                val categoryId = intent.getIntExtra("category_id", 0)
                val categoryData = getCategoryData(categoryId)
                podcastIdList = intent.getSerializableExtra("podcast_array") as ArrayList<Long>
                // Without category data, no title is set and no page is loaded.
                if (podcastIdList != null && categoryData != null) {
                    findViewById<TextView>(R.id.category_title).text = categoryData.name

                    // nextStart is still 0 here, so the first slice covers ids 0 until min(30,
                    // size).
                    val nextEnd = if ((nextStart + pageSize) > podcastIdList!!.size) podcastIdList!!.size else (nextStart + pageSize)
                    val items = podcastIdList!!.subList(nextStart, nextEnd)
                    queryItems(items)

                }
            } else if (categoryType == AppConfig.getAudioBooksCategoryId()) {
                podcastIdList = intent.getSerializableExtra("podcast_array") as ArrayList<Long>
                if (podcastIdList != null) {
                    // The title is the category name stored at the audiobooks id.
                    findViewById<TextView>(R.id.category_title).text = AppConfig.getCategories()[AppConfig.getAudioBooksCategoryId()]

                    val nextEnd = if ((nextStart + pageSize) > podcastIdList!!.size) podcastIdList!!.size else (nextStart + pageSize)
                    val items = podcastIdList!!.subList(nextStart, nextEnd)
                    queryItems(items)

                }
                // Only the audiobooks branch schedules the ad timer.
                AdManager.scheduleAdTimer()

            } else {
                findViewById<TextView>(R.id.category_title).text = AppConfig.getCategories()[categoryType]
                // Server paging starts at offset 0.
                queryCategories(categoryType, nextStart, pageSize)
            }

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        ObserverRegistry.unregister(10000, this)
    }
}
