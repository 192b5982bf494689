// Stand-in for the ernieyu feed parser's Feed: the parsed feed's items in document order.
package com.ernieyu.feedparser;

import java.util.List;

public class Feed {
    private final List<Item> items;

    Feed(List<Item> items) {
        this.items = items;
    }

    public List<Item> getItemList() {
        return items;
    }
}
