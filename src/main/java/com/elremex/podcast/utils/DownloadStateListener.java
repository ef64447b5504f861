package com.elremex.podcast.utils;

/**
 * Download callbacks with no arguments. Each call only tells which transition happened.
 */
public interface DownloadStateListener {
   void onDownloadCompleted();

   void onDownloadStopped();

   void onDownloadStarted();
}
