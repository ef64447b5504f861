package com.elremex.podcast.podcast

import a.a.d.d

import com.elremex.podcast.data.PodcastProtos

internal class SubscribeSuccessConsumer : d<PodcastProtos.SubscribeOrPlayResponse> {
  companion object {
    /**
     * Shared instance; the class has no state, so one serves every call.
     */
    val instance = SubscribeSuccessConsumer()
  }

  override fun a(t: PodcastProtos.SubscribeOrPlayResponse?) { }
}
