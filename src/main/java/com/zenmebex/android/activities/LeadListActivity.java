/*
 * Hosts LeadListFragment for the "leads" feature. On Android 6.0 and later it requests camera
 * permission at creation, using request code 103, since such permissions must be granted at
 * runtime there.
 */
package com.zenmebex.android.activities;

import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;

import com.zenmebex.android.fragments.LeadListFragment;
import com.zenmebex.android.util.PermissionManager;

public class LeadListActivity extends FeatureListActivity {
    public LeadListActivity() {
        super("leads");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionManager.requestCameraPermission(this, 103);
        }
    }

    @Override
    protected Class<? extends Fragment> getFragmentClass() {
        return LeadListFragment.class;
    }
}
