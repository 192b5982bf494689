/*
 * One analytics account from the configuration JSON. It holds an id, three opt-in flags for app
 * views, page views and exceptions, and a list of custom dimensions that pair an index with a
 * value.
 */
package com.zenmebex.android.data.configuration;

import java.util.List;

public class AnalyticsAccount {
    String id;

    Boolean appviews;
    Boolean pageviews;
    Boolean exceptions;

    List<CustomDimension> custom_dimensions;


    public List<CustomDimension> getCustomDimensions() {
        return custom_dimensions;
    }

    public String getId() {
        return id;
    }

    /**
     * Each should-send flag reads as false when the key is missing from the JSON, so every kind of
     * tracking stays off unless it is listed.
     */
    public Boolean shouldSendAppviews() {
        return appviews != null ? appviews : false;
    }

    public Boolean shouldSendExceptions() {
        return exceptions != null ? exceptions : false;
    }

    public Boolean shouldSendPageviews() {
        return pageviews != null ? pageviews : false;
    }

    public static class CustomDimension {
        Integer index;
        String value;

        public Integer getIndex() {
            return index;
        }

        public String getValue() {
            return value;
        }
    }
}
