/*
 * Opens an entry's detail, saves it with an account and a contact group chosen in the picker, and
 * checks three effects: the toast, the favourites table and the rows written to the contacts
 * provider. The single helper looks up exactly one id. The data helper reads one column of a raw
 * contact's data row of one mimetype.
 */
package de.lanteto.android.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import de.lanteto.android.data.searchresult.SearchResultItemEntry;
import de.lanteto.android.database.DatabaseManager;
import de.lanteto.android.detail.row.DetailSaveRouteRateRow;

public class SaveEntryTest extends DetailTestBase {

    /** D6: Save keeps the entry as a favourite and, in the account and group picked, in the phone's contacts. */
    @Test
    public void savedToFavouritesAndContacts() {
        openDetail("Brauhaus", "Köln", "Brauhaus Em Kölsche Eck");
        // Brings the save, route and rate row into view so the "Speichern" button can be found.
        scrollTo(DetailSaveRouteRateRow.class);

        app.tap("Speichern");
        app.select("account_group_picker_dialog_layout_account_spinner", "lena.berger@example.de");
        app.select("account_group_picker_dialog_layout_contact_group_spinner", "Familie");
        app.tap("OK");
        // The permission is answered only after OK, because the contacts are written at that step.
        app.answerPermission(true);

        // Compares against the string resource rather than a literal, so the check follows the
        // app's own text.
        assertTrue(app.takeEvents().contains("toast: " + app.app.getString(de.lanteto.android.R.string.address_book_entry_saved_to_favorites_and_contacts)));
        List<String> favourites = new ArrayList<>();
        // Collects the ids of all stored favourites; "100010" is the id expected for the opened
        // entry.
        for (SearchResultItemEntry e : DatabaseManager.getInstance().getEntriesFromFavorites()) {
            favourites.add(e.getEntryId());
        }
        assertTrue(favourites.contains("100010"));

        // Requires exactly one raw contact for that account name and the com.google type. A second
        // save into the same account within one run would make the count 2 and fail here.
        long rawContact = single(ContactsContract.RawContacts.CONTENT_URI, ContactsContract.RawContacts._ID,
                "account_name = ? AND account_type = ?", "lena.berger@example.de", "com.google");
        // Selection arguments of the data queries are strings, hence the id as text.
        String contact = String.valueOf(rawContact);
        // The entry's name is expected in the family name column of the structured name row.
        assertEquals("Brauhaus Em Kölsche Eck", data(contact, StructuredName.CONTENT_ITEM_TYPE, StructuredName.FAMILY_NAME));
        assertEquals("+49 221 9500010", data(contact, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER));
        // The group picked as "Familie" must be the account's group whose system_id is "Family".
        // Its row id has to match the contact's group membership row.
        long family = single(ContactsContract.Groups.CONTENT_URI, ContactsContract.Groups._ID, "system_id = ? AND account_name = ?",
                "Family", "lena.berger@example.de");
        assertEquals(String.valueOf(family), data(contact, GroupMembership.CONTENT_ITEM_TYPE, GroupMembership.GROUP_ROW_ID));
    }

    /**
     * Closes the cursor through try-with-resources even when the count assertion throws. It
     * returns column 0 of the only row as a long.
     */
    private long single(android.net.Uri uri, String column, String selection, String... args) {
        try (Cursor c = app.app.getContentResolver().query(uri, new String[] {column}, selection, args, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    /**
     * Reads only the first matching row. If there is no row, the assertion fails with the mimetype
     * as its message.
     */
    private String data(String rawContact, String mimeType, String column) {
        try (Cursor c = app.app.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[] {column},
                "raw_contact_id = ? AND mimetype = ?", new String[] {rawContact, mimeType}, null)) {
            assertTrue(mimeType, c.moveToFirst());
            return c.getString(0);
        }
    }
}
