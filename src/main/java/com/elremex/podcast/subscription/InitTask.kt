/*
 * Rebuilds the in-memory subscription state from the database, then starts a feed refresh. For
 * each stored podcast it registers the entity and loads its unfinished episodes inside the recent
 * window. It links each episode to its downloaded file and podcast, then replaces that podcast's
 * newEpisodeMap entry under the map's lock. After all podcasts are done, it notifies observers
 * with 40000 and passes the same list to updateData, which fetches on another thread.
 */
package com.elremex.podcast.subscription

import com.elremex.podcast.database.DatabaseHelper
import com.elremex.podcast.utils.AppUtils
import com.elremex.podcast.utils.DownloadUtils
import com.elremex.podcast.utils.ObserverRegistry
import kotlin.math.max

// 初始化订阅，先查询存储的Podcast，再根据Podcast的lastChecked计算加载Episode的起始时间，最后更新数据
internal class InitTask: () -> Unit {

    override fun invoke() {
        try {
            val sList = DatabaseHelper.getInstance().getAllPodcasts()
            AppUtils.logMessage("subscription init thread start subscription ${sList.size}")
            sList.forEach { podcast ->
                val id = podcast.id
                SubscriptionManager.podcasts[id] = podcast
                // 取最近10天与上次检查前6天中较晚的时间
                val startTimestamp = max(System.currentTimeMillis() - 864000000, podcast.lastChecked - 518400000)
                val episodes = DatabaseHelper.getInstance().getUnfinishedEpisodesSince(id, startTimestamp)
                episodes.forEach {
                    it.file = DownloadUtils.getDownloadedFile(id, it.episodeId)
                    it.podcast = podcast
                }
                synchronized(SubscriptionManager.newEpisodeMap) {
                    SubscriptionManager.newEpisodeMap[id] = episodes
                }
                AppUtils.logMessage("subscription init podcast[$id] load ${episodes.size} new episodes")
            }
            ObserverRegistry.notifyObservers(40000)
            SubscriptionManager.updateData(sList)
        } catch (e:Exception) {
            // Any exception skips the remaining podcasts, the notification and the refresh, and is
            // only logged.
            AppUtils.logMessage("subscription init exception ${e.message}")
        }
    }
}
