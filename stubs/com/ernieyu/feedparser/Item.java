// Stand-in for the ernieyu feed parser's Item: one RSS item or Atom entry, read from ROME's SyndEntry.
package com.ernieyu.feedparser;

import com.rometools.rome.feed.synd.SyndContent;
import com.rometools.rome.feed.synd.SyndEntry;

import java.util.Date;
import java.util.List;

public class Item {
    private final String title;
    private final String link;
    private final String description;
    private final Date pubDate;

    Item(SyndEntry entry) {
        title = entry.getTitle();
        link = entry.getLink();
        // RSS description or Atom summary; an Atom entry with only content uses its first content.
        SyndContent content = entry.getDescription();
        List<SyndContent> contents = entry.getContents();
        if ((content == null || content.getValue() == null) && !contents.isEmpty()) {
            content = contents.get(0);
        }
        description = content == null || content.getValue() == null ? "" : content.getValue();
        pubDate = entry.getPublishedDate() != null ? entry.getPublishedDate() : entry.getUpdatedDate();
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    /** The item's description markup; empty, never null, when the item has none. */
    public String getDescription() {
        return description;
    }

    /** Publication date, else the last update; null when the item has neither. */
    public Date getPubDate() {
        return pubDate;
    }
}
