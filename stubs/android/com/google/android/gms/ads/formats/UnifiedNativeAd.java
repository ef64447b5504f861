// Stand-in for Google Mobile Ads (not served here): never fills an ad, so no instance is ever made.
package com.google.android.gms.ads.formats;

import java.util.List;

public abstract class UnifiedNativeAd {
    public abstract String getHeadline();

    public abstract List<NativeAd.Image> getImages();

    public abstract String getBody();

    public abstract String getCallToAction();

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
