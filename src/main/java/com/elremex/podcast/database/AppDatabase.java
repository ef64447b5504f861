/*
 * Declares the Room database with one getter per DAO; AppDatabase_Impl supplies the table setup
 * and the DAO objects.
 */
package com.elremex.podcast.database;

public abstract class AppDatabase extends android.arch.persistence.room.RoomDatabase {
    public abstract EpisodeDao getEpisodeDao();

    public abstract PodcastDao getPodcastDao();

    public abstract SearchDao getSearchDao();

    public abstract DownloadDao getDownloadDao();
}
