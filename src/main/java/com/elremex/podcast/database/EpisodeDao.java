/*
 * Declares the episode reads and writes of the database layer. Single episodes are addressed by a
 * long podcast id plus an int episode id, the same key shape that Download uses.
 */
package com.elremex.podcast.database;

import java.util.List;

public interface EpisodeDao {
	Episode getEpisode(long podcastId, int episodeId);

	List<Episode> getEpisodesByPodcast(long podcastId);

	List<Episode> getUnfinishedEpisodesSince(long podcastId, long sinceDate);

	/**
	 * Takes several episode ids of a single podcast at once, and deleteEpisodes takes the same
	 * pair.
	 */
	List<Episode> getEpisodesByIds(long podcastId, List<Integer> episodeNumbers);

	void clearEpisodes();

	void updateProgress(long podcastId, int id, long position);

	void updateEpisodeDetails(long podcastId, int id, long playPosition, long totalLength, boolean playComplete);

	void insertEpisodes(Episode... episodes);

	Episode getLatestEpisode(long podcastId);

	List<Episode> getAllEpisodes();

	void deleteEpisodes(long podcastId, List<Integer> episodeNumbers);
}
