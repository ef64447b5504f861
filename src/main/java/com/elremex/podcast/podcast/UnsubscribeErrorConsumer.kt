package com.elremex.podcast.podcast

import a.a.d.d

internal class UnsubscribeErrorConsumer : d<Throwable> {
  companion object {
    /**
     * Shared instance; the class has no state, so one serves every call.
     */
    val instance = UnsubscribeErrorConsumer()
  }

  override fun a(t: Throwable?) {}
}
