package com.zenmebex.android;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.zenmebex.android.activities.EventListActivity;
import com.zenmebex.android.activities.GatheringUnlockActivity;
import com.zenmebex.android.activities.LeadActivity;
import com.zenmebex.android.activities.LoginRegistrationActivity;
import com.zenmebex.android.activities.PasswordRequestActivity;
import com.zenmebex.android.activities.VisitorIdentificationActivity;
import com.zenmebex.android.data.mappings.ServerDateTimeFormatter;
import com.zenmebex.android.fragments.AttendeeProfileFragment;
import com.zenmebex.android.fragments.MemberProfileFragment;
import com.zenmebex.android.util.TimeFormats;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;
import java.util.Map;

import butterknife.ButterKnife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void timeFormatPatternsFormatServerTimesForEveryGatheringStyle() {
        Locale.setDefault(Locale.US);
        AppCompatActivity context = Robolectric.setupActivity(AppCompatActivity.class);
        ServerDateTimeFormatter formatter = new ServerDateTimeFormatter("UTC");
        String time = "2026-03-05T14:07:00Z";
        for (Map<TimeFormats.FormatName, Integer> formats : new Map[]{TimeFormats.normal, TimeFormats.twentyFourHour, TimeFormats.dayFirst, TimeFormats.european}) {
            for (TimeFormats.FormatName name : TimeFormats.FormatName.values()) {
                assertNotNull(name.name(), formatter.format(time, context.getString(formats.get(name))));
            }
        }
        assertEquals("2:07 PM", formatter.format(time, context.getString(TimeFormats.normal.get(TimeFormats.FormatName.hourMinute))));
        assertEquals("14:07", formatter.format(time, context.getString(TimeFormats.european.get(TimeFormats.FormatName.hourMinute))));
        assertEquals("Mar 5, 2026", formatter.format(time, context.getString(TimeFormats.normal.get(TimeFormats.FormatName.monthDayYear))));
        assertEquals("5 Mar 2026", formatter.format(time, context.getString(TimeFormats.dayFirst.get(TimeFormats.FormatName.monthDayYear))));
        assertEquals("Thursday, March 5", formatter.format(time, context.getString(TimeFormats.twentyFourHour.get(TimeFormats.FormatName.weekdayMonthDay))));
    }

    /** The checked-in ButterKnife binders throw when a layout lacks a required id or holds another view type. */
    @Test
    public void layoutsHoldTheViewsTheirBindersRequire() {
        AppCompatActivity host = Robolectric.setupActivity(AppCompatActivity.class);
        Object[][] bindings = {
                {new VisitorIdentificationActivity(), R.layout.visitor_identification_view},
                {new LoginRegistrationActivity(), R.layout.login_registration_view},
                {new PasswordRequestActivity(), R.layout.password_request_view},
                {new GatheringUnlockActivity(), R.layout.gathering_unlock_view},
                {new LeadActivity(), R.layout.lead_view},
                {new EventListActivity(), R.layout.activity_searchable_tab_bar},
                {new AttendeeProfileFragment(), R.layout.attendee_profile_view},
                {new MemberProfileFragment(), R.layout.member_profile_view},
        };
        for (Object[] binding : bindings) {
            View view = host.getLayoutInflater().inflate((Integer) binding[1], null);
            ButterKnife.bind(binding[0], view);
        }
    }
}
