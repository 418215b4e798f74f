/*
 * Keeps a local SQLite store of search-result entries. A shared entries table holds each entry's
 * JSON and upper-cased display name, and the history and favorites tables use an _id equal to the
 * entries row they point to. Adding a favorite moves a history item over, while adding to history
 * leaves favorites alone and trims the oldest rows, so through these methods an id sits in at most
 * one of the two lists. An entries row is deleted only when no remaining list row needs it, and
 * each change to either list is reported to one registered change listener. The single shared
 * instance is opened through init. onUpgrade migrates the version 26 and 27 layouts by running the
 * same add and delete methods against the database passed in, and the dump methods return plain
 * text listings for debugging.
 */
package de.lanteto.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.lanteto.android.app.LantetoApplication;
import de.lanteto.android.data.searchresult.SearchResultItemEntry;
import de.lanteto.android.startup.ServerTime;
import de.lanteto.android.utils.EntryIdConverter;
import de.lanteto.android.utils.LogWrapper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends SQLiteOpenHelper, so the platform calls onCreate for a new database file and onUpgrade
 * when the stored version is lower than DATABASE_VERSION.
 */
public class DatabaseManager extends SQLiteOpenHelper {

    private static final String LOG_TAG = DatabaseManager.class.getSimpleName();

    private final static String DATABASE_NAME = "lanteto4android.db";
    /**
     * Raising this makes the helper call onUpgrade on the next open. onUpgrade migrates stored
     * versions 26 and 27, recreates tables below 26, and trims history in every case.
     */
    private static final int DATABASE_VERSION = 28;

    // table name for history entries
    private static final String TABLE_HISTORY = "tbl_history";
    // table name for favorits
    private static final String TABLE_FAVORITES = "tbl_favorites";
    // table name for the stored entries
    private static final String TABLE_ENTRIES = "tbl_entries";
    // User suggestions for trades.
    private static final String TABLE_USER_SUGGESTIONS_TRADE = "userSuggestionsTrade";
    // User suggestions for cities.
    private static final String TABLE_USER_SUGGESTIONS_CITY = "userSuggestionsCity";
    // Table for the quick-search history
    private static final String TABLE_HISTORY_QUICKSEARCH = "historyQuicksearch";

    // tables that existed before db version 26 and where renamed or changed, are only used for upgrade
    public static final String TABLE_PHONEBOOK_FAVORITES_PRE26 = "favorites";
    public static final String TABLE_PHONEBOOK_LASTVIEWED_PRE26 = "lastViewed";
    public static final String TABLE_PHONEBOOK_SUGGESTIONS_PRE26 = "suggestions";
    public static final String TABLE_ICONS_PRE26 = "icons";

    // tables existing from database version 26, just for upgrade
    public static final String TABLE_DEALOMIO_IDS_V26 = "dealomioIds";
    // still holds favorites and history as one, differentiated by the addressBookType field.
    public static final String TABLE_PHONEBOOK_FAVORITES_V26 = "favoritesNew";
    // only holds deleted favorites
    public static final String TABLE_PHONEBOOK_DELETED_FAVORITES_V26 = "deletedFavorites";

    private static DatabaseManager mInstance = null;

    /**
     * Values of the addressBookType column in the version 26 favoritesNew table, which onUpgrade
     * uses to split old rows into history and favorites.
     */
    public static final int DATA_TYPE_LASTVIEWED = 0;
    public static final int DATA_TYPE_FAVORITES = 1;

    /**
     * Cap on history rows. addEntryToHistory trims to this many including the row it adds, and
     * onUpgrade trims to it after migrating.
     */
    public static final int MAX_HISTORY_ENTRIES = 40;
    public static final int MAX_USER_SUGGESTIONS = 40;

    /**
     * Static, so once the database has been opened, later init calls notify their listener at once
     * without opening again.
     */
    private static boolean mIsReady = false;
    private OnDatabaseManagerInitializedListener mOnDatabaseManagerInitializedListener;

    /**
     * Opens the database (takes time for upgrades to resolve) and notifies the listener when finished.
     */
    public void init(OnDatabaseManagerInitializedListener listener) {
        // The field rather than the parameter is notified further down. A listener stored by a
        // nested init call while the database is still opening is therefore the one that gets the
        // callback.
        mOnDatabaseManagerInitializedListener = listener;

        if (mIsReady) {
            listener.onDatabaseInitialized();
        }
        else if (!mIsInitializing) {
            // Guards against re-entry while getWritableDatabase runs, which may run onCreate or a
            // long onUpgrade. A call arriving during that time only stores its listener.
            mIsInitializing = true;
            long startTime = System.currentTimeMillis();
            // try to open the database and notify the listener when finished
            getWritableDatabase();
            // Opening is synchronous, so the listener is called on the caller's thread before init
            // returns.
            mIsReady = true;
            long endTime = System.currentTimeMillis();
            LogWrapper.d(LOG_TAG, "database init time: " + (endTime-startTime));
            mOnDatabaseManagerInitializedListener.onDatabaseInitialized();
            mIsInitializing = false;
        }
    }

    private boolean mIsInitializing;
    private SQLiteDatabase mInitDB; // store just during upgrade to be accessed in rest of the methods called within onUpgrade()

    /**
     * During onUpgrade the helper is still inside getWritableDatabase, and SQLiteOpenHelper
     * rejects a second call from there as recursive. Every helper method therefore goes through
     * here and uses the database handed to onUpgrade while mInitDB is set.
     */
    private SQLiteDatabase getDatabase() {
        return mInitDB != null ? mInitDB : getWritableDatabase();
    }

