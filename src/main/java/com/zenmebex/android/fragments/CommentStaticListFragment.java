/*
 * Shows the newest comments for one entity in an embedded list and lets the user post a new one.
 * onActivityCreated starts a loader; onCreateLoader reads the entity id and feature type from the
 * fragment arguments and queries CommentProvider. onLoadFinished picks a footer by comment count
 * and swaps the cursor into the adapter. The send button checks login, profile and text, then runs
 * NewCommentTask, which posts the text off the main thread and reports the HTTP status in a toast.
 * The draft text and progressDialog are shared by the view, the lifecycle callbacks and the task.
 */
package com.zenmebex.android.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmebex.android.Fragment;
import com.zenmebex.android.R;
import com.zenmebex.android.activities.AttendeeActivity;
import com.zenmebex.android.activities.CommentListActivity;
import com.zenmebex.android.activities.MemberActivity;
import com.zenmebex.android.activities.SpeakerActivity;
import com.zenmebex.android.activities.VisitorIdentificationActivity;
import com.zenmebex.android.api.GsonRequestBody;
import com.zenmebex.android.data.ColoredCursorAdapter;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.CommentProvider;
import com.zenmebex.android.util.DateFormats;
import com.zenmebex.android.util.Log;
import com.zenmebex.android.util.UI;
import com.zenmebex.android.widget.StaticHeaderListView;
import com.zenmebex.android.widget.WebImageView;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

public class CommentStaticListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, StaticHeaderListView.OnListItemClickListener {
  /**
   * Built in onCreate, attached to the list in onActivityCreated, and fed cursors by the loader
   * callbacks.
   */
  SimpleCursorAdapter adapter;
  EditText commentTextView;

  long entityId;
  String featureType;
  /**
   * Draft text kept across pause and saved state; onCreateView writes it back into the field, and
   * resetCommentField clears it after a successful post.
   */
  String commentText;
  public String title;

  /**
   * Refreshed in onCreateView and onResume; the send handler reads it to decide whether to open
   * VisitorIdentificationActivity instead of posting.
   */
  boolean isAuthenticated;

  /**
   * Used both as the list's visible-row cap and as the footer threshold, so with 5 comments the
   * footer offers 2 more.
   */
  final int commentsToDisplay = 3;

  int countOfComments = 0;

  StaticHeaderListView listView;
  /**
   * Shown in onPreExecute and dismissed in onPostExecute or onPause; onPause nulls it, so a result
   * arriving later skips the dismiss.
   */
  ProgressDialog progressDialog;

  int loaderId = -1;

