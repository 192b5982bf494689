/*
 * A feature holding one link string, returned as stored by getLink.
 */
package com.zenmebex.android.data.configuration;

public class RegistrationFeature extends BasicFeature {
    String link;

    public String getLink() {
        return link;
    }
}
