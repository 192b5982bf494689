/*
 * Base for attendee lists whose rows also show a photo, a grid of badge images and, when the
 * gaming feature asks for it, a bar showing badges earned out of all the gathering's badges.
 * onCreate builds a BadgedAttendeeListLoader whose ColoredCursorAdapter fills in these extras in
 * bindView. onActivityCreated starts the loader, and subclasses add to the query through
 * prepareQuery. Taps on a row or on its badge grid both end in the loader's onAttendeeClicked.
 * ImageAdapter drives the badge grid, loading each URL through Universal Image Loader with a
 * per-image progress bar.
 */
package com.zenmebex.android.fragments;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenmebex.android.R;
import com.zenmebex.android.SupportListFragment;
import com.zenmebex.android.data.ColoredCursorAdapter;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.configuration.GamingFeature;
import com.zenmebex.android.data.loaders.BadgedAttendeeListLoader;
import com.zenmebex.android.data.providers.BadgeProvider;
import com.zenmebex.android.util.CursorHelper;
import com.zenmebex.android.util.UI;
import com.zenmebex.android.widget.ExpandableHeightGridView;
import com.zenmebex.android.widget.WebImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class AbstractBadgedAttendeeListFragment extends SupportListFragment {
    protected int loaderId;
    /**
     * Created in onCreate and used both as the source of the list's adapter and as the loader
     * callbacks.
     */
    protected BadgedAttendeeListLoader listLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listLoader = new BadgedAttendeeListLoader(getActivity(), getGathering()) {
            @Override
            protected SimpleCursorAdapter createAdapter(Context context, int layout) {
                return new ColoredCursorAdapter(getGatheringDesign().getColors(),
                        ATTENDEE_LIST_TEXT_COLORS, context, layout, null, ATTENDEE_DISPLAY_COLUMNS, ATTENDEE_VIEW_IDS) {
                    @Override
                    public void bindView(View view, Context context, Cursor cursor) {
                        super.bindView(view, context, cursor);
                        CursorHelper row = new CursorHelper(cursor);

                        // attendee image thumbnail
                        WebImageView image = (WebImageView) view.findViewById(R.id.attendee_list_image);
                        String photoUrl = row.getString("photo_url");
                        // A null photo URL hides the image, since row views are reused and could
                        // otherwise still show another attendee's photo.
                        if (photoUrl != null) {
                            image.setImageURL(photoUrl, null);
                            image.setVisibility(View.VISIBLE);
                        } else {
                            image.setVisibility(View.GONE);
                        }

                        // badge images
                        ExpandableHeightGridView grid = (ExpandableHeightGridView) view.findViewById(R.id.attendee_badges);
                        // badge_image_urls holds URLs separated by spaces; duplicates are dropped
                        // and first-seen order is kept, so "u1 u2 u1" gives [u1, u2].
                        String imageUrls = row.getString("badge_image_urls");
                        if (imageUrls != null) {
                            ArrayList<String> imageUrlList = new ArrayList<>();
                            for (String url : imageUrls.split(" ")) {
                                if (url != null && !imageUrlList.contains(url)) imageUrlList.add(url);
                            }
                            if (imageUrlList.size() > 0) {
                                // A new ImageAdapter is made on every bind, so a recycled row
                                // shows this attendee's badges and not the previous ones.
                                grid.setAdapter(new ImageAdapter(getActivity(), null, 0, imageUrlList));
                                final ListView list = getListView();
                                // The cursor position is captured now because the cursor moves on
                                // to other rows after this bind returns.
                                final int pos = cursor.getPosition();
                                // Turns a grid tap into a tap on this row: the list child index is
                                // the adapter position minus the first visible position, so
                                // position 12 with row 10 at the top is child 2.
                                final Runnable gridClick = () -> list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, list.getItemIdAtPosition(pos));
                                grid.setOnItemClickListener((parent, v, position, id) -> gridClick.run());
                                // Taps on the grid's empty area outside its cells are forwarded
                                // the same way.
                                grid.setOutsideItemsClickListener(gridClick::run);
                                grid.setExpanded(true);
                                // Not focusable, so the grid doesn't take focus away from the list
                                // row.
                                grid.setFocusable(false);
                                grid.setVisibility(View.VISIBLE);
                            } else {
                                grid.setVisibility(View.GONE);
                            }
                        } else {
                            grid.setVisibility(View.GONE);
                        }

                        // badge progress for gaming feature
                        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.badge_progress);
                        ProgressBar progressBarCompat = (ProgressBar) view.findViewById(R.id.badge_progress_compat);
                        TextView progressText = (TextView) view.findViewById(R.id.badge_progress_text);
                        // Below Android M the compat bar is used and the other is hidden; from M
                        // on it is the reverse, and progressBar then refers to whichever bar
                        // stays.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            progressBar.setVisibility(View.GONE);
                            progressBar = progressBarCompat;
                        } else {
                            progressBarCompat.setVisibility(View.GONE);
                        }

                        // set progress bar color & text
                        GamingFeature gamingFeature = (GamingFeature) getGatheringConfiguration()
                                .getFeatures().get("gaming");
                        // When badge progress is turned off, the whole progress container is
                        // hidden instead.
                        if (gamingFeature.getDisplayBadgeProgress()) {
                            // Every bind queries the gathering's badge provider only to count all
                            // badges, the denominator of the progress.
                            Cursor badgesCursor = getContext().getContentResolver()
                                    .query(BadgeProvider.getContentUri(getGathering().getId()), new String[]{"_id"}, null, null, null);
                            // With a null cursor or no badges, the bar and its label are hidden;
                            // the cursor is closed on both paths.
                            if (badgesCursor != null && badgesCursor.getCount() > 0) {
                                final int badgeCount = row.getInt("badge_count");
                                // Progress is the percentage of all badges the attendee holds: 3
                                // of 8 gives 37.5, rounded to 38.
                                progressBar.setProgress((int) Math.round(((float) badgeCount / (float) badgesCursor.getCount()) * 100));
                                // Plural only above one, so 1 gives "1 Badge" and 2 gives "2
                                // Badges".
                                String progressLabelText = badgeCount > 1 ? "%d Badges" : "%d Badge";
                                progressText.setText(String.format(Locale.US, progressLabelText, badgeCount));
                                badgesCursor.close();
                            } else {
                                if (badgesCursor != null) {
                                    badgesCursor.close();
                                }
                                progressBar.setVisibility(View.GONE);
                                progressText.setVisibility(View.GONE);
                            }
                            // The label color and bar colors are applied even when the bar was
                            // hidden above.
                            ColorMap colors = getGatheringDesign().getColors();
                            progressText.setTextColor(colors.getColor(ColorMap.TextColor.PRIMARY));
                            final LayerDrawable progressDrawable;
                            // From M the layered progress drawable is recolored piece by piece.
                            // The casts require a layer list whose background layer is a
                            // GradientDrawable and whose progress layer clips one. The background
                            // is filled with the design's bg color and outlined 1 dp in primary at
                            // alpha 102 (255 × 0.4). The filled part is drawn in primary at alpha
                            // 51 (255 × 0.2) with a fully transparent outline.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                progressDrawable =  (LayerDrawable) progressBar.getProgressDrawable();
                                GradientDrawable background = (GradientDrawable) progressDrawable.findDrawableByLayerId(android.R.id.background);
                                ClipDrawable progressClip = (ClipDrawable) progressDrawable.findDrawableByLayerId(android.R.id.progress);
                                background.setColor(colors.getColor("bg"));
                                background.setStroke(
                                        UI.dpToPx(getContext(), 1),
                                        UI.setColorAlpha(colors.getColor(ColorMap.TextColor.PRIMARY), (int) Math.round(255 * 0.4)));
                                // A progress layer with no inner drawable is left as it is.
                                if (progressClip.getDrawable() != null) {
                                    GradientDrawable filledProgress = (GradientDrawable) progressClip.getDrawable();
                                    filledProgress.setStroke(UI.dpToPx(getContext(), 1), UI.setColorAlpha(Color.WHITE, 0));
                                    filledProgress.setColor(UI.setColorAlpha(colors.getColor(ColorMap.TextColor.PRIMARY), (int) Math.round(255 * 0.2)));
                                }
                            } else {
                                // Below M the whole progress drawable is tinted with primary at
                                // alpha 51 through SRC_IN, which keeps each layer's shape but
                                // replaces its color.
                                progressBar.getProgressDrawable().setColorFilter(
                                        UI.setColorAlpha(colors.getColor(ColorMap.TextColor.PRIMARY), (int) Math.round(255 * 0.2)),
                                        PorterDuff.Mode.SRC_IN);
                            }
                        } else {
                            view.findViewById(R.id.badge_progress_container).setVisibility(View.GONE);
                        }
                    }
                };
            }

            @Override
            protected void prepareQuery(Bundle args, List<String> projection, List<String> selections,
                                        List<String> selectionArgs, List<String> sortOrder) {
                super.prepareQuery(args, projection, selections, selectionArgs, sortOrder);
                AbstractBadgedAttendeeListFragment.this.prepareQuery(args, projection, selections, selectionArgs, sortOrder);
            }

            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                super.onLoadFinished(loader, data);
            }
        };
        setListAdapter(listLoader.getAdapter());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The id is chosen before initLoader, which reuses an existing loader registered under the
        // same id.
        loaderId = generateLoaderId();
        //noinspection deprecation
        getLoaderManager().initLoader(loaderId, getArguments(), listLoader);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        listLoader.onAttendeeClicked(id);
    }

    protected abstract void prepareQuery(Bundle args, List<String> projection, List<String> selections,
                                         List<String> selectionArgs, List<String> sortOrder);

    /**
     * Keeps a badge cell's image and progress views in the cell's tag, so recycled cells skip
     * findViewById.
     */
    static class ViewHolder {
        ImageView imageView;
        ProgressBar progressBar;
    }

    /**
     * Adapts a plain list of badge URLs to the grid. It extends CursorAdapter but is built with a
     * null cursor; count, items, ids and views all come from the URL list. Since getView is
     * overridden, it never reaches the cursor methods newView and bindView.
     */
    private class ImageAdapter extends CursorAdapter {
        private DisplayImageOptions options;

        private LayoutInflater inflater;
        private ArrayList<String> imageUrls;

        ImageAdapter(Context context, Cursor cursor, int flags, ArrayList<String> imageUrls) {
            super(context, cursor, flags);
            inflater = LayoutInflater.from(context);
            this.imageUrls = imageUrls;

            // Images are cached in memory and on disk and decoded as RGB_565, two bytes per pixel
            // with no alpha.
            options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        }

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public String getItem(int position) {
            return imageUrls.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return null;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.badge_grid_image_item, parent, false);
                holder = new ViewHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.image);
                holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Each call starts loading for this cell, so a recycled cell gets the new URL. The
            // listener shows the cell's progress bar from 0 when loading starts and hides it on
            // success or failure. The progress callback turns bytes into a percentage, so 512 of
            // 2048 sets 25.
            ImageLoader.getInstance().displayImage(getItem(position), holder.imageView, options, new SimpleImageLoadingListener() {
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
            }, (imageUri, view, current, total) -> holder.progressBar.setProgress(Math.round(100.0f * current / total)));
            return convertView;
        }
    }
}
