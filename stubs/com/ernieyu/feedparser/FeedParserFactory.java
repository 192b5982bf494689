// Stand-in for the ernieyu feed parser's FeedParserFactory: hands out a parser backed by ROME.
package com.ernieyu.feedparser;

public class FeedParserFactory {
    private FeedParserFactory() {
    }

    public static FeedParser newParser() {
        return new FeedParser();
    }
}
