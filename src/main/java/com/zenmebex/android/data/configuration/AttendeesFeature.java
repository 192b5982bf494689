/*
 * Attendees feature from the configuration JSON. It adds groups, a related-links header, and an
 * exhibitor listing flag that reads as false when absent.
 */
package com.zenmebex.android.data.configuration;

public class AttendeesFeature extends BasicFeature {
    GroupList groups;
    String related_links_header;
    Boolean exhibitor_attendees_listable;

    public GroupList getGroups() {
        return groups;
    }
    public String getRelatedLinksHeader() {
        return related_links_header;
    }
    public Boolean exhibitorAttendeesListable() {
        return exhibitor_attendees_listable != null ? exhibitor_attendees_listable : false;
    }
}
