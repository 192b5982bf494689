/*
 * Social options where missing allow flags default to true, so only an explicit false turns
 * creating, commenting or liking off.
 */
package com.zenmebex.android.data.configuration;

public class SocialFeature extends BasicFeature {
    Boolean allow_creating;
    Boolean allow_commenting;
    Boolean allow_liking;
    String[] feature_ids;

    public Boolean allowCreating() {
        return allow_creating != null ? allow_creating : true;
    }

    public Boolean allowCommenting() {
        return allow_commenting != null ? allow_commenting : true;
    }

    public Boolean allowLiking() {
        return allow_liking != null ? allow_liking : true;
    }

    /**
     * Returns the stored array itself, possibly null.
     */
    public String[] featureIds() {
        return feature_ids;
    }
}
