/*
 * Starts a feed request for each given podcast, or for every stored podcast when the list is null.
 * It then notifies observers with 40000 and 40007 once every requestFeed call has returned.
 */
package com.elremex.podcast.subscription

import com.elremex.podcast.database.DatabaseHelper
import com.elremex.podcast.database.PodcastEntity
import com.elremex.podcast.utils.AppUtils
import com.elremex.podcast.utils.ObserverRegistry

// 更新数据，未传入列表时查询存储的所有Podcast，逐个请求Feed，然后发出通知
internal class UpdateDataTask constructor(private val list: List<PodcastEntity>?) : () -> Unit {

    override fun invoke() {
        try {
            (list ?: DatabaseHelper.getInstance().getAllPodcasts())?.forEach { podcast ->
                SubscriptionManager.requestFeed(podcast)
            }
            ObserverRegistry.notifyObservers(40000)
            ObserverRegistry.notifyObservers(40007)
        } catch (e:Exception) {
            // An exception stops the loop and skips both notifications.
            AppUtils.logMessage("subscription updateData exception ${e.message}")
        }
    }
}
