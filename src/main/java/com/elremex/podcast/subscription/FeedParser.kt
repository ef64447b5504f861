/*
 * Turns one feed response into new episodes. A sentinel response yields an empty list. Otherwise
 * the Last-Modified value is stored, and the channel's items are read in document order until one
 * is dated no later than the latest stored episode. The new episodes are numbered and written to
 * the database. Only those published within the recent window are returned, for EpisodesConsumer
 * to merge after SubscriptionManager.requestFeed maps the feed through this function.
 */
package com.elremex.podcast.subscription

import io.reactivex.functions.Function
import com.elremex.podcast.common.format.TimeFormatter
import com.elremex.podcast.database.DatabaseHelper
import com.elremex.podcast.database.EpisodeEntity
import com.elremex.podcast.database.PodcastEntity
import com.elremex.podcast.feed.FeedResponseConstants.exceptionResponse
import com.elremex.podcast.feed.FeedResponseConstants.nullResponse
import com.elremex.podcast.feed.FeedResponseConstants.unmodifiedResponse
import com.elremex.podcast.utils.AppUtils
import org.dom4j.io.SAXReader
import org.xml.sax.InputSource
import java.io.StringReader
import kotlin.math.max

// 从Feed响应文本中解析Episode，根据最后添加的Episode判断是否有新Episode，然后保存所有新解析出的
// Episode到Database中，并返回近期的Episode
internal class FeedParser constructor(private val podcast: PodcastEntity): Function<Any, MutableList<EpisodeEntity>> {

    /**
     * The payload must be a Pair of feed text and an optional Last-Modified value; anything else throws
     * ClassCastException.
     */
    override fun apply(t: Any) =
            parseFeed(t as Pair<String, String?>)

    private fun parseFeed(pair: Pair<String, String?>): MutableList<EpisodeEntity> {
        // 处理无新数据的情况
        if (pair.first == nullResponse || pair.first == exceptionResponse || pair.first == unmodifiedResponse) {
            // Sentinel responses return an empty list and leave the Last-Modified value and database
            // untouched.
            return ArrayList()
        }
        // 保存最新的Last-Modified
        if (pair.second != null) {
            // Keeps the in-memory podcast entity in step with the row just updated.
            podcast.lastModified = pair.second!!
            DatabaseHelper.getInstance().updatePodcastLastModified(podcast.id, pair.second!!)
        }
        // 进行比较的Episode
        val latestEpisode = DatabaseHelper.getInstance().getLatestEpisode(podcast.id)
        // 获得Feed的Channel，不解析外部实体
        val reader = SAXReader()
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false)
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
        val document = reader.read(InputSource(StringReader(pair.first)))
        val channel = document.rootElement.element("channel")
        val episodes = ArrayList<EpisodeEntity>()
        val recentEpisodes = ArrayList<EpisodeEntity>()
        // 取最近10天与上次检查前6天中较晚的时间
        val startTimestamp = max(System.currentTimeMillis() - 864000000, podcast.lastChecked - 518400000)
        // 开始解析Episode，第一个即是新条目
        val iter = channel.elementIterator("item")
        while (iter.hasNext()) {
            val item = iter.next()
            // Any exception while reading an item drops only that item, and the loop moves on to
            // the next.
            try {
                // A missing pubDate, or a parse result of null, falls back to the current time, so
                // such an item always passes the check below.
                val pubTime = item.elementTextTrim("pubDate")?.let {
                    TimeFormatter.parse(it)
                }?.time ?: System.currentTimeMillis()
                // 遇到不晚于当前最新Episode的条目即结束解析
                if (pubTime <= (latestEpisode?.pubDate?:0L)) break
                // Items without a title, an enclosure or an enclosure url are skipped rather than
                // ending the loop.
                val name = item.elementTextTrim("title")?:continue
                val enclosure = item.element("enclosure")?:continue
                val image = item.element("image")
                val url = enclosure.attributeValue("url")?:continue
                // Duration and size are kept as strings; absent values become Unknown.
                val durationStr = item.elementTextTrim("duration")?:"Unknown"
                val sizeStr = enclosure.attributeValue("length")?:"Unknown"
                val episode = EpisodeEntity().apply {
                    this.podcast = this@FeedParser.podcast
                    podcastId = this@FeedParser.podcast.id
                    title = name
                    this.url = url
                    playPosition = 0
                    totalLength = 0
                    playTime = 0
                    pubDate = pubTime
                    duration = durationStr
                    downloadSize = sizeStr
                    playComplete = false
                    // Falls back to the podcast's own image when the item has no image element or
                    // that element has no href.
                    this.image = image?.let { it.attributeValue("href") } ?: this@FeedParser.podcast.image
                }
                episodes.add(episode)
                // recentEpisodes holds the same objects as episodes, so the ids assigned below
                // also appear in the returned list, which keeps feed order.
                if (episode.pubDate >= startTimestamp) recentEpisodes.add(episode)
            } catch (e: Exception) {}
        }
        AppUtils.logMessage("subscription update podcast[${podcast.id}] ${episodes.size} new episodes")
        // 改为由旧到新排列，从最后添加条目的ID之后依次编号
        episodes.reverse()
        // E.g. a latest stored id of 7 and three new items give ids 8, 9 and 10 from oldest to
        // newest; with no stored episode the base of -1 yields 0, 1 and 2.
        val lastEpisodeId = latestEpisode?.episodeId ?: -1
        episodes.forEachIndexed { index, episode ->
            episode.episodeId = index + lastEpisodeId + 1
        }
        // The database is written only when at least one new episode was found.
        if (episodes.isNotEmpty()) {
            DatabaseHelper.getInstance().updateEpisodes(episodes)
        }
        return recentEpisodes
    }
}
