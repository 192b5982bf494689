/*
 * Shows one contact's image full screen. onCreate reads the contact UUID from the intent, and a
 * cursor loader then queries the contact provider for that row in the active gathering. When the
 * row arrives, the SELECTED_IMAGE extra picks which image to show. Only the avatar ('A') is
 * handled: displayPhoto shows it from a local file path or an http(s) URL, and a placeholder is
 * shown when the URL column is null. Any other selection shows a toast and opens the contact
 * screen.
 */
package com.zenmebex.android.activities;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.widget.Toast;

import com.zenmebex.android.R;
import com.zenmebex.android.data.providers.ContactProvider;
import com.zenmebex.android.util.Log;
import com.zenmebex.android.util.UI;
import com.zenmebex.android.widget.WebImageView;

import java.io.File;
import java.io.FileNotFoundException;

public class ContactImageActivity extends FeatureActivity {

  String uuid;
  WebImageView image;
  public static final String SELECTED_IMAGE = "SELECTED_IMAGE";
  public static final char AVATAR = 'A';

  public ContactImageActivity() {
    super("contacts", true);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.contact_image_view);
    Intent intent = getIntent();
    uuid = intent.getStringExtra("contact_uuid");
    image = (WebImageView) findViewById(R.id.contact_image);

    // The callbacks read uuid and image, so both are assigned before the loader is started.
    getSupportLoaderManager().initLoader(generateLoaderId(), null, new LoaderManager.LoaderCallbacks<Cursor>() {
      @Override
      @NonNull
      public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        return new CursorLoader(ContactImageActivity.this, ContactProvider.getContentUri(getActiveGathering().getId(), uuid), ContactProvider.Columns.ALL, null, null, null);
      }

      @Override
      public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        // An empty cursor, meaning no contact has this UUID, leaves the view unchanged.
        if (data.moveToFirst()) {
          Drawable avatar_placeholder = getResources().getDrawable(R.drawable.icon_avatar_placeholder, null);
          // A missing extra defaults to '0', which falls into the default branch below.
          char input = getIntent().getCharExtra(SELECTED_IMAGE, '0');

          switch (input) {
            case AVATAR:
              String url = data.getString(data.getColumnIndex("avatar_image_url"));
              if (url != null) {
                displayPhoto(image, Uri.parse(url));
              } else {
                image.setImageDrawable(avatar_placeholder);
              }
              break;
            default:
              Toast.makeText(ContactImageActivity.this, "Invalid image selected",
                      Toast.LENGTH_SHORT).show();
              Intent intent = new Intent(ContactImageActivity.this, ContactActivity.class);
              intent.putExtra("contact_uuid", uuid);
              // This activity is not finished here, so pressing back from the contact screen
              // returns to it.
              startActivity(intent);

          }

        }
      }

      @Override
      public void onLoaderReset(@NonNull Loader<Cursor> loader) {

        }
    });

  }

  public void displayPhoto(WebImageView imageView, Uri uri) {

    Bitmap bitmap = null;
    String scheme = uri.getScheme();

    // A null scheme is treated as a bare path such as "/sdcard/x.jpg", which is wrapped as a file
    // Uri before scaling.
    if (scheme == null || scheme.equals("file")) {
      int orientation = UI.getPhotoOrientation(uri.getPath());
      Uri fileUri = Uri.fromFile(new File(uri.getPath()));

      try {
        // The bitmap is scaled first and then rotated by the orientation read from the file. A
        // missing file is only logged, and the view keeps its current image.
        bitmap = UI.scaleBitmap(this, fileUri, 90);
        bitmap = UI.rotateBitmap(bitmap, orientation);
      } catch (FileNotFoundException e) {
        Log.printStackTrace(e);
      }

      if (bitmap != null) {
        imageView.setImageBitmap(bitmap);
      }
    } else if (scheme.equals("http") || scheme.equals("https")) {
      imageView.setImageURL(uri.toString());
    }
  }
}
