/*
 * Holds process-wide static configuration: screen, status bar and notification icon sizes, the
 * cache directory path and the category id-to-name table. The integer sizes start at -1 and keep
 * that value until a setter or loadIconSizes stores a real one, so readers must treat -1 as
 * unknown. The cache directory has no default, and setCacheDir must run before getCacheDir is
 * called.
 */
package com.elremex.podcast.utils;

import android.content.Context;

import kotlin.Metadata;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.Map;

@Metadata
public final class AppConfig {
    public static int screenWidth = -1;
    public static String cacheDir;
    private static int screenHeight = -1;
    private static int statusBarHeight = -1;
    public static int iconWidth = -1;
    public static int iconHeight = -1;
    /**
     * Lies outside the 1 to 16 run of the other category ids and is also exposed through
     * getAudioBooksCategoryId.
     */
    private static final int AUDIO_BOOKS_ID = 2018;
    /**
     * Kotlin's mapOf with several pairs keeps insertion order, so iterating the map yields ids 1
     * through 16 and then the audio books entry last.
     */
    private static final Map<Integer, String> CATEGORIES = MapsKt.mapOf(
            TuplesKt.to(Integer.valueOf(1), "Arts"),
            TuplesKt.to(Integer.valueOf(2), "Business"),
            TuplesKt.to(Integer.valueOf(3), "Comedy"),
            TuplesKt.to(Integer.valueOf(4), "Education"),
            TuplesKt.to(Integer.valueOf(5), "Games & Hobbies"),
            TuplesKt.to(Integer.valueOf(6), "Government & Organizations"),
            TuplesKt.to(Integer.valueOf(7), "Health"),
            TuplesKt.to(Integer.valueOf(8), "Kids & Family"),
            TuplesKt.to(Integer.valueOf(9), "Music"),
            TuplesKt.to(Integer.valueOf(10), "News & Politics"),
            TuplesKt.to(Integer.valueOf(11), "Religion & Spirituality"),
            TuplesKt.to(Integer.valueOf(12), "Science & Medicine"),
            TuplesKt.to(Integer.valueOf(13), "Society & Culture"),
            TuplesKt.to(Integer.valueOf(14), "Sports & Recreation"),
            TuplesKt.to(Integer.valueOf(15), "TV & Film"),
            TuplesKt.to(Integer.valueOf(16), "Technology"),
            TuplesKt.to(Integer.valueOf(AUDIO_BOOKS_ID), "Audio Books"));

    public static final Map<Integer, String> getCategories() {
        return CATEGORIES;
    }

    public static final String getCacheDir() {
        String str = cacheDir;
        // Throws an uninitialized-property exception instead of returning null when setCacheDir
        // has not run.
        if (str == null) {
            Intrinsics.throwUninitializedPropertyAccessException("CACHE_DIR");
        }
        return str;
    }

    public static final void setCacheDir(String str) {
        // A null argument is rejected with an exception before the field is touched.
        Intrinsics.checkParameterIsNotNull(str, "<set-?>");
        cacheDir = str;
    }

    public static final int getScreenWidth() {
        return screenWidth;
    }

    public static final void setScreenWidth(int width) {
        screenWidth = width;
    }

    public static final void setScreenHeight(int height) {
        screenHeight = height;
    }

    public static final int getStatusBarHeight() {
        return statusBarHeight;
    }

    public static final void setStatusBarHeight(int height) {
        statusBarHeight = height;
    }

    public static final int getIconWidth() {
        return iconWidth;
    }

    public static final int getIconHeight() {
        return iconHeight;
    }

    // Falls back to -1 when the system dimension cannot be read
    public static final void loadIconSizes(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        // Each dimension is read in its own try block, so a failure on the width does not discard
        // a height that can still be read.
        try {
            iconWidth = context.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
        } catch (Exception unused) {
            iconWidth = -1;
        }
        try {
            iconHeight = context.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_height);
        } catch (Exception unused2) {
            iconHeight = -1;
        }
    }

    public static final int getAudioBooksCategoryId() {
        return AUDIO_BOOKS_ID;
    }
}
