package com.zenmebex.android.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenmebex.android.R;
import com.zenmebex.android.api.GsonRequestBody;
import com.zenmebex.android.data.SocialMediaUpload;
import com.zenmebex.android.data.providers.FileProvider;
import com.zenmebex.android.util.ImageSelectionManager;
import com.zenmebex.android.util.Log;
import com.zenmebex.android.util.PermissionManager;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.Map;

import okhttp3.Response;

/**
 * Composes a post for the feature named by the "feature_id" extra: text and an optional image from
 * the camera or the gallery. The image goes to S3 first; the post then carries its address.
 */
public class SocialComposeActivity extends FeatureActivity {
  static final int CAMERA_REQUEST_CODE = 101;

  EditText textView;
  ImageView imageView;
  Uri cameraUri;
  SocialMediaUpload.MediaComposition composition;
  ProgressDialog progressDialog;

  /**
   * The JSON body of a new post.
   */
  static class PostParams {
    Long feature_id;
    String text;
    String image_url;
    String video_url;
  }

  public SocialComposeActivity() {
    super("posts", true);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    featureId = getIntent().getLongExtra("feature_id", 0L);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_social_compose);
    textView = (EditText) findViewById(R.id.compose_text);
    imageView = (ImageView) findViewById(R.id.compose_image);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      PermissionManager.requestCameraPermission(this, 103);
    }
    if (savedInstanceState != null && savedInstanceState.getString("cameraUri") != null) {
      cameraUri = Uri.parse(savedInstanceState.getString("cameraUri"));
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (cameraUri != null) {
      outState.putString("cameraUri", cameraUri.toString());
    }
  }

  /**
   * The camera writes its photo into a file shared through the app's file provider.
   */
  public void onTakePhoto(View view) {
    try {
      cameraUri = FileProvider.getUriForImageFile(this);
      Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, cameraUri)
          .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
      startActivityForResult(intent, CAMERA_REQUEST_CODE);
    } catch (IOException | RuntimeException e) {
      Log.printStackTrace(e);
      Toast.makeText(this, R.string.social_compose_no_camera, Toast.LENGTH_LONG).show();
    }
  }

  public void onChoosePhoto(View view) {
    ImageSelectionManager.selectImage(this);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode != RESULT_OK) {
      return;
    }
    Uri imageUri = requestCode == CAMERA_REQUEST_CODE ? cameraUri : ImageSelectionManager.activityResult(this, requestCode, data);
    if (imageUri == null) {
      return;
    }
    // The selection manager answers with a file path; the upload reads it through the resolver.
    if (imageUri.getScheme() == null) {
      imageUri = Uri.fromFile(new File(imageUri.getPath()));
    }
    composition = new SocialMediaUpload.ImageComposition(imageUri);
    imageView.setImageBitmap(composition.getThumbnail(this));
    imageView.setVisibility(View.VISIBLE);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.social_compose_menu, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.menu_action_submit) {
      submit();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  void submit() {
    if (TextUtils.isEmpty(textView.getText().toString().trim()) && composition == null) {
      Toast.makeText(this, R.string.social_compose_empty, Toast.LENGTH_LONG).show();
      return;
    }
    progressDialog = ProgressDialog.show(this, null, getString(R.string.saving) + "...", true, false);
    if (composition != null) {
      new SocialMediaUpload.SocialMediaUploadTask(this, composition).execute();
    } else {
      createPost(null);
    }
  }

  /**
   * Called by the upload task when it finishes or is cancelled.
   */
  public void uploadCompleted(Integer result, SocialMediaUpload.MediaComposition composition) {
    if (result != null && result == SocialMediaUpload.SocialMediaUploadTask.UPLOAD_SUCCEEDED) {
      createPost(composition.mediaUrl);
    } else {
      finishPosting(0);
    }
  }

  /**
   * Posts to the feature's resource. The activity feed posts to the social objects resource with no
   * feature, so the post joins the posts or photos feature it belongs to.
   */
  @SuppressLint("StaticFieldLeak")
  void createPost(Map<String, String> mediaUrl) {
    boolean feed = "activity_feed".equals(getFeature().getType());
    URI uri = getGatheringConfiguration().getResourceUri(feed ? "social_objects" : getFeature().getType());
    PostParams params = new PostParams();
    params.feature_id = feed ? null : getFeature().getId();
    params.text = textView.getText().toString().trim();
    if (mediaUrl != null) {
      params.image_url = mediaUrl.get("image_url");
      params.video_url = mediaUrl.get("video_url");
    }
    new AsyncTask<Void, Void, Integer>() {
      @Override
      protected Integer doInBackground(Void... voids) {
        Response response = null;
        try {
          response = getActiveGathering().getEndpoint().post(uri, GsonRequestBody.createFromObject(params));
          return response.code();
        } catch (IOException e) {
          Log.printStackTrace(e);
          return 0;
        } finally {
          if (response != null) {
            response.body().close();
          }
        }
      }

      @Override
      protected void onPostExecute(Integer code) {
        finishPosting(code);
      }
    }.execute();
  }

  /**
   * 201 means the post is published and 200 that it waits for moderation; both close the
   * composer.
   */
  void finishPosting(int code) {
    // A rotation or close during the post destroyed this activity and took the dialog's window.
    if (progressDialog != null && progressDialog.isShowing() && !isDestroyed()) {
      progressDialog.dismiss();
    }
    int message = code == HttpURLConnection.HTTP_CREATED ? R.string.social_compose_posted
        : code == HttpURLConnection.HTTP_OK ? R.string.social_compose_moderated : R.string.social_compose_failed;
    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    if (code == HttpURLConnection.HTTP_CREATED || code == HttpURLConnection.HTTP_OK) {
      finish();
    }
  }
}
