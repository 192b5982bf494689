/*
 * A feature holding an events header string, returned as stored.
 */
package com.zenmebex.android.data.configuration;

public class SpeakersFeature extends BasicFeature {

    String events_header;

    public String getEventsHeader() {
        return events_header;
    }

}
