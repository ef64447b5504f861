package com.elremex.podcast.main;

import kotlin.Unit;
import kotlin.jvm.internal.Lambda;

import com.elremex.podcast.utils.AdManager;
import com.elremex.podcast.utils.AppUtils;

import java.util.concurrent.TimeUnit;

final class SplashWaiter extends Lambda implements kotlin.jvm.functions.Function0 {
  public static final SplashWaiter instance = new SplashWaiter();

  SplashWaiter() {
    super(0);
  }

  @Override
  public Object invoke() {
    this.waitMinimumSplash();
    return Unit.INSTANCE;
  }

  /**
   * Polls every 100 ms and returns once an ad is loaded or at least 1000 ms have passed. It blocks
   * the calling thread.
   */
  public final void waitMinimumSplash() {
    try {
      long startTime = System.currentTimeMillis();

      while(true) {
        AppUtils.logMessage("start activity while");
        long dur = System.currentTimeMillis() - startTime;
        if(AdManager.INSTANCE.isAdLoaded() || dur >= 1000L) {
          return;
        }

        TimeUnit.MILLISECONDS.sleep(100L);
      }
    } catch (Throwable thrown) {
      // An InterruptedException from sleep leaves here unchecked and undeclared.
      throw rethrow(thrown);
    }
  }

  // rethrows a checked exception without declaring it
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
