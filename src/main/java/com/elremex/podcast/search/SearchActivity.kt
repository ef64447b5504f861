/*
 * Runs a podcast search screen with two result lists. Typing non-blank text runs a quick search
 * into recycler_quick. A full search fills recycler_search; it starts from the keyboard search
 * action, a history or popular chip, or event 10001, and event 10000 pages it. Quick responses and
 * full result pages are cached per keyword in the two maps, so repeating a word skips the network.
 * Search history is read from and cleared in DatabaseHelper on the io scheduler, and the chips are
 * rebuilt on the main thread. The fields keyword, nextStart, searching and pendingPage link
 * performSearch to loadMore: a new search cancels and resets any page request still running.
 */
package com.elremex.podcast.search

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.elremex.materialiconlib.MaterialIconView
import com.elremex.podcast.BaseActivity
import com.elremex.podcast.R
import com.elremex.podcast.adapter.PodcastMoreAdapter
import com.elremex.podcast.adapter.SearchAdapter
import com.elremex.podcast.api.QueryPopularSearchApi
import com.elremex.podcast.api.QuickSearchApi
import com.elremex.podcast.api.SearchApi
import com.elremex.podcast.data.PodcastData
import com.elremex.podcast.data.PodcastProtos.QueryPopularSearchResponse
import com.elremex.podcast.data.PodcastProtos.QuickSearchResponse
import com.elremex.podcast.data.PodcastProtos.SearchResponse
import com.elremex.podcast.database.DatabaseHelper
import com.elremex.podcast.database.SearchEntry
import com.elremex.podcast.utils.AppUtils
import com.elremex.podcast.utils.uiutils.AutoWrapLineLayout
import java.util.Collections
import java.util.concurrent.Callable

class SearchActivity : BaseActivity(), TextWatcher {
    /**
     * Fetched in onCreate after the listeners are built; it stays null if the service lookup
     * returns null, and every use goes through a safe call.
     */
    private var inputMethodManager: InputMethodManager? = null
    lateinit var quickSearchAdapter: SearchAdapter
    lateinit var slowSearchAdapter: PodcastMoreAdapter
    /**
     * True while a next-page request is running, so onEvent drops extra 10000 events instead of
     * requesting the same offset twice.
     */
    private var searching = false
    /**
     * Keyword of the latest full search; loadMore pages this word and does nothing while it is
     * null.
     */
    private var keyword: String? = null
    /**
     * Offset of the next page to request; a negative value means the last response reported no
     * further page.
     */
    var nextStart: Int = 0

    /**
     * Latest quick-search subscription, taken out of disposables before the next keystroke starts
     * another; null after a cache hit.
     */
    private var pendingQuickSearch: io.reactivex.disposables.Disposable? = null
    /**
     * Latest next-page subscription, kept so performSearch can dispose it when the keyword
     * changes.
     */
    private var pendingPage: io.reactivex.disposables.Disposable? = null

    /**
     * Maps a trimmed typed word to its raw QuickSearchResponse; the JSON result is parsed again on
     * each hit.
     */
    val quickSearchCache: MutableMap<String, Any> = HashMap()
    /**
     * Maps a keyword to a Pair of the podcasts loaded so far and whether more pages exist;
     * SearchResponseHandler appends each later page to the stored list.
     */
    val searchCache: MutableMap<String, Any> = HashMap()

    // 10001: start a new search, 10000: load the next page of search results
     init {
        // These are the two event codes onEvent handles.
        messages.add(10001)
        messages.add(10000)
    }

