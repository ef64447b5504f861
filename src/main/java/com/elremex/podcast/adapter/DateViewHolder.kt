/*
 * Shows a date row: bind casts the "date" entry of the map to String and sets it as the title, so
 * a missing or non-String entry fails the cast.
 */
package com.elremex.podcast.adapter

import android.view.View
import android.widget.TextView
import com.elremex.podcast.BaseActivity
import com.elremex.podcast.R
import java.util.HashMap

class DateViewHolder(itemView: View, mContext: BaseActivity) : EventViewHolder(itemView) {
    private val activity: BaseActivity = mContext
    private val titleView: TextView = itemView.findViewById(R.id.txt_title)

    override fun bind(position: Int, param: HashMap<String, Any>) {
        titleView.text = param["date"] as String
    }
}
