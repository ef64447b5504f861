package com.elremex.podcast.download

import a.a.d.d

/**
 * Holds no state, so one shared instance serves every load.
 */
internal object ErrorIgnoringConsumer: d<Throwable> {

    // load errors are ignored
    override fun a(t: Throwable?) {
    }

}
