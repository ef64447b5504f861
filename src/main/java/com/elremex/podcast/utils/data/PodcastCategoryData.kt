/*
 * Mutable podcast category record; every property has a default, so Kotlin also generates a
 * no-argument constructor.
 */
package com.elremex.podcast.utils.data

data class PodcastCategoryData(
    var id: Int = 0,
    var name: String = "",
    var type: Int = 0,
)
