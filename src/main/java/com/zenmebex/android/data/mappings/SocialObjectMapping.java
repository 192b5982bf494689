/*
 * Maps a social object record, with its nested comments and media objects, to rows of two
 * providers. getAssociatedRecords stamps each media object with the parent's id, and each comment
 * with the parent's kind and id, before returning them. getContentUri sends media objects to the
 * media provider and everything else, comments included, to the social object provider. Author
 * details are flattened into author_* columns on both social objects and comments.
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;

import com.zenmebex.android.data.IMapping;
import com.zenmebex.android.data.configuration.Author;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.MediaObjectProvider;
import com.zenmebex.android.data.providers.SocialObjectProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SocialObjectMapping implements IMapping {

	@Override
	public Class<? extends IJsonRecord> getRecordClass() {
		return Record.class;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Class<? extends IJsonRecord>[] getAssociatedRecordClasses() {
		return new Class[]{MediaObject.class, Comment.class};
	}

	@Override
	public Uri getContentUri(Class<? extends IJsonRecord> recordClass, Gathering gathering) {
		// Only MediaObject gets its own provider, so Record and Comment rows both go to the social
		// object provider.
		if (recordClass == MediaObject.class) {
			return MediaObjectProvider.getContentUri(gathering.getId());
		}
		return SocialObjectProvider.getContentUri(gathering.getId());
	}

	/**
	 * Implements IJsonRecord directly with its own id, unlike Comment and MediaObject, which
	 * extend EntityJsonRecord.
	 */
	public static class Record implements IJsonRecord {

		Long id;
		Long feature_id; 
		Long resource_id; 
		String resource_type; 
		String kind; 
		String text; 
		String title;
		String created_at;
		String short_text; 
		Integer comment_count;
		Integer like_count; 
		Boolean approved;
		Author author;
		List<Comment> comments;
		List<MediaObject> media_objects;
		
		public ContentValues toContentValues(Resources resources, Gathering gathering) {
			final ContentValues values = new ContentValues(17);
			
			values.put("_id", id);
			values.put("feature_id", feature_id);
			values.put("resource_id", resource_id);
			values.put("resource_type", resource_type);
			values.put("kind", kind);
			values.put("text", text);
			values.put("title", title);
			values.put("created_at", created_at);
			values.put("short_text", short_text);
			values.put("comment_count", comment_count);
			values.put("like_count", like_count);
			values.put("approved", approved);
			
			// Author columns are written only for non-null values, so a missing author or author
			// field leaves the key out instead of storing null. The photo URL is written whenever
			// a photo exists, even if that URL is null.
			if (author != null) {
				if (author.getId() != null)
					values.put("author_id", author.getId());
				if (author.getName() != null)
					values.put("author_name", author.getName());
				if (author.getKind() != null)
					values.put("author_kind", author.getKind());
				if (author.getLink() != null)
					values.put("author_link", author.getLink());
				if (author.getPhoto() != null)
					values.put("author_photo_url", author.getPhoto().getUrl());
			}

			return values;
		}
		
		public Map<Class<? extends IJsonRecord>, List<? extends IJsonRecord>> getAssociatedRecords() {
			final Map<Class<? extends IJsonRecord>, List<? extends IJsonRecord>> map = new HashMap<Class<? extends IJsonRecord>, List<? extends IJsonRecord>>();
			
			// Null lists are left out, so the map can be empty but is never null.
			if (media_objects != null) {
				for (MediaObject mediaObject : media_objects) {
					// This id must be set before the media objects are converted, because
					// MediaObject writes social_object_id into its row.
					mediaObject.social_object_id = id;
				}
				map.put(MediaObject.class, media_objects);
			}
			if (comments != null) {
				for (Comment comment : comments) {
					// A comment points back at its parent through the parent's kind, not its
					// resource_type, plus the parent's id. For example, a parent with kind "photo"
					// and id 42 gives each comment resource_type "photo" and resource_id 42.
					comment.resource_type = this.kind;
					comment.resource_id = this.id;
				}
				map.put(Comment.class, comments);
			}
			
			return map;
		}
	}

	/**
	 * Written to the same provider as Record, with the same columns except comment_count and
	 * like_count.
	 */
	public static class Comment extends EntityJsonRecord {

		Long feature_id; 
		Long resource_id; 
		String resource_type; 
		String kind; 
		String text; 
		String title;
		String created_at; 
		String short_text; 
		Boolean approved; 
		Author author;

		@Override
		public ContentValues toContentValues(Resources resources, Gathering gathering) {
			final ContentValues values = new ContentValues(14);
			
			values.put("_id", id);
			values.put("feature_id", feature_id);
			values.put("resource_id", resource_id);
			values.put("resource_type", resource_type);
			values.put("kind", kind);
			values.put("text", text);
			values.put("title", title);
			values.put("created_at", created_at);
			values.put("short_text", short_text);
			values.put("approved", approved);
			
			if (author != null) {
				if (author.getId() != null)
					values.put("author_id", author.getId());
				if (author.getName() != null)
					values.put("author_name", author.getName());
				if (author.getKind() != null)
					values.put("author_kind", author.getKind());
				if (author.getLink() != null)
					values.put("author_link", author.getLink());
				if (author.getPhoto() != null)
					values.put("author_photo_url", author.getPhoto().getUrl());
			}
			
			return values;
		}		
	}
	
	public static class MediaObject extends EntityJsonRecord {

		Long social_object_id;
		MediaImage image;
		MediaVideo video;
		
		@Override
		public ContentValues toContentValues(Resources resources, Gathering gathering) {
			final ContentValues values = new ContentValues(6);
			
			values.put("_id", id);
			values.put("social_object_id", social_object_id);
			// Each image and video column is written only when its value is non-null, so a media
			// object with neither an image nor a video yields just _id and social_object_id.
			if (image != null) {
				if (image.url != null)
					values.put("original_image_url", image.url);
				if (image.small_url != null)
					values.put("small_image_url", image.small_url);	
				if (image.aspect_ratio != null)
					values.put("image_aspect_ratio", image.aspect_ratio);	
			}
			if (video != null) {
				if (video.url != null)
					values.put("video_url", video.url);
			}
						
			return values;
		}
		
	    class MediaImage {
	        Double aspect_ratio;
			String url; 
			String small_url;
	    }
	    
	    class MediaVideo {
            String url; 
        }
	}
}
