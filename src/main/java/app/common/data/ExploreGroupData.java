package app.common.data;

import java.util.List;

/**
 * The JsonData of a FeedGroup module (Gson): the ids of the modules in the group.
 */
public class ExploreGroupData {
    public List<Long> moduleIds;
}