  @Override
  public void onSaveInstanceState(final Bundle outState) {
    super.onSaveInstanceState(outState);
    // Keys must match those read back in onCreate.
    outState.putLong("entity_id", entityId);
    outState.putString("feature_type", featureType);
    outState.putString("comment_text", commentText);
    outState.putString("title", title);
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (savedInstanceState != null) {
      // getLong yields 0 for a missing key, so only a positive id replaces the current value.
      if((savedInstanceState.getLong("entity_id") > 0) ) {
        entityId = savedInstanceState.getLong("entity_id");
      }
      if((savedInstanceState.getString("feature_type") != null) ) {
        featureType = savedInstanceState.getString("feature_type");
      }
      if((savedInstanceState.getString("comment_text") != null) ) {
        commentText = savedInstanceState.getString("comment_text");
      }
      if((savedInstanceState.getString("title") != null) ) {
        title = savedInstanceState.getString("title");
      }
    }

    // from and to pair by index: each cursor column binds to the view id at the same position.
    final String[] from = new String[]{"author_name", "author_photo_url", "text", "created_at"};
    final int[] to = new int[]{R.id.comment_author_name, R.id.comment_author_photo, R.id.comment_text, R.id.comment_created_at};

    // Maps view ids to color roles that ColoredCursorAdapter applies from the gathering's
    // ColorMap.
    Map<Integer, ColorMap.TextColor> fieldToTextColorMap = new HashMap<Integer, ColorMap.TextColor>();
    fieldToTextColorMap.put(R.id.comment_text, ColorMap.TextColor.PRIMARY);
    fieldToTextColorMap.put(R.id.comment_author_name, ColorMap.TextColor.SECONDARY);
    fieldToTextColorMap.put(R.id.comment_created_at, ColorMap.TextColor.TERTIARY);
    adapter = new ColoredCursorAdapter(
        this.getGatheringDesign().getColors(),
        fieldToTextColorMap,
        getActivity(),
        R.layout.comment_static_list_item,
        null,
        from,
        to,
        false
    );

    // Custom binding for three views; returning false for any other view, such as comment_text,
    // leaves it to SimpleCursorAdapter's default text binding.
    adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {

      // Fetched once, when the binder is created, and reused for every row.
      ColorMap colorMap = getGatheringDesign().getColors();
      @Override
      public boolean setViewValue(final View view, final Cursor cursor, final int columnIndex) {
        if (view.getId() == R.id.comment_author_name) {
          // A non-null author_link colors the name with the ACTION role, matching onListItemClick,
          // which opens a profile only when that link is present.
          if (cursor.getString(cursor.getColumnIndex("author_link")) != null) {
            UI.setTextColor(colorMap,((TextView) view), ColorMap.TextColor.ACTION);
          }
          String authorName = cursor.getString(cursor.getColumnIndex("author_name"));
          ((TextView) view).setText(authorName);
          return true;
        }
        else if (view.getId() == R.id.comment_author_photo) {
          // Handled only when bound from the author_photo_url column; otherwise control falls
          // through to return false.
          if (cursor.getColumnName(columnIndex).equals("author_photo_url")) {
            String profileUrl = cursor.getString(columnIndex);

            // mutate gives this drawable its own state, so the color filter does not tint other
            // uses of the same placeholder resource.
            Drawable placeholder = getActivity().getResources().getDrawable(R.drawable.icon_avatar_placeholder, null).mutate();
            placeholder.setColorFilter(colorMap.getColor(ColorMap.TextColor.SECONDARY.colorName), PorterDuff.Mode.SRC_ATOP);

            if (profileUrl != null) {
              ((WebImageView) view).setImageURL(profileUrl, placeholder);
            } else {
              ((ImageView) view).setImageDrawable(placeholder);
            }
            return true;
          }
        }
        else if (view.getId() == R.id.comment_created_at) {
          String createdAtIso8601 = cursor.getString(cursor.getColumnIndex("created_at"));
          // created_at is parsed with the server format into milliseconds, then rendered as
          // relative time.
          long createdAtInMillis = DateFormats.getDateInMillis(createdAtIso8601, DateFormats.getServerFormat());
          String timeAgo = DateFormats.getTimeAgo(createdAtInMillis);
          ((TextView)view).setText(timeAgo);
          return true;
        }
        return false;
      }
    });

    // Keeps the soft keyboard hidden when the window gains focus, so the comment field does not
    // raise it on its own.
    getActivity().getWindow().setSoftInputMode(
        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
  }

