/*
 * Shows one search-history string passed under "search". When the row is tapped, it broadcasts
 * that string through ObserverRegistry so any registered observer can act on it.
 */
package com.elremex.podcast.adapter

import android.view.View
import android.widget.TextView
import com.elremex.podcast.R
import com.elremex.podcast.utils.ObserverRegistry

class SearchViewHolder(item: View) : EventViewHolder(item) {
    private val searchText: TextView = item.findViewById(R.id.txt_search)

    override fun bind(position: Int, param: HashMap<String, Any>) {
        val search = param["search"] as String
        searchText.text = search
        // The listener captures this bind's string, so a recycled row sends the text it currently
        // shows.
        itemView.setOnClickListener(SearchClickListener(search))
    }

    class SearchClickListener(val search: String) : View.OnClickListener {
        override fun onClick(v: View?) {
            // 10001: a search history entry was clicked
            ObserverRegistry.notifyObservers(10001, search)
        }
    }
}
