/*
 * Carries one module's stored values as private fields with a getter and setter for each. The
 * class parses, checks and derives nothing, so JsonData and Layout stay raw strings and every rule
 * about them lives with the callers.
 */
package com.wellaren.data;

/**
 * A screen of the app (Home, Feed, FeedQuery, FeedGroup, Media, Explore, Downloads, Settings,
 * Forum, Placeholder ...), one row of the modules table.
 */
public class Module {
    /**
     * ModuleId is a boxed Long, so it is null on a new instance until setModuleId gives it a
     * value.
     */
    private Long ModuleId;
    private String Type;
    private String Name;
    private String GroupName;
    /**
     * SortOrder is a primitive int, so a new Module starts at 0 rather than null. Two modules both
     * left at 0 tie, and their order then depends on whoever sorts them.
     */
    private int SortOrder;
    private String Guid;
    private String Icon;
    private String Layout;
    /**
     * JsonData is kept as one opaque string; getJsonData hands it back exactly as it was set,
     * without reading or validating any JSON.
     */
    private String JsonData;
    private String StatusLabel;
    /**
     * The six flags from here down are primitive booleans, each false on a new instance until its
     * setter runs.
     */
    private boolean IsAdded;
    private boolean IsTab;
    private boolean IsStickyOnTop;
    private boolean IsCreatedByUser;
    private boolean IsCheckable;
    private boolean IsExplorable;

    public Long getModuleId() { return ModuleId; }
    public void setModuleId(Long moduleId) { ModuleId = moduleId; }
    public String getType() { return Type; }
    public void setType(String type) { Type = type; }
    public String getName() { return Name; }
    public void setName(String name) { Name = name; }
    public String getGroupName() { return GroupName; }
    public void setGroupName(String groupName) { GroupName = groupName; }
    public int getSortOrder() { return SortOrder; }
    public void setSortOrder(int sortOrder) { SortOrder = sortOrder; }
    public String getGuid() { return Guid; }
    public void setGuid(String guid) { Guid = guid; }
    public String getIcon() { return Icon; }
    public void setIcon(String icon) { Icon = icon; }
    public String getLayout() { return Layout; }
    public void setLayout(String layout) { Layout = layout; }
    public String getJsonData() { return JsonData; }
    public void setJsonData(String jsonData) { JsonData = jsonData; }
    public String getStatusLabel() { return StatusLabel; }
    public void setStatusLabel(String statusLabel) { StatusLabel = statusLabel; }
    public boolean getIsAdded() { return IsAdded; }
    public void setIsAdded(boolean isAdded) { IsAdded = isAdded; }
    public boolean getIsTab() { return IsTab; }
    public void setIsTab(boolean isTab) { IsTab = isTab; }
    public boolean getIsStickyOnTop() { return IsStickyOnTop; }
    public void setIsStickyOnTop(boolean isStickyOnTop) { IsStickyOnTop = isStickyOnTop; }
    public boolean getIsCreatedByUser() { return IsCreatedByUser; }
    public void setIsCreatedByUser(boolean isCreatedByUser) { IsCreatedByUser = isCreatedByUser; }
    public boolean getIsCheckable() { return IsCheckable; }
    public void setIsCheckable(boolean isCheckable) { IsCheckable = isCheckable; }
    public boolean getIsExplorable() { return IsExplorable; }
    public void setIsExplorable(boolean isExplorable) { IsExplorable = isExplorable; }
}