  @Override
  public void onResume() {
    super.onResume();
    getActivity().getWindow().setSoftInputMode(
        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    // Re-read on every resume, so a login completed in another activity is seen when the fragment
    // returns.
    this.isAuthenticated = getGDApplication().getIdentification().isAuthenticated();
  }

  public void hideKeyboard(){
    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(commentTextView.getWindowToken(), 0);
  }

  @Override
  public void onPause() {
    super.onPause();
    // The draft is copied out of the field here so onSaveInstanceState and a later onCreateView
    // can restore it.
    hideKeyboard();
    commentText = commentTextView.getText().toString();
    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
    progressDialog = null;
  }

  @Override
  public void onActivityCreated(final Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    Bundle bundle = getArguments();
    loaderId = generateLoaderId();
    // Passes the fragment arguments to onCreateLoader, which returns null unless both entity_id
    // and feature_type are present.
    getLoaderManager().initLoader(loaderId, bundle, this);
    listView.setAdapter(adapter);
  }

  @Override
  public View onCreateView(final LayoutInflater inflator, final ViewGroup container, final Bundle savedInstanceState) {
    this.isAuthenticated = getGDApplication().getIdentification().isAuthenticated();
    View view = inflator.inflate(R.layout.comment_embedded_layout, container, false);
    StaticHeaderListView list = (StaticHeaderListView) view.findViewById(android.R.id.list);
    // The list is styled and wired only when a new list instance was inflated.
    if (listView != list) {
      listView = list;
      final int color = getGatheringDesign().getColors().getColor("embed_background");
      // Dividers are the embed background shifted by 0.2, so they stay visible on that background.
      int dividerColor = UI.offsetColor(color, 0.2F);
      listView.setDividerColorOverride(dividerColor);
      view.setBackgroundColor(color);
      listView.setBackgroundColor(color);
      listView.setOnItemClickListener(this);
      listView.setMaxCountToShow(commentsToDisplay);
    }
    int colorBackground = getGatheringDesign().getColors().getColor("bg");
    commentTextView = (EditText) view.findViewById(R.id.new_comment_text);
    // Hint and text colors are derived from the page background with offsets 0.4 and 0.9, the text
    // being further from it than the hint.
    int textHintColor = UI.offsetColor(colorBackground, 0.4F);
    commentTextView.setHintTextColor(textHintColor);
    int textColor = UI.offsetColor(colorBackground, 0.9F);
    commentTextView.setTextColor(textColor);
    if (commentText != null) {
      commentTextView.setText(commentText);
    }

    Button sendButton = (Button) view.findViewById(R.id.send_button);
    sendButton.setTextColor(getGatheringDesign().getColors().getColor(ColorMap.TextColor.ACTION.colorName));
    // Checks run in order: login, then a non-empty user profile, then non-blank text.
    sendButton.setOnClickListener((View v) -> {
        // Captured before any check, so the draft survives a detour to login or the participate
        // dialog.
        commentText = commentTextView.getText().toString();
        if (!isAuthenticated) {
          Intent intent = new Intent(getActivity(), VisitorIdentificationActivity.class);
          intent.putExtra("flash_message", getResources().getString(R.string.login_before_commenting));
          startActivity(intent);
          return;
        }
        // An empty user profile opens the participate dialog instead of posting.
        if (getGDApplication().userProfile().size() == 0) {
          getGDApplication().openParticipateDialog(getActivity());
        } else if (commentText.trim().isEmpty()) {
          UI.activateKeyboardOnEditText(commentTextView);
        } else {
          // featureType doubles as the resource name used to build the post URL.
          new NewCommentTask(featureType, entityId).execute(new CommentParams(commentText));
        }
    });
    return view;
  }

  @Override
  public void onListItemClick(StaticHeaderListView parent, View v, int position, long id) {
    // The adapter item at that position is its cursor, moved to the clicked row.
    Cursor cursor = (Cursor) listView.getItemAtPosition(position);
    String authorLink = cursor.getString(cursor.getColumnIndex("author_link"));
    if (authorLink != null) {
      profileSelected(authorLink);
    }
  }

  @Override
  public Loader<Cursor> onCreateLoader(final int id, final Bundle bundle) {
    // Both keys are required; title is optional and may end up null.
    if(bundle != null && bundle.containsKey("entity_id") && bundle.containsKey("feature_type")) {
      entityId = bundle.getLong("entity_id");
      featureType = bundle.getString("feature_type");
      title = bundle.getString("title");
      // Sorted by _id descending, so rows come newest id first.
      return new CursorLoader(getActivity(), CommentProvider.getContentUri(getActiveGathering().getId(), featureType, entityId), new String[]{"*"}, null, null, "_id DESC");
    } else {
      return null;
    }
  }

  @Override
  public void onLoadFinished(final Loader<Cursor> cursorLoader, final Cursor cursor) {
    // Footer choice: more than 3 comments gets a link to the full list, 0 gets an invitation, and
    // 1 to 3 get no footer.
    countOfComments = cursor.getCount();
    if (countOfComments > commentsToDisplay) {
      final View footerView = getActivity().getLayoutInflater().inflate(R.layout.comments_footer, listView, false);
      UI.addCommentFooterStyle(footerView, getGatheringDesign().getColors());
      TextView footerText = (TextView) footerView.findViewById(R.id.footer_text);
      // For example, 7 comments gives "Click to view 4 more comments."
      footerText.setText("Click to view " + (countOfComments - commentsToDisplay) + " more comments.");
      footerView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          Intent intent = new Intent(getActivity(), CommentListActivity.class);
          intent.putExtra("title", title);
          intent.putExtra("entity_id", entityId);
          intent.putExtra("feature_type", featureType);
          startActivity(intent);
        }
      });
      // Cleared before setting, so a footer from an earlier load is removed first.
      listView.setFooter(null);

