/*
 * Base class for image list fragments that open a full-screen pager. Subclasses must assign
 * listView before onResume, because onResume attaches a PauseOnScrollListener to it.
 * startImagePagerActivity sends the pager fragment index, start position and URL list to
 * ImageActivity under the Extra keys.
 */
package com.zenmebex.android.fragments;

import android.content.Intent;
import android.widget.AbsListView;

import com.zenmebex.android.Fragment;
import com.zenmebex.android.activities.ImageActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;

abstract public class ImageListBaseFragment extends Fragment {
    protected AbsListView listView;

    @Override
    public void onResume() {
        super.onResume();
        applyScrollListener();
    }

    protected void startImagePagerActivity(ArrayList<String> imageUrls, int position) {
        Intent intent = new Intent(getActivity(), ImageActivity.class);
        intent.putExtra(Extra.FRAGMENT_INDEX, ImagePagerFragment.INDEX);
        intent.putExtra(Extra.IMAGE_POSITION, position);
        intent.putExtra(Extra.IMAGE_URLS, imageUrls);
        startActivity(intent);
    }

    private void applyScrollListener() {
        // The flags keep loading during normal scrolls and pause it during flings.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
    }

    /**
     * Intent extra keys shared by the sender here and ImagePagerFragment, which reads them.
     */
    public static class Extra {
        public static final String FRAGMENT_INDEX = "com.zenmebex.android.FRAGMENT_INDEX";
        public static final String IMAGE_POSITION = "com.zenmebex.android.IMAGE_POSITION";
        public static final String IMAGE_URLS = "com.zenmebex.android.IMAGE_URLS";
    }
}
