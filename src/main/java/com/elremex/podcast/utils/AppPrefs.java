/*
 * Reads and writes app settings in one private SharedPreferences file: first-open and notification
 * flags, rating prompt state, repeat mode, server version and address, sort flags and the saved
 * play queue. Every getter returns its default while prefs is null, and every setter then does
 * nothing, so values work only after init. The play queue is stored as one string that
 * setPlayQueue builds and getPlayQueue parses.
 */
package com.elremex.podcast.utils;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.Pair;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.List;

public final class AppPrefs {
   private static final String firstOpenKey = "FIRSTOPEN";
   private static final String notificationsKey = "NOTIFICATIONS";
   /**
    * Null until init is called; all methods check it rather than throw.
    */
   private static SharedPreferences prefs;
   private static final String rateTimeKey = "RATETIME";
   private static final String repeatModeKey = "REPEAT_MODE";
   private static final String serverVersionKey = "SERVERVERSION";
   private static final String showCountKey = "SHOWCOUNT";
   private static final String showRateKey = "ISSHOWRATE";
   /**
    * Also used as a prefix: the per-episode flag for id 42 is stored under "EPISODE_SORT42".
    */
   private static final String episodeSortKey = "EPISODE_SORT";
   private static final String subscriptionSortKey = "SUBSCRIPTION_SORT";
   private static final String playQueueKey = "PLAYQUEUE";
   private static final String playQueueIndexKey = "PLAYQUEUEINDEX";
   private static final String serverAddressKey = "SERVERADDRESS";
   private static final String defaultServerAddress = "http://203.0.113.10:8080/podcast-server/Podcast";

   /**
    * Returns false for an episode whose flag was never set.
    */
   public static final boolean getEpisodeFlag(long id) {
      boolean result;
      SharedPreferences preferences = prefs;
      if (preferences != null) {
         result = preferences.getBoolean(episodeSortKey + id, false);
      } else {
         result = false;
      }

      return result;
   }

   public static final int getPlayQueueIndex() {
      int result;
      SharedPreferences preferences = prefs;
      if (preferences != null) {
         result = preferences.getInt(playQueueIndexKey, 0);
      } else {
         result = 0;
      }

      return result;
   }

   public static final long getRateTime() {
      long result;
      SharedPreferences preferences = prefs;
      if (preferences != null) {
         result = preferences.getLong(rateTimeKey, 0L);
      } else {
         result = 0L;
      }

      return result;
   }

   public static final int getRepeatMode() {
      int result;
      SharedPreferences preferences = prefs;
      if (preferences != null) {
         result = preferences.getInt(repeatModeKey, 0);
      } else {
         result = 0;
      }

      return result;
   }

   public static final int getServerVersion() {
      int result;
      SharedPreferences preferences = prefs;
      if (preferences != null) {
         result = preferences.getInt(serverVersionKey, 0);
      } else {
         result = 0;
      }

      return result;
   }

   /**
    * The URL the API requests are posted to; the data file is fetched beside it.
    */
   public static final String getServerAddress() {
      // With no stored address, or before init, the built-in default URL is returned.
      String result;
      SharedPreferences preferences = prefs;
      if (preferences != null) {
         result = preferences.getString(serverAddressKey, defaultServerAddress);
      } else {
         result = defaultServerAddress;
      }

      return result;
   }

   public static final int getShowCount() {
      int result;
      SharedPreferences preferences = prefs;
      if (preferences != null) {
         result = preferences.getInt(showCountKey, 0);
      } else {
         result = 0;
      }

      return result;
   }

   public static final boolean isShowRate() {
      boolean result;
      SharedPreferences preferences = prefs;
      if (preferences != null) {
         result = preferences.getBoolean(showRateKey, false);
      } else {
         result = false;
      }

      return result;
   }

   public static final boolean getSubscriptionSort() {
      boolean result;
      SharedPreferences preferences = prefs;
      if (preferences != null) {
         result = preferences.getBoolean(subscriptionSortKey, false);
      } else {
         result = false;
      }

      return result;
   }

   public static final void init(Context context) {
      // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
      prefs = context.getSharedPreferences("podcast", 0);
   }

   /**
    * Defaults to true, so a fresh install or a call before init counts as a first open.
    */
   public static final boolean isFirstOpen() {
      boolean result;
      SharedPreferences preferences = prefs;
      if (preferences != null) {
         result = preferences.getBoolean(firstOpenKey, true);
      } else {
         result = true;
      }

      return result;
   }

   /**
    * Notifications count as enabled until they are explicitly turned off.
    */
   public static final boolean isNotifications() {
      boolean result;
      SharedPreferences preferences = prefs;
      if (preferences != null) {
         result = preferences.getBoolean(notificationsKey, true);
      } else {
         result = true;
      }

      return result;
   }

