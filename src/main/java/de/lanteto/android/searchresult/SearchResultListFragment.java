/*
 * Abstract list fragment that shows search results held by the activity-scoped
 * SearchResultActivityViewModel. In onCreate it registers itself with that view model as the
 * adapter provider, list view provider and callback target. It also hands the view model the query
 * configuration from the activity's intent and a query factory built from the subclass's query
 * class, then observes the content-changed flag. Each true change runs onViewModelChanged on the
 * UI thread. That method handles an error or refreshes the action bar, then updates the map
 * button. The adapter is owned by the view model and bound to the list in onActivityCreated.
 */
package de.lanteto.android.searchresult;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ListView;

import de.lanteto.android.data.gasstations.SortType;
import de.lanteto.android.data.searchresult.SearchResultItem;
import de.lanteto.android.net.search.SearchQueryConfiguration;
import de.lanteto.android.net.search.SearchQueryFactory;
import de.lanteto.android.result.viewmodel.ResultActivityViewModel;
import de.lanteto.android.searchresult.viewmodel.SearchResultActivityViewModel;
import de.lanteto.android.utils.DeviceUtils;
import de.lanteto.android.utils.LogWrapper;

public abstract class SearchResultListFragment extends ResultListFragment implements TabletLayoutListFragmentContainerFragmentInterface, SearchResultActivityViewModel.SearchResultActivityViewModelInterface, ResultActivityViewModel.ResultActivityViewModelAdapterProviderInterface, ResultActivityViewModel.ResultActivityViewModelListViewProviderInterface {

    protected SearchResultActivityViewModel mSearchResultActivityViewModel;

