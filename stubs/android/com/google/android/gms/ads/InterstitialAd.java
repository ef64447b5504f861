// Stand-in for Google Mobile Ads (not served here): never fills an ad.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private AdListener adListener;
    private boolean loading;

    public InterstitialAd(Context context) { }

    public void setAdUnitId(String adUnitId) { }

    public void setAdListener(AdListener adListener) { this.adListener = adListener; }

    public void loadAd(AdRequest request) {
        loading = true;
        AdRequest.failLater(new Runnable() {
            @Override
            public void run() {
                loading = false;
                if (adListener != null) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    /**
     * Fixed at false here, since no load succeeds; the library's turns true once loaded.
     */
    public boolean isLoaded() { return false; }

    public boolean isLoading() { return loading; }

    public void show() { }
}
