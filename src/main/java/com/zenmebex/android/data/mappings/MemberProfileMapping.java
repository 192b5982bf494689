/*
 * Maps a member profile from JSON into a MemberProfileProvider row: the base member columns from
 * AbstractMemberRecord plus two flags, display_profile and private_messages.
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;

import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.MemberProfileProvider;

public class MemberProfileMapping extends SimpleMapping {

    public static class Record extends AbstractMemberRecord {

        public Boolean display_profile;
        public Boolean private_messages;

        @Override
        public ContentValues toContentValues(Resources res, Gathering gathering) {
            // Only the two flags are added on top of the base columns. Null flags are still put,
            // so both keys are always present.
            final ContentValues values = super.toContentValues(res, gathering);
            values.put("display_profile", display_profile);
            values.put("private_messages", private_messages);
            return values;
        }

    }

    public MemberProfileMapping() {
        super(Record.class);
    }

    public Uri getContentUri(Class<? extends IJsonRecord> type, Gathering gathering) {
        return MemberProfileProvider.getContentUri(gathering.getId());
    }

}
