/*
 * Keeps the standard and alternative list adapters in an Android ViewModel, so they survive
 * fragment recreation such as rotation. Each getter rebinds the stored adapter to the caller's
 * current activity reference and data-needed listener before returning it. A set call must
 * therefore come first, and a retained adapter then reports to the new fragment and not the old
 * one.
 */
package de.lanteto.android.searchresult.viewmodel;

import android.arch.lifecycle.ViewModel;

import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.searchresult.SearchResultListAdapter;

public class SearchResultListFragmentViewModel extends ViewModel {

    /**
     * Both fields stay null until their setters run; the ViewModel only holds them and never
     * builds adapters itself.
     */
    private SearchResultListAdapter mStandardSearchResultListAdapter;
    private SearchResultListAdapter mAlternativeSearchResultListAdapter;

    public SearchResultListFragmentViewModel() {
        super();
    }

    public void setStandardSearchResultListAdapter(SearchResultListAdapter searchResultListAdapter) {
        mStandardSearchResultListAdapter = searchResultListAdapter;
    }

    public SearchResultListAdapter getStandardSearchResultListAdapter(BaseFragmentActivityWeakReference baseFragmentActivityWeakReference, SearchResultListAdapter.OnDataNeededListener onDataNeededListener) {
        // When nothing is stored yet, it returns null without rebinding, so the caller must create
        // an adapter and store it through the setter.
        if (mStandardSearchResultListAdapter != null) {
            mStandardSearchResultListAdapter.setBaseFragmentActivityWeakReference(baseFragmentActivityWeakReference);
            mStandardSearchResultListAdapter.setOnDataNeededListener(onDataNeededListener);
        }
        return mStandardSearchResultListAdapter;
    }

    public void setAlternativeSearchResultListAdapter(SearchResultListAdapter alternativeSearchResultListAdapter) {
        mAlternativeSearchResultListAdapter = alternativeSearchResultListAdapter;
    }

    public SearchResultListAdapter getAlternativeSearchResultListAdapter(BaseFragmentActivityWeakReference baseFragmentActivityWeakReference, SearchResultListAdapter.OnDataNeededListener onDataNeededListener) {
        if (mAlternativeSearchResultListAdapter != null) {
            mAlternativeSearchResultListAdapter.setBaseFragmentActivityWeakReference(baseFragmentActivityWeakReference);
            mAlternativeSearchResultListAdapter.setOnDataNeededListener(onDataNeededListener);
        }
        return mAlternativeSearchResultListAdapter;
    }
}
