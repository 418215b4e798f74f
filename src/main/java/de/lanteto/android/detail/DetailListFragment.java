/*
 * Shows the details of a single entry and manages the side work around that screen. onCreate reads
 * the fragment arguments, which must be set. onActivityCreated either prepares vertical data or
 * starts a MultiSearchDetailQuery for a related media entry, and the query's callbacks display the
 * result with showMediaEntry. At most one query reference is held: it is cancelled before being
 * replaced, cleared when the query finishes or fails, and cancelled again in onDetach and
 * onDestroy. History and tracking run only on first creation. The list content comes from a new
 * DetailListAdapter, and changeEntry opens the editing screen as a dialog on tablets or as an
 * activity on phones.
 */
package de.lanteto.android.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import de.lanteto.android.R;
import de.lanteto.android.app.LantetoApplication;
import de.lanteto.android.changeentry.ChangeEntryActivity;
import de.lanteto.android.changeentry.ChangeEntryDialogFragment;
import de.lanteto.android.data.searchresult.SearchResultItemEntry;
import de.lanteto.android.database.DatabaseManager;
import de.lanteto.android.detail.viewmodel.DetailListFragmentViewModel;
import de.lanteto.android.detail.viewmodel.PromotionalDetailListFragmentViewModel;
import de.lanteto.android.net.detail.MultiSearchDetailQuery;
import de.lanteto.android.net.detail.MultiSearchDetailQueryConfiguration;
import de.lanteto.android.net.roa.ROAManager;
import de.lanteto.android.net.search.QuickSearchQueryConfiguration;
import de.lanteto.android.utils.DeviceUtils;
import de.lanteto.android.utils.LogWrapper;

/**
 * Detail fragment showing a detailed SearchResultItem.
 */
public class DetailListFragment extends BaseDetailListFragment implements MultiSearchDetailQuery.OnMultiSearchDetailQueryFinishedListener {
    //------------------------------------------------------------------------------------------------
    // member
    //------------------------------------------------------------------------------------------------

    protected MultiSearchDetailQuery mMultiSearchDetailQuery = null;

    private static final String CHANGE_ENTRY_DIALOG_FRAGMENT_TAG = "CHANGE_ENTRY_DIALOG_FRAGMENT_TAG";

    /**
     * Taken from the arguments and forwarded to the change screen, and it may be null.
     */
    private String mSearchTradeLabel;

    private boolean mAllowMediaEntryAds;
    private boolean mIsOpenedFromNotepad;

    //------------------------------------------------------------------------------------------------
    // lifecycle of fragment
    //------------------------------------------------------------------------------------------------

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needs arguments to be set. searchTradeLabel may be absent, giving null, media entry ads
        // default to allowed, and an entry counts as opened from the notepad only when it says so.
        mSearchTradeLabel = getArguments().getString("searchTradeLabel");
        mAllowMediaEntryAds = getArguments().getBoolean("allowMediaEntryAds", true);
        mIsOpenedFromNotepad = getArguments().getBoolean("DetailActivity.IS_OPENED_FROM_NOTEPAD", false);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Media entries load neither vertical data nor another media entry. For other entries,
        // vertical data takes precedence over media entry ads.
        if (mDetailListFragmentViewModel.getSearchResultItem().isMediaEntry() == false) {
            if (mVertical != null) {
                prepareVertical();
            }
            else if (mAllowMediaEntryAds) {
                // Load media entries
                if (mMultiSearchDetailQuery != null) {
                    // Cancels a query still held from an earlier call so it is not left running
                    // once the field points to the new one.
                    mMultiSearchDetailQuery.cancelQuery();
                }

                MultiSearchDetailQueryConfiguration queryConfig = new MultiSearchDetailQueryConfiguration(((SearchResultItemEntry) mDetailListFragmentViewModel.getSearchResultItem()).getEntryId());
                mMultiSearchDetailQuery = new MultiSearchDetailQuery(queryConfig, this);
                mMultiSearchDetailQuery.start();
            }
        }

        if (mToolbarChangeEntryButton != null) {
            if (((SearchResultItemEntry) mDetailListFragmentViewModel.getSearchResultItem()).isEditable() == false) {
                // INVISIBLE hides the button but keeps its space in the layout.
                mToolbarChangeEntryButton.setVisibility(View.INVISIBLE);
            }
        }

