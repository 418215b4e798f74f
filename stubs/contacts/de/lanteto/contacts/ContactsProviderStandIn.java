// Stand-in for the device's contacts provider (ContactsContract, authority com.android.contacts),
// used by ./run and the tests: the phone's contacts belong to the device, not to the app. It keeps
// the rows it is given (raw contacts, data rows, groups) in an in-memory SQLite database and
// answers the queries the app runs: groups by account (the account/group picker, ContactManager)
// and the phone-number lookup (PhoneLookup, the call monitor's CallReceiver).
package de.lanteto.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.telephony.PhoneNumberUtils;

public class ContactsProviderStandIn extends ContentProvider {

    private static final int RAW_CONTACTS = 1;
    private static final int RAW_CONTACT = 2;
    private static final int DATA = 3;
    private static final int DATA_ROW = 4;
    private static final int GROUPS = 5;
    private static final int GROUP = 6;
    private static final int PHONE_LOOKUP = 7;

    private static final String[] TABLES = {null, "raw_contacts", "raw_contacts", "data", "data", "groups", "groups"};

    private final UriMatcher mMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        String a = ContactsContract.AUTHORITY;
        mMatcher.addURI(a, "raw_contacts", RAW_CONTACTS);
        mMatcher.addURI(a, "raw_contacts/#", RAW_CONTACT);
        mMatcher.addURI(a, "data", DATA);
        mMatcher.addURI(a, "data/#", DATA_ROW);
        mMatcher.addURI(a, "groups", GROUPS);
        mMatcher.addURI(a, "groups/#", GROUP);
        mMatcher.addURI(a, "phone_lookup/*", PHONE_LOOKUP);
        // The database lives in memory only, so in this stub every row is lost when the process
        // ends, unlike the device's contacts provider, which keeps its rows on disk.
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT,"
                + " account_type TEXT, deleted INTEGER NOT NULL DEFAULT 0)");
        StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " raw_contact_id INTEGER NOT NULL, mimetype TEXT NOT NULL");
        for (int i = 1; i <= 15; i++) {
            data.append(", data").append(i).append(" TEXT");
        }
        mDb.execSQL(data.append(')').toString());
        mDb.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, account_type TEXT,"
                + " title TEXT, system_id TEXT, group_visible INTEGER NOT NULL DEFAULT 1, deleted INTEGER NOT NULL DEFAULT 0)");
        return true;
    }

    private int match(Uri uri) {
        int m = mMatcher.match(uri);
        if (m == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unbekannte URI: " + uri);
        }
        return m;
    }

    /** The selection, narrowed to the row id of a uri that names one row. */
    private static String byId(int m, Uri uri, String selection) {
        if (m != RAW_CONTACT && m != DATA_ROW && m != GROUP) {
            return selection;
        }
        String id = "_id = " + ContentUris.parseId(uri);
        return selection == null || selection.isEmpty() ? id : id + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int m = match(uri);
        if (m == PHONE_LOOKUP) {
            return lookup(uri.getLastPathSegment(), projection);
        }
        return mDb.query(TABLES[m], projection, byId(m, uri, selection), selectionArgs, null, null, sortOrder);
    }

    /** PhoneLookup: the contacts with a number that is the same as the given one (e.g. 0221… and +49221…). */
    private Cursor lookup(String number, String[] projection) {
        String[] columns = projection != null ? projection : new String[] {
                ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME,
                ContactsContract.PhoneLookup.NUMBER, ContactsContract.PhoneLookup.TYPE};
        MatrixCursor out = new MatrixCursor(columns);
        try (Cursor c = mDb.rawQuery("SELECT p.raw_contact_id, p.data1, p.data2,"
                + " (SELECT trim(coalesce(n.data2, '') || ' ' || coalesce(n.data3, '')) FROM data n"
                + " WHERE n.raw_contact_id = p.raw_contact_id AND n.mimetype = ?)"
                + " FROM data p JOIN raw_contacts r ON r._id = p.raw_contact_id WHERE p.mimetype = ? AND r.deleted = 0",
                new String[] {StructuredName.CONTENT_ITEM_TYPE, Phone.CONTENT_ITEM_TYPE})) {
            while (c.moveToNext()) {
                if (number == null || c.getString(1) == null || !PhoneNumberUtils.compare(number, c.getString(1))) {
                    continue;
                }
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    switch (columns[i]) {
                        case ContactsContract.PhoneLookup._ID:
                            // In this stub _ID is the raw contact's id, while the device's
                            // PhoneLookup gives the id of the aggregated contact.
                            row[i] = c.getLong(0);
                            break;
                        case ContactsContract.PhoneLookup.DISPLAY_NAME:
                            // The name is only the given and family names (data2, data3) joined by
                            // a space, whereas the device's provider builds the display name from
                            // the whole structured name, including prefix, middle name and suffix.
                            row[i] = c.getString(3);
                            break;
                        case ContactsContract.PhoneLookup.NUMBER:
                            row[i] = c.getString(1);
                            break;
                        case ContactsContract.PhoneLookup.TYPE:
                            row[i] = c.getString(2);
                            break;
                        default:
                            row[i] = null;
                    }
                }
                out.addRow(row);
            }
        }
        return out;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int m = match(uri);
        if (m != RAW_CONTACTS && m != DATA && m != GROUPS) {
            throw new IllegalArgumentException("Einfügen nicht möglich: " + uri);
        }
        long id = mDb.insertOrThrow(TABLES[m], null, values == null ? new ContentValues() : values);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int m = match(uri);
        if (m == PHONE_LOOKUP) {
            throw new IllegalArgumentException("Ändern nicht möglich: " + uri);
        }
        return mDb.update(TABLES[m], values, byId(m, uri, selection), selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int m = match(uri);
        if (m == PHONE_LOOKUP) {
            throw new IllegalArgumentException("Löschen nicht möglich: " + uri);
        }
        // Rows are deleted outright here, raw contacts too, while the device's provider only sets
        // deleted to 1 on a raw contact unless the caller is a sync adapter.
        return mDb.delete(TABLES[m], byId(m, uri, selection), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        switch (match(uri)) {
            case RAW_CONTACTS:
                return ContactsContract.RawContacts.CONTENT_TYPE;
            case RAW_CONTACT:
                return ContactsContract.RawContacts.CONTENT_ITEM_TYPE;
            case DATA:
                return ContactsContract.Data.CONTENT_TYPE;
            case GROUPS:
                return ContactsContract.Groups.CONTENT_TYPE;
            case GROUP:
                return ContactsContract.Groups.CONTENT_ITEM_TYPE;
            case PHONE_LOOKUP:
                return ContactsContract.PhoneLookup.CONTENT_TYPE;
            default:
                return null;
        }
    }
}
