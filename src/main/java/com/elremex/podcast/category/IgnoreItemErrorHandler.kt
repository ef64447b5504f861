/*
 * Error consumer that discards each Throwable from item-id page requests.
 */
package com.elremex.podcast.category

import io.reactivex.functions.Consumer

object IgnoreItemErrorHandler : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        // errors are ignored
    }
}
