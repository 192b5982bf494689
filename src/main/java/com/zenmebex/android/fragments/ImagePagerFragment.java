/*
 * Shows images full screen in a ViewPager, with one page per URL. onCreateView copies the URL list
 * from the arguments and jumps to the given start position. Pages are built lazily in
 * instantiateItem, and each starts an ImageLoader request with a spinner. A failed load shows a
 * toast naming the failure type. The adapter saves no state of its own, so a re-created fragment
 * rebuilds the pager from its arguments.
 */
package com.zenmebex.android.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zenmebex.android.Fragment;
import com.zenmebex.android.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class ImagePagerFragment extends Fragment {
    public static final int INDEX = 2;

    /**
     * Filled once in onCreateView and read by the adapter's getCount and getItem.
     */
    private final ArrayList<String> imageUrls = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list is read untyped, and each element is cast to String as it is copied into the
        // field.
        ArrayList imageUrls = getArguments().getParcelableArrayList(ImageListBaseFragment.Extra.IMAGE_URLS);
        // Without a position argument the pager opens on the first image.
        int pagerPosition = getArguments().getInt(ImageListBaseFragment.Extra.IMAGE_POSITION, 0);

        for (Object url : imageUrls) {
            this.imageUrls.add((String)url);
        }


        View rootView = inflater.inflate(R.layout.image_pager_fragment, container, false);
        ViewPager pager = (ViewPager) rootView.findViewById(R.id.pager);
        pager.setAdapter(new ImageAdapter(getActivity()));
        // The adapter is set before the current item, so the start position refers to the loaded
        // list.
        pager.setCurrentItem(pagerPosition);
        return rootView;
    }

    private class ImageAdapter extends PagerAdapter {

        private LayoutInflater inflater;
        private DisplayImageOptions options;

        ImageAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);

            // Each request clears the view first, caches only on disk, stretches the image to the
            // view's exact size, follows EXIF orientation and fades in over 300 ms.
            this.options = new DisplayImageOptions.Builder()
                    .resetViewBeforeLoading(true)
                    .cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .considerExifParams(true)
                    .displayer(new FadeInBitmapDisplayer(300))
                    .build();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page's root view, returned by instantiateItem, is removed when the pager
            // discards it.
            container.removeView((View) object);
        }

        @Override
        public int getCount() { return imageUrls.size(); }

        public String getItem(int position) { return imageUrls.get(position); }

        /**
         * Inflates a page, starts its image load, adds it to the container and returns the view
         * itself as the page's key object.
         */
        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            View imageLayout = inflater.inflate(R.layout.pager_image_item, view, false);
            ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
            final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);

            ImageLoader.getInstance().displayImage(getItem(position), imageView, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    spinner.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    String message = null;
                    // The failure type becomes a short toast message.
                    switch (failReason.getType()) {
                        case IO_ERROR:
                            message = "Input/Output error";
                            break;
                        case DECODING_ERROR:
                            message = "Image can't be decoded";
                            break;
                        case NETWORK_DENIED:
                            message = "Downloads are denied";
                            break;
                        case OUT_OF_MEMORY:
                            message = "Out Of Memory error";
                            break;
                        case UNKNOWN:
                            message = "Unknown error";
                            break;
                    }
                    Toast.makeText(view.getContext(), message, Toast.LENGTH_SHORT).show();

                    spinner.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    spinner.setVisibility(View.GONE);
                }

            });

            view.addView(imageLayout, 0);
            return imageLayout;
        }

        /**
         * A page matches its key because the key is the page view itself.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) { return view.equals(object); }

        /**
         * Nothing is restored, and the pager relies on the arguments read in onCreateView.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {}

        @Override
        public Parcelable saveState() { return null; }
    }
}
