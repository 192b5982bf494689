/*
 * Profile screen variant that shows only the no-profile layout and does no field setup or profile
 * loading.
 */
package com.zenmebex.android.fragments;

import com.zenmebex.android.R;

public class NoProfileFragment extends ProfileFragment {


    @Override
    int getLayout() {
        return R.layout.no_profile_view;
    }

    @Override
    void setupFieldDescriptors() {

    }

    @Override
    void initializeProfileLoader() {

    }
}
