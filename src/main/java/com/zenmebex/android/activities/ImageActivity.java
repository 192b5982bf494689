/*
 * Photo feature screen that shows either a grid or a pager fragment in the content area. The
 * choice comes from a saved fragment index or, failing that, from the launching intent, and it is
 * saved again so that recreation keeps it. An existing fragment is found by its class's
 * simple-name tag and reused; a new one gets the intent extras as arguments.
 */
package com.zenmebex.android.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.zenmebex.android.R;
import com.zenmebex.android.fragments.ImageGridFragment;
import com.zenmebex.android.fragments.ImagePagerFragment;

public class ImageActivity extends FeatureActivity {

    private int fragmentIndex;

    public ImageActivity() {
        super("photos", true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photos_grid_view);

        // The saved index is used only when it is greater than 0; a saved 0 falls back to the
        // intent extra, so a saved 0 with an intent extra of 3 yields 3.
        if (savedInstanceState != null &&
                savedInstanceState.getInt("com.zenmebex.android.FRAGMENT_INDEX") > 0 ) {
            fragmentIndex = savedInstanceState.getInt("com.zenmebex.android.FRAGMENT_INDEX");
        } else {
            fragmentIndex = getIntent().getIntExtra("com.zenmebex.android.FRAGMENT_INDEX", 0);
        }

        String fragmentClass;
        Fragment fragment = null;

        // Any index other than ImagePagerFragment.INDEX, including the default 0, shows the grid.
        if (fragmentIndex != ImagePagerFragment.INDEX) {
            fragmentClass = ImageGridFragment.class.getSimpleName();
            // After recreation the fragment manager may still hold the fragment under this tag,
            // and reusing it keeps its state.
            fragment = getSupportFragmentManager().findFragmentByTag(fragmentClass);
            if(fragment == null) {
                fragment = new ImageGridFragment();
                fragment.setArguments(getIntent().getExtras());
            }
        } else {
            fragmentClass = ImagePagerFragment.class.getSimpleName();
            fragment = getSupportFragmentManager().findFragmentByTag(fragmentClass);
            if(fragment == null) {
                fragment = new ImagePagerFragment();
                fragment.setArguments(getIntent().getExtras());
            }
        }

        // Replacing with the class tag is what lets the lookups above find this fragment next
        // time.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment, fragmentClass)
        .commit();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("com.zenmebex.android.FRAGMENT_INDEX", fragmentIndex);
        super.onSaveInstanceState(outState);
    }

}
