/*
 * Lists the members of a gathering, sorted by sort_name, from MemberProvider. The projection adds
 * listable category terms per member through a subquery. A single shared view binder hides any
 * view whose value is null or empty and loads member images itself, leaving text views to the
 * default binding. Subclasses supply the remaining pieces, and a member click opens
 * MemberActivity.
 */
package com.zenmebex.android.data.loaders;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.View;

import com.zenmebex.android.R;
import com.zenmebex.android.activities.MemberActivity;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.MemberProvider;
import com.zenmebex.android.widget.WebImageView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

abstract public class MemberListLoader extends SimpleCursorAdapterLoader {

    /**
     * listable_category_terms joins names of terms in listable categories with " | "; the subquery
     * sets no order, so term order is whatever SQLite returns.
     */
    public static final String[] MEMBER_PROJECTION = {
        "members._id",
        "image_url",
        "last_name",
        "full_name",
        "organization",
        "job_title",
        "(SELECT GROUP_CONCAT(term_name, ' | ') FROM (" +
            "SELECT terms.name AS term_name " +
            "FROM members_terms " +
            "JOIN terms ON members_terms.term_id = terms._id " +
            "JOIN categories ON terms.category_id = categories._id " +
            "WHERE categories.listable = 1 AND members_terms.member_id = members._id" +
        ")) AS listable_category_terms"
    };

    /**
     * Paired by index with MEMBER_VIEW_IDS: image_url to member_image, full_name to list_name,
     * organization to list_organization, job_title to list_job_title, listable_category_terms to
     * member_list_category_terms; both hold five entries.
     */
    public static final String[] MEMBER_DISPLAY_COLUMNS = {
        "image_url",
        "full_name",
        "organization",
        "job_title",
        "listable_category_terms"
    };

    public static final int[] MEMBER_VIEW_IDS = {
        R.id.member_image,
        R.id.list_name,
        R.id.list_organization,
        R.id.list_job_title,
        R.id.member_list_category_terms
    };

    /**
     * Text colour role per view id; the image view has no entry.
     */
    public static final Map<Integer, ColorMap.TextColor> MEMBER_LIST_TEXT_COLORS = new HashMap<>();

    static {
        MEMBER_LIST_TEXT_COLORS.put(R.id.list_name, ColorMap.TextColor.PRIMARY);
        MEMBER_LIST_TEXT_COLORS.put(R.id.list_organization, ColorMap.TextColor.SECONDARY);
        MEMBER_LIST_TEXT_COLORS.put(R.id.list_job_title, ColorMap.TextColor.SECONDARY);
        MEMBER_LIST_TEXT_COLORS.put(R.id.member_list_category_terms, ColorMap.TextColor.TERTIARY);
    }

    /**
     * Holds no state, so one instance is shared by every loader. Visibility is set for every view
     * before the id check, so empty text views are hidden too; only member_image returns true, and
     * other views fall through to the default text binding.
     */
    public static final SimpleCursorAdapter.ViewBinder MEMBER_VIEW_BINDER = new SimpleCursorAdapter.ViewBinder() {

        @Override
        public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
            String value = cursor.getString(columnIndex);
            view.setVisibility(TextUtils.isEmpty(value) ? View.GONE : View.VISIBLE);

            if (view.getId() == R.id.member_image) {
                ((WebImageView) view).setImageURL(value, null);
                return true;
            }
            return false;
        }
    };

    @SuppressWarnings("deprecation")
    public MemberListLoader(Context context, Gathering gathering) {
        // The content URI comes from the gathering id, so the loader lists only that gathering's
        // members.
        super(context, R.layout.member_list_item, MemberProvider.getContentUri(gathering.getId()));
    }

    @Override
    protected void prepareQuery(Bundle args, List<String> projection, List<String> selection, List<String> selectionArgs, List<String> sortOrder) {
        projection.addAll(Arrays.asList(MEMBER_PROJECTION));
        // Added after the base projection so the order applies to the columns set above.
        sortOrder.add("sort_name");
    }

    @Override
    protected SimpleCursorAdapter.ViewBinder createViewBinder() {
        return MEMBER_VIEW_BINDER;
    }

    /**
     * Starts MemberActivity with the member id under the "member_id" extra.
     */
    public void onMemberClicked(long memberId) {
        Intent intent = new Intent(context, MemberActivity.class);
        intent.putExtra("member_id", memberId);
        context.startActivity(intent);
    }

}
