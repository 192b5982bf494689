/*
 * A feature holding a maximum-credits value and a credits label, both strings returned as stored.
 */
package com.zenmebex.android.data.configuration;

public class MyCreditsFeature extends BasicFeature {
    String maximum_credits;
    String credits_label;

    public String getMaximumCredits() {
        return maximum_credits;
    }

    public String getCreditsLabel() {
        return credits_label;
    }
}
