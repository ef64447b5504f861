/*
 * Holds the view that MainActivity passes in and shows it when the banner ad loads. Any exception
 * thrown by setVisibility is swallowed, so an ad callback cannot crash the screen.
 */
package com.elremex.podcast.main;

import android.view.View;

import com.google.android.gms.ads.AdListener;

/**
 * Makes the banner container visible in onAdLoaded(); the other callbacks do nothing.
 */
public final class AdLoadListener extends AdListener {
  final View view;

  AdLoadListener(View view) {
    this.view = view;
  }

  @Override
  public void onAdLoaded() {
    try {
      this.view.setVisibility(View.VISIBLE);
    } catch (Exception ignored) {
      ;
    }

  }

  @Override
  public void onAdClosed() {
  }

  @Override
  public void onAdFailedToLoad(int errorCode) {
  }

  @Override
  public void onAdOpened() {
  }

  @Override
  public void onAdLeftApplication() {
  }
}
