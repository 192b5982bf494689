/*
 * Models the whole app configuration as the loader's Gson reads it, with snake_case fields
 * matching the JSON keys. Gatherings arrive grouped in sections. getGatherings flattens them once
 * and caches the list, and the id lookups, the home filter and onConfigurationLoaded all read that
 * list. URL strings are parsed into URIs only when first asked for and kept in transient fields.
 * Optional Boolean flags read as false when absent.
 */
package com.zenmebex.android.data.configuration;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zenmebex.android.Application;
import com.zenmebex.android.Config;
import com.zenmebex.android.util.Log;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public class AppConfiguration {

    final static String LOG_TAG = "org.ncchca.gd.events.GatheringConfiguration";
    public final static String ACTION_CHANGED = AppConfiguration.class.getCanonicalName() +
            ".ACTION_CHANGED";

    public final static String ACTION_LOADED = AppConfiguration.class.getCanonicalName() +
            ".ACTION_LOADED";

    List<AnalyticsAccount> analytics_accounts;
    List<GatheringSection> sections;
    List<OAuthProvider> oauth_providers;
    String app_lead_header;
    String app_lead_url;
    AppDesign design;
    Boolean display_authentication;
    String name;
    String gathering_list_button_label;
    Image banner_image;
    Boolean authentication_required;
    String authentication_url;
    String authentication_support_url;
    String password_request_help;
    String password_request_url;
    String credit_awards_email_report_url;
    String icon_set_url;

    /**
     * Flattened list of every section's gatherings, filled by the first getGatherings call. If the
     * JSON itself supplies a gatherings list, that list is used as it is and sections are never
     * read.
     */
    List<Gathering> gatherings;

    private String mobile_url_scheme;

    MediaUpload media_upload;

    /**
     * Parsed forms of the URL strings, filled lazily by their getters. Because they are transient,
     * Gson neither reads nor writes them, so a freshly parsed or cached configuration starts with
     * all of them null.
     */
    transient URI authenticationUri;
    transient URI authenticationSupportUri;
    transient URI passwordRequestUri;
    transient URI creditAwardsEmailReportUrl;
    transient URI appLeadUri;

    public List<AnalyticsAccount> getAnalyticsAccounts() {
        return analytics_accounts;
    }
    public AppDesign getAppDesign() {
        return design;
    }

    /**
     * Precondition: sections holds at least one section, and its first section holds at least one
     * gathering, or the get(0) calls throw. This reads sections directly and bypasses the
     * flattened list.
     */
    public Gathering getFirstGathering() {
        return sections.get(0).gatherings.get(0);
    }

    public List<GatheringSection> getGatheringSections() {
        return sections;
    }

    /**
     * Example: sections [A: g1, g2] and [B: g3] give [g1, g2, g3] in section order. Later calls
     * return the same stored list, so changes to sections after the first call are not reflected.
     */
    public List<Gathering> getGatherings() {
        if (gatherings != null) {
            return gatherings;
        }
        else {
            List<Gathering> gatherings = new ArrayList<Gathering>();
            for (GatheringSection section : sections) {
                gatherings.addAll(section.gatherings);
            }

            this.gatherings = gatherings;

            return this.gatherings;
        }
    }

    /**
     * Keeps the order of getGatherings and includes only gatherings whose id is in
     * home_gathering_ids. When that list is absent, the result is empty.
     */
    public List<Gathering> getHomeGatherings() {
        List<Gathering> homeGatherings = new ArrayList<>(getGatherings().size());

        for (Gathering gathering : getGatherings()) {
            if (isHomeGathering(gathering)) {
                homeGatherings.add(gathering);
            }
        }

        return homeGatherings;
    }

    /**
     * Linear scan of the flattened list. Unlike getGathering(long), it reports a missing id as
     * false instead of throwing.
     */
    public Boolean hasGathering(long gatheringId) {
        if (getGatherings() != null) {
            for (Gathering gathering : getGatherings()) {
                if (gathering.getId() == gatheringId) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True only when the build-time Config flag is on and the configuration lists at least one
     * account. An empty list counts as disabled.
     */
    public Boolean isAnalyticsEnabled() {
        return Config.ANALYTICS_ENABLED && analytics_accounts != null && analytics_accounts.size() > 0;
    }

    public Boolean isAuthenticationRequired() {
        return authentication_required != null ? authentication_required : false;
    }

    /**
     * Parses the string once and reuses the URI. A missing or empty string gives null. A malformed
     * one is logged and also gives null, and because the cache stays null it is parsed again on
     * the next call. The other URI getters below follow the same pattern.
     */
    public URI getAuthenticationUri() {
        if (authenticationUri == null && !TextUtils.isEmpty(authentication_url)) {
            try {
                authenticationUri = new URI(authentication_url);
            } catch (URISyntaxException e) {
                Log.e(LOG_TAG, "Authentication URL is malformed: '" + authentication_url + "'.");
            }
        }

        return authenticationUri;
    }

    public URI getAuthenticationSupportUri() {
        if (authenticationSupportUri == null && !TextUtils.isEmpty(authentication_support_url)) {
            try {
                authenticationSupportUri = new URI(authentication_support_url);
            } catch (URISyntaxException e) {
                Log.e(LOG_TAG, "Authentication Support URL is malformed: '" + authentication_support_url + "'.");
            }
        }

        return authenticationSupportUri;
    }

    public String getPasswordRequestHelp() {
        return password_request_help;
    }

    public URI getPasswordRequestUrl() {
        if (passwordRequestUri == null && !TextUtils.isEmpty(password_request_url)) {
            try {
                passwordRequestUri = new URI(password_request_url);
            } catch (URISyntaxException e) {
                Log.e(LOG_TAG, "Password Request URL is malformed: '" + password_request_url + "'.");
            }
        }

        return passwordRequestUri;
    }

    public URI getCreditAwardsEmailReportUrl() {
        if (creditAwardsEmailReportUrl == null && !TextUtils.isEmpty(credit_awards_email_report_url)) {
            try {
                creditAwardsEmailReportUrl = new URI(credit_awards_email_report_url);
            } catch (URISyntaxException e) {
                Log.e(LOG_TAG, "Credit Awards Email Report URL is malformed: '" + credit_awards_email_report_url + "'.");
            }
        }

        return creditAwardsEmailReportUrl;
    }

    String notification_registration_url;
    transient URI notificationRegistrationUri;

    public URI getNotificationRegistrationUri() {
        if (notificationRegistrationUri == null && !TextUtils.isEmpty(notification_registration_url)) {
            try {
                notificationRegistrationUri = new URI(notification_registration_url);
            } catch (URISyntaxException e) {
                Log.e(LOG_TAG, "Notification Registration URL is malformed: '" + notification_registration_url + "'.");
            }
        }

        return notificationRegistrationUri;
    }

    /**
     * Turns each literal <br/> into a newline, so "Join<br/>us" becomes "Join\nus". Any other
     * markup is left as it is.
     */
    public String getAppLeadHeader() {
        return app_lead_header.replace("<br/>", "\n");
    }

    public URI getAppLeadUri() {
        if (appLeadUri == null && !TextUtils.isEmpty(app_lead_url)) {
            try {
                appLeadUri = new URI(app_lead_url);
            } catch (URISyntaxException e) {
                Log.e(LOG_TAG, "App Lead URL is malformed: '" + app_lead_url + "'.");
            }
        }

        return appLeadUri;
    }

    public MediaUpload getMediaUpload() {
        return media_upload;
    }

    String terms_of_service_url;
    transient URI termsOfServiceURI;

    public URI getTermsOfServiceURI() {
        if (termsOfServiceURI == null && !TextUtils.isEmpty(terms_of_service_url)) {
            try {
                termsOfServiceURI = new URI(terms_of_service_url);
            } catch (URISyntaxException e) {
                Log.e(LOG_TAG, "Terms Of Service URL is malformed: '" + terms_of_service_url + "'.");
            }
        }

        return termsOfServiceURI;
    }

    String android_sender_id;
    public String getSenderId() {
        return android_sender_id;
    }

    /**
     * Reads the long extra "gathering_id". A value of 0, which is also the default when the key is
     * missing, means no gathering and returns null. A non-zero id that matches nothing still
     * throws from getGathering(long).
     */
    public Gathering getGathering(Bundle extras) {
        if (extras == null) {
            return null;
        }
        else {
            long gatheringId = extras.getLong("gathering_id", 0);

            if (gatheringId == 0) {
                return null;
            }
            else {
                return getGathering(gatheringId);
            }
        }
    }

    /**
     * Returns the first gathering with this id. It throws IllegalArgumentException when none
     * matches, so callers unsure of an id can check hasGathering first.
     */
    public Gathering getGathering(long gatheringId) {
        if (getGatherings() != null) {
            for (Gathering gathering : getGatherings()) {
                if (gathering.getId() == gatheringId) {
                    return gathering;
                }
            }
        }
        throw new IllegalArgumentException("No " + Gathering.class.getCanonicalName() + " found having id <" + gatheringId + ">.");
    }

    List<Long> home_gathering_ids;

    /**
     * A gathering counts as home only when home_gathering_ids is present and contains its id. When
     * the list is missing, every gathering is non-home.
     */
    public boolean isHomeGathering(Gathering gathering) {
        return home_gathering_ids != null &&
                home_gathering_ids.contains(gathering.getId());
    }

    Boolean multi_gathering;

    public Boolean isMultiGathering() {
        return multi_gathering != null ? multi_gathering : false;
    }

    public Boolean displayAuthentication() {
        return display_authentication != null ? display_authentication : false;
    }

    public String getGatheringListButtonLabel() {
        return gathering_list_button_label;
    }

    public String getApplicationSetIconUrl() {
        return icon_set_url;
    }

    public Image getBannerImage() {
        return banner_image;
    }

    /**
     * The loader calls this each time it installs a configuration, so every gathering receives the
     * application and this configuration.
     */
    void onConfigurationLoaded(Application application) {
        for (Gathering gathering : getGatherings()) {
            gathering.onConfigurationLoaded(application, this);
        }
    }

    public Boolean isOAuthRequested() {
        return oauth_providers != null && !oauth_providers.isEmpty();
    }

    public List<OAuthProvider> getOAuthProviders() {
        return oauth_providers;
    }

    /**
     * Precondition: oauth_providers is non-null, which is when isOAuthRequested is true. Returns
     * the first provider with this id, or null when none matches.
     */
    public OAuthProvider getOAuthProvider(int id) {
        for (OAuthProvider oAuthProvider : getOAuthProviders()) {
            if (oAuthProvider.getId() == id) {
                return oAuthProvider;
            }
        }
        return null;
    }

    public String getMobileUrlScheme() {
        return mobile_url_scheme;
    }

    public String getName() {
        return name;
    }

    String login_help;

    String login_email_label;
    String login_password_label;

    public String getLoginHelp() {
        return login_help;
    }

    public String getLoginEmailLabel() {
        return login_email_label;
    }

    public String getLoginPasswordLabel() {
        return login_password_label;
    }

    List<SupportedLanguage> supported_languages;

    @NonNull
    public List<SupportedLanguage> getSupportedLanguages() {
        // When the JSON lists no languages, a fresh empty list is returned on each call and not
        // stored, so anything added to it is lost.
        return supported_languages == null ? new ArrayList<SupportedLanguage>() : supported_languages;
    }
}
