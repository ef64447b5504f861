/*
 * Orders items by ascending integer episodeId. Each item is cast to Episode, so comparing anything
 * else throws ClassCastException.
 */
package com.elremex.podcast.adapter;

import com.elremex.podcast.database.Episode;

import java.util.Comparator;

public final class AscendingComparator<T>
  implements Comparator<T>
{
  @Override
  public final int compare(T first, T second)
  {
    Comparable firstId = Integer.valueOf(((Episode)first).episodeId);
    Comparable secondId = Integer.valueOf(((Episode)second).episodeId);
    return kotlin.comparisons.ComparisonsKt.compareValues(firstId, secondId);
  }
}
