/*
 * Shows the favorites screen's list of history and favorite entries and works with a view model
 * that is shared across the activity. In onCreate the fragment gets the view model, registers
 * itself as the source of adapters and of the list view, and observes the content-changed flag.
 * onCreateContentView adds a long-click delete dialog and then asks the view model to load, and
 * the view model sets a new adapter on the list. Taps and map info-window clicks both go to
 * startDetailActivity, which opens details as a stacked fragment on tablets or as a new activity
 * on phones.
 */
package de.lanteto.android.favorites;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import de.lanteto.android.R;
import de.lanteto.android.data.searchresult.SearchResultItem;
import de.lanteto.android.data.searchresult.SearchResultItemEntry;
import de.lanteto.android.database.DatabaseManager;
import de.lanteto.android.detail.DetailActivity;
import de.lanteto.android.detail.DetailListFragment;
import de.lanteto.android.favorites.viewmodel.FavoritesResultActivityViewModel;
import de.lanteto.android.result.ResultListAdapter;
import de.lanteto.android.searchresult.ListMapFragmentHoster;
import de.lanteto.android.searchresult.ResultListFragment;
import de.lanteto.android.searchresult.ResultListItemInterface;
import de.lanteto.android.tracking.GoogleAnalyticsTracking;
import de.lanteto.android.utils.DeviceUtils;
import de.lanteto.android.utils.LogWrapper;

