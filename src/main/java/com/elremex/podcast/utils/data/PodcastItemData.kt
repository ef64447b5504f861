/*
 * Mutable podcast item record with a Long id and an Int categoryId, the same type as the category
 * record's id.
 */
package com.elremex.podcast.utils.data

data class PodcastItemData(
    var id: Long = 0L,
    var categoryId: Int = 0,
)
