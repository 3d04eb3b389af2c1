package com.wellaren.metadata;

/**
 * App-wide settings carried in the metadata.
 */
public class MetadataSetting {
    public String ExploreFeedModuleGuid;
    public String ExploreForumModuleGuid;
    public String PrivacyPolicyUrl;
    public boolean IsGDPREnabled;
    public String HelpLink;
    public String FeedbackEmail;
    public boolean IsAllowExploreFeed;
    /** The theme until the user picks one: "Light" or "Dark". */
    public String DefaultTheme;
}
