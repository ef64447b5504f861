/*
 * Error consumer that discards each Throwable from category page requests.
 */
package com.elremex.podcast.category

import io.reactivex.functions.Consumer

object IgnoreErrorHandler : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        // errors are ignored
    }
}
