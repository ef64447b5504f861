/*
 * Holds one search word paired with a long date value.
 */
package com.elremex.podcast.database;

public class SearchEntry {
  public String word;
  public long date;

  public SearchEntry(String word, long date) {
    this.word = word;
    this.date = date;
  }
}