   public static final void markFirstOpenDone() {
      SharedPreferences preferences = prefs;
      if (preferences != null) {
         // apply updates the in-memory values at once and writes to disk in the background.
         preferences.edit().putBoolean(firstOpenKey, false).apply();
      }
   }

   public static final void setEpisodeFlag(long id, boolean flag) {
      SharedPreferences preferences = prefs;
      if (preferences != null) {
         preferences.edit().putBoolean(episodeSortKey + id, flag).apply();
      }
   }

   public static final void setNotifications(boolean enabled) {
      SharedPreferences preferences = prefs;
      if (preferences != null) {
         preferences.edit().putBoolean(notificationsKey, enabled).apply();
      }
   }

   /**
    * Example: [(5, 0), (9, 2)] becomes "5_0,9_2,", then the trailing comma is removed to give
    * "5_0,9_2"; an empty list stores "".
    */
   public static final void setPlayQueue(List<Pair<Long, Integer>> queue) {
      StringBuilder builder = new StringBuilder();

      for (Pair<Long, Integer> item : queue) {
         builder.append(item.getFirst().longValue() + "_" + item.getSecond().intValue() + ",");
      }

      CharSequence sequence = builder;
      // lastOrNull returns null for an empty builder, which skips the deletion.
      Character last = StringsKt.lastOrNull(sequence);
      // Drop the trailing separator.
      if (last != null && last.charValue() == ',') {
         int lastIndex = StringsKt.getLastIndex(sequence);
         builder.deleteCharAt(lastIndex);
      }

      StringBuilder message = new StringBuilder();
      message.append("preference set play queue ");
      message.append(builder);
      AppUtils.logMessage(message.toString());
      SharedPreferences preferences = prefs;
      if (preferences != null) {
         // The queue is logged even when prefs is null and nothing is saved.
         preferences.edit().putString(playQueueKey, builder.toString()).apply();
      }
   }

   public static final List<Pair<Long, Integer>> getPlayQueue() {
      ArrayList<Pair<Long, Integer>> queue = new ArrayList<>();
      SharedPreferences preferences = prefs;
      String stored;
      // A missing or null stored value is treated as an empty queue.
      if (preferences == null || (stored = preferences.getString(playQueueKey, "")) == null) {
         stored = "";
      }

      AppUtils.logMessage("shared get queue " + stored);
      // A blank string yields an empty list instead of a parse of an empty entry.
      if (!StringsKt.isBlank(stored)) {
         // Entries are stored as "id_index" separated by commas.
         for (String entry : StringsKt.split(stored, new char[]{','}, false, 0)) {
            // An entry with no '_' or with non-numeric parts makes the parse calls below throw,
            // and the exception leaves this method.
            List<String> parts = StringsKt.split(entry, new char[]{'_'}, false, 0);
            Long id = Long.parseLong(parts.get(0));
            // Example: "9_2" gives id 9 and index 2, reversing setPlayQueue.
            Integer index = Integer.parseInt(parts.get(1));
            queue.add(new Pair<>(id, index));
         }
      }

      return queue;
   }

   public static final void setPlayQueueIndex(int index) {
      SharedPreferences preferences = prefs;
      if (preferences != null) {
         preferences.edit().putInt(playQueueIndexKey, index).apply();
      }
   }

   public static final void setRateTime(long millis) {
      SharedPreferences preferences = prefs;
      if (preferences != null) {
         preferences.edit().putLong(rateTimeKey, millis).apply();
      }
   }

   public static final void setRepeatMode(int repeatMode) {
      SharedPreferences preferences = prefs;
      if (preferences != null) {
         preferences.edit().putInt(repeatModeKey, repeatMode).apply();
      }
   }

   public static final void setServerVersion(int version) {
      SharedPreferences preferences = prefs;
      if (preferences != null) {
         preferences.edit().putInt(serverVersionKey, version).apply();
      }
   }

   public static final void setServerAddress(String address) {
      SharedPreferences preferences = prefs;
      if (preferences != null) {
         preferences.edit().putString(serverAddressKey, address).apply();
      }
   }

   public static final void setShowCount(int showCount) {
      SharedPreferences preferences = prefs;
      if (preferences != null) {
         preferences.edit().putInt(showCountKey, showCount).apply();
      }
   }

   public static final void setShowRate(boolean isShow) {
      SharedPreferences preferences = prefs;
      if (preferences != null) {
         preferences.edit().putBoolean(showRateKey, isShow).apply();
      }
   }

   public static final void setSubscriptionSort(boolean sort) {
      SharedPreferences preferences = prefs;
      if (preferences != null) {
         preferences.edit().putBoolean(subscriptionSortKey, sort).apply();
      }
   }
}
