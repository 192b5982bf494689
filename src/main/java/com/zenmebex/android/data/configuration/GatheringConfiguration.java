/*
 * Holds a gathering's loaded configuration and derives two things from it: the full feature list
 * and the set of server resources to sync. onConfigurationLoaded must run first. It stores the
 * gathering, flattens the configured sections into one list, and adds a disabled placeholder for
 * each descriptor type the configuration left out. getResourceDependencies builds one dependency
 * per entry in RESOURCE_MAPPINGS using resource_urls. getDependentResources keeps the dependencies
 * that enabled features name, and getUnusedResources keeps the rest. Each derived collection is
 * built lazily on first use and then cached in a transient field without ever being rebuilt.
 */
package com.zenmebex.android.data.configuration;

import com.zenmebex.android.Application;
import com.zenmebex.android.activities.AttendeeListActivity;
import com.zenmebex.android.activities.CalendarActivity;
import com.zenmebex.android.activities.ContactListActivity;
import com.zenmebex.android.activities.CustomLinkActivity;
import com.zenmebex.android.activities.EventListActivity;
import com.zenmebex.android.activities.ExhibitorListActivity;
import com.zenmebex.android.activities.HomeActivity;
import com.zenmebex.android.activities.InfoListActivity;
import com.zenmebex.android.activities.LeadListActivity;
import com.zenmebex.android.activities.LeaderboardActivity;
import com.zenmebex.android.activities.LinkListActivity;
import com.zenmebex.android.activities.MapListActivity;
import com.zenmebex.android.activities.MemberListActivity;
import com.zenmebex.android.activities.MessageListActivity;
import com.zenmebex.android.activities.MyCreditsListActivity;
import com.zenmebex.android.activities.NewsFeedListActivity;
import com.zenmebex.android.activities.NewsStoryListActivity;
import com.zenmebex.android.activities.PageActivity;
import com.zenmebex.android.activities.PhotoListActivity;
import com.zenmebex.android.activities.PollListActivity;
import com.zenmebex.android.activities.PostListActivity;
import com.zenmebex.android.activities.PosterListActivity;
import com.zenmebex.android.activities.ProfileActivity;
import com.zenmebex.android.activities.QrActivity;
import com.zenmebex.android.activities.ScheduledEventListActivity;
import com.zenmebex.android.activities.SocialListActivity;
import com.zenmebex.android.activities.SpeakerListActivity;
import com.zenmebex.android.activities.SurveyListActivity;
import com.zenmebex.android.activities.TaskListActivity;
import com.zenmebex.android.activities.VideoListActivity;
import com.zenmebex.android.data.IMapping;
import com.zenmebex.android.data.ResourceDependency;
import com.zenmebex.android.data.mappings.AssignedEventMapping;
import com.zenmebex.android.data.mappings.AttendeeMapping;
import com.zenmebex.android.data.mappings.AttendeeProfileMapping;
import com.zenmebex.android.data.mappings.BadgeAwardMapping;
import com.zenmebex.android.data.mappings.BadgeMapping;
import com.zenmebex.android.data.mappings.CategoryMapping;
import com.zenmebex.android.data.mappings.CheckInMapping;
import com.zenmebex.android.data.mappings.CompletedTaskMapping;
import com.zenmebex.android.data.mappings.ContactMapping;
import com.zenmebex.android.data.mappings.CreditAwardMapping;
import com.zenmebex.android.data.mappings.EventMapping;
import com.zenmebex.android.data.mappings.ExhibitorMapping;
import com.zenmebex.android.data.mappings.FavoritedEventMapping;
import com.zenmebex.android.data.mappings.FavoritedExhibitorMapping;
import com.zenmebex.android.data.mappings.InfoMapping;
import com.zenmebex.android.data.mappings.LeadMapping;
import com.zenmebex.android.data.mappings.LikeMapping;
import com.zenmebex.android.data.mappings.LinkMapping;
import com.zenmebex.android.data.mappings.LocationMapping;
import com.zenmebex.android.data.mappings.MapMapping;
import com.zenmebex.android.data.mappings.MeetingMapping;
import com.zenmebex.android.data.mappings.MemberMapping;
import com.zenmebex.android.data.mappings.MemberProfileMapping;
import com.zenmebex.android.data.mappings.MessageMapping;
import com.zenmebex.android.data.mappings.NewsFeedMapping;
import com.zenmebex.android.data.mappings.NewsStoryMapping;
import com.zenmebex.android.data.mappings.NoteMapping;
import com.zenmebex.android.data.mappings.PageMapping;
import com.zenmebex.android.data.mappings.PersonalEventMapping;
import com.zenmebex.android.data.mappings.PollMapping;
import com.zenmebex.android.data.mappings.RatingsMapping;
import com.zenmebex.android.data.mappings.SpeakerMapping;
import com.zenmebex.android.data.mappings.SurveyMapping;
import com.zenmebex.android.data.mappings.SurveyResponseMapping;
import com.zenmebex.android.data.mappings.TaskMapping;
import com.zenmebex.android.data.mappings.TweetMapping;
import com.zenmebex.android.data.mappings.VideoMapping;
import com.zenmebex.android.util.Log;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This is the holder for the Features and Resources to bootstrap our client.
 */
