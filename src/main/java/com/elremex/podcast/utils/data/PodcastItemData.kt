package com.elremex.podcast.utils.data

/**
 * Equality and hashCode use both vars, so mutating a hashed instance breaks lookups.
 */
data class PodcastItemData(
    @get:JvmName("getId") var i: Long = 0L,
    var c: Int = 0,
)
