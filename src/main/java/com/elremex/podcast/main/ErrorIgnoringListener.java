/*
 * Shared error consumer that discards every Throwable, so a failed stream such as the version
 * check ends silently.
 */
package com.elremex.podcast.main;

import io.reactivex.functions.Consumer;

final class ErrorIgnoringListener<T> implements Consumer<Throwable> {
  public static final ErrorIgnoringListener instance = new ErrorIgnoringListener();

  @Override
  public final void accept(Throwable error) {
  }

  ErrorIgnoringListener() {
  }
}
