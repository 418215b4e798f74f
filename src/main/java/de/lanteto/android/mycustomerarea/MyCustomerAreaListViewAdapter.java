/*
 * Holds the ordered rows of the customer-area list and hands them to a ListView, with each row
 * producing its own view and view type. The constructor adds four fixed rows (header, options
 * spacer, large divider, history headline) and then calls updateHistory. The fragment also calls
 * updateHistory on history changes; it trims every row after the headline and appends up to 20
 * recent entries with small dividers between them, or a single no-entries row. The fixed rows must
 * stay before the headline, because trimming stops at the first headline found from the end.
 */
package de.lanteto.android.mycustomerarea;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.data.searchresult.SearchResultItemEntry;
import de.lanteto.android.database.DatabaseManager;
import de.lanteto.android.favorites.FavoritesListItemEntryHistory;
import de.lanteto.android.favorites.FavoritesSearchResult;
import de.lanteto.android.mycustomerarea.rows.MyCustomerAreaHistoryListItemNoEntries;
import de.lanteto.android.mycustomerarea.rows.MyCustomerAreaListHeaderRow;
import de.lanteto.android.mycustomerarea.rows.MyCustomerAreaListHistoryHeaderRow;
import de.lanteto.android.mycustomerarea.rows.MyCustomerAreaListOptionsGapRow;
import de.lanteto.android.mycustomerarea.rows.MyCustomerAreaListRowInterface;
import de.lanteto.android.mycustomerarea.rows.MyCustomerAreaListRowViewType;
import de.lanteto.android.searchresult.ListDivider;

import java.util.ArrayList;

public class MyCustomerAreaListViewAdapter extends BaseAdapter {

    /**
     * Passed to each history row it creates.
     */
    MyCustomerAreaFragment mMyCustomerAreaFragment = null;
    private BaseFragmentActivityWeakReference mBaseFragmentActivityWeakReference;
    /**
     * List order is display order; adapter positions index straight into it.
     */
    protected final ArrayList<MyCustomerAreaListRowInterface> mRows = new ArrayList<>();

    public MyCustomerAreaListViewAdapter(final MyCustomerAreaFragment myCustomerAreaFragment)
    {
        // The weak reference is read once here and used for row views and for the divider padding
        // resource.
        mBaseFragmentActivityWeakReference = myCustomerAreaFragment.getWeakReferenceForActivity();
        mMyCustomerAreaFragment = myCustomerAreaFragment;
        generateItemList();
    }

    private void generateItemList()
    {
        mRows.add(new MyCustomerAreaListHeaderRow());

        mRows.add(new MyCustomerAreaListOptionsGapRow());

        // Add the large divider row above the history headline.
        mRows.add(new ListDivider(ListDivider.ListDividerHeight.LARGE, 0, 0));
        mRows.add(new MyCustomerAreaListHistoryHeaderRow(mBaseFragmentActivityWeakReference));
        // The list must already contain the headline, because updateHistory trims back to it.
        updateHistory();
    }

    public void updateHistory()
    {
        // Refresh the boolean for the delete history button
        for(int i =0; i<mRows.size(); i++)
        {
            // Only the first headline found has its delete-history button refreshed before the
            // rows are rebuilt.
            if(mRows.get(i) instanceof MyCustomerAreaListHistoryHeaderRow)
            {
                ((MyCustomerAreaListHistoryHeaderRow)mRows.get(i)).refreshDeleteHistoryButton();
                break;
            }
        }

        // Remove all rows after the history headline.
        for(int i= mRows.size()-1; i>=0; i--)
        {
            if(mRows.get(i) instanceof MyCustomerAreaListHistoryHeaderRow)
            {
                break;
            }
            else
            {
                mRows.remove(i);
            }
        }


        // Insert the new history list after the "History" headline.
        ArrayList<SearchResultItemEntry> historyEntries = DatabaseManager.getInstance().getEntriesFromHistory(20);
            // Only add entries and history layout if there are entries to display.
            if (historyEntries.size() > 0)
            {
                FavoritesSearchResult searchResult = new FavoritesSearchResult();
                searchResult.addItems(historyEntries);
                searchResult.setHistoryEntriesNumber(historyEntries.size());
                // Add one row per history entry.
                for (int i = 0; i < searchResult.getHistoryEntriesNumber(); i++)
                {
                    // Initialize variables.
                    SearchResultItemEntry entry = (SearchResultItemEntry) searchResult.getItem(i);

                    // Create new list item entry for history entry.
                    FavoritesListItemEntryHistory favoritesListItemEntryHistory = new FavoritesListItemEntryHistory(entry, mMyCustomerAreaFragment);

                    // Example: 3 entries give entry, divider, entry, divider, entry, so 5 rows
                    // after the headline.
                    mRows.add(favoritesListItemEntryHistory);

                    // Add small divider row after each list item entry.
                    // The last entry does not need a divider.
                    if (i < searchResult.getHistoryEntriesNumber() - 1)
                    {
                        // The divider's padding is the default padding dimension, read through the
                        // activity reference.
                        mRows.add(new ListDivider(ListDivider.ListDividerHeight.SMALL,
                                mBaseFragmentActivityWeakReference.get().getResources().getDimensionPixelSize(R.dimen.lanteto_default_padding), 0));
                    }
                }
            }
            //If there are no history entries show a text saying this
            else
            {
                // Replaces the history rows with a single row when the history is empty.
                mRows.add(new MyCustomerAreaHistoryListItemNoEntries());
            }

        // Tells the ListView to re-query the count and views after the rows were replaced.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mRows.size();
    }

    @Override
    public Object getItem(int position) {
        return mRows.get(position);
    }

    @Override
    public long getItemId(int position) {
        // IDs are just positions, so they change whenever rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return mRows.get(position).getView(mBaseFragmentActivityWeakReference, convertView, parent);
    }

    @Override
    public int getItemViewType(int position) {
        // The enum ordinal gives each row type a number from 0 up to values().length - 1, which is
        // why getViewTypeCount returns the enum size; the ListView passes a recycled convertView
        // only to rows of the same type.
        return mRows.get(position).getMyCustomerAreaListRowViewType().ordinal();
    }

    @Override
    public int getViewTypeCount() {
        return MyCustomerAreaListRowViewType.values().length;
    }
}
