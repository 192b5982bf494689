/*
 * Holds the design colors, which ColorMapAdapter builds from the JSON.
 */
package com.zenmebex.android.data.configuration;

public class AppDesign {
    ColorMap colors;

    public ColorMap getColors() {
        return colors;
    }
}
