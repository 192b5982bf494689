package com.zenmebex.android.activities;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.zenmebex.android.Application;
import com.zenmebex.android.Host;
import com.zenmebex.android.R;
import com.zenmebex.android.data.SocialArrayAdapter;
import com.zenmebex.android.data.mappings.MemberProfileMapping;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SocialAndPeopleScreensTest {
    Application app;

    @Before
    public void logInToTheSummit() throws Exception {
        app = Host.openTheSummit();
    }

    @After
    public void finish() throws Exception {
        Host.finish();
    }

    static SocialArrayAdapter feed(android.app.Activity activity) {
        return (SocialArrayAdapter) ((RecyclerView) activity.findViewById(R.id.social_recycler_view)).getAdapter();
    }

    void load(String resource) {
        app.getActiveGathering().getConfiguration().getResourceDependency(resource).load(app.getResources(), app.getContentResolver());
    }

    @Test
    public void anAttendeesOwnPostsShowOnTheirScreen() throws Exception {
        load("attendees");
        Intent intent = new Intent(app, AttendeeActivity.class).putExtra("attendee_id", 102L);
        AttendeeActivity activity = Robolectric.buildActivity(AttendeeActivity.class, intent).setup().get();
        Host.await(() -> feed(activity).getItemCount() == 1);
        assertEquals(2001L, (long) feed(activity).getItem(0).entityId);
    }

    @Test
    public void aMemberShowsOnlyTheGroupsThatHoldValues() throws Exception {
        load("members");
        MemberActivity activity = Robolectric.buildActivity(MemberActivity.class,
                new Intent(app, MemberActivity.class).putExtra("member_id", 301L)).setup().get();
        Host.await(() -> activity.memberName != null);

        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.basic_fields_label).getVisibility());
        assertTrue(((android.view.ViewGroup) activity.findViewById(R.id.involvement_fields)).getChildCount() > 0);
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.family_fields).getVisibility());
    }

    @Test
    public void theEditedProfileFillsTheRecordAndLeavesEmptyFieldsOut() throws Exception {
        load("member_profile");
        MemberProfileEditActivity activity = Robolectric.buildActivity(MemberProfileEditActivity.class).setup().get();
        Host.await(() -> "Edit Profile".equals(activity.getTitle().toString()));

        MemberProfileMapping.Record record = activity.prepareProfileParams(MemberProfileMapping.Record.class, new MemberProfileMapping.Record());
        assertEquals("Jane", record.first_name);
        assertEquals("Boston", record.chapters);
        assertNull(record.nickname);
        assertEquals(Boolean.TRUE, record.display_profile);
        assertEquals(Boolean.FALSE, record.private_messages);
    }
}
