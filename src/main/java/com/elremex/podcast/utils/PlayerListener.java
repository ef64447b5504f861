package com.elremex.podcast.utils;

/**
 * Playback callbacks with no arguments. Each call only tells which transition happened.
 */
public interface PlayerListener {
   void onPause();

   void onPlay();

   void onStop();
}
