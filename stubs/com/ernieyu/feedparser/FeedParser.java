// Stand-in for the ernieyu feed parser's FeedParser: parses RSS or Atom with ROME (com.rometools:rome).
package com.ernieyu.feedparser;

import com.rometools.rome.feed.synd.SyndEntry;
import com.rometools.rome.io.FeedException;
import com.rometools.rome.io.SyndFeedInput;
import com.rometools.rome.io.XmlReader;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FeedParser {

    /** Reads the whole feed; the stream's XML declaration or BOM decides the encoding. */
    public Feed parse(InputStream inputStream) throws IOException, FeedException {
        List<Item> items = new ArrayList<>();
        for (SyndEntry entry : new SyndFeedInput().build(new XmlReader(inputStream)).getEntries()) {
            items.add(new Item(entry));
        }
        return new Feed(items);
    }
}
