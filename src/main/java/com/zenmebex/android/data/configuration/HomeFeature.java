/*
 * Home-screen feature settings: panels, button ids, headings, images and layout values exposed
 * through getters. It always opens HomeActivity, whatever its descriptor says.
 */
package com.zenmebex.android.data.configuration;

import com.zenmebex.android.activities.HomeActivity;
import com.zenmebex.android.widget.PhonePanel;

import java.util.Collections;
import java.util.List;

public class HomeFeature extends BasicFeature {

    List<PhonePanel> phone_layout;
    List<Long> buttons;
    String heading1;
    String heading2;
    String heading3;
    int layout;
    Image logo_image;
    Image banner_image;
    Image fullpage_image;
    List<Image> content_images;
    int rotating_messages_limit;
    Image home_background_image;
    Boolean home_background_image_fill;

    /**
     * Sorting reorders the stored list itself using PhonePanel's natural order, so later callers
     * see the sorted order; a null phone_layout throws.
     */
    public List<PhonePanel> getSortedPanels() {
        // Sorts the panels in place
        Collections.sort(phone_layout);
        return phone_layout;
    }
    
    public List<Long> getButtons() {
        return buttons;
    }
    
    /**
     * Boxed, so the result is null when the configuration gave no value.
     */
    public Boolean getHomeBackgroundFill() {
    	return home_background_image_fill;
    }
    
    public String getHeading1() {
        return heading1;
    }

    public String getHeading2() {
        return heading2;
    }
    
    public String getHeading3() {
        return heading3;
    }

    public int getLayout() {
        return layout;
    }

    public Image getLogoImage() {
        return logo_image;
    }
    
    public Image getBannerImage() {
        return banner_image;
    }

    public Image getFullpageImage() {
        return fullpage_image;
    }
    
    public List<Image> getContentImages() {
        return content_images;
    }

    public int getRotatingMessageLimit() {
        return rotating_messages_limit;
    }
    
    public Image getHomeBackgroundImage() {
        return home_background_image;
    }

    /**
     * Ignores the descriptor and skips the superclass logic, fixing the activity to HomeActivity.
     */
    @Override
    void setDescriptor(FeatureDescriptor descriptor) {
        this.activityClass = HomeActivity.class;
    }
}
