package com.elremex.podcast.utils.data

/**
 * Every field has a default, so a no-argument constructor exists and instances stay mutable.
 */
data class PodcastCategoryData(
    @get:JvmName("getId") var i: Int = 0,
    var n: String = "",
    var t: Int = 0,
)
