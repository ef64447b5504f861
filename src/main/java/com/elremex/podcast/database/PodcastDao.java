/*
 * Declares storage operations on PodcastEntity records: a varargs insert, reads of one, several or
 * all records, and writes that each take a podcast id and set or clear per-podcast values.
 */
package com.elremex.podcast.database;

import java.util.List;

public interface PodcastDao {
  void insert(PodcastEntity... podcasts);

  PodcastEntity getPodcast(long id);

  List<PodcastEntity> getAllPodcasts();

  List<PodcastEntity> getPodcastsByIds(List<Long> ids);

  void updateToppingTime(long id, long toppingTime);

  void updatePlayAndSubCount(long id, long playCount, long subCount);

  void updateSubscription(long id, long subscriptionTime, String description);

  void updateLastModified(long id, String lastModified);

  void clearTopping(long podcastId);

  void clearSubscription(long podcastId);
}
