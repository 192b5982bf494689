/*
 * Pushes locally changed gathering data to the server, one resource at a time. Each upload method
 * picks a table's content URI, the columns to read and the JSON type of each field, then hands
 * them to the shared uploadResource path. That path reads only rows whose dirty_at is set and
 * sends each one as a POST, PUT or DELETE through the gathering's endpoint. It clears dirty_at for
 * rows the server accepted, so rejected rows are retried on the next upload(). Contacts and survey
 * responses supply their own body builders to add an avatar file or the survey answers.
 */
package com.zenmebex.android.api;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.zenmebex.android.data.configuration.Feature;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.configuration.GatheringConfiguration;
import com.zenmebex.android.data.providers.CheckInProvider;
import com.zenmebex.android.data.providers.CompletedTaskProvider;
import com.zenmebex.android.data.providers.ContactProvider;
import com.zenmebex.android.data.providers.FavoriteResourceProvider;
import com.zenmebex.android.data.providers.LeadProvider;
import com.zenmebex.android.data.providers.LikeProvider;
import com.zenmebex.android.data.providers.MessageViewProvider;
import com.zenmebex.android.data.providers.NewsStoryViewsProvider;
import com.zenmebex.android.data.providers.NoteProvider;
import com.zenmebex.android.data.providers.PersonalEventProvider;
import com.zenmebex.android.data.providers.RatingProvider;
import com.zenmebex.android.data.providers.SurveyAnswerProvider;
import com.zenmebex.android.data.providers.SurveyResponseProvider;
import com.zenmebex.android.util.CursorHelper;
import com.zenmebex.android.util.FileUtils;
import com.zenmebex.android.util.Log;
import com.google.gson.stream.JsonWriter;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.Response;

public class GatheringUploader {
    final private Resources resources;
    final private ContentResolver contentResolver;
    /**
     * Supplies the id used in every content URI, the endpoint used for every request, and the
     * configuration that gives feature flags, resource URIs and resource dependencies.
     */
    final private Gathering gathering;

    public GatheringUploader(Resources resources, ContentResolver contentResolver, Gathering gathering) {
        this.resources = resources;
        this.contentResolver = contentResolver;
        this.gathering = gathering;
    }

    /**
     * Runs the uploads one after another on the calling thread. Check-ins are skipped unless the
     * endpoint is authenticated; the rest are always attempted. An IOException on one row is
     * caught inside uploadResource, so the remaining rows and resources still run.
     */
    public void upload() {
        if(gathering.getEndpoint().isAuthenticated()) {
            uploadCheckins();
        }
        uploadCompletedTasks();
        uploadContacts();
        uploadFavorites();
        uploadLeads();
        uploadLikes();
        uploadMessageStates();
        uploadNewsStoryStates();
        uploadNotes();
        uploadPersonalEvents();
        uploadSurveyResponses();
        uploadRatingStates();
    }



    /**
     * Uses the default projection, which reads all columns plus the _rowid and updated_at aliases.
     * attendee_id joins the mapping only when the attendance tracker feature is enabled.
     */
    private void uploadCheckins() {
        Map<String, CursorRequestBody.DataType> mapping = new HashMap<>();
        if (gathering.getConfiguration().getFeatures().get(Feature.Type.ATTENDANCE_TRACKER).isEnabled()) {
            mapping.put("attendee_id", CursorRequestBody.DataType.Integer);
        }
        mapping.put("kind", CursorRequestBody.DataType.String);
        mapping.put("resource_id", CursorRequestBody.DataType.Integer);
        mapping.put("checked_in_at", CursorRequestBody.DataType.String);
        mapping.put("updated_at", CursorRequestBody.DataType.String);
        uploadResource("check_ins", CheckInProvider.getContentUri(gathering.getId()), mapping, false, false);
    }

