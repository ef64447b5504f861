/*
 * Holds one podcast's listing details as a mutable Serializable bean whose getters and setters
 * read and write plain fields, with no checks, conversion or copying. Unset strings read back as
 * null and unset counts and ids as 0, and toString prints just two of the fields.
 */
package com.elremex.podcast.data;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime derives one from the class shape; adding,
 * removing or renaming a field changes it and stops older serialized instances from being read.
 */
public class PodcastData implements Serializable  {

    private String artistName;

    private String artworkUrl600;

    private String category;

    private String collectionName;

    private String description;

    private String feedUrl;

    private long playCount;

    private String searchString;

    private long subCount;

    private long trackId;

    public String getArtistName() {
        return this.artistName;
    }

    public String getArtworkUrl600() {
        return this.artworkUrl600;
    }

    public String getCategory() {
        return this.category;
    }

    public String getCollectionName() {
        return this.collectionName;
    }

    public String getDescription() {
        return this.description;
    }

    public String getFeedUrl() {
        return this.feedUrl;
    }

    public long getPlayCount() {
        return this.playCount;
    }

    public String getSearchString() {
        return this.searchString;
    }

    public long getSubCount() {
        return this.subCount;
    }

    public long getTrackId() {
        return this.trackId;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public void setArtworkUrl600(String artworkUrl600) {
        this.artworkUrl600 = artworkUrl600;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCollectionName(String collectionName) {
        this.collectionName = collectionName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFeedUrl(String feedUrl) {
        this.feedUrl = feedUrl;
    }

    public void setPlayCount(long playCount) {
        this.playCount = playCount;
    }

    public void setSearchString(String searchString) {
        this.searchString = searchString;
    }

    public void setSubCount(long subCount) {
        this.subCount = subCount;
    }

    public void setTrackId(long trackId) {
        this.trackId = trackId;
    }

    @Override
    public String toString() {
        // Prints trackId and collectionName, each followed by a newline. For example, trackId 42
        // with collectionName News gives trackId:42, a newline, collectionName:News and a newline.
        // An unset name prints as null.
        return new StringBuffer().append("trackId:").append(getTrackId()).append('\n').append("collectionName:").append(getCollectionName()).append('\n').toString();
    }
}
