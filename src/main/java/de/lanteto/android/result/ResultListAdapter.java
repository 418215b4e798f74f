/*
 * Backs a result ListView whose rows are built by the list items themselves; the adapter only adds
 * tablet padding and background on top. Items sit in display order in mItemList, and a hash table
 * maps each SearchResultItem to its list item so lookups by item or entryId skip the list. clear()
 * empties both collections together. Nothing here adds entries: the collections are protected so
 * extending classes can fill them. The activity weak reference is handed to every item's getView,
 * and each row's view type is its ItemViewType ordinal.
 */
package de.lanteto.android.result;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.app.LantetoApplication;
import de.lanteto.android.data.searchresult.SearchResultAbstract;
import de.lanteto.android.data.searchresult.SearchResultItem;
import de.lanteto.android.searchresult.ResultListItemInterface;
import de.lanteto.android.searchresult.SelectableSearchResultListItemInterface;
import de.lanteto.android.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;

public abstract class ResultListAdapter extends BaseAdapter {

    /**
     * Display order: position n in getItem, getView and getItemViewType is index n here, and
     * getCount is its size.
     */
    protected ArrayList<ResultListItemInterface> mItemList = new ArrayList<ResultListItemInterface>();

    //helper for faster access to the ResultListItemInterface
    protected final Hashtable<SearchResultItem, ResultListItemInterface> mSearchResultItemToSearchResultListItemLookupTable
            = new Hashtable<>();

    //original search result
    protected SearchResultAbstract mSearchResult;

    //the to search result list fragment corresponding BaseFragmentActivityWeakReference
    protected BaseFragmentActivityWeakReference mBaseFragmentActivityWeakReference;

    /**
     * Set only by the two-argument constructor; the no-argument constructor leaves it 0.
     */
    private int mFloatingMapButtonSize;

    /**
     * Leaves the activity reference null and the button size 0;
     * setBaseFragmentActivityWeakReference can supply the reference later.
     */
    public ResultListAdapter() {
    }

    public ResultListAdapter(final BaseFragmentActivityWeakReference baseFragmentActivityWeakReference,
                             final int floatingMapButtonSize) {
        mBaseFragmentActivityWeakReference = baseFragmentActivityWeakReference;
        mFloatingMapButtonSize = floatingMapButtonSize;
    }

    /**
     * Clears the list and the lookup table together so a lookup cannot return an item that is no
     * longer shown; mSearchResult is left as it is.
     */
    public void clear() {
        mItemList.clear();
        mSearchResultItemToSearchResultListItemLookupTable.clear();
    }

    @Override
    public int getItemViewType(final int position) {
        // The enum ordinal becomes the Android view type, which BaseAdapter requires to lie
        // between 0 and getViewTypeCount() - 1; reordering ItemViewType changes these numbers.
        return mItemList.get(position).getViewType().ordinal();
    }

    @Override
    public int getCount() {
        return mItemList.size();
    }

    @Override
    public Object getItem(final int position) {
        // A position at or past the end yields null instead of throwing; a negative position still
        // reaches ArrayList.get, which throws IndexOutOfBoundsException.
        return position < getCount() ? mItemList.get(position) : null;
    }

    @Override
    public long getItemId(final int position) {
        return 0;
    }