    /**
     * alwaysPost is true, so every dirty completion goes as a POST to the collection URI, even one
     * that carries removed_at and even if the table has an _id.
     */
    private void uploadCompletedTasks() {
        Map<String, CursorRequestBody.DataType> mapping = new HashMap<>();
        mapping.put("task_id", CursorRequestBody.DataType.Integer);
        mapping.put("completed_at", CursorRequestBody.DataType.String);
        mapping.put("updated_at", CursorRequestBody.DataType.String);
        mapping.put("removed_at", CursorRequestBody.DataType.String);
        uploadResource("completed_tasks", CompletedTaskProvider.getContentUri(gathering.getId()), mapping, true, false);
    }

    private void uploadContacts() {
        final Map<String, CursorRequestBody.DataType> mapping = new HashMap<>();
        mapping.put("uuid", CursorRequestBody.DataType.String);
        mapping.put("avatar_image_url", CursorRequestBody.DataType.String);
        mapping.put("first_name", CursorRequestBody.DataType.String);
        mapping.put("last_name", CursorRequestBody.DataType.String);
        mapping.put("job_title", CursorRequestBody.DataType.String);
        mapping.put("organization", CursorRequestBody.DataType.String);
        mapping.put("phone", CursorRequestBody.DataType.String);
        mapping.put("email", CursorRequestBody.DataType.String);
        mapping.put("color", CursorRequestBody.DataType.String);
        mapping.put("note", CursorRequestBody.DataType.String);
        mapping.put("user_contact", CursorRequestBody.DataType.Boolean);
        mapping.put("updated_at", CursorRequestBody.DataType.String);
        mapping.put("removed_at", CursorRequestBody.DataType.String);

        String[] projection = {
                "rowid as _rowid",
                "_id",
                "uuid",
                "avatar_image_url",
                "first_name",
                "last_name",
                "job_title",
                "organization",
                "phone",
                "email",
                "color",
                "note",
                "user_contact",
                "dirty_at as updated_at",
                "removed_at",
        };

        // Builds a multipart body instead of plain JSON: an optional avatar file part, plus the
        // row's JSON in a part named object.
        CursorRequestBodyBuilder builder = new CursorRequestBodyBuilder<MultipartBody>() {
            @Override
            public MultipartBody buildRequestBody(Cursor cursor) {
                CursorHelper helper = new CursorHelper(cursor);
                MultipartBody.Builder body = new MultipartBody.Builder();
                addImageFromCursor(body, helper, "avatar");
                body.addFormDataPart("object", null, new CursorRequestBody(cursor, mapping));
                return body.build();
            }

            // Reads the <key>_image_url column as a local file path. Uri.fromFile gives a file
            // URI, so the bytes are read through the content resolver and attached as image/jpeg
            // under the file's own name. If the file can't be read, the IOException is printed and
            // the contact is still sent without the image.
            private void addImageFromCursor(MultipartBody.Builder body, CursorHelper helper, String key) {
                String url = helper.getString(key + "_image_url");
                if (url != null) {
                    File file = new File(url);
                    Uri photoUri = Uri.fromFile(file);
                    String scheme = photoUri.getScheme();
                    try {
                        if (scheme == null || scheme.equals(ContentResolver.SCHEME_FILE)) {
                            String filename = file.getName();
                            byte[] photoBytes = FileUtils.getBytes(contentResolver.openInputStream(photoUri));

                            body.addFormDataPart(key, filename, RequestBody.create(MediaType.parse("image/jpeg"), photoBytes));
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        // dirty_at is aliased to updated_at in the projection because uploadResource reads that
        // alias to clear dirty_at after a successful send.
        uploadResource("contacts", ContactProvider.getContentUri(gathering.getId()), projection, builder, true, false);
    }

    /**
     * Uploads event favorites and then exhibitor favorites from two content URIs, sharing one
     * mapping and one projection array that are changed between the calls. Neither projection has
     * an _id, so every favorite row is POSTed.
     */
    private void uploadFavorites() {
        final Map<String, CursorRequestBody.DataType> mapping = new HashMap<>();
        mapping.put("updated_at", CursorRequestBody.DataType.String);
        mapping.put("removed_at", CursorRequestBody.DataType.String);
        String[] projection = {"rowid as _rowid",
                "entity_id",
                "dirty_at as updated_at",
                "removed_at"};

        mapping.put("event_id", CursorRequestBody.DataType.Integer);
         // Re-aliases slot 1 of the projection so that entity_id is read under the name the
         // mapping expects. It has to happen before the call, because uploadResource queries with
         // this array.
         projection[1] = "entity_id as event_id";
        uploadResource("favorited_events", FavoriteResourceProvider.getEventsContentUri(gathering.getId()), projection, mapping, false, false);
        // The events call has returned by this point, so removing event_id leaves the exhibitor
        // upload with only exhibitor_id, updated_at and removed_at.
        mapping.remove("event_id");

        mapping.put("exhibitor_id", CursorRequestBody.DataType.Integer);
        projection[1] = "entity_id as exhibitor_id";
        uploadResource("favorited_exhibitors", FavoriteResourceProvider.getExhibitorsContentUri(gathering.getId()), projection, mapping, false, false);
        mapping.remove("exhibitor_id");
    }

    /**
     * Skipped entirely when the leads feature is disabled. multipleId is true, so a lead that has
     * a server _id and a non-null removed_at is sent as a DELETE rather than a PUT.
     */
    private void uploadLeads() {
        if(!gathering.getConfiguration().getFeatures().get("leads").isEnabled()) return;
        final Map<String, CursorRequestBody.DataType> mapping = new HashMap<>();
        mapping.put("lead_code", CursorRequestBody.DataType.String);
        mapping.put("notes", CursorRequestBody.DataType.String);
        mapping.put("scanned_at", CursorRequestBody.DataType.String);
        mapping.put("updated_at", CursorRequestBody.DataType.String);
        mapping.put("removed_at", CursorRequestBody.DataType.String);
        mapping.put("custom_values", CursorRequestBody.DataType.JSON);
        // sort_scanned_at is read under the scanned_at name the mapping uses, just as dirty_at
        // becomes updated_at.
        String[] projection = {"rowid as _rowid",
                "_id",
                "lead_code",
                "notes",
                "sort_scanned_at as scanned_at",
                "custom_values",
                "dirty_at as updated_at",
                "removed_at"};
        uploadResource("leads", LeadProvider.getContentUri(gathering.getId()), projection, mapping, false, true);
    }

    /**
     * There is no _id column and alwaysPost is true, so each dirty like or unlike is a POST. An
     * unlike differs only by having removed_at set.
     */
    private void uploadLikes() {
        final Map<String, CursorRequestBody.DataType> mapping = new HashMap<>();
        mapping.put("kind", CursorRequestBody.DataType.String);
        mapping.put("resource_id", CursorRequestBody.DataType.Integer);
        mapping.put("removed_at", CursorRequestBody.DataType.String);
        mapping.put("updated_at", CursorRequestBody.DataType.String);
        String[] projection = {"rowid as _rowid", "entity_id as resource_id"
                , "kind"
                , "dirty_at as updated_at"
                , "removed_at"};
        uploadResource("likes", LikeProvider.getContentUri(gathering.getId()), projection, mapping, true, false);
    }

    /**
     * message_id is aliased to _id, so each dirty row with a message id becomes a PUT to that
     * message's resource URI instead of a POST.
     */
    private void uploadMessageStates() {
        final Map<String, CursorRequestBody.DataType> mapping = new HashMap<>();
        mapping.put("updated_at", CursorRequestBody.DataType.String);
        mapping.put("removed_at", CursorRequestBody.DataType.String);
        String projection[] = {
                "rowid as _rowid",
                "message_id AS _id",
                "dirty_at as updated_at",
                "removed_at",
        };
        uploadResource("messages", MessageViewProvider.getContentUri(gathering.getId()), projection, mapping, false, false);
    }

    /**
     * Follows the message-state pattern, but only updated_at is mapped and removed_at is not read,
     * so these rows never take the DELETE branch.
     */
    private void uploadNewsStoryStates() {
        final Map<String, CursorRequestBody.DataType> mapping = new HashMap<>();
        mapping.put("updated_at", CursorRequestBody.DataType.String);
        String[] projection = {
                "rowid as _rowid",
                "news_story_id as _id",
                "dirty_at as updated_at",
        };
        uploadResource("news_stories", NewsStoryViewsProvider.getContentUri(gathering.getId()), projection, mapping, false, false);
    }

    /**
     * alwaysPost is true and no _id is projected, so every dirty rating is POSTed with its kind,
     * resource_id and amount.
     */
    private void uploadRatingStates() {
        final Map<String, CursorRequestBody.DataType> mapping = new HashMap<>();
        mapping.put("updated_at", CursorRequestBody.DataType.String);
        mapping.put("kind", CursorRequestBody.DataType.String);
        mapping.put("amount", CursorRequestBody.DataType.Integer);
        mapping.put("resource_id", CursorRequestBody.DataType.Integer);
        String[] projection = {
                "rowid as _rowid",
                "resource_id",
                "dirty_at as updated_at",
                "kind",
                "amount",
        };
        uploadResource("ratings", RatingProvider.getContentUri(gathering.getId()), projection, mapping, true, false);
    }

    /**
     * _id is projected, but alwaysPost is true, so notes, removed ones included, always go as a
     * POST to the notes collection URI.
     */
    private void uploadNotes() {
        final Map<String, CursorRequestBody.DataType> mapping = new HashMap<>();
        mapping.put("path", CursorRequestBody.DataType.String);
        mapping.put("title", CursorRequestBody.DataType.String);
        mapping.put("text", CursorRequestBody.DataType.String);
        mapping.put("updated_at", CursorRequestBody.DataType.String);
        mapping.put("removed_at", CursorRequestBody.DataType.String);
        String projection[] = {
                "rowid as _rowid",
                "_id",
                "path",
                "title",
                "text",
                "dirty_at as updated_at",
                "removed_at",
        };
        uploadResource("notes", NoteProvider.getContentUri(gathering.getId()), projection, mapping, true, false);
    }

    /**
     * starts_at and ends_at are renamed start_date and end_date so the cursor's names match the
     * mapping. multipleId is false, so an event that has an _id and removed_at set is still sent
     * as a PUT, carrying removed_at.
     */
    private void uploadPersonalEvents() {
        final Map<String, CursorRequestBody.DataType> mapping = new HashMap<>();
        mapping.put("uuid", CursorRequestBody.DataType.String);
        mapping.put("name", CursorRequestBody.DataType.String);
        mapping.put("description", CursorRequestBody.DataType.String);
        mapping.put("start_date", CursorRequestBody.DataType.String);
        mapping.put("end_date", CursorRequestBody.DataType.String);
        mapping.put("updated_at", CursorRequestBody.DataType.String);
        mapping.put("removed_at", CursorRequestBody.DataType.String);
        String projection[] = {
                "rowid as _rowid",
                "_id",
                "uuid",
                "name",
                "description",
                "starts_at AS start_date",
                "ends_at AS end_date",
                "dirty_at as updated_at",
                "removed_at"
        };
        uploadResource("personal_events", PersonalEventProvider.getContentUri(gathering.getId()), projection, mapping, false, false);
    }

    /**
     * Uses SurveyResponseRequestBody, so each response body also carries its answers, which are
     * queried per row from the survey answer table.
     */
    private void uploadSurveyResponses() {
        final Map<String, CursorRequestBody.DataType> mapping = new HashMap<>();
        mapping.put("survey_id", CursorRequestBody.DataType.Integer);
        mapping.put("event_id", CursorRequestBody.DataType.Integer);
        mapping.put("meeting_id", CursorRequestBody.DataType.Integer);
        mapping.put("updated_at", CursorRequestBody.DataType.String);
        String[] projection = {"rowid as _rowid",
                "_id",
                "survey_id",
                "event_id",
                "meeting_id",
                "dirty_at as updated_at"};
        CursorRequestBodyBuilder<CursorRequestBody> builder = cursor -> new SurveyResponseRequestBody(cursor, mapping);
        uploadResource("survey_responses", SurveyResponseProvider.getContentUri(gathering.getId()), projection, builder, false, false);
    }

    /**
     * The default projection adds rowid as _rowid and dirty_at as updated_at to every column. The
     * main overload needs both aliases to clear dirty_at after a successful send.
     */
    private void uploadResource(String resource, Uri contentUri, Map<String, CursorRequestBody.DataType> mapping, Boolean alwaysPost, Boolean multipleId) {
        uploadResource(resource, contentUri, new String[]{"rowid as _rowid", "*", "dirty_at as updated_at"}, mapping, alwaysPost, multipleId);
    }

    /**
     * Wraps the mapping in a builder that serializes the current row as one CursorRequestBody.
     */
    private void uploadResource(String resource, Uri contentUri, String[] projection, final Map<String, CursorRequestBody.DataType> mapping, Boolean alwaysPost, Boolean multipleId) {
        uploadResource(resource, contentUri, projection, new CursorRequestBodyBuilder<CursorRequestBody>() {
            @Override
            public CursorRequestBody buildRequestBody(Cursor cursor) {
                return new CursorRequestBody(cursor, mapping);
            }
        }, alwaysPost, multipleId);
    }

    /**
     * Sends one request per dirty row and clears that row's dirty flag on success. The projection
     * must expose _rowid and updated_at, since both are read after a successful response. _id and
     * removed_at are optional: without an _id column (index -1) every row is POSTed. An
     * IOException is printed and the loop moves on to the next row.
     */
    private void uploadResource(String resource, Uri contentUri, String[] projection, CursorRequestBodyBuilder builder, Boolean alwaysPost, Boolean multipleId) {
        // Pending rows are those with a dirty_at value; clean rows are not read at all.
        Cursor cursor = contentResolver.query(contentUri, projection, "dirty_at IS NOT NULL", null, null);
        if (cursor != null) {
            int idIndex = cursor.getColumnIndex("_id");
            int removedIndex = cursor.getColumnIndex("removed_at");
            Log.d(getClass().getCanonicalName(), TextUtils.join(",", cursor.getColumnNames()));
            while (cursor.moveToNext()) {
                GatheringConfiguration configuration = gathering.getConfiguration();
                Response response = null;
                try {
                    // Rows with a server id are updated (or deleted once removed); others are created.
                    if (!alwaysPost && idIndex >= 0 && !cursor.isNull(idIndex)) {
                        // The DELETE body holds only updated_at and removed_at. Example: a lead
                        // with _id 42 and removed_at set becomes a DELETE on the resource URI for
                        // id 42, not a PUT.
                        if(multipleId && removedIndex > -1 && !cursor.isNull(removedIndex)) {
                            Map<String, CursorRequestBody.DataType> mapping = new HashMap<>();
                            mapping.put("updated_at", CursorRequestBody.DataType.String);
                            mapping.put("removed_at", CursorRequestBody.DataType.String);
                            response = gathering.getEndpoint().delete(configuration.getResourceUri(resource, (cursor.getLong(idIndex))),
                                    new CursorRequestBody(cursor, mapping));
                        } else {
                            response = gathering.getEndpoint().put(configuration.getResourceUri(resource, cursor.getLong(idIndex)), builder.buildRequestBody(cursor));
                        }
                    } else {
                        // Also used for rows whose _id is still null, that is rows created locally
                        // but not yet known to the server.
                        response = gathering.getEndpoint().post(configuration.getResourceUri(resource), builder.buildRequestBody(cursor));
                    }
                    // A null or non-2xx response leaves dirty_at as it is, so the row is picked up
                    // again by the next upload().
                    if (response != null && response.isSuccessful()) {
                        ContentValues values = new ContentValues(1);
                        values.putNull("dirty_at");
                        // Matched on rowid because rows that have not been created yet have no
                        // _id, and on the sent dirty_at so that a change made meanwhile stays dirty.
                        contentResolver.update(contentUri, values, "rowid = ? AND dirty_at = ?", new String[]{cursor.getString(cursor.getColumnIndex("_rowid")),
                                cursor.getString(cursor.getColumnIndex("updated_at"))});
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (response != null) {
                        // The response body is closed whether or not the request succeeded, which
                        // releases the connection before the next row.
                        response.body().close();
                    }
                }
            }
            // Runs whenever the query returned dirty rows, even if every request failed, and loads
            // the dependency configured for this resource name.
            if(cursor.getCount() > 0) {
                gathering.getConfiguration().getResourceDependency(resource).load(resources, contentResolver);
            }
            cursor.close();
        }
    }

    /**
     * Creates the request body for the cursor's current row. It is called once per PUT or POST and
     * never for the DELETE branch, which builds its own body.
     */
    interface CursorRequestBodyBuilder<T extends RequestBody> {
        public T buildRequestBody(Cursor cursor);
    }

    /**
     * JSON body for a survey response row: the mapped response fields, then a survey_answers array
     * of survey_question_id and answer objects. As an inner class it uses the uploader's content
     * resolver and gathering id.
     */
    private class SurveyResponseRequestBody extends CursorRequestBody {

        public SurveyResponseRequestBody(Cursor cursor, Map<String, DataType> mapping) {
            super(cursor, mapping);
        }

        @Override
        public void writeJsonObjectFromCursor(JsonWriter json) throws IOException {
            json.beginObject();
            writeJsonFromCursor(json, cursor, mapping);
            // The array is always written, and stays empty when no answers match or the answer
            // query returns null.
            json.name("survey_answers");
            json.beginArray();
            writeAnswersJson(json);
            json.endArray();
            json.endObject();
        }

        /**
         * Answers are selected by survey plus either event or meeting, and an event takes
         * precedence over a meeting. Example: survey_id 3 with event_id 12 selects rows where
         * survey_id = 3 AND event_id = 12, whatever meeting_id holds.
         */
        private void writeAnswersJson(JsonWriter json) throws IOException {
            String surveyId = cursor.getString(cursor.getColumnIndex("survey_id"));
            String eventId = cursor.getString(cursor.getColumnIndex("event_id"));
            String meetingId = cursor.getString(cursor.getColumnIndex("meeting_id"));
            Cursor answerCursor = null;
            try {
                // SQL "event_id = NULL" never matches, so a response with neither an event nor a
                // meeting needs the separate IS NULL query.
                if (eventId != null) {
                    answerCursor = contentResolver.query(SurveyAnswerProvider.getContentUri(gathering.getId()),
                            new String[]{"survey_question_id", "answer"}, "survey_id = ? AND event_id = ?", new String[]{surveyId, eventId}, null);
                } else if (meetingId != null) {
                    answerCursor = contentResolver.query(SurveyAnswerProvider.getContentUri(gathering.getId()),
                            new String[]{"survey_question_id", "answer"}, "survey_id = ? AND meeting_id = ?", new String[]{surveyId, meetingId}, null);
                } else {
                    answerCursor = contentResolver.query(SurveyAnswerProvider.getContentUri(gathering.getId()),
                            new String[]{"survey_question_id", "answer"}, "survey_id = ? AND event_id IS NULL AND meeting_id IS NULL", new String[]{surveyId}, null);
                }
                if (answerCursor != null) {
                    Map<String, DataType> mapping = new HashMap<>();
                    mapping.put("survey_question_id", DataType.Integer);
                    mapping.put("answer", DataType.String);
                    while (answerCursor.moveToNext()) {
                        json.beginObject();
                        writeJsonFromCursor(json, answerCursor, mapping);
                        json.endObject();
                    }
                }
            } finally {
                // Closing in finally means an exception from the JsonWriter does not leave the
                // answer cursor open.
                if (answerCursor != null) {
                    answerCursor.close();
                }
            }
        }
    }
}
