package com.elremex.podcast.database;

import java.util.List;

/**
 * Every id parameter here is a podcast's long id, the same type as Episode.podcastId.
 */
public interface PodcastDao {
  void insert(PodcastEntity... podcasts);

  PodcastEntity getPodcast(long id_);

  List<PodcastEntity> getAllPodcasts();

  List<PodcastEntity> getPodcastsByIds(List<Long> ids);

  void updateDuration(long id, long duration);

  void updateTimestamps(long id, long lastModified, long lastChecked);

  void updateSortOrder(long id, long sortOrder, String sortKey);

  void updateName(long id, String name);

  void markAsDeleted(long podcastId);

  void deleteById(long podcastId);
}
