/*
 * Edits an existing contact or, when no "contact_uuid" extra is given, creates one. The form is
 * built from a list of EditFieldDescriptor objects, and a ContactLoader subclass fills them once
 * from the provider while also setting localID and the colour picker. saveContact gathers each
 * descriptor's value plus the chosen colour, then either updates the row by uuid (localID > 0) or
 * inserts a new one. It then schedules an upload and returns to ContactListActivity. Deletion is a
 * soft delete that stamps removed_at, and the avatar URI, picker colour and each field's state go
 * through the instance-state bundle.
 */
package com.zenmebex.android.activities;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zenmebex.android.R;
import com.zenmebex.android.data.loaders.ContactLoader;
import com.zenmebex.android.data.providers.ContactProvider;
import com.zenmebex.android.descriptors.EditFieldDescriptor;
import com.zenmebex.android.descriptors.EditPhotoFieldDescriptor;
import com.zenmebex.android.descriptors.EditTextFieldDescriptor;
import com.zenmebex.android.descriptors.FieldDescriptor;
import com.zenmebex.android.util.CursorHelper;
import com.zenmebex.android.util.DateFormats;
import com.zenmebex.android.util.ImageSelectionManager;
import com.zenmebex.android.util.PermissionManager;
import com.zenmebex.android.util.UploadManager;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.SVBar;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class ContactEditActivity extends FeatureActivity {
  /**
   * Stays 0 unless the loader finds the row, and a 0 here makes saveContact insert instead of
   * update.
   */
  long localID;

  String uuid;

  boolean isUserContact;

  List<EditFieldDescriptor> fieldDescriptors;

  Uri currentAvatarUri;

  ColorPicker colorPickerView;
  SVBar colorPickerSVView;

  public ContactEditActivity() {
    super("contacts", true);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      // From Android M, camera permission is requested with code 103 on every creation, before the
      // layout is built.
      PermissionManager.requestCameraPermission(this, 103);
    }

    ViewGroup rootLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.contact_edit_view, null);
    setContentView(rootLayout);

    // Grab some extra data
    uuid = getIntent().getStringExtra("contact_uuid");
    isUserContact = getIntent().getBooleanExtra("user_contact", false);

    colorPickerView = (ColorPicker) findViewById(R.id.color_picker);
    colorPickerSVView = (SVBar) findViewById(R.id.color_picker_svbar);
    colorPickerView.addSVBar(colorPickerSVView);
    colorPickerView.setShowOldCenterColor(false);

    // This runs after isUserContact is read, because that flag decides whether the note field is
    // added.
    setupFieldDescriptors();

    if (uuid != null) {
      setTitle("Edit Contact");
    } else {
      setTitle("Create Contact");
      // New contacts start from this fixed colour, while edited ones get theirs from the loader.
      int bgColor = Color.parseColor("#003178");
      colorPickerView.setColor(bgColor);
      colorPickerView.setShowOldCenterColor(false);
    }

    // Prepare the loader. Either re-connect with an existing one, or start a new one.
    ContactLoader contactLoader = new ContactLoader(this, rootLayout, fieldDescriptors,
      getActiveGathering().getId(), uuid) {
      @Override
      public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        CursorHelper cursorHelper;
        // With no matching row, localID stays 0 and the picker keeps its colour, but
        // super.onLoadFinished still runs.
        if (cursor.moveToFirst()) {
          cursorHelper = new CursorHelper(cursor);

          // Grab the local id
          ContactEditActivity.this.localID = cursorHelper.getLong("id");

          String bgColorHex = cursorHelper.getString("color");

          int bgColor = Color.DKGRAY;
          if (bgColorHex != null) {
            // The default is dark gray when the color column is null, the same as in
            // ContactActivity.
            bgColor = Color.parseColor(bgColorHex);
          }
          ContactEditActivity.this.colorPickerView.setColor(bgColor);
          ContactEditActivity.this.colorPickerView.setOldCenterColor(bgColor);
          ContactEditActivity.this.colorPickerView.setShowOldCenterColor(false);
        }
        // Call the super onLoadFinished so the data can be loaded into the fields
        super.onLoadFinished(cursorLoader, cursor);

        // Make sure to stop the loading. We only need the data once.
        cursorLoader.stopLoading();
      }
    };
    getSupportLoaderManager().initLoader(generateLoaderId(), null, contactLoader);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (currentAvatarUri != null) {
      outState.putString("currentAvatarUri", currentAvatarUri.toString());
    }
    outState.putInt("colorPickerValue", colorPickerView.getColor());

    // Each descriptor writes its own field state into the same bundle and reads it back on
    // restore.
    for(EditFieldDescriptor fieldDescriptor : fieldDescriptors) {
      fieldDescriptor.onSaveInstanceState(outState);
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    String currentAvatarUriS = savedInstanceState.getString("currentAvatarUri");
    int colorPickerValue = savedInstanceState.getInt("colorPickerValue", 0);

    if (currentAvatarUriS != null) {
      currentAvatarUri = Uri.parse(currentAvatarUriS);
    }

    // A colour of 0 is treated as absent, so a picker value of exactly 0 is not restored.
    if (colorPickerValue != 0) {
      colorPickerView.setColor(colorPickerValue);
    }

    for(EditFieldDescriptor fieldDescriptor : fieldDescriptors) {
      fieldDescriptor.onRestoreInstanceState(savedInstanceState);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.contact_edit_menu, menu);

    MenuItem deleteItem = menu.findItem(R.id.menu_action_delete);

    // Hide the delete item if a uuid hasn't been supplied (used to determine if the record exists or not)
    if (uuid == null) {
      // Without a uuid there is no stored row to delete, so the delete action is hidden.
      deleteItem.setVisible(false);
    }

    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.menu_action_save:
        saveContact();
        return true;
      case R.id.menu_action_delete:
        deleteContact();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  void setupFieldDescriptors() {
    // The list holds 7 entries, or 8 when the note field is added for a contact that is not the
    // user's own.
    fieldDescriptors = new ArrayList<>(9);
    fieldDescriptors.add(new EditPhotoFieldDescriptor("avatar_image_url", R.string.personal_photo, R.id.image_fields, 150));
    fieldDescriptors.add(new EditTextFieldDescriptor("first_name", R.string.hint_first_name, R.id.contact_fields));
    fieldDescriptors.add(new EditTextFieldDescriptor("last_name", R.string.hint_last_name, R.id.contact_fields));
    fieldDescriptors.add(new EditTextFieldDescriptor("organization", R.string.label_organization, R.id.contact_fields));
    fieldDescriptors.add(new EditTextFieldDescriptor("job_title", R.string.label_job_title, R.id.contact_fields));
    fieldDescriptors.add(new EditTextFieldDescriptor("email", R.string.hint_email, R.id.contact_fields));
    fieldDescriptors.add(new EditTextFieldDescriptor("phone", R.string.hint_phone, R.id.contact_fields));
    if (!isUserContact) {
      fieldDescriptors.add(new EditTextFieldDescriptor("note", R.string.label_note, R.id.contact_fields, true));
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Cancelled or failed results return early, which leaves a photo field's picked flag still
    // set.
    if (resultCode != RESULT_OK) {
      return;
    }
    for (FieldDescriptor fieldDescriptor : fieldDescriptors) {
      // Only descriptors whose exact class is EditPhotoFieldDescriptor pass this equals check;
      // subclasses are skipped.
      if (!fieldDescriptor.getClass().equals(EditPhotoFieldDescriptor.class)) {
        continue;
      }

      EditPhotoFieldDescriptor editPhotoFieldDescriptor = (EditPhotoFieldDescriptor) fieldDescriptor;
      // Only a photo field whose hasPickedPhoto is true receives the result. Its flag is then
      // cleared, even when no image URI came back.
      if (!editPhotoFieldDescriptor.hasPickedPhoto()) {
        continue;
      }

      Uri imageUri = ImageSelectionManager.activityResult(this, requestCode, data);
      if (imageUri != null) {
        editPhotoFieldDescriptor.displayImage(imageUri);
      }

      editPhotoFieldDescriptor.setPhotoPicked(false);
    }
  }

  private void saveContact() {
    ContentValues values = new ContentValues();
    for (FieldDescriptor fieldDescriptor : fieldDescriptors) {
      EditFieldDescriptor editFieldDescriptor = (EditFieldDescriptor) fieldDescriptor;
      Object fieldValue = editFieldDescriptor.getFieldValue();
      String columnName = editFieldDescriptor.getColumnName();
          // Null and empty values are both stored as NULL, so a blank last name becomes null and
          // fails the check below.
          if (fieldValue != null && !TextUtils.isEmpty(fieldValue.toString())) {
            values.put(columnName, fieldValue.toString());
          } else {
            values.putNull(columnName);
          }
        }

    if (TextUtils.isEmpty(values.getAsString("last_name"))) {
      Toast.makeText(this, getString(R.string.last_name_required), Toast.LENGTH_LONG).show();
      return;
    }

    // The mask drops the alpha byte, and %06X pads the rest to six upper-case hex digits. For
    // example, a picker colour of 0xFF003178 is stored as "#003178", a form Color.parseColor reads
    // back.
    values.put("color", String.format("#%06X", (0xFFFFFF & colorPickerView.getColor())));

    values.put("user_contact", isUserContact);
    // dirty_at is stamped in server format on every save, and the delete path stamps it too.
    values.put("dirty_at", DateFormats.getServerFormat().format(new Date()));

    // An edit whose row was never found still has localID 0, so it falls through to an insert with
    // a fresh uuid.
    if (localID > 0) {
      // This is an existing record
      getContentResolver().update(ContactProvider.getContentUri(getActiveGathering().getId()),
                                  values,
                                  "uuid = ?",
                                  new String[]{uuid});
    } else {
      // Creating a new record
      uuid = UUID.randomUUID().toString().toUpperCase();
      // The new uuid is upper-case and stored with the row. localID is then taken from the id at
      // the end of the URI that insert returns.
      values.put("uuid", uuid);
      localID = ContentUris.parseId(getContentResolver().insert(ContactProvider.getContentUri(getActiveGathering().getId()), values));
    }

    UploadManager.scheduleUpload(this);

    Intent i = new Intent(this, ContactListActivity.class);
    // CLEAR_TOP with NEW_TASK brings back the contact list and removes any screens above it in the
    // task, and finish closes this editor.
    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(i);
    finish();
  }

  private void deleteContact() {
    // Asks for confirmation before a soft delete. Choosing No or cancelling the dialog does
    // nothing.
    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme_Style_Light);
    builder.setCancelable(true);
    builder.setIcon(R.drawable.ab_icon_delete);
    builder.setTitle(getString(R.string.delete_contact_title));
    builder.setMessage(getString(R.string.delete_contact_confirm));
    builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int whichButton) {
        //do nothing
      }
    });
    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int whichButton) {

        ContentValues values = new ContentValues();
        String formattedDeleteDate = DateFormats.getServerFormat().format(new Date());
        // Both timestamps share one formatted value. The row matched by uuid is marked removed
        // rather than deleted from the provider.
        values.put("dirty_at", formattedDeleteDate);
        values.put("removed_at", formattedDeleteDate);

        getContentResolver().update(ContactProvider.getContentUri(getActiveGathering().getId()),
            values,
            "uuid = ?",
            new String[]{uuid});

        UploadManager.scheduleUpload(ContactEditActivity.this);

        Intent i = new Intent(ContactEditActivity.this, ContactListActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        finish();
      }
    });
    builder.show();
  }
}