public class GatheringConfiguration {

    /**
     * Maps each resource path the client can sync to the IMapping used for it.
     * getResourceDependencies makes exactly one dependency per key, so a resource named by a
     * feature but absent here is logged and left out of the sync. The initial capacity is only a
     * sizing hint, and the map grows as entries are added.
     */
    static final Map<String, IMapping> RESOURCE_MAPPINGS = new HashMap<String, IMapping>(36); // To compute and set what we support

    static {
        RESOURCE_MAPPINGS.put("assigned_events", new AssignedEventMapping());
        RESOURCE_MAPPINGS.put("attendees", new AttendeeMapping());
        RESOURCE_MAPPINGS.put("attendee_profile", new AttendeeProfileMapping());
        RESOURCE_MAPPINGS.put("badges",  new BadgeMapping());
        RESOURCE_MAPPINGS.put("badge_awards", new BadgeAwardMapping());
        RESOURCE_MAPPINGS.put("categories", new CategoryMapping());
        RESOURCE_MAPPINGS.put("check_ins", new CheckInMapping());
        RESOURCE_MAPPINGS.put("completed_tasks", new CompletedTaskMapping());
        RESOURCE_MAPPINGS.put("credit_awards", new CreditAwardMapping());
        RESOURCE_MAPPINGS.put("contacts", new ContactMapping());
        RESOURCE_MAPPINGS.put("events", new EventMapping());
        RESOURCE_MAPPINGS.put("exhibitors", new ExhibitorMapping());
        RESOURCE_MAPPINGS.put("favorited_events", new FavoritedEventMapping());
        RESOURCE_MAPPINGS.put("favorited_exhibitors", new FavoritedExhibitorMapping());
        RESOURCE_MAPPINGS.put("infos", new InfoMapping());
        RESOURCE_MAPPINGS.put("leads",  new LeadMapping());
        RESOURCE_MAPPINGS.put("likes",  new LikeMapping());
        RESOURCE_MAPPINGS.put("links",  new LinkMapping());
        RESOURCE_MAPPINGS.put("locations", new LocationMapping());
        RESOURCE_MAPPINGS.put("maps", new MapMapping());
        RESOURCE_MAPPINGS.put("meetings", new MeetingMapping());
        RESOURCE_MAPPINGS.put("members",  new MemberMapping());
        RESOURCE_MAPPINGS.put("member_profile", new MemberProfileMapping());
        RESOURCE_MAPPINGS.put("messages",  new MessageMapping());
        RESOURCE_MAPPINGS.put("news_feeds", new NewsFeedMapping());
        RESOURCE_MAPPINGS.put("news_stories", new NewsStoryMapping());
        RESOURCE_MAPPINGS.put("notes",  new NoteMapping());
        RESOURCE_MAPPINGS.put("pages",  new PageMapping());
        RESOURCE_MAPPINGS.put("personal_events",  new PersonalEventMapping());
        RESOURCE_MAPPINGS.put("polls", new PollMapping());
        RESOURCE_MAPPINGS.put("ratings", new RatingsMapping());
        RESOURCE_MAPPINGS.put("speakers",  new SpeakerMapping());
        RESOURCE_MAPPINGS.put("surveys",  new SurveyMapping());
        RESOURCE_MAPPINGS.put("survey_responses",  new SurveyResponseMapping());
        RESOURCE_MAPPINGS.put("tasks",  new TaskMapping());
        RESOURCE_MAPPINGS.put("tweets",  new TweetMapping());
        RESOURCE_MAPPINGS.put("videos",  new VideoMapping());
    }