      listView.setFooter(footerView);
    } else if (countOfComments == 0) {
        //Always add the footer view if there are no comments
        final View footerView = getActivity().getLayoutInflater().inflate(R.layout.comments_footer, listView, false);
        UI.addCommentFooterStyle(footerView, getGatheringDesign().getColors());
        TextView footerText = (TextView) footerView.findViewById(R.id.footer_text);
        footerText.setText("Click above to be the first to comment!");
        listView.setFooter(null);
        listView.setFooter(footerView);
    } else {
      listView.setFooter(null);
    }
    // Swapped after the footer is settled; swapCursor does not close the old cursor, which the
    // loader manages.
    adapter.swapCursor(cursor);
  }

  @Override
  public void onLoaderReset(final Loader<Cursor> loader) {
    // Drops the adapter's reference when the loader's data is no longer valid.
    adapter.swapCursor(null);
  }

  public void profileSelected(String profileURI) {
    // Prefixes are tried in order: attendees, members, speakers. For example, ".../members/42"
    // fails the attendees split, yields 42 on the members split and opens MemberActivity; a link
    // matching none does nothing.
    String[] attendeeUri = profileURI.split("attendees\\/");
    if (attendeeUri.length > 1) {
      long attendeeId = Long.parseLong(attendeeUri[1]);
      Intent intent = new Intent(getActivity(), AttendeeActivity.class);
      intent.putExtra("attendee_id", attendeeId);
      startActivity(intent);
      return;
    }
    String[] memberUri = profileURI.split("members\\/");
    if (memberUri.length > 1) {
      long memberId = Long.parseLong(memberUri[1]);
      Intent intent = new Intent(getActivity(), MemberActivity.class);
      intent.putExtra("member_id", memberId);
      startActivity(intent);
      return;
    }
    String[] speakerUri = profileURI.split("speakers\\/");
    if (speakerUri.length > 1) {
      long speakerId = Long.parseLong(speakerUri[1]);
      Intent intent = new Intent(getActivity(), SpeakerActivity.class);
      intent.putExtra("speaker_id", speakerId);
      startActivity(intent);
      return;
    }
  }

  public void resetCommentField() {
    // Only reset while attached and the view exists
    if (this.getActivity() != null && commentTextView!= null) {
      getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
      commentTextView.setText("");
      commentText = null;
    }
  }

  class NewCommentTask extends AsyncTask<CommentParams, Void, Integer> {

    /**
     * Field initializers run in the constructor, on the main thread while attached, so getActivity
     * is valid here.
     */
    Context appContext = getActivity().getApplicationContext();
    // Taken while attached too, as the post may run after the fragment has detached.
    Gathering gathering = getActiveGathering();
    Long entityId;
    String resourceName;

    public NewCommentTask(String resourceName, Long entityId) {
      super();
      this.entityId = entityId;
      this.resourceName = resourceName;
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.saving) + "...", true, false);
    }

    @Override
    protected Integer doInBackground(CommentParams... params) {
      // Stays 0 when the post throws, which onPostExecute treats as an error.
      Integer code = Integer.valueOf(0);

      // The entity's resource URI with a "comments" path segment appended.
      Uri.Builder builder = Uri.parse(gathering.getConfiguration().getResourceUri(resourceName, entityId.longValue()).toString()).buildUpon();
      builder.appendEncodedPath(Uri.encode("comments"));
      Uri uri = builder.build();

      Response response = null;

      try {
        URI url = URI.create(uri.toString());

        // The CommentParams instance, holding only the text, is serialized as the request body.
        response = gathering.getEndpoint().post(url, GsonRequestBody.createFromObject(params[0]));
        code = response.code();
      } catch (IOException e) {
        Log.printStackTrace(e);
      } finally {
        if (response != null) {
          // The response body is closed to release the connection, whether or not the status was
          // read.
          response.body().close();
        }
      }
      return code;
    }

    @Override
    protected void onPostExecute(Integer result) {
      if (progressDialog != null && progressDialog.isShowing()) {
        progressDialog.dismiss();
      }

      String message;
      // 201 means the comment was saved; 200 means it was accepted for moderation; anything else,
      // including 0 from a failed request, shows an error and keeps the draft.
      switch (result) {
        case 201:
          resetCommentField();
          message = appContext.getResources().getString(R.string.comment_saved);
          break;
        case 200:
          resetCommentField();
          message = appContext.getResources().getString(R.string.moderated_comments_message);
          break;
        default:
          message = appContext.getResources().getString(R.string.comment_submission_error);
          break;
      }

      // The application context is used so the toast can show even if the activity is gone.
      Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Request payload for NewCommentTask; its single field carries the comment text.
   */
  static class CommentParams {
    String text;
    CommentParams(String text) {
      this.text = text;
    }
  }
}
