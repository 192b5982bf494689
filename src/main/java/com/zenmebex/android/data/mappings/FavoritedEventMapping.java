/*
 * Maps a favorited-event record to a favorites row whose entity_id is the event id and whose kind
 * is fixed to "event". The row is stored through the gathering's favorite-events URI.
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.FavoriteResourceProvider;

import java.util.List;
import java.util.Map;

public class FavoritedEventMapping extends SimpleMapping {

	public FavoritedEventMapping() {
		super(Record.class);
	}

	@Override
	public Uri getContentUri(Class<? extends IJsonRecord> recordClass, Gathering gathering) {
		return FavoriteResourceProvider.getEventsContentUri(gathering.getId());
	}

	public static class Record extends EntityJsonRecord {
		Long event_id;

		@Override
		public ContentValues toContentValues(Resources resources, Gathering gathering) {
			ContentValues values = new ContentValues(3);
			values.put(BaseColumns._ID, id);
			values.put("entity_id", event_id);
			// The constant kind tells these rows apart from exhibitor favorites, which also go
			// through FavoriteResourceProvider.
			values.put("kind", "event");
			return values;
		}

		@Override
		public Map<Class<? extends IJsonRecord>, List<? extends IJsonRecord>> getAssociatedRecords() {
			return null;
		}
	}

}
