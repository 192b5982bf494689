/*
 * Mirrors approved and removed posts, photos and comments from the gathering's Pusher channel into
 * local storage. The constructor connects and binds at once. If the channel isn't set yet, nothing
 * is bound, the map stays empty, and unbind removes nothing. Each payload's main record is
 * inserted at the gathering's social-object URI. Each nested record type then goes to the URI the
 * mapping gives for its class.
 */
package com.zenmebex.android.data.websockets;

import android.content.ContentValues;
import android.net.Uri;

import com.zenmebex.android.Activity;
import com.zenmebex.android.data.IMapping;
import com.zenmebex.android.data.ResourceDependency;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.mappings.IJsonRecord;
import com.zenmebex.android.data.mappings.SocialObjectMapping;
import com.zenmebex.android.data.providers.SocialObjectProvider;
import com.google.gson.stream.JsonReader;
import com.pusher.client.channel.Channel;
import com.pusher.client.channel.SubscriptionEventListener;

import java.io.StringReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SocialWebSocketManager {

    PusherClient pusherClient;
    Activity activity;
    /**
     * Keyed by event name. unbindSocketEvents removes exactly the listener objects stored here, so
     * a second bind replaces the map entries that unbind later uses.
     */
    HashMap<String, SubscriptionEventListener> socketBindings = new HashMap<String, SubscriptionEventListener>();

    public SocialWebSocketManager(Activity activity) {
        this.activity = activity;
        this.pusherClient = activity.getGDApplication().getPusherClient();
        pusherClient.connect();
        bindSocketEvents();
    }

    public void bindSocketEvents() {
        Channel channel = pusherClient.getGatheringChannel();

        if (channel == null) {
            return;
        }

        socketBindings.put("approved-comment", (channelName, event, data) -> insertOrReplace(data));
        socketBindings.put("approved-photo", (channelName, event, data) -> insertOrReplace(data));
        socketBindings.put("approved-post", (channelName, event, data) -> insertOrReplace(data));
        // The three removal events take the same insert path as approvals. No delete is issued
        // here, so the effect depends on what the mapped values and the provider do with the
        // insert.
        socketBindings.put("remove-comment", (channelName, event, data) -> insertOrReplace(data));
        socketBindings.put("remove-photo", (channelName, event, data) -> insertOrReplace(data));
        socketBindings.put("remove-post", (channelName, event, data) -> insertOrReplace(data));

        for (Map.Entry<String, SubscriptionEventListener> item : socketBindings.entrySet()) {
            channel.bind(item.getKey(), item.getValue());
        }
    }

    public void unbindSocketEvents() {
        Channel channel = pusherClient.getGatheringChannel();

        if(channel == null) {
            return;
        }

        for (Map.Entry<String, SubscriptionEventListener> item : socketBindings.entrySet()) {
            channel.unbind(item.getKey(), item.getValue());
        }
    }

    public void insertOrReplace(String data) {
        // Without an activity there is no resolver or resources, so the event is dropped.
        if(activity == null) {
            return;
        }

        IMapping mapping = new SocialObjectMapping();
        JsonReader reader = new JsonReader(new StringReader(data));
        IJsonRecord record = ResourceDependency.GSON.fromJson(reader, mapping.getRecordClass());
        // The gathering is read from the application at event time, not at bind time, so records
        // go to whichever gathering is active when the event arrives.
        Gathering gathering = activity.getGDApplication().getActiveGathering();
        ContentValues values = record.toContentValues(activity.getResources(), gathering);
        Uri contentUri = SocialObjectProvider.getContentUri(gathering.getId());

        activity.getContentResolver().insert(contentUri, values);

        // The raw cast treats the associated records as a map from record class to that class's
        // list of records, which decides the target URI for each group.
        Map<Class, List<IJsonRecord>> nestedValues = (Map) record.getAssociatedRecords();

        if (nestedValues != null) {
            for (Map.Entry<Class, List<IJsonRecord>> item : nestedValues.entrySet()) {
                contentUri = mapping.getContentUri(item.getKey(), gathering);
                List<IJsonRecord> content = item.getValue();
                // All values for one class are built first, then inserted one at a time rather
                // than as a bulk insert.
                ContentValues[] insertEntities = new ContentValues[content.size()];

                for (int i = 0; i < content.size(); i++) {
                    record = content.get(i);
                    insertEntities[i] = values;
                    insertEntities[i] = record.toContentValues(activity.getResources(), gathering);
                }

                for (ContentValues entity : insertEntities) {
                    activity.getContentResolver().insert(contentUri, entity);
                }
            }
        }
    }
}
