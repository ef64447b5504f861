// Stand-in for Google Mobile Ads (not served here): never fills an ad.
package com.google.android.gms.ads.formats;

public final class NativeAdOptions {
    private NativeAdOptions() { }

    public static final class Builder {
        public Builder() { }

        public NativeAdOptions build() { return new NativeAdOptions(); }
    }
}
