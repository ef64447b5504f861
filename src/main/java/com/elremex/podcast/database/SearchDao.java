/*
 * Declares reading recent searches, recording one search, and erasing all searches.
 */
package com.elremex.podcast.database;

import java.util.List;

public interface SearchDao {
  List<SearchEntry> findRecentSearches();

  void insert(SearchEntry entry);

  void deleteAll();
}
