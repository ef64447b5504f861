/*
 * Carries one episode row plus some in-memory state; equality and hashing use only podcastId and
 * episodeId, while selected, hidden, podcast and file are not among the columns EpisodeDaoImpl
 * writes or reads.
 */
package com.elremex.podcast.database;

import java.io.File;

public class Episode {
  public long podcastId;

  public int episodeId;

  public String title;

  public long pubDate;

  public String duration;

  public String url;

  public String downloadSize;

  public int playPosition;

  public int totalLength;

  public boolean playComplete = false;

  public boolean cleared = false;

  public String image;

  public long playTime;

  public boolean selected = false;

  public boolean hidden = false;

  public PodcastEntity podcast;

  private File file;

  public Episode() {}

  public Episode(String title, long podcastId) {
    this.title = title;
    this.podcastId = podcastId;
  }

  // Returns the file only while it still exists on disk.
  public File getFile() {
    if (file != null && file.exists()) return file;
    // Dropping the stale reference makes later calls return null until setFile supplies a file
    // again.
    file = null;
    return null;
  }

  public void setFile(File f) {
    file = f;
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof Episode)) return false;
    Episode other = (Episode)obj;
    return podcastId == other.podcastId && episodeId == other.episodeId;
  }

  @Override
  public int hashCode() {
    // For podcastId 2 and episodeId 5 this gives 31 * 2 + 5 = 67.
    return 31 * Long.hashCode(podcastId) + episodeId;
  }
}
