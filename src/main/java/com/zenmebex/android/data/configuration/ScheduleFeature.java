/*
 * Schedule options: flag getters for assigned, personal, favorited and reservable events and a
 * favorites login requirement, plus labels and help texts. Each flag getter needs isEnabled() from
 * BasicFeature to be true and the flag to be present and true, so a disabled feature reports every
 * flag false whatever its stored values.
 */
package com.zenmebex.android.data.configuration;

public class ScheduleFeature extends BasicFeature {
    Boolean assigned_events;
    Boolean personal_events;
    Boolean favorited_events;
    Boolean favorited_events_authentication_required;
    Boolean events_reservable;
    String favorited_label;
    String favoritable_label;
    String checking_reservable_status_label;
    String register_help_text;
    String assigned_help_text;

    /**
     * Short-circuit order matters: the null check comes before unboxing, which would otherwise
     * throw on a missing flag.
     */
    public Boolean isAssignedEvents() {
        return isEnabled() && assigned_events != null && assigned_events;
    }

    public Boolean isPersonalEvents() {
        return isEnabled() && personal_events != null && personal_events;
    }

    public Boolean isFavoritedEvents() {
        return isEnabled() && favorited_events != null && favorited_events;
    }

    public Boolean isEventsReservable() {
        return isEnabled() && events_reservable != null && events_reservable;
    }

    /**
     * Label and help-text getters ignore isEnabled and may return null.
     */
    public String getFavoritedLabel() {
        return favorited_label;
    }

    public String getFavoritableLabel() {
        return favoritable_label;
    }

    public String getCheckingReservableStatusLabel() {
        return checking_reservable_status_label;
    }

    public String getRegisterHelpText() {
        return register_help_text;
    }

    public String getAssignedHelpText() {
        return assigned_help_text;
    }

    public Boolean isFavoritedEventsAuthenticationRequired() {
        return isEnabled() && favorited_events_authentication_required != null && favorited_events_authentication_required;
    }
}