    private DatabaseManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Created on the first call from the application context held by the app component. Later
     * calls return the same instance, and no locking is done.
     */
    public static DatabaseManager getInstance() {
        if (mInstance == null) {
            mInstance = new DatabaseManager(LantetoApplication.getComponent().context().getApplicationContext());
        }

        return mInstance;
    }

    public interface OnDatabaseManagerInitializedListener {
        /**
         * Called when the database has been opened.
         */
        void onDatabaseInitialized();
    }

    /**
     * Callbacks run synchronously on the thread that made the change, right after the write.
     */
    public interface OnDatabaseChangedListener {
        /**
         * Called when the contents of the database have changed.
         */
        void onFavoritesChanged();

        void onHistoryChanged();
    }

    /**
     * Only one change listener is held. Setting another replaces it, and null stops notifications.
     */
    private OnDatabaseChangedListener mListener = null;

    /**
     * Sets the listener that will be notified when the database content has
     * changed.
     *
     * @param listener
     *            The listener that will be notified.
     */
    public void setOnDatabaseChangedListener(OnDatabaseChangedListener listener) {
        mListener = listener;
        LogWrapper.d("DatabaseManager", "setOnDatabaseChangedListener(): " + mListener);
    }

    /**
     * Public entry point that stamps the item with the current server time. The private overload
     * also lets onUpgrade pass timestamps stored by the old schema.
     */
    public void addEntryToHistory(SearchResultItemEntry item) {
        addEntryToHistory(item, ServerTime.getInstance().getServerTimeAsTimestamp());
    }

    /**
     * @param item entry that should be added to history
     * @param timestamp the time as UTC Unix timestamp (negative for current server time on new entries)
     */
    private void addEntryToHistory(SearchResultItemEntry item, long timestamp) {

        // There are three cases. If the item is already a favorite, only its stored JSON and name
        // are refreshed and no history row is added. If it is already in history, the entries row
        // is refreshed and the history timestamp replaced. Otherwise the oldest history rows are
        // trimmed, and new entries and history rows are inserted sharing one _id.
        long id = getIdInFavorites(item.getEntryId());

        if (id >= 0) {
            // already in favs, just update with latest local entry
            updateEntry(id, item);
        } else {

            id = getIdInHistory(item.getEntryId());
            if (id >= 0) {
                // already in history, just update created timestamp
                updateEntry(id, item);
                // Rewriting the timestamp moves the item to the top of the newest-first list
                // returned by getEntriesFromHistory.
                updateHistoryEntryById(id, item, timestamp);
            } else {

                // Ids are collected first and deleted only after the cursor is closed, because
                // deleteHistoryEntry runs its own queries and deletes.
                ArrayList<Long> entriesToDelete = new ArrayList<Long>();

                // check if history is full, need to remove oldest entries in that case
                Cursor cursor = getDatabase().query(TABLE_HISTORY, new String[] {
                        "_id",
                        "timestamp" }, null, null, null, null, "timestamp ASC");

                // The loop runs count - MAX_HISTORY_ENTRIES + 1 times over the oldest rows,
                // freeing one slot for the row added below. With 40 rows it deletes the single
                // oldest, leaving 39 plus the new one. With 45 rows it deletes 6. With 39 or fewer
                // the bound is negative and nothing is removed.
                if (cursor.moveToFirst()) {
                    // starting index for removal of older hist entries
                    // the <= leaves room for the one more entry that is going to be added then, too
                    for (int i = 0; i <= cursor.getCount()-MAX_HISTORY_ENTRIES; i++) {
                        entriesToDelete.add(cursor.getLong(0));
                        cursor.moveToNext();
                    }
                }
                cursor.close();

                for (long idToDel : entriesToDelete) {
                    deleteHistoryEntry(idToDel);
                }

                // insert new entry if current not in db
                id = createEntry(item);

                // createEntry returns -1 when the item has no JSON or the insert fails. No history
                // row is made then, since it would point at no entries row, but the listener is
                // still notified.
                if (id != -1) {
                    createHistoryEntry(id, item, timestamp);
                }
            }
        }

        LogWrapper.d("DatabaseManager", "addEntryToHistory(): mListener = " + mListener);

        if (mListener != null) {
            mListener.onHistoryChanged();
        }
    }

    public void addEntryToFavorites(SearchResultItemEntry item) {

        // An existing favorite only gets its entries row refreshed. A history item keeps its
        // entries row and _id and is moved over by deleting just its history row, so the item does
        // not end up in both lists.
        long id = getIdInFavorites(item.getEntryId());

        if (id >= 0) {
            // already in favs, just update with latest local entry
            updateEntry(id, item);
        } else {

            // still in history? then update that (set updated Date)
            id = getIdInHistory(item.getEntryId());
            if (id >= 0) {
                // already in history, just update the stored entry
                updateEntry(id, item);
                // and move to favs (delete from history)
                getDatabase().delete(TABLE_HISTORY, "_id=?", new String[] {
                        String.valueOf(id) });

                // History changed as well, so in this case both callbacks fire: history here and
                // favorites at the end.
                if (mListener != null) {
                    mListener.onHistoryChanged();
                }
            } else {

                // insert new entry if current not in db
                id = createEntry(item);
            }

            // Reached both for a moved history item and for a freshly created entry. Either way
            // the favorites row reuses that entries _id.
            if (id != -1) {
                // add to favorites
                createFavoritesEntry(id, item);
            }
        }

        if (mListener != null) {
            mListener.onFavoritesChanged();
        }
    }

