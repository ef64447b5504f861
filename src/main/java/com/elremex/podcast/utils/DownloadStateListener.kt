package com.elremex.podcast.utils

/**
 * DownloadUtils tells a download row of its task's state through the PlayerListener callbacks.
 */
typealias DownloadStateListener = PlayerListener
