/*
 * Gaming feature configuration with a single flag for showing badge progress; a missing value
 * reads as false.
 */
package com.zenmebex.android.data.configuration;

public final class GamingFeature extends BasicFeature {

    Boolean display_badge_progress;

    public Boolean getDisplayBadgeProgress() {
        return display_badge_progress != null ? display_badge_progress : false;
    }

}
