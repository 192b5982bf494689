package com.zenmebex.android.data.configuration;

import android.content.Context;
import com.google.gson.Gson;
import com.zenmebex.android.data.IMapping;
import com.zenmebex.android.data.ResourceDependency;
import com.zenmebex.android.data.GatheringDatabaseOpenHelper;
import net.sqlcipher.database.SQLiteDatabase;
import android.database.Cursor;
import okhttp3.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import java.net.URI;
import java.nio.file.*;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TmpMappingSmokeTest {
    static final String T = "\"2024-05-01T10:00:00Z\"";
    static final String IMG = "{\"url\":\"http://i\",\"link\":\"http://l\"}";
    static final String REC = "{\"id\":1,\"name\":\"N\",\"title\":\"Ti\",\"first_name\":\"F\",\"last_name\":\"L\",\"organization\":\"O\",\"job_title\":\"J\",\"time_zone\":\"UTC\","
        + "\"start_date\":" + T + ",\"end_date\":" + T + ",\"due_at\":" + T + ",\"scanned_at\":" + T + ",\"awarded_at\":" + T + ",\"published_at\":" + T + ",\"sent_at\":" + T + ",\"read_at\":" + T
        + ",\"checked_in_at\":" + T + ",\"completed_at\":" + T + ",\"created_at\":" + T + ",\"time\":" + T + ",\"birthdate\":\"1990-01-02\",\"path\":\"features/1/x\",\"text\":\"t\",\"uuid\":\"u1\",\"lead_code\":\"lc\","
        + "\"feature_id\":1,\"location_id\":1,\"map_id\":1,\"event_id\":1,\"task_id\":1,\"exhibitor_id\":1,\"badge_id\":1,\"attendee_id\":1,\"resource_id\":1,\"survey_id\":1,\"meeting_id\":1,\"author_id\":1,\"person_id\":1,"
        + "\"kind\":\"event\",\"author_kind\":\"attendee\",\"resource_type\":\"video\",\"resource_types\":\"events\",\"amount\":1.5,\"quality\":1,\"position\":1,\"zoom\":1,\"margin\":1,\"latitude\":1.0,\"longitude\":2.0,\"coordinates\":[1.0,2.0],"
        + "\"featured\":true,\"general\":true,\"receives_messages\":true,\"display_profile\":true,\"private_messages\":true,\"tweet_id\":\"9\",\"text_html\":\"h\",\"custom_values\":{\"a\":\"b\"},"
        + "\"sponsor_level\":{\"name\":\"Gold\",\"position\":1},\"url\":\"http://u\",\"image_url\":\"http://i\","
        + "\"header_image\":" + IMG + ",\"icon_image\":" + IMG + ",\"photo_image\":" + IMG + ",\"circle_image\":" + IMG + ",\"avatar_image\":" + IMG + ",\"logo_image\":" + IMG + ",\"story_image\":" + IMG + ",\"thumbnail_image\":" + IMG
        + ",\"category_terms\":[{\"id\":8}],\"speakers\":[{\"id\":2}],\"links\":[{\"id\":3,\"name\":\"l\",\"url\":\"u\"}],\"surveys\":[{\"id\":4,\"position\":1}],\"participants\":[{\"id\":5,\"kind\":\"attendee\",\"role\":\"r\",\"position\":1}],"
        + "\"survey_questions\":[{\"id\":6,\"name\":\"q\",\"question_type\":\"comment\",\"question_data\":\"x\"}],\"survey_answers\":[{\"survey_question_id\":6,\"answer\":\"a\"}],\"attendees\":[{\"id\":11,\"first_name\":\"A\",\"category_terms\":[],\"links\":[]}],\"videos\":[{\"id\":7}],"
        + "\"terms\":[{\"id\":8,\"category_id\":1,\"position\":1,\"name\":\"t\",\"color\":\"#ff0000\"}]}";

    @Test
    public void loadAll() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Gathering gathering = new Gson().fromJson("{\"id\":12,\"name\":\"G\",\"time_zone\":\"UTC\",\"starts_on\":\"2024-01-01\",\"ends_on\":\"2024-01-02\",\"accessible\":true}", Gathering.class);
        StringBuilder out = new StringBuilder();
        for (Map.Entry<String, IMapping> e : GatheringConfiguration.RESOURCE_MAPPINGS.entrySet()) {
            try {
                ResourceDependency dep = new ResourceDependency(gathering, e.getKey(), URI.create("https://x/" + e.getKey()), e.getValue());
                Response response = new Response.Builder().request(new Request.Builder().url("https://x/").build()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create(MediaType.parse("application/json"), "[" + REC + "]")).build();
                dep.load(response, context.getResources(), context.getContentResolver());
                StringBuilder counts = new StringBuilder();
                for (Class c : dep.getRecordClasses()) {
                    Cursor cur = context.getContentResolver().query(e.getValue().getContentUri(c, gathering), new String[]{"*"}, null, null, null);
                    counts.append(c.getSimpleName()).append('=').append(cur.getCount()).append(' ');
                    cur.close();
                }
                out.append("OK ").append(e.getKey()).append(' ').append(counts).append('\n');
            } catch (Throwable t) {
                StringBuilder st = new StringBuilder(); Throwable r = t;
                for (StackTraceElement s : t.getStackTrace()) { if (s.getClassName().startsWith("com.zenmebex")) { st.append(s).append(" | "); } }
                while (r.getCause() != null) r = r.getCause();
                out.append("FAIL ").append(e.getKey()).append(' ').append(r).append(" @ ").append(st).append('\n');
            }
        }
        Files.write(Paths.get("/tmp/mvn-data/mapsmoke.txt"), out.toString().getBytes());
    }
}
