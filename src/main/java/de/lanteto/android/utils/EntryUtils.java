package de.lanteto.android.utils;

import de.lanteto.android.R;
import de.lanteto.android.app.LantetoApplication;
import de.lanteto.android.data.gasstations.SortType;
import de.lanteto.android.data.searchresult.SearchResultItemEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Helpers for displaying search result entries: sort labels, media entry labels and phone numbers.
 */
public class EntryUtils {

    private static final String LOG_TAG = EntryUtils.class.getSimpleName();

    /**
     * This method returns the translation (localized) string for the given sort-type
     */
    public static String getSortOrderString(SortType sortType) {
        // Null or unmapped sort types yield an empty string. Several types share a label, for
        // example both distance sorts and both alphabetical sorts.
        String sortStr = "";

        if (sortType != null) {
            if (sortType.equals(SortType.ENTRY_ROLLING)) {
                sortStr = LantetoApplication.getComponent().context().getApplicationContext().getString(R.string.result_list_sort_by_alphabet);
            } else if (sortType.equals(SortType.ENTRY_RATING) || sortType.equals(SortType.WKDB_SCORE)) {
                sortStr = LantetoApplication.getComponent().context().getApplicationContext().getString(R.string.result_list_sort_by_rating);
            } else if (sortType.equals(SortType.ENTRY_DISTANCE)) {
                sortStr = LantetoApplication.getComponent().context().getApplicationContext().getString(R.string.result_list_sort_by_distance);
            } else if (sortType.equals(SortType.GASSTATION_DISTANCE)) {
                sortStr = LantetoApplication.getComponent().context().getApplicationContext().getString(R.string.result_list_sort_by_distance);
            } else if (sortType.equals(SortType.GASSTATION_FULL_TANK_PRICE)) {
                sortStr = LantetoApplication.getComponent().context().getApplicationContext().getString(R.string.result_list_sort_by_optimal_price);
            } else if (sortType.equals(SortType.GASSTATION_PRICE)) {
                sortStr = LantetoApplication.getComponent().context().getApplicationContext().getString(R.string.result_list_sort_by_best_price);
            } else if (sortType.equals(SortType.WKDB_RATING_BOOST)) {
                sortStr = LantetoApplication.getComponent().context().getApplicationContext().getString(R.string.result_list_sort_by_wkdb_rating_boost);
            } else if (sortType.equals(SortType.WKDB_RATINGS_COUNT)) {
                sortStr = LantetoApplication.getComponent().context().getApplicationContext().getString(R.string.result_list_sort_by_wkdb_ratings_count);
            } else if (sortType.equals(SortType.WKDB_ENTRY_NAME)) {
                sortStr = LantetoApplication.getComponent().context().getApplicationContext().getString(R.string.result_list_sort_by_alphabet);
            }
        }
        return sortStr;
    }

    /**
     * Getter method to get the media entry label. For entries without additional data the resource for the
     * basic label is returned, otherwise the resource matching the media entry type.
     *
     * @param entry for which the label info should be retrieved
     * @return the localized resource for the media entry label (e.g. "TopListung", "Basic" etc.)
     */
    public static int getMediaEntryLabelResourceId(SearchResultItemEntry entry) {

        // result-list POIs (without media-entry)
        if (entry.additional == null || entry.additional.meType == null) {
            // The entry itself must not be null. Only a missing additional block or type falls
            // back here, and the type codes below are compared ignoring case.
            return R.string.entryClassBasic;
        }
        // exclusive entry
        else if (entry.additional.meType.equalsIgnoreCase("p1")) {
            return R.string.entryClassExclusive;
        }
        // top-listing entry
        else if (entry.additional.meType.equalsIgnoreCase("p2")) {
            return R.string.entryClassTopListing;
        }
        // gold-listing entry
        else if (entry.additional.meType.equalsIgnoreCase("p3")) {
            return R.string.entryClassGold;
        }
        // silver-listing entry
        else if (entry.additional.meType.equalsIgnoreCase("p4")) {
            return R.string.entryClassSilver;
        }
        // bronze-listing entry
        else if (entry.additional.meType.equalsIgnoreCase("p5")) {
            return R.string.entryClassBronze;
        }
        // in case of an unknown type we also return the basic label
        else {
            return R.string.entryClassBasic;
        }
    }

    /**
     * This method create a phone number display string in the following format: "(040) 12345678"
     */
    public static String buildPhoneNumberDisplayString(String countryPrefix, String areaNumber, String phoneNumber, String numberExtension) {

        // compose display string for the phone number (e.g. in format: "(040) 12345678"), the country prefix is ignored
        StringBuffer composedDisplayText = new StringBuffer();
        // Example: "40", "12345678", "9" gives "(040) 12345678 9". A leading zero is always added
        // to the area code, and countryPrefix is never used. Null or empty parts are skipped
        // without extra spaces, and if all are empty the result is "".
        if (areaNumber != null && areaNumber.length() > 0) {
            composedDisplayText.append("(0" + areaNumber + ")");
        }
        if (phoneNumber != null && phoneNumber.length() > 0) {
            // append empty space only if there is already content
            if (composedDisplayText.length() > 0) {
                composedDisplayText.append(" ");
            }
            composedDisplayText.append(phoneNumber);
        }
        if (numberExtension != null && numberExtension.length() > 0) {
            // append empty space only if there is already content
            if (composedDisplayText.length() > 0) {
                composedDisplayText.append(" ");
            }
            composedDisplayText.append(numberExtension);
        }

        return composedDisplayText.toString();
    }

    public static ArrayList<SearchResultItemEntry.EntryPhoneNumber> sortPhoneNumbers(ArrayList<SearchResultItemEntry.EntryPhoneNumber> phoneNumbers) {
        // Sorts the given list in place and returns that same list. The order is "phone", then
        // "mobile", then any other type. Entries of equal type are ordered by ascending index.
        Collections.sort(phoneNumbers, new Comparator<SearchResultItemEntry.EntryPhoneNumber>() {
            @Override
            public int compare(SearchResultItemEntry.EntryPhoneNumber entryPhoneNumber, SearchResultItemEntry.EntryPhoneNumber entryPhoneNumber2) {
                int difference = getValueForType(entryPhoneNumber.type) - getValueForType(entryPhoneNumber2.type);
                if (difference == 0) {
                    difference = entryPhoneNumber.index - entryPhoneNumber2.index;
                }
                return difference;
            }

            private int getValueForType(String type) {
                // A null type throws here and aborts the sort.
                return type.equals("phone") ? 1 : type.equals("mobile") ? 2 : 3;
            }
        });
        return phoneNumbers;
    }
}
