/*
 * Holds four participant sections (attendee, exhibitor, speaker, member) and shows or hides them
 * as a group. After inflation it hides the attendee category terms, plus the exhibitor sponsor
 * level and terms, inside their sections. hideSections sets all four sections to GONE, and
 * hasVisibleSection reports whether any of them is still shown.
 */
package com.zenmebex.android.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.zenmebex.android.R;

/**
 * Four participant sections are looked up by id after inflation. The fields stay null until
 * onFinishInflate, so hasVisibleSection and hideSections need an inflated layout containing all four.
 */
public class MeetingParticipantViewGroup extends LinearLayout {
    //Section containers
    public View attendeeSection;
    public View exhibitorSection;
    public View speakerSection;
    public View memberSection;
    public MeetingParticipantViewGroup(Context context) {
        super(context);
    }

    public MeetingParticipantViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MeetingParticipantViewGroup(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Only GONE counts as hidden, so a section set to INVISIBLE still makes this return true.
     */
    public boolean hasVisibleSection() {
        return this.attendeeSection.getVisibility() != View.GONE || this.exhibitorSection.getVisibility() != View.GONE ||
                this.speakerSection.getVisibility() != View.GONE || this.memberSection.getVisibility() != View.GONE;
    }

    public void hideSections(){
        this.attendeeSection.setVisibility(View.GONE);
        this.exhibitorSection.setVisibility(View.GONE);
        this.speakerSection.setVisibility(View.GONE);
        this.memberSection.setVisibility(View.GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        attendeeSection = findViewById(R.id.attendee_section);
        // Each of these child ids must exist inside its section. If one is missing, findViewById
        // returns null and the setVisibility call throws.
        attendeeSection.findViewById(R.id.attendee_list_category_terms).setVisibility(View.GONE);
        exhibitorSection = findViewById(R.id.exhibitor_section);
        exhibitorSection.findViewById(R.id.exhibitor_sponsor_level).setVisibility(View.GONE);
        exhibitorSection.findViewById(R.id.exhibitor_terms).setVisibility(View.GONE);
        speakerSection = findViewById(R.id.speaker_section);
        memberSection = findViewById(R.id.member_section);
    }
}
