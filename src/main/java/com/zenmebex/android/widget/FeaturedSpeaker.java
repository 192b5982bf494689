/*
 * Holds a speaker's id, full name and photo URL in public fields, with no behavior.
 */
package com.zenmebex.android.widget;

class FeaturedSpeaker {
    public long id;
    public String fullName;
    public String photoUrl;
}
