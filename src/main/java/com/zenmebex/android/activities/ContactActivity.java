/*
 * Shows one stored contact, chosen by the "contact_uuid" intent extra, as a read-only card.
 * onCreate binds the views and, only when a uuid arrived, installs the avatar and profile click
 * handlers and starts ContactLoader. Its onLoadFinished fills the views and records personId,
 * personKind and isUserContact. The profile click handler and editContact then read those fields,
 * so both act on whatever the last load delivered. The menu offers editing, which hands uuid and
 * the user-contact flag to ContactEditActivity, and exporting, which queries the row again and
 * passes it to VCardManager.
 */
package com.zenmebex.android.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmebex.android.R;
import com.zenmebex.android.data.providers.ContactProvider;
import com.zenmebex.android.util.Barcode;
import com.zenmebex.android.util.CursorHelper;
import com.zenmebex.android.util.Log;
import com.zenmebex.android.util.PermissionManager;
import com.zenmebex.android.util.UI;
import com.zenmebex.android.util.VCardManager;
import com.zenmebex.android.widget.WebImageView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

import java.io.File;
import java.io.FileNotFoundException;

public class ContactActivity extends FeatureActivity {
  long localID;
  /**
   * Together with personKind, this identifies the linked profile that the view-profile link opens.
   * Both stay unset until the loader delivers a row.
   */
  long personId;

  String uuid;
  String personKind;
  /**
   * True only when the row's user_contact column equals 1. It makes the card show a vCard QR code
   * instead of the note, and it is forwarded to the edit screen.
   */
  boolean isUserContact;

  ScrollView scrollView;
  WebImageView avatarImageView;

  TextView fullNameView;
  TextView emailView;
  TextView phoneView;
  TextView viewProfileView;
  TextView organizationView;
  TextView jobTitleView;
  TextView noteView;
  ImageView qrCodeView;

  public ContactActivity() {
    super("contacts", true);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Inflate the view
    setContentView(R.layout.contact_view);

    scrollView = (ScrollView) findViewById(R.id.contact_scroll_view);
    avatarImageView = (WebImageView) findViewById(R.id.contact_avatar);
    fullNameView = (TextView) findViewById(R.id.contact_name);
    organizationView = (TextView) findViewById(R.id.contact_organization);
    jobTitleView = (TextView) findViewById(R.id.contact_job_title);
    phoneView = (TextView) findViewById(R.id.contact_phone);
    emailView = (TextView) findViewById(R.id.contact_email);
    viewProfileView = (TextView) findViewById(R.id.view_profile);
    noteView = (TextView) findViewById(R.id.contact_note);
    qrCodeView = (ImageView) findViewById(R.id.contact_qr_code);

    final Intent activityIntent = getIntent();
    final ContactActivity activity = this;

    // Grab some extra data
    uuid = activityIntent.getStringExtra("contact_uuid");

    // Only set up the listeners and the loader when an ID was passed
    if (uuid != null) {

      // Opens ContactImageActivity with AVATAR as the selected image and the same uuid under the
      // "contact_uuid" key.
      avatarImageView.setOnClickListener(view -> {
        Intent intent = new Intent(activity, ContactImageActivity.class);
        intent.putExtra(ContactImageActivity.SELECTED_IMAGE, ContactImageActivity.AVATAR);
        intent.putExtra("contact_uuid", activity.uuid);
        activity.startActivity(intent);
      });

      // Any personKind other than "attendee", "speaker" or "member" does nothing. The link is made
      // visible only when onLoadFinished finds a positive person_id and a non-null person_kind.
      viewProfileView.setOnClickListener(view -> {
        Intent profileIntent;
        switch (activity.personKind) {
          case "attendee":
            profileIntent = new Intent(activity, AttendeeActivity.class);
            profileIntent.putExtra("attendee_id", activity.personId);
            activity.startActivity(profileIntent);
            break;
          case "speaker":
            profileIntent = new Intent(activity, SpeakerActivity.class);
            profileIntent.putExtra("speaker_id", activity.personId);
            activity.startActivity(profileIntent);
            break;
          case "member":
            profileIntent = new Intent(activity, MemberActivity.class);
            profileIntent.putExtra("member_id", activity.personId);
            activity.startActivity(profileIntent);
            break;
        }
      });

      // Prepare the loader. Either re-connect with an existing one, or start a new one.
      getSupportLoaderManager().initLoader(generateLoaderId(), null, new ContactLoader());
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.contact_menu, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.menu_action_edit:
        editContact();
        return true;
      case R.id.menu_action_export:
        // From Android M, WRITE_CONTACTS is a runtime permission, so it is requested with code
        // 101. exportContact runs here only if the check that follows finds the permission already
        // granted. Older versions grant it at install time, so export runs directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          PermissionManager.requestWriteContactsPermission(this, 101);
          if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            exportContact();
          }
        } else {
          exportContact();
        }
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  private void editContact() {
    Intent intent = new Intent(this, ContactEditActivity.class);

    intent.putExtra("user_contact", isUserContact);
    intent.putExtra("contact_uuid", uuid);
    startActivity(intent);
  }

