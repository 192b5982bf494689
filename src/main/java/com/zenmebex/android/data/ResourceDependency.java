/*
 * Downloads one JSON resource over HTTP and stores its records through a ContentResolver.
 * load(Resources, ContentResolver) sends a GET carrying any stored ETag, and on a 200 response
 * hands the body to load(Response, ...), which clears old rows and then picks chunked array
 * loading or single-object loading from the first JSON token. Each parsed record becomes
 * ContentValues inserted at the content URI the mapping gives for its class, and associated
 * records go to their own class URIs. The gathering supplies the endpoint and the ETag store,
 * which is keyed by resource id.
 */
package com.zenmebex.android.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;

import com.zenmebex.android.Config;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.mappings.IJsonRecord;
import com.zenmebex.android.util.Log;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

public class ResourceDependency {
	final static String LOG_TAG = "org.example.gd.events.ResourceDependency";
	/**
	 * Shared Gson instance with default settings, used for every record parse in this class.
	 */
	public final static Gson GSON = new GsonBuilder().create();

	/**
	 * Optional hook: when clearResource is set, clear() calls it instead of deleting the rows of
	 * every class in recordClasses.
	 */
	public static interface ClearResource {
		public void clear(ContentResolver resolver, Gathering gathering);
	}

	final Gathering gathering;
	final String resourceId;
	public ClearResource clearResource;
	final URI resourceUri;
	final IMapping mapping;
	/**
	 * Primary record class at index 0, then the mapping's associated classes in order; clear()
	 * deletes by this list. For example, two associated classes give an array of length 3.
	 */
	final Class<? extends IJsonRecord>[] recordClasses;

	public ResourceDependency(Gathering gathering, String resourceId, URI resourceUri, IMapping mapping) {
		this.gathering = gathering;
		this.resourceId = resourceId;
		this.resourceUri = resourceUri;
		this.mapping = mapping;

		// The raw cast lets the array be copied into the wildcard-typed field, and one extra slot
		// is reserved at the front for the primary class.
		Class<IJsonRecord>[] associatedRecordClasses = (Class[]) mapping.getAssociatedRecordClasses();
		recordClasses = new Class[associatedRecordClasses.length + 1];
		recordClasses[0] = mapping.getRecordClass();
		System.arraycopy(associatedRecordClasses, 0, recordClasses, 1, associatedRecordClasses.length);
	}

	public Gathering getGathering() {
		return gathering;
	}

	public String getResourceId() {
		return resourceId;
	}

	public URI getResourceUri() {
		return resourceUri;
	}

	@Override
	public boolean equals(Object o) {
		// Identity rests on the resource id alone, matching hashCode, so two dependencies of the
		// same class with equal ids are equal whatever their URI or mapping.
		return o.getClass() == getClass() && resourceId.equals(((ResourceDependency) o).resourceId);
	}

	@Override
	public int hashCode() {
		return resourceId.hashCode();
	}

	public Class<? extends IJsonRecord>[] getRecordClasses() {
		return recordClasses;
	}

	public Class<? extends IJsonRecord> getPrimaryRecordClass() {
		return mapping.getRecordClass();
	}

