/*
 * Scans one barcode, parses its text as a contact card and stores it in the active gathering's
 * contacts. The single-decode callback hands the text to saveScannedContact. That method either
 * inserts a new row or updates the row with the same uuid, stamps dirty_at with the current
 * server-format time, schedules an upload and opens the edit screen for that contact. The scanner
 * is paused and resumed with the activity lifecycle, and the menu offers manual entry instead.
 */
package com.zenmebex.android.activities;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.zenmebex.android.R;
import com.zenmebex.android.data.GatheringDatabaseOpenHelper;
import com.zenmebex.android.data.providers.ContactProvider;
import com.zenmebex.android.util.DateFormats;
import com.zenmebex.android.util.UploadManager;
import com.zenmebex.android.util.VCardManager;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;

import java.util.Date;
import java.util.List;

public class ContactScanActivity extends FeatureActivity {
  private BarcodeView scanner;

  public ContactScanActivity() {
    super("contacts", true);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.contact_scan_view);

    scanner = (BarcodeView) findViewById(R.id.scanner);
    // decodeSingle delivers only the first decoded result, and the activity finishes after saving
    // it.
    scanner.decodeSingle(new BarcodeCallback() {
      @Override
      public void barcodeResult(BarcodeResult result) {
        saveScannedContact(result.getText());
      }

      @Override
      public void possibleResultPoints(List<ResultPoint> resultPoints) {}
    });
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Stops the camera preview while the activity is not in front; onResume restarts it.
    scanner.pause();
  }

  @Override
  protected void onResume() {
    super.onResume();
    scanner.resume();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.contact_scan_menu, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.menu_action_compose:
        startActivity(new Intent(this, ContactEditActivity.class));
        return true;
    }

    return super.onOptionsItemSelected(item);
  }

  private void saveScannedContact(String string) {
    ContentValues contentValues = VCardManager.parse(string);
    // Text that VCardManager cannot parse gives null, so the user is told and the activity closes
    // without writing anything.
    if (contentValues == null) {
      Toast.makeText(this, "Error: Not a contact card.", Toast.LENGTH_LONG).show();
      finish();
      return;
    }
    String uuid = contentValues.getAsString("uuid");

    // The lookup by uuid reads the gathering database directly and also matches rows whose
    // removed_at is set.
    Cursor cursor = GatheringDatabaseOpenHelper.getDatabase(this, getActiveGathering().getId()).rawQuery("SELECT * FROM contacts WHERE uuid = ?", new String[]{ uuid });
    String now = DateFormats.getServerFormat().format(new Date());

    if (cursor.moveToFirst()) {
      // removed_at decides the merge rule. For a live contact, stored non-null string fields win
      // over scanned ones. For a removed contact, every scanned value overwrites.
      String timestamp = cursor.getString(cursor.getColumnIndex("removed_at"));

      for (String column : ContactProvider.Columns.ALL) {
        int index = cursor.getColumnIndex(column);

        if (index > -1) {
          // If getType throws, type stays 0 (FIELD_TYPE_NULL), so the column is not treated as a
          // string and the scanned value is kept.
          int type = 0;

          try {
            type = cursor.getType(index);
          } catch (Exception exception) {
            exception.printStackTrace();
          }

          if (type == Cursor.FIELD_TYPE_STRING) {
            String value = cursor.getString(cursor.getColumnIndex(column));

            // For example, a live contact stores email "a@x" and the card has "b@x": email is
            // dropped from contentValues, so the update keeps "a@x".
            if (value != null && contentValues.containsKey(column) && timestamp == null) {
              contentValues.remove(column);
            }
          }
        }
      }

      // If every scanned field was dropped, nothing is written and no upload is scheduled.
      // Otherwise, clearing removed_at brings a removed contact back.
      if (contentValues.size() > 0) {
        contentValues.putNull("removed_at");
        contentValues.put("dirty_at", now);

        getContentResolver().update(ContactProvider.getContentUri(getActiveGathering().getId()), contentValues, "uuid = ?", new String[]{ uuid });
        UploadManager.scheduleUpload(this);
      }
    } else {
      contentValues.put("dirty_at", now);

      getContentResolver().insert(ContactProvider.getContentUri(getActiveGathering().getId()), contentValues);
      UploadManager.scheduleUpload(this);
    }

    cursor.close();

    Intent intent = new Intent(this, ContactEditActivity.class);
    // CLEAR_TOP removes any edit screen already above in the stack, so the new one shows the
    // contact just saved.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.putExtra("contact_uuid", uuid);

    startActivity(intent);

    finish();
  }
}
