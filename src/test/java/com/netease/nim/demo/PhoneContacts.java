/*
 * Serves fixed phone contacts to any code that queries the contacts provider during a Robolectric
 * run. install fills a static list and registers this provider under the contacts authority. query
 * then turns that list into a cursor that fills only the requested columns. The list is static and
 * shared, so each install replaces the contacts seen by every later query until the next install.
 */
package com.netease.nim.demo;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * The phone's contacts provider (ContactsContract): answers the phone-number query with the
 * names and numbers the phone holds, in the order they were stored.
 */
public class PhoneContacts extends ContentProvider {
    /**
     * Each element is {name, number}. The split limit of 2 keeps any further colons inside the
     * number.
     */
    private static final List<String[]> contacts = new ArrayList<>();

    /** Puts the provider on the phone, holding these contacts, each "name:number". */
    public static void install(String... entries) {
        contacts.clear();
        for (String entry : entries) {
            // An entry without a colon is skipped, so such an entry adds no contact.
            if (entry.contains(":")) contacts.add(entry.split(":", 2));
        }
        Robolectric.buildContentProvider(PhoneContacts.class).create(ContactsContract.AUTHORITY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(projection);
        // Any URI other than Phone.CONTENT_URI gets an empty cursor that still has the requested
        // columns.
        for (String[] contact : uri.equals(Phone.CONTENT_URI) ? contacts : new ArrayList<String[]>()) {
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                // Only the NUMBER and DISPLAY_NAME columns get values, and every other requested
                // column is null. For example, a projection of {DISPLAY_NAME, NUMBER} gives rows
                // like {name, number}.
                row[i] = Phone.NUMBER.equals(projection[i]) ? contact[1] : Phone.DISPLAY_NAME.equals(projection[i]) ? contact[0] : null;
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