    /**
     * Maps each feature type name to the feature class instantiated for it and the activity it
     * opens; a null activity class marks a type with no screen of its own. onConfigurationLoaded
     * casts each feature class here to BasicFeature and creates it reflectively, so every class
     * here needs an accessible no-argument constructor.
     */
    static final HashMap<String, FeatureDescriptor> FEATURE_DESCRIPTORS =  new HashMap<String, FeatureDescriptor>(31); // To determine which features to support

    static {
    	FEATURE_DESCRIPTORS.put("activity_feed",                         new FeatureDescriptor(SocialFeature.class, SocialListActivity.class));
        FEATURE_DESCRIPTORS.put("attendees",                             new FeatureDescriptor(AttendeesFeature.class, AttendeeListActivity.class));
        // Keyed by the enum's name field rather than a literal, so the key is the same string that
        // FeatureList.get(Feature.Type) searches for.
        FEATURE_DESCRIPTORS.put(Feature.Type.ATTENDANCE_TRACKER.name,    new FeatureDescriptor(BasicFeature.class, null));
        FEATURE_DESCRIPTORS.put("calendar",                              new FeatureDescriptor(CalendarFeature.class, CalendarActivity.class));
        FEATURE_DESCRIPTORS.put("contacts",                              new FeatureDescriptor(BasicFeature.class, ContactListActivity.class));
        FEATURE_DESCRIPTORS.put("custom_link",                           new FeatureDescriptor(CustomLinkFeature.class, CustomLinkActivity.class));
        FEATURE_DESCRIPTORS.put("events",                                new FeatureDescriptor(EventsFeature.class, EventListActivity.class));
        FEATURE_DESCRIPTORS.put("exhibitors",                            new FeatureDescriptor(ExhibitorsFeature.class, ExhibitorListActivity.class));
        FEATURE_DESCRIPTORS.put("gaming",                                new FeatureDescriptor(GamingFeature.class, LeaderboardActivity.class));
        FEATURE_DESCRIPTORS.put("home",                                  new FeatureDescriptor(HomeFeature.class, HomeActivity.class));
        FEATURE_DESCRIPTORS.put("infos",                                 new FeatureDescriptor(BasicFeature.class, InfoListActivity.class));
        FEATURE_DESCRIPTORS.put("leads",                                 new FeatureDescriptor(BasicFeature.class, LeadListActivity.class));
        FEATURE_DESCRIPTORS.put("links",                                 new FeatureDescriptor(BasicFeature.class, LinkListActivity.class));
        FEATURE_DESCRIPTORS.put("maps",                                  new FeatureDescriptor(BasicFeature.class, MapListActivity.class));
        FEATURE_DESCRIPTORS.put("meetings",                              new FeatureDescriptor(BasicFeature.class, null));
        FEATURE_DESCRIPTORS.put("members",                               new FeatureDescriptor(MembersFeature.class, MemberListActivity.class));
        FEATURE_DESCRIPTORS.put("messages",                              new FeatureDescriptor(MessagesFeature.class, MessageListActivity.class));
        FEATURE_DESCRIPTORS.put("my_credits",                            new FeatureDescriptor(MyCreditsFeature.class, MyCreditsListActivity.class));
        FEATURE_DESCRIPTORS.put("news_feeds",                            new FeatureDescriptor(BasicFeature.class, NewsFeedListActivity.class));
        FEATURE_DESCRIPTORS.put("news_stories",                          new FeatureDescriptor(NewsStoryFeature.class, NewsStoryListActivity.class));
        FEATURE_DESCRIPTORS.put("notes",                                 new FeatureDescriptor(BasicFeature.class, null));
        FEATURE_DESCRIPTORS.put("pages",                                 new FeatureDescriptor(BasicFeature.class, PageActivity.class));
        FEATURE_DESCRIPTORS.put("photos",                                new FeatureDescriptor(SocialFeature.class, PhotoListActivity.class));
        FEATURE_DESCRIPTORS.put("polls",                                 new FeatureDescriptor(BasicFeature.class, PollListActivity.class));
        FEATURE_DESCRIPTORS.put("posts",                                 new FeatureDescriptor(SocialFeature.class, PostListActivity.class));
        FEATURE_DESCRIPTORS.put("posters",                               new FeatureDescriptor(BasicFeature.class, PosterListActivity.class));
        FEATURE_DESCRIPTORS.put("profile",                               new FeatureDescriptor(ProfileFeature.class, ProfileActivity.class));
        FEATURE_DESCRIPTORS.put("schedule",                              new FeatureDescriptor(ScheduleFeature.class, ScheduledEventListActivity.class));
        FEATURE_DESCRIPTORS.put("speakers",                              new FeatureDescriptor(SpeakersFeature.class, SpeakerListActivity.class));
        FEATURE_DESCRIPTORS.put("surveys",                               new FeatureDescriptor(BasicFeature.class, SurveyListActivity.class));
        FEATURE_DESCRIPTORS.put("tasks",                                 new FeatureDescriptor(TasksFeature.class, TaskListActivity.class));
        FEATURE_DESCRIPTORS.put("videos",                                new FeatureDescriptor(VideosFeature.class, VideoListActivity.class));
        FEATURE_DESCRIPTORS.put("qr",                                    new FeatureDescriptor(QrFeature.class, QrActivity.class));
    }

