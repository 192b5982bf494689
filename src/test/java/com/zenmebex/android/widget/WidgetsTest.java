package com.zenmebex.android.widget;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.BasicFeature;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.configuration.GatheringDesign;
import com.zenmebex.android.descriptors.AddressFieldDescriptor;
import com.zenmebex.android.descriptors.TwitterFieldDescriptor;
import com.zenmebex.android.util.CursorHelper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Context context = new ContextThemeWrapper(app, R.style.LightTheme);

    @Test
    public void customFieldsReportUserEditsAsJsonButNotTheValuesLoadedIntoThem() {
        CustomFieldsView view = new CustomFieldsView(context, Robolectric.buildAttributeSet().build());
        List<BasicFeature.CustomField> fields = new Gson().fromJson(
                "[{id:1,label:'Note',field_type:'input'},{id:2,label:'Interest',field_type:'choice',options:'Hot|Warm|Cold'},"
                + "{id:3,label:'Rating',field_type:'rating'}]", new TypeToken<List<BasicFeature.CustomField>>() {}.getType());
        view.setCustomFields(fields, new ColorMap());
        int[] changes = {0};
        view.setOnChangeListener(() -> changes[0]++);

        view.setValuesFromJSON("{\"1\":\"call back\",\"2\":[\"Warm\"],\"3\":4}");
        assertEquals(0, changes[0]);
        ((EditText) ((ViewGroup) view.getChildAt(0)).getChildAt(1)).setText("called");
        ((CheckBox) ((ViewGroup) view.getChildAt(1)).getChildAt(1)).performClick();

        assertEquals(2, changes[0]);
        JsonObject values = new Gson().fromJson(view.getValuesAsJSON(), JsonObject.class);
        assertEquals("called", values.get("1").getAsString());
        assertEquals("[\"Hot\",\"Warm\"]", values.get("2").toString());
        assertEquals(4, values.get("3").getAsInt());
    }

    @Test
    public void twitterHandleOpensTheProfileAndAnAddressWithoutAMapAppShowsAMessage() {
        android.app.Activity activity = Robolectric.setupActivity(android.app.Activity.class);
        Context context = new ContextThemeWrapper(activity, R.style.LightTheme);
        LinearLayout container = new LinearLayout(context);
        LinearLayout fields = new LinearLayout(context);
        fields.setId(R.id.speaker_fields);
        container.addView(fields);
        MatrixCursor cursor = new MatrixCursor(new String[]{"twitter", "display_address"});
        cursor.addRow(new Object[]{"@jane", "1 Main St, Springfield"});
        cursor.moveToFirst();
        GatheringDesign design = new Gson().fromJson("{colors:{}}", GatheringDesign.class);
        new TwitterFieldDescriptor("twitter", R.string.label_twitter, R.id.speaker_fields, true)
                .addAndBindView(context, design, container, new CursorHelper(cursor), false);
        new AddressFieldDescriptor("display_address", R.string.label_address, R.id.speaker_fields, false)
                .addAndBindView(context, design, container, new CursorHelper(cursor), false);
        Intent profile = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/jane"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(profile, browser);

        fields.getChildAt(0).performClick();
        assertEquals(profile.getData(), shadowOf(activity).getNextStartedActivity().getData());
        fields.getChildAt(1).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(app.getString(R.string.no_map_app), ShadowToast.getTextOfLatestToast());
    }
}