    @Override
    public boolean isEnabled(final int position) {
        // Whether a row can be clicked is decided by the item itself.
        return ((ResultListItemInterface) getItem(position)).isEnabled();
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // The item inflates or reuses convertView itself; the adapter only adjusts the result.
        final ResultListItemInterface item = (ResultListItemInterface) getItem(position);

        final View view = item.getView(mBaseFragmentActivityWeakReference, convertView, parent);

        // On tablets, selected rows get the flap width added to their left padding and a gray
        // background, all others get it on the right with a transparent background. With a default
        // left and right padding of 16px and a flap of 24px, a selected row ends up 40/16 and an
        // unselected one 16/40. Padding is recomputed from the item defaults each time, so a
        // recycled view does not pile up extra padding. A null view skips all of this.
        if (view != null && DeviceUtils.useTabletLayout()) {
            // shrink to left
            if (item instanceof SelectableSearchResultListItemInterface
                && ((SelectableSearchResultListItemInterface) item).isSelected()) {
                // add some padding to apply flap effect
                view.setPadding(item.getDefaultPaddingLeft(view) +
                                    LantetoApplication.getComponent().context().getApplicationContext()
                                                       .getResources().getDimensionPixelSize(R.dimen.result_list_tablet_flap_width),
                    view.getPaddingTop(),
                    item.getDefaultPaddingRight(view),
                    view.getPaddingBottom());
                view.setBackgroundColor(ContextCompat.getColor(LantetoApplication.getComponent().context().getApplicationContext(),
                    R.color.sysLtGray));
            } else {
                // shrink to right
                view.setPadding(item.getDefaultPaddingLeft(view),
                    view.getPaddingTop(),
                    item.getDefaultPaddingRight(view) +
                        LantetoApplication.getComponent().context().getApplicationContext()
                                           .getResources().getDimensionPixelSize(R.dimen.result_list_tablet_flap_width),
                    view.getPaddingBottom());
                view.setBackgroundColor(ContextCompat.getColor(LantetoApplication.getComponent().context().getApplicationContext(),
                    R.color.sysTransparent));
            }
        }

        return view;
    }

    /**
     * Uses equals on the list items; returns -1 if the item is not shown.
     */
    public int getItemPosition(final ResultListItemInterface item) {
        return mItemList.indexOf(item);
    }

    protected int getFloatingMapButtonSize() {
        return mFloatingMapButtonSize;
    }

    /**
     * use this to get a clicked search result list view object
     * Note: Always search for results by entryId! This
     * distinct the query results in fact!
     *
     * @return null if no search result list view object with this entryId exist in the adapter
     */
    public ResultListItemInterface getResultListItemForSearchResultItemEntryId(final String entryId) {
        // Copies the table keys and scans them for the first entryId equal to the argument.
        // Hashtable key order is not defined, so if two keys share an entryId, which one is found
        // is not fixed. A null entryId matches nothing and yields null.
        final ArrayList<SearchResultItem> searchResultItems = new ArrayList<>
            (Collections.list(mSearchResultItemToSearchResultListItemLookupTable.keys()));
        for (int i = 0; i < searchResultItems.size(); i++) {
            if (searchResultItems.get(i).getEntryId().equals(entryId)) {
                return getResultListItemForSearchResultItem(searchResultItems.get(i));
            }
        }
        return null;
    }

    public ResultListItemInterface getResultListItemForSearchResultItem(final SearchResultItem searchResultItem) {
        // Hashtable.get throws NullPointerException on a null key, hence the guard that returns
        // null instead.
        return searchResultItem != null ?
            mSearchResultItemToSearchResultListItemLookupTable.get(searchResultItem) : null;
    }

    /**
     * returns the original search result of this adapter
     */
    public SearchResultAbstract getSearchResult() {
        return mSearchResult;
    }

    /**
     * The new reference is what getView hands to every row built afterwards.
     */
    public void setBaseFragmentActivityWeakReference(BaseFragmentActivityWeakReference baseFragmentActivityWeakReference) {
        mBaseFragmentActivityWeakReference = baseFragmentActivityWeakReference;
    }

    /**
     * Declaration order fixes each value's ordinal, which getItemViewType returns as the view
     * type.
     */
    public enum ItemViewType {
        LOADING_DUMMY,
        LOADING,
        WKDB_LOADING,
        GAS_STATIONS_HEADER,
        MESSAGE,
        ERROR,
        ENTRY,
        GAS_STATION,
        TRAFFIC,
        MISSING_ENTRY,
        CONTENT_DESCRIPTION_HEADER,
        EVENT_LIST_ITEM_LOCATION,
        EVENT_LIST_ITEM_EVENT,
        EVENT_LIST_ITEM_MOVIE,
        DIVIDER,
        VERTICAL_BANNER,
        DOUBLE_CLICK_BANNER,
        GAP,
        NOTEPAD_LIST_ITEM_LOGIN,
        FAVORITES_LIST_ITEM_HISTORY,
        FAVORITES_LIST_ITEM_FAVORITE,
        FAVORITES_LIST_ITEM_NO_FAVORITES,
        WKDB_USP_HEADER
    }


}
