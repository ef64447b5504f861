package com.elremex.podcast.database

// Kotlin callers name the Room entities EpisodeEntity and DownloadEntity.
typealias EpisodeEntity = Episode
typealias DownloadEntity = Download
