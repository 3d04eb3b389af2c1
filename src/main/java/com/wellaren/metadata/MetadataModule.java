package com.wellaren.metadata;

import java.util.List;

/**
 * A default module of the app; its fields are the Module columns it seeds.
 */
public class MetadataModule {
    public String Type;
    public String Name;
    public String GroupName;
    public int SortOrder;
    public String Guid;
    public String Icon;
    public String LauncherIcon;
    public String Layout;
    public String JsonData;
    public String StatusLabel;
    public boolean IsAdded;
    public boolean IsTab;
    public boolean IsStickyOnTop;
    public boolean IsCheckable;
    public boolean IsExplorable;
    /**
     * May be null. bindFeeds skips such modules.
     */
    public List<MetadataModuleFeed> Feeds;
}
