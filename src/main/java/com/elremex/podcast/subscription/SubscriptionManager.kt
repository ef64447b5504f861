/*
 * Holds the subscribed podcasts and each one's recent unfinished episodes, shared by the init
 * thread, update threads and the main thread. init comes first: it registers for events 20003 and
 * 30007 and loads state on a background thread, which then calls updateData. Each update requests
 * a feed, parses it through FeedParser and merges the result on the main thread through
 * EpisodesConsumer. Compound changes to newEpisodeMap lock on the map itself, while podcastMap
 * sees only single ConcurrentHashMap operations.
 */
package com.elremex.podcast.subscription

import io.reactivex.android.schedulers.AndroidSchedulers
import com.elremex.podcast.database.DatabaseHelper
import com.elremex.podcast.database.DownloadEntity
import com.elremex.podcast.database.EpisodeEntity
import com.elremex.podcast.database.PodcastEntity
import com.elremex.podcast.feed.FeedRepository
import com.elremex.podcast.utils.AppUtils
import com.elremex.podcast.utils.DownloadUtils
import com.elremex.podcast.utils.Observer
import com.elremex.podcast.utils.ObserverRegistry
import java.util.concurrent.ConcurrentHashMap
import kotlin.concurrent.thread
import kotlin.math.max

// 维护订阅、从订阅源刷取每条Podcast的最新Episode，将Episode保存到Database中
object SubscriptionManager: Observer {

    // 所有的Podcast，线程安全
    private val podcastMap = ConcurrentHashMap<Long, PodcastEntity>()
    /**
     * Exposes the live map rather than a copy, so writes through it change shared state directly;
     * InitTask fills it this way.
     */
    val podcasts: ConcurrentHashMap<Long, PodcastEntity>
            get() = podcastMap

    // 新的Episode，线程安全
    val newEpisodeMap = ConcurrentHashMap<Long, List<EpisodeEntity>>()

    // 更新Podcast数据
    fun updateData(list: List<PodcastEntity>?) {
        // Each call runs on a new thread; null means every stored podcast is refreshed.
        thread { UpdateDataTask(list)() }
    }

    // 重置Podcast的更新检查时间
    fun resetPodcastTimestamp(id: Long) {
        // An unknown id is ignored, and only the in-memory entity changes.
        podcastMap[id]?.checkTimestamp = 0
    }

    // 设置Podcast的更新检查时间
    fun setPodcastTimestamp(id: Long, timestamp: Long) {
        podcastMap[id]?.checkTimestamp = timestamp
    }

    // 初始化
    fun init() {
        ObserverRegistry.register(20003, this)
        ObserverRegistry.register(30007, this)
        thread { InitTask()() }
    }

    // 保存指定Podcast的新Episode
    fun saveNewEpisodes(id: Long) {
        // Works on a snapshot of the list. It takes no lock itself, but saveAllNewEpisodes calls
        // it while holding the map's lock, which is reentrant.
        newEpisodeMap[id]?.let { episodes ->
            val listClone = episodes.toList()
            if (listClone.isNotEmpty()) {
                // Each in-memory entity is marked cleared and so is its row (deleteEpisodes sets
                // clear = 1), but the entities stay in newEpisodeMap.
                val episodeIds = listClone.map { it.apply { cleared = true }.episodeId }
                DatabaseHelper.getInstance().deleteEpisodes(id, episodeIds)
            }
        }
    }

    // 获取所有未播放完成的新Episode
    fun getUnreadEpisodes() = ArrayList<EpisodeEntity>().apply {
        // Every podcast's list is copied under the lock; completed episodes are then filtered out
        // of the copy into a new list.
        synchronized(newEpisodeMap) {
            newEpisodeMap.values.forEach {
                this.addAll(it)
            }
        }
    }.filter { !it.playComplete }

    // 保存所有新集数
    fun saveAllNewEpisodes() {
        synchronized(newEpisodeMap) {
            newEpisodeMap.keys.toList().forEach { podcastId ->
                SubscriptionManager.saveNewEpisodes(podcastId)
            }
        }
    }

    // 请求Feed，解析结果在主线程中合并
    internal fun requestFeed(podcast: PodcastEntity) {
        // The chain is started here and the call returns at once. Only the merge is moved to the
        // main thread, and an exception thrown while parsing reaches ErrorConsumer instead.
        FeedRepository.fetchFeed(podcast.id, podcast.url)
                .map(FeedParser(podcast))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(EpisodesConsumer(podcast), ErrorConsumer(podcast))
    }

    override fun onEvent(what: Int, data: Any?) {
        when(what) {
            // Episode已播放完成
            20003 -> {
                // Matched by equality within that podcast's list; an episode missing from
                // newEpisodeMap is ignored.
                val episode = data as EpisodeEntity
                val episodes = newEpisodeMap[episode.podcastId]
                episodes?.find { it == episode }?.let { e ->
                    e.playComplete = true
                    AppUtils.logMessage("episode ${e.title} is completed")
                }
            }
            // 下载状态更新
            30007 -> {
                // Recomputes the downloaded file of the matching in-memory episode so it reflects
                // the new download state.
                val download = data as DownloadEntity
                newEpisodeMap[download.podcastId]?.forEach {
                    if (it.podcastId == download.podcastId && it.episodeId == download.episodeId) {
                        it.file = DownloadUtils.getDownloadedFile(it.podcastId, it.episodeId)
                    }
                }
            }
        }
    }

    // 删除指定的订阅
    fun removePodcast(id: Long) {
        // Only memory is cleared here; no database call is made.
        podcastMap.remove(id)
        synchronized(newEpisodeMap) {
            newEpisodeMap.remove(id)
        }
        ObserverRegistry.notifyObservers(40000)
    }

    // 初始化指定的Podcast
    fun initPodcast(id: Long, timestamp: Long) {
        // 取最近10天与上次检查前6天中较晚的时间
        val startTimestamp = max(System.currentTimeMillis() - 864000000, timestamp - 518400000)
        val podcast = DatabaseHelper.getInstance().getPodcast(id)
        val episodes = DatabaseHelper.getInstance().getUnfinishedEpisodesSince(id, startTimestamp)
        // Episodes are queried even when the podcast row is absent; in that case nothing is stored
        // or notified, and only the log line runs.
        if (podcast != null) {
            podcastMap[id] = podcast
            synchronized(newEpisodeMap) {
                newEpisodeMap[id] = episodes
            }
            // These are the same objects just stored in newEpisodeMap, linked after being
            // published.
            episodes.forEach {
                it.file = DownloadUtils.getDownloadedFile(id, it.episodeId)
                it.podcast = podcast
            }
            ObserverRegistry.notifyObservers(40000)
        }
        AppUtils.logMessage("subscription init podcast[$id] load ${episodes.size} new episodes")
    }
}
