/*
 * List of group configurations with lookup by identifier (source plus name), returning the first
 * match or null.
 */
package com.zenmebex.android.data.configuration;

import java.util.ArrayList;

@SuppressWarnings("serial")
public class GroupList extends ArrayList<GroupConfiguration> {

    public GroupConfiguration get(String identifier) {
        for (GroupConfiguration grouping : this) {
            if (grouping.getIdentifier().equals(identifier)) {
                return grouping;
            }
        }
        return null;
    }
}
