/*
 * Shows one podcast's episodes and keeps them in step with its remote feed. On view creation,
 * loadEpisodes reads stored episodes and finished download files on an IO thread, inserts or
 * refreshes the podcast row, then hands off to fetchFeed. Feed text goes to updateEpisodes, which
 * parses RSS items into new episodes, numbers and saves them, and redraws the adapter on the main
 * thread. Sentinel or failed results go to handleFetchResult, which stops the refresh spinner.
 * Events registered in init drive adapter redraws, order toggling, progress updates and the
 * batch-download screen, and every subscription is added to the inherited disposables.
 */
package com.elremex.podcast.podcast

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.elremex.podcast.BaseActivity
import com.elremex.podcast.BaseFragment
import com.elremex.podcast.R
import com.elremex.podcast.common.format.TimeFormatter
import com.elremex.podcast.adapter.EpisodeAdapter
import com.elremex.podcast.adapter.EpisodeViewHolder
import com.elremex.podcast.feed.FeedRepository
import com.elremex.podcast.feed.FeedResponseConstants
import com.elremex.podcast.data.PodcastData
import com.elremex.podcast.database.DatabaseHelper
import com.elremex.podcast.database.DownloadEntity
import com.elremex.podcast.database.Episode
import com.elremex.podcast.database.PodcastEntity
import com.elremex.podcast.download.BatchDownloadActivity
import com.elremex.podcast.utils.AppUtils
import com.elremex.podcast.utils.DownloadUtils
import com.elremex.podcast.utils.ObserverRegistry
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.StringReader
import java.util.Collections
import org.dom4j.Element
import org.dom4j.io.SAXReader
import org.xml.sax.InputSource

class EpisodeListFragment : BaseFragment() {

    /**
     * Filled on the main thread by loadEpisodes and read and appended to on an IO thread by
     * updateEpisodes; its size is the next episodeId and its titles are the duplicate check.
     */
    val episodes: MutableList<Episode> = ArrayList()
    /**
     * Read from the "podcast" argument in onViewCreated, so no method using it may run before
     * that.
     */
    lateinit var podcastData: PodcastData
    /**
     * Assigned inside loadEpisodes' callable; updateEpisodes attaches it to each new episode.
     */
    lateinit var podcastEntity: PodcastEntity
    lateinit var adapter: EpisodeAdapter
    /**
     * Set in onAttach, which runs before onViewCreated builds the adapter with it.
     */
    lateinit var mContext: BaseActivity

    companion object {

        /**
         * The podcast travels in the argument bundle under "podcast", the key onViewCreated reads
         * back.
         */
        fun newInstance(podcast: PodcastData) : EpisodeListFragment {
            val fragment = EpisodeListFragment()
            val bundle = Bundle()
            bundle.putSerializable("podcast", podcast)
            fragment.arguments = bundle

            return fragment
        }
    }

    /**
     * These event codes are added to the inherited messages list and are the cases onEvent
     * switches on.
     */
    init {
        messages.add(10002)
        messages.add(30005)
        messages.add(30004)
        messages.add(30006)
        messages.add(30007)
        messages.add(30008)
    }

    private fun loadEpisodes() {

        // Both the success and the error branch go on to fetchFeed, so a failed database read
        // still leads to a feed refresh.
        val subscription = Observable.fromCallable {
            val dbEpisodes = DatabaseHelper.getInstance().getEpisodesByPodcast(podcastData.trackId)
            val downloads = DatabaseHelper.getInstance().getDownloadsByPodcast(podcastData.trackId)

            //add podcast to database if it doesn't exist
            var localPodcast = DatabaseHelper.getInstance().getPodcast(podcastData.trackId)
            // A podcast seen for the first time gets a row with null and zero placeholders; a
            // known one only has its play and subscriber counts refreshed, in memory and in the
            // database.
            if (localPodcast == null) {
                localPodcast = PodcastEntity(podcastData.trackId, null,
                        podcastData.collectionName, podcastData.artistName,
                        podcastData.artworkUrl600, podcastData.feedUrl, null,
                        0L, 0L, podcastData.playCount, podcastData.subCount)
                podcastEntity = localPodcast
                DatabaseHelper.getInstance().insertPodcasts(localPodcast)
            } else {
                podcastEntity = localPodcast
                localPodcast.playCount = podcastData.playCount
                localPodcast.subCount = podcastData.subCount
                DatabaseHelper.getInstance().updatePodcastCounts(podcastData.trackId,
                        podcastData.playCount, podcastData.subCount)
            }

            // Maps episodeId to file only for downloads marked complete whose file DownloadUtils
            // returns; for example, a complete download for episode 7 with a file present gives
            // that episode its file.
            val downloadedEpisodes = HashMap<Int, File>()
            for (download in downloads) {
                if (download.complete) {
                    val file = DownloadUtils.getDownloadedFile(download.podcastId, download.episodeId)
                    if (file != null)
                        downloadedEpisodes[download.episodeId] = file
                }
            }

            if (downloadedEpisodes.isNotEmpty()) {
                for (episode in dbEpisodes) {
                    if (downloadedEpisodes.containsKey(episode.episodeId)) {
                        episode.file = downloadedEpisodes[episode.episodeId]
                    }
                }
            }

            //link episodes to the local podcast
            for (episode in dbEpisodes) {
                episode.podcast = localPodcast
            }
            dbEpisodes
        }
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe ({ dbEpisodes ->
            adapter.setData(podcastData, dbEpisodes)
            episodes.clear()
            episodes.addAll(dbEpisodes)
            // Runs after episodes is filled, so updateEpisodes' duplicate-title check sees the
            // stored episodes.
            fetchFeed()
        }, {
            fetchFeed()
        })

        disposables.add(subscription)
    }

