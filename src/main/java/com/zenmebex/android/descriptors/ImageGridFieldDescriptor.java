/*
 * Shows the column's space-separated image URLs as thumbnails in a grid that grows to the height
 * of its content. bindView splits the value, removes duplicates and hands the URLs to an
 * ImageAdapter. The adapter serves each URL by position and loads it through the shared
 * ImageLoader into a reused cell. A progress bar in each cell shows while loading starts, advances
 * and ends. The adapter extends CursorAdapter but gets no cursor and overrides count, item, id and
 * getView, so the URL list drives the grid.
 */
package com.zenmebex.android.descriptors;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.GatheringDesign;
import com.zenmebex.android.widget.ExpandableHeightGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class ImageGridFieldDescriptor extends FieldDescriptor {

    public ImageGridFieldDescriptor(String columnName, int viewGroupId) {
        super(columnName, R.layout.image_grid_field_descriptor, viewGroupId);
    }

    @Override
    protected void bindView(Context context, GatheringDesign design, View view, String value) {
        ExpandableHeightGridView value_view = view.findViewById(R.id.value);

        ArrayList<String> urls = new ArrayList<>();
        // Splitting on single spaces keeps first-appearance order: "a b a" becomes [a, b]; two
        // spaces in a row produce an empty string, which is kept once.
        for (String url : value.split(" ")) {
            if (url != null && !urls.contains(url)) {
                urls.add(url);
            }
        }

        if (urls.size() > 0) {
            value_view.setAdapter(new ImageAdapter(context, null, 0, urls));
            value_view.setExpanded(true);
            value_view.setFocusable(false);
            value_view.setVisibility(View.VISIBLE);
        } else {
            value_view.setVisibility(View.GONE);
        }
    }

    /**
     * Callers of getColumnName get null here, while addAndBindView reads the columnName field
     * directly, so the value still loads.
     */
    @Override public String getColumnName() {
        return null;
    }

    /**
     * Stored as the cell view's tag, so recycled cells skip the findViewById lookups.
     */
    static class ViewHolder {
        public ImageView imageView;
        public ProgressBar progressBar;
    }

    private class ImageAdapter extends CursorAdapter {

        private DisplayImageOptions options;

        private LayoutInflater inflater;
        private ArrayList<String> imageUrls;

        ImageAdapter(Context context, Cursor cr, int arg, ArrayList<String> data) {
            super(context, cr, arg);
            inflater = LayoutInflater.from(context);
            this.imageUrls = data;

            // Images are cached in memory and on disk; RGB_565 takes 2 bytes per pixel instead of
            // 4 for ARGB_8888, halving thumbnail memory but dropping alpha.
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }

        /**
         * The count comes from the URL list, since the adapter has no cursor.
         */
        public int getCount() {
            return imageUrls.size();
        }

        /**
         * Left empty because getView is overridden, so CursorAdapter never calls bindView or
         * newView.
         */
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return null;
        }

        public String getItem(int position) {
            return imageUrls.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids stay consistent only while the list is
            // unchanged.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            final ViewHolder holder;
            // A new cell is inflated only when no recycled view is offered; otherwise its holder
            // is taken back from the tag.
            if (view == null) {
                view = inflater.inflate(R.layout.badge_grid_image_item, parent, false);
                holder = new ViewHolder();
                holder.imageView = view.findViewById(R.id.image);
                holder.progressBar = view.findViewById(R.id.progress);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            ImageLoader.getInstance().displayImage(getItem(position), holder.imageView, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    // The bar is reset to zero and shown each time a load starts, because a
                    // recycled cell may still show the last image's state.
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
                    // Progress is a percentage: 50 of 200 units gives round(25.0) = 25.
                    holder.progressBar.setProgress(Math.round(100.0f * current / total));
                }
            });

            return view;
        }

    }
}
