package com.zenmebex.android.activities;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.configuration.QrFeature;
import com.zenmebex.android.data.providers.AttendeeProfileProvider;
import com.zenmebex.android.util.Barcode;
import com.zenmebex.android.util.UI;

/**
 * The "qr" feature: the user's lead code as a QR code, for exhibitors and check-in staff to scan,
 * under the feature's help text.
 */
public class QrActivity extends FeatureActivity {

  public QrActivity() {
    super("qr", true);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_qr);

    TextView helpText = (TextView) findViewById(R.id.qr_help_text);
    UI.setTextColor(getGatheringDesign().getColors(), helpText, ColorMap.TextColor.BODY);
    helpText.setText(getFeature(QrFeature.class).getHelpText());

    String leadCode = null;
    Cursor cursor = getContentResolver().query(AttendeeProfileProvider.getContentUri(getActiveGathering().getId()),
        new String[]{"lead_code"}, null, null, null);
    if (cursor != null) {
      if (cursor.moveToFirst()) {
        leadCode = cursor.getString(0);
      }
      cursor.close();
    }

    if (leadCode == null) {
      helpText.setText(R.string.qr_unavailable);
      return;
    }
    try {
      ((ImageView) findViewById(R.id.qr_code)).setImageBitmap(
          Barcode.drawQRCode(leadCode, UI.dpToPx(this, 250.0F), BarcodeFormat.QR_CODE));
    } catch (WriterException e) {
      helpText.setText(R.string.qrcode_generation_failed);
    }
  }
}
