/*
 * A final feature holding help text, returned as stored.
 */
package com.zenmebex.android.data.configuration;

public final class QrFeature extends BasicFeature {
    String help_text;

    public String getHelpText() {
        return help_text;
    }
}
