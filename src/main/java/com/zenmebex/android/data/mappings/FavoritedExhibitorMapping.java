/*
 * Maps a favorited-exhibitor record to a favorites row whose entity_id is the exhibitor id and
 * whose kind is fixed to "exhibitor". The row is stored through the gathering's
 * favorite-exhibitors URI.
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

public class FavoritedExhibitorMapping extends SimpleMapping {

	public FavoritedExhibitorMapping() {
		super(Record.class);
	}

	@Override
	public Uri getContentUri(Class<? extends IJsonRecord> recordClass, Gathering gathering) {
		return FavoriteResourceProvider.getExhibitorsContentUri(gathering.getId());
	}

	public static class Record extends EntityJsonRecord {
		Long exhibitor_id;

		@Override
		public ContentValues toContentValues(Resources resources, Gathering gathering) {
			ContentValues values = new ContentValues(3);
			values.put(BaseColumns._ID, id);
			values.put("entity_id", exhibitor_id);
			// The constant kind tells these rows apart from event favorites, which also go through
			// FavoriteResourceProvider.
			values.put("kind", "exhibitor");
			return values;
		}

		@Override
		public Map<Class<? extends IJsonRecord>, List<? extends IJsonRecord>> getAssociatedRecords() {
			return null;
		}
	}
}
