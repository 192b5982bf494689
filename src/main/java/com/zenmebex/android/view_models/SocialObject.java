/*
 * Builds a feed item from a cursor row and links it with its media and comments from other
 * cursors. The constructor also turns the server timestamp into display text, keeping the original
 * in serverCreatedAt. updateLikeCount flips the like at once in memory, records a pending like row
 * and the new count through the content providers, then schedules an upload.
 */
package com.zenmebex.android.view_models;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zenmebex.android.Activity;
import com.zenmebex.android.data.providers.LikeProvider;
import com.zenmebex.android.data.providers.SocialObjectProvider;
import com.zenmebex.android.util.DateFormats;
import com.zenmebex.android.util.UploadManager;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import org.jetbrains.annotations.NotNull;

public class SocialObject {
  public Long entityId;
  public Long featureId;
  public String kind;
  public String resourceType;
  public Long resourceId;
  public Boolean allowLikes = true;


  public String authorImageUrl;
  public Long authorId;
  public String authorKind;
  public String authorName;
  public String authorLink;

  public ArrayList<SocialObject> comments = new ArrayList<SocialObject>(0);
  public ArrayList<MediaObject> mediaObjects = new ArrayList<MediaObject>(0);

  public String title;
  public String createdAt;
  public String shortText;
  public String text;

  public Integer commentCount;
  public Integer likeCount;

  public Boolean approved;
  public Boolean liked;

  public String serverCreatedAt;

  public SocialObject(@NotNull Cursor c) {
    entityId = c.getLong(c.getColumnIndex("_id"));
    featureId = c.getLong(c.getColumnIndex("feature_id"));
    kind = c.getString(c.getColumnIndex("kind"));

    resourceId = c.getLong(c.getColumnIndex("resource_id"));
    resourceType = c.getString(c.getColumnIndex("resource_type"));

    authorImageUrl = c.getString(c.getColumnIndex("author_photo_url"));
    authorId = c.getLong(c.getColumnIndex("author_id"));
    authorKind = c.getString(c.getColumnIndex("author_kind"));
    authorName = c.getString(c.getColumnIndex("author_name"));
    authorLink = c.getString(c.getColumnIndex("author_link"));

    title = c.getString(c.getColumnIndex("title"));
    createdAt = c.getString(c.getColumnIndex("created_at"));
    shortText = c.getString(c.getColumnIndex("short_text"));
    text = c.getString(c.getColumnIndex("text"));
    commentCount = c.getInt(c.getColumnIndex("comment_count"));

    likeCount = c.getInt(c.getColumnIndex("like_count"));
    // Integer flags become booleans: any positive value counts as true, and zero or a negative
    // value as false.
    approved = c.getInt(c.getColumnIndex("approved")) > 0;
    liked = c.getInt(c.getColumnIndex("liked")) > 0;

    if (createdAt != null) {
      serverCreatedAt = createdAt;
      long createdAtMillis = DateFormats.getDateInMillis(createdAt, DateFormats.getServerFormat());
      long hoursAgo = DateFormats.getHoursAgo(createdAtMillis);
      // Items at least four hours old show an absolute time in the h:mm a - d MMM yyyy pattern,
      // while newer ones show relative text, so an item from two hours back goes through
      // getTimeAgo. If parsing fails, createdAt keeps the raw server string.
      if (hoursAgo >= 4) {
        try {
          createdAt = DateFormats.parseAndFormat(DateFormats.getServerFormat(), createdAt, "h:mm a - d MMM yyyy");
        } catch (ParseException ignored) {
        }
      } else {
        createdAt = DateFormats.getTimeAgo(createdAtMillis);
      }
    }
  }

  /**
   * Function used to tie the social object with their media objects.
   *
   * @param c Cursor object containing a list of media object rows.
   */
  public void attachMedia(@NotNull Cursor c) {
    // Rewinds to before the first row so the scan covers every row, wherever the cursor was left.
    c.moveToPosition(-1);
    while (c.moveToNext()) {
      MediaObject part = new MediaObject(c);
      if (entityId != null && entityId.equals(part.socialObjectId)) {
        mediaObjects.add(part);
        // Stops at the first match, so each call adds at most one media object, and calling again
        // appends another copy.
        break;
      }
    }
  }

  /**
   * Function used to tie the social object with their comments.
   *
   * @param c Cursor object containing a list of comment rows.
   */
  public void attachComments(@NotNull Cursor c) {
    c.moveToPosition(-1);
    while (c.moveToNext()) {
      SocialObject comment = new SocialObject(c);
      // A comment belongs to this item when its resourceId equals this entityId and its
      // resourceType equals this kind. Every match is appended, and the list is not cleared
      // between calls.
      if (entityId != null && entityId.equals(comment.resourceId) && kind.equals(comment.resourceType)) {
        comments.add(comment);
      }
    }
  }

  /**
   * This function is used to optimistically update the like count for view and mark like to be saved in local database and be
   * uploaded later.
   */
  public void updateLikeCount(Context context) {
    Date date = new Date();
    String dateString = DateFormats.getServerFormat().format(date);

    ContentValues values = new ContentValues(4);
    values.put("dirty_at", dateString);
    values.put("entity_id", entityId);
    values.put("kind", kind);
    // For example, liked with likeCount 3 becomes unliked with 2 and removed_at set to now, and
    // unliked with 3 becomes liked with 4 and removed_at null.
    if (liked && likeCount > 0) {
      likeCount -= 1;
    } else {
      likeCount += 1;
    }

    if (liked) {
      liked = false;
      values.put("removed_at", dateString);
    } else {
      liked = true;
      values.putNull("removed_at");
    }

    // The context must be a com.zenmebex.android.Activity, which supplies the active gathering id
    // that scopes both provider URIs.
    Activity activity = (Activity) context;
    ContentResolver resolver = context.getContentResolver();
    long gatheringId = activity.getGDApplication().getActiveGathering().getId();
    resolver.insert(LikeProvider.getContentUri(gatheringId), values);

    ContentValues socialObjectUpdateValues = new ContentValues(1);
    socialObjectUpdateValues.put("like_count", likeCount);
    // Only like_count is rewritten, on the row matching both this entityId and this kind.
    resolver.update(SocialObjectProvider.getContentUri(gatheringId), socialObjectUpdateValues,
        "_id = ? AND kind = ?", new String[] { String.valueOf(entityId), kind });

    UploadManager.scheduleUpload(context);
  }
}
