/*
 * Profile permissions as four optional flags, each read through a getter that turns a missing
 * value into false, so a feature without them permits none of hiding, editing, creating or import.
 */
package com.zenmebex.android.data.configuration;

public class ProfileFeature extends BasicFeature {
    Boolean profile_hideable;
    Boolean profiles_editable;
    Boolean profiles_creatable;
    Boolean allow_linkedin_import;

    public Boolean profileHideable() {
        return profile_hideable != null ? profile_hideable : false;
    }

    public Boolean profilesEditable() {
        return profiles_editable != null ? profiles_editable : false;
    }

    public Boolean profilesCreatable() {
        return profiles_creatable != null ? profiles_creatable : false;
    }

    public Boolean allowLinkedInImport() {
        return allow_linkedin_import != null ? allow_linkedin_import : false;
    }
}
