/*
 * A single shared, stateless switch listener writes the new checked state to the notifications
 * preference, then logs an analytics event naming whether notifications were turned on or off.
 */
package com.elremex.podcast.settings;

import android.widget.CompoundButton;

import kotlin.Metadata;

import com.elremex.podcast.utils.AppPrefs;
import com.elremex.podcast.utils.FlurryHelper;

@Metadata
final class NotificationToggleListener implements CompoundButton.OnCheckedChangeListener {
    public static final NotificationToggleListener INSTANCE = new NotificationToggleListener();

    NotificationToggleListener() {
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AppPrefs.setNotifications(isChecked);
        FlurryHelper.trackFirstUse("Settings", isChecked ? "NotificationOn" : "NotificationOff");
    }
}
