/*
 * Turns one favorites search result into the flat row list shown on the favorites screen. The
 * result's first getHistoryEntriesNumber() items are history entries and the rest are favorites.
 * Each entry row is appended to the inherited mItemList and recorded in the lookup table under its
 * entry. Favorites get a letter header each time the first letter changes: names "Anna", "Otto",
 * "Öko" give headers A and O, with both O names under one O header.
 */
package de.lanteto.android.favorites;

import android.support.v4.app.BaseFragment;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.data.searchresult.SearchResultItemEntry;
import de.lanteto.android.result.ResultListAdapter;
import de.lanteto.android.searchresult.ContentDescriptionHeader;
import de.lanteto.android.utils.StringUtils;

import java.util.Locale;

/**
 * An adapter class to show search results of type {@link FavoritesSearchResult}.
 */
public class FavoritesListAdapter extends ResultListAdapter {

    @Override
    public int getViewTypeCount() {
        // One recycling pool per ItemViewType constant, so every type a row reports stays below
        // this count.
        return ItemViewType.values().length;
    }

    /**
     * Passed to each history row, which uses it when saving an entry.
     */
    private BaseFragment mListFragment = null;

    public FavoritesListAdapter(BaseFragmentActivityWeakReference baseFragmentActivityWeakReference, BaseFragment listFragment, int favoritesToMapButtonSize) {
        super(baseFragmentActivityWeakReference, favoritesToMapButtonSize);
        mListFragment = listFragment;
    }

    /**
     * Add all SearchResultItemEntries to be displayed.
     *
     * @param searchResult The corresponding search result.
     */
    public void addResult(FavoritesSearchResult searchResult) {
        // Rows are appended to whatever mItemList already holds.
        mSearchResult = searchResult;

        // Add History Section
        if (searchResult.getHistoryEntriesNumber() > 0) {
            // The history header is added only when at least one history entry exists.
            mItemList.add(new ContentDescriptionHeader(R.string.favorites_history_introductory_text));
        }

        for (int i = 0; i < searchResult.getHistoryEntriesNumber(); i++) {
            final SearchResultItemEntry searchResultItemEntry = (SearchResultItemEntry) mSearchResult.getItem(i);
            final FavoritesListItemEntryHistory item = new FavoritesListItemEntryHistory(searchResultItemEntry, mListFragment);
            mItemList.add(item);
            mSearchResultItemToSearchResultListItemLookupTable.put(searchResultItemEntry, item);
        }

        // Add Favorites Section
        if (searchResult.getHistoryEntriesNumber() == mSearchResult.getItemCount()) {
            mItemList.add(new ContentDescriptionHeader(R.string.favorites_favorites_introductory_text));
            mItemList.add(new FavoritesListItemNoFavorites());
        } else {
            // A header is emitted only on a change of letter, so equal letters that are not next
            // to each other each get their own header.
            String previousHeader = null;
            for (int i = searchResult.getHistoryEntriesNumber(); i < mSearchResult.getItemCount(); i++) {
                final SearchResultItemEntry searchResultItemEntry = (SearchResultItemEntry) mSearchResult.getItem(i);

                // Takes the first character of the trimmed display name, upper-cased with
                // Locale.ROOT; a null name or a display name that StringUtils counts as null or
                // empty gives "#".
                final String alphabeticSectionIdentifier = searchResultItemEntry.name != null && !StringUtils.isNullOrEmpty(searchResultItemEntry.name.displayName, true) ? searchResultItemEntry.name.displayName.trim().substring(0, 1).toUpperCase(Locale.ROOT) : "#";
                // Maps the umlauts Ä, Ö and Ü to A, O and U so such names join those letter
                // sections.
                final String sanitizedSectionIdentifier = alphabeticSectionIdentifier.replaceAll("Ä", "A").replaceAll("Ö", "O").replaceAll("Ü", "U");
                // Anything that is not a single letter A to Z, such as "É" or a digit, falls under
                // "#".
                final String displaySectionIdentifier = sanitizedSectionIdentifier.matches("[A-Z]") ? sanitizedSectionIdentifier : "#";

                if (previousHeader == null || !previousHeader.equals(displaySectionIdentifier)) {
                    ContentDescriptionHeader header = new ContentDescriptionHeader(displaySectionIdentifier);
                    mItemList.add(header);
                    previousHeader = displaySectionIdentifier;
                }

                final FavoritesListItemEntryFavorite item = new FavoritesListItemEntryFavorite(searchResultItemEntry);
                mItemList.add(item);
                mSearchResultItemToSearchResultListItemLookupTable.put(searchResultItemEntry, item);
            }
        }

        notifyDataSetChanged();
    }

}
