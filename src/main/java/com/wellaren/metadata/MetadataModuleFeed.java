package com.wellaren.metadata;

/**
 * A feed of a default Feed module.
 */
public class MetadataModuleFeed {
    /**
     * Compared with a database feed's guid in MetadataManager.bindFeeds.
     */
    public String Guid;
    public String Title;
    public String Link;
    public String ImageLink;
    public boolean IsTextRTL;
    public boolean IsOpenLinkExtBrowser;
    public boolean IsAllowDelete;
}
