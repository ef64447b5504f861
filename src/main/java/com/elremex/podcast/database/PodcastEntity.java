/*
 * Holds one podcast as public mutable fields that the constructor fills. The alias getters read
 * those same fields, so a write through one name is seen through every name that shares the field.
 */
package com.elremex.podcast.database;

import java.util.ArrayList;
import java.util.List;

/**
 * Row model for the podcast table. downloadCount, downloadedSize, lastIndex and downloads are not
 * columns: the downloads screen fills them in memory. The getters give Kotlin callers their other
 * names for the same fields.
 */
public class PodcastEntity {
  public long podcastId;

  public String lastModified;

  public String title;

  public String author;

  public String image;

  public String url;

  public String description;

  public long playCount;

  public long subCount;

  public long subscriptionTime;

  public long toppingTime;

  public int downloadCount;

  public long downloadedSize;

  public int lastIndex;

  public List<Download> downloads = new ArrayList<>();

  /**
   * The argument order differs from the field order: subscriptionTime and toppingTime come before
   * playCount and subCount. A call passing 1000L, 0L, 5L, 6L sets subscriptionTime 1000,
   * toppingTime 0, playCount 5 and subCount 6.
   */
  public PodcastEntity(long podcastId, String lastModified, String title, String author, String image,
      String url, String description, long subscriptionTime, long toppingTime, long playCount, long subCount) {
    this.podcastId = podcastId;
    this.lastModified = lastModified;
    this.title = title;
    this.author = author;
    this.image = image;
    this.url = url;
    this.description = description;
    this.subscriptionTime = subscriptionTime;
    this.toppingTime = toppingTime;
    this.playCount = playCount;
    this.subCount = subCount;
  }

  public long getId() { return podcastId; }

  public String getCoverUrl() { return image; }

  public String getFeedUrl() { return url; }

  public long getSubscribeTime() { return subscriptionTime; }

  /**
   * Returns the same value as getSubscribeTime, since both read subscriptionTime.
   */
  public long getLastChecked() { return subscriptionTime; }

  public long getTopping() { return toppingTime; }

  public long getCheckTimestamp() { return toppingTime; }

  /**
   * Writing here also changes what getTopping returns, because both use toppingTime.
   */
  public void setCheckTimestamp(long time) { toppingTime = time; }

  public int getEpisodeCount() { return downloadCount; }

  public long getDownloadSize() { return downloadedSize; }
}
