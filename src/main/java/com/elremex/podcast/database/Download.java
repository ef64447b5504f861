/*
 * Room entity for one row of the download table, keyed by the podcast and episode id pair; the
 * episode and podcast references are marked @Ignore, so Room neither stores nor loads them.
 */
package com.elremex.podcast.database;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;

@Entity(tableName = "download", primaryKeys = {"podcast_id", "episode_id"})
public class Download {
    @ColumnInfo(name="podcast_id")
    public long podcastId;

    @ColumnInfo(name="episode_id")
    public int episodeId;

    @ColumnInfo(name="complete")
    public boolean complete;

    @ColumnInfo(name = "total_length")
    public long totalLength;

    @Ignore
    public Episode episode;
    @Ignore
    public PodcastEntity podcast;

    // Only the two key columns count. A podcastId of 2 and an episodeId of 5 hash to 31 * 2 + 5 =
    // 67, whatever complete or totalLength hold.
    public boolean equals(Object obj) {

        return obj instanceof Download &&
            this.podcastId == ((Download)obj).podcastId &&
            this.episodeId == ((Download)obj).episodeId;
    }

    public int hashCode() {
        return 31 * Long.hashCode(this.podcastId) + this.episodeId;
    }
}