    /**
     * Returns null for a type that is not registered here.
     */
    public static FeatureDescriptor getFeatureDescriptor(String featureType) {
        return FEATURE_DESCRIPTORS.get(featureType);
    }

    /**
     * Boxed so a missing value stays null; isSharingEnabled turns null into false.
     */
    Boolean sharing_enabled;
    /**
     * Sections as configured; onConfigurationLoaded merges their features into featureList and
     * drops null entries.
     */
    List<FeatureSection> feature_sections = new ArrayList<FeatureSection>();
    /**
     * Resolves resource paths to URIs; getResourceUri and getResourceDependencies use it without a
     * null check, so it must be present before they are called.
     */
    ResourceUrlMap resource_urls;

    /**
     * Set by onConfigurationLoaded and passed into every ResourceDependency; being transient, it
     * is not part of the serialized configuration.
     */
    transient Gathering gathering;
    /**
     * These caches are filled on first access and never cleared, so they keep whatever the feature
     * list and URLs were at that moment.
     */
    transient Set<ResourceDependency> dependentResources;
    transient Set<ResourceDependency> unusedResources;
    transient FeatureList featureList;
    transient Map<String, ResourceDependency> resourceDependencies;

    /**
     * Linear scan comparing each dependency's resource id with the path; the first call also
     * builds the dependent set.
     */
    public boolean isDependentResource(String resourcePath) {
        for (ResourceDependency resource : getDependentResources()) {
            if (resource.getResourceId().equals(resourcePath)) {
                return true;
            }
        }
        return false;
    }

    public Boolean isSharingEnabled() {
        return sharing_enabled != null ? sharing_enabled : false;
    }

    /**
     * @return All available/unavailable features for this gathering.
     */
    public FeatureList getFeatures() {
        // Null until onConfigurationLoaded has run.
        return featureList;
    }

    public URI getResourceUri(String resourcePath) {
        // Delegates to resource_urls and throws NullPointerException if no URL map was configured.
        return resource_urls.getUri(resourcePath);
    }

    public URI getResourceUri(String resourcePath, long id) {
        return resource_urls.getUri(resourcePath, id);
    }

