// Stand-in for ez-vcard-android's ContactOperations: writes a VCard into the Contacts provider in one batch.
package ezvcard.android;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.RawContacts;

import ezvcard.VCard;
import ezvcard.parameter.EmailType;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.Email;
import ezvcard.property.Note;
import ezvcard.property.Photo;
import ezvcard.property.StructuredName;
import ezvcard.property.Telephone;
import ezvcard.property.Title;

import java.util.ArrayList;
import java.util.List;

public class ContactOperations {
    private final Context context;

    public ContactOperations(Context context) {
        this.context = context;
    }

    /** Inserts one raw contact (no account) with the card's name, phones, emails, organization, titles, notes and photo. */
    public void insertContact(VCard vcard) throws RemoteException, OperationApplicationException {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_TYPE, null)
                .withValue(RawContacts.ACCOUNT_NAME, null)
                .build());

        StructuredName name = vcard.getStructuredName();
        if (name != null || vcard.getFormattedName() != null) {
            ContentProviderOperation.Builder row = data(CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
            if (name != null) {
                row.withValue(CommonDataKinds.StructuredName.GIVEN_NAME, name.getGiven())
                   .withValue(CommonDataKinds.StructuredName.FAMILY_NAME, name.getFamily())
                   .withValue(CommonDataKinds.StructuredName.PREFIX, join(name.getPrefixes()))
                   .withValue(CommonDataKinds.StructuredName.SUFFIX, join(name.getSuffixes()));
            }
            if (vcard.getFormattedName() != null) {
                row.withValue(CommonDataKinds.StructuredName.DISPLAY_NAME, vcard.getFormattedName().getValue());
            }
            ops.add(row.build());
        }
        for (Telephone phone : vcard.getTelephoneNumbers()) {
            List<TelephoneType> types = phone.getTypes();
            int type = types.contains(TelephoneType.CELL) ? CommonDataKinds.Phone.TYPE_MOBILE
                    : types.contains(TelephoneType.FAX) ? CommonDataKinds.Phone.TYPE_FAX_WORK
                    : types.contains(TelephoneType.HOME) ? CommonDataKinds.Phone.TYPE_HOME
                    : types.contains(TelephoneType.WORK) ? CommonDataKinds.Phone.TYPE_WORK
                    : CommonDataKinds.Phone.TYPE_OTHER;
            ops.add(data(CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(CommonDataKinds.Phone.NUMBER, phone.getText())
                    .withValue(CommonDataKinds.Phone.TYPE, type).build());
        }
        for (Email email : vcard.getEmails()) {
            List<EmailType> types = email.getTypes();
            int type = types.contains(EmailType.HOME) ? CommonDataKinds.Email.TYPE_HOME
                    : types.contains(EmailType.WORK) ? CommonDataKinds.Email.TYPE_WORK
                    : CommonDataKinds.Email.TYPE_OTHER;
            ops.add(data(CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                    .withValue(CommonDataKinds.Email.ADDRESS, email.getValue())
                    .withValue(CommonDataKinds.Email.TYPE, type).build());
        }
        // One organization row: company and department from ORG, job title from the first TITLE.
        List<String> org = vcard.getOrganization() == null ? new ArrayList<String>() : vcard.getOrganization().getValues();
        List<Title> titles = vcard.getTitles();
        if (!org.isEmpty() || !titles.isEmpty()) {
            ops.add(data(CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
                    .withValue(CommonDataKinds.Organization.COMPANY, org.isEmpty() ? null : org.get(0))
                    .withValue(CommonDataKinds.Organization.DEPARTMENT, org.size() > 1 ? org.get(1) : null)
                    .withValue(CommonDataKinds.Organization.TITLE, titles.isEmpty() ? null : titles.get(0).getValue())
                    .withValue(CommonDataKinds.Organization.TYPE, CommonDataKinds.Organization.TYPE_WORK).build());
        }
        for (Note note : vcard.getNotes()) {
            ops.add(data(CommonDataKinds.Note.CONTENT_ITEM_TYPE)
                    .withValue(CommonDataKinds.Note.NOTE, note.getValue()).build());
        }
        for (Photo photo : vcard.getPhotos()) {
            // Only embedded images can be stored; a photo given as a URL is skipped.
            if (photo.getData() != null) {
                ops.add(data(CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                        .withValue(CommonDataKinds.Photo.PHOTO, photo.getData()).build());
                break;
            }
        }
        context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
    }

    /** A data row that refers back to the raw contact inserted first in the batch. */
    private static ContentProviderOperation.Builder data(String mimeType) {
        return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, mimeType);
    }

    private static String join(List<String> parts) {
        return parts.isEmpty() ? null : android.text.TextUtils.join(" ", parts);
    }
}
