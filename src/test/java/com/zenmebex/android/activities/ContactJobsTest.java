package com.zenmebex.android.activities;

import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmebex.android.Application;
import com.zenmebex.android.Host;
import com.zenmebex.android.R;
import com.zenmebex.android.data.providers.LeadProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.zenmebex.android.activities.EventJobsTest.rows;
import static com.zenmebex.android.activities.EventJobsTest.texts;
import static com.zenmebex.android.Host.serverList;
import static com.zenmebex.android.Host.openFeature;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The contact and lead jobs, each from the program's start: the gathering opened and synced (as a new user or as Jane), then the feature. */
@RunWith(RobolectricTestRunner.class)
public class ContactJobsTest {
    Application app;

    void openTheSummit(boolean signedIn) throws Exception {
        app = Host.start();
        Host.identify(app);
        if (signedIn) Host.signIn(app, "jane@eventapp.example", "summit2024");
        Host.openGathering(app, 1);
    }

    @After
    public void finish() throws Exception {
        Host.finish();
    }

    static <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void aNewUsersContactListHasTheirCardAndTheExampleCardOnceAndItsActions() throws Exception {
        openTheSummit(false);
        ContactListActivity activity = openFeature(app, "contacts");
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        Host.await(() -> list.getAdapter().getCount() == 2);
        assertEquals("My Card / Edit this card with your information / To share, tap on this card and ask someone to scan the bar code / |"
                + "Example Card / Example Inc / VP of Examples / |", rows(list));
        Host.fireAlarms();
        Host.await(() -> serverList("contacts").contains("\"first_name\":\"Example\"") && serverList("contacts").contains("\"first_name\":\"My\""));

        ContactListActivity again = openFeature(app, "contacts");
        ListView list2 = (ListView) again.findViewById(android.R.id.list);
        Host.await(() -> list2.getAdapter() != null && list2.getAdapter().getCount() >= 2);
        Host.settle(500);
        assertEquals(2, list2.getAdapter().getCount());

        shadowOf(again).clickMenuItem(R.id.menu_action_scan);
        assertEquals(ContactScanActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        shadowOf(again).clickMenuItem(R.id.menu_action_add);
        assertEquals(ContactEditActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    /** Taps the list's row that shows the text and starts the screen it asks for. */
    static <T extends android.app.Activity> T tapRow(android.app.Activity activity, ListView list, String text, Class<T> type) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                Intent next = shadowOf(activity).getNextStartedActivity();
                assertEquals(type.getName(), next.getComponent().getClassName());
                return start(type, next);
            }
        }
        throw new AssertionError("no row " + text + " in " + rows(list));
    }

    ContactActivity card(String name) throws Exception {
        ContactListActivity contacts = openFeature(app, "contacts");
        ListView list = (ListView) contacts.findViewById(android.R.id.list);
        Host.await(() -> rows(list).contains(name));
        ContactActivity card = tapRow(contacts, list, name, ContactActivity.class);
        Host.await(() -> ((TextView) card.findViewById(R.id.contact_name)).getText().length() > 0);
        return card;
    }

    @Test
    public void aContactsCardShowsItsDetailsProfileAndAvatarAndTheUsersOwnCardItsQrCode() throws Exception {
        openTheSummit(true);
        ContactActivity sam = card("Sam Rivera");
        assertEquals("Sam Rivera / Acme Cloud / Sales Lead / +1 555 0802 / sam@acme.example / View profile / Follow up on pricing / ",
                texts(sam.findViewById(R.id.contact_scroll_view)));
        assertEquals(0xFF2A6F97, ((android.graphics.drawable.ColorDrawable) sam.findViewById(R.id.contact_scroll_view).getBackground()).getColor());
        sam.findViewById(R.id.view_profile).performClick();
        Intent profile = shadowOf(sam).getNextStartedActivity();
        assertEquals(AttendeeActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(111, profile.getLongExtra("attendee_id", 0));
        sam.findViewById(R.id.contact_avatar).performClick();
        ContactImageActivity image = start(ContactImageActivity.class, shadowOf(sam).getNextStartedActivity());
        Host.await(() -> image.image.getDrawable() != null);

        ContactActivity mine = card("Jane Doe");
        assertEquals(View.GONE, mine.findViewById(R.id.contact_note).getVisibility());
        android.graphics.drawable.BitmapDrawable qr = (android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) mine.findViewById(R.id.contact_qr_code)).getDrawable();
        assertTrue(qr.getBitmap().getWidth() > 0);
    }