    /**
     * @return The list of resources that are needed to initialize all enabled features for this gathering.
     */
    public Set<ResourceDependency> getDependentResources() {
        // For every enabled feature, each resource name it lists is looked up among all
        // dependencies; unknown names are logged and skipped instead of failing. Because the
        // result is a set, a resource needed by several features appears once: if two enabled
        // features both list "events", the set holds a single "events" dependency.
        if(dependentResources == null) {
            Map<String, ResourceDependency> resourceDependencies = getResourceDependencies();
            dependentResources = new HashSet<>(resourceDependencies.size());
            // getFeatures() is null before onConfigurationLoaded, so calling this earlier throws
            // NullPointerException.
            for (Feature feature: getFeatures().getEnabled()) {
                for (String resource : feature.getResources()) {
                    ResourceDependency dependency = resourceDependencies.get(resource);
                    if(dependency == null) {
                        Log.i("org.example.gd.events.GatheringConfiguration", "Feature '" + feature.getType() + "' depends on unsupported resource '"+ resource +"' and will not be included in the gathering sync.");
                    } else {
                        dependentResources.add(dependency);
                    }
                }
            }
        }
        return dependentResources;
    }

    public ResourceDependency getResourceDependency(String resourcePath) {        
        // Null for a path with no entry in RESOURCE_MAPPINGS.
        return getResourceDependencies().get(resourcePath);
    }

    /**
     * @return Resources needed that are NOT currently required by one of the enabled features.
     */
    public Set<ResourceDependency> getUnusedResources() {
        // Complement of the dependent set within all dependencies. Both sets draw their instances
        // from the same cached map, so contains matches the same objects. Example: with 37
        // mappings and 10 distinct resources needed by enabled features, 27 end up here.
        if(unusedResources == null) {
            Set<ResourceDependency> deps = getDependentResources();
            unusedResources = new HashSet<ResourceDependency>(getResourceDependencies().size());
            for (ResourceDependency resource : getResourceDependencies().values()) {
                if(!deps.contains(resource)) {
                    unusedResources.add(resource);
                }
            }
        }
        return unusedResources;
    }

    /**
     * @return All resources needed for this client to work.
     */
    Map<String, ResourceDependency> getResourceDependencies() {
        // One dependency per RESOURCE_MAPPINGS key, whether or not any feature is enabled. It
        // captures this.gathering when first built, so building it before onConfigurationLoaded
        // caches dependencies holding a null gathering.
        if(resourceDependencies == null) {
            resourceDependencies = new HashMap<String, ResourceDependency>(RESOURCE_MAPPINGS.size());
            for (Map.Entry<String, IMapping> entry : RESOURCE_MAPPINGS.entrySet()) {
                String key = entry.getKey();
                resourceDependencies.put(key, new ResourceDependency(this.gathering, key, getResourceUri(key), entry.getValue()));
            }
        }
        return resourceDependencies;
    }

    /**
     * Call once after the serialized fields are populated and before any feature or resource
     * query. It stores the gathering, flattens the sections, removes nulls, then fills gaps from
     * FEATURE_DESCRIPTORS. Example: if the sections configure only "home" and "events", the list
     * ends with those two followed by one disabled instance for each other descriptor key.
     */
    void onConfigurationLoaded(Application application, Gathering gathering) {
        this.gathering = gathering;
        List<Feature> features = new ArrayList<Feature>();
        for (FeatureSection sec : feature_sections) {
            // Section lists may contain null entries; they are removed just below.
            features.addAll(sec.features);
        }
        // Remove all null features as none was mapped for the specified feature in feature_sections
        features.removeAll(Collections.singleton(null));
        // Capacity is the descriptor count, which is the final size when each type appears exactly
        // once.
        this.featureList = new FeatureList(FEATURE_DESCRIPTORS.size());
        this.featureList.addAll(features);
        for (Map.Entry<String, FeatureDescriptor> descriptor : FEATURE_DESCRIPTORS.entrySet()) {
            // hasFeature matches by type, so any configured feature of a type blocks its
            // placeholder. Configured types that are absent from FEATURE_DESCRIPTORS stay in the
            // list but get no placeholder.
            if(!this.featureList.hasFeature(descriptor.getKey())) {
                FeatureDescriptor featDescript = descriptor.getValue();
                try {
                    // Reflective creation needs an accessible no-argument constructor. If creation
                    // fails, the error is only logged and that type is missing from the list, so a
                    // later FeatureList.get(type) throws IllegalArgumentException.
                    BasicFeature bf = (BasicFeature) featDescript.getFeatureClass().newInstance();
                    bf.initializeDisabledFeature(descriptor.getKey(), featDescript);
                    this.featureList.add(bf);
                } catch (InstantiationException e) {
                    Log.printStackTrace(e);
                } catch (IllegalAccessException e) {
                    Log.printStackTrace(e);
                }
            }
        }
    }

