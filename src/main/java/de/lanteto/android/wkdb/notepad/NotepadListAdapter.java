/*
 * Turns a FavoritesSearchResult into notepad rows. The first getHistoryEntriesNumber items are
 * treated as history entries and all later items as saved entries, each group under its own
 * header. Rows live in mItemList, and each search-result item is mapped to its row in the
 * inherited lookup table. showNoFavoritesHint and showLoginHint replace the whole list with one
 * hint row.
 */
package de.lanteto.android.wkdb.notepad;

import android.support.v4.app.BaseFragment;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.data.searchresult.SearchResultItem;
import de.lanteto.android.data.searchresult.SearchResultItemEntry;
import de.lanteto.android.favorites.FavoritesListItemEntryFavorite;
import de.lanteto.android.favorites.FavoritesListItemEntryHistory;
import de.lanteto.android.favorites.FavoritesListItemNoFavorites;
import de.lanteto.android.favorites.FavoritesSearchResult;
import de.lanteto.android.searchresult.ContentDescriptionHeader;
import de.lanteto.android.searchresult.ResultListItemInterface;
import de.lanteto.android.searchresult.SearchResultListAdapter;

import java.util.ArrayList;
import java.util.Hashtable;

public class NotepadListAdapter extends SearchResultListAdapter
{
    /**
     * Passed to every history row that addEntriesToItemList creates.
     */
    private BaseFragment mListFragment = null;

    public NotepadListAdapter(BaseFragmentActivityWeakReference baseFragmentActivityWeakReference, BaseFragment listFragment, int floatingMapButtonSize)
    {
        super(baseFragmentActivityWeakReference, null, floatingMapButtonSize);
        mListFragment = listFragment;
    }

    /**
     * Clears the list and shows only the "no favorites" hint row.
     */
    public void showNoFavoritesHint()
    {
        // Clears all rows, including any headers, so the hint row is the only row left.
        clear();
        mItemList.add(new FavoritesListItemNoFavorites());
        notifyDataSetChanged();
    }

    public void showLoginHint()
    {
        clear();
        mItemList.add(new NotepadListItemLogin());
        notifyDataSetChanged();
    }

    public void removeFavoriteItemFromList(FavoritesListItemEntryFavorite favoritesListItemEntryFavorite)
    {
        // The entry is removed from the search result, the lookup table and the rows, so the three
        // stay consistent. If it was the last item, the no-favorites hint replaces the whole list.
        mSearchResult.removeItem(favoritesListItemEntryFavorite.getSearchResultItemEntry());
        mSearchResultItemToSearchResultListItemLookupTable.remove(favoritesListItemEntryFavorite.getSearchResultItemEntry());
        mItemList.remove(favoritesListItemEntryFavorite);
        if (mSearchResult.getItemCount() == 0)
        {
            showNoFavoritesHint();
        } else {
            notifyDataSetChanged();
        }
    }

    @Override
    protected Hashtable<SearchResultItem, ResultListItemInterface> addEntriesToItemList(ArrayList<SearchResultItem> entryList, boolean hasMoreResults)
    {
        // The rows are rebuilt from scratch out of mSearchResult on every call.
        mItemList.clear();
        mSearchResultItemToSearchResultListItemLookupTable.clear();

        // The cast requires mSearchResult to be a FavoritesSearchResult; the history header is
        // added only when at least one history entry exists.
        if (((FavoritesSearchResult)mSearchResult).getHistoryEntriesNumber() > 0)
        {
            mItemList.add(new ContentDescriptionHeader(R.string.favorites_history_introductory_text));

            for (int i = 0; i < ((FavoritesSearchResult)mSearchResult).getHistoryEntriesNumber(); i++)
            {
                SearchResultItemEntry entry = (SearchResultItemEntry) mSearchResult.getItem(i);
                FavoritesListItemEntryHistory favoritesListItemEntryHistory = new FavoritesListItemEntryHistory(entry, mListFragment);
                mItemList.add(favoritesListItemEntryHistory);
                mSearchResultItemToSearchResultListItemLookupTable.put(entry, favoritesListItemEntryHistory);
            }
        }

        // The saved-entries header is always added. Example: 5 items with 2 history entries give a
        // header, 2 history rows, a header and 3 saved rows (items 2 to 4). With 2 items that are
        // both history, the second header is followed by the no-favorites row.
        mItemList.add(new ContentDescriptionHeader(R.string.favorites_favorites_introductory_text));

        if (mSearchResult.getItemCount()-((FavoritesSearchResult)mSearchResult).getHistoryEntriesNumber() > 0)
        {
            for (int i = ((FavoritesSearchResult)mSearchResult).getHistoryEntriesNumber(); i < mSearchResult.getItemCount(); i++)
            {
                SearchResultItemEntry entry = (SearchResultItemEntry) mSearchResult.getItem(i);
                FavoritesListItemEntryFavorite favoritesListItemEntryFavorite = new FavoritesListItemEntryFavorite(entry);
                mItemList.add(favoritesListItemEntryFavorite);
                mSearchResultItemToSearchResultListItemLookupTable.put(entry, favoritesListItemEntryFavorite);
            }
        } else {
            mItemList.add(new FavoritesListItemNoFavorites());
        }

        return mSearchResultItemToSearchResultListItemLookupTable;
    }
}
