package com.zenmebex.android.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.zenmebex.android.Activity;
import com.zenmebex.android.R;
import com.zenmebex.android.activities.VisitorIdentificationActivity;
import com.zenmebex.android.api.GsonRequestBody;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.util.Log;
import com.zenmebex.android.util.UI;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;

import okhttp3.Response;

/**
 * Binds a comment box (new_comment_text, send_button) to one entity. Sending needs a login and a
 * filled-in profile; the text is POSTed as {"text": ...} to the entity's comments. 201 means
 * published, 200 held for moderation; both clear the box.
 */
public class NewCommentForm {

    final Activity activity;
    final EditText commentTextView;
    final String featureType;
    final long entityId;

    public NewCommentForm(Activity activity, View formView, String featureType, long entityId) {
        this.activity = activity;
        this.featureType = featureType;
        this.entityId = entityId;
        commentTextView = (EditText) formView.findViewById(R.id.new_comment_text);
        formView.findViewById(R.id.send_button).setOnClickListener(view -> send());
    }

    void send() {
        String text = commentTextView.getText().toString();
        if (!activity.getGDApplication().getIdentification().isAuthenticated()) {
            Intent intent = new Intent(activity, VisitorIdentificationActivity.class);
            intent.putExtra("flash_message", activity.getString(R.string.login_before_commenting));
            activity.startActivity(intent);
        } else if (activity.getGDApplication().userProfile().size() == 0) {
            activity.getGDApplication().openParticipateDialog(activity);
        } else if (text.trim().isEmpty()) {
            UI.activateKeyboardOnEditText(commentTextView);
        } else {
            new NewCommentTask(activity.getActiveGathering(), text).execute();
        }
    }

    class NewCommentTask extends AsyncTask<Void, Void, Integer> {
        final Context appContext = activity.getApplicationContext();
        final Gathering gathering;
        final CommentParams params;

        NewCommentTask(Gathering gathering, String text) {
            this.gathering = gathering;
            this.params = new CommentParams(text);
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            Uri uri = Uri.parse(gathering.getConfiguration().getResourceUri(featureType, entityId).toString())
                    .buildUpon().appendEncodedPath("comments").build();
            try (Response response = gathering.getEndpoint().post(URI.create(uri.toString()), GsonRequestBody.createFromObject(params))) {
                return response.code();
            } catch (IOException e) {
                Log.printStackTrace(e);
                return 0;
            }
        }

        @Override
        protected void onPostExecute(Integer code) {
            int message = R.string.comment_submission_error;
            if (code == HttpURLConnection.HTTP_CREATED || code == HttpURLConnection.HTTP_OK) {
                message = code == HttpURLConnection.HTTP_CREATED ? R.string.comment_saved : R.string.moderated_comments_message;
                commentTextView.setText("");
                InputMethodManager imm = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(commentTextView.getWindowToken(), 0);
            }
            Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Serialized by Gson as the request body: {"text": ...}.
     */
    static class CommentParams {
        String text;

        CommentParams(String text) {
            this.text = text;
        }
    }
}
