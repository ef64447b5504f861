package com.elremex.podcast.utils.data

import android.content.Context
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.elremex.podcast.api.NetworkClient
import com.elremex.podcast.utils.AppPrefs
import com.elremex.podcast.utils.AppUtils
import okhttp3.HttpUrl
import okhttp3.Request
import java.io.File
import java.io.IOException

/**
 * The home screen's categories and podcast ids, read from filesDir/podcast_item.bin, or from the
 * copy in the app's assets while that file is missing. The file is JSON: an object whose
 * "categories" array holds PodcastCategoryData (keys i, n, t for id, name, type) and whose "items"
 * array holds PodcastItemData (keys i, c for id, categoryId), where an item's c is the i of its
 * category (2018 for the audio books).
 */
private const val DATA_FILE = "podcast_item.bin"
private const val BATCH_SIZE = 6

private var categoryDataList: List<PodcastCategoryData> = ArrayList()
private var podcastItemDataList: List<PodcastItemData> = ArrayList()

fun initData(context: Context, useBundled: Boolean) {
    val bytes = if (useBundled) context.assets.open(DATA_FILE).use { it.readBytes() }
    else File(context.filesDir, DATA_FILE).readBytes()
    val data = JSON.parseObject(String(bytes, Charsets.UTF_8))
    categoryDataList = data.getJSONArray("categories").map {
        val category = it as JSONObject
        PodcastCategoryData(category.getIntValue("i"), category.getString("n"), category.getIntValue("t"))
    }
    podcastItemDataList = data.getJSONArray("items").map {
        val item = it as JSONObject
        PodcastItemData(item.getLongValue("i"), item.getIntValue("c"))
    }
}

/**
 * In home-screen order.
 */
fun getCategoryDataList(): List<PodcastCategoryData> = categoryDataList

fun getCategoryData(id: Int): PodcastCategoryData? = categoryDataList.firstOrNull { it.id == id }

fun getPodcastItemAllDataList(categoryId: Int): MutableList<PodcastItemData> =
        podcastItemDataList.filter { it.categoryId == categoryId }.toMutableList()

/**
 * A random batch of six of the category's items, so each call may give another batch.
 */
fun getPodcastItemRecommendDataList(categoryId: Int): List<PodcastItemData> =
        getPodcastItemAllDataList(categoryId).shuffled().take(BATCH_SIZE)

/**
 * Fetches podcast_item.bin from beside the server address, in the background. It replaces the
 * stored file only when its md5 matches, and then stores newVersion; the new lists are read at the
 * next start.
 */
fun downloadNewData(context: Context, newVersion: Int, md5: String) {
    AppUtils.fromSupplierAsync {
        val url = HttpUrl.parse(AppPrefs.getServerAddress())!!.resolve(DATA_FILE)!!
        val response = NetworkClient.getClient().newCall(Request.Builder().url(url).build()).execute()
        val newFile = File(context.filesDir, "$DATA_FILE.new")
        response.use {
            if (!it.isSuccessful) throw IOException("Unexpected code $it")
            newFile.writeBytes(it.body()!!.bytes())
        }
        if (AppUtils.computeMd5(newFile) != md5) {
            newFile.delete()
            throw IOException("md5 mismatch")
        }
        newFile.renameTo(File(context.filesDir, DATA_FILE))
        AppPrefs.setServerVersion(newVersion)
    }.subscribe({ }, { e -> AppUtils.logMessage("download new data error " + e.message) })
}