	public void load(Resources res, ContentResolver resolver) {
		// Without a URI nothing is fetched and existing rows are kept.
		if (getResourceUri() == null) {
			Log.v(LOG_TAG, "No url provided for: " + getResourceId());
			return;
		}

		Response response = null;

		final Class<? extends IJsonRecord> recordClass = getPrimaryRecordClass();
		Log.v(LOG_TAG, "Loading '" + getResourceId() + "' from " + getResourceUri() + " using " + recordClass.getName());

		try {
			response = gathering.getEndpoint().get(getResourceUri(), getHeaders());
			int responseCode = response.code();
			switch (responseCode) {
				// A 304 means the stored rows are current and a 401 is skipped; neither clears
				// rows, and the finally block still closes the body.
				case HttpURLConnection.HTTP_NOT_MODIFIED:
				case HttpURLConnection.HTTP_UNAUTHORIZED:
					return;
				case HttpURLConnection.HTTP_OK:
					// The ETag is stored only after the body has loaded, so a failed load is
					// requested in full next time.
					String newEtag = response.header("ETag");

					load(response, res, resolver);
					if (newEtag != null) {
						getGathering().getETagStore().put(getResourceId(), newEtag);
					}
					return;
				// Other statuses are only logged; no rows are cleared and the stored ETag stays.
				default:
					Log.e(LOG_TAG, "Loading '" + getResourceId() + "' failed: reason unknown - " + responseCode);
			}
		} catch (IOException e) {
			Log.printStackTrace(e);
		} catch (InterruptedException ie) {
			// Restores the interrupt flag, since the sleeps in loadChunked can be interrupted
			// mid-load.
			Thread.currentThread().interrupt();
		} finally {
			if (response != null) {
				// Runs on every exit once a response exists, including the early returns and
				// exceptions.
				response.body().close();
			}
		}
	}

	public void load(final Response response, Resources res, ContentResolver resolver) throws IOException, InterruptedException {
		JsonReader reader = new JsonReader(new InputStreamReader(response.body().byteStream()));
		final Class<? extends IJsonRecord> recordClass = getPrimaryRecordClass();
		Log.v(LOG_TAG, "Loading '" + getResourceId() + "' using " + recordClass.getName());
		// peek does not consume the token, so the chosen loader still reads the opening bracket;
		// old rows are cleared only once the body is known to be an array or object, so a body of
		// any other shape leaves them in place.
		if (reader.peek() == JsonToken.BEGIN_ARRAY) {
			clear(resolver);
			loadChunked(reader, recordClass, res, resolver);
		} else if (reader.peek() == JsonToken.BEGIN_OBJECT) {
			clear(resolver);
			loadObject(reader, recordClass, res, resolver);
		} else {
			Log.e(LOG_TAG, "Loading '" + getResourceId() + "' failed: no Object or Array detected in JSON.");
		}
	}

	public void unload(ContentResolver resolver) {
		clear(resolver);
	}

	void clear(ContentResolver resolver) {
		if (clearResource != null) {
			clearResource.clear(resolver, gathering);
		} else {
			for (Class<? extends IJsonRecord> recordClass : getRecordClasses()) {
				resolver.delete(mapping.getContentUri(recordClass, gathering), null, null);
			}
		}
	}

	Map<String, String> getHeaders() {
		Map<String, String> headers = new HashMap<String, String>(1);
		String etag = getGathering().getETagStore().get(getResourceId());
		// The header is sent only when the Config.ETAGS flag is on and an earlier successful load
		// stored an ETag.
		if (Config.ETAGS && etag != null) {
			headers.put("If-None-Match", etag);
		}

		return headers;
	}

