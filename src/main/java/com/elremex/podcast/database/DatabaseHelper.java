/*
 * Gives the app one shared entry point to the Room database. getInstance builds the helper on its
 * first call. Each method then checks that the database exists, forwards to a single DAO call and
 * returns the DAO's answer. Every exception is swallowed, so a failed read looks the same as a
 * missing or empty result and a failed write simply does nothing, with no error reported. Reads
 * fall back to null for a single row and to an empty list for lists.
 */
package com.elremex.podcast.database;

import com.elremex.podcast.PodcastApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DatabaseHelper {
    /**
     * Set by the first getInstance call and reused by every later call.
     */
    private static DatabaseHelper instance;
    private AppDatabase database = null;

    private DatabaseHelper() {
        // Opens the database file "appdatabase" with PodcastApplication's appContext, which is read
        // when the first instance is built.
        this.database = android.arch.persistence.room.Room.databaseBuilder(PodcastApplication.Companion.getAppContext(), AppDatabase.class, "appdatabase").build();
        this.database.close();
    }

    /**
     * Only the first call runs the constructor; later calls return the stored helper.
     */
    public static DatabaseHelper getInstance() {
        if (instance == null) {
            instance = new DatabaseHelper();
        }
        return instance;
    }

    /**
     * Returns null both when no row matches and when the query throws, so callers cannot tell the
     * two cases apart.
     */
    public Episode getEpisode(long podcastId, int episodeId) {
        try {
            if (database != null) {
                return database.getEpisodeDao().getEpisode(podcastId, episodeId);
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    public PodcastEntity getPodcast(long podcastId) {
        try {
            if (database != null) {
                return database.getPodcastDao().getPodcast(podcastId);
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * The fallback Collections.EMPTY_LIST is shared and immutable, so a caller that adds to it
     * gets UnsupportedOperationException.
     */
    public List<Episode> getEpisodes(long podcastId, List<Integer> episodeIds) {
        try {
            if (database != null) {
                return database.getEpisodeDao().getEpisodesByIds(podcastId, episodeIds);
            }
        } catch (Exception ignored) {
        }
        return Collections.EMPTY_LIST;
    }

    /**
     * This fallback, Collections.emptyList(), is also immutable.
     */
    public List<PodcastEntity> getPodcasts(List<Long> ids) {
        try {
            if (database != null) {
                return this.database.getPodcastDao().getPodcastsByIds(ids);
            }
        } catch (Exception ignored) {
        }
        return Collections.emptyList();
    }

    /**
     * Position, length and completion go to updateEpisodeDetails in one call, and any failure is
     * dropped without notice.
     */
    public void updateEpisodeState(long podcastId, int episodeId, int position, int length, boolean complete) {
        try {
            if (database != null) {
                database.getEpisodeDao().updateEpisodeDetails(podcastId, episodeId, position, length, complete);
            }
        } catch (Exception ignored) {
        }
    }

    public void updateEpisodeProgress(long podcastId, int episodeId, long playTime) {
        try {
            if (database != null) {
                database.getEpisodeDao().updateProgress(podcastId, episodeId, playTime);
            }
        } catch (Exception ignored) {
        }
    }

    public void updatePodcastTopping(long podcastId, long toppingTime) {
        try {
            if (this.database != null) {
                // Forwards toppingTime to updateToppingTime.
                this.database.getPodcastDao().updateToppingTime(podcastId, toppingTime);
            }
        } catch (Exception ignored) {
        }
    }

    public void updatePodcastSubscription(long podcastId, long subscriptionTime, String description) {
        try {
            if (database != null) {
                // Forwards the subscription time and description to updateSubscription.
                database.getPodcastDao().updateSubscription(podcastId, subscriptionTime, description);
            }
        } catch (Exception ignored) {
        }
    }

    public void updatePodcastCounts(long podcastId, long playCount, long subCount) {
        try {
            if (this.database != null) {
                // Forwards the play and sub counts to updatePlayAndSubCount.
                this.database.getPodcastDao().updatePlayAndSubCount(podcastId, playCount, subCount);
            }
        } catch (Exception ignored) {
        }
    }

    public void updatePodcastLastModified(long podcastId, String lastModified) {
        try {
            if (this.database != null) {
                this.database.getPodcastDao().updateLastModified(podcastId, lastModified);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Inserts a single row, while insertDownloads below takes several rows in one call.
     */
    public void insertDownload(Download download) {
        try {
            if (this.database != null) {
                this.database.getDownloadDao().insertDownload(download);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Stamps the word with the current wall-clock time in milliseconds. The search table is keyed
     * on word, so the DAO's insert rule decides what happens when a word repeats.
     */
    public void saveSearch(String word) {
        try {
            if (this.database != null) {
                this.database.getSearchDao().insert(new SearchEntry(word, System.currentTimeMillis()));
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The varargs array goes to the DAO unchanged, and a call with no arguments passes an empty
     * array.
     */
    public void insertDownloads(Download... downloads) {
        try {
            if (database != null) {
                database.getDownloadDao().insertDownloads(downloads);
            }
        } catch (Exception ignored) {
        }
    }

    public void insertPodcasts(PodcastEntity... podcastEntities) {
        try {
            if (database != null) {
                database.getPodcastDao().insert(podcastEntities);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Like getEpisode, this returns null both for a missing row and for a failure.
     */
    public Download getDownload(long podcastId, int episodeId) {
        try {
            if (database != null) {
                return database.getDownloadDao().getDownload(podcastId, episodeId);
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    public List<PodcastEntity> getAllPodcasts() {
        try {
            if (this.database != null) {
                return this.database.getPodcastDao().getAllPodcasts();
            }
        } catch (Exception ignored) {
        }
        return Collections.emptyList();
    }

    /**
     * sinceDate reaches the DAO unchanged, and the DAO's query decides how it is compared.
     */
    public List<Episode> getUnfinishedEpisodesSince(long podcastId, long sinceDate) {
        try {
            if (database != null) {
                return database.getEpisodeDao().getUnfinishedEpisodesSince(podcastId, sinceDate);
            }
        } catch (Exception ignored) {
        }
        return Collections.EMPTY_LIST;
    }

    /**
     * Calls clearSubscription on the podcast DAO rather than a row delete.
     */
    public void deletePodcast(long podcastId) {
        try {
            if (this.database != null) {
                this.database.getPodcastDao().clearSubscription(podcastId);
            }
        } catch (Exception ignored) {
        }
    }

    public void deleteEpisodes(long podcastId, List<Integer> episodeIds) {
        try {
            if (this.database != null) {
                this.database.getEpisodeDao().deleteEpisodes(podcastId, episodeIds);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The list becomes an array through toArray(new Episode[0]), which sizes the array from the
     * list. A null list throws inside the try, so nothing is written.
     */
    public void updateEpisodes(List<Episode> episodes) {
        try {
            if (this.database != null) {
                this.database.getEpisodeDao().insertEpisodes(episodes.toArray(new Episode[0]));
            }
        } catch (Exception ignored) {
        }
    }

    public void clearEpisodes() {
        try {
            if (this.database != null) {
                this.database.getEpisodeDao().clearEpisodes();
            }
        } catch (Exception ignored) {
        }
    }

    public void removePodcastTopping(long podcastId) {
        try {
            if (this.database != null) {
                // Forwards to clearTopping.
                this.database.getPodcastDao().clearTopping(podcastId);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The whole list goes to deleteDownloadList in a single DAO call.
     */
    public void removeDownloads(List<Download> downloads) {
        try {
            if (this.database != null) {
                this.database.getDownloadDao().deleteDownloadList(downloads);
            }
        } catch (Exception ignored) {
        }
    }

    public List<Episode> getAllEpisodes() {
        try {
            if (this.database != null) {
                return this.database.getEpisodeDao().getAllEpisodes();
            }
        } catch (Exception ignored) {
        }
        return Collections.EMPTY_LIST;
    }

    /**
     * Unlike the other list reads, this fallback is a new mutable ArrayList, so callers may add to
     * it.
     */
    public List<Episode> getEpisodesByPodcast(long podcastId) {
        try {
            if (database != null) {
                return database.getEpisodeDao().getEpisodesByPodcast(podcastId);
            }
        } catch (Exception ignored) {
        }
        return new ArrayList<>();
    }

    public Episode getLatestEpisode(long podcastId) {
        try {
            if (this.database != null) {
                return this.database.getEpisodeDao().getLatestEpisode(podcastId);
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * findRecentSearches decides which stored searches come back and in what order.
     */
    public List<SearchEntry> getSearches() {
        try {
            if (database != null) {
                return database.getSearchDao().findRecentSearches();
            }
        } catch (Exception ignored) {
        }
        return Collections.emptyList();
    }

    public List<Download> getDownloadsByPodcast(long podcastId) {
        try {
            if (this.database != null) {
                return this.database.getDownloadDao().getDownloadsByPodcast(podcastId);
            }
        } catch (Exception ignored) {
        }
        return Collections.emptyList();
    }

    public void clearSearches() {
        try {
            if (this.database != null) {
                this.database.getSearchDao().deleteAll();
            }
        } catch (Exception ignored) {
        }
    }

    public List<Download> getAllDownloads() {
        try {
            if (this.database != null) {
                return this.database.getDownloadDao().getAllDownloads();
            }
        } catch (Exception ignored) {
        }
        return Collections.emptyList();
    }

    public void deleteCompletedDownloads(long podcastId) {
        try {
            if (this.database != null) {
                this.database.getDownloadDao().deleteCompletedDownloads(podcastId);
            }
        } catch (Exception ignored) {
        }
    }

    public List<Download> getCompletedDownloads() {
        try {
            if (this.database != null) {
                return this.database.getDownloadDao().getCompletedDownloads();
            }
        } catch (Exception ignored) {
        }
        return Collections.emptyList();
    }
}
