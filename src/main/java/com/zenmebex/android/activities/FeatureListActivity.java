/*
 * Base for feature screens made of a single fragment, with autotracking always on. The subclass
 * names the fragment class, and onCreate places it in a LinearLayout container that has a fixed
 * id, tagging it "<featureType>_fragment". It adds the fragment only if none with that tag exists
 * yet, so a recreated screen keeps the fragment the framework restored.
 */
package com.zenmebex.android.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.zenmebex.android.R;

public abstract class FeatureListActivity extends FeatureActivity {

    public FeatureListActivity(String featureType) {
        super(featureType, true);
    }

    public FeatureListActivity(long featureId, String featureType) {
        super(featureId, featureType, true);
    }

    protected abstract Class<? extends Fragment> getFragmentClass();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout view = new LinearLayout(this);
        view.setId(R.id.list_fragment_view);
        setContentView(view);

        try {
            FragmentManager fragmentManager = getFragmentManager();
            // newInstance needs a public no-argument constructor; any failure here or in the
            // transaction is rethrown unchecked and stops the activity. The instance is discarded
            // when the tag check finds an existing fragment.
            Fragment fragment = getFragmentClass().newInstance();
            String tag = featureType + "_fragment";
            // After recreation the framework has already restored the tagged fragment into the
            // container, and adding another would stack a duplicate list.
            if (fragmentManager.findFragmentByTag(tag) == null) {
                fragmentManager.beginTransaction().add(R.id.list_fragment_view, fragment, tag).commit();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }

        setContentView(view);
    }

}
