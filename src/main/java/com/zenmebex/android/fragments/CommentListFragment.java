/*
 * Lists the comments on one post, photo or video from CommentProvider and lets the user send a new
 * comment through a background POST. onCreateLoader sets entityId and featureType from the
 * fragment arguments; onSaveInstanceState and onCreate keep them, together with the draft text,
 * across recreation. The send button checks login, profile and text in turn, then runs
 * NewCommentTask, whose result clears the input and shows a toast. A tap on a comment, or on list
 * position 0 for a post, opens the author's profile from its author_link.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmebex.android.R;
import com.zenmebex.android.SupportListFragment;
import com.zenmebex.android.activities.AttendeeActivity;
import com.zenmebex.android.activities.MemberActivity;
import com.zenmebex.android.activities.SpeakerActivity;
import com.zenmebex.android.activities.VisitorIdentificationActivity;
import com.zenmebex.android.api.GsonRequestBody;
import com.zenmebex.android.data.ColoredCursorAdapter;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.configuration.SocialFeature;
import com.zenmebex.android.data.providers.CommentProvider;
import com.zenmebex.android.data.providers.PostProvider;
import com.zenmebex.android.util.DateFormats;
import com.zenmebex.android.util.Log;
import com.zenmebex.android.util.UI;
import com.zenmebex.android.widget.WebImageView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

public class CommentListFragment extends SupportListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

  /**
   * These keys are used both for the fragment arguments and for the saved instance state.
   */
  public static final String ENTITY_ID = "entity_id";
  public static final String FEATURE_TYPE = "feature_type";
  public static final String COMMENT_TEXT = "comment_text";
  public static final String TITLE = "title";

  /**
   * entityId and featureType are filled in by onCreateLoader and by onCreate after a restore. The
   * send button and the click handler depend on them.
   */
  long entityId;
  String featureType, commentText;
  SimpleCursorAdapter adapter;
  EditText commentTextView;
  /**
   * The login state is read again in onCreateView and in onResume, so a login done in
   * VisitorIdentificationActivity takes effect when the user comes back.
   */
  boolean isAuthenticated;
  /**
   * The progress dialog is shared between NewCommentTask and onPause, because either one may be
   * the one to dismiss it.
   */
  ProgressDialog progressDialog;

  @Override
  public void onSaveInstanceState(Bundle out) {
    super.onSaveInstanceState(out);
    out.putLong(ENTITY_ID, entityId);
    out.putString(FEATURE_TYPE, featureType);
    out.putString(COMMENT_TEXT, commentText);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (savedInstanceState != null) {
      // A value is restored only when it is present and valid (positive id, non-null string).
      // Missing keys leave the field at its default.
      if (savedInstanceState.getLong(ENTITY_ID) > 0) {
        entityId = savedInstanceState.getLong(ENTITY_ID);
      }
      if (savedInstanceState.getString(FEATURE_TYPE) != null) {
        featureType = savedInstanceState.getString(FEATURE_TYPE);
      }
      if (savedInstanceState.getString(COMMENT_TEXT) != null) {
        commentText = savedInstanceState.getString(COMMENT_TEXT);
      }
    }
    // These columns pair by position with the view ids below: author_name→author name,
    // author_photo_url→photo, text→comment text, created_at→created-at.
    String[] commentFields = new String[]{"author_name", "author_photo_url", "text", "created_at"};
    Map<Integer, ColorMap.TextColor> map = new HashMap<>();
    map.put(R.id.comment_text, ColorMap.TextColor.PRIMARY);
    map.put(R.id.comment_author_name, ColorMap.TextColor.SECONDARY);
    map.put(R.id.comment_created_at, ColorMap.TextColor.TERTIARY);
    adapter = new ColoredCursorAdapter(getGatheringDesign().getColors(), map, getActivity(), R.layout.comment_static_list_item, null,
        commentFields, new int[]{R.id.comment_author_name, R.id.comment_author_photo, R.id.comment_text, R.id.comment_created_at}
    );
    // Returning true means the binder has filled the view itself. Returning false lets
    // SimpleCursorAdapter do its default binding, which is what happens for comment_text.
    adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
      ColorMap colorMap = getGatheringDesign().getColors();
      @Override
      public boolean setViewValue(View view, Cursor cursor, int columnIndex) {

        if (view.getId() == R.id.comment_author_name) {
          // Names that have an author_link get the ACTION color; these are the rows that
          // onListItemClick can open.
          if (cursor.getString(cursor.getColumnIndex("author_link")) != null) {
            UI.setTextColor(colorMap, (TextView) view, ColorMap.TextColor.ACTION);
          }

          ((TextView) view).setText(cursor.getString(cursor.getColumnIndex("author_name")));
          return true;
        } else if (view.getId() == R.id.comment_author_photo && cursor.getColumnName(columnIndex).equals("author_photo_url")) {

          String photoUrl = cursor.getString(columnIndex);
          // mutate() gives the placeholder its own drawable state, so the color filter does not
          // tint other uses of the same resource.
          Drawable placeholder  = getActivity().getResources().getDrawable(R.drawable.icon_avatar_placeholder, null).mutate();

          placeholder.setColorFilter(colorMap.getColor(ColorMap.TextColor.SECONDARY.colorName), PorterDuff.Mode.SRC_ATOP);

          if (photoUrl != null) {
            ((WebImageView) view).setImageURL(photoUrl, placeholder);
          } else {
           ((ImageView) view).setImageDrawable(placeholder);
          }
          return true;
        } else if (view.getId() == R.id.comment_created_at) {
          String createdAtString = cursor.getString(cursor.getColumnIndex("created_at"));
          // The server timestamp is parsed into milliseconds and then shown as relative time.
          Long createdAt = DateFormats.getDateInMillis(createdAtString, DateFormats.getServerFormat());

          String timeAgo = DateFormats.getTimeAgo(createdAt);
          ((TextView) view).setText(timeAgo);
          return true;
        }
        return false;
      }
    });
  }

  @Override
  public void onResume() {
    super.onResume();
    isAuthenticated = getGDApplication().getIdentification().isAuthenticated();
  }

  @Override
  public void onPause() {
    super.onPause();

    // The keyboard is hidden and the draft is saved here, so onCreateView and onSaveInstanceState
    // can bring the text back.
    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(commentTextView.getWindowToken(), 0);
    commentText = commentTextView.getText().toString();

    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
    // Setting the field to null lets onPostExecute's check skip a dialog that has already been
    // dismissed.
    progressDialog = null;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    Bundle args = getArguments();
    // If the arguments lack either key, onCreateLoader returns null and no comments load.
    getLoaderManager().initLoader(generateLoaderId(), args, this);

    int bgColor = getGatheringDesign().getColors().getColor("bg");
    getListView().setBackgroundColor(bgColor);

    // The video header is added only for videos with a positive id. It is added before
    // setListAdapter, which older ListView versions require for header views.
    if (args != null && "videos".equals(args.getString(FEATURE_TYPE)) && args.getLong(ENTITY_ID) > 0) {
      // Register and add the video header fragment
      View headerView = getLayoutInflater(savedInstanceState).inflate(
          R.layout.video_header_view, getListView(), false);
      // The header background is the screen background shifted by 5%; UI.isLightColor picks the
      // direction of the shift.
      headerView.setBackgroundColor(UI.offsetColor(bgColor, 0.05f, UI.isLightColor(bgColor)));
      getListView().addHeaderView(headerView);

      VideoHeaderFragment fragment = new VideoHeaderFragment();
      // VideoHeaderFragment receives the same arguments and is placed in the container inside the
      // inflated header.
      fragment.setArguments(getArguments());
      getActivity().getSupportFragmentManager().beginTransaction()
          .add(R.id.video_header_fragment, fragment).commit();
    }

    setListAdapter(adapter);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    isAuthenticated = getGDApplication().getIdentification().isAuthenticated();
    // This footer layout, which holds the comment input and the send button, is the whole view
    // returned for the fragment.
    View v = inflater.inflate(R.layout.comment_footer_view, container, false);
    int bgColor = getGatheringDesign().getColors().getColor("bg");
    v.setBackgroundColor(UI.offsetColor(bgColor, 0.05f, UI.isLightColor(bgColor)));

    commentTextView = (EditText) v.findViewById(R.id.new_comment_text);
    // The hint and the text are offset from the background by 40% and 90%, so the text has
    // stronger contrast than the hint.
    commentTextView.setHintTextColor(UI.offsetColor(bgColor, 0.4f, UI.isLightColor(bgColor)));
    commentTextView.setTextColor(UI.offsetColor(bgColor, 0.9f, UI.isLightColor(bgColor)));
    if (commentText != null) {
      commentTextView.setText(commentText);
    }
    Button submitButton = (Button) v.findViewById(R.id.send_button);
    submitButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        // The text is captured first so the draft survives a trip to the login screen. The checks
        // then run in this order: not logged in, empty profile, blank text, and only then sending.
        commentText = commentTextView.getText().toString();
        if (isAuthenticated == false) {
          Intent intent = new Intent(getActivity(), VisitorIdentificationActivity.class);
          intent.putExtra("flash_message", getResources().getString(R.string.login_before_commenting));
          startActivity(intent);
        } else if (getGDApplication().userProfile().size() == 0) {
          getGDApplication().openParticipateDialog(getActivity());
        } else if (commentText.trim().isEmpty()) {
          UI.activateKeyboardOnEditText(commentTextView);
        } else {
          NewCommentTask newCommentTask = new NewCommentTask(featureType, entityId);
          newCommentTask.execute(new CommentParams(commentText));
        }
      }
    });

    Bundle args = getArguments();
    // Posts and photos hide the input when their SocialFeature does not allow commenting. Other
    // feature types always show it.
    if (args != null && "posts".equals(args.getString(FEATURE_TYPE))) {
      SocialFeature socialFeature = getGathering().getConfiguration().getFeatures().get("posts", SocialFeature.class);
      if (!socialFeature.allowCommenting()) {
        v.setVisibility(View.GONE);
      }
    } else if (args != null && "photos".equals(args.getString(FEATURE_TYPE))) {
      SocialFeature socialFeature = getGathering().getConfiguration().getFeatures().get("photos", SocialFeature.class);
      if (!socialFeature.allowCommenting()) {
        v.setVisibility(View.GONE);
      }
    }
    return v;
  }


  @Override
  public void onListItemClick(ListView l, View v, int position, long id) {
    String authorUrl = null;

    //The user clicked on a comment in the list
    if (position > 0) {
      Cursor commentCursor = (Cursor) getListView().getItemAtPosition(position);
      authorUrl = commentCursor.getString(commentCursor.getColumnIndex("author_link"));
    //The user clicked on the post
    } else if (featureType.equals("posts")) {
      Uri postUri = PostProvider.getContentUri(getGathering().getId(), entityId);
      Cursor postCursor = getActivity().getContentResolver().query(postUri, new String[]{"author_link"}, null, null, null);

      if (postCursor != null) {
        if (postCursor.moveToFirst()) {
          authorUrl = postCursor.getString(postCursor.getColumnIndex("author_link"));
        }
        // The cursor is closed after its single author_link value has been read.
        postCursor.close();
      }
    }

    // Rows without an author_link do nothing when tapped.
    if (authorUrl != null) {
      profileSelected(authorUrl);
    }
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    if (args == null || !args.containsKey(ENTITY_ID) || !args.containsKey(FEATURE_TYPE)) {
      return null;
    }
    entityId = args.getLong(ENTITY_ID);
    featureType = args.getString(FEATURE_TYPE);

    // Sorting by "_id DESC" puts the highest ids first.
    return new CursorLoader(getActivity(),
            CommentProvider.getContentUri(getGathering().getId(), featureType, entityId),
            new String[]{"*"}, null, null, "_id DESC");

  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    adapter.swapCursor(data);
  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
    // Dropping the cursor lets the loader release its data.
    adapter.swapCursor(null);
  }

  /**
   * The link is split on "attendees/", then "members/", then "speakers/", and the first split that
   * leaves text after the separator wins. For example, ".../attendees/42" gives ["...", "42"],
   * which opens AttendeeActivity with attendee_id 42. A link that matches none of the three does
   * nothing.
   */
  public void profileSelected(String authorLink) {
    Intent intent;
    String[] attendees = authorLink.split("attendees\\/");
    if (attendees.length > 1) {
      long profileId = Long.parseLong(attendees[1]);
      intent = new Intent(getActivity(), AttendeeActivity.class);
      intent.putExtra("attendee_id", profileId);

      startActivity(intent);
    } else {
      String[] members = authorLink.split("members\\/");
      if (members.length > 1) {
        long profileId = Long.parseLong(members[1]);
        intent = new Intent(getActivity(), MemberActivity.class);
        intent.putExtra("member_id", profileId);
        startActivity(intent);
      } else {
        String[] speakers = authorLink.split("speakers\\/");
        if (speakers.length > 1) {
          long profileId = Long.parseLong(speakers[1]);
          intent = new Intent(getActivity(), SpeakerActivity.class);
          intent.putExtra("speaker_id", profileId);
          startActivity(intent);
        }
      }
    }
  }

  /**
   * The guard matters because this is called from onPostExecute, which may run after the fragment
   * has detached. Clearing commentText keeps onCreateView from restoring the sent text.
   */
  public void resetCommentField() {
    if (getActivity() != null && commentTextView != null) {
      InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(commentTextView.getWindowToken(), 0);
      commentTextView.setText("");
      commentText = null;
    }
  }

  /**
   * The fields are captured at construction on the UI thread, so the task keeps its own resource
   * name, id and context after it starts.
   */
  class NewCommentTask extends AsyncTask<CommentParams, Void, Integer> {
    Context appContext = getActivity().getApplicationContext();
    // Taken while attached too, as the post may run after the fragment has detached.
    Gathering gathering = getGathering();
    Long entityId;
    String resourceName;

    public NewCommentTask(String resourceName, Long entityId) {
      this.entityId = entityId;
      this.resourceName = resourceName;
    }

    protected void onPreExecute() {
      super.onPreExecute();
      // The dialog cannot be cancelled and stays open until onPostExecute or onPause dismisses it.
      progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.saving) + "...", true, false);
    }

    protected Integer doInBackground(CommentParams... params) {
      // The POST target is the resource URI for this feature and id with a "comments" segment
      // appended.
      URI resourceUri = gathering.getConfiguration().getResourceUri(resourceName, entityId);
      Uri resourceUriObj = Uri.parse(resourceUri.toString());
      resourceUriObj = resourceUriObj.buildUpon().appendEncodedPath(Uri.encode("comments")).build();
      // If an IOException occurs, responseCode stays 0, which falls into the error branch below.
      int responseCode = 0;
      Response response = null;
      try {
        response = gathering.getEndpoint().post(URI.create(resourceUriObj.toString()), GsonRequestBody.createFromObject(params[0]));
        responseCode = response.code();

      } catch (IOException e) {
        Log.printStackTrace(e);
      } finally {
        if (response != null) {
          // The response body is closed in finally, whatever the outcome.
          response.body().close();
        }
      }
      return responseCode;
    }

    protected void onPostExecute(Integer result) {
      if (progressDialog != null && progressDialog.isShowing()) {
        progressDialog.dismiss();
      }
      CharSequence text;
      // 201 means the comment was saved. 200 means it was accepted for moderation, and the input
      // is cleared in that case too. Any other code, including 0, shows the error message.
      switch(result) {
        case HttpURLConnection.HTTP_CREATED:
          resetCommentField();
          text = appContext.getResources().getString(R.string.comment_saved);
          break;
        case HttpURLConnection.HTTP_OK:
          resetCommentField();
          text = appContext.getResources().getString(R.string.moderated_comments_message);
          break;
        default:
          text = appContext.getResources().getString(R.string.comment_submission_error);
      }
      Toast toast = Toast.makeText(appContext, text, Toast.LENGTH_LONG);
      toast.show();
    }
  }

  /**
   * The comment text is the only field of the request body that GsonRequestBody serializes.
   */
  static class CommentParams {
    String text;
    CommentParams(String text) {
      this.text = text;
    }
  }
}
