/*
 * Copies one media row at the cursor's current position into public fields.
 * SocialObject.attachMedia creates these while scanning a cursor and keeps the one whose
 * socialObjectId equals its own entityId.
 */
package com.zenmebex.android.view_models;

import android.database.Cursor;

import org.jetbrains.annotations.NotNull;

public class MediaObject {
  public Long entityId;
  public Long socialObjectId;
  public Double imageAspectRatio ;
  public String originalImageUrl;
  public String smallImageUrl ;
  public String videoUrl ;

  public MediaObject(@NotNull Cursor c) {
    entityId = c.getLong(c.getColumnIndex("_id"));
    socialObjectId = c.getLong(c.getColumnIndex("social_object_id"));
    imageAspectRatio = c.getDouble(c.getColumnIndex("image_aspect_ratio"));
    originalImageUrl = c.getString(c.getColumnIndex("original_image_url"));
    smallImageUrl = c.getString(c.getColumnIndex("small_image_url"));
    videoUrl = c.getString(c.getColumnIndex("video_url"));
  }
}