        // savedInstanceState is null only on first creation, so a recreated fragment does not add
        // the entry to history again or resend the detail action. History is recorded unless the
        // argument turns it off.
        if (savedInstanceState == null) {
            final boolean addEntryToHistory = getArguments().getBoolean("addEntryToHistory", true);
            if (addEntryToHistory) {
                DatabaseManager.getInstance().addEntryToHistory((SearchResultItemEntry) mDetailListFragmentViewModel.getSearchResultItem());
            }

            ROAManager.sendAction(ROAManager.ROAAction.ROA_ACTION_DETAIL_INFO, ((SearchResultItemEntry) mDetailListFragmentViewModel.getSearchResultItem()).getEntryId());
        }
    }

    @Override
    public void onDetach() {
        // Cancelling here and in onDestroy is harmless, because the reference is set to null after
        // the first cancel.
        super.onDetach();
        if (mMultiSearchDetailQuery != null) {
            mMultiSearchDetailQuery.cancelQuery();
            mMultiSearchDetailQuery = null;
        }
    }

    @Override
    public String getTitle() {
        // The title comes from the application context, so it does not need an attached activity.
        return LantetoApplication.getComponent().context().getApplicationContext().getString(R.string.detail_view_fragment_title);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Visibility is set in both directions because the menu can be rebuilt, and it follows
        // isEditable just like the toolbar button.
        if (mChangeEntryButton != null) {
            if (((SearchResultItemEntry) mDetailListFragmentViewModel.getSearchResultItem()).isEditable() == false) {
                mChangeEntryButton.setVisible(false);
            }
            else {
                mChangeEntryButton.setVisible(true);
            }
        }
    }

    //------------------------------------------------------------------------------------------------
    // access to data
    //------------------------------------------------------------------------------------------------

    @Override
    protected boolean isEntryNavigationEnabled() {
        // Moving between entries is disabled for entries opened from favorites and for promotional
        // media entries.
        return !mIsOpenedFromFavorites && !mIsPromotionalMediaEntry;
    }

    @Override
    public void changeEntry(String fieldToSetFocusOn) {
        Intent intent = new Intent();
        intent.putExtra("changeEntryData", mDetailListFragmentViewModel.getSearchResultItem());
        // The search trade is only added for a quick search configuration.
        if ((mQueryConfiguration != null) && (mQueryConfiguration instanceof QuickSearchQueryConfiguration)) {
            intent.putExtra("changeEntrySearchTrade", ((QuickSearchQueryConfiguration) mQueryConfiguration).getSearchTrade());
        }
        intent.putExtra("changeEntrySearchTradeLabel", mSearchTradeLabel);
        intent.putExtra("FOCUS_INTENT_PARAM", fieldToSetFocusOn);

        // Nothing opens when the activity is not accessible. On tablets the dialog receives the
        // Intent's extras bundle, while phones start ChangeEntryActivity with the whole Intent.
        if (getWeakReferenceForActivity().isActivityAccessible()) {
            if (DeviceUtils.useTabletLayout()) {
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ChangeEntryDialogFragment.newInstance(intent.getExtras()).show(ft, CHANGE_ENTRY_DIALOG_FRAGMENT_TAG);
            }
            else {
                intent.setClass(getWeakReferenceForActivity().get(), ChangeEntryActivity.class);
                getWeakReferenceForActivity().get().startActivity(intent);
            }
        }
    }

    @Override
    public void onMultiSearchDetailQueryFinished(final SearchResultItemEntry mediaEntry) {
        // Clearing the reference means onDetach and onDestroy do not cancel a query that has
        // already finished.
        mMultiSearchDetailQuery = null;
        LogWrapper.d("DetailListFragment", "onMultiSearchDetailQueryFinished");

        showMediaEntry(mediaEntry);
    }

    @Override
    public void onMultiSearchDetailQueryError(final String errorMessage, final int errorCode) {
        LogWrapper.d("DetailListFragment", "onMultiSearchDetailQueryError");
        // On error the reference is only dropped and the failure logged; no media entry is shown.
        mMultiSearchDetailQuery = null;
    }

    //------------------------------------------------------------------------------------------------
    // memberfunctions
    //------------------------------------------------------------------------------------------------

    @Override
    public void onDestroy() {
        if (mMultiSearchDetailQuery != null) {
            mMultiSearchDetailQuery.cancelQuery();
            mMultiSearchDetailQuery = null;
        }
        super.onDestroy();
    }

    @Override
    protected BaseDetailListAdapter getDetailListAdapter() {
        LogWrapper.d("BaseDetailListAdapter", "getDetailListAdapter()");
        // Each call builds a new adapter from the current item and flags.
        return new DetailListAdapter(this, (SearchResultItemEntry) mDetailListFragmentViewModel.getSearchResultItem(), mIsOpenedFromNotepad, mQueryConfiguration, mIsPromotionalMediaEntry);
    }

    @Override
    protected String getGoogleAnalyticsPage() {
        return "detail";
    }

    @Override
    public boolean allowsDetailOptions() {
        // Detail options exist only in the phone layout, which is where the adapter reserves the
        // top row for the map or the options gap.
        return !DeviceUtils.useTabletLayout();
    }

    @Override
    protected void trackOpenMapEvent() {
        ROAManager.sendAction(ROAManager.ROAAction.ROA_ACTION_DETAIL_MAP, ((SearchResultItemEntry) mDetailListFragmentViewModel.getSearchResultItem()).getEntryId());
    }

    @Override
    protected boolean allowsPhotoUpload() {
        return ((SearchResultItemEntry) mDetailListFragmentViewModel.getSearchResultItem()).allowsPhotoUpload();
    }

    @Override
    protected Class<? extends DetailListFragmentViewModel> getViewModelClass() {
        // The view model type depends on the isPromotionalMediaEntry argument, which defaults to
        // false.
        return getArguments().getBoolean("isPromotionalMediaEntry", false) ? PromotionalDetailListFragmentViewModel.class : DetailListFragmentViewModel.class;
    }

}
