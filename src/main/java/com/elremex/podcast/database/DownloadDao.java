/*
 * Declares the download-table reads, inserts and deletes that DatabaseHelper forwards to;
 * AppDatabase_Impl supplies DownloadDaoImpl as the implementation.
 */
package com.elremex.podcast.database;

import java.util.List;

public interface DownloadDao {
    void insertDownloads(Download... downloads);

    void deleteDownloadList(List<Download> downloads);

    void insertDownload(Download download);

    List<Download> getDownloadsByPodcast(long podcastId);

    Download getDownload(long podcastId, int episodeId);

    List<Download> getCompletedDownloads();

    List<Download> getAllDownloads();

    void deleteCompletedDownloads(long podcastId);
}
