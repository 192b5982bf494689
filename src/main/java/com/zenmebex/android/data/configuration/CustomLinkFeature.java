/*
 * A feature configuration carrying one link string, returned as stored and possibly null.
 */
package com.zenmebex.android.data.configuration;

public class CustomLinkFeature extends BasicFeature {

    String link;

    public String getLink() {
        return link;
    }

}
