package com.wellaren.data;

import android.net.Uri;

/**
 * One item of a feed, one row of the feeditems table. The public fields are screen state that
 * is not stored: the download state and progress and whether the item is the one playing.
 */
public class FeedItem {
    /**
     * Each Long field is null where its column is NULL, as read by Database.
     */
    private Long FeedItemId;
    private Long FeedId;
    private Feed Feed;
    private String Guid;
    private String Title;
    private String Link;
    private String Description;
    private Long PubDate;
    private String EnclosureLink;
    private String EnclosureType;
    private Long EnclosureLength;
    private Long EnclosureCurrentPosition;
    private Long EnclosureDuration;
    private boolean IsRead;
    private boolean IsStar;
    private boolean IsDeleted;
    private Long PlayDate;

    /** ExoPlayer's Download state, -1 when no download is tracked. */
    public int DownloadState = -1;
    /**
     * These public fields are also copied by applyChange.
     */
    public float PercentDownloaded;
    public boolean isPlaying;
    public int playState;

    public Long getFeedItemId() { return FeedItemId; }
    public void setFeedItemId(Long feedItemId) { FeedItemId = feedItemId; }
    public Long getFeedId() { return FeedId; }
    public void setFeedId(Long feedId) { FeedId = feedId; }
    public Feed getFeed() { return Feed; }
    public void setFeed(Feed feed) { Feed = feed; }
    public String getGuid() { return Guid; }
    public void setGuid(String guid) { Guid = guid; }
    public String getTitle() { return Title; }
    public void setTitle(String title) { Title = title; }
    public String getLink() { return Link; }
    public void setLink(String link) { Link = link; }
    public String getDescription() { return Description; }
    public void setDescription(String description) { Description = description; }
    public Long getPubDate() { return PubDate; }
    public void setPubDate(Long pubDate) { PubDate = pubDate; }
    public String getEnclosureLink() { return EnclosureLink; }
    public void setEnclosureLink(String enclosureLink) { EnclosureLink = enclosureLink; }
    public String getEnclosureType() { return EnclosureType; }
    public void setEnclosureType(String enclosureType) { EnclosureType = enclosureType; }
    public Long getEnclosureLength() { return EnclosureLength; }
    public void setEnclosureLength(Long enclosureLength) { EnclosureLength = enclosureLength; }
    public Long getEnclosureCurrentPosition() { return EnclosureCurrentPosition; }
    /**
     * This takes a primitive long, so it can set a position but never clear it back to null. A
     * caller passing a null Long fails on unboxing.
     */
    public void setEnclosureCurrentPosition(long position) { EnclosureCurrentPosition = position; }
    public Long getEnclosureDuration() { return EnclosureDuration; }
    public void setEnclosureDuration(Long duration) { EnclosureDuration = duration; }
    public boolean getIsRead() { return IsRead; }
    public void setIsRead(boolean isRead) { IsRead = isRead; }
    public boolean getIsStar() { return IsStar; }
    public void setIsStar(boolean isStar) { IsStar = isStar; }
    public boolean getIsDeleted() { return IsDeleted; }
    public void setIsDeleted(boolean isDeleted) { IsDeleted = isDeleted; }
    public Long getPlayDate() { return PlayDate; }
    public void setPlayDate(Long playDate) { PlayDate = playDate; }

    /** The enclosure as a Uri (the key of ExoPlayer's downloads), or null when there is none. */
    public Uri getMediaUrl() {
        // Uri.parse does not check the string, so a malformed link still yields a Uri.
        return EnclosureLink == null ? null : Uri.parse(EnclosureLink);
    }

    /** Takes over the state another copy of this item changed (read, star, position, playback). */
    public void applyChange(FeedItem other) {
        // Ids, Feed, title, link, description, PubDate and the enclosure's link, type and length
        // are kept as they are. other's FeedItemId is not compared, so the caller must pass a copy
        // of the same item.
        IsRead = other.IsRead;
        IsStar = other.IsStar;
        IsDeleted = other.IsDeleted;
        EnclosureCurrentPosition = other.EnclosureCurrentPosition;
        EnclosureDuration = other.EnclosureDuration;
        PlayDate = other.PlayDate;
        DownloadState = other.DownloadState;
        PercentDownloaded = other.PercentDownloaded;
        isPlaying = other.isPlaying;
        playState = other.playState;
    }
}
