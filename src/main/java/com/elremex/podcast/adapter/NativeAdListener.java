/*
 * AdListener used by PodcastAdAdapter whose load-failure callback ignores the error code.
 */
package com.elremex.podcast.adapter;

import com.google.android.gms.ads.AdListener;

public final class NativeAdListener
  extends AdListener
{
  NativeAdListener() {}
  
  @Override
  public void onAdFailedToLoad(int errorCode) {}
}
