package com.elremex.podcast.main;

import a.a.d.d;

import b.d_2;

/**
 * Shared no-op error handler, so version-check failures are dropped.
 */
@d_2
final class ErrorIgnoringListener<T> implements d<Throwable> {
  public static final ErrorIgnoringListener instance = new ErrorIgnoringListener();

  @Override
  public final void a(Throwable error) {
  }

  ErrorIgnoringListener() {
  }
}
