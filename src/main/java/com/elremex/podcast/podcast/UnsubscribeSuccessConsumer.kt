/*
 * Accepts and ignores the UnsubscribeResponse returned for unsubscribe requests; callers reuse its
 * single shared instance.
 */
package com.elremex.podcast.podcast

import io.reactivex.functions.Consumer

import com.elremex.podcast.data.PodcastProtos

internal class UnsubscribeSuccessConsumer : Consumer<PodcastProtos.UnsubscribeResponse> {
  companion object {
    val instance = UnsubscribeSuccessConsumer()
  }

  override fun accept(t: PodcastProtos.UnsubscribeResponse?) { }
}
