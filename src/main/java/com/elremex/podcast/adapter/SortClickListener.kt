/*
 * Broadcasts event 10002 with no payload through ObserverRegistry when the sort button is tapped.
 */
package com.elremex.podcast.adapter

import android.view.View
import com.elremex.podcast.utils.ObserverRegistry

internal object SortClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        ObserverRegistry.notifyObservers(10002, null)
    }
}
