/*
 * Groups a list of features under a section label; both fields are package-visible and have no
 * accessors.
 */
package com.zenmebex.android.data.configuration;

import java.util.List;

public class FeatureSection {

    String label;
    List<Feature> features;

}
