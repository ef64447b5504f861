package com.elremex.podcast.podcast

import a.a.d.d

import com.elremex.podcast.data.PodcastProtos

internal class UnsubscribeSuccessConsumer : d<PodcastProtos.UnsubscribeResponse> {
  companion object {
    /**
     * Shared instance; the class has no state, so one serves every call.
     */
    val instance = UnsubscribeSuccessConsumer()
  }

  override fun a(t: PodcastProtos.UnsubscribeResponse?) { }
}