    /**
     * For 10001 the payload must be a String, or the cast throws; 10000 carries no data.
     */
    override fun onEvent(what: Int, data: Any?) {
        when (what) {
            10001 -> performSearch(data as String)
            10000 -> {
                if (!searching) {
                    loadMore()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)

        quickSearchAdapter = SearchAdapter(this)
        slowSearchAdapter = PodcastMoreAdapter(this)

        // Each list gets its own vertical, non-reversed LinearLayoutManager.
        findViewById<RecyclerView>(R.id.recycler_quick).setAdapter(quickSearchAdapter)
        findViewById<RecyclerView>(R.id.recycler_quick)
                .setLayoutManager(LinearLayoutManager(this, LinearLayout.VERTICAL, false))

        findViewById<RecyclerView>(R.id.recycler_search).setAdapter(slowSearchAdapter)
        findViewById<RecyclerView>(R.id.recycler_search).setLayoutManager(
                LinearLayoutManager(this, LinearLayout.VERTICAL, false)
        )

        // Shared by both lists: as soon as the user starts dragging either one, the keyboard is
        // hidden if it is attached to the search field.
        val hideInputOnDrag = object: RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
               if(RecyclerView.SCROLL_STATE_DRAGGING == newState) {
                   if (inputMethodManager?.isActive(findViewById<EditText>(R.id.search_edit)) == true) {
                       hideInput()
                   }
               }
            }
        }

        findViewById<RecyclerView>(R.id.recycler_quick).addOnScrollListener(hideInputOnDrag)
        findViewById<RecyclerView>(R.id.recycler_search).addOnScrollListener(hideInputOnDrag)

        inputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager?

        findViewById<TextView>(R.id.btn_cancel)
                .setOnClickListener (object: View.OnClickListener {
                    override fun onClick(v: View?) {
                       finish()
                    }
                })

        // Popular searches are fetched once per screen; errors go to NoOpErrorHandler, so a
        // failure just leaves that area empty.
        disposables.add(QueryPopularSearchApi.fetchPopularSearch().subscribe(
                PopularSearchHandler(), NoOpErrorHandler
        ))
        loadSearchHistory()
        findViewById<TextView>(R.id.btn_clear).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
               // The database delete runs on the io scheduler and the chips are removed on the
               // main thread only after it finishes, so the screen never shows history as cleared
               // while the rows still exist.
               disposables.add(io.reactivex.Observable.fromCallable(
                       ClearHistoryTask
               ).subscribeOn(
                       io.reactivex.schedulers.Schedulers.io()
               ).observeOn(
                       io.reactivex.android.schedulers.AndroidSchedulers.mainThread()
               ).subscribe(ClearUITask()))
            }
        })

        // Focuses the field and opens the keyboard as the screen starts.
        showInput()

        findViewById<EditText>(R.id.search_edit).addTextChangedListener(this)
        findViewById<EditText>(R.id.search_edit).setOnEditorActionListener(object:
                TextView.OnEditorActionListener {
            // Only the search action with a non-empty trimmed text starts a search; for example "
            // jazz " searches "jazz". Returning false leaves the default editor action handling in
            // place.
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?) : Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    val _keyword = findViewById<EditText>(R.id.search_edit)
                            .getEditableText()?.toString()?.trim()
                    if (_keyword != null && _keyword.length > 0) {
                        performSearch(_keyword)
                    }
                }
                return false
            }
        })
        findViewById<EditText>(R.id.search_edit).setOnFocusChangeListener(object:
                android.view.View.OnFocusChangeListener {
            // Losing focus always hides the keyboard; hideInput clears focus too, so both paths
            // end in the same state.
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                AppUtils.logMessage("search edit ${hasFocus}")
                if (hasFocus == false) {
                    hideInput()
                }
            }
        })

        findViewById<MaterialIconView>(R.id.search_clear)
                .setOnClickListener(object: View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Clearing the text fires onTextChanged with blank text, which hides both
                        // lists, the progress bar and the no-result image; the keyboard is then
                        // reopened.
                        findViewById<EditText>(R.id.search_edit).text.clear()
                        showInput()
                    }
                })
    }

    /**
     * Runs on every edit, including setText from a chip and the clear button.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        AppUtils.logMessage("$s $start $before $count")
        // Blank text, including whitespace only, goes to the else branch and hides every result
        // view.
        if (s != null && !s.isBlank()) {
            findViewById<MaterialIconView>(R.id.search_clear).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.recycler_quick).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.recycler_search).visibility = View.GONE
            findViewById<ProgressBar>(R.id.progress_view).visibility = View.GONE
            findViewById<ImageView>(R.id.img_search_no_result).visibility = View.GONE
            // The cache key and request use the trimmed text, so "rock" and "rock " share one
            // entry.
            val word = s.trim().toString()
            // The earlier quick search is taken out before a new one or a cache hit, so the
            // adapter keeps to the latest word.
            if(pendingQuickSearch!= null) {
                pendingQuickSearch?.let { disposables.remove(it) }
            }

            // On a hit no request is made; a null result gives an empty podcast list but the guess
            // list is still shown.
            if(quickSearchCache.containsKey(word)) {
                pendingQuickSearch = null
                val response = quickSearchCache[word] as QuickSearchResponse
                val podcasts :List<PodcastData>
                if(response.result != null) {
                    podcasts = JSON.parseArray(
                            response.result, PodcastData::class.java)
                } else {
                    podcasts = Collections.emptyList()
                }
                quickSearchAdapter.setData(podcasts, response.guessList as List<String>)
            } else {
                AppUtils.logMessage("request quick search $word")
                // The response is cached only on success; on failure QuickSearchErrorLogger logs
                // the message and the list keeps its previous content.
                pendingQuickSearch = QuickSearchApi.quickSearch(word).subscribe(
                        object : io.reactivex.functions.Consumer<QuickSearchResponse> {
                            override fun accept(response: QuickSearchResponse) {
                                val podcasts: List<PodcastData>
                                if (response.result != null) {
                                    podcasts =
                                            JSON.parseArray(response.result, PodcastData::class.java)
                                } else {
                                    podcasts = Collections.emptyList()
                                }
                                quickSearchAdapter.setData(podcasts, response.guessList)

                                quickSearchCache[word] = response
                            }
                        }, QuickSearchErrorLogger).also { disposables.add(it) }
            }
        } else {
            // Empty or blank text hides the clear icon and all result views, so the history and
            // popular areas are not covered by a list.
            findViewById<MaterialIconView>(R.id.search_clear).visibility = View.GONE
            findViewById<RecyclerView>(R.id.recycler_quick).visibility = View.GONE
            findViewById<RecyclerView>(R.id.recycler_search).visibility = View.GONE
            findViewById<ProgressBar>(R.id.progress_view).visibility = View.GONE
            findViewById<ImageView>(R.id.img_search_no_result).visibility = View.GONE
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun afterTextChanged(s: Editable?) {

    }

    /**
     * Each call resets the result list before loading page one, either from searchCache or with a
     * request for offset 0 and 10 items.
     */
    private fun performSearch(keyword: String) {
        this.keyword = keyword
        // A page still loading for the previous keyword is dropped, so it is not added here.
        pendingPage?.dispose()
        // Clears the paging guard, since the page request it stood for was just cancelled.
        searching = false
        hideInput()
        findViewById<RecyclerView>(R.id.recycler_search).visibility = View.VISIBLE
        // Empties the list before results arrive, so results from the previous keyword never stay
        // on screen.
        slowSearchAdapter.clearPodcasts()

        // Shared by the cache and network paths: it shows the podcasts with the has-more flag,
        // shows the no-result image only when the list is empty, then reloads the history chips.
        val handler = {podcasts: List<PodcastData>, hasMore: Boolean ->
            slowSearchAdapter.setData(podcasts, hasMore)

            if(podcasts.isEmpty()) {
                findViewById<ImageView>(R.id.img_search_no_result).visibility = View.VISIBLE
            } else {
                findViewById<ImageView>(R.id.img_search_no_result).visibility = View.GONE
            }

            loadSearchHistory()
        }

        // A cache hit works out nextStart from the stored list; for example 20 cached items with
        // more pages give nextStart 20, and no more pages give -1.
        if(searchCache.containsKey(keyword)) {
            val pair = searchCache[keyword] as Pair<List<PodcastData>, Boolean>
            nextStart = if (pair.second) pair.first.size else -1
            handler(pair.first, pair.second)
        } else {
            findViewById<ProgressBar>(R.id.progress_view).visibility = View.VISIBLE
            // Requests the first page; the progress bar stays visible until success or error hides
            // it.
            disposables.add(SearchApi.search(keyword, 0, 10)
                    .subscribe( object: io.reactivex.functions.Consumer<SearchResponse> {
                        override fun accept(response: SearchResponse?) {
                            val podcasts :List<PodcastData>
                            if(response?.result != null) {
                                podcasts = JSON.parseArray(
                                        response?.result, PodcastData::class.java)
                            } else {
                                podcasts = Collections.emptyList()
                            }
                            // A missing nextStart becomes 0, which still counts as having more
                            // pages; only a negative value ends paging.
                            nextStart = response?.nextStart?:0
                            // Stores page one under the keyword, so a repeat search of the same
                            // word comes straight from this cache.
                            searchCache.put(keyword, Pair(podcasts, (response?.nextStart?:0)>=0))
                            handler(podcasts, nextStart >= 0)
                            findViewById<ProgressBar>(R.id.progress_view).visibility = View.GONE
                        }
                    },  object: io.reactivex.functions.Consumer<Throwable> {
                        override fun accept(t: Throwable?) {
                           // On failure only the progress bar is hidden; nothing is cached, so the
                           // next search for this keyword will request it again.
                           findViewById<ProgressBar>(R.id.progress_view).visibility = View.GONE
                        }
                    }
                    ))
        }
    }

    /**
     * Runs on the io scheduler through fromCallable; a null search list is returned as an empty
     * list because RxJava 2 does not allow a callable to emit null.
     */
    private object LoadHistoryTask : Callable<List<SearchEntry>> {
       override fun call() : List<SearchEntry>  {
          return loadHistory()
       }

       fun loadHistory() : List<SearchEntry> {
            val dh = DatabaseHelper.getInstance()
            return dh.searches?:Collections.emptyList()
       }
    }

    /**
     * Returns Unit so fromCallable has a non-null value to emit once the clear is done, which then
     * triggers ClearUITask.
     */
    private object ClearHistoryTask : Callable<Unit> {
        override fun call() : Unit {
            clearHistory()
        }

        fun clearHistory() {
            val dh = DatabaseHelper.getInstance()
            dh.clearSearches()
        }
    }

    /**
     * Reads history off the main thread and rebuilds the chips on the main thread; it is called at
     * start and after each full search result.
     */
    private fun loadSearchHistory() {
        disposables.add(io.reactivex.Observable.fromCallable(
              LoadHistoryTask
        ).subscribeOn(
                io.reactivex.schedulers.Schedulers.io()
        ).observeOn(
                io.reactivex.android.schedulers.AndroidSchedulers.mainThread()
        ).subscribe(LoadUITask()))

    }

    /**
     * Runs on the main thread after the database clear and only empties the history chip layout.
     */
    private inner class ClearUITask : io.reactivex.functions.Consumer<Unit> {
        override fun accept(t: Unit?) {
            val parent: AutoWrapLineLayout = findViewById<AutoWrapLineLayout>(R.id.search_history_wrap)
            parent.removeAllViews()
        }
    }


    /**
     * Removes every chip first, so repeated loads after each search replace the history rather
     * than add to it.
     */
    private inner class LoadUITask : io.reactivex.functions.Consumer<List<SearchEntry>> {
        override fun accept(entries: List<SearchEntry>) {
            val parent: AutoWrapLineLayout = findViewById<AutoWrapLineLayout>(R.id.search_history_wrap)
            parent.removeAllViews()
            entries.forEach { it ->
                val child = layoutInflater.inflate(R.layout.layout_search_item,
                        parent, false) as TextView
                child.text = it.word
                parent.addView(child)

                child.setOnClickListener(object: View.OnClickListener {
                    override fun onClick(v: View?) {
                        val word = it.word
                        // setText fires onTextChanged first, which shows the quick list and hides
                        // recycler_search; performSearch must come after it so that
                        // recycler_search is made visible again.
                        findViewById<EditText>(R.id.search_edit).setText(word.toCharArray(), 0, it.word.length)
                        performSearch(word)
                    }
                })
            }
        }

    }
    /**
     * Adds one chip per popular word without removing any first; it runs once from onCreate. A
     * null response or list adds nothing.
     */
    private inner class PopularSearchHandler: io.reactivex.functions.Consumer<QueryPopularSearchResponse> {
        override fun accept(response: QueryPopularSearchResponse?) {
            val parent: AutoWrapLineLayout =
                    findViewById<AutoWrapLineLayout>(R.id.popular_search_wrap)
            val entries = response?.resultList
            entries?.forEach { it ->
                val child = layoutInflater.inflate(R.layout.layout_search_item,
                        parent, false) as TextView
                child.text = it
                parent.addView(child)

                child.setOnClickListener(object: View.OnClickListener {
                    override fun onClick(v: View?) {
                        val word = it
                        findViewById<EditText>(R.id.search_edit).setText(word.toCharArray(), 0, it.length)
                        performSearch(word)
                    }
                })
            }
        }
    }

    /**
     * Quick search errors are only logged, with "no message" when the throwable has none.
     */
    private object QuickSearchErrorLogger : io.reactivex.functions.Consumer<Throwable> {
        override fun accept(t: Throwable?) {
            AppUtils.logMessage("quick search ${t?.message?:"no message"}")
        }
    }

    /**
     * An empty error consumer, so a failed popular-search request does not become an unhandled
     * RxJava error.
     */
    private object NoOpErrorHandler : io.reactivex.functions.Consumer<Throwable> {
        override fun accept(t: Throwable?) {

        }
    }

    /**
     * The null check skips everything when the layout has no search field; focus is requested
     * before the keyboard is asked to show.
     */
    private fun showInput() {
        if(findViewById<EditText>(R.id.search_edit) != null ){
            findViewById<EditText>(R.id.search_edit).requestFocus()
            inputMethodManager?.showSoftInput(
                    findViewById<EditText>(R.id.search_edit), 0)
            AppUtils.logMessage("show input")
        }

    }

    /**
     * Hides the keyboard with the field's window token, then clears focus; the focus listener also
     * calls this method when focus is lost.
     */
    private fun hideInput() {
        if(findViewById<EditText>(R.id.search_edit) != null) {
            inputMethodManager?.hideSoftInputFromWindow(
                    findViewById<EditText>(R.id.search_edit).windowToken, 0
            )
            findViewById<EditText>(R.id.search_edit).clearFocus()
            AppUtils.logMessage("hide input")
        }
    }


    /**
     * Handles a next-page response for the keyword that was current when loadMore ran; it writes
     * nextStart, the adapter, the cache and the searching flag of the given activity.
     */
    private class SearchResponseHandler(private val keyword: String,
                                        private val activity: SearchActivity): io.reactivex.functions.Consumer<SearchResponse>{
        override fun accept(response: SearchResponse?) {
            val podcasts: List<PodcastData>
            if(response?.result != null) {
                podcasts = JSON.parseArray(
                        response?.result, PodcastData::class.java)
            } else {
                podcasts = Collections.emptyList()
            }

            activity.nextStart = response?.nextStart?:0
            AppUtils.logMessage("search response next start " +
                    "${activity.nextStart} ")

            podcasts.forEach { it -> AppUtils.logMessage("search response id ${it.trackId}") }
            // Gives the adapter only the new page with its has-more flag; a nextStart of -1 marks
            // the end.
            activity.slowSearchAdapter.setData(podcasts, (response?.nextStart?:0)>=0)

            // Appends the page to the cached list; for example 10 cached items plus a page of 10
            // with nextStart 20 leave 20 items and has-more true, so a repeat search resumes at
            // 20.
            if(activity.searchCache.containsKey(keyword)) {
                val pair = activity.searchCache[keyword] as Pair<MutableList<PodcastData>, Boolean>
                pair.first.addAll(podcasts)
                val newPair = Pair<MutableList<PodcastData>, Boolean>(
                        pair.first, (response?.nextStart?:0)>=0
                )
                activity.searchCache.put(keyword, newPair)
            } else {
                activity.searchCache.put(keyword, Pair(podcasts,
                        (response?.nextStart?:0)>=0))
            }
            // Lets the next 10000 event request another page.
            activity.searching = false
        }
    }

    /**
     * Requests the next 10 items for the current keyword from nextStart, using 0 when nextStart is
     * negative.
     */
    private fun loadMore() {
        // The flag is set before the request and is cleared only by the response handler or the
        // error callback, or by a new search.
        searching = true
        if(keyword != null) {
            // The subscription is also stored in pendingPage, so a new search can cancel a page
            // still loading for the old keyword.
            disposables.add(SearchApi.search(keyword!!, if (nextStart >= 0) nextStart else 0, 10)
                    .subscribe(SearchResponseHandler(keyword!!, this),
                            object: io.reactivex.functions.Consumer<Throwable> {
                                override fun accept(t: Throwable?) {
                                    searching = false
                                }
                            }).also { pendingPage = it })
        }
    }
}
