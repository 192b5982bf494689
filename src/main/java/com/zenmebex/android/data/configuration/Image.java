package com.zenmebex.android.data.configuration;

/**
 * An image in the configuration or a record: its URL and an optional link it opens.
 */
public class Image {
    String url;
    String link;

    public String getUrl() {
        return url;
    }

    public String getLink() {
        return link;
    }
}
