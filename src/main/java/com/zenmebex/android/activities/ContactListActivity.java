package com.zenmebex.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.zenmebex.android.R;

/**
 * The "contacts" feature: the user's contact cards. The menu scans a card or adds one by hand.
 */
public class ContactListActivity extends FeatureActivity {

  public ContactListActivity() {
    super("contacts", true);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_contact_list);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.contact_list_menu, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.menu_action_scan:
        startActivity(new Intent(this, ContactScanActivity.class));
        return true;
      case R.id.menu_action_add:
        startActivity(new Intent(this, ContactEditActivity.class));
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }
}
