/*
 * Holds one feed's stored values as plain fields with a getter and setter for each; nothing here
 * checks or derives a value.
 */
package com.wellaren.data;

/**
 * An RSS or Atom feed that belongs to a Feed module, one row of the feeds table.
 */
public class Feed {
    /**
     * The ids are boxed Longs and stay null on a new instance until set, while the boolean flags
     * below start as false.
     */
    private Long FeedId;
    private Long ModuleId;
    private String Guid;
    private String Title;
    private String Link;
    private String ImageLink;
    private String FavIcon;
    private boolean IsCreatedByUser;
    private boolean IsTextRTL;
    private boolean IsOpenLinkExtBrowser;

    public Long getFeedId() { return FeedId; }
    public void setFeedId(Long feedId) { FeedId = feedId; }
    public Long getModuleId() { return ModuleId; }
    public void setModuleId(Long moduleId) { ModuleId = moduleId; }
    public String getGuid() { return Guid; }
    public void setGuid(String guid) { Guid = guid; }
    public String getTitle() { return Title; }
    public void setTitle(String title) { Title = title; }
    public String getLink() { return Link; }
    public void setLink(String link) { Link = link; }
    public String getImageLink() { return ImageLink; }
    public void setImageLink(String imageLink) { ImageLink = imageLink; }
    public String getFavIcon() { return FavIcon; }
    public void setFavIcon(String favIcon) { FavIcon = favIcon; }
    /**
     * Returns the same FavIcon field as getFavIcon, with no URL field or setter of its own, so
     * setFavIcon changes what both getters return.
     */
    public String getFavIconUrl() { return FavIcon; }
    public boolean getIsCreatedByUser() { return IsCreatedByUser; }
    public void setIsCreatedByUser(boolean isCreatedByUser) { IsCreatedByUser = isCreatedByUser; }
    public boolean getIsTextRTL() { return IsTextRTL; }
    public void setIsTextRTL(boolean isTextRTL) { IsTextRTL = isTextRTL; }
    public boolean getIsOpenLinkExtBrowser() { return IsOpenLinkExtBrowser; }
    public void setIsOpenLinkExtBrowser(boolean isOpenLinkExtBrowser) { IsOpenLinkExtBrowser = isOpenLinkExtBrowser; }
}
