/*
 * Shows the current gathering's contacts as a list of colored cards and seeds starter cards on the
 * first load. onCreate builds a SimpleCursorAdapter whose bindView colors each row from its color
 * column, hides empty organization and job title views, and loads the avatar through displayPhoto.
 * onActivityCreated then starts a CursorLoader over ContactProvider, which must happen after the
 * adapter exists because onLoadFinished swaps the cursor into it. The first onLoadFinished of each
 * fragment instance calls initialContactCards, which may insert an example card and a user card
 * before the rows are shown. Tapping a row opens ContactActivity with that contact's uuid.
 */
package com.zenmebex.android.fragments;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmebex.android.R;
import com.zenmebex.android.SupportListFragment;
import com.zenmebex.android.activities.ContactActivity;
import com.zenmebex.android.data.providers.ContactProvider;
import com.zenmebex.android.util.DateFormats;
import com.zenmebex.android.util.Log;
import com.zenmebex.android.util.PreferencesHelper;
import com.zenmebex.android.util.UI;
import com.zenmebex.android.widget.WebImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Date;
import java.util.UUID;

public class ContactListFragment extends SupportListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Preference key recording that the example card was inserted; once it is true,
     * initialContactCards never inserts the example again, even if the list becomes empty.
     */
    public static final String CREATED_EXAMPLE_CONTACT = "CREATED_EXAMPLE_CONTACT";
    /**
     * Bundle key under which createdInitialCards survives fragment re-creation.
     */
    public static final String CREATED_INITIAL_CARDS = "CREATED_INITIAL_CARDS";

    SimpleCursorAdapter adapter;
    /**
     * Becomes true after the first onLoadFinished, so starter cards are checked for at most once
     * per fragment instance, including restored instances.
     */
    boolean createdInitialCards = false;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saving the flag stops a re-created fragment from checking for and inserting starter
        // cards a second time.
        outState.putBoolean(CREATED_INITIAL_CARDS, this.createdInitialCards);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // A missing key reads as false, so a bundle saved without the flag lets the check run
            // again.
            this.createdInitialCards = savedInstanceState.getBoolean(CREATED_INITIAL_CARDS, false);
        }

        // SimpleCursorAdapter copies each of these columns into the view at the same index in the
        // to array.
        String[] from = new String[]{
                "full_name",
                "organization",
                "job_title"
        };

        int[] to = new int[]{
            R.id.contact_name,
            R.id.contact_organization,
            R.id.contact_job_title
        };

        // mutate() gives this drawable its own state instead of sharing it with other drawables
        // loaded from the same resource, and this one instance serves as the placeholder for every
        // row without an avatar URL.
        final Drawable placeholderAvatarImage = getActivity().getResources().getDrawable(R.drawable.icon_avatar_placeholder, null).mutate();

        adapter = new SimpleCursorAdapter(getActivity(), R.layout.contact_list_item, null, from, to, 0) {
            @Override
            public void bindView(View view, Context context, Cursor cursor) {
                // The superclass fills the three text views, and the rest of the method sets
                // colors, visibility and the avatar on top of that.
                super.bindView(view, context, cursor);

                int backgroundColor;
                // The color column holds a string in Color.parseColor's format, such as "#126b31";
                // a null value falls back to dark gray, and a string parseColor rejects throws
                // IllegalArgumentException.
                String rawColor = cursor.getString(cursor.getColumnIndex("color"));
                if (rawColor != null) {
                    backgroundColor = Color.parseColor(rawColor);
                } else {
                    backgroundColor = Color.DKGRAY;
                }

                int fontColor;
                // Text is black on light backgrounds and white on dark ones, so it contrasts with
                // the card color.
                if (UI.isLightColor(backgroundColor)) {
                    fontColor = Color.BLACK;
                } else {
                    fontColor = Color.WHITE;
                }

                view.findViewById(R.id.contact_item).setBackgroundColor(backgroundColor);

                TextView textView = (TextView) view.findViewById(R.id.contact_name);
                TextView orgTextView = (TextView) view.findViewById(R.id.contact_organization);
                TextView jobTitleTextView = (TextView) view.findViewById(R.id.contact_job_title);
                WebImageView imageView = (WebImageView) view.findViewById(R.id.contact_avatar);

                // The name always gets the font color, while the other two views only get it when
                // they are shown.
                textView.setTextColor(fontColor);

                // Rows are recycled, so visibility is set on both branches; a null organization
                // uses GONE, which hides the view and removes the space it would take.
                String org = cursor.getString(cursor.getColumnIndex("organization"));
                if (org != null) {
                    orgTextView.setText(org);
                    orgTextView.setTextColor(fontColor);
                    orgTextView.setVisibility(View.VISIBLE);
                } else {
                    orgTextView.setVisibility(View.GONE);
                }

                String jobTitle = cursor.getString(cursor.getColumnIndex("job_title"));
                if (jobTitle != null) {
                    jobTitleTextView.setText(jobTitle);
                    jobTitleTextView.setTextColor(fontColor);
                    jobTitleTextView.setVisibility(View.VISIBLE);
                } else {
                    jobTitleTextView.setVisibility(View.GONE);
                }

                // The avatar value may be a web URL or a local file path, and displayPhoto picks
                // how to load it from its scheme.
                String avatarUrl = cursor.getString(cursor.getColumnIndex("avatar_image_url"));
                if (avatarUrl != null) {
                    displayPhoto(imageView, Uri.parse(avatarUrl));
                } else {
                    // With no avatar URL the shared placeholder is shown, which also replaces any
                    // image left in a recycled row.
                    imageView.setImageDrawable(placeholderAvatarImage);
                }
            }
        };

        setListAdapter(adapter);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The loader starts here, after onCreate has built the adapter that onLoadFinished swaps
        // the cursor into.
        getLoaderManager().initLoader(generateLoaderId(), null, this);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Intent intent = new Intent(getActivity(), ContactActivity.class);

        // The list's item at the clicked position is the adapter's cursor, already moved to that
        // row.
        Cursor cursor = (Cursor) l.getItemAtPosition(position);
        intent.putExtra("contact_uuid", cursor.getString(cursor.getColumnIndex("uuid")));

        startActivity(intent);
    }


    // MARK: LoaderManager.LoaderCallbacks

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // The query is scoped to the current gathering and leaves out rows with removed_at set. It
        // sorts rows with a null user_contact as 0, so the user's own card (1) comes first,
        // followed by the rest in case-insensitive order of last name, then first name.
        return new CursorLoader(
                getActivity(),
                ContactProvider.getContentUri(getGathering().getId()),
                ContactProvider.Columns.ALL,
                "removed_at IS NULL",
                null,
                "IFNULL(user_contact, 0) DESC, LOWER("
                        + "last_name) ASC, LOWER("
                        + "first_name) ASC"
        );
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The cursor passed here is the one the loader just delivered, before the adapter has seen
        // it.
        if (!this.createdInitialCards) {
            initialContactCards(data);
        }
        // The flag is set even when nothing was inserted, so later reloads go straight to the
        // swap.
        this.createdInitialCards = true;

        // The loader owns the cursor; swapping hands it to the adapter for display.
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The adapter drops its reference before the loader releases the cursor.
        adapter.swapCursor(null);
    }

    /**
     * Scans forward from the cursor's current position for a row whose user_contact is exactly 1;
     * on a hit it rewinds to the first row and returns true. With no hit it returns false and
     * leaves the cursor past the last row. A freshly delivered cursor starts before the first row,
     * so every row is checked.
     */
    private Boolean userContactFound(Cursor cursor) {
        while (cursor.moveToNext()) {
            int userContactField = cursor.getInt(cursor.getColumnIndex("user_contact"));
            if (Boolean.valueOf(userContactField == 1)) {
                cursor.moveToFirst();

                return true;
            }
        }
        return false;
    }

    /**
     * Inserts starter cards into the active gathering: an example card when the list has no
     * non-user cards and none was made before, and a user card when none exists.
     */
    private void initialContactCards(Cursor cursor) {
        Boolean userContactFound = userContactFound(cursor);

        PreferencesHelper prefs = getGDApplication().getPreferences();
        Boolean createdExampleContact = prefs.getBoolean(CREATED_EXAMPLE_CONTACT, false);

        // Counts only non-user cards; for example, three rows including the user card give a count
        // of 2.
        int count = cursor.getCount();
        if (userContactFound) {
            count -= 1;
        }

        /*
        Check for and create example contact card if there are no non-user cards.
         */
        if (count < 1 && !createdExampleContact) {
            // The example card is inserted only when there are no non-user cards; for example, a
            // list holding just the user card gives a count of 0, and the card is added if the
            // preference is still false.
            ContentValues values = new ContentValues();
            // Each new card gets a random uuid in upper case.
            values.put("uuid", UUID.randomUUID().toString().toUpperCase());
            values.put("first_name", "Example");
            values.put("last_name", "Card");
            values.put("organization", "Example Inc");
            values.put("job_title", "VP of Examples");
            values.put("phone", "800-EXAMPLE");
            values.put("email", "email@example.com");
            values.put("color", "#2d2e75");
            values.put("note", "Welcome! You may edit or delete this example card at any time using the edit button above. " +
                    "When you design your own card (which will always be at the top), you may add a photo and select the color.");
            values.put("avatar_image_url", "https://assets.example/native-app-linked-assets/contact_exchange_sample_avatar.png");
            // dirty_at is stamped with the current time in the server date format.
            values.put("dirty_at", DateFormats.getServerFormat().format(new Date()));

            getActivity().getContentResolver().insert(
                    ContactProvider.getContentUri(getGDApplication().getActiveGathering().getId()),
                    values
            );

            // The preference is committed right after the insert, so the example is inserted at
            // most once for this preferences store.
            prefs.put(CREATED_EXAMPLE_CONTACT, true);
            prefs.commit();
        }

        /*
        Check for and create user contact card if there isn't already a user contact card.
         */
        ContentValues values = new ContentValues();

        // An empty profile produces a placeholder user card, and a non-empty one produces a card
        // built from the profile. When a user card already exists, neither branch runs and values
        // stays empty.
        ContentValues userProfile = getGDApplication().userProfile();
        if (userProfile.size() == 0 && !userContactFound) {
            values.put("user_contact", true);
            values.put("uuid", UUID.randomUUID().toString().toUpperCase());
            values.put("first_name", "My");
            values.put("last_name", "Card");
            values.put("organization", "Edit this card with your information");
            values.put("job_title", "To share, tap on this card and ask someone to scan the bar code");
            values.put("color", "#126b31");
            values.put("dirty_at", DateFormats.getServerFormat().format(new Date()));
        } else if (userProfile.size() > 0 && !userContactFound) {
            // The profile branch copies the name, organization, job title and avatar from the
            // profile into the card.
            values.put("user_contact", true);
            values.put("uuid", UUID.randomUUID().toString().toUpperCase());
            values.put("first_name", userProfile.getAsString("first_name"));
            values.put("last_name", userProfile.getAsString("last_name"));
            values.put("organization", userProfile.getAsString("organization"));
            values.put("job_title", userProfile.getAsString("job_title"));
            // person_id takes the profile's _id value.
            values.put("person_id", userProfile.getAsString("_id"));
            // person_kind is "member" when the gathering configuration marks member_profile as a
            // dependent resource, and "attendee" otherwise.
            values.put("person_kind", getGatheringConfiguration().isDependentResource("member_profile") ? "member" : "attendee");
            values.put("color", "#126b31");
            values.put("avatar_image_url", userProfile.getAsString("avatar_image_url"));
            values.put("dirty_at", DateFormats.getServerFormat().format(new Date()));
        }

        // values is empty only when a user card already exists, and in that case nothing is
        // inserted.
        if (values.size() > 0) {
            getActivity().getContentResolver().insert(
                    ContactProvider.getContentUri(getGDApplication().getActiveGathering().getId()),
                    values
            );
        }
    }

    /**
     * Loads an avatar according to the URI's scheme. http and https URLs go to setImageURL; a file
     * scheme or no scheme is decoded from the local path, scaled and rotated. Any other scheme,
     * for example content, does nothing and leaves the view's previous image.
     */
    void displayPhoto(WebImageView webImageView, Uri uri) {
        String scheme = uri.getScheme();
        if (scheme != null && !scheme.equals("file") ) {
            if (scheme.equals("http") || scheme.equals("https") ) {
                webImageView.setImageURL(uri.toString(), null);
            }
        } else {
            // The rotation is read from the file's photo orientation before decoding, then applied
            // to the scaled bitmap.
            int orientation = UI.getPhotoOrientation(uri.getPath());

            Uri fileUri = Uri.fromFile(new File(uri.getPath()));

            Bitmap rotatedBitmap = null;
            try {
                // Scaling happens before rotating, so the rotation works on the smaller bitmap.
                Bitmap scaledBitmap = UI.scaleBitmap(getActivity(), fileUri, 90);
                rotatedBitmap = UI.rotateBitmap(scaledBitmap, orientation);
            } catch (FileNotFoundException e) {
                // A missing file is logged, and the view shows the placeholder avatar.
                Log.printStackTrace(e);
                webImageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.icon_avatar_placeholder, null));
            }

            // The view is only updated when both scaling and rotation returned a bitmap.
            if (rotatedBitmap != null) {
                webImageView.setImageBitmap(rotatedBitmap);
            }
        }
    }
}
