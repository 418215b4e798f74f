/*
 * Feeds an auto-complete text view with search-word suggestions for one suggest type: the user's
 * recent entries followed by the bundled base list. It filters them by case-insensitive prefix to
 * at most three matches, separated by divider rows. When local suggest is on, it also handles item
 * clicks and taps on the field, and creates a connected suggestor whose entries are appended after
 * the word matches. When that suggestor finishes a query for the text still in the field,
 * filtering is rerun through a Handler on the adapter's thread. Each row renders itself and
 * handles its own click.
 */
package de.lanteto.android.suggest;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.app.activities.base.BaseFragmentActivity;
import de.lanteto.android.location.EnteredUserLocation;
import de.lanteto.android.suggest.localsuggest.ConnectedSuggestor;
import de.lanteto.android.utils.LogWrapper;
import de.lanteto.android.widget.ClearableAutoCompleteTextView;

import java.util.ArrayList;

public class SuggestAdapter extends ArrayAdapter<SuggestDataItemAbstract> implements Filterable {

    private final static String LOG_TAG = SuggestAdapter.class.getSimpleName();

    /**
     * Unfiltered source, user suggests first and base suggests after, built once in the
     * constructor.
     */
    private ArrayList<SuggestDataItemSearchWord> mItemList;

    /**
     * The rows the view actually shows, refilled in publishResults and possibly extended with
     * connected-suggestor entries.
     */
    private ArrayList<SuggestDataItemAbstract> mFilteredItemList = new ArrayList<SuggestDataItemAbstract>();

    /**
     * Used as the SuggestManager suggest type; a name outside its four types yields no items.
     */
    private String mFileName;

    private ClearableAutoCompleteTextView mClearableAutoCompleteTextView;

    private boolean mLocalSuggestActive;

    private Handler mHandler;

    private ConnectedSuggestor mConnectedSuggestor;

    private SuggestFilter mSuggestFilter;

    private BaseFragmentActivityWeakReference mBaseFragmentActivityWeakReference;

    public SuggestAdapter(BaseFragmentActivityWeakReference baseFragmentActivityWeakReference,
            ClearableAutoCompleteTextView clearableAutoCompleteTextView, String filename, boolean localSuggestActive) {
        // The activity is taken from the weak reference once, here, as the ArrayAdapter context;
        // the layout id goes unused because getView is overridden.
        super(baseFragmentActivityWeakReference.get(), R.layout.suggest_item_view_layout);
        this.mClearableAutoCompleteTextView = clearableAutoCompleteTextView;
        this.mBaseFragmentActivityWeakReference = baseFragmentActivityWeakReference;
        this.mFileName = filename;
        this.mLocalSuggestActive = localSuggestActive;

        // call after mFileName has been set!
        loadSuggestData();

        if (mLocalSuggestActive) {
            // call after mFileName has been set!
            initLocalSuggest();
        }
    }

    private void loadSuggestData() {
        if (null != mFileName) {
            mItemList = new ArrayList<SuggestDataItemSearchWord>();

            // Recent user entries are added first, so they rank ahead of base suggests in prefix
            // matching, which stops after three hits.
            String[] userSuggests = SuggestManager.getInstance().getUserSuggests(mFileName);
            if (null != userSuggests) {
                for (String searchWordSuggest : userSuggests) {
                    // Unset preference slots come back null and blank entries are skipped, so
                    // there may be fewer than three user items.
                    if (null != searchWordSuggest && searchWordSuggest.trim().length() > 0) {
                        mItemList.add(new SuggestDataItemSearchWord(searchWordSuggest));
                    }
                }
            }

            ArrayList<SuggestDataItemSearchWord> baseItems = SuggestManager.getInstance().getBaseSuggestsForType(
                    mFileName);
            LogWrapper.d(LOG_TAG, "loadSuggestData baseItems.size(): " + (null != baseItems ? baseItems.size() : 0));
            if (null != baseItems) {
                mItemList.addAll(baseItems);

                LogWrapper.d(LOG_TAG, "loadSuggestData mItemList.size(): " + mItemList.size());
            }

        }
    }

