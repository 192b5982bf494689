package com.zenmebex.android;

import com.zenmebex.android.data.configuration.AppConfiguration;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.configuration.GatheringConfiguration;
import com.zenmebex.android.data.configuration.GatheringDesign;
import com.zenmebex.android.data.configuration.HomeFeature;
import com.zenmebex.android.data.configuration.MessagesFeature;

/**
 * A support fragment with access to the application and the active gathering.
 */
public class Fragment extends android.support.v4.app.Fragment {

    public Application getGDApplication() {
        return (Application) getActivity().getApplication();
    }

    public AppConfiguration getAppConfiguration() {
        return getGDApplication().getAppConfiguration();
    }

    public Gathering getActiveGathering() {
        return getGDApplication().getActiveGathering();
    }

    /**
     * The gathering whose data this fragment shows: the active one.
     */
    protected Gathering getGathering() {
        return getActiveGathering();
    }

    public GatheringConfiguration getGatheringConfiguration() {
        return getGathering().getConfiguration();
    }

    public GatheringDesign getGatheringDesign() {
        return getGathering().getDesign();
    }

    public HomeFeature getHomeFeature() {
        return getGatheringConfiguration().getFeatures().get("home", HomeFeature.class);
    }

    public MessagesFeature getMessagesFeature() {
        return getGatheringConfiguration().getFeatures().get("messages", MessagesFeature.class);
    }

    public int generateLoaderId() {
        return Activity.loaderIds.incrementAndGet();
    }
}
