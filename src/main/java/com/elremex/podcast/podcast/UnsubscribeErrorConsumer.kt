/*
 * Discards errors from unsubscribe requests; callers pass its single shared instance each time.
 */
package com.elremex.podcast.podcast

import io.reactivex.functions.Consumer

internal class UnsubscribeErrorConsumer : Consumer<Throwable> {
  companion object {
    val instance = UnsubscribeErrorConsumer()
  }

  override fun accept(t: Throwable?) {}
}