    protected DistanceSeekBarManager mDistanceSeekBarManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ViewModelProviders.of(getActivity()) scopes the view model to the activity, so every
        // fragment of that activity that asks for this class gets the same instance.
        mSearchResultActivityViewModel = ViewModelProviders.of(getActivity()).get(SearchResultActivityViewModel.class);
        mSearchResultActivityViewModel.setResultActivityViewModelAdapterProviderInterface(this);
        mSearchResultActivityViewModel.setResultActivityViewModelListViewProviderInterface(this);
        // The activity must have been started with extras, since getExtras() returns null
        // otherwise and this chain throws; a missing key leaves the configuration null, which
        // onActivityCreated tolerates.
        mSearchResultActivityViewModel.setSearchQueryConfiguration((SearchQueryConfiguration) getWeakReferenceForActivity().get().getIntent().getExtras().getParcelable("SearchResultActivityQueryConfiguration"));
        mSearchResultActivityViewModel.setSearchQueryFactory(new SearchQueryFactory(getSearchQueryClass()));
        mSearchResultActivityViewModel.setSearchResultActivityViewModelInterface(this);
        // The fragment is the lifecycle owner, so callbacks only arrive while it is at least
        // started; a posted false is ignored and only true triggers a refresh.
        mSearchResultActivityViewModel.getContentChanged().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean changed) {
                if (changed) {
                    onViewModelChanged();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the observer explicitly in addition to the lifecycle-bound cleanup.
        mSearchResultActivityViewModel.getContentChanged().removeObservers(this);
        // The seek bar manager is a shared singleton, so its seek bars are released whenever this
        // fragment is destroyed.
        DistanceSeekBarManager.getIntance().detachSeekBars();
    }

    protected void onViewModelChanged() {
        LogWrapper.d(SearchResultListFragment.class.getSimpleName(), "onViewModelChanged: view model = " + mSearchResultActivityViewModel);
        // Nothing happens if the activity is gone; runOnUiThread runs the block at once on the
        // main thread and posts it from any other thread.
        if (getWeakReferenceForActivity().isActivityAccessible()) {
            getWeakReferenceForActivity().get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mSearchResultActivityViewModel.getError() != null) { //we have an error
                        // On phone layouts the activity, if it can, brings the list fragment to
                        // the front so the error state is shown in the list.
                        if (getWeakReferenceForActivity().isActivityAccessible() && getWeakReferenceForActivity().get() instanceof ToSearchResultListFragmentSwitcher && !DeviceUtils.useTabletLayout()) {
                            ((ToSearchResultListFragmentSwitcher) getWeakReferenceForActivity().get()).switchToSearchResultListFragment();
                        }

                        // With entries already present no error text is shown; instead, if the
                        // last row is visible, the list scrolls back one row. Example: 20 rows,
                        // last visible 19, first visible 12 gives a scroll to 11.
                        if(getCurrentAdapter().getEntryCount()>0){
                            // when scrolled to the end of the list, step back by one position
                            int firstVisibleItem = mStandardResultList.getFirstVisiblePosition();
                            if (mStandardResultList.getLastVisiblePosition()>= getCurrentAdapter().getCount()-1 && firstVisibleItem>0){
                                mStandardResultList.smoothScrollToPosition(firstVisibleItem-1);
                            }
                        }else{
                            // Only when the adapter holds no entries does the subclass show the
                            // error message and code.
                            showErrorMessageOnSearchQueryErrorWithouAnyResults(mSearchResultActivityViewModel.getError().mMessage, mSearchResultActivityViewModel.getError().mErrorCode);
                        }

                    } else {
                        updateActionBarButtons();
                        // Below API 11 the support action bar menu is not rebuilt on its own, so
                        // it is invalidated here.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                            getWeakReferenceForActivity().get().supportInvalidateOptionsMenu();
                        }
                    }
                    // The field may be null, in which case this step is skipped; the map button is
                    // updated on both the error and success paths.
                    if (mDistanceSeekBarManager != null) {
                        mDistanceSeekBarManager.detachSeekBars();
                    }
                    updateMapButtonVisibility();
                }
            });
        }
    }

    @Override
    public void onCreateContentView(ViewGroup contentView) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A placeholder INVALID sort type on the adapter is replaced by the sort type from the
        // query configuration, but only when a configuration exists.
        if (getCurrentAdapter().getSortType().equals(SortType.INVALID) && mSearchResultActivityViewModel.getSearchQueryConfiguration() != null) {
            mSearchResultActivityViewModel.replaceSortTypeForAdapter(SortType.INVALID, mSearchResultActivityViewModel.getSearchQueryConfiguration().getSortType());
        }
        if (getCurrentAdapter() != null) {
            getCurrentAdapter().setBaseFragmentActivityWeakReference(getWeakReferenceForActivity());
        }
        // The adapter comes from the view model rather than the fragment, so the list shows
        // whatever adapter the view model currently holds.
        mStandardResultList.setAdapter(getCurrentAdapter());
    }

    @Override
    public ListView getListView() {
        return mStandardResultList;
    }

    @Override
    public void onNewRequestStarted() {
        // Called by the view model as the search callback; the analytics event itself is left to
        // the subclass.
        sendGoogleAnalyticsEventOnNewRequestStarted();
    }

    @Override
    protected SearchResultListAdapter getCurrentAdapter() {
        return mSearchResultActivityViewModel.getCurrentAdapter();
    }

    @Override
    public String getTitle() {
        // Fixed German tab title meaning list.
        return "Liste";
    }

    /**
     * Finds the row for a search result, selects it, scrolls to it and opens its detail view, then
     * lets a ListMapFragmentHoster activity highlight the row's map item, which can be null for
     * rows without one.
     */
    public void updateDetailEntryFragmentInSearchResultListFragmentContainer(SearchResultItem resultItem) {
        ResultListItemInterface selectableListItem = getCurrentAdapter().getResultListItemForSearchResultItem(resultItem);
        selectItemAndScrollAndOpenDetailView(selectableListItem);
        if (getWeakReferenceForActivity().get() instanceof ListMapFragmentHoster) {
            ((ListMapFragmentHoster) getWeakReferenceForActivity().get()).onListItemSelected(selectableListItem.getAssociatedMapItem());
        }
    }

    private void selectItemAndScrollAndOpenDetailView(ResultListItemInterface selectableItem) {
        selectItemAndScroll(selectableItem);
        int itemPosition = getCurrentAdapter().getItemPosition(selectableItem);
        // getChildAt needs a visible index, so the adapter position is offset by the first visible
        // position. Example: position 15 with first visible 10 uses child 5; an off-screen row
        // yields a null view.
        mStandardResultList.performItemClick(mStandardResultList.getChildAt(itemPosition - mStandardResultList.getFirstVisiblePosition()), itemPosition, mStandardResultList.getItemIdAtPosition(itemPosition));
    }

    /**
     * This class is passed to the SearchQueryFactory that onCreate hands to the view model.
     */
    protected abstract Class getSearchQueryClass();

    protected abstract void sendGoogleAnalyticsEventOnNewRequestStarted();

    protected abstract SortType getAlternativeSortType();

    /**
     * Invoked only on an error while the adapter has no entries.
     */
    protected abstract void showErrorMessageOnSearchQueryErrorWithouAnyResults(final String errorMessage, final int errorCode);

    @Override
    public void onFragmentVisibleInListContainer() {
    }

    /**
     * Implemented by activities that can bring the list fragment to the front; used only on phone
     * layouts.
     */
    public interface ToSearchResultListFragmentSwitcher {

        void switchToSearchResultListFragment();
    }
}
