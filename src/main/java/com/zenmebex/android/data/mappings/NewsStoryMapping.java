/*
 * Converts a news story record and its nested category terms and links into content values for
 * three providers. The story goes through toContentValues, and getAssociatedRecords hands back the
 * terms and links after stamping each one with the story id. getContentUri then sends each record
 * class to its provider, keyed by the gathering id. The display date is built from published_at by
 * ServerDateTimeFormatter, using the gathering's time zone and a localized format resource.
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;

import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.configuration.Image;
import com.zenmebex.android.data.providers.NewsStoryLinkProvider;
import com.zenmebex.android.data.providers.NewsStoryProvider;
import com.zenmebex.android.data.providers.NewsStoryTermProvider;
import com.zenmebex.android.util.TimeFormats;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsStoryMapping extends SimpleMapping {

	public NewsStoryMapping() {
		super(Record.class);
	}

	@Override
	public Class<? extends IJsonRecord>[] getAssociatedRecordClasses() {
		return new Class[] { NewsStoryTerm.class, NewsStoryLink.class };
	}

	@Override
	public Uri getContentUri(Class<? extends IJsonRecord> recordClass, Gathering gathering) {
		// Terms and links go to their own providers; any other class, including the story Record,
		// falls through to the story provider.
		if (recordClass == NewsStoryTerm.class)
			return NewsStoryTermProvider.getContentUri(gathering.getId());
		else if (recordClass == NewsStoryLink.class)
			return NewsStoryLinkProvider.getContentUri(gathering.getId());
		else
			return NewsStoryProvider.getContentUri(gathering.getId());
	}

	public static class Record extends EntityJsonRecord {

		Long feature_id;
		String title;
		String summary;
		String body;
		Image story_image;
		Boolean featured;
		String published_at;
		List<NewsStoryTerm> category_terms;
		List<NewsStoryLink> links;
		String read_at;
		String published_at_display;
		
		@Override
		public ContentValues toContentValues(Resources resources, Gathering gathering) {
			final ContentValues values = new ContentValues(14);

			values.put("_id", id);
			values.put("feature_id", feature_id);
			values.put("title", title);
			values.put("summary", summary);
			values.put("body", body);
			values.put("image_url", story_image == null ? null : story_image.getUrl());
			values.put("image_link", story_image == null ? null : story_image.getLink());
			values.put("featured", featured);
			values.put("published_at", published_at);
			// This holds the server's display string only as a default, because the block below
			// replaces it whenever published_at is present.
			values.put("published_at_display", published_at_display);
			
			List<String> searchable = new ArrayList<String>();

			if (title != null)
				searchable.add(title);
			if (summary != null)
				searchable.add(summary);

			// Joins the non-null title and summary with one space, so title "Budget" with a null
			// summary gives "Budget", and two nulls give an empty string.
			values.put("search_index", TextUtils.join(" ", searchable));
			// Lower-casing in the default locale makes a case-insensitive sort key, and a null
			// title stays null.
			values.put("sort_title", title != null ? title.toLowerCase() : null);
			values.put("read_at", read_at);
			
			// Putting the same key again replaces the earlier value. If published_at cannot be
			// parsed, the formatter returns it unchanged, so the column then holds the raw server
			// string.
			if (published_at != null) {
				values.put("published_at_display", 
						new ServerDateTimeFormatter(gathering.getTimeZone())
							.format(published_at, 
									resources.getString(TimeFormats.getFormats(gathering)
											.get(TimeFormats.FormatName.monthDayYearHourMinute))));
			}

			return values;
		}

		@Override
		public Map<Class<? extends IJsonRecord>, List<? extends IJsonRecord>> getAssociatedRecords() {
			// Null lists become empty ones, so the loops and the returned map never hold null.
			if (category_terms == null)
				category_terms = new ArrayList<NewsStoryTerm>();
			if (links == null)
				links = new ArrayList<NewsStoryLink>();
			// news_story_id is only ever set here, and toContentValues on each term and link reads
			// it, so call this method before converting the nested records.
			for (NewsStoryTerm term : category_terms) {
				term.news_story_id = id;
			}
			for (NewsStoryLink link : links) {
				link.news_story_id = id;
			}

			Map<Class<? extends IJsonRecord>, List<? extends IJsonRecord>> map = new HashMap<Class<? extends IJsonRecord>, List<? extends IJsonRecord>>();
			map.put(NewsStoryTerm.class, category_terms);
			map.put(NewsStoryLink.class, links);
			return map;
		}

	}

	/**
	 * A link row between a story and a term: the term's own id is written as term_id, next to the
	 * parent story's id, and no _id column is written.
	 */
	public static class NewsStoryTerm extends EntityJsonRecord {

		Long news_story_id;

		@Override
		public ContentValues toContentValues(Resources resources, Gathering gathering) {
			final ContentValues values = new ContentValues(2);

			values.put("news_story_id", news_story_id);
			values.put("term_id", id);

			return values;
		}

	}

	public static class NewsStoryLink extends EntityJsonRecord {

		Long news_story_id;
		String url;
		String name;
		Boolean external_browser;
		
		@Override
		public ContentValues toContentValues(Resources resources, Gathering gathering) {
			final ContentValues values = new ContentValues(5);

			values.put("_id", id);
			values.put("news_story_id", news_story_id);
			values.put("name", name);
			values.put("external_browser", external_browser);
			values.put("url", url);
			
			return values;
		}

	}

}
