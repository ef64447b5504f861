// Stand-in for Google Mobile Ads (not served here): the empty AdChoices slot of a native ad row.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public final class AdChoicesView extends FrameLayout {
    public AdChoicesView(Context context) { super(context); }

    public AdChoicesView(Context context, AttributeSet attrs) { super(context, attrs); }
}
