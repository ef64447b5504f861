/*
 * Global RxJava error handler, registered in PodcastApplication, that logs each error's message
 * and stack trace.
 */
package com.elremex.podcast

import com.elremex.podcast.utils.AppUtils
import io.reactivex.functions.Consumer

object RxErrorLogger : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        AppUtils.logMessage("application rxjava error "+e.message)
        e.printStackTrace()
    }
}
