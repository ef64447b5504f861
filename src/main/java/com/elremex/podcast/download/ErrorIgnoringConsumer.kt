package com.elremex.podcast.download

import io.reactivex.functions.Consumer

/**
 * Holds no state, so one shared instance serves every load.
 */
internal object ErrorIgnoringConsumer: Consumer<Throwable> {

    // load errors are ignored
    override fun accept(t: Throwable?) {
    }

}
