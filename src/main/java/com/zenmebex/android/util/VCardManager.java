/*
 * Converts a contact row between a database cursor, vCard objects, vCard 3.0 text and
 * ContentValues, and can insert a row into the device's contacts. fromCursor is the shared entry
 * point: stringify and exportToSystem both build their vCard through it, so the columns it reads
 * decide what is written or exported. parse goes the other way and fills ContentValues under the
 * same column names, plus avatar_image_url. The color travels in both directions as the X-COLOR
 * extended property.
 */
package com.zenmebex.android.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.VCardVersion;
import ezvcard.android.ContactOperations;
import ezvcard.property.Email;
import ezvcard.property.Photo;
import ezvcard.property.RawProperty;
import ezvcard.property.StructuredName;
import ezvcard.property.Telephone;
import ezvcard.property.Title;
import ezvcard.property.Uid;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Utility class for VCard manipulation
 */
public class VCardManager {
  public VCardManager() {
  }

  /**
   * Reads the uuid, name, organization, job title, phone, email and color columns at the cursor's
   * current row, so the cursor must already be positioned on a row.
   */
  public static VCard fromCursor(Cursor cursor) {
    CursorHelper helper = new CursorHelper(cursor);

    String uuid       = helper.getString("uuid");
    String first_name = helper.getString("first_name");
    String last_name  = helper.getString("last_name");
    String organization = helper.getString("organization");
    String job_title    = helper.getString("job_title");
    String phone        = helper.getString("phone");
    String email        = helper.getString("email");
    String color        = helper.getString("color");

    // The name and UID are always set, even from null values. The optional properties below are
    // added only when their column is non-null, so a row with only a uuid and names yields a card
    // with no ORG, TITLE, TEL, EMAIL or X-COLOR.
    StructuredName name = new StructuredName();
    name.setGiven(first_name);
    name.setFamily(last_name);

    VCard vCard = new VCard();
    vCard.setUid(new Uid(uuid));
    vCard.setStructuredName(name);

    if (organization != null) vCard.setOrganization(organization);
    if (job_title != null) vCard.addTitle(job_title);
    if (phone != null) vCard.addTelephoneNumber(phone);
    if (email != null) vCard.addEmail(email);
    // Stored as a raw X- property; parse reads the same X-COLOR name back into the color key.
    if (color != null) vCard.addExtendedProperty("X-COLOR", color);

    return vCard;
  }

  /**
   * Reads only the first vCard in the string, and only the first organization value, title, phone,
   * email and photo. Every key is always written, with an explicit null where the vCard lacks it,
   * so callers always get the same set of columns. Text that holds no vCard gives null.
   */
  public static ContentValues parse(String vCardString) {
    VCard vCard = Ezvcard.parse(vCardString).first();
    if (vCard == null) return null;
    ContentValues vCardObj = new ContentValues();

    // A vCard without a UID gets a fresh random one, and either way it is upper-cased, so a UID of
    // abc-1 is stored as ABC-1.
    String uid = vCard.getUid() != null ? vCard.getUid().getValue() : UUID.randomUUID().toString();
    StructuredName name = vCard.getStructuredName();
    List<String> organizations = vCard.getOrganization() != null ? vCard.getOrganization().getValues() : new ArrayList<String>();
    List<Title> titles = vCard.getTitles();
    List<Telephone> phones = vCard.getTelephoneNumbers();
    List<Email> emails = vCard.getEmails();
    RawProperty color = vCard.getExtendedProperty("X-COLOR");
    List<Photo> photos = vCard.getPhotos();

    vCardObj.put("uuid", uid.toUpperCase());

    if (name != null)
      vCardObj.put("first_name", name.getGiven());
    else vCardObj.putNull("first_name");

    if (name != null)
      vCardObj.put("last_name", name.getFamily());
    else vCardObj.putNull("last_name");

    if (organizations.size() > 0)
      vCardObj.put("organization", organizations.get(0));
    else vCardObj.putNull("organization");

    if (titles.size() > 0)
      vCardObj.put("job_title", titles.get(0).getValue());
    else vCardObj.putNull("job_title");

    if (phones.size() > 0)
      vCardObj.put("phone", phones.get(0).getText());
    else vCardObj.putNull("phone");

    if (emails.size() > 0)
      vCardObj.put("email", emails.get(0).getValue());
    else vCardObj.putNull("email");

    if (color != null)
      vCardObj.put("color", color.getValue());
    else vCardObj.putNull("color");

    if (photos.size() > 0)
      vCardObj.put("avatar_image_url", photos.get(0).getUrl());
    else vCardObj.putNull("avatar_image_url");

    return vCardObj;
  }

  public static String stringify(VCard vCard) {
    // Writes the card as vCard 3.0 text.
    return Ezvcard.write(vCard).version(VCardVersion.V3_0).go();
  }

  public static String stringify(Cursor cursor) {
    return stringify(fromCursor(cursor));
  }

  /**
   * Export this cursor to the system contacts.
   */
  public static Boolean exportToSystem(Context context, Cursor cursor) {
    VCard vCard = fromCursor(cursor);
    ContactOperations ops = new ContactOperations(context);
    try {
      // An OperationApplicationException or RemoteException from the insert is logged and turns
      // into a false result; other exceptions propagate to the caller.
      ops.insertContact(vCard);
      return true;
    } catch (OperationApplicationException mException) {
      Log.d("CONTACTS", Thread.currentThread().getStackTrace()[2].toString() + " - export failed");
    } catch (RemoteException mException) {
      Log.d("CONTACTS", Thread.currentThread().getStackTrace()[2].toString() + " - export failed");
    }
    return false;
  }
}