  /**
   * Does nothing, with no toast, when the cursor is null or the uuid matches no row. Any non-null
   * cursor is closed before returning.
   */
  private void exportContact() {
    // The uuid appears both in the content URI and in the selection, and only the first matching
    // row is exported.
    Cursor cursor = getContentResolver().query(ContactProvider.getContentUri(getActiveGathering().getId(), uuid),
      ContactProvider.Columns.ALL, "uuid = ?", new String[]{uuid}, null);
    if (cursor != null && cursor.moveToFirst()) {
      if (VCardManager.exportToSystem(this, cursor)) {
        Toast.makeText(this, getString(R.string.contact_exported), Toast.LENGTH_LONG).show();
      } else {
        Toast.makeText(this, getString(R.string.contact_export_failed), Toast.LENGTH_LONG).show();
      }
    }
    if (cursor != null) {
      cursor.close();
    }
  }

  /**
   * Loads an image into imageView according to the URI scheme. A bare path such as "/sdcard/a.jpg"
   * has a null scheme and is handled like a "file:" URI: its orientation is read, then the bitmap
   * is scaled with photoSize and rotated to match. http and https URLs are handed to the
   * WebImageView to fetch. Any other scheme, such as content, leaves the view unchanged.
   */
  public void displayPhoto(WebImageView imageView, Uri fileToLoad, int photoSize) {
    String scheme = fileToLoad.getScheme();
    if (scheme == null || scheme.equals("file")) {
      int photoOrientation = UI.getPhotoOrientation(fileToLoad.getPath());
      Uri targetUri = Uri.fromFile(new File(fileToLoad.getPath()));
      Bitmap bitmap = null;
      try {
        bitmap = UI.scaleBitmap(this, targetUri, photoSize);
        bitmap = UI.rotateBitmap(bitmap, photoOrientation);
      } catch (FileNotFoundException e) {
        Log.printStackTrace(e);
      }
      if (bitmap != null) {
        imageView.setImageBitmap(bitmap);
      }
    } else if (scheme.equals("http") || scheme.equals("https")) {
      imageView.setImageURL(fileToLoad.toString());
    }
  }

  class ContactLoader implements LoaderManager.LoaderCallbacks<Cursor> {

