// Stand-in for Google Mobile Ads (not served here): never fills an ad.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public final class AdRequest {
    /** The error every load reports here: no ad to fill the request. */
    static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() { }

    /** Reports a failed load to the listener, later, on the main thread. */
    static void failLater(final Runnable onFailed) {
        new Handler(Looper.getMainLooper()).post(onFailed);
    }

    public static final class Builder {
        public Builder() { }

        public AdRequest build() { return new AdRequest(); }
    }
}
