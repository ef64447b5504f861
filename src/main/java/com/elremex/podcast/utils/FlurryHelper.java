/*
 * Wraps FlurryAgent analytics. startFlurry builds the agent with logging and uncaught-exception
 * capture. trackFirstUse logs click events, plus a one-time user event remembered in the flurry
 * SharedPreferences, which initPrefs opens and must therefore run first.
 */
package com.elremex.podcast.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.elremex.podcast.PodcastApplication;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;

public class FlurryHelper {
    private static SharedPreferences prefs;

    public static void initPrefs() {
        prefs = PodcastApplication.Companion.getAppContext().getSharedPreferences("flurry", 0);
    }

    public static void startFlurry(Context context) {
        new FlurryAgent.Builder().withLogEnabled(true).withCaptureUncaughtExceptions(true).withLogLevel(Log.VERBOSE).build(context, "YOUR_FLURRY_API_KEY");
    }

    // Logs every click, and a one-time user event the first time a key/action pair is seen
    public static void trackFirstUse(String key, String action) {
        try {
            HashMap params = new HashMap();
            params.put(key, action + "_Click");
            FlurryAgent.logEvent("Fitness_Click", params);
            // For example, key Home and action Play log Home=Play_Click and check the preference
            // HomePlay. On first use they also log Home=Play_User, and the synchronous commit
            // means any later call sees the flag already set.
            String prefKey = key + action;
            if (!prefs.getBoolean(prefKey, false)) {
                String userValue = action + "_User";
                prefs.edit().putBoolean(prefKey, true).commit();
                HashMap<String, String> userParams = new HashMap();
                userParams.put(key, userValue);
                FlurryAgent.logEvent("Fitness_User", userParams);
            }
        } catch (Exception e) {
        }
    }
}
