/*
 * Maps content URIs for a gathering's maps to the "maps" table. After a successful single or bulk
 * insert, it collects each row's image_url and asks the shared ImageLoader to download those
 * images right away. The insert result does not wait for the downloads, and download failures do
 * not affect it.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.net.Uri;

import com.amazonaws.util.IOUtils;
import com.zenmebex.android.widget.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class MapProvider extends AbstractProvider {
    public static String AUTHORITY = "org.ncchca.gd.events.MapProvider";
    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/maps", 1);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/maps/#", 2);
    }

    public static Uri getContentUri(long gatheringId) {
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/maps");
    }

    public static Uri getContentUri(long gatheringId, long id) {
        return ContentUris.withAppendedId(getContentUri(gatheringId), id);
    }

    @Override UriMatcher getUriMatcher() { return URI_MATCHER; }

    @Override
    long insert(int uriMatch, Uri uri, ContentValues values) {
        // Only a positive row id counts as success; on failure 0 is returned and no image is
        // requested.
        long rowId = super.insert(uriMatch, uri, values);
        if (rowId <= 0) return 0;

        List<String> imageUrls = new ArrayList<>(1);
        // Rows without an image_url value skip the prefetch entirely.
        String imageUrl = values.getAsString("image_url");

        if (imageUrl != null) {
            imageUrls.add(imageUrl);
            fetchImages(imageUrls);
        }

        return rowId;
    }

    @Override
    int bulkInsert(int uriMatch, Uri uri, ContentValues[] values) {
        // A non-positive count means nothing was stored, so no images are requested and 0 is
        // returned.
        int rows = super.bulkInsert(uriMatch, uri, values);
        if (rows <= 0) return 0;

        // The capacity is only a first guess; rows without an image_url are skipped, so the list
        // can hold fewer entries than rows.
        List<String> imageUrls = new ArrayList<>(rows);

        for (ContentValues valueSet : values) {
            String imageUrl = valueSet.getAsString("image_url");
            if (imageUrl != null) imageUrls.add(imageUrl);
        }

        fetchImages(imageUrls);

        return rows;
    }

    /**
     * Iterate on the provided list of image urls and ask the ImageLoader to fetch them all. This
     * will cause the images to be pre-fetched independently of whether their corresponding widgets
     * are loaded on screen.
     */
    void fetchImages(List<String> imageUrls) {
        // The requests are asynchronous, so the loop only queues them, and fetchImages returns
        // before any download finishes.
        ImageLoader imageLoader = ImageLoader.getInstance(getContext());

        for (String imageUrl : imageUrls) {
            imageLoader.asyncRequest(imageUrl, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) { /* swallow */ }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    /* read the response completely */
                    try {
                        // The bytes are read to the end and thrown away, so the whole image is
                        // transferred even though nothing here uses it; the finally block closes
                        // the response even if reading throws.
                        IOUtils.toByteArray(response.body().byteStream());
                    } finally {
                        response.close();
                    }
                }
            });
        }
    }

    @Override String getPrimaryTableName() { return "maps"; }
}