    /**
     * Feature list with lookups by id, by type, and by type plus expected class. The enabled and
     * navigation views are built on first request and never refreshed, so features added
     * afterwards do not appear in them.
     */
    public static class FeatureList extends ArrayList<Feature> {
        private FeatureList enabledFeatures;
        private FeatureList navigationFeatures;

        public FeatureList(int capacity) {
            super(capacity);
        }

        /**
         * @return the feature with the given id or null.
         */
        public Feature get(long id) {
            // Linear search where the first matching id wins; returns null rather than throwing
            // when nothing matches.
            for (Feature feat : this) {
                if(feat.getId() == id) {
                    return feat;
                }
            }
            return null;
        }

        /**
         * @return the feature with the given type
         * @throws IllegalArgumentException if the given feature type is invalid.
         */
        public Feature get(String type) {
            // Unlike get(long), a missing type is an error here rather than a null result.
            for (Feature feat : this) {
                if(feat.getType().equals(type)) {
                    return feat;
                }
            }
            throw new IllegalArgumentException("Feature '"+type+"' not supported!");
        }

        /**
         * @return the feature with the given type
         * @throws IllegalArgumentException if the given feature type is invalid.
         */
        public Feature get(Feature.Type type) {
            return get(type.name);
        }

        /**
         * @return the feature with the given type
         * @throws IllegalArgumentException if the given feature type is invalid or doesn't match the expected cls type.
         */
        public <T extends Feature> T get(String type, Class<T> cls) {
            // Throws first if the type is missing, then checks the class. Example: get("home",
            // HomeFeature.class) returns the home feature cast to HomeFeature, while a feature of
            // another class throws with its actual class in the message.
            Feature feat = get(type);
            if(cls.isInstance(feat)) {
                return cls.cast(feat);
            }
            throw new IllegalArgumentException("The feature '" + type + "' is not registered in FEATURE_DESCRIPTORS as a "
                    + cls + ". It is " + feat.getClass());
        }

        /**
         * @return the feature with the given id and type
         * @throws IllegalArgumentException if the feature doesn't match the expected cls type.
         */
        public <T extends Feature> T get(long id, String type,  Class<T> cls) {
            // get(id) may return null, and isInstance(null) is false, so an unknown id also throws
            // here; the message guards against the null.
            Feature feat = get(id);
            if(cls.isInstance(feat)) {
                return cls.cast(feat);
            }
            throw new IllegalArgumentException("The feature '" + type + "' is not registered in FEATURE_DESCRIPTORS as a "
                    + cls + ". It is " + (feat == null ? null : feat.getClass()));
        }

        /**
         * @return the features with the given ids, the order is maintained.
         */
        public FeatureList get(List<Long> ids) {
            // Ids with no match add null entries, so the result always has the same size and order
            // as ids.
            FeatureList features = new FeatureList(ids.size());
            for (Long id : ids) {
                features.add(get(id.longValue()));
            }
            return features;
        }

        public FeatureList getEnabled() {
            // Keeps only the features whose isEnabled is true, in list order.
            if(enabledFeatures == null) {
                enabledFeatures = new FeatureList(size());
                for (Feature feat : this) {
                    if(feat.isEnabled()) {
                        enabledFeatures.add(feat);
                    }
                }
            }
            return enabledFeatures;
        }

        public List<Feature> getNavigation() {
            if(navigationFeatures == null) {
                navigationFeatures = new FeatureList(size());
                // Filters the cached enabled view, so the first call also builds that cache.
                for (Feature feat : getEnabled()) {
                    if(feat.isContributeNavigation()) {
                        navigationFeatures.add(feat);
                    }
                }
            }
            return navigationFeatures;
        }
        /**
         * @return true is the list contains the given feature type
         */
        public boolean hasFeature(String featureType) {
            // Type equality only; unlike get(String), it reports absence instead of throwing.
            for (Feature feat : this) {
                if(feat.getType().equals(featureType)) {
                    return true;
                }
            }
            return false;
        }
    }
}
