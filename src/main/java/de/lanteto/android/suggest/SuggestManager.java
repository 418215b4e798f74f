/*
 * Supplies suggestions for four types: first name, last name, trade and city. Base suggests are
 * read once from a bundled UTF-8 asset per type and cached in memory. Up to three recent user
 * entries are kept in preferences under the type name plus a slot index. Type names match after
 * trimming and lowercasing, and unknown types yield null. Storing a user entry skips blank,
 * base-listed and already stored words, then puts the new word in slot 0 and shifts older ones
 * down, dropping the oldest.
 */
package de.lanteto.android.suggest;

import de.lanteto.android.app.LantetoApplication;
import de.lanteto.android.utils.LogWrapper;
import de.lanteto.android.utils.Preferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Singleton which is resolving and caching suggests
 */
public class SuggestManager {
    private final static String LOG_TAG = SuggestManager.class.getSimpleName();

    private static SuggestManager instance = null;

    public static final String SUGGEST_TYPE_FORENAME = "firstname";

    public static final String SUGGEST_TYPE_LASTNAME = "lastname";

    public static final String SUGGEST_TYPE_TRADE = "trade";

    public static final String SUGGEST_TYPE_CITY = "city";

    private static final String BASE_FILENAME = "suggestions/Suggestions_";

    /**
     * Keyed by resolved type. Only non-empty asset lists are cached, so a missing or empty file is
     * read again on every request.
     */
    HashMap<String, ArrayList<SuggestDataItemSearchWord>> suggestCache = new HashMap<String, ArrayList<SuggestDataItemSearchWord>>();

    private SuggestManager() {

    }

    public static SuggestManager getInstance() {

        if (instance == null) {
            instance = new SuggestManager();
        }

        return instance;
    }

    /**
     * Number of preference slots per type, giving keys such as city0, city1 and city2.
     */
    private static final int USER_SUGGEST_COUNT = 3;

    public void storeUserSuggest(String type, String suggest) {

        String resolvedType = resolveType(type);
        if (resolvedType == null || suggest == null) {
            LogWrapper.d(LOG_TAG, "storeUserSuggest() - Invalid type or suggest is null");
            return;
        }

        suggest = suggest.trim();

        String[] readArray;

        // Do not store empty suggests
        if (suggest.length() == 0) {
            LogWrapper.d(LOG_TAG, "Empty suggest, will not store in preferences");
            return;
        }

        // Do not store base suggest
        ArrayList<SuggestDataItemSearchWord> baseSuggest = suggestCache.get(type);
        // The comparison is lowercased, so the base word Berlin also blocks berlin; it only sees
        // base lists already loaded into the cache.
        if (baseSuggest != null) {
            for (SuggestDataItemSearchWord item : baseSuggest) {
                if (item.toString().toLowerCase().equals(suggest.toLowerCase())) {
                    LogWrapper.d(LOG_TAG, "Base suggest, will not store in preferences. " + item.toString().toLowerCase() + " : " + suggest.toLowerCase());
                    return;
                }
            }
        }

        // Do not store existing user suggest
        String[] existingUserSuggest = readSuggestSet(type);
        if (existingUserSuggest != null) {
            for (String item : existingUserSuggest) {
                if (item != null && item.toLowerCase().equals(suggest.toLowerCase())) {
                    LogWrapper.d(LOG_TAG, "Existing user suggest, will not store in preferences");
                    return;
                }
            }
        }

        readArray = readSuggestSet(type);
        if (readArray == null) {
            readArray = new String[USER_SUGGEST_COUNT];
        }

        // Perform a shift for all elements to the right. The last element will
        // be dropped
        for (int i = USER_SUGGEST_COUNT - 1; i > 0; --i) {
            // For example, slots [a, b, c] become [d, a, b] when storing d, and c is dropped.
            readArray[i] = readArray[i - 1];
        }

        // Set new element
        readArray[0] = suggest;

        for (int i = 0; i < USER_SUGGEST_COUNT; ++i) {
            // Every slot is rewritten in order, so the slot indexes always match the array
            // positions.
            Preferences.getInstance().setString(type + i, readArray[i]);
        }
    }

    public String[] getUserSuggests(String type) {
        // Returns the three preference slots newest first, with null entries for unset slots, or
        // null for an unknown type.
        return readSuggestSet(type);
    }

    public ArrayList<SuggestDataItemSearchWord> getBaseSuggestsForType(String type) {
        type = resolveType(type);
        if (type == null) {
            LogWrapper.d(LOG_TAG, "getBaseSuggestsForType() - Invalid type for suggest");
            return null;
        }

        // First check if we have cached the base suggests for the type
        ArrayList<SuggestDataItemSearchWord> cachedBaseSuggestList = suggestCache.get(type);
        if (cachedBaseSuggestList == null) {
            // Read csv file
            cachedBaseSuggestList = new ArrayList<SuggestDataItemSearchWord>();

            // For example, the type city reads the asset suggestions/Suggestions_city.csv, one
            // suggestion per line.
            String filename = BASE_FILENAME + type + ".csv";
            String line;
            try {
                InputStream configFileInputStream = LantetoApplication.getComponent().context().getApplicationContext().getResources().getAssets()
                        .open(filename);
                BufferedReader reader = new BufferedReader(new InputStreamReader(configFileInputStream, "UTF-8"));

                while ((line = reader.readLine()) != null) {
                    // Each line becomes one item after trimming.
                    cachedBaseSuggestList.add(new SuggestDataItemSearchWord(line.trim()));
                }

                reader.close();
            } catch (IOException e) {
                // A missing or unreadable asset leaves the list empty, which is then returned as
                // null.
                LogWrapper.d(LOG_TAG, "Error paring asset: " + filename);
            }

            // Check if we have found relevant base suggests
            if (cachedBaseSuggestList.size() > 0) {
                LogWrapper.d(LOG_TAG, "Adding base suggest for type " + type + " to cache");
                suggestCache.put(type, cachedBaseSuggestList);
            } else {
                cachedBaseSuggestList = null;
            }
        }

        // The cached list itself is returned, so callers share it with later lookups.
        return cachedBaseSuggestList;
    }

    private String[] readSuggestSet(String type) {
        type = resolveType(type);
        if (type == null) {
            LogWrapper.d(LOG_TAG, "readSuggestSet() - Invalid type for suggest");
            return null;
        }

        String[] readArray = new String[USER_SUGGEST_COUNT];
        for (int i = 0; i < USER_SUGGEST_COUNT; ++i) {
            // Unset slots read as null, and the array always has three entries for a valid type.
            readArray[i] = Preferences.getInstance().getString(type + i, null);
        }

        return readArray;
    }

    private String resolveType(String type) {
        String resolvedType = null;

        if (type != null) {
            // Input is trimmed and lowercased, so " City " resolves to city. The constant is
            // returned, so preference keys and asset names never vary in case.
            if (type.trim().toLowerCase().equals(SUGGEST_TYPE_CITY)) {
                resolvedType = SUGGEST_TYPE_CITY;
            } else if (type.trim().toLowerCase().equals(SUGGEST_TYPE_TRADE)) {
                resolvedType = SUGGEST_TYPE_TRADE;
            } else if (type.trim().toLowerCase().equals(SUGGEST_TYPE_FORENAME)) {
                resolvedType = SUGGEST_TYPE_FORENAME;
            } else if (type.trim().toLowerCase().equals(SUGGEST_TYPE_LASTNAME)) {
                resolvedType = SUGGEST_TYPE_LASTNAME;
            }
        }

        return resolvedType;
    }
}