    private long createEntry(SearchResultItemEntry entry) {

        JSONObject json = entry.mEntryAsJsonObject;

        // Returns the new entries row id, or -1 when the item carries no JSON object.
        // SQLiteDatabase.insert also yields -1 on failure, which callers treat the same way.
        if (json == null) {
            return -1;
        }

        ContentValues values = new ContentValues();
        values.put("entryId", entry.getEntryId());
        values.put("json", json.toString());
        if (entry.name != null && entry.name.displayName != null) {
            // The name is stored in upper case, so sorting by this column in
            // getEntriesFromFavorites is not affected by letter case.
            values.put("name", entry.name.displayName.toUpperCase());
        }

        return getDatabase().insert(TABLE_ENTRIES, null, values);
    }

    private long createHistoryEntry(long id, SearchResultItemEntry entry, long timestamp) {

        // A negative timestamp, as passed by onUpgrade when the old row had no stored time, is
        // replaced by the current server time.
        if (timestamp < 0) {
            timestamp = ServerTime.getInstance().getServerTimeAsTimestamp();
        }

        ContentValues values = new ContentValues();
        // _id is set explicitly to the entries row id. That shared value is what joins the history
        // row to its JSON and lets deletes find the matching entries row.
        values.put("_id", id);
        values.put("entryId", entry.getEntryId());
        values.put("timestamp", timestamp);
        return getDatabase().insert(TABLE_HISTORY, null, values);
    }

    private long createFavoritesEntry(long id, SearchResultItemEntry entry) {

        ContentValues values = new ContentValues();
        // Like history rows, the favorites row shares its _id with the entries row.
        values.put("_id", id);
        values.put("entryId", entry.getEntryId());
        return getDatabase().insert(TABLE_FAVORITES, null, values);
    }

    public void deleteFavoriteEntry(String entryId) {

        // Looks up the favorites row by entryId. When none matches, nothing is deleted but the
        // listener still fires.
        long id = -1;
        Cursor cursor = getDatabase().query(TABLE_FAVORITES, new String[] {
                "_id" }, "entryId=?", new String[] {
                entryId }, null, null, null);
        if (cursor.moveToFirst()) {
            id = cursor.getLong(0);
        }
        cursor.close();

        if (id >= 0) {
            getDatabase().delete(TABLE_FAVORITES, "_id=?", new String[] {
                    String.valueOf(id) });
            // The entries row is dropped without a history check, because through the add methods
            // a favorite is never also kept in history.
            deleteEntry(id);
        }

        if (mListener != null) {
            mListener.onFavoritesChanged();
        }
    }

    public void deleteFavoriteEntry(long id) {

        // Deletes by _id without checking that the row exists, and notifies either way.
        // clearFavorites calls this once per row, so it produces one callback per favorite.
        getDatabase().delete(TABLE_FAVORITES, "_id=?", new String[] {
                String.valueOf(id) });
        deleteEntry(id);

        if (mListener != null) {
            mListener.onFavoritesChanged();
        }
    }

    public void deleteHistoryEntry(String entryId) {

        // Only the first matching history row is removed. Dropping its entries row is left to the
        // id overload, which keeps it when the id is also a favorite.
        long id = -1;
        Cursor cursor = getDatabase().query(TABLE_HISTORY, new String[] {
                "_id" }, "entryId=?", new String[] {
                entryId }, null, null, null);
        if (cursor.moveToFirst()) {
            id = cursor.getLong(0);
        }
        cursor.close();

        if (id >= 0) {
            deleteHistoryEntry(id);
        }

        if (mListener != null) {
            mListener.onHistoryChanged();
        }
    }

    public void deleteHistoryEntries(String[] entryIds) {

        // An empty array does nothing and sends no callback. Otherwise one placeholder per id is
        // joined with OR, so three ids give "entryId=? OR entryId=? OR entryId=?", bound in order
        // to the array elements.
        if (entryIds.length > 0) {

            StringBuffer selection = new StringBuffer();
            for (int i = 0; i < entryIds.length; i++) {
                selection.append("entryId=?");
                if (i < entryIds.length-1) {
                    selection.append(" OR ");
                }
            }

            Cursor cursor = getDatabase().query(TABLE_HISTORY, new String[] {
                    "_id" }, selection.toString(), entryIds, null, null, null);
            if (cursor.moveToFirst()) {
                do {

                    long id = cursor.getLong(0);

                    // Each matched row goes through the id overload, so an entries row still
                    // needed by a favorite survives.
                    if (id >= 0) {
                        LogWrapper.d(LOG_TAG, "gelöschte id: " + id);
                        deleteHistoryEntry(id);
                    }

                } while (cursor.moveToNext());
            }
            cursor.close();

            if (mListener != null) {
                mListener.onHistoryChanged();
            }
        }
    }

    private void deleteHistoryEntry(long id) {

        // Order matters: the history row goes first. The entries row is removed only when no
        // favorites row shares the id, so a favorite never loses its JSON.
        getDatabase().delete(TABLE_HISTORY, "_id=?", new String[] {
                String.valueOf(id) });
        // delete entry as well if no longer needed in history
        // (and not in favs)
        if (!isFavoriteEntry(id)) {
            deleteEntry(id);
        }
    }

