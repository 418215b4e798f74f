/*
 * Shows the user's notepad, history entries and saved entries, as a list backed by a
 * NotepadViewModel that is shared with the host activity. In onActivityCreated the fragment gives
 * its adapter and list view to the view model. It then observes the view model's content-changed
 * flag to refresh the map button, and reloads when a user id and session key exist; otherwise it
 * shows a login hint. Two local broadcast receivers are registered in onCreate and unregistered in
 * onDestroy: one reloads after a successful login, the other on requests sent through
 * refreshInBackground. Long-pressing a saved entry deletes it through a network query and reloads
 * the list; tapping an entry opens its detail screen.
 */
package de.lanteto.android.wkdb.notepad;

import android.app.ProgressDialog;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import de.lanteto.android.R;
import de.lanteto.android.app.LantetoApplication;
import de.lanteto.android.data.searchresult.SearchResultItem;
import de.lanteto.android.data.searchresult.SearchResultItemEntry;
import de.lanteto.android.detail.DetailActivity;
import de.lanteto.android.detail.DetailListFragment;
import de.lanteto.android.favorites.FavoritesListItemEntryAbstract;
import de.lanteto.android.favorites.FavoritesListItemEntryFavorite;
import de.lanteto.android.favorites.FavoritesListItemEntryHistory;
import de.lanteto.android.net.saving.EntryOnNotepadQuery;
import de.lanteto.android.net.saving.EntryOnNotepadQueryConfiguration;
import de.lanteto.android.result.viewmodel.ResultActivityViewModel;
import de.lanteto.android.searchresult.ResultListFragment;
import de.lanteto.android.searchresult.ResultListItemInterface;
import de.lanteto.android.searchresult.SearchResultListAdapter;
import de.lanteto.android.tracking.GoogleAnalyticsTracking;
import de.lanteto.android.userauthentication.LantetoUser;
import de.lanteto.android.userauthentication.UserAuthenticationDialogFragment;
import de.lanteto.android.userauthentication.UserAuthenticationFragment;
import de.lanteto.android.utils.DeviceUtils;
import de.lanteto.android.utils.LogWrapper;
import de.lanteto.android.wkdb.notepad.viewmodel.NotepadViewModel;

public class NotepadFragment extends ResultListFragment implements ResultActivityViewModel.ResultActivityViewModelAdapterProviderInterface, ResultActivityViewModel.ResultActivityViewModelListViewProviderInterface
{
    /**
     * Extra keys for ACTION_USER_LOGIN_STATUS broadcasts; this fragment reads only
     * INTENT_PARAM_LOGIN_SUCCESSFUL, and only a true value triggers a reload.
     */
    public static final String INTENT_PARAM_LOGIN_SUCCESSFUL = "NotepadFragment.INTENT_PARAM_LOGIN_SUCCESSFUL";
    public static final String INTENT_PARAM_LOGIN_FAILED = "NotepadFragment.INTENT_PARAM_LOGIN_FAILED";
    public static final String INTENT_PARAM_REGISTRATION_STATUS_PENDING = "NotepadFragment.INTENT_PARAM_REGISTRATION_STATUS_PENDING";
    public static final String ACTION_USER_LOGIN_STATUS = "NotepadFragment.ACTION_USER_LOGIN_STATUS";
    /**
     * Action sent by refreshInBackground and handled by mRefreshNotepadBroadcastReceiver, which
     * calls reloadInBackground.
     */
    public static final String ACTION_REFRESH_NOTEPAD_IN_BACKGROUND = "NotepadFragment.ACTION_REFRESH_NOTEPAD_IN_BACKGROUND";
    private static final String LOG_TAG = NotepadFragment.class.getSimpleName();
    public static NotepadFragment newInstance()
    {
        return new NotepadFragment();
    }
    /**
     * The receiver instances are kept so onDestroy can unregister exactly the objects registered
     * in onCreate.
     */
    private BroadcastReceiver mUserRegistrationStatusChangedBroadcastReceiver;
    private BroadcastReceiver mRefreshNotepadBroadcastReceiver;
    /**
     * Scoped to the host activity rather than to this fragment, so every fragment of that activity
     * asking for NotepadViewModel gets this same instance.
     */
    private NotepadViewModel mNotepadViewModel;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Setup view model.
        mNotepadViewModel = ViewModelProviders.of(getActivity()).get(NotepadViewModel.class);

