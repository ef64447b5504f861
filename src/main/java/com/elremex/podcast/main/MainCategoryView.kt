/*
 * Builds one category block for a main screen: createView inflates the layout, attaches it to the
 * parent, then setupButtons wires the title, the "more" and refresh buttons and binds six item
 * cells. Each cell shows one entry of podcastDataList and opens the album screen for that entry on
 * tap. The "more" button opens the category list screen with either the category's item ids or
 * only its type. Refresh asks QueryItemApi for a new batch, replaces podcastDataList and rebinds
 * the cells. myLayout is only set by createView, so setupButtons and bindItems must run after it.
 */
package com.elremex.podcast.main

import io.reactivex.functions.Consumer
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.elremex.podcast.R
import com.elremex.podcast.api.QueryItemApi
import com.elremex.podcast.category.CategoryMoreActivity
import com.elremex.podcast.data.PodcastData
import com.elremex.podcast.data.PodcastProtos
import com.elremex.podcast.podcast.PodcastAlbumActivity
import com.elremex.podcast.utils.AppConfig
import com.elremex.podcast.utils.AppUtils
import com.elremex.podcast.utils.FlurryHelper
import com.elremex.podcast.utils.data.PodcastCategoryData
import com.elremex.podcast.utils.data.PodcastItemData
import com.elremex.podcast.utils.data.getPodcastItemAllDataList
import com.elremex.podcast.utils.data.getPodcastItemRecommendDataList
import com.elremex.podcast.utils.uiutils.SquareImageView
import com.nostra13.universalimageloader.core.assist.ImageSize

/**
 * podcastDataList is a var because a refresh swaps in the parsed server result.
 */
class MainCategoryView(val context: Context, var podcastDataList: List<PodcastData>, val categoryData: PodcastCategoryData) {
    /**
     * Reading this before createView has run throws UninitializedPropertyAccessException.
     */
    lateinit var myLayout:LinearLayout

    /**
     * Fills one cell from podcastDataList[index]; an index past the end of the list throws
     * IndexOutOfBoundsException, which bindItems catches.
     */
    private fun bindItem(layout: LinearLayout, index: Int) {
        val title = layout.findViewById<TextView>(R.id.item_title)
        val author = layout.findViewById<TextView>(R.id.item_author)
        val image = layout.findViewById<SquareImageView>(R.id.item_image)

        val podcastData = podcastDataList[index]
        title.text = podcastData.collectionName
        author.text = podcastData.artistName
        // artwork is loaded at a third of the screen width
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(podcastData.artworkUrl600,image,ImageSize(AppConfig.screenWidth/3,AppConfig.screenWidth/3))
        // The listener holds the entry bound at this moment, so a rebind after refresh replaces it
        // with a listener for the new entry.
        layout.setOnClickListener {
            context.startActivity(Intent(context, PodcastAlbumActivity::class.java).apply {
                putExtra("podcast", podcastData)
            })
        }
    }

    private fun setupButtons() {
        val moreButton = myLayout.findViewById<View>(R.id.btn_more)
        moreButton.setOnClickListener {
            val intent :Intent
            // Type 0 sends the category id plus every item id from the full list; any other type
            // sends only the type.
            if (categoryData.type == 0) {
                val list: MutableList<PodcastItemData> = getPodcastItemAllDataList(categoryData.id)
                val idList = ArrayList<Long>()
                list.forEach {
                    idList.add(it.id)
                }
                intent = Intent(context, CategoryMoreActivity::class.java).apply {
                    putExtra("category_id",categoryData.id)
                    // An empty item list still sends an empty id array under this key.
                    putExtra("podcast_array",idList)
                }
            } else {
                intent = Intent(context, CategoryMoreActivity::class.java).apply {
                    putExtra("category_type",categoryData.type)
                }
            }
            context.startActivity(intent)
            FlurryHelper.trackFirstUse("PodcastAlbum","More")
        }

        val refreshButton = myLayout.findViewById<View>(R.id.btn_refresh)
        refreshButton.setOnClickListener {
            // All recommended ids go into a single ListLong, which is why only the first entry of
            // the response's resultList is read.
            val sendList = ArrayList<PodcastProtos.ListLong>()
            val list: List<PodcastItemData> = getPodcastItemRecommendDataList(categoryData.id)
            val idList = ArrayList<Long>()
            list.forEach {
                idList.add(it.id)
            }
            sendList.add(PodcastProtos.ListLong.newBuilder().addAllValues(idList).build())
            // Errors are swallowed, so on a failed request the cells keep their current items.
            QueryItemApi.queryItems(sendList).subscribe(Consumer<PodcastProtos.QueryItemResponse> {
                try {
                    AppUtils.logMessage("category query ${it.resultList[0] as String}")
                    // The first result is parsed as a JSON array of PodcastData; an empty
                    // resultList or bad JSON lands in the catch and leaves podcastDataList
                    // unchanged.
                    val resultList = com.alibaba.fastjson.JSON.parseArray(it.resultList[0], PodcastData::class.java)
                    podcastDataList = resultList
                    bindItems()
                } catch (E:Exception) {

                }
            }, Consumer<Throwable> { })
            FlurryHelper.trackFirstUse("PodcastAlbum","AnotherBatch")
        }

        myLayout.findViewById<TextView>(R.id.category_title).text = categoryData.name
        bindItems()
    }

    /**
     * Binds the six fixed cells to indices 0 to 5 and stops at the first failure: with four
     * entries, cells 1 to 4 are filled, index 4 throws, and cells 5 and 6 keep whatever they
     * showed before.
     */
    private fun bindItems() {
        try {
            bindItem(myLayout.findViewById<LinearLayout>(R.id.category_item1), 0)
            bindItem(myLayout.findViewById<LinearLayout>(R.id.category_item2), 1)
            bindItem(myLayout.findViewById<LinearLayout>(R.id.category_item3), 2)
            bindItem(myLayout.findViewById<LinearLayout>(R.id.category_item4), 3)
            bindItem(myLayout.findViewById<LinearLayout>(R.id.category_item5), 4)
            bindItem(myLayout.findViewById<LinearLayout>(R.id.category_item6), 5)
        } catch (E:Exception) {

        }
    }

    /**
     * The context parameter shadows the class property; the inflater uses the parameter.
     */
    fun createView(context: Context, parent: ViewGroup): LinearLayout {
        val layoutInflater =  LayoutInflater.from(context)
        val view = layoutInflater.inflate(R.layout.layout_main_category, parent, false)
        myLayout = view as LinearLayout
        // The view is added to the parent here and also returned, so a caller adding it again
        // would hit the "already has a parent" IllegalStateException.
        parent.addView(myLayout)
        // myLayout must be assigned first because setupButtons looks up all of its views inside
        // it.
        setupButtons()
        return myLayout
    }
}