    @Override
    @NonNull
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
      // No selection is given, so the row is chosen by the uuid inside the content URI alone,
      // unlike exportContact, which also filters on "uuid = ?". uuid is non-null here because the
      // loader starts only when the extra was present.
      return new CursorLoader(ContactActivity.this,
        ContactProvider.getContentUri(getActiveGathering().getId(), uuid),
        ContactProvider.Columns.ALL, // Projection
        null, // Selection
        null, // Selection args
        null);  // Sort order
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> objectLoader, Cursor cursor) {
      CursorHelper cursorHelper;
      // Only the first row is used. An empty cursor leaves every view as it was.
      if (cursor.moveToFirst()) {
        cursorHelper = new CursorHelper(cursor);

        // Grab the local id
        localID = cursorHelper.getLong("id");
        personId = cursorHelper.getLong("person_id");
        personKind = cursorHelper.getString("person_kind");
        // The column is stored as an integer, and any value other than 1 counts as false.
        isUserContact = cursorHelper.getInt("user_contact") == 1;

        // Grab some useful strings
        String fullName = cursorHelper.getString("full_name");
        String organization = cursorHelper.getString("organization");
        String jobTitle = cursorHelper.getString("job_title");
        String email = cursorHelper.getString("email");
        String phone = cursorHelper.getString("phone");
        String note = cursorHelper.getString("note");
        String bgColorHex = cursorHelper.getString("color");

        String avatarImageURL = cursorHelper.getString("avatar_image_url");

        // Default the colors
        int textColor = Color.WHITE;
        // Without a color column the card is dark gray with white text. A value such as "#003178"
        // is parsed by Color.parseColor, and the text turns black only when UI.isLightColor
        // reports the background as light.
        int bgColor = Color.DKGRAY;
        if (bgColorHex != null) {
          bgColor = Color.parseColor(bgColorHex);
        }
        if (UI.isLightColor(bgColor)) {
          textColor = Color.BLACK;
        }
        scrollView.setBackgroundColor(bgColor);

        // Handle Full Name
        fullNameView.setText(fullName);
        fullNameView.setTextColor(textColor);

        // Each optional field is set to GONE when its column is null, so it takes no layout space.
        // An empty string is non-null and still shows an empty, visible row.
        if (organization != null) {
          organizationView.setText(organization);
          organizationView.setTextColor(textColor);
          organizationView.setVisibility(View.VISIBLE);
        } else {
          organizationView.setVisibility(View.GONE);
        }

        if (jobTitle != null) {
          jobTitleView.setText(jobTitle);
          jobTitleView.setTextColor(textColor);
          jobTitleView.setVisibility(View.VISIBLE);
        } else {
          jobTitleView.setVisibility(View.GONE);
        }

        // Handle Phones
        if (phone != null) {
          phoneView.setText(phone);
          phoneView.setTextColor(textColor);
          // The link colour is matched to the text colour, so any linked text in these views also
          // follows the background choice.
          phoneView.setLinkTextColor(textColor);
          phoneView.setVisibility(View.VISIBLE);
        } else {
          phoneView.setVisibility(View.GONE);
        }

        // Handle Email
        if (email != null) {
          emailView.setText(email);
          emailView.setTextColor(textColor);
          emailView.setLinkTextColor(textColor);
          emailView.setVisibility(View.VISIBLE);
        } else {
          emailView.setVisibility(View.GONE);
        }

        // Handle view profile
        if (personId > 0 && personKind != null) {
          viewProfileView.setText(R.string.view_profile);
          viewProfileView.setTextColor(textColor);
          viewProfileView.setVisibility(View.VISIBLE);
          // The underline flag is OR-ed into the existing paint flags so that the other flags are
          // kept.
          viewProfileView.setPaintFlags(viewProfileView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        } else {
          viewProfileView.setVisibility(View.GONE);
        }

        Drawable avatarPlaceholder = getResources().getDrawable(R.drawable.icon_avatar_placeholder, null);

        if (avatarImageURL != null) {
          // 90 is the size displayPhoto uses to scale local files; remote URLs ignore it. A null
          // URL shows the placeholder instead.
          displayPhoto(avatarImageView, Uri.parse(avatarImageURL), 90);
        } else {
          avatarImageView.setImageDrawable(avatarPlaceholder);
        }

        // For the user's own contact, the note is hidden and the whole row is turned into a vCard
        // string, then drawn as a QR code 200 dp wide in pixels. If encoding fails, a toast
        // appears and the QR view keeps its previous image. Other contacts get the note, which is
        // set even when it is null.
        if (isUserContact) {
          noteView.setVisibility(View.GONE);
          String vcard = VCardManager.stringify(cursor);
          try {
            qrCodeView.setImageBitmap(Barcode.drawQRCode(vcard, UI.dpToPx(ContactActivity.this, 200.0F), BarcodeFormat.QR_CODE));
          } catch (WriterException e) {
            Toast.makeText(ContactActivity.this, getString(R.string.qrcode_generation_failed), Toast.LENGTH_LONG).show();
          }
        } else {
          // Handle Note
          noteView.setTextColor(textColor);
          noteView.setText(note);
        }
      }
    }

    /**
     * There is nothing to release, because the cursor is only read inside onLoadFinished and no
     * reference to it is kept.
     */
    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
    }
  }
}
