/*
 * A feature carrying a GroupList, returned as stored by getGroups.
 */
package com.zenmebex.android.data.configuration;

public class MembersFeature extends BasicFeature {
    GroupList groups;

    public GroupList getGroups() {
        return groups;
    }
}