        // Registering in onCreate rather than onResume keeps the receivers active while the
        // fragment is not on screen, for example as a non-current pager page, until onDestroy.
        registerUserRegistrationStatusChangedBroadcastReceiver();
        registerRefreshNotepadBroadcastReceiver();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Setup all adapter link the model into the views.
        mNotepadViewModel.setResultActivityViewModelAdapterProviderInterface(this);
        mNotepadViewModel.setResultActivityViewModelListViewProviderInterface(this);
        mNotepadViewModel.setForceRecommendationEntriesToBeIncludedInZomRect(true);
        mNotepadViewModel.setBaseFragmentActivityWeakReference(getWeakReferenceForActivity());
        // Let the model update the views (and to trigger this also using live data
        // referencing the view model.)
        mNotepadViewModel.getContentChanged().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(final Boolean changed) {
                if (changed) {
                    onViewModelChanged();
                }
            }
        });
        // Let the model refresh it's content.
        if (LantetoUser.getInstance().getId() != null && LantetoUser.getInstance().getSessionKey() != null) {
            reloadWhenVisible();
        } else {
            mNotepadViewModel.showLoginHint();
        }
        // Finally register the options menu for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = super.onCreateView(inflater, container, savedInstanceState);

        // Installed after super.onCreateView, which creates mStandardResultList. Only saved
        // entries (FavoritesListItemEntryFavorite) offer deletion; long presses on history, header
        // or hint rows are consumed with no action because true is always returned.
        mStandardResultList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                                                           @Override
                                                           public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                                                               Object item = NotepadFragment.this.mStandardResultList.getAdapter().getItem(position);

                                                               if (item instanceof FavoritesListItemEntryFavorite) {
                                                                   showDeleteEntryDialog((FavoritesListItemEntryFavorite) item);
                                                               }
                                                               return true;
                                                           }
                                                       });
        return contentView;
    }

    @Override
    public BaseAdapter createNewAdapter()
    {
        // The map button size is passed on to the adapter, or -1 when no map button exists.
        return new NotepadListAdapter(getWeakReferenceForActivity(), this, getSwitchToMapButton() != null ? getSwitchToMapButton().getSize() : -1);
    }

    @Override
    protected SearchResultListAdapter getCurrentAdapter()
    {
        // The cast holds because the list's adapter comes from createNewAdapter, and
        // NotepadListAdapter extends SearchResultListAdapter.
        return (SearchResultListAdapter) mStandardResultList.getAdapter();
    }

    /**
     * Asks the user to confirm, then deletes the entry from the notepad on the server. One
     * listener serves both dialog buttons and branches on which; the negative button does nothing.
     */
    private void showDeleteEntryDialog(final FavoritesListItemEntryFavorite item)
    {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        // Yes button clicked.
                        if (LantetoUser.getInstance().getSessionKey() == null) {
                            mNotepadViewModel.showLoginHint();
                            break;
                        }
                        final ProgressDialog progressDialog = new ProgressDialog(getWeakReferenceForActivity().get());
                        progressDialog.setCancelable(true);
                        progressDialog.setMessage(getWeakReferenceForActivity().get().getString(R.string.progress_dialog_network));
                        getWeakReferenceForActivity().get().runOnUiThread(new Runnable() {
                            @Override
                            public void run()
                            {
                                progressDialog.show();
                            }
                        });
                        // Identifies the entry to delete by its entry id, together with the
                        // current session key and the delete action.
                        EntryOnNotepadQueryConfiguration entryOnNotepadQueryConfiguration = new EntryOnNotepadQueryConfiguration(item.getSearchResultItemEntry().getEntryId(), LantetoUser.getInstance().getSessionKey(), EntryOnNotepadQueryConfiguration.NotepadAction.NOTEPAD_ACTION_DELETE);
                        EntryOnNotepadQuery entryOnNotepadQuery = new EntryOnNotepadQuery(entryOnNotepadQueryConfiguration, new EntryOnNotepadQuery.OnEntryOnNotepadQueryFinishedListener() {
                            @Override
                            public void onEntryOnNotepadQueryFinished()
                            {
                                // The callbacks post their UI work through runOnUiThread, and
                                // first check that the activity is still accessible, because it
                                // may be gone by the time the query finishes.
                                if (getWeakReferenceForActivity().isActivityAccessible())
                                {
                                    getWeakReferenceForActivity().get().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run()
                                        {
                                            progressDialog.dismiss();
                                            // The list is not edited locally; reloading fetches
                                            // the notepad again, and the fresh result no longer
                                            // contains the deleted entry.
                                            reloadWhenVisible();
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onEntryOnNotepadQueryError(final String errorMessage, int errorCode)
                            {
                                if (getWeakReferenceForActivity().isActivityAccessible())
                                {
                                    getWeakReferenceForActivity().get().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run()
                                        {
                                            progressDialog.dismiss();
                                            // The error text comes straight from the query; the
                                            // error code is not used here.
                                            Toast.makeText(getWeakReferenceForActivity().get(), errorMessage, Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            }
                        });
                        // Starts the query; the progress dialog stays up until one of the two
                        // callbacks dismisses it.
                        entryOnNotepadQuery.start();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        break;
                }
            }
        };


        // If the activity is no longer accessible, no dialog is shown and the long press has no
        // effect.
        if (getWeakReferenceForActivity().isActivityAccessible()) {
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

    @Override
    public void onDestroy()
    {
        // Unregistered before super.onDestroy so neither receiver can fire into a destroyed
        // fragment.
        unregisterUserRegistrationStatusChangedBroadcastReceiver();
        unregisterRefreshNotepadBroadcastReceiver();
        super.onDestroy();
    }

    @Override
    protected void updateActionBarButtons()
    {
    }

    @Override
    public void onClickedItem(ResultListItemInterface item)
    {
        // Only entry rows open details; header, no-favorites and login rows are ignored. The flag
        // passed on is true for saved entries and false for history entries.
        if (item instanceof FavoritesListItemEntryFavorite || item instanceof FavoritesListItemEntryHistory) {
            SearchResultItemEntry entry = ((FavoritesListItemEntryAbstract) item).getSearchResultItemEntry();
            startDetailActivity(entry, item instanceof FavoritesListItemEntryFavorite);
        }
    }

    protected void startDetailActivity(SearchResultItemEntry entry, boolean isFavorite)
    {
        if (entry != null)
        {
            Bundle extras = new Bundle();
            // The same bundle serves as fragment arguments on tablets and as intent extras on
            // phones. Both notepad flags follow isFavorite, so history entries open without the
            // notepad delete option.
            extras.putParcelable("detailEntry", entry);
            extras.putBoolean("isLocationBased", false);
            extras.putBoolean("addEntryToHistory", false);
            extras.putBoolean("allowMediaEntryAds", false);
            extras.putBoolean("DetailActivity.IS_OPENEND_FROM_FAVORITES", isFavorite);
            // A saved notepad entry's detail offers to delete it from the notepad.
            extras.putBoolean("DetailActivity.IS_OPENED_FROM_NOTEPAD", isFavorite);

            // On tablets the detail fragment is added to this fragment's container while this
            // fragment is hidden. Because the transaction is on the back stack, pressing back
            // removes the detail and shows the list again.
            if (DeviceUtils.useTabletLayout())
            {
                DetailListFragment detailListFragment = new DetailListFragment();
                detailListFragment.setArguments(extras);

                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                // important: hide the result list fragment
                transaction.hide(this);
                transaction.add(getContainerId(), detailListFragment);
                transaction.addToBackStack(null);
                transaction.commit();
            } else
            {
                if (getWeakReferenceForActivity().isActivityAccessible()) {
                    Intent intent = new Intent();
                    intent.setClass(getWeakReferenceForActivity().get(), DetailActivity.class);
                    intent.putExtras(extras);
                    LogWrapper.d(LOG_TAG, "onListItemClick(): entry = " + entry);
                    getWeakReferenceForActivity().get().startActivity(intent);
                }
            }

            // Sent in both layouts, but only for a non-null entry.
            GoogleAnalyticsTracking.getInstance().sendGoogleTagOpenScreenEvent("favorites/detail");
        }
    }

    @Override
    protected View createTabletToolbar(LayoutInflater layoutInflater)
    {
        return null;
    }

    @Override
    protected void onMapFragmentInfoWindowClicked(SearchResultItem item)
    {
        // List indices below the number of history entries belong to history, and the rest to
        // saved entries. Example: with 3 history entries, index 2 opens as history (false) and
        // index 3 as a saved entry (true). This relies on history items coming first in the
        // result, as NotepadListAdapter.addEntriesToItemList also assumes.
        int numHistoryEntries = mNotepadViewModel.getHistoryEntriesNumber();
        startDetailActivity((SearchResultItemEntry) item, item.getListIndex() >= numHistoryEntries);
    }

    @Override
    public String getTitle()
    {
        // Read through the application context, so the title is available even while the fragment
        // is not attached.
        return LantetoApplication.getComponent().context().getApplicationContext().getString(R.string.wkdb_notepad_fragment_tab_label);
    }

    @Override
    protected int getMapButtonVisibility()
    {
        // The map button is shown only when Google Play services are available and the view model
        // reports at least one item with a location.
        return  DeviceUtils.isGooglePlayServiceAvailable() && mNotepadViewModel.hasLocationItems() ? View.VISIBLE : View.GONE;
    }

    @Override
    protected void switchToMap()
    {
        // The fragment does not switch by itself; it broadcasts the map fragment's tag to
        // ViewPagerNotepadFragment.
        Intent switchToMapIntent = new Intent();
        switchToMapIntent.setAction(ViewPagerNotepadFragment.ACTION_SWITCH_BETWEEN_FRAGMENTS);
        switchToMapIntent.putExtra(ViewPagerNotepadFragment.SWITCH_BETWEEN_FRAGMENTS_FRAGMENT_TAG_INTENT_PARAM, ViewPagerNotepadFragment.NOTEPAD_MAP_FRAGMENT_TAG);
        LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).sendBroadcast(switchToMapIntent);
    }

    // All in one. A general update handler for this fragment.
    protected void onViewModelChanged()
    {
        // Updating the map button visibility is the only reaction to a content change; it runs
        // only while the activity is accessible.
        if (getWeakReferenceForActivity().isActivityAccessible())
        {
            getWeakReferenceForActivity().get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateMapButtonVisibility();
                }
            });
        }
    }

    private void registerUserRegistrationStatusChangedBroadcastReceiver()
    {
        IntentFilter intentFilterUserRegistrationStatus = new IntentFilter();
        intentFilterUserRegistrationStatus.addAction(ACTION_USER_LOGIN_STATUS);
        mUserRegistrationStatusChangedBroadcastReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // Failed logins and the pending-registration flag are ignored; only a successful
                // login reloads the notepad.
                if (intent.getBooleanExtra(INTENT_PARAM_LOGIN_SUCCESSFUL, false))
                {
                    reloadWhenVisible();
                }
            }
        };
        LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).registerReceiver(mUserRegistrationStatusChangedBroadcastReceiver, intentFilterUserRegistrationStatus);
    }

    private void unregisterUserRegistrationStatusChangedBroadcastReceiver()
    {
        // The null check covers a fragment destroyed before its receiver was registered.
        if (mUserRegistrationStatusChangedBroadcastReceiver != null)
        {
            LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).unregisterReceiver(mUserRegistrationStatusChangedBroadcastReceiver);
        }
    }

    private void registerRefreshNotepadBroadcastReceiver()
    {
        IntentFilter intentFilterRefreshNotepad = new IntentFilter();
        intentFilterRefreshNotepad.addAction(ACTION_REFRESH_NOTEPAD_IN_BACKGROUND);
        mRefreshNotepadBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                LogWrapper.d("NotepadFragment", "refreshInBackground broadcast action received");
                reloadInBackground();
            }
        };
        LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).registerReceiver(mRefreshNotepadBroadcastReceiver, intentFilterRefreshNotepad);
    }

    private void unregisterRefreshNotepadBroadcastReceiver()
    {
        if (mRefreshNotepadBroadcastReceiver != null)
        {
            // Unregistration uses the same application-context LocalBroadcastManager that
            // registration used.
            LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).unregisterReceiver(mRefreshNotepadBroadcastReceiver);
        }
    }

    @Override
    public void onFragmentResumedByViewPager() {
        super.onFragmentResumedByViewPager();

        if (LantetoUser.getInstance().getId() != null && LantetoUser.getInstance().getSessionKey() != null) {
            reloadWhenVisible();
        } else {
            mNotepadViewModel.showLoginHint();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            UserAuthenticationDialogFragment newFragment =
                    UserAuthenticationDialogFragment.newInstance(null,
                            UserAuthenticationFragment.RegistrationOrLoginRequester.REGISTRATION_OR_LOGIN_REQUESTER_NOTEPAD);
            newFragment.show(transaction, "USER_AUTHENTICATION_DIALOG_FRAGMENT_TAG");
        }
    }

    /**
     * The map button is updated right after the reload request, and again by the content-changed
     * observer once the view model reports new content.
     */
    private void reloadWhenVisible() {
        mNotepadViewModel.reloadWhenVisible();
        updateMapButtonVisibility();
    }

    private void reloadInBackground() {
        mNotepadViewModel.reloadInBackground();
        updateMapButtonVisibility();
    }

    /**
     * Static, so code without a reference to this fragment can request a refresh. Only fragments
     * whose receivers are registered, between onCreate and onDestroy, react; with none registered,
     * the broadcast has no effect.
     */
    public static void refreshInBackground()
    {
        Intent updateNotepadIntent = new Intent();
        updateNotepadIntent.setAction(ACTION_REFRESH_NOTEPAD_IN_BACKGROUND);
        LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).sendBroadcast(updateNotepadIntent);
    }

    @Override
    public ListView getListView() {
        return mStandardResultList;
    }
}