	public void loadChunked(JsonReader reader, Class<? extends IJsonRecord> recordClass, Resources res, ContentResolver resolver) throws InterruptedException, IOException {
		try {
			// Associated rows collected per class since the last flush, inserted right after each
			// chunk of primary rows.
			Map<Class<? extends IJsonRecord>, List<ContentValues>> moreValues = new HashMap<Class<? extends IJsonRecord>, List<ContentValues>>();
			int chunkCounter = 0;

			// Primary rows are buffered in chunks of 100; chunkCounter is the slot being filled.
			ContentValues[] values = new ContentValues[100];
			reader.beginArray();
			while (reader.hasNext()) {
				IJsonRecord record = GSON.fromJson(reader, recordClass);
				values[chunkCounter] = record.toContentValues(res, gathering);
				Map<Class<IJsonRecord>, List<IJsonRecord>> associatedRecords = (Map) record.getAssociatedRecords();
				if (associatedRecords != null) {
					for (Map.Entry<Class<IJsonRecord>, List<IJsonRecord>> entry : associatedRecords.entrySet()) {
						List<ContentValues> contentValues = moreValues.get(entry.getKey());
						if (contentValues == null) {
							contentValues = new ArrayList<ContentValues>();
							moreValues.put(entry.getKey(), contentValues);
						}
						for (IJsonRecord r : entry.getValue()) {
							contentValues.add(r.toContentValues(res, gathering));
						}
					}
				}

				// Flushes when the slot just filled is index 99. For example, 250 records give two
				// full inserts of 100 and a final insert of 50 below.
				if (chunkCounter == 100 - 1) {
					logResourceChunkInsert(values.length);
					resolver.bulkInsert(mapping.getContentUri(recordClass, gathering), values);

					for (Map.Entry<Class<? extends IJsonRecord>, List<ContentValues>> entry : moreValues.entrySet()) {
						resolver.bulkInsert(mapping.getContentUri(entry.getKey(), gathering), entry.getValue().toArray(new ContentValues[entry.getValue().size()]));
					}

					moreValues.clear();
					// Half-second pause between chunks; an interrupt here propagates to the caller
					// as InterruptedException.
					Thread.sleep(500);
					values = new ContentValues[100];
					chunkCounter = 0;
				} else {
					chunkCounter++;
				}
			}

			if (chunkCounter > 0) {
				// in case the number of records is not divisible by the chunk
				// size
				values = Arrays.copyOf(values, chunkCounter);
				logResourceChunkInsert(values.length);
				resolver.bulkInsert(mapping.getContentUri(recordClass, gathering), values);

				for (Map.Entry<Class<? extends IJsonRecord>, List<ContentValues>> entry : moreValues.entrySet()) {
					resolver.bulkInsert(mapping.getContentUri(entry.getKey(), gathering), entry.getValue().toArray(new ContentValues[entry.getValue().size()]));
				}

				Thread.sleep(500);
			}

			reader.endArray();
			reader.close();
		} catch (IllegalStateException ise) {
			Log.printStackTrace(ise);
			throw new IOException(ise);
		} catch (JsonIOException ex) {
			Log.printStackTrace(ex);
			throw new IOException(ex);
		} catch (JsonSyntaxException se) {
			Log.printStackTrace(se);
			throw new IOException(se);
		}
	}

	void loadObject(JsonReader reader, Class<? extends IJsonRecord> recordClass, Resources res, ContentResolver resolver) {
		// A single record goes through insert rather than bulkInsert; each associated class still
		// gets its own bulkInsert, even for an empty list.
		IJsonRecord record = GSON.fromJson(reader, recordClass);
		resolver.insert(mapping.getContentUri(recordClass, gathering), record.toContentValues(res, gathering));
		Map<Class<IJsonRecord>, List<IJsonRecord>> associatedRecords = (Map) record.getAssociatedRecords();
		if (associatedRecords != null) {
			for (Map.Entry<Class<IJsonRecord>, List<IJsonRecord>> entry : associatedRecords.entrySet()) {
				Uri uri = mapping.getContentUri(entry.getKey(), gathering);
				List<IJsonRecord> list = entry.getValue();
				ContentValues[] values = new ContentValues[list.size()];
				for (int i = 0; i < list.size(); i++) {
					values[i] = list.get(i).toContentValues(res, gathering);
				}
				resolver.bulkInsert(uri, values);
			}
		}
	}

	/**
	 * Parses one primary record and writes its values over every row at the primary URI whose id
	 * is not null; nothing is cleared or inserted, and the stream is not closed here.
	 */
	public void update(Resources res, ContentResolver resolver, InputStream in) {
		JsonReader reader = new JsonReader(new InputStreamReader(in));

		IJsonRecord record = GSON.fromJson(reader, getPrimaryRecordClass());
		resolver.update(mapping.getContentUri(getPrimaryRecordClass(), gathering), record.toContentValues(res, gathering), "id IS NOT NULL", null);
	}

	/**
	 * Empty hook, called with each chunk's size just before that chunk is inserted.
	 */
	void logResourceChunkInsert(int chunkSize) {
	}
}
