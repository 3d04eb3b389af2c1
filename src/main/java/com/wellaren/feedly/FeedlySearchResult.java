/*
 * A Feedly feed search hit with its title, site, subscriber count and image links; compareTo
 * orders hits by subscribers and treats a missing count as zero.
 */
package com.wellaren.feedly;

/**
 * One feed found by Feedly. Sorting puts the feeds with the most subscribers first.
 */
public class FeedlySearchResult implements Comparable<FeedlySearchResult> {
    private String feedId;
    private String title;
    private String website;
    private Long subscribers;
    private String visualUrl;
    private String iconUrl;
    private String coverUrl;

    public String getFeedId() {
        return feedId;
    }

    public String getTitle() {
        return title;
    }

    public String getWebsite() {
        return website;
    }

    public Long getSubscribers() {
        return subscribers;
    }

    public String getVisualUrl() {
        return visualUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    /**
     * Compares other against this, reversed, so more subscribers sort first: 500 here against 20
     * there gives Long.compare(20, 500) = -1, placing this hit earlier.
     */
    @Override
    public int compareTo(FeedlySearchResult other) {
        long mine = subscribers == null ? 0 : subscribers;
        long theirs = other.subscribers == null ? 0 : other.subscribers;
        return Long.compare(theirs, mine);
    }
}
