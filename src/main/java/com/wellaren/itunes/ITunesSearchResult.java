/*
 * Holds one podcast match from an iTunes search, filled from the JSON reply and read only through
 * getters. It carries the podcast's name, its feed link and four artwork links named by size.
 */
package com.wellaren.itunes;

/**
 * One podcast found by the iTunes search.
 */
public class ITunesSearchResult {
    private String collectionName;
    private String feedUrl;
    private String artworkUrl600;
    private String artworkUrl100;
    private String artworkUrl60;
    private String artworkUrl30;

    public String getCollectionName() {
        return collectionName;
    }

    public String getFeedUrl() {
        return feedUrl;
    }

    public String getArtworkUrl600() {
        return artworkUrl600;
    }

    public String getArtworkUrl100() {
        return artworkUrl100;
    }

    public String getArtworkUrl60() {
        return artworkUrl60;
    }

    public String getArtworkUrl30() {
        return artworkUrl30;
    }
}