    /** The edit field under the label. */
    static android.widget.EditText field(android.app.Activity activity, String label) {
        ViewGroup fields = (ViewGroup) activity.findViewById(R.id.contact_fields);
        for (int i = 0; i < fields.getChildCount(); i++) {
            if (((TextView) fields.getChildAt(i).findViewById(R.id.label)).getText().toString().equals(label)) return fields.getChildAt(i).findViewById(R.id.value);
        }
        throw new AssertionError("no field " + label);
    }

    ContactEditActivity edit(android.app.Activity from, int item) throws Exception {
        shadowOf(from).clickMenuItem(item);
        ContactEditActivity edit = start(ContactEditActivity.class, shadowOf(from).getNextStartedActivity());
        Host.await(() -> ((ViewGroup) edit.findViewById(R.id.contact_fields)).getChildCount() > 0);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(edit).getNextStartedActivity().getAction());
        return edit;
    }

    /** Saves or deletes and follows the app back to the contact list once the upload ran. */
    ListView saved(ContactEditActivity edit) throws Exception {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ContactListActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(edit.isFinishing());
        Host.fireAlarms();
        Host.settle(1000);
        ListView list = (ListView) start(ContactListActivity.class, next).findViewById(android.R.id.list);
        Host.await(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    @Test
    public void editingAContactWithAPhotoAndColourUploadsIt_aLastNameIsRequired_deletingRemovesIt() throws Exception {
        openTheSummit(true);
        ContactEditActivity edit = edit(card("Sam Rivera"), R.id.menu_action_edit);
        assertEquals("Acme Cloud", field(edit, "Organization").getText().toString());
        field(edit, "Organization").setText("Acme Cloud East");
        edit.colorPickerView.setColor(0xFFAA3300);
        edit.findViewById(R.id.photo_selection_button).performClick();
        // The camera app writes its photo where the picker asked (the host's part) and answers with no data.
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(edit).getNextStartedActivity().getAction());
        java.io.File photos = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "ImageTmp");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(new java.io.File(photos, "img_1.jpg"))) {
            android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(edit).receiveResult(pick.intent, android.app.Activity.RESULT_OK, null);
        shadowOf(edit).clickMenuItem(R.id.menu_action_save);
        ListView list = saved(edit);
        Host.await(() -> rows(list).contains("Acme Cloud East"));
        String server = serverList("contacts");
        assertTrue(server, server.contains("\"organization\":\"Acme Cloud East\"") && server.contains("\"color\":\"#AA3300\"")
                && server.contains("/uploads/contact-1751.jpg"));

        ContactEditActivity create = edit((android.app.Activity) list.getContext(), R.id.menu_action_add);
        field(create, "First name").setText("Ana");
        shadowOf(create).clickMenuItem(R.id.menu_action_save);
        assertEquals("A last name is required.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(!create.isFinishing());
        field(create, "Last name").setText("Ng");
        shadowOf(create).clickMenuItem(R.id.menu_action_save);
        ListView list2 = saved(create);
        Host.await(() -> rows(list2).contains("Ana Ng"));
        assertTrue(serverList("contacts").contains("\"last_name\":\"Ng\""));

        ContactEditActivity delete = edit(card("Sam Rivera"), R.id.menu_action_edit);
        shadowOf(delete).clickMenuItem(R.id.menu_action_delete);
        ((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        ListView list3 = saved(delete);
        Host.await(() -> !rows(list3).contains("Sam Rivera"));
        assertTrue(!serverList("contacts").contains("Rivera"));
    }

    /** Hands the scanner's callback what the camera frame decodes to: a BarcodeResult built from a zxing Result. */
    static void scan(com.journeyapps.barcodescanner.BarcodeView scanner, String text) throws Exception {
        java.lang.reflect.Field callback = com.journeyapps.barcodescanner.BarcodeView.class.getDeclaredField("callback");
        callback.setAccessible(true);
        ((com.journeyapps.barcodescanner.BarcodeCallback) callback.get(scanner)).barcodeResult(new com.journeyapps.barcodescanner.BarcodeResult(
                new com.google.zxing.Result(text, null, null, com.google.zxing.BarcodeFormat.QR_CODE), null));
    }

    static String vcard(String uid, String family, String given, String org) {
        return "BEGIN:VCARD\r\nVERSION:3.0\r\nUID:" + uid + "\r\nN:" + family + ";" + given + ";;;\r\nORG:" + org
                + "\r\nTEL:+1 555 0102\r\nX-COLOR:#7A3E9D\r\nEND:VCARD\r\n";
    }

    ContactEditActivity scanned(String text) throws Exception {
        ContactListActivity contacts = openFeature(app, "contacts");
        shadowOf(contacts).clickMenuItem(R.id.menu_action_scan);
        ContactScanActivity scanner = start(ContactScanActivity.class, shadowOf(contacts).getNextStartedActivity());
        scan((com.journeyapps.barcodescanner.BarcodeView) scanner.findViewById(R.id.scanner), text);
        assertTrue(scanner.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        ContactEditActivity edit = start(ContactEditActivity.class, next);
        Host.await(() -> ((ViewGroup) edit.findViewById(R.id.contact_fields)).getChildCount() > 0);
        return edit;
    }

    @Test
    public void aScannedCardIsAddedOrMergedByItsUuidUploadedAndOpenedForEditing() throws Exception {
        openTheSummit(true);
        ContactEditActivity omar = scanned(vcard("a1b2c3d4-0000-4000-8000-000000000102", "Haddad", "Omar", "Contoso"));
        assertEquals("Omar", field(omar, "First name").getText().toString());
        assertEquals("Contoso", field(omar, "Organization").getText().toString());
        Host.fireAlarms();
        Host.await(() -> serverList("contacts").contains("A1B2C3D4-0000-4000-8000-000000000102"));

        ContactEditActivity sam = scanned(vcard("6C1A0D52-0001-4C1E-9A7E-000000000001", "Rivera", "Sam", "Other Org"));
        assertEquals("Acme Cloud", field(sam, "Organization").getText().toString());
        ContactListActivity contacts = openFeature(app, "contacts");
        shadowOf(contacts).clickMenuItem(R.id.menu_action_scan);
        ContactScanActivity scanner = start(ContactScanActivity.class, shadowOf(contacts).getNextStartedActivity());
        scan((com.journeyapps.barcodescanner.BarcodeView) scanner.findViewById(R.id.scanner), "https://example.org/booth/12");
        assertTrue(scanner.isFinishing());
        assertEquals("Error: Not a contact card.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        ListView list = (ListView) openFeature(app, "contacts").findViewById(android.R.id.list);
        Host.await(() -> list.getAdapter().getCount() == 3);
        assertTrue(rows(list), rows(list).contains("Omar Haddad / Contoso") && rows(list).indexOf("Sam Rivera") == rows(list).lastIndexOf("Sam Rivera"));
    }

    @Test
    public void exportingAContactWritesItToTheDevicesContactsOnceAllowed() throws Exception {
        openTheSummit(true);
        ContactActivity sam = card("Sam Rivera");
        shadowOf(sam).clickMenuItem(R.id.menu_action_export);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(sam).getNextStartedActivity().getAction());
        assertEquals(null, org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_CONTACTS);
        shadowOf(sam).clickMenuItem(R.id.menu_action_export);
        assertEquals("The contact was added to your address book.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        java.util.Map<String, android.content.ContentValues> rows = new java.util.HashMap<>();
        android.content.ContentProviderResult[] rawContact = {new android.content.ContentProviderResult(android.net.Uri.parse("content://com.android.contacts/raw_contacts/7"))};
        for (android.content.ContentProviderOperation op : shadowOf(app.getContentResolver()).getContentProviderOperations(android.provider.ContactsContract.AUTHORITY)) {
            android.content.ContentValues values = op.resolveValueBackReferences(rawContact, 1);
            rows.put(String.valueOf(values.getAsString("mimetype")), values);
        }
        assertEquals("Sam Rivera", rows.get(CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE).getAsString(CommonDataKinds.StructuredName.GIVEN_NAME)
                + " " + rows.get(CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE).getAsString(CommonDataKinds.StructuredName.FAMILY_NAME));
        assertEquals("+1 555 0802", rows.get(CommonDataKinds.Phone.CONTENT_ITEM_TYPE).getAsString(CommonDataKinds.Phone.NUMBER));
        assertEquals("sam@acme.example", rows.get(CommonDataKinds.Email.CONTENT_ITEM_TYPE).getAsString(CommonDataKinds.Email.ADDRESS));
        assertEquals("Acme Cloud Sales Lead", rows.get(CommonDataKinds.Organization.CONTENT_ITEM_TYPE).getAsString(CommonDataKinds.Organization.COMPANY)
                + " " + rows.get(CommonDataKinds.Organization.CONTENT_ITEM_TYPE).getAsString(CommonDataKinds.Organization.TITLE));
        assertEquals(7, (long) rows.get(CommonDataKinds.Phone.CONTENT_ITEM_TYPE).getAsLong(android.provider.ContactsContract.Data.RAW_CONTACT_ID));
    }

    static <V extends View> V find(View view, Class<V> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            V found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void scanningABadgeAddsOneLeadPerCodeUploadedAndListed() throws Exception {
        openTheSummit(true);
        org.robolectric.android.controller.ActivityController<LeadListActivity> screen = Host.featureScreen(app, "leads");
        LeadListActivity leads = screen.get();
        ListView list = (ListView) leads.findViewById(android.R.id.list);
        Host.await(() -> rows(list).contains("Kim Ito"));
        com.journeyapps.barcodescanner.BarcodeView scanner = find(list, com.journeyapps.barcodescanner.BarcodeView.class);
        scan(scanner, "LEAD-102");
        Host.await(() -> rows(list).contains("Pending"));
        Host.fireAlarms();
        Host.await(() -> rows(list).contains("Omar Haddad / Contoso / Product Manager"));
        assertTrue(serverList("leads").contains("\"lead_code\":\"LEAD-102\""));
        scan(scanner, "LEAD-102");
        scan(scanner, "LEAD-111");
        Host.await(() -> list.getAdapter().getCount() >= 3 + 1);
        assertEquals(rows(list), 3 + 1, list.getAdapter().getCount());

        // A scan whose insert runs once the user has left the screen keeps its lead, and the camera stays closed.
        org.robolectric.android.util.concurrent.PausedExecutorService inserting = Host.holdBackgroundWork();
        scan(scanner, "LEAD-112");
        screen.pause().stop().destroy();
        org.robolectric.shadows.ShadowLog.clear();
        inserting.runAll();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(Host.cameraResumed());
        try (android.database.Cursor stored = app.getContentResolver().query(LeadProvider.getContentUri(1, "LEAD-112"), new String[]{"_id"}, null, null, null)) {
            assertEquals(1, stored.getCount());
        }
    }

    @Test
    public void aLeadsNoteAndCustomFieldsAreSavedAndUploadedOnEachChange() throws Exception {
        openTheSummit(true);
        LeadListActivity leads = openFeature(app, "leads");
        ListView list = (ListView) leads.findViewById(android.R.id.list);
        Host.await(() -> rows(list).contains("Sam Rivera"));
        LeadActivity lead = tapRow(leads, list, "Sam Rivera", LeadActivity.class);
        Host.await(() -> lead.noteField.getText().toString().equals("Wants a demo"));
        String shown = texts(lead.findViewById(R.id.lead_name).getRootView());
        assertTrue(shown, shown.contains("Sam Rivera / Acme Cloud / Sales Lead / +1 555 0802 / sam@acme.example / Note / Wants a demo / Interest / Hot / Warm / Cold / Rating / Follow-up"));
        android.widget.CheckBox hot = find(lead.customFields, android.widget.CheckBox.class);
        assertEquals("Hot", hot.getText().toString());
        assertTrue(hot.isChecked());
        android.widget.RatingBar rating = find(lead.customFields, android.widget.RatingBar.class);
        assertEquals(4, Math.round(rating.getRating()));

        lead.noteField.setText("Call Monday");
        hot.setChecked(false);
        rating.setRating(2);
        find(lead.customFields, android.widget.EditText.class).setText("Send deck");
        Host.fireAlarms();
        Host.await(() -> serverList("leads").contains("Send deck"));
        com.google.gson.JsonObject sam = new com.google.gson.JsonParser().parse(serverList("leads")).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("Call Monday", sam.get("notes").getAsString());
        assertEquals(new com.google.gson.JsonParser().parse("{\"1\":[],\"2\":2,\"3\":\"Send deck\"}"), sam.get("custom_values"));
    }
}
