/*
 * Reads the phone number, or the name and number, of a contact the user picked. One pickContact
 * overload hands a callback to SelectPhoneActivity through a static field and starts that activity
 * from the app's top activity. The other opens the system contact picker for a result, and the
 * returned Intent is then passed to getPhoneFromIntent or getContactFromIntent. Both readers query
 * the picked Uri. When AppUtil.isLegacyPicker() holds, the picked row itself carries the number;
 * otherwise the row's _id selects the contact's Phone rows. Every number is stripped of dashes,
 * spaces and "+86" before it is returned.
 */
package cn.obbetor.android.client.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.module.order.data.ContactInfo;
import cn.obbetor.android.client.util.ListenerUtil.ResultCallback;

public class ContactPicker {

    /**
     * The callback is kept in a static field, so a second call before the first pick completes
     * replaces it. With no top activity the method returns before storing the callback or starting
     * anything.
     */
    public static void pickContact(Activity activity, ResultCallback<ContactInfo> callback) {
        Activity current = EDJApp.getInstance().getTopActivity();
        if(current == null) {
            return;
        }
        SelectPhoneActivity.callback = callback;
        current.startActivity(new Intent(current,SelectPhoneActivity.class));
    }

    /** Opens the system contact list; the result comes to onActivityResult, read it with getPhoneFromIntent. */
    public static void pickContact(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(Intent.ACTION_PICK, android.provider.ContactsContract.Contacts.CONTENT_URI), requestCode);
    }

    /**
     * Returns null for a null Intent, for an Intent with no Uri, or for any exception inside the
     * try, such as an empty cursor or a missing column. Returns an empty string when the contact
     * has no phone rows. The cursor comes from managedQuery, so its lifetime is tied to the
     * activity.
     */
    public static String getPhoneFromIntent(Activity activity, Intent data) {
        ContentResolver contentResolver = EDJApp.getInstance().getApplicationContext().getContentResolver();

        if (data == null)
            return null;

        Uri contactData = data.getData();

        if (contactData == null) {
            return null;
        }

        Cursor cursor = activity.managedQuery(contactData, null, null, null, null);

        cursor.moveToFirst();
        try {
            String number = "";

            // the picked row itself holds the phone number here
            if(AppUtil.isLegacyPicker()){
                number = cursor.getString(cursor.getColumnIndex("data1"));
                // Example: "+86 138-0000-0000" loses its dashes and spaces to become
                // "+8613800000000", then loses the prefix to become "13800000000".
                number = number.replace("-", "").replace(" ", "").replace("+86", "");
            } else {

                // get the contact id from the Uri
                String id = cursor.getString(cursor.getColumnIndex("_id"));

                Cursor phones = contentResolver.query(
                        Phone.CONTENT_URI,
                        null,
                        Phone.CONTACT_ID + " = ?", new String[]{id},
                        null);
                // Each row overwrites number, and the loop stops at the first number that
                // AppUtil.isMobileNumber accepts. If none is accepted, the last row's number is
                // returned.
                while (phones.moveToNext()) {
                    String s = phones.getString(phones.getColumnIndex(Phone.NUMBER));
                    s = s.replace("-", "").replace(" ", "").replace("+86", "");
                    number = s;
                    if(AppUtil.isMobileNumber(s)) {
                        break;
                    }

                }
                phones.close();
            }

            return number;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Does the same lookup as getPhoneFromIntent, but also fills a name and returns null for a
     * null cursor. The name comes from display_name on the legacy path and from the chosen Phone
     * row otherwise. The picked-row cursor is closed in finally on every path past the null check.
     */
    public static ContactInfo getContactFromIntent(Activity activity, Intent data) {
        ContentResolver contentResolver = EDJApp.getInstance().getApplicationContext().getContentResolver();

        if (data == null)
            return null;

        Uri contactData = data.getData();

        if (contactData == null) {
            return null;
        }

        Cursor cursor = activity.managedQuery(contactData, null, null, null, null);

        if(cursor == null) {
            return null;
        }
        cursor.moveToFirst();
        try {
            String number = "";

            String name="";
            // the picked row itself holds the phone number here

            if(AppUtil.isLegacyPicker()){
                number = cursor.getString(cursor.getColumnIndex("data1"));
                number = number.replace("-", "").replace(" ", "").replace("+86", "");
                name = cursor.getString(cursor.getColumnIndex("display_name"));
            } else {

                // get the contact id from the Uri
                String id = cursor.getString(cursor.getColumnIndex("_id"));

                Cursor phones = contentResolver.query(
                        Phone.CONTENT_URI,
                        null,
                        Phone.CONTACT_ID + " = ?", new String[]{id},
                        null);
                while (phones.moveToNext()) {
                    String s = phones.getString(phones.getColumnIndex(Phone.NUMBER));
                    s = s.replace("-", "").replace(" ", "").replace("+86", "");
                    number = s;
                    // Read on each row, so the name always matches the number kept when the loop
                    // breaks or ends.
                    name = phones.getString(phones.getColumnIndex(Phone.DISPLAY_NAME));
                    if(AppUtil.isMobileNumber(s)) {
                        break;
                    }

                }
                phones.close();
            }
            // With no phone rows, both fields hold empty strings rather than null.
            ContactInfo contactInfo = new ContactInfo();
            contactInfo.name = name;
            contactInfo.phone = number;
            return contactInfo;
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if(cursor!=null) {
                cursor.close();
            }
        }
        return null;
    }

}