    private void initLocalSuggest() {
        // Bound to the constructing thread's Looper; suggestor callbacks are posted back through
        // it before they touch the filter and the view.
        mHandler = new Handler();

        mClearableAutoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Divider rows are disabled by isEnabled, but any click still goes to the item at
                // that position, and a divider's handler does nothing.
                if (null != parent && null != parent.getAdapter().getItem(position)) {

                    // The keyboard is hidden only while the activity behind the weak reference is
                    // still accessible.
                    if (mBaseFragmentActivityWeakReference.isActivityAccessible()
                            && mBaseFragmentActivityWeakReference.get() instanceof BaseFragmentActivity) {

                        mBaseFragmentActivityWeakReference.get().hideKeyboard();
                    }

                    ((SuggestDataItemAbstract) parent.getAdapter().getItem(position))
                            .onItemClick(mBaseFragmentActivityWeakReference);
                }
            }
        });

        mClearableAutoCompleteTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap re-filters with the current text, so the list reappears even when the text
                // has not changed; taps without focus are ignored.
                if (v.hasFocus()) {
                    getFilter().filter(mClearableAutoCompleteTextView.getText().toString(),
                            mClearableAutoCompleteTextView);
                }
            }
        });

        mConnectedSuggestor = new ConnectedSuggestor();
        mConnectedSuggestor.warmUp(mBaseFragmentActivityWeakReference);
        mConnectedSuggestor.setSuggestDataAvailableListener(new ConnectedSuggestor.SuggestDataAvailableListener() {

            @Override
            public void onQueryFinished(final CharSequence requestedSuggestContent) {
                // Results for text the user has since changed are dropped. The comparison ignores
                // case, matching the lowercased constraint the suggestor is asked with.
                if (requestedSuggestContent != null
                        && requestedSuggestContent.toString().equalsIgnoreCase(
                                mClearableAutoCompleteTextView.getText().toString())) {
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            getFilter().filter(mClearableAutoCompleteTextView.getText().toString(),
                                    mClearableAutoCompleteTextView);
                        }
                    });
                }
            }
        });
    }

    @Override
    public int getCount() {
        return null != mFilteredItemList ? mFilteredItemList.size() : 0;
    }

    @Override
    public SuggestDataItemAbstract getItem(int position) {
        return mFilteredItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // There is one view type per enum constant, and each item returns its constant's ordinal,
        // so every type stays within 0..2 as ListView requires.
        return SuggestAdapterItemType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        return mFilteredItemList.get(position).getViewType();
    }

    @Override
    public boolean isEnabled(int position) {
        // Dividers cannot be clicked or selected; only word and entry rows can.
        return getItemViewType(position) != SuggestAdapterItemType.TYPE_DIVIDER.ordinal();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rendering is delegated to the item. The reused convertView is safe to rebind because
        // ListView only passes back a view of the same view type.
        return mFilteredItemList.get(position).getView(mBaseFragmentActivityWeakReference, convertView);
    }

    @Override
    public Filter getFilter() {
        // Created lazily and reused, so every filter call goes through one Filter instance and its
        // request queue.
        if (null == mSuggestFilter) {
            mSuggestFilter = new SuggestFilter();
        }
        return mSuggestFilter;
    }

    /**
     * Filter setting the list values according to the given string.
     * 
     */
    private class SuggestFilter extends android.widget.Filter {

        @Override
        protected FilterResults performFiltering(CharSequence filterString) {
            final FilterResults filterResults = new FilterResults();

            // If no filter string has been given add all items to the filter
            // results
            if (filterString == null || filterString.toString().trim().length() == 0) {
                // The source list itself is handed over with no limit of three, and publishResults
                // copies its entries rather than keeping the list.
                filterResults.values = mItemList;
                filterResults.count = mItemList.size();
            } else {

                final ArrayList<SuggestDataItemAbstract> filteredList = new ArrayList<SuggestDataItemAbstract>();

                // If a filter string has been given check if the items fits
                // with the given filter string
                int searchwordMatchCount = 0;
                // Case-insensitive prefix match. With items Berlin, Bonn, Bremen, Bochum and the
                // text "b", the result is Berlin, divider, Bonn, divider, Bremen: three words, two
                // dividers, five rows.
                for (SuggestDataItemSearchWord searchWordItem : mItemList) {
                    if (searchWordItem.toString().toLowerCase()
                            .startsWith(filterString.toString().toLowerCase())) {

                        if (filteredList.size() > 0) {
                            filteredList.add(new SuggestDataItemDivider());
                        }

                        filteredList.add(searchWordItem);

                        searchwordMatchCount++;

                        // Limit words suggest to X results
                        if (searchwordMatchCount == 3) {
                            // Stops after the third matching word, so at most five rows come from
                            // words.
                            break;
                        }
                    }
                }

                // With no match, count stays 0 and values stays null, which publishResults treats
                // as an empty list.
                if (filteredList.size() > 0) {
                    filterResults.count = filteredList.size();
                    filterResults.values = filteredList;
                }
            }

            return filterResults;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Notification is sent once at the end, after both the filter results and the
            // suggestor entries are in place.
            setNotifyOnChange(false);

            // Fill filtered items list with given results
            mFilteredItemList.clear();

            ArrayList<SuggestDataItemAbstract> res = (ArrayList<SuggestDataItemAbstract>) results.values;
            if (null != res) {
                for (int index = 0; index < res.size(); index++) {
                    mFilteredItemList.add(res.get(index));
                }
            }

            // Runs after the word rows are copied, so suggestor entries always come after them.
            addEntriesFromConnectedSuggestor(constraint);

            notifyDataSetChanged();
        }

        private void addEntriesFromConnectedSuggestor(CharSequence constraintSequence) {

            // Only used when local suggest created a suggestor and the user's location is set to
            // the current location.
            if (mConnectedSuggestor != null && EnteredUserLocation.getInstance().useCurrentLocation()) {

                // The constraint is lowercased before use, so "Bä" and "bä" share one query; null
                // stays null.
                String constraint = constraintSequence != null ? constraintSequence.toString().toLowerCase() : null;
                // If a result is known, entries are added only when it is valid. If none is known
                // yet, a request starts, and its completion callback reruns this filter so the
                // entries appear then.
                if (mConnectedSuggestor.hasResult(constraint)) {
                    if (mConnectedSuggestor.hasValidResult(constraint)) {
                        mConnectedSuggestor.addEntries(constraint, mFilteredItemList);
                    }
                } else {
                    mConnectedSuggestor.request(constraint, false, mBaseFragmentActivityWeakReference);
                }
            }
        }
    }

    /**
     * The ordinals double as adapter view types, so reordering the constants changes the values
     * that items return.
     */
    public enum SuggestAdapterItemType {
        TYPE_DIVIDER, TYPE_WORD_SUGGEST, TYPE_ENTRY_SUGGEST
    }

}
