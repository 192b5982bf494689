/*
 * Wraps each screen in a sliding menu: a primary menu of feature buttons and actions, and a
 * secondary panel holding notes. onCreate sets up the action bar, theme, feature-button and menu
 * managers, and the menu listeners. Every setContentView and onResume reapplies the gathering's
 * colors to the action bar and menu views. The synchronization monitor is bound in onStart and
 * unbound in onStop. Opening the notes panel opens the note named by the subclass, and the share
 * action builds an HTML export of all notes on a background thread.
 */
package com.zenmebex.android.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.configuration.Feature;
import com.zenmebex.android.data.providers.NoteProvider;
import com.zenmebex.android.fragments.NoteFragment;
import com.zenmebex.android.fragments.NoteListFragment;
import com.zenmebex.android.services.SynchronizationProgressMonitor;
import com.zenmebex.android.util.BroadcastUtils;
import com.zenmebex.android.util.CursorHelper;
import com.zenmebex.android.util.UI;
import com.zenmebex.android.widget.FeatureButtonManager;
import com.zenmebex.android.widget.SlidingFragmentActivity;
import com.zenmebex.android.widget.SlidingMenuManager;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public abstract class SlidingMenuActivity extends SlidingFragmentActivity implements NoteListFragment.OnNoteSelectedListener {

    ActionBar actionBar;
    FeatureButtonManager featureButtonManager;
    SlidingMenuManager slidingMenuManager;
    SlidingMenu slidingMenu;
    View aboveContentView;
    TextView noteTitleView;
    SynchronizationProgressMonitor serviceMonitor;
    Boolean notesEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Window features must be requested before any content view is set.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        actionBar = getSupportActionBar();
        if (actionBar != null) setupActionBar();

        // The theme depends on two things: whether the gathering's "bg" color is light, and
        // whether an action bar exists. That gives four possible styles.
        boolean lightColor = UI.isLightColor(getGatheringDesign().getColors().getColor("bg"));
        if (actionBar != null) {
            setTheme(lightColor ? R.style.LightTheme : R.style.DarkTheme);
        } else {
            setTheme(lightColor ? R.style.LightTheme_NoActionBar : R.style.DarkTheme_NoActionBar);
        }

        // This value is read once here; the menu manager, the color pass and the options menu all
        // use it afterwards.
        notesEnabled = getFeatures().get(Feature.Type.NOTES).isEnabled();

        serviceMonitor = new SynchronizationProgressMonitor(this);
        featureButtonManager = new FeatureButtonManager(this, getActiveGathering(), getSupportLoaderManager(), getLayoutInflater());
        slidingMenuManager = new SlidingMenuManager(this, featureButtonManager, getActiveGathering(), notesEnabled);
        slidingMenu = getSlidingMenu();
        // Hides the soft keyboard when the menu closes, so a field focused inside the menu does
        // not leave it showing.
        slidingMenu.setOnCloseListener(() -> {
            if (getCurrentFocus() != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
            }
        });
        slidingMenu.setOnOpenListener(() -> {
            slidingMenuManager.show();
        });

        // Opening the notes panel immediately opens the current screen's note; openNote shows a
        // toast instead if either value is null.
        slidingMenu.setSecondaryOnOpenListner(() -> openNote(getNotePath(), getNoteTitle()));

    }

    void setupActionBar() {
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        // mutate gives this drawable its own state, so the white color filter does not change
        // other drawables loaded from the same resource.
        Drawable hamburger = getResources().getDrawable(R.drawable.icon_hamburger_menu, null).mutate();
        hamburger.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        actionBar.setHomeAsUpIndicator(hamburger);
    }

    @Override
    protected void applyDesignCustomizations() {
        super.applyDesignCustomizations();
        ColorMap colors = getCurrentDesign().getColors();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(colors.getDrawable("toolbar"));
            actionBar.setStackedBackgroundDrawable(colors.getDrawable("button_bg"));
        }

        // These lookups use slidingMenu, so they depend on onCreate having assigned it.
        View scrollView = slidingMenu.findViewById(R.id.scroll_view);
        scrollView.setBackgroundColor(colors.getColor("menu_bg"));

        // noteTitleView is assigned only in this branch, so it stays null while notes are
        // disabled.
        if (notesEnabled) {
            View notesHeader = slidingMenu.findViewById(R.id.notes_header);
            notesHeader.setBackgroundColor(colors.getColor("toolbar"));
            noteTitleView = (TextView) slidingMenu.findViewById(R.id.notes_header_title);
            noteTitleView.setText(getString(R.string.label_all_notes));
            noteTitleView.setPadding(UI.dpToPx(this, 5), noteTitleView.getPaddingTop(), 0, 0);
            noteTitleView.setTextColor(getResources().getColor(R.color.white));
            View notesContainer = slidingMenu.findViewById(R.id.notes_fragment_container);
            notesContainer.setBackgroundColor(colors.getColor("bg"));
        }

        LinearLayout menuHeader = (LinearLayout) slidingMenu.findViewById(R.id.menu_header);
        LinearLayout synchronizeButton = (LinearLayout) slidingMenu.findViewById(R.id.synchronize_button);
        TextView menuHeaderLabel = (TextView) menuHeader.findViewById(R.id.identification_label);
        TextView synchronizeButtonLabel = (TextView) synchronizeButton.findViewById(R.id.label);

        UI.setTextColor(colors, synchronizeButtonLabel, ColorMap.TextColor.MENU);
        menuHeaderLabel.setTextColor(getResources().getColor(R.color.white));
        menuHeader.setBackgroundColor(colors.getColor("toolbar"));
        synchronizeButton.setBackgroundColor(colors.getColor("toolbar"));

        LinearLayout returnToListButton = (LinearLayout) slidingMenu.findViewById(R.id.return_to_list_button);
        // With several gatherings, the return button takes its colors from the design and its
        // label from the app configuration; with one gathering, it is hidden.
        if (getGDApplication().isMultiGathering()) {
            TextView returnToListButtonLabel = (TextView) returnToListButton.findViewById(R.id.label);
            UI.setTextColor(colors, returnToListButtonLabel, ColorMap.TextColor.MENU);
            returnToListButton.setBackgroundColor(colors.getColor("toolbar"));

            String gatheringListButtonLabel = getGDApplication().getAppConfiguration().getGatheringListButtonLabel();
            returnToListButtonLabel.setText(gatheringListButtonLabel);
        } else {
            returnToListButton.setVisibility(View.GONE);
        }
    }

    public View getAboveContentView() {
        return aboveContentView;
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        // The view is kept for getAboveContentView, and colors are reapplied every time the
        // content view changes.
        aboveContentView = view;

        applyDesignCustomizations();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        aboveContentView = view;

        applyDesignCustomizations();
    }

    @Override
    protected void onStart() {
        super.onStart();
        setSupportProgressBarIndeterminateVisibility(false);
        serviceMonitor.bindToService();
    }

    @Override
    protected void onResume() {
        // Closes the primary menu on every resume, then reapplies the current design's colors
        // before the superclass resumes.
        slidingMenuManager.hide(false);
        applyDesignCustomizations();
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        serviceMonitor.unbindFromService();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Looks in whatever menu a subclass has already inflated before calling super; if there is
        // no notes item, nothing changes.
        MenuItem notesItem = menu.findItem(R.id.menu_action_notes);
        if (notesItem != null) {
            notesItem.setVisible(notesEnabled);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home button opens the primary menu instead of navigating up.
                slidingMenuManager.show();
                return true;
            case R.id.menu_action_notes:
                slidingMenu.showSecondaryMenu();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void onSynchronize(View view) {
        // The reload is started and the menu is closed right away, without waiting for the reload
        // to finish.
        syncGathering();
        slidingMenuManager.hide(true);
    }

    public void onReturnToList(View view) {
        BroadcastUtils.sendLocal(this, new Intent(GatheringListActivity.ACTION_LIST_GATHERINGS));
        startActivity(new Intent(this, GatheringListActivity.class));
    }

    public void syncGathering() {
        // The progress spinner stays visible until reloadConfiguration invokes its callback.
        setSupportProgressBarIndeterminateVisibility(true);
        getGDApplication().reloadConfiguration(this, (configuration) -> {
            setSupportProgressBarIndeterminateVisibility(false);
        });
    }

    public void onSettings(View view) {
        startActivity(new Intent(this, ProfileActivity.class));
    }

    public void onLogin(View view) {
        startActivity(new Intent(this, VisitorIdentificationActivity.class));
    }

    public void backToNotesList(View view) {
        // Nothing happens unless some view holds focus. When one does, the header goes back to
        // "all notes", the back button is hidden and the export button shown, the keyboard is
        // hidden, and the whole back stack is popped, which removes every note fragment openNote
        // added.
        if (getCurrentFocus() != null) {
            noteTitleView.setText(getString(R.string.label_all_notes));
            noteTitleView.setPadding(UI.dpToPx(this, 5), noteTitleView.getPaddingTop(), 0, 0);
            findViewById(R.id.back_button).setVisibility(View.GONE);
            findViewById(R.id.notes_export).setVisibility(View.VISIBLE);
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    public void shareNotes(View view) {
        new CollectNotes(this).execute();
    }

    /**
     * Gathers the active gathering's notes off the main thread into one HTML string, showing a
     * progress dialog from before the query until the result arrives. As an inner class, it uses
     * the activity's content resolver and gathering directly.
     */
    private class CollectNotes extends AsyncTask<Void, Void, String> {

        final SlidingMenuActivity activity;
        ProgressDialog progressDialog;

        public CollectNotes(SlidingMenuActivity context) {
            activity = context;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Collecting Notes");
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... voids) {
            ArrayList<String[]> featureNotes = new ArrayList<>();
            ArrayList<String> noteFeatureIds = new ArrayList<>();
            StringBuilder builder = new StringBuilder();
            Cursor c = null;
            try {
                Uri uri = NoteProvider.getContentUri(getActiveGathering().getId());

                String[] projection = {"feature_id", "title", "text"};
                // Only notes with no removal time are exported, and sorting by feature_id keeps
                // each feature's rows together.
                String selection = "removed_at IS NULL";

                c = getContentResolver().query(uri, projection, selection, null, "feature_id");

                // If the provider returns no cursor, both lists stay empty and the export is an
                // empty string.
                while (c != null && c.moveToNext()) {
                    CursorHelper cursorHelper = new CursorHelper(c);
                    noteFeatureIds.add(cursorHelper.getString("feature_id"));
                    String[] row = {cursorHelper.getString("feature_id"),
                            cursorHelper.getString("title"),
                            cursorHelper.getString("text")};
                    featureNotes.add(row);
                }
            } finally {
                // The cursor is closed even if a column read throws.
                if (c != null) c.close();
            }

            // LinkedHashSet drops repeated ids while keeping their first-seen order; for example,
            // ids [7, 7, 9] become [7, 9].
            ArrayList<String> distinctFeatureIds = new ArrayList<>(new LinkedHashSet<>(noteFeatureIds));

            // For notes (7, "A", "x") and (9, null, "y"), the output is "<h3>== 7 ==</h3>"
            // followed by the h4 "A", the paragraph "x", and two "<br/>". Then comes "<h3>== 9
            // ==</h3>", the paragraph "y", and two "<br/>".
            for (String feature : distinctFeatureIds) {
                builder.append("<h3>== ").append(feature).append(" ==</h3>");
                // Every row is scanned again for each feature, so the work grows with the number
                // of features times the number of notes.
                for (String[] row : featureNotes) {
                    if (row[0].equals(feature)) {
                        String title = row[1];
                        String html = row[2];

                        // A missing title or text is left out, but each note still ends with a
                        // line break.
                        if (title != null) {
                            builder.append("<h4 style='margin-bottom:2px'>").append(title).append("</h4>");
                        }

                        if (html != null) {
                            builder.append("<p style='margin-top:2px'>").append(html).append("</p>");
                        }
                        builder.append("<br/>");
                    }
                }
                builder.append("<br/>");
            }

            return builder.toString();
        }

        @Override
        protected void onPostExecute(String exportedNotes) {
            // A rotation or close during the export destroyed this activity and took the dialog's
            // window.
            if (!isDestroyed()) progressDialog.dismiss();
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/html");
            intent.putExtra(Intent.EXTRA_SUBJECT, SlidingMenuActivity.this.getResources().getText(R.string.collected_notes_from) + " " + getActiveGathering().getName());
            // Html.fromHtml turns the built markup into styled text for the message body.
            intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(exportedNotes));
            // The chooser lets the user pick the sending app and uses hint_email as its title.
            startActivity(Intent.createChooser(intent, getResources().getText(R.string.hint_email)));
            super.onPostExecute(exportedNotes);
        }
    }

    @Override
    public void openNote(String notePath, String noteTitle) {
        // Both a path and a title are required; if either is missing, only a toast is shown.
        if (notePath != null && noteTitle != null) {
            Fragment newFragment = new NoteFragment();
            Bundle args = new Bundle();
            args.putString("note_path", notePath);
            args.putString("note_title", noteTitle);
            newFragment.setArguments(args);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.notes_fragment_container, newFragment);
            // The note goes on the back stack, so backToNotesList can pop it to return to the
            // list.
            transaction.addToBackStack(null);
            transaction.commit();
        } else {
            Toast.makeText(this, R.string.label_note_open_fail, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Supplies the note that opens when the notes panel opens; a null value makes openNote show a
     * failure toast.
     */
    public abstract String getNotePath();

    public abstract String getNoteTitle();
}