public class FavoritesResultListFragment extends ResultListFragment implements
        FavoritesResultActivityViewModel.FavoritesResultActivityViewModelInterface {

    /**
     * Taken from the activity's ViewModelProvider, so any fragment in the same activity that asks
     * for this class gets the same instance.
     */
    protected FavoritesResultActivityViewModel mFavoritesResultListFragmentViewModel;

    public static FavoritesResultListFragment newInstance() {
        LogWrapper.d("FavoritesResultListFragment", "newInstance()");
        return new FavoritesResultListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration has to happen before loadData runs in onCreateContentView. The view model
        // keeps only a weak reference and returns early when no live interface is registered.
        mFavoritesResultListFragmentViewModel = ViewModelProviders.of(getActivity())
                .get(FavoritesResultActivityViewModel.class);
        mFavoritesResultListFragmentViewModel.setFavoritesResultActivityViewModelInterface(this);

        // The fragment is the lifecycle owner, so callbacks stop once it is destroyed, and only a
        // true value triggers a refresh.
        mFavoritesResultListFragmentViewModel.getContentChanged().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(final Boolean changed) {
                if (changed) {
                    onContentChanged();
                }
            }
        });
    }

    /**
     * Drops the selection held from before the reload and then refreshes the map button, whose
     * visibility depends on the new result.
     */
    private void onContentChanged() {
        if (mSelectedItem != null) {
            mSelectedItem.setSelected(false);
            mSelectedItem = null;
        }
        // Update map button visibility (depends on search result)
        if (getWeakReferenceForActivity().get() instanceof ListMapFragmentHoster) {
            // The check only applies when the hosting activity can switch between list and map.
            updateMapButtonVisibility();
        }
    }

    /**
     * The tablet toolbar is not used in the FavoritesResultListFragment, so return null.
     */
    @Override
    protected View createTabletToolbar(LayoutInflater layoutInflater) {
        return null;
    }

    @Override
    protected void onMapFragmentInfoWindowClicked(SearchResultItem item) {
        // The cast expects map items to be SearchResultItemEntry instances, and
        // startDetailActivity ignores a null entry.
        startDetailActivity((SearchResultItemEntry) item);
    }

    @Override
    protected void updateActionBarButtons() {
        // do nothing here
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // disable onCreateOptionsMenu(...)
        setHasOptionsMenu(false);
    }

    @Override
    public void onCreateContentView(ViewGroup contentView) {
        // set on long click listener to be able to erase entry from favorites or history
        mStandardResultList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {
                // show a dialog with erase button
                showDeleteEntryDialog((FavoritesListItemEntryAbstract) mStandardResultList.getAdapter()
                        .getItem(position));
                // Returning true consumes the long press, so the normal item click is not
                // delivered as well.
                return true;
            }

        });
        LogWrapper.d("FavoritesResultListFragment", "onCreateContentView");
        // loadData builds a fresh adapter and sets it on mStandardResultList, so the long-click
        // listener set above stays on the ListView across reloads.
        mFavoritesResultListFragmentViewModel.loadData();
    }

    private void showDeleteEntryDialog(final FavoritesListItemEntryAbstract item) {
        // Only the positive button deletes. The list itself is not edited here, and the entry
        // disappears only when loadData runs again.
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:

                        // Both branches delete by the wrapped entry's id, and items of any other
                        // subclass are left in the database.
                        if (item instanceof FavoritesListItemEntryFavorite) {
                            DatabaseManager.getInstance().deleteFavoriteEntry(item.getSearchResultItemEntry().getEntryId());
                        } else if (item instanceof FavoritesListItemEntryHistory) {
                            DatabaseManager.getInstance().deleteHistoryEntry(item.getSearchResultItemEntry().getEntryId());
                        }

                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        // do nothing
                        break;
                }
            }
        };

        // The dialog needs a live activity as its context, so if the activity is gone the long
        // press has no effect.
        if(getWeakReferenceForActivity().isActivityAccessible()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getWeakReferenceForActivity().get());
            builder.setMessage(getResources().getString(R.string.favorite_list_item_history_delete_dialog_message))
                    .setPositiveButton(
                            getResources().getString(R.string.favorite_list_item_history_delete_dialog_accept_button_label),
                            dialogClickListener)
                    .setNegativeButton(
                            getResources().getString(R.string.favorite_list_item_history_delete_dialog_decline_button_label),
                            dialogClickListener).show();
        }
    }

    /**
     * @param entry the given entry for which a detail page is opened
     */
    protected void startDetailActivity(SearchResultItemEntry entry) {
        // A null entry opens nothing and sends no tracking event.
        if (entry != null) {
            // create extras
            Bundle extras = new Bundle();
            // The same bundle serves as fragment arguments on tablets and as intent extras on
            // phones.
            extras.putParcelable("detailEntry", entry);
            extras.putBoolean("isLocationBased", false);
            extras.putBoolean("addEntryToHistory", false);
            extras.putBoolean("allowMediaEntryAds", false);
            extras.putBoolean("DetailActivity.IS_OPENEND_FROM_FAVORITES", true);

            // open a new DetailListFragment on Tablets and a new Activity on Smartphones
            if (DeviceUtils.useTabletLayout()) {
                DetailListFragment detailListFragment = new DetailListFragment();
                detailListFragment.setArguments(extras);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                // Hiding instead of replacing keeps this list fragment alive, and the back-stack
                // entry lets Back undo both the hide and the add, which brings the list back.
                transaction.hide(this);
                transaction.add(getContainerId(), detailListFragment);
                transaction.addToBackStack(null);
                transaction.commit();
            } else {
                // When the activity is not accessible no detail screen opens, but the tracking
                // event below is still sent.
                if(getWeakReferenceForActivity().isActivityAccessible()) {
                    Intent intent = new Intent();
                    intent.setClass(getWeakReferenceForActivity().get(), DetailActivity.class);
                    intent.putExtras(extras);
                    getWeakReferenceForActivity().get().startActivity(intent);
                }
            }

            // The screen name depends only on whether the entry is a favorite right now. For
            // example, an entry that is in both history and favorites is tracked as
            // "favorites/detail".
            if (DatabaseManager.getInstance().isEntryFavorite(entry)) {
                GoogleAnalyticsTracking.getInstance().sendGoogleTagOpenScreenEvent("favorites/detail");
            } else {
                GoogleAnalyticsTracking.getInstance().sendGoogleTagOpenScreenEvent("history/detail");
            }
        }
    }

    @Override
    protected int getMapButtonVisibility() {
        // Returns GONE when Play Services is missing, when there is no adapter or result yet, or
        // when the result has no location items. It returns VISIBLE only when every check passes.
        return (!DeviceUtils.isGooglePlayServiceAvailable() || getCurrentAdapter() == null
                || getCurrentAdapter().getSearchResult() == null || !getCurrentAdapter().getSearchResult().hasLocationItems()) ? View.GONE
                : View.VISIBLE;
    }

    @Override
    protected ResultListAdapter getCurrentAdapter() {
        // Before the first loadData the list has no adapter, so this returns null, a case
        // getMapButtonVisibility handles.
        return (ResultListAdapter) mStandardResultList.getAdapter();
    }

    @Override
    public FavoritesListAdapter getNewAdapterInstance() {
        // The view model calls this on every load. When there is no switch-to-map button, -1 is
        // passed as the size.
        return new FavoritesListAdapter(getWeakReferenceForActivity(), this,
                (getSwitchToMapButton() != null) ? getSwitchToMapButton().getSize() : -1);
    }

    @Override
    public ListView getResultListView() {
        return mStandardResultList;
    }

    @Override
    public void onClickedItem(ResultListItemInterface item) {
        // Items of any other type are ignored.
        if (item instanceof FavoritesListItemEntryFavorite || item instanceof FavoritesListItemEntryHistory) {
            SearchResultItemEntry entry = ((FavoritesListItemEntryAbstract) item).getSearchResultItemEntry();
            startDetailActivity(entry);
        }
    }

}
