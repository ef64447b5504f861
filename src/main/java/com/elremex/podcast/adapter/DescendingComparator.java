/*
 * Orders items by descending integer episodeId by swapping the arguments to compareValues. Each
 * item is cast to Episode, so comparing anything else throws ClassCastException.
 */
package com.elremex.podcast.adapter;

import com.elremex.podcast.database.Episode;

import java.util.Comparator;

public final class DescendingComparator<T>
  implements Comparator<T>
{
  @Override
  public final int compare(T first, T second)
  {
    Comparable secondId = Integer.valueOf(((Episode)second).episodeId);
    Comparable firstId = Integer.valueOf(((Episode)first).episodeId);
    return kotlin.comparisons.ComparisonsKt.compareValues(secondId, firstId);
  }
}
