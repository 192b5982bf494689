package com.zenmebex.android.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.zenmebex.android.R;
import com.zenmebex.android.api.GsonRequestBody;
import com.zenmebex.android.data.ResourceDependency;
import com.zenmebex.android.descriptors.EditFieldDescriptor;
import com.zenmebex.android.descriptors.EditPhotoFieldDescriptor;
import com.zenmebex.android.util.FileUtils;
import com.zenmebex.android.util.ImageSelectionManager;
import com.zenmebex.android.util.Log;
import com.zenmebex.android.util.PermissionManager;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Base of the profile editors. Subclasses build the form; this class keeps it across recreation,
 * takes picked photos, and sends the profile to the member_profile resource when saved.
 */
public abstract class ProfileEditActivity extends FeatureActivity {

  public ProfileEditActivity(String featureType, boolean autoTracking) {
    super(featureType, autoTracking);
  }

  public abstract List<EditFieldDescriptor> getFieldDescriptors();

  public abstract EditPhotoFieldDescriptor getEditPhotoFieldDescriptor();

  public abstract void onUploadProfile();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      PermissionManager.requestCameraPermission(this, 103);
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    for (EditFieldDescriptor fieldDescriptor : getFieldDescriptors()) {
      fieldDescriptor.onSaveInstanceState(outState);
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    for (EditFieldDescriptor fieldDescriptor : getFieldDescriptors()) {
      fieldDescriptor.onRestoreInstanceState(savedInstanceState);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.profile_edit_menu, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.menu_action_save) {
      onUploadProfile();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    EditPhotoFieldDescriptor photoField = getEditPhotoFieldDescriptor();
    // Only the photo field that started a pick takes the result.
    if (resultCode != RESULT_OK || photoField == null || !photoField.hasPickedPhoto()) {
      return;
    }
    Uri imageUri = ImageSelectionManager.activityResult(this, requestCode, data);
    if (imageUri != null) {
      photoField.displayImage(imageUri);
    }
    photoField.setPhotoPicked(false);
  }

  /**
   * Copies each form value into the record's public field of the same name as the column. Empty
   * text becomes null; columns the record has no field for, like the photo, are left out.
   */
  public <T> T prepareProfileParams(Class<T> recordClass, T record) {
    for (EditFieldDescriptor fieldDescriptor : getFieldDescriptors()) {
      Object value = fieldDescriptor.getFieldValue();
      try {
        Field field = recordClass.getField(fieldDescriptor.getColumnName());
        if (field.getType() == String.class) {
          value = value == null || TextUtils.isEmpty(value.toString()) ? null : value.toString();
        }
        field.set(record, value);
      } catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException e) {
        Log.v("ProfileEditActivity", "Not sent: " + fieldDescriptor.getColumnName());
      }
    }
    return record;
  }

  /**
   * Sends the record as the "object" part of a multipart request, with a newly picked photo as the
   * "avatar" part, then reloads the stored profile and closes the form.
   */
  @SuppressLint("StaticFieldLeak")
  public <T> void uploadProfile(T record) {
    EditPhotoFieldDescriptor photoField = getEditPhotoFieldDescriptor();
    String photoPath = photoField == null ? null : photoField.getFieldValue();
    ResourceDependency profile = getGatheringConfiguration().getResourceDependency("member_profile");
    new AsyncTask<Void, Void, Integer>() {
      @Override
      protected Integer doInBackground(Void... voids) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        Response response = null;
        try {
          // Only a local file is a new photo; a web address is the photo already stored.
          if (photoPath != null && (Uri.parse(photoPath).getScheme() == null || photoPath.startsWith("file:"))) {
            File file = new File(Uri.parse(photoPath).getPath());
            byte[] bytes = FileUtils.getBytes(getContentResolver().openInputStream(Uri.fromFile(file)));
            body.addFormDataPart("avatar", file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), bytes));
          }
          body.addFormDataPart("object", null, GsonRequestBody.createFromObject(record));
          response = getActiveGathering().getEndpoint().multipartPost(profile.getResourceUri(), body.build());
          int code = response.code();
          if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_CREATED) {
            profile.load(getResources(), getContentResolver());
          }
          return code;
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
        boolean saved = code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_CREATED;
        Toast.makeText(ProfileEditActivity.this, saved ? R.string.profile_edit_saved : R.string.profile_edit_failed,
            Toast.LENGTH_LONG).show();
        if (saved) {
          finish();
        }
      }
    }.execute();
  }
}
