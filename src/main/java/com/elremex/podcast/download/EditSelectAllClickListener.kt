/*
 * Raises event 30001 on each click of the select-all checkbox, so its screen recomputes the
 * selection controls.
 */
package com.elremex.podcast.download

import android.view.View

import com.elremex.podcast.utils.ObserverRegistry

internal object EditSelectAllClickListener: View.OnClickListener {

    override fun onClick(view: View?) {
        ObserverRegistry.notifyObservers(30001)
    }
}
