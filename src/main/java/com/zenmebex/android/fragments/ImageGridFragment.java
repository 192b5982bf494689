/*
 * Shows approved photos for a set of features as a grid of thumbnails, and tapping one opens the
 * full-size pager at that photo. A CursorLoader queries MediaObjectProvider for the active
 * gathering and filters rows through a subquery on social_objects. onLoadFinished turns the rows
 * into two parallel URL lists, small and large, and the adapter draws from those lists rather than
 * from the cursor. The lists are kept in the instance state so a re-created fragment starts with
 * them filled. Item clicks pass the large list and the clicked position to
 * startImagePagerActivity.
 */
package com.zenmebex.android.fragments;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zenmebex.android.R;
import com.zenmebex.android.data.providers.MediaObjectProvider;
import com.zenmebex.android.util.CursorHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

/**
 * Displays images as a grid.
 */
public class ImageGridFragment extends ImageListBaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    static final String LARGE_IMAGE_URLS = "LARGE_IMAGE_URLS";
    static final String SMALL_IMAGE_URLS = "SMALL_IMAGE_URLS";
    public static final int INDEX = 1;

    /**
     * Feature ids come from the fragment arguments and are joined with commas into the SQL IN
     * list; for example, {"4","7"} becomes IN (4,7).
     */
    String[] featureIds = new String[0];

    ImageAdapter adapter;

    /**
     * Entries are only added in pairs, in cursor order; a missing URL takes the row's other one, and
     * a row whose small URL is already present is skipped. The grid and the pager index these lists
     * by position.
     */
    private ArrayList<String> smallImageUrls = new ArrayList<>();
    private ArrayList<String> largeImageUrls = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restored lists replace the empty ones, and onLoadFinished later skips any small URL
        // already present, so restored entries are not added twice.
        if (savedInstanceState != null) {
            ArrayList<String> smallImages = savedInstanceState.getStringArrayList(SMALL_IMAGE_URLS);
            if (smallImages != null) {
                this.smallImageUrls = smallImages;
            }

            ArrayList<String> largeImages = savedInstanceState.getStringArrayList(LARGE_IMAGE_URLS);
            if (largeImages != null) {
                this.largeImageUrls = largeImages;
            }
        }

        if (getArguments() != null && getArguments().containsKey("featureIds")) {
            this.featureIds = getArguments().getStringArray("featureIds");
        }

        View rootView = inflater.inflate(R.layout.image_grid_fragment, container, false);
        listView = (GridView) rootView.findViewById(R.id.grid);
        // The adapter starts with no cursor, and its item count comes from smallImageUrls.
        adapter = new ImageAdapter(getActivity(), null, 0);
        ((GridView) listView).setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Both lists are appended together, so the grid position is also the index of the
                // matching large URL.
                startImagePagerActivity(largeImageUrls, position);
            }
        });

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The loader id comes from generateLoaderId.
        getLoaderManager().initLoader(generateLoaderId(), null, this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Both lists are written before super so they are saved with the rest of the fragment
        // state.
        outState.putStringArrayList(SMALL_IMAGE_URLS, this.smallImageUrls);
        outState.putStringArrayList(LARGE_IMAGE_URLS, this.largeImageUrls);

        super.onSaveInstanceState(outState);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only media rows are kept whose social object is approved, is of kind photo and belongs
        // to one of the given features.
        String selectionClause =
                String.format(
                        "social_object_id IN "
                                + "(SELECT _id FROM social_objects "
                                + "WHERE approved = 1 "
                                + "AND kind = 'photo'"
                                + " AND feature_id IN (%s))",
                        TextUtils.join(",", featureIds)
                );

        // The query selects all columns, with the highest _id first.
        return new CursorLoader(
                getActivity(),
                MediaObjectProvider.getContentUri(getGDApplication().getActiveGathering().getId()),
                new String[]{"*"},
                selectionClause,
                null,
                "_id DESC"
        );
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Each row adds one pair of URLs. A missing URL borrows the other one; for example, a null
        // small URL with original "b" stores "b" in both lists. A row with both URLs null is
        // skipped, and duplicates are judged by the small URL only.
        while (cursor.moveToNext()) {
            CursorHelper row = new CursorHelper(cursor);
            String url = row.getString("small_image_url");
            String largeUrl = row.getString("original_image_url");
            if (url == null) url = largeUrl;
            if (largeUrl == null) largeUrl = url;
            if (url != null && !this.smallImageUrls.contains(url)) {
                this.smallImageUrls.add(url);
                this.largeImageUrls.add(largeUrl);
            }
        }
        // A non-null cursor makes swapCursor notify the grid, which then redraws from the updated
        // lists.
        adapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The URL lists are kept, so the grid still counts their entries.
        adapter.swapCursor(null);
    }


    /**
     * Grid adapter backed by the collected small image URLs rather than the cursor rows.
     */
    private class ImageAdapter extends CursorAdapter {

        /**
         * Options shared by every cell: memory and disk caching, EXIF-aware orientation, and
         * RGB_565, which uses 2 bytes per pixel instead of 4 for ARGB_8888.
         */
        private DisplayImageOptions options;
        private LayoutInflater inflater;

        ImageAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);

            this.inflater = LayoutInflater.from(context);

            this.options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }

        /**
         * The count comes from the URL list instead of the cursor, so the grid shows one cell per
         * collected URL.
         */
        @Override
        public int getCount() { return smallImageUrls.size(); }

        @Override
        public String getItem(int position) { return smallImageUrls.get(position); }

        /**
         * The id is the position, which is what the click listener receives as the list index.
         */
        @Override
        public long getItemId(int position) { return position; }

        /**
         * getView is overridden directly, so newView and bindView are never reached. A recycled
         * view reuses its ViewHolder from the tag, and each call starts a load of that position's
         * small URL.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            View view = convertView;
            if (view == null) {
                view = this.inflater.inflate(R.layout.grid_image_item, parent, false);
                holder = new ViewHolder();
                holder.imageView = (ImageView) view.findViewById(R.id.image);
                holder.progressBar = (ProgressBar) view.findViewById(R.id.progress);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // The progress bar is reset to 0 and shown when loading starts, and hidden when
            // loading fails or completes.
            ImageLoader.getInstance()
                    .displayImage(getItem(position), holder.imageView, this.options, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            holder.progressBar.setProgress(0);
                            holder.progressBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            holder.progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            holder.progressBar.setVisibility(View.GONE);
                        }
                    }, new ImageLoadingProgressListener() {
                        @Override
                        public void onProgressUpdate(String imageUri, View view, int current, int total) {
                            // The progress becomes a percentage; for example, 512 of 2048 bytes
                            // gives 25.
                            holder.progressBar.setProgress(Math.round(100.0f * current / total));
                        }
                    });

            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // ViewHolders are created in each item's getView(), so this isn't needed
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Views are created in each item's getView(), so this isn't needed
            return null;
        }
    }

    /**
     * Holds the two child views so findViewById runs only once per inflated cell.
     */
    static class ViewHolder {
        ImageView imageView;
        ProgressBar progressBar;
    }
}
