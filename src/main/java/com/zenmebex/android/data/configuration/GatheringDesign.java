/*
 * Builds an HTML style element from the design's background colour and its fragment_styles, then
 * prepends it to HTML fragments. onConfigurationLoaded must run first. Until then, or when neither
 * colours nor styles exist, prependFragmentStyles returns content unchanged.
 */
package com.zenmebex.android.data.configuration;

import android.text.TextUtils;

import com.zenmebex.android.Application;

/**
 * Design elements of a gathering, including the styles prepended to HTML fragments.
 */
public class GatheringDesign extends AppDesign {

    String fragment_styles;

    String fragmentStyleElement;

    public String getFragmentStyles() {
        return fragment_styles;
    }

    public String prependFragmentStyles(String content) {
        // Null or empty content is returned as is, so a bare style block is never produced.
        if(fragmentStyleElement != null && !TextUtils.isEmpty(content)) {
            return getFragmentStyleElement() + content;
        }
        return content;
    }

    void onConfigurationLoaded(Application application, Gathering gathering) {
        initializeFragmentStyleElement();
    }

    /**
     * Example: with a "bg" colour of "#fff" and styles "p{margin:0}", the element becomes "<style
     * type='text/css'>body{background:#fff;}p{margin:0}</style>". The "bg" value is inserted
     * verbatim.
     */
    void initializeFragmentStyleElement() {
        boolean containsFragmentStyles = !TextUtils.isEmpty(fragment_styles);
        if(colors != null || containsFragmentStyles) {
            StringBuilder elementBuilder = new StringBuilder("<style type='text/css'>");
            if(colors != null) {
                elementBuilder.append("body{background:").append(colors.get("bg")).append(";}");
            }
            if(containsFragmentStyles) {
                elementBuilder.append(fragment_styles);
            }
            elementBuilder.append("</style>");
            this.fragmentStyleElement = elementBuilder.toString();
        }
    }
    
    String getFragmentStyleElement() {
        return this.fragmentStyleElement;
    }
}
