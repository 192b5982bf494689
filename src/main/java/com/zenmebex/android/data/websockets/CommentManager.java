/*
 * Keeps stored comments in step with "approved-comment" and "remove-comment" events on the
 * gathering's Pusher channel. The constructor connects the shared client. bindChannelEvents must
 * run before unbindChannelEvents, because it creates the listener objects that unbind removes.
 * With a positive entity id, each event becomes an insert or delete in that entity's comment
 * table. Otherwise the comment is folded into its parent post or photo row, updating comment_count
 * and a "|||"-separated recent_comments summary kept sorted by descending id.
 */
package com.zenmebex.android.data.websockets;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zenmebex.android.Activity;
import com.zenmebex.android.data.IMapping;
import com.zenmebex.android.data.ResourceDependency;
import com.zenmebex.android.data.configuration.Author;
import com.zenmebex.android.data.configuration.Comment;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.mappings.CommentMapping;
import com.zenmebex.android.data.mappings.IJsonRecord;
import com.zenmebex.android.data.providers.CommentProvider;
import com.zenmebex.android.data.providers.PhotoProvider;
import com.zenmebex.android.data.providers.PostProvider;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.pusher.client.channel.Channel;
import com.pusher.client.channel.SubscriptionEventListener;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CommentManager {
    PusherClient pusherClient;
    Context context;
    Gathering gathering;
    SubscriptionEventListener approvedCommentListener;
    SubscriptionEventListener removeCommentListener;
    /**
     * Set by bindChannelEvents. The listeners read these fields when an event arrives, not when
     * they are created.
     */
    Uri commentContentUri;
    IMapping mapping;

    public CommentManager(Activity context, Gathering gathering) {
        this.context = context;
        this.gathering = gathering;
        this.pusherClient = context.getGDApplication().getPusherClient();
        // connect is called on the application-wide client each time a manager is built.
        pusherClient.connect();
    }

    public void bindChannelEvents(final String commentsForEntityType, final long entityId) {
        commentContentUri = CommentProvider.getContentUri(gathering.getId(), commentsForEntityType, entityId);
        mapping = new CommentMapping(commentContentUri);

        approvedCommentListener = new SubscriptionEventListener() {

            @Override
            public void onEvent(String channel, String event, String data){
                // A positive entityId stores the comment as its own row under commentContentUri.
                // Zero or negative instead parses a Comment and updates the parent's summary.
                if(entityId > 0) {
                    JsonReader reader = new JsonReader(new StringReader(data));
                    IJsonRecord record = ResourceDependency.GSON.fromJson(reader, mapping.getRecordClass());
                    ContentValues values =
                            record.toContentValues(context.getResources(), gathering);
                    context.getContentResolver().insert(commentContentUri, values);
                } else {
                    Comment comment = new Gson().fromJson(data, Comment.class);
                    addNestedComment(comment);
                }
            }
        };

        removeCommentListener = new SubscriptionEventListener() {
            @Override
            public void onEvent(String channel, String event, String data){
                if(entityId > 0) {
                    JsonReader reader = new JsonReader(new StringReader(data));
                    IJsonRecord record = ResourceDependency.GSON.fromJson(reader, mapping.getRecordClass());
                    // The comment to delete is found by the "_id" value that the mapping produces
                    // from the payload, so the payload must map to an "_id" entry.
                    long commentId = record.toContentValues(context.getResources(), gathering).getAsLong("_id");

                    context.getContentResolver().delete(commentContentUri, "_id = ?", new String[]{String.valueOf(commentId)});
                } else {
                    Comment comment = new Gson().fromJson(data, Comment.class);
                    removeNestedComment(comment);
                }

            }
        };

        Channel channel = pusherClient.getGatheringChannel();
        // With no channel yet, the listeners are still created but not bound, so a later unbind
        // finds nothing to remove.
        if(channel != null) {
            channel.bind("approved-comment", approvedCommentListener);
            channel.bind("remove-comment", removeCommentListener);
        }
    }

    public void unbindChannelEvents() {
        Channel channel = pusherClient.getGatheringChannel();

        if(channel != null) {
            channel.unbind("approved-comment", approvedCommentListener);
            channel.unbind("remove-comment", removeCommentListener);
        }
    }

    private void addNestedComment(Comment comment) {
        String resourceType = comment.getResourceType();
        long resourceId = comment.getResourceId();
        boolean alreadyStored = false;
        int commentCount = 0;
        Uri parentUri = null;
        List<Comment> renderedComments = null;
        Cursor cursor = null;
        String recentComments = null;

        // Only "post" and "photo" with positive ids have a parent row. For any other type
        // parentUri stays null, so the query and the final update are both skipped.
        if(resourceType.equals("post") && resourceId > 0) {
            parentUri = PostProvider.getContentUri(gathering.getId(), resourceId);
        } else if(resourceType.equals("photo") && resourceId > 0) {
            parentUri = PhotoProvider.getContentUri(gathering.getId(), resourceId);
        }

        if(parentUri != null) {
            cursor = context.getContentResolver().query(parentUri, new String[]{"comment_count", "recent_comments"}, null, null, null);
        }

        // With no row, commentCount stays 0 and recentComments stays null, so the code below takes
        // the empty-summary path.
        if(cursor != null && cursor.moveToFirst()) {
            commentCount = cursor.getInt(cursor.getColumnIndex("comment_count"));
            recentComments = cursor.getString(cursor.getColumnIndex("recent_comments"));
        }

        if(cursor != null) {
            cursor.close();
        }

        List<Comment> comments = getExistingComments(recentComments);

        if (comments != null && comments.size() > 0) {
            for(Comment stored: comments) {
                // Ids are compared with equals, so an event repeated for a comment already in the
                // summary is detected.
                if(comment.getId().equals(stored.getId())) {
                    alreadyStored = true;
                    break;
                }
            }

            if(!alreadyStored) {
                // Stored entries are in descending id order, so index 2 is the lowest shown. For
                // example, with stored 50,40,30: a new 25 only raises the count, while a new 45
                // drops 30 and gives 50,45,40 after sorting.
                if (comments.size() >= 3 && comment.getId() <= comments.get(2).getId()) {
                    renderedComments =  new ArrayList<Comment>(commentCount);
                    renderedComments.addAll(comments);
                    commentCount++;
                } else {
                    if (comments.size() == 3) {
                        comments.remove(2);
                    }

                    renderedComments =  new ArrayList<Comment>(commentCount);
                    renderedComments.addAll(comments);
                    commentCount++;
                    renderedComments.add(0, comment);
                }
            } else {
                // For a duplicate, both the list and the count stay as stored, so replayed events
                // don't inflate comment_count.
                renderedComments =  new ArrayList<Comment>(comments);
            }
        } else {
            // With no parsable entries, the stored count is incremented and the summary holds only
            // the new comment.
            commentCount++;
            renderedComments =  new ArrayList<Comment>(commentCount);
            renderedComments.add(0, comment);
        }

        // Sorting by descending id keeps the order that the size and index-2 checks rely on the
        // next time.
        Collections.sort(renderedComments, new SortComments());
        ContentValues values = new ContentValues(2);
        values.put("comment_count", commentCount);
        values.put("recent_comments", buildStringComments(renderedComments));

        if(parentUri != null) {
            context.getContentResolver().update(parentUri, values, null, null);
        }
    }

    private void removeNestedComment(Comment comment) {
        String resourceType = comment.getResourceType();
        long resourceId = comment.getResourceId();
        int commentCount = 0;
        Uri parentUri = null;
        Cursor cursor = null;
        String recentComments = null;

        if(resourceType.equals("post") && resourceId > 0) {
            parentUri = PostProvider.getContentUri(gathering.getId(), resourceId);
        } else if(resourceType.equals("photo") && resourceId > 0) {
            parentUri = PhotoProvider.getContentUri(gathering.getId(), resourceId);
        }

        if(parentUri != null) {
            cursor = context.getContentResolver().query(parentUri, new String[]{"comment_count", "recent_comments"}, null, null, null);
        }

        if(cursor != null && cursor.moveToFirst()) {
            commentCount = cursor.getInt(cursor.getColumnIndex("comment_count"));
            recentComments = cursor.getString(cursor.getColumnIndex("recent_comments"));
        }

        if(cursor != null) {
            cursor.close();
        }

        List<Comment> comments = getExistingComments(recentComments);
        ContentValues values = new ContentValues(2);

        if (comments != null && comments.size() > 0) {
            // Drops stored entries whose id equals the removed comment's id, then re-sorts and
            // rewrites the summary.
            for(int i = 0; i < comments.size(); i++) {
                Comment stored = comments.get(i);
                if(comment.getId().equals(stored.getId())) {
                    comments.remove(i);
                }
            }
            Collections.sort(comments, new SortComments());
            values.put("recent_comments", buildStringComments(comments));
        } else {
            // If nothing was stored, the summary column is written as null.
            values.putNull("recent_comments");
        }

        // The count is decremented even when the removed comment was not in the summary, because
        // the summary holds only a few of the parent's comments.
        commentCount--;
        values.put("comment_count", commentCount);
        if(parentUri != null) context.getContentResolver().update(parentUri, values, null, null);
    }

    // Parses entries of the form "id|name||text", separated by "|||".
    private List<Comment> getExistingComments(String recentComments) {
        // Returns null for null input. Entries without a positive id, a name and a text are
        // skipped, and a non-numeric id throws NumberFormatException. For example,
        // "9|Ann||Hi|||8|Bo||Yo" gives comments 9 and 8, while "" gives an empty list.
        List<Comment> comments = null;

        if(recentComments != null) {
            String[] commentCols = recentComments.split("\\|\\|\\|");
            comments = new ArrayList<Comment>(commentCols.length);

            for(int i = 0; i < commentCols.length; i++) {
                String[] commentItems = commentCols[i].split("\\|\\|");
                long nestedId = 0;
                String nestedText = null;
                String nestedName = null;

                if(commentItems.length > 1) {
                    String[] authorCols = commentItems[0].split("\\|");
                    nestedText = commentItems[1];

                    if(authorCols.length > 1) {
                        nestedId = Long.parseLong(authorCols[0]);
                        nestedName = authorCols[1];
                    }
                }

                if(nestedId > 0 && nestedName != null && nestedText != null) {
                    Author nestedAuthor = new Author(null, nestedName, null, null, null);
                    Comment nestedComment = new Comment(Long.valueOf(nestedId), nestedAuthor, nestedText);
                    comments.add(nestedComment);
                }
            }
        }
        return comments;
    }

    /**
     * Writes the format that getExistingComments reads, joining entries with "|||". An entry whose
     * author has no name is written without "||", so reading it back skips it. An empty list gives
     * "".
     */
    private String buildStringComments(List<Comment> comments) {
        StringBuilder recentComments = new StringBuilder();

        for(int i = 0; i < comments.size(); i++){
            Comment item = comments.get(i);
            recentComments.append(item.getId());
            recentComments.append("|");

            if(item.getAuthor() != null && item.getAuthor().getName() != null) {
                recentComments.append(item.getAuthor().getName());
                recentComments.append("||");
            }

            if(!item.getText().isEmpty()) recentComments.append(item.getText());
            if(i+1 < comments.size()){recentComments.append("|||");}
        }

        return recentComments.toString();
    }

    /**
     * Orders by comment id, largest first. CommentManager relies on this order when it trims the
     * summary.
     */
    private class SortComments implements Comparator<Comment> {
        public int compare(Comment comment1, Comment comment2) {
            return comment2.getId().compareTo(comment1.getId());
        }
    }
}
