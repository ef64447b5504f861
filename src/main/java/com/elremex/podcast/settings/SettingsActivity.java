/*
 * Runs the settings screen: a back button that finishes the activity, a notifications switch
 * loaded from the stored preference, and share and rate actions. View lookups go through
 * findCachedView, which remembers each findViewById result by id so repeated lookups in onCreate
 * reuse the same view.
 */
package com.elremex.podcast.settings;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import kotlin.Metadata;
import kotlin.jvm.internal.Intrinsics;

import com.elremex.materialiconlib.MaterialIconView;
import com.elremex.podcast.BaseActivity;
import com.elremex.podcast.R;
import com.elremex.podcast.utils.AppPrefs;
import com.elremex.podcast.utils.AppUtils;
import com.elremex.podcast.utils.FlurryHelper;

import java.util.HashMap;

@Metadata
public final class SettingsActivity extends BaseActivity {
    private HashMap viewCache;

    /**
     * A missing view is stored as null, and the next lookup treats it as a miss and searches
     * again, so only found views are effectively cached.
     */
    @Override
    public View findCachedView(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(viewId));
        if (view == null) {
            view = findViewById(viewId);
            this.viewCache.put(Integer.valueOf(viewId), view);
        }
        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ((MaterialIconView) findCachedView(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                SettingsActivity.this.finish();
            }
        });
        SwitchCompat switchCompat = (SwitchCompat) findCachedView(R.id.btn_notification);
        Intrinsics.checkExpressionValueIsNotNull(switchCompat, "btn_notification");
        // The switch state is set before the listener is attached, so loading the saved value
        // neither rewrites the preference nor logs a toggle event.
        switchCompat.setChecked(AppPrefs.isNotifications());
        ((SwitchCompat) findCachedView(R.id.btn_notification)).setOnCheckedChangeListener(NotificationToggleListener.INSTANCE);
        ((TextView) findCachedView(R.id.btn_share)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AppUtils.shareApp(SettingsActivity.this);
                // The share action logs an analytics event, while the rate action below logs none.
                FlurryHelper.trackFirstUse("Settings", "Share");
            }
        });
        ((TextView) findCachedView(R.id.btn_rate)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AppUtils.rateApp(SettingsActivity.this);
            }
        });
    }
}