    private fun fetchFeed() {

        AppUtils.logMessage("feed url " + podcastData.feedUrl)

        val subscription = FeedRepository.fetchFeed(podcastData)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ f ->
                    when {
                        // Sentinel responses map to result codes 0, 1 and 304. Any other value is
                        // the feed body, with an optional new Last-Modified in the pair's second slot.
                        f.first == FeedResponseConstants.nullResponse -> {
                            handleFetchResult(0)
                        }
                        f.first == FeedResponseConstants.exceptionResponse -> {
                            handleFetchResult(1)
                        }
                        f.first == FeedResponseConstants.unmodifiedResponse -> {
                            handleFetchResult(304)
                        }
                        else -> {
                            updateEpisodes(f.first, f.second)
                        }
                    }
                }, IgnoreErrorConsumer())

        disposables.add(subscription)
    }

    /**
     * A consumer whose accept does nothing, used as an onError handler.
     */
    private class IgnoreErrorConsumer<T> : Consumer<T> {
        override fun accept(t: T) {

        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        // With no arguments, nothing is set up and no load starts.
        arguments?.let {
            podcastData = it.getSerializable("podcast") as PodcastData
            val context = getContext()
            adapter = EpisodeAdapter(mContext)
            requireView().findViewById<RecyclerView>(R.id.recycler).adapter = adapter
            requireView().findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).setColorSchemeResources(R.color.colorPrimary)
            // The spinner starts on; only updateEpisodes' success branch or handleFetchResult
            // turns it off.
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = true
            // A pull refresh re-fetches only the feed; it does not re-read the database.
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).setOnRefreshListener { fetchFeed() }
            loadEpisodes()
        }
    }

    /**
     * Throws if called while the fragment has no view.
     */
    private fun requireView(): View = view!!

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = getActivity() as BaseActivity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_episode_list, container, false)
    }

    /**
     * Only children currently attached to the RecyclerView are visited, so unregisterEvents is
     * called just for those holders.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        //unregister viewholders
        val childCount = requireView().findViewById<RecyclerView>(R.id.recycler).childCount
        AppUtils.logMessage("episodelist destroy child count $childCount")
        for (i in 0 until childCount) {
            val view = requireView().findViewById<RecyclerView>(R.id.recycler).getChildAt(i)
            view?.let {
                val holder = requireView().findViewById<RecyclerView>(R.id.recycler).getChildViewHolder(it)
                if (holder is EpisodeViewHolder) {
                    holder.unregisterEvents()
                }
            }
        }
    }

    /**
     * Runs on an IO thread and returns either the whole updated list or an empty list when nothing
     * new was found; the subscriber uses that empty list as the no-change signal.
     */
    fun updateEpisodes(responseBody: String, lastModified: String?) {

        val subscription = Observable.fromCallable {

            // The stored Last-Modified (last_modified) changes only when the feed supplied one.
            lastModified?.let {
                DatabaseHelper.getInstance().updatePodcastLastModified(podcastData.trackId, it)
            }

            // Titles are the only duplicate key, so two episodes with the same title count as one.
            val existingTitles = HashSet<String>()
            for (episode in episodes) {
                existingTitles.add(episode.title)
            }

            val xmlReader = StringReader(responseBody)
            val source = InputSource(xmlReader)
            val saxReader = SAXReader()
            //do not resolve external entities from remote feeds
            saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false)
            saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
            val document = saxReader.read(source)
            val root = document.rootElement
            val channelEl = root.element("channel")
            val newEpisodes = ArrayList<Episode>()
            // Items are read in feed order until the first known title; the break means no item
            // after it is examined.
            val items = channelEl.elementIterator("item")
            while (items.hasNext()) {
                try {
                    val el = items.next() as Element
                    // Items without a title are skipped.
                    val episodeTitle = el.elementTextTrim("title") ?: continue
                    //ensure no duplicates
                    if (existingTitles.contains(episodeTitle))
                        break

                    val enclosure = el.element("enclosure")
                    // Items lacking an enclosure element or its url attribute are dropped without
                    // notice.
                    if (enclosure != null) {
                        val downloadUrl = enclosure.attributeValue("url")
                        if (downloadUrl != null) {
                            val imageElement = el.element("image")
                            val episode = Episode()
                            episode.podcast = podcastEntity
                            episode.podcastId = podcastData.trackId
                            episode.title = episodeTitle
                            episode.url = downloadUrl
                            episode.playPosition = 0
                            episode.totalLength = 0
                            episode.playTime = 0L

                            val pubDate = el.elementTextTrim("pubDate")
                            val date = if (pubDate != null)
                                TimeFormatter.getDatePublished(pubDate)
                                else null
                            // Falls back to the current time when pubDate is absent or the
                            // formatter returns null.
                            episode.pubDate = date?.time ?: System.currentTimeMillis()
                            // Missing duration or length becomes the text "Unknown".
                            episode.duration = el.elementTextTrim("duration") ?: "Unknown"
                            episode.downloadSize = enclosure.attributeValue("length") ?: "Unknown"
                            episode.playComplete = false

                            // The item's image href is used if present, else the podcast artwork.
                            episode.image = imageElement?.attributeValue("href") ?: podcastData.artworkUrl600
                            newEpisodes.add(episode)
                        }
                    }
                } catch (e: Exception) {

                }
            }
            // Numbering continues from the stored count after reversing; for example, with 10
            // stored episodes and parsed items A, B, C, the order becomes C, B, A with ids 10, 11,
            // 12.
            val offset = episodes.size
            newEpisodes.reverse()
            for ((position, episode) in newEpisodes.withIndex()) {
                episode.episodeId = position + offset
            }

            val updatedEpisodes: List<Episode>
            // Only a non-empty batch is written to the database and appended to episodes.
            if (newEpisodes.isNotEmpty()) {
                DatabaseHelper.getInstance().updateEpisodes(newEpisodes)
                episodes.addAll(newEpisodes)
                updatedEpisodes = episodes
            } else {
                updatedEpisodes = Collections.emptyList()
            }
            updatedEpisodes
        }
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe ({ updatedEpisodes ->
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = false
            // With an empty result the adapter keeps its current data.
            if (updatedEpisodes.isNotEmpty()) {
                adapter.setData(podcastData, updatedEpisodes)
            }
            // Observers are told with the podcast's trackId whether or not new episodes were
            // found.
            ObserverRegistry.notifyObservers(40001, podcastData.trackId)
        }, {
            // Parse, database or other errors in the callable arrive here as result 2.
            handleFetchResult(2)
        })
        disposables.add(subscription)
    }

    /**
     * Handles the codes registered in init; any other type does nothing.
     */
    override fun onEvent(type: Int, params: Any?) {

        when (type) {
            10002 -> {
                adapter.toggleOrder()
            }

            30005 -> {
                adapter.notifyDataSetChanged()
            }

            30004 -> {
                adapter.notifyDataSetChanged()
            }

            30007 -> {
                // params must be a DownloadEntity for this code; only downloads of this podcast
                // update the row's progress.
                val download = params as DownloadEntity
                if (download.podcastId == podcastData.trackId) {
                    adapter.updateEpisodeProgress(download.episodeId)
                }
            }

            30006 -> {
                adapter.notifyDataSetChanged()
            }

            30008 -> {
                // If the fragment is no longer attached to an activity, no screen is started.
                activity?.let {
                    val intent = Intent(it, BatchDownloadActivity::class.java)
                    intent.putExtra("podcastId", podcastData.trackId)
                    startActivity(intent)
                }
            }
        }
    }

    /**
     * Only 304 counts as a quiet success and notifies observers; the other codes used here (0, 1
     * and 2) all show the no-network toast.
     */
    fun handleFetchResult(result: Int) {

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = false
        //no new episodes
        if (result == 304) {
            ObserverRegistry.notifyObservers(40001, podcastData.trackId)
        } else {
            AppUtils.showNoNetworkToast()
        }
    }
}