    public void clearHistory() {

        // history only contains 40 items, so no performance issue removing one by one
        ArrayList<Long> entriesToDelete = new ArrayList<Long>();
        // All ids are read before any deletion. The listener fires once at the end, even when
        // history was already empty.
        Cursor cursor = getDatabase().query(TABLE_HISTORY, new String[] {
                "_id" }, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                entriesToDelete.add(cursor.getLong(0));
            } while (cursor.moveToNext());
        }
        cursor.close();

        // the stored entry is only deleted if it is not a favorite
        if (entriesToDelete.size() > 0) {
            for (long idToDel : entriesToDelete) {
                deleteHistoryEntry(idToDel);
            }
        }

        if (mListener != null) {
            mListener.onHistoryChanged();
        }
    }

    public void clearFavorites() {

        // Unlike clearHistory, this sends no callback of its own. Each deleteFavoriteEntry call
        // notifies, so an empty favorites table produces no callback at all.
        ArrayList<Long> entriesToDelete = new ArrayList<Long>();
        Cursor cursor = getDatabase().query(TABLE_FAVORITES, new String[] {
                "_id" }, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                entriesToDelete.add(cursor.getLong(0));
            } while (cursor.moveToNext());
        }
        cursor.close();

        // delete in favorites anyway, do not care if in history
        if (entriesToDelete.size() > 0) {
            for (long idToDel : entriesToDelete) {
                deleteFavoriteEntry(idToDel);
            }
        }
    }

    private void deleteEntry(long id) {
        // Removes the shared JSON row. Callers first decide whether another list still points at
        // this id.
        getDatabase().delete(TABLE_ENTRIES, "_id=?", new String[] {
                String.valueOf(id) });
    }

    private void updateHistoryEntryById(long id, SearchResultItemEntry entry, long timestamp) {

        // Rewrites entryId and timestamp of the history row with this _id. The entries row is
        // updated separately through updateEntry.
        ContentValues values = new ContentValues();
        values.put("entryId", entry.getEntryId());
        values.put("timestamp", timestamp);
        getDatabase().update(TABLE_HISTORY, values, "_id=?", new String[] {
                String.valueOf(id) });
    }

    private long updateEntry(long id, SearchResultItemEntry entry) {

        // Overwrites JSON and entryId of an existing entries row and keeps its _id, so history and
        // favorites links stay valid. Returns the number of rows changed. When the item has no
        // display name, the old name value is left in place.
        JSONObject json = entry.mEntryAsJsonObject;

        ContentValues values = new ContentValues();
        values.put("entryId", entry.getEntryId());
        values.put("json", json.toString());
        if (entry.name != null && entry.name.displayName != null) {
            values.put("name", entry.name.displayName.toUpperCase());
        }

        return getDatabase().update(TABLE_ENTRIES, values, "_id=?", new String[] {
                String.valueOf(id) });
    }

    public ArrayList<SearchResultItemEntry> getEntriesFromFavorites() {

        ArrayList<SearchResultItemEntry> list = new ArrayList<SearchResultItemEntry>();

        // Joins favorites to entries on the shared _id and sorts by the upper-cased name, so the
        // order is alphabetical regardless of letter case.
        Cursor cursor = getDatabase().query(
                TABLE_FAVORITES + " INNER JOIN " + TABLE_ENTRIES,
                new String[] {
                        TABLE_ENTRIES + ".json" },
                TABLE_FAVORITES + "._id=" + TABLE_ENTRIES + "._id",
                null, null, null, TABLE_ENTRIES + ".name ASC");

        LogWrapper.d(LOG_TAG, "reading favs, count: " + cursor.getCount());
        if (cursor.moveToFirst()) {
            do {

                JSONObject obj = null;
                try {
                    obj = new JSONObject(cursor.getString(0));
                } catch (JSONException e) {}

                // Rows whose JSON fails to parse are skipped silently, so the list can be shorter
                // than the number of favorites rows.
                if (obj != null) {
                    SearchResultItemEntry entry = new SearchResultItemEntry(obj);
                    list.add(entry);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();

        return list;
    }

    public int getNumHistoryEntries() {
        // Counts history rows directly. The result can exceed what getEntriesFromHistory returns
        // when a smaller limit is passed or a row fails to parse.
        return (int) DatabaseUtils.queryNumEntries(getDatabase(), TABLE_HISTORY, null);
    }

    public ArrayList<SearchResultItemEntry> getEntriesFromHistory(int maxVisibleHistoryEntries) {

        ArrayList<SearchResultItemEntry> list = new ArrayList<SearchResultItemEntry>();

        // Newest first, with the count passed as an SQL LIMIT string. For example, 10 returns at
        // most the ten most recent items, after joining each to its JSON on the shared _id.
        Cursor cursor = getDatabase().query(
                TABLE_HISTORY + " INNER JOIN " + TABLE_ENTRIES,
                new String[] {
                        TABLE_ENTRIES + ".json",
                        TABLE_HISTORY + ".timestamp" },
                TABLE_HISTORY + "._id=" + TABLE_ENTRIES + "._id",
                null, null, null, TABLE_HISTORY + ".timestamp DESC",
                String.valueOf(maxVisibleHistoryEntries));

        LogWrapper.d(LOG_TAG, "reading history, count: " + cursor.getCount());
        if (cursor.moveToFirst()) {
            do {

                JSONObject obj = null;
                try {
                    obj = new JSONObject(cursor.getString(0));
                } catch (JSONException e) {}

                if (obj != null) {
                    SearchResultItemEntry entry = new SearchResultItemEntry(obj);
                    list.add(entry);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();

        return list;
    }

    public boolean isEntryFavorite(SearchResultItemEntry entry) {

        boolean isFavorite;
        // Matches by entryId, the item's own identifier, while isFavoriteEntry matches by the
        // local _id. Both only test whether any row exists.
        Cursor cursor = getDatabase().query(TABLE_FAVORITES, new String[] {"_id"},
                "entryId=?", new String[] {entry.getEntryId()}, null, null, null);

        isFavorite = cursor.moveToFirst();
        cursor.close();

        return isFavorite;
    }

    private boolean isFavoriteEntry(long id) {

        boolean isFavoriteEntry;
        Cursor cursor = getDatabase().query(TABLE_FAVORITES, new String[] {
                "_id" },
                "_id=?", new String[] {
                        String.valueOf(id)
                }, null, null, null);

        isFavoriteEntry = cursor.moveToFirst();
        cursor.close();

        return isFavoriteEntry;
    }

    private boolean isHistoryEntry(long id) {

        boolean isHistoryEntry;
        // Used by deleteMarkedFavorites to keep an entries row that a history row still points to.
        Cursor cursor = getDatabase().query(TABLE_HISTORY, new String[] {
                "_id" },
                "_id=?", new String[] {
                        String.valueOf(id)
                }, null, null, null);

        isHistoryEntry = cursor.moveToFirst();
        cursor.close();

        return isHistoryEntry;
    }

    // returns id of entry
    private long getIdInHistory(String entryId) {
        return getIdForEntry(entryId, TABLE_HISTORY);
    }

    // returns id of entry
    private long getIdInFavorites(String entryId) {
        return getIdForEntry(entryId, TABLE_FAVORITES);
    }

    private long getIdForEntry(String entryId, String table) {

        // Returns the _id of the first row with this entryId, or -1 when none matches, and callers
        // treat any value of 0 or more as found. The table name is concatenated into the SQL, and
        // only the class's own table constants are passed in.
        long id = -1;

        Cursor cursor = getDatabase().query(table,
                new String[] {"_id"},
                "entryId=?",
                new String[] {
                        entryId
                }, null, null, null);

        if (cursor.moveToFirst()) {
            id = cursor.getLong(0);
        }
        cursor.close();

        return id;
    }

    public int getFavoritesPlusHistoryEntriesCount() {
        // Counts every row of the favorites table, including rows whose isDeleted flag is set. The
        // history table is not queried here.
        Cursor cursor = getDatabase().query(TABLE_FAVORITES, null,
                null, null, null, null, null);
        int count = cursor.getCount();
        LogWrapper.d(LOG_TAG, "FavoritesPlusHistoryEntriesCount: " + count);
        cursor.close();
        return count;
    }

    private void createTableHistoryQuicksearch(SQLiteDatabase db) {
        // The UNIQUE constraint lets each search term appear once, so a plain insert of an
        // existing term fails.
        db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %s (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "searchterm TEXT," +
                "calls INTEGER," +
                "marked INTEGER, " +
                "UNIQUE (searchterm) " +
                ");", TABLE_HISTORY_QUICKSEARCH));
    }

    private void createTableUserSuggestionsTrade(SQLiteDatabase db) {
        // The timestamp defaults to SQLite's current_timestamp, a fixed-width UTC text, which is
        // what dumpTradeSuggests sorts by.
        db.execSQL("CREATE TABLE IF NOT EXISTS "+TABLE_USER_SUGGESTIONS_TRADE+" ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "suggestion TEXT,"
                + "timestamp TIMESTAMP NOT NULL DEFAULT current_timestamp);");
    }

    private void createTableUserSuggestionsCity(SQLiteDatabase db) {
        // Same layout as the trade suggestions table. dumpCitySuggests sorts by its default
        // timestamp.
        db.execSQL("CREATE TABLE IF NOT EXISTS "+TABLE_USER_SUGGESTIONS_CITY+" ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "suggestion TEXT,"
                + "timestamp TIMESTAMP NOT NULL DEFAULT current_timestamp);");
    }

    private void createEntryTable(SQLiteDatabase db) {
        // AUTOINCREMENT keeps SQLite from reusing the id of a deleted row, so an id left in
        // another table cannot later point at an unrelated entry. Every create uses IF NOT EXISTS,
        // so onUpgrade can call these on a database that already has the table.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_ENTRIES + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "entryId TEXT,"
                + "json TEXT, name TEXT, timestamp TIMESTAMP NOT NULL DEFAULT current_timestamp );");
    }

    private void createHistoryTable(SQLiteDatabase db) {
        // _id is not generated here. createHistoryEntry writes it explicitly with the entries row
        // id. The isFavorite column is read only by dumpHistory.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_HISTORY + " ("
                + "_id INTEGER PRIMARY_KEY, "
                + "entryId TEXT, "
                + "timestamp TIMESTAMP NOT NULL DEFAULT current_timestamp, "
                + "isFavorite INTEGER);");
    }

    private void createFavoritesTable(SQLiteDatabase db) {
        // _id comes from the entries row. Rows with isDeleted set to 1 are removed later by
        // deleteMarkedFavorites, and the version 27 upgrade ignores such rows when clearing
        // history duplicates.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_FAVORITES + " ("
                + "_id INTEGER PRIMARY KEY, "
                + "entryId TEXT, "
                + "timestamp TIMESTAMP NOT NULL DEFAULT current_timestamp, "
                + "isDeleted INTEGER DEFAULT 0);");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Runs for a fresh database file, and from onUpgrade when the stored version is below 26.
        // All six tables are created.
        LogWrapper.d(LOG_TAG, "Creating tables");

        createTableUserSuggestionsCity(db);
        createTableUserSuggestionsTrade(db);
        createTableHistoryQuicksearch(db);

        createEntryTable(db);
        createFavoritesTable(db);
        createHistoryTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        /** have a member pointing to db for access during upgrade */
        mInitDB = db;

        // Version 26 kept favorites and history together in favoritesNew. This branch creates the
        // new tables and copies both groups through the normal add methods, which reach the
        // upgrade database through getDatabase. It then drops the version 26 tables.
        if (oldVersion == 26) {

            LogWrapper.d(LOG_TAG, "starting upgrade from v26");

            EntryIdConverter eic = new EntryIdConverter();

            LogWrapper.d(LOG_TAG, "creating tables");

            createEntryTable(db);
            createFavoritesTable(db);
            createHistoryTable(db);

            LogWrapper.d(LOG_TAG, "loading old favorites");

            // copy old fav and history and store to new tables
            ArrayList<SearchResultItemEntry> items = new ArrayList<SearchResultItemEntry>();
            // Runs parallel to items: every entry added to items gets exactly one timestamp at the
            // same position, or -1 when the old table lacks the column.
            ArrayList<Long> lastupdate = new ArrayList<Long>();

            // get all favorites from old favoritesNew table
            Cursor cursor = db.query(TABLE_PHONEBOOK_FAVORITES_V26, null, "addressBookType=?",
                    new String[] {
                        String.valueOf(DatabaseManager.DATA_TYPE_FAVORITES)
                    }, null, null, null);

            if (cursor.moveToFirst()) {
                do {

                    // convert cursor entry
                    SearchResultItemEntry entry = DatabaseUtilsV26.createDataItemFromCursor(cursor);
                    // Rows the version 26 helper cannot turn into an entry are skipped, and no
                    // timestamp is recorded for them, which keeps both lists aligned.
                    if (entry != null) {
                        // convert old id to new typed entryId
                        entry.setEntryId(eic.convertLegacyEntryId(entry.getEntryId()));
                        // add to list
                        items.add(entry);

                        // store timestamp from table for usage later as created timestamp for history entry
                        int colLastUpdate = cursor.getColumnIndex("addressBookStoredUnixTimestamp");
                        if (colLastUpdate >= 0) {
                            lastupdate.add(cursor.getLong(colLastUpdate));
                        } else {
                            lastupdate.add((long)-1);
                        }
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();

            LogWrapper.d(LOG_TAG, items.size() + " favorites loaded, storing in new table");

            // store entries in favorites table
            // also auto-creates entries table record etc...
            for (SearchResultItemEntry entry : items) {
                // Favorites are migrated before history. An old history item that is also a
                // favorite then only refreshes its entries row inside addEntryToHistory, and no
                // duplicate history row is made. These calls also fire the change listener if one
                // is set.
                if (entry.getEntryId() != null) {
                    addEntryToFavorites(entry);
                } else {
                    LogWrapper.d(LOG_TAG, "item without id");
                }
            }

            LogWrapper.d(LOG_TAG, "loading old history");

            // get all history entries from old favoritesNew table
            items.clear();
            // Both lists are emptied and reused for the history group.
            lastupdate.clear();

            cursor = db.query(TABLE_PHONEBOOK_FAVORITES_V26, null, "addressBookType=?",
                    new String[] {
                        String.valueOf(DatabaseManager.DATA_TYPE_LASTVIEWED)
                    }, null, null, null);

            if (cursor.moveToFirst()) {
                do {

                    // convert cursor entry
                    SearchResultItemEntry entry = DatabaseUtilsV26.createDataItemFromCursor(cursor);
                    if (entry != null) {
                        // convert old id to new typed entryId
                        entry.setEntryId(eic.convertLegacyEntryId(entry.getEntryId()));
                        // add to list
                        items.add(entry);

                        // store timestamp from table for usage later as created timestamp for history entry
                        int colLastUpdate = cursor.getColumnIndex("addressBookStoredUnixTimestamp");
                        if (colLastUpdate >= 0) {
                            lastupdate.add(cursor.getLong(colLastUpdate));
                        } else {
                            lastupdate.add((long)-1);
                        }
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();

            LogWrapper.d(LOG_TAG, "finished loading history, adding to new table");

            // store entries in history table
            // also auto-creates entries table record etc...
            int position = 0;
            // position advances for every item, including those skipped for lacking an id, so each
            // lookup in lastupdate matches its item. Each addEntryToHistory call also trims to
            // MAX_HISTORY_ENTRIES, so when more than 40 old rows arrive, the rows with the oldest
            // timestamps are dropped.
            for (SearchResultItemEntry entry : items) {
                if (entry.getEntryId() != null) {
                    long timestamp = lastupdate.get(position);
                    // A -1 timestamp becomes the current server time inside createHistoryEntry.
                    addEntryToHistory(entry, timestamp);
                } else {
                    LogWrapper.d(LOG_TAG, "item without id");
                }
                position++;
            }

            LogWrapper.d(LOG_TAG, "dropping tables");

            // delete old tables
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_DEALOMIO_IDS_V26);
            // Dropped only after both groups were copied, since both were read from this table.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_PHONEBOOK_FAVORITES_V26);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_PHONEBOOK_DELETED_FAVORITES_V26);

        } else if (oldVersion == 27) {

            // remove history items which are also in favs

            // get all favorites which are also in history
            Cursor cursor = getDatabase().query(
                    TABLE_FAVORITES + " INNER JOIN " + TABLE_HISTORY,
                    new String[] {
                            TABLE_FAVORITES + "._id" },
                    TABLE_FAVORITES + "._id=" + TABLE_HISTORY + "._id AND " + TABLE_FAVORITES + ".isDeleted=0",
                    null, null, null, null);

            // Ids found in both lists are removed from history only, without deleteHistoryEntry,
            // so the entries row stays for the favorite. Favorites with isDeleted set are left out
            // of this match.
            ArrayList<Long> entriesToDelete = new ArrayList<Long>();

            if (cursor.moveToFirst()) {
                do {

                    entriesToDelete.add(cursor.getLong(0));

                } while (cursor.moveToNext());
            }
            cursor.close();

            // delete found entries from history
            for (long idToDel : entriesToDelete) {
                getDatabase().delete(TABLE_HISTORY, "_id=?", new String[] {
                        String.valueOf(idToDel) });
            }

            // Runs after the history cleanup. A marked favorite that also had history therefore
            // keeps its entries row, because isHistoryEntry still finds its history row.
            deleteMarkedFavorites();

        } else {

            // Below 26 no data is migrated; onCreate adds the current tables beside whatever old
            // tables exist. Any other stored version takes no branch here and only gets the trim
            // below.
            if (oldVersion < 26) {
                // upgrade not supported, recreate tables

                // so if we add more than one version upgrade after 26 which creates new tables, one of them needs to check here if upgrade/create needed!
                onCreate(db);
            }
            // no need for else, if db is higher version the default for upgrade is just to keep using existing tables (which is what we do then)
        }

        // remove older history entries
        Cursor cursor = getDatabase().query(TABLE_HISTORY, new String[] {
                "_id",
                "timestamp" }, null, null, null, null, "timestamp ASC");

        // Trims history to at most MAX_HISTORY_ENTRIES by dropping the oldest rows. The strict <
        // keeps exactly 40, unlike addEntryToHistory, which leaves room for one more: 45 rows give
        // 5 deletions, and 40 or fewer give none.
        ArrayList<Long> entriesToDelete = new ArrayList<Long>();

        if (cursor.moveToFirst()) {
            // starting index for removal of older hist entries
            for (int i = 0; i < cursor.getCount()-MAX_HISTORY_ENTRIES; i++) {
                entriesToDelete.add(cursor.getLong(0));
                cursor.moveToNext();
            }
        }
        cursor.close();

        // Deletions still go through getDatabase while mInitDB is set. It is cleared right after,
        // so later calls open through getWritableDatabase again.
        for (long idToDel : entriesToDelete) {
            deleteHistoryEntry(idToDel);
        }

        /** upgrade finished, normal db access from here on */
        mInitDB = null;
    }

    /**
     * Removes favorites flagged with isDeleted set to 1 and drops their entries rows unless a
     * history row shares the id. Public, and also run by the version 27 upgrade. No change
     * callback is sent.
     */
    public void deleteMarkedFavorites() {

        // get deleted favorites
        ArrayList<Long> idsToDelete = new ArrayList<Long>();
        Cursor cursor = getDatabase().query(TABLE_FAVORITES, new String[] {
                "_id" }, "isDeleted=1", null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                idsToDelete.add(cursor.getLong(0));
            } while (cursor.moveToNext());
        }
        cursor.close();

        // delete deleted favorites entry
        for (long id : idsToDelete) {
            getDatabase().delete(TABLE_FAVORITES, "_id=?", new String[] {
                    String.valueOf(id) });

            // delete also in entries db if not in history
            if (!isHistoryEntry(id)) {
                deleteEntry(id);
            }
        }
    }

    /**
     * Builds a fixed test entry from the JSON literal below and stores two favorites from it.
     * Parse and edit failures are only printed, and if parsing fails nothing is added.
     */
    public void createDummyFavoriteEntries() {

        // JSON string for sync testing needs to be valid
        // DO NOT CHANGE THIS STRING!!!
        String dummy =
              "{\"id\":\"514ef876180000480cd80d1a\",\"pid\":177,\"address\":{\"communityId\":\"05315000\",\"houseNumber\":26,\"geo\":{\"wgs\":{\"center\":{\"x\":6.979876,\"y\":51.001143},\"east\":6.979876,\"north\":51.001143,\"west\":6.979876,\"south\":51.001143},\"quality\":\"A\"},\"district\":\"Flittard\",\"municipality\":\"Köln, Stadt\",\"parentIds\":[{\"addressId\":\"4957258\",\"detailDepth\":\"A\"},{\"addressId\":\"148990\",\"detailDepth\":\"T\"},{\"addressId\":\"51166\",\"detailDepth\":\"O\"},{\"addressId\":\"98\",\"detailDepth\":\"K\"},{\"addressId\":\"11\",\"detailDepth\":\"B\"},{\"addressId\":\"1\",\"detailDepth\":\"L\"},{\"addressId\":\"204845\",\"detailDepth\":\"P\"},{\"addressId\":\"4952158\",\"detailDepth\":\"S\"}],\"city\":\"Köln\",\"cityShort\":\"Köln\",\"street\":\"Beispielstr.\",\"streetAlternatives\":[\"Beispiel Str.\",\"Beispiel Straße\",\"Beispielstraße\"],\"zipCode\":\"51061\",\"zipCodes\":[\"51061\"],\"cityCode\":\"31771500\",\"cityId\":65282319,\"addressId\":\"4998300\",\"countryCode\":\"D\",\"detailDepth\":\"H\",\"isCityValid\":true},\"channels\":[\"KTWEB\",\"KTMOBILE\",\"TGWEB\",\"TGMOBILE\",\"VOICE\",\"SINGLE\",\"NET\"],\"entryId\":\"43306669\",\"isAddressVisible\":true,\"isFoundNationwide\":false,\"name\":{\"last\":\"Musterbetrieb Beispiel\",\"displayName\":\"Musterbetrieb Beispiel\"},\"phoneNumbers\":[{\"type\":\"phone\",\"areaCode\":\"221\",\"number\":\"5550123\",\"countryCode\":\"49\",\"reverseAllowed\":true}],\"sourceRecId\":\"910265206\",\"trades\":[{\"id\":3300469,\"name\":\"Bäckereien\",\"type\":\"WEB3\",\"isPrimary\":true},{\"id\":219,\"name\":\"Bäckereien\",\"type\":\"DG\",\"isPrimary\":true}],\"type\":\"business\",\"additional\":{\"distance\":1.4155122595091,\"relevance\":0.891,\"randomSort\":0,\"meType\":\"\"},\"dateLastChange\":\"2012-01-19\",\"lastupdate\":\"2013-04-29 15:35:45.765\",\"isRateable\":true}";

        JSONObject json = null;
        try {
            json = new JSONObject(dummy);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        if (json != null) {
            // add one changed dateLastChange to make entry always be considered as "newer" from app
            try {
                // The display name and dateLastChange are changed in the same JSON object that the
                // item below is built from.
                JSONObject jsonName = json.getJSONObject("name");
                jsonName.put("displayName", "DUMMY: Musterbetrieb Beispiel");
                json.put("name", jsonName);
                json.put("dateLastChange", "1980-01-01");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            SearchResultItemEntry item = new SearchResultItemEntry(json);
            // The first favorite is written to the database before the JSON object is edited
            // again, so the next edits do not change the stored row.
            addEntryToFavorites(item);

            try {
                JSONObject jsonName = json.getJSONObject("name");
                jsonName.put("displayName", "DUMMY: Invalid entry id");
                json.put("name", jsonName);
                json.put("entryId", "xxxxxx");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            item = new SearchResultItemEntry(json);
            addEntryToFavorites(item);
        }
    }

    public String dumpEntries() {

        StringBuffer content = new StringBuffer();

        // Lists _id and entryId of every entries row, one per line, padded with %3d and %8s so the
        // columns line up.
        Cursor c = getDatabase().query(TABLE_ENTRIES, new String[] { "_id", "entryId" }, null, null, null, null, null);

        content.append("content of TABLE_ENTRIES:\n");
        if (c.moveToFirst()) {
            do {
                content.append(String.format("id: %3d --- entryId: %8s%n", c.getInt(0), c.getString(1)));

            } while (c.moveToNext());
        }
        c.close();

        return content.toString();
    }

    public String dumpHistory() {

        StringBuffer content = new StringBuffer();

        // Also prints the timestamp as text and the isFavorite column, in the table's natural row
        // order.
        Cursor c = getDatabase().query(TABLE_HISTORY, new String[] { "_id", "entryId", "timestamp", "isFavorite" }, null, null, null, null, null);

        content.append("content of TABLE_HISTORY:\n");
        if (c.moveToFirst()) {
            do {
                content.append(String
                        .format("id: %3d --- entryId: %8s --- timestamp: %12s --- isFav: %2d%n", c.getInt(0),
                                c.getString(1), c.getString(2), c.getInt(3)));

            } while (c.moveToNext());
        }
        c.close();

        return content.toString();
    }

    public String dumpFavorites() {

        StringBuffer content = new StringBuffer();

        // Same layout as dumpEntries, for the favorites table.
        Cursor c = getDatabase().query(TABLE_FAVORITES, new String[] { "_id", "entryId" }, null, null, null, null, null);

        content.append("content of TABLE_FAVORITES:\n");
        if (c.moveToFirst()) {
            do {
                content.append(String.format("id: %3d --- entryId: %8s%n", c.getInt(0), c.getString(1)));

            } while (c.moveToNext());
        }
        c.close();

        return content.toString();
    }

    public String dumpCitySuggests() {

        StringBuffer content = new StringBuffer();

        // Newest first; the default timestamp text sorts chronologically because of its
        // fixed-width format.
        Cursor c = getDatabase().query(TABLE_USER_SUGGESTIONS_CITY, new String[] {"_id", "suggestion", "timestamp" }, null, null, null, null, "timestamp DESC");

        content.append("content of TABLE_USER_SUGGESTIONS_CITY:\n");
        if (c.moveToFirst()) {
            do {
                content.append(String.format("id: %3d --- suggest: %8s%n --- timestamp: %12s", c.getInt(0), c.getString(1), c.getString(2)));

            } while (c.moveToNext());
        }
        c.close();

        return content.toString();
    }

    public String dumpTradeSuggests() {

        StringBuffer content = new StringBuffer();

        // Same as dumpCitySuggests, for the trade suggestions table.
        Cursor c = getDatabase().query(TABLE_USER_SUGGESTIONS_TRADE, new String[] {"_id", "suggestion", "timestamp" }, null, null, null, null, "timestamp DESC");

        content.append("content of TABLE_USER_SUGGESTIONS_TRADE:\n");
        if (c.moveToFirst()) {
            do {
                content.append(String.format("id: %3d --- suggest: %8s%n --- timestamp: %12s", c.getInt(0), c.getString(1), c.getString(2)));

            } while (c.moveToNext());
        }
        c.close();

        return content.toString();
    }
}
