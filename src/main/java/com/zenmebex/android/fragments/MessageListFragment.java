package com.zenmebex.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmebex.android.R;
import com.zenmebex.android.SupportListFragment;
import com.zenmebex.android.activities.MessageActivity;
import com.zenmebex.android.activities.MessageSendActivity;
import com.zenmebex.android.data.ColoredCursorAdapter;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.configuration.GatheringConfiguration;
import com.zenmebex.android.data.mappings.ServerDateTimeFormatter;
import com.zenmebex.android.data.providers.MessageProvider;
import com.zenmebex.android.util.TimeFormats;

import java.util.HashMap;
import java.util.Map;

/**
 * Lists the current gathering's messages through its own cursor loader. Messages not yet viewed
 * are drawn in bold.
 */
public class MessageListFragment extends SupportListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * The loader's CASE expression yields 1 when a message has a message_views row and NULL
     * otherwise, so only 1 means viewed.
     */
    public static final int MESSAGE_VIEWED = 1;

    SimpleCursorAdapter adapter;


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        String[] columns = new String[]{"sender_name", "subject", "sent_at"};
        Map<Integer, ColorMap.TextColor> colorMap = new HashMap<>();
        colorMap.put(R.id.subject, ColorMap.TextColor.PRIMARY);
        colorMap.put(R.id.sender_name, ColorMap.TextColor.SECONDARY);
        colorMap.put(R.id.sent_at, ColorMap.TextColor.TERTIARY);
        // The adapter starts with no cursor and receives one in onLoadFinished. Columns map to
        // view ids by position: sender_name, subject, sent_at.
        adapter = new ColoredCursorAdapter(getGatheringDesign().getColors(), colorMap, getActivity(), R.layout.message_list_item, null, columns,
                new int[]{R.id.sender_name, R.id.subject, R.id.sent_at}) {
            @Override
            public void bindView(View view, Context context, Cursor cursor) {
                super.bindView(view, context, cursor);
                ViewGroup viewGroup = (ViewGroup) view;
                Typeface tf = Typeface.DEFAULT_BOLD;
                // Any value other than 1 leaves the row bold, and an unread message's viewed
                // column is NULL.
                if (cursor.getInt(cursor.getColumnIndex("viewed")) == MESSAGE_VIEWED) {
                    tf = Typeface.DEFAULT;
                }
                // All three text views get the same typeface, so the whole row reads as read or
                // unread.
                TextView subjectView = (TextView) viewGroup.findViewById(R.id.subject);
                subjectView.setTypeface(tf);
                TextView nameView = (TextView) viewGroup.findViewById(R.id.sender_name);
                nameView.setTypeface(tf);
                TextView dateView = (TextView) viewGroup.findViewById(R.id.sent_at);
                dateView.setTypeface(tf);
            }
        };

        // Returning true means the binder has filled the view itself. Returning false leaves the
        // default text binding, which the subject column relies on.
        adapter.setViewBinder((view, cursor, columnIndex) -> {
            if (view.getId() == R.id.sender_name) {
                String from = cursor.getString(cursor.getColumnIndex("sender_name"));
                // Row views are recycled, so visibility is set on both branches. A null or empty
                // sender hides the line instead of showing it blank.
                if (from != null && !from.isEmpty()) {
                    ((TextView)view).setText(from);
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                }
                return true;
            }
            if (view.getId() == R.id.sent_at) {
                String date = cursor.getString(cursor.getColumnIndex("sent_at"));
                // sent_at holds a server timestamp string. It is shown in the gathering's time
                // zone using the hourMinuteDayMonthYear pattern.
                date = new ServerDateTimeFormatter(getGathering().getTimeZone()).format(date,
                        getResources().getString(TimeFormats.getFormats(getGathering()).get(TimeFormats.FormatName.hourMinuteDayMonthYear)));
                ((TextView)view).setText(date);
                return true;
            }
            return false;
        });



        setListAdapter(adapter);
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initLoader reuses a loader already registered under this id instead of starting a new
        // query.
        getLoaderManager().initLoader(generateLoaderId(), null, this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.messages, menu);
        MenuItem menuItem = menu.findItem(R.id.menu_action_message);
        // mutate() gives this icon its own drawable state, so the white tint does not spread to
        // other users of the same resource.
        Drawable drawable = menuItem.getIcon().mutate();
        drawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        menuItem.setIcon(drawable);

        // Compose appears only when attendee messaging is enabled, the visitor can authenticate
        // and a user profile exists.
        menuItem.setVisible(getMessagesFeature().isAttendeeMessaging() &&
                getGDApplication().canAuthenticateVisitor() &&
                getGDApplication().userProfile().size() > 0);

        menuItem = menu.findItem(R.id.action_refresh);
        drawable = menuItem.getIcon().mutate();
        drawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        menuItem.setIcon(drawable);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_refresh:
                // The spinner is switched off again in RefreshMessages.onPostExecute.
                getActivity().setProgressBarIndeterminateVisibility(true);
                new RefreshMessages().execute();
                return true;
            case R.id.menu_action_message:
                // Without a profile the user is asked to participate first, instead of being sent
                // to the composer.
                if (getGDApplication().userProfile().size() == 0) {
                    getGDApplication().openParticipateDialog(getActivity());
                } else {
                    startActivity(new Intent(getActivity(), MessageSendActivity.class));
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.messages_fragment, container, false);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Intent messageView = new Intent(getActivity(),MessageActivity.class);
        // id is the row's _id column from the loader projection.
        messageView.putExtra("message_id", id);

        startActivity(messageView);
    }

    @NonNull
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // viewed is derived in the query: 1 if a message_views row exists for the message,
        // otherwise NULL.
        final String[] PROJECTION = new String[] {"_id", "sender_name", "subject",
                "sent_at", "CASE WHEN message_views.message_id IS NOT NULL THEN 1 END AS viewed"};

        return new CursorLoader(
                getActivity(), // Context
                MessageProvider.getContentUri(getGathering().getId()), // URI
                PROJECTION, // Projection
                null, // Selection
                null, // Selection args (none)
                null // Sort order
        );
    }

    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
        adapter.swapCursor(cursor);
    }

    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }

    private class RefreshMessages extends AsyncTask<Void, Void, Void> {
        // Taken while attached; the reload may run after the fragment has detached.
        private final Context appContext = getActivity().getApplicationContext();
        private final GatheringConfiguration configuration = getGatheringConfiguration();

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs off the main thread and reloads the "messages" resource through the content
            // resolver.
            configuration.getResourceDependency("messages").load(appContext.getResources(),
                    appContext.getContentResolver());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            FragmentActivity activity = getActivity();
            // The fragment may be detached by the time the task ends, and getActivity() then
            // returns null.
            if (activity != null) {
                activity.setProgressBarIndeterminateVisibility(false);
            }
            super.onPostExecute(aVoid);
        }
    }

}
