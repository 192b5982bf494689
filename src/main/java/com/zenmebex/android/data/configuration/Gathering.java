/*
 * Holds one gathering's settings as loaded from data: name, dates, time zone, login and unlock
 * links and labels, formatting flags, and nested configuration and design. onConfigurationLoaded
 * must run after loading to attach the app configuration, API endpoint and this gathering's ETag
 * store, and to hand itself to the configuration and design. The transient fields stay null until
 * then. Date helpers parse starts_on and ends_on with the shared date format and compare them with
 * today's date.
 */
package com.zenmebex.android.data.configuration;

import com.zenmebex.android.Application;
import com.zenmebex.android.api.Endpoint;
import com.zenmebex.android.api.ResourceETagStore;
import com.zenmebex.android.util.DateFormats;
import com.zenmebex.android.util.Log;

import java.net.URI;
import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class Gathering {

    long id;
    String name;
    String time_zone;
    String starts_on;
    String ends_on;
    String login_registration_url;
    String login_registration_help;
    String login_help;
    String login_email_label;
    String login_password_label;
    String icon_url;
    Boolean self_registration_required;
    List<String> supported_languages;
    Boolean use_twenty_four_hour_times;
    Boolean use_day_first_dates;
    Integer position;
    Boolean accessible;
    String unlock_help;
    String unlock_url;

    GatheringConfiguration configuration;
    GatheringDesign design;
    /**
     * Transient, so serialization that honors the modifier skips these; they are set at runtime,
     * mostly by onConfigurationLoaded.
     */
    transient Date lastSyncDate;
    transient AppConfiguration appConfiguration;
    transient Endpoint endpoint;
    transient ResourceETagStore resourceETagStore;
    transient TimeZone _timeZone;

    public Boolean isAccessible() {
        return accessible != null ? accessible : false;
    }

    public GatheringConfiguration getConfiguration() {
        return configuration;
    }

    public GatheringDesign getDesign() {
        return design;
    }

    public Endpoint getEndpoint() {
        return endpoint;
    }

    public ResourceETagStore getETagStore() {
        return resourceETagStore;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Resolved once and cached in _timeZone, with GMT used when time_zone is absent.
     * TimeZone.getTimeZone also returns GMT for an ID it does not recognize.
     */
    public TimeZone getTimeZone() {
        if (_timeZone == null)
            if (time_zone == null)
                _timeZone = TimeZone.getTimeZone("GMT");
            else
                _timeZone = TimeZone.getTimeZone(time_zone);
        return _timeZone;
    }

    /**
     * Gives a start-end range (MMM d - MMM d, yyyy) or, when starts_on equals ends_on as raw
     * strings, just the end date (MMM d, yyyy). It returns null if either date is missing or
     * either fails to parse.
     */
    public String getGatheringDays() {
        String gatheringDays = null;
        if ((starts_on != null) && (ends_on != null)) {
            StringBuilder gatheringDaysBuilder = new StringBuilder();
            try {
                if (!starts_on.equals(ends_on)) {
                    gatheringDaysBuilder.append(DateFormats.parseAndFormat(DateFormats.getDateFormat(), starts_on, "MMM d"));
                    gatheringDaysBuilder.append(" - ");
                }
                gatheringDaysBuilder.append(DateFormats.parseAndFormat(DateFormats.getDateFormat(), ends_on, "MMM d, yyyy"));
                gatheringDays = gatheringDaysBuilder.toString();
            } catch (ParseException e) {
                Log.printStackTrace(e);
            }
        }
        return gatheringDays;
    }


    /**
     * With only starts_on set, isPast is false, so the gathering counts as current from its start
     * day onward; with only ends_on set, it counts as current until its end day has passed.
     */
    public boolean isCurrent() {
        return (starts_on == null && ends_on == null) || (!isPast() && !isFuture());
    }

    public boolean isFuture() {
        if (starts_on == null)
            return false;
        try {
            // Formatting now and parsing it back drops the time of day. A start date equal to
            // today is therefore not after it, so the gathering is no longer future on its first
            // day.
            Date today = DateFormats.getDateFormat().parse(DateFormats.getDateFormat().format(new Date()));
            Date startDate = getStartDate();
            return startDate != null && startDate.after(today);
        } catch (ParseException e) {
            Log.printStackTrace(e);
            return false;
        }
    }

    public boolean isPast() {
        if (ends_on == null)
            return false;
        try {
            Date today = DateFormats.getDateFormat().parse(DateFormats.getDateFormat().format(new Date()));
            Date endDate = getEndDate();
            // An end date equal to today is not before it, so the gathering stays current through
            // its last day.
            return endDate != null && endDate.before(today);
        } catch (ParseException e) {
            Log.printStackTrace(e);
            return false;
        }
    }

    /**
     * Logs the error and returns null when starts_on cannot be parsed; isFuture checks for that
     * null.
     */
    public Date getStartDate() {
        try {
            return DateFormats.getDateFormat().parse(starts_on);
        } catch (ParseException e) {
            Log.printStackTrace(e);
            return null;
        }
    }

    public Date getEndDate() {
        try {
            return DateFormats.getDateFormat().parse(ends_on);
        } catch (ParseException e) {
            Log.printStackTrace(e);
            return null;
        }
    }

    public Date getLastSyncDate() {
        return lastSyncDate;
    }

    public void setLastSyncDate(Date date) {
        lastSyncDate = date;
    }

    /**
     * Endpoint and ETag store are assigned before configuration and design are notified, so both
     * are already set when those objects receive this gathering; configuration and design must be
     * non-null here.
     */
    void onConfigurationLoaded(Application application, AppConfiguration appConfig) {
        this.appConfiguration = appConfig;
        this.endpoint = application.getAPIEndpoint();
        this.resourceETagStore = application.getGatheringETagStore(getId());
        configuration.onConfigurationLoaded(application, this);
        design.onConfigurationLoaded(application, this);
    }

    public boolean isUnlockable() {
        return unlock_url != null;
    }

    /**
     * URI.create throws IllegalArgumentException for malformed text, so call this only when
     * isUnlockable is true.
     */
    public URI getUnlockUrl() {
        return URI.create(unlock_url);
    }

    public String getUnlockHelp() {
        return unlock_help;
    }

    public boolean isRegistrable() {
        return login_registration_url != null;
    }

    /**
     * As with the unlock URL, call this only when isRegistrable is true.
     */
    public URI getLoginRegistrationUrl() {
        return URI.create(login_registration_url);
    }

    public String getLoginRegistrationHelp() {
        return login_registration_help;
    }

    public String getLoginHelp() {
        return login_help;
    }

    public String getLoginEmailLabel() {
        return login_email_label;
    }

    public String getLoginPasswordLabel() {
        return login_password_label;
    }

    public String getIconUrl() {
        return icon_url;
    }

    /**
     * Like the other flags, this returns false when the setting is absent.
     */
    public Boolean isSelfRegistrationRequired() {
        return self_registration_required != null ? self_registration_required : false;
    }

    /**
     * A missing setting means 12-hour times.
     */
    public boolean useTwentyFourHour() {
        return use_twenty_four_hour_times != null ? use_twenty_four_hour_times : false;
    }

    /**
     * A missing setting means month-first dates.
     */
    public boolean useDayFirst() {
        return use_day_first_dates != null ? use_day_first_dates : false;
    }

}
