/*
 * Test content providers that answer the app's contacts and call log queries from static in-memory
 * lists. They are registered with Robolectric under the ContactsContract and CallLog authorities,
 * so queries on those URIs reach them. A test calls register() in its setup and then fills
 * Contacts.rows and Calls.numbers. Both lists and the denied flag are static, so they outlive a
 * single test until register() resets them.
 */
package com.velvivo.studio.callblocker.smsblocker;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.PhoneNumberUtils;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Small stand-ins for the host's contacts and call log providers, as a device has them. */
public class HostProviders {

    /** Registers both providers, empty. */
    public static void register() {
        // Cleared first because these lists are static, and rows from an earlier test would
        // otherwise show up in the next.
        Contacts.rows.clear();
        Contacts.denied = false;
        Calls.numbers.clear();
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(Calls.class, CallLog.AUTHORITY);
    }

    /**
     * Gives fixed answers for every operation except query, so each subclass overrides only what
     * the app uses.
     */
    abstract static class Provider extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** Phone rows {name, number}: the phone list sorted by name, and phone lookups by number. */
    public static class Contacts extends Provider {
        /**
         * A copy-on-write list lets a test thread read the rows while another thread changes them.
         */
        public static final List<String[]> rows = new CopyOnWriteArrayList<>();
        /** As on a device where the user has not granted the contacts permission. */
        public static boolean denied;

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            if (denied) {
                throw new SecurityException("Permission Denial: reading contacts requires READ_CONTACTS");
            }
            // A PhoneLookup filter URI carries the wanted number as its last path segment. Any
            // other URI, such as the phone list, gets every row.
            boolean lookup = uri.toString().startsWith(ContactsContract.PhoneLookup.CONTENT_FILTER_URI.toString());
            List<String[]> sorted = new ArrayList<>(rows);
            // Case-insensitive name order. Rows carol, Alice, Bob come out as Alice, Bob, carol.
            sorted.sort((a, b) -> a[0].compareToIgnoreCase(b[0]));
            MatrixCursor cursor = new MatrixCursor(new String[]{Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER});
            for (String[] row : sorted) {
                // PhoneNumberUtils.compare ignores formatting, so a stored "+1 555 000 1111"
                // matches a lookup for "5550001111".
                if (!lookup || PhoneNumberUtils.compare(row[1], uri.getLastPathSegment())) {
                    // The _id is the running row count, so ids are 0, 1, 2 in output order.
                    cursor.addRow(new Object[]{cursor.getCount(), row[0], row[1]});
                }
            }
            return cursor;
        }
    }

    /** Call log rows: the number at each _id; a deleted row becomes null. */
    public static class Calls extends Provider {
        public static final List<String> numbers = new CopyOnWriteArrayList<>();

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{CallLog.Calls._ID, CallLog.Calls.NUMBER});
            for (int id = 0; id < numbers.size(); id++) {
                // args[0] is the number being searched. It must equal the stored string exactly,
                // and each id is the list index.
                if (args[0].equals(numbers.get(id))) {
                    cursor.addRow(new Object[]{id, numbers.get(id)});
                }
            }
            return cursor;
        }

        public int delete(Uri uri, String selection, String[] selectionArgs) {
            // The row is set to null instead of removed, so later rows keep ids equal to their
            // indexes. The id comes from selectionArgs[0], and the method returns 1 whatever that
            // id is.
            numbers.set(Integer.parseInt(selectionArgs[0]), null);
            return 1;
        }
    }
}
