/*
 * Keeps a mixed list of episode and native ad rows for a RecyclerView. setEpisodes fills itemList
 * and the separate episodes list. On its first non-empty call it starts one ad request, and each
 * ad is spliced into itemList at a fixed slot as it arrives. Row type follows the element's class
 * and picks the holder, and every bind gets a map with the row item, the shared episodes list and
 * a last-row flag. Later setEpisodes calls rebuild itemList from episodes only, while earlier ads
 * stay in ads.
 */
package com.elremex.podcast.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.elremex.podcast.R
import com.elremex.podcast.database.Download
import com.elremex.podcast.database.EpisodeEntity
import com.elremex.podcast.utils.DownloadUtils
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.formats.UnifiedNativeAd
import kotlin.math.max
import kotlin.math.min

/**
 * RecyclerView adapter that interleaves new episodes with lazily-loaded AdMob
 * native ads. Ads are requested once (the first time a non-empty episode list
 * arrives), at most five of them.
 */
class NewEpisodeAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val adOffset = 3
    private val adInterval = 8

    private var shouldLoadAds = true
    private val itemList = ArrayList<Any>()
    private val episodes = ArrayList<EpisodeEntity>()
    private val ads = ArrayList<UnifiedNativeAd>()

    // The n-th ad goes after the first adOffset items and then after every adInterval items.
    private fun insertAd(ad: UnifiedNativeAd, pos: Int): Int {
        // The index counts ads already inserted, hence the +1: pos 0 goes to 3, pos 1 to 3 + 1*9 =
        // 12 (eight episodes between the two ads), and pos 2 to 21.
        val curPosition = adOffset + pos * (adInterval + 1)
        // A slot past the end of the list is left unfilled; the ad stays in ads.
        // -1 then tells the caller that no row was inserted.
        if (curPosition <= itemList.size) {
            itemList.add(curPosition, ad)
            return curPosition
        }
        return -1
    }

    override fun getItemViewType(position: Int): Int {
        // 0 for episodes and 1 for anything else, which here means an ad; createEventViewHolder
        // maps the same numbers to layouts.
        return if (itemList[position] is EpisodeEntity) 0 else 1
    }

    override fun onCreateViewHolder(group: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createEventViewHolder(group, viewType)
    }

    fun createEventViewHolder(parent: ViewGroup, type: Int): EventViewHolder = if (type == 0) {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_new_episode_item, parent, false)
        NewEpisodeViewHolder(view, context)
    } else {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_admob_small, parent, false)
        AdViewHolder(view, context)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindEventViewHolder(holder as EventViewHolder, position)
    }

    fun getAds(): ArrayList<UnifiedNativeAd> {
        return ads
    }

    fun bindEventViewHolder(holder: EventViewHolder, position: Int) {
        val param = HashMap<String, Any>()
        param["data"] = itemList[position]
        param["list"] = episodes
        // True only for the final row, whether it is an episode or an ad; the episode holder uses
        // it to hide its divider.
        param["last"] = position == itemCount - 1
        holder.bind(position, param)
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    fun updateDownloadProgress(downloadEntity: Download) {
        for (episodeEntity in episodes) {
            // A match needs both podcastId and episodeId, and each match gets its file looked up
            // again; no notify call is made here, so a row shows the change on its next bind.
            if (episodeEntity.podcastId == downloadEntity.podcastId && episodeEntity.episodeId == downloadEntity.episodeId) {
                episodeEntity.file = DownloadUtils.getDownloadedFile(episodeEntity.podcastId, episodeEntity.episodeId)
            }
        }
    }

    fun removeEpisode(episodeEntity: EpisodeEntity) {
        var episode: EpisodeEntity? = null

        for (item in itemList) {
            // Found by equality; an episode not in the list leaves both lists and the view
            // untouched.
            if (item == episodeEntity) {
                episode = item as EpisodeEntity
                break
            }
        }

        if (episode != null) {
            episodes.remove(episode)
            val index = itemList.indexOf(episode)
            itemList.removeAt(index)
            notifyItemRemoved(index)
        }
    }

    fun setEpisodes(list: List<EpisodeEntity>) {
        itemList.clear()
        episodes.clear()

        episodes.addAll(list)
        itemList.addAll(list)

        if (list.isNotEmpty()) {
            if (shouldLoadAds) {
                // For example, 20 episodes give (20+5)/8 = 3 ads, and 2 episodes give 0, which is
                // raised to 1; the request below also caps the count at 5.
                val adCount = max((itemList.size + (adInterval - adOffset)) / adInterval, 1)

                val builder = AdLoader.Builder(context, context.getString(R.string.admob_native_key))
                val adLoader = builder.forUnifiedNativeAd(object : UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
                    override fun onUnifiedNativeAdLoaded(unifiedNativeAd: UnifiedNativeAd) {
                        ads.add(unifiedNativeAd)
                        // ads.size - 1 is this ad's order of arrival, which picks its slot.
                        val position = insertAd(unifiedNativeAd, ads.size - 1)
                        if (position >= 0) {
                            notifyItemInserted(position)
                        }
                    }
                }).withAdListener(AdLoadListener()).build()

                adLoader.loadAds(AdRequest.Builder().build(), min(adCount, 5))

                shouldLoadAds = false
            }
        }

        notifyDataSetChanged()
    }

    internal class AdLoadListener : AdListener() {
        override fun onAdFailedToLoad(errorCode: Int) {
            // Load failures are ignored; the list is shown without the missing ads.
        }
    }
}
