/*
 * Accepts and ignores the SubscribeOrPlayResponse returned for subscribe requests; callers reuse
 * its single shared instance.
 */
package com.elremex.podcast.podcast

import io.reactivex.functions.Consumer

import com.elremex.podcast.data.PodcastProtos

internal class SubscribeSuccessConsumer : Consumer<PodcastProtos.SubscribeOrPlayResponse> {
  companion object {
    val instance = SubscribeSuccessConsumer()
  }

  override fun accept(t: PodcastProtos.SubscribeOrPlayResponse?) { }
}
