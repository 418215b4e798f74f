/*
 * Shows the entries of a search result as a list and connects it to sorting, adding a missing
 * entry and opening an entry's detail. The inherited view model supplies the query configuration
 * and the current adapter, and nearly every method reads from them. On handsets the controls are
 * action-bar menu items and details open as a DetailActivity; on tablets the controls sit in a
 * toolbar and details open as a DetailListFragment that replaces this list in the same container.
 * A local broadcast receiver lives from onCreate to onDestroy and opens an entry's detail with
 * photo upload. Compass and location work in the list items stops when an item scrolls off screen
 * or the fragment pauses, and restarts for visible items on resume.
 */
package de.lanteto.android.searchresult;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import de.lanteto.android.R;
import de.lanteto.android.app.LantetoApplication;
import de.lanteto.android.data.gasstations.SortType;
import de.lanteto.android.data.searchresult.SearchResult;
import de.lanteto.android.data.searchresult.SearchResultItem;
import de.lanteto.android.data.searchresult.SearchResultItemEntry;
import de.lanteto.android.detail.DetailActivity;
import de.lanteto.android.detail.DetailListFragment;
import de.lanteto.android.missingentry.MissingEntryActivity;
import de.lanteto.android.missingentry.MissingEntryDialogFragment;
import de.lanteto.android.net.QueryConfiguration.QueryConfigurationType;
import de.lanteto.android.net.search.InverseQueryConfiguration;
import de.lanteto.android.net.search.PersonQueryConfiguration;
import de.lanteto.android.net.search.QuickSearchQueryConfiguration;
import de.lanteto.android.net.search.StandardSearchQuery;
import de.lanteto.android.net.search.TradeQueryConfiguration;
import de.lanteto.android.result.ResultListAdapter;
import de.lanteto.android.suggest.SuggestManager;
import de.lanteto.android.tracking.GoogleAnalyticsTracking;
import de.lanteto.android.utils.DeviceUtils;
import de.lanteto.android.utils.LogWrapper;
import de.lanteto.android.utils.StringUtils;

public class EntrySearchResultListFragment extends SearchResultListFragment {

	private static final String LOG_TAG = EntrySearchResultListFragment.class.getSimpleName();

	/**
	 * Compared with errorCode / 100, so every code from 42200 to 42299 counts as a no-hits error:
	 * for example 42201 / 100 = 422 under integer division.
	 */
	private static int GRISU_NO_HITS_ERROR_CODE_PREFIX = 422;

	/**
	 * Local broadcast action handled by the receiver registered in onCreate; the sender puts the
	 * entry under the key below.
	 */
	public static final String ACTION_OPEN_DETAIL_VIEW_AND_START_PHOTO_UPLOAD = "EntrySearchResultListFragment.ACTION_OPEN_DETAIL_VIEW_AND_START_PHOTO_UPLOAD";

	/**
	 * Intent extra key whose value must be a parcelable SearchResultItemEntry, read back with
	 * getParcelableExtra.
	 */
	public static final String ACTION_OPEN_DETAIL_VIEW_AND_START_PHOTO_UPLOAD_ITEM_INTENT_PARAM = "EntrySearchResultListFragment.ACTION_OPEN_DETAIL_VIEW_AND_START_PHOTO_UPLOAD_ITEM_INTENT_PARAM";

	/**
	 * Created and registered in onCreate, unregistered in onDestroy; stays null until
	 * registration.
	 */
	private BroadcastReceiver mOpenDetailViewAndStartPhotoUploadBroadcastReceiver;

	private static final String MISSING_ENTRY_DIALOG_FRAGMENT_TAG = "MISSING_ENTRY_DIALOG_FRAGMENT_TAG";
	/**
	 * The two menu items are set in onCreateOptionsMenu and the two toolbar buttons in
	 * createTabletToolbar; updateActionBarButtons uses a menu item whenever it exists and falls
	 * back to the toolbar button only when it is null.
	 */
	private MenuItem mSortButton;
	private MenuItem mAddEntryButton;
	private ImageButton mToolbarSortButton;
	private ImageButton mToolbarAddEntryButton;
    private ImageButton mToolbarOpeningStateButton;

    private MenuItem mOpeningStateMenuItem;

	/**
	 * Assigned only by initSortMenuItemsForWKDB when the sort popup is inflated;
	 * handleSortMenuItemClickForWKDB compares clicked item IDs against these four.
	 */
	private MenuItem mSortWkdbRecommendationMenuItem;
	private MenuItem mSortWkdbRatingCountMenuItem;
	private MenuItem mSortWkdbAlphabeticalMenuItem;
	private MenuItem mSortWkdbRatingMenuItem;
	private ImageButton mToolbarSortOptionsMenuButton;
	/**
	 * Read from the intent extra "isQuickSearchResultSortable" (default true);
	 * getAlternativeSortType offers no alternative sort for a quick search when it is false.
	 */
	private boolean mIsQuickSearchResultSortable = true;
	/** A reverse lookup's only entry is opened once, though the view model reports its result several times. */
	private boolean mOnlyEntryOpened = false;
	/**
	 * Both come from the hosting activity's intent; they are forwarded into the missing-entry
	 * extras, and the trade label also becomes the detail's searchTradeLabel and the search term
	 * in a quick-search no-results message.
	 */
	private String mQuickSearchTradeLabel = null;
	private String mQuickSearchCategory = null;

	/** tag of the detail fragment, that might be opened on tablets */
	private static final String DETAIL_FRAGMENT_TAG = "EntrySearchResultListFragment.DETAIL_FRAGMENT_TAG";

	/**
	 * request code used when starting the detail activity
	 */
	private static final int DETAIL_ACTIVITY_REQUEST_CODE = 4711;

	/**
	 * Reads the quick-search extras, then sends one open-screen event: a trade query passes its
	 * trade as the second argument, a quick search passes its search trade as the third, and any
	 * other query sends the bare screen name.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The activity is reached through a weak reference, so the extras are read only while it
		// is still accessible; otherwise the three fields keep their defaults.
		if (getWeakReferenceForActivity().isActivityAccessible()) {
			mIsQuickSearchResultSortable = getWeakReferenceForActivity().get().getIntent().getExtras()
					.getBoolean("isQuickSearchResultSortable", true);
			mQuickSearchCategory = getWeakReferenceForActivity().get().getIntent().getExtras()
					.getString("QuickSearchCategory");
			mQuickSearchTradeLabel = getWeakReferenceForActivity().get().getIntent().getExtras()
					.getString("QuickSearchTradeLabel");
		}
		if (mSearchResultActivityViewModel.getSearchQueryConfiguration() instanceof TradeQueryConfiguration) {
			GoogleAnalyticsTracking.getInstance().sendGoogleTagOpenScreenEvent(
					"result_list",
					((TradeQueryConfiguration) mSearchResultActivityViewModel.getSearchQueryConfiguration()).getTrade(),
					"");
		} else if (mSearchResultActivityViewModel.getSearchQueryConfiguration() instanceof QuickSearchQueryConfiguration) {
			GoogleAnalyticsTracking.getInstance().sendGoogleTagOpenScreenEvent(
					"result_list",
					"",
					((QuickSearchQueryConfiguration) mSearchResultActivityViewModel.getSearchQueryConfiguration())
							.getSearchTrade());
		} else {
			GoogleAnalyticsTracking.getInstance().sendGoogleTagOpenScreenEvent(
					"result_list");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registering here rather than in onResume keeps the receiver active while the fragment is
		// paused or its view is destroyed.
		registerOpenDetailViewAndStartPhotoUploadBroadcastReceiver();
	}

	@Override
	public void onDestroy() {
		// Unregistered before super.onDestroy so that no broadcast reaches the fragment during or
		// after its teardown.
		unregisterOpenDetailViewAndStartPhotoUploadBroadcastReceiver();
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View ret = super.onCreateView(inflater, container, savedInstanceState);
		// Detects rows that have left the screen by comparing the current visible range with the
		// range from the previous callback, and stops their location work.
		mStandardResultList.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Both start at 0, so the first callback finds no row above position 0 and at most the
			// row at 0 below, keeping the first pass almost free of exits.
			int oldFirstVisibleItem = 0;
			int oldLastVisibleItem = 0;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// not needed here
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				Object item;
				EntrySearchResultListAdapter listItemAdapter = (EntrySearchResultListAdapter) view.getAdapter();

				// Scrolling down: if the old range was 3..9 and the first visible row is now 5,
				// positions 3 and 4 have left at the top.
				if (firstVisibleItem > oldFirstVisibleItem) {
					for (int i = oldFirstVisibleItem; i < firstVisibleItem; i++) {
						item = listItemAdapter.getItem(i);
						if (item instanceof EntrySearchResultListItem) {
							onExit(view, i);
						} else {
							/*
							 * do nothing item is not an
							 * EntrySearchResultListItem
							 */
						}
					}
				}

				// Scrolling up: with an old range of 5..10, first visible 2 and 7 visible rows,
				// lastVisibleItem is 8, so positions 9 and 10 have left at the bottom.
				int lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
				// When no rows are visible, lastVisibleItem is -1 and the bottom check is skipped;
				// -1 is still stored, so the next callback compares against it.
				if (lastVisibleItem >= 0 && lastVisibleItem < oldLastVisibleItem) {
					for (int i = lastVisibleItem + 1; i <= oldLastVisibleItem; i++) {
						item = listItemAdapter.getItem(i);
						if (item instanceof EntrySearchResultListItem) {
							onExit(view, i);
						} else {
							/*
							 * do nothing item is not an
							 * EntrySearchResultListItem
							 */
						}
					}
				}

				// Stored for the next callback; only rows that left are handled here, not rows
				// that came into view.
				oldFirstVisibleItem = firstVisibleItem;
				oldLastVisibleItem = lastVisibleItem;
			}
		});
		return ret;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only rows currently on screen restart their compass, matching the scroll listener, which
		// stops rows as they leave.
		EntrySearchResultListAdapter listItemAdapter = (EntrySearchResultListAdapter) mStandardResultList.getAdapter();
		for (int i = mStandardResultList.getFirstVisiblePosition(); i <= mStandardResultList.getLastVisiblePosition(); i++) {
			if (listItemAdapter.getItem(i) instanceof EntrySearchResultListItem) {
				final EntrySearchResultListItem item = (EntrySearchResultListItem) listItemAdapter.getItem(i);
				item.startCompassLocationManager();
			} else {
				/*
				 * do nothing item is not an EntrySearchResultListItem
				 */
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		EntrySearchResultListAdapter listItemAdapter = (EntrySearchResultListAdapter) mStandardResultList.getAdapter();
		// Unlike onResume, this walks every adapter position, so each entry item is stopped
		// whether or not it is on screen.
		for (int i = 0; i < listItemAdapter.getCount(); i++) {
			if (listItemAdapter.getItem(i) instanceof EntrySearchResultListItem) {
				EntrySearchResultListItem item = (EntrySearchResultListItem) listItemAdapter.getItem(i);
				item.removeLocationManagerAndAnimation();
			} else {
				/*
				 * do nothing item is not an EntrySearchResultListItem
				 */
			}
		}
	}

	/**
	 * Casts without checking; both callers confirm the item is an EntrySearchResultListItem before
	 * calling.
	 */
	private void onExit(AbsListView view, int index) {
		EntrySearchResultListAdapter listItemAdapter = (EntrySearchResultListAdapter) view.getAdapter();
		final EntrySearchResultListItem item = (EntrySearchResultListItem) listItemAdapter.getItem(index);
		item.removeLocationManagerAndAnimation();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// The inflated items are captured and updateActionBarButtons runs at once, so the
		// visibility of sort and add-entry matches the current query before the menu is shown.
		inflater.inflate(R.menu.search_result_list_fragment_actions, menu);
		mSortButton = menu.findItem(R.id.search_result_list_fragment_action_switch_sorting);
		mAddEntryButton = menu.findItem(R.id.search_result_list_fragment_action_missing_entry);
		updateActionBarButtons();
	}

	/**
	 * Looks up the four sort items in the given menu and makes each of them visible; the fields
	 * then point at that menu's items.
	 */
	private void initSortMenuItemsForWKDB(Menu menu) {
		mSortWkdbRecommendationMenuItem = menu
				.findItem(R.id.search_result_list_fragment_action_sort_wkdb_recommendation);
		mSortWkdbRecommendationMenuItem.setVisible(true);
		mSortWkdbRatingCountMenuItem = menu.findItem(R.id.search_result_list_fragment_action_sort_wkdb_rating_count);
		mSortWkdbRatingCountMenuItem.setVisible(true);
		mSortWkdbAlphabeticalMenuItem = menu.findItem(R.id.search_result_list_fragment_action_sort_wkdb_name);
		mSortWkdbAlphabeticalMenuItem.setVisible(true);
		mSortWkdbRatingMenuItem = menu.findItem(R.id.search_result_list_fragment_action_sort_rating);
		mSortWkdbRatingMenuItem.setVisible(true);
	}

	/**
	 * Handles sort toggle, missing entry and opening-state toggle directly and passes any other
	 * item to the sort-type handler; the buttons are refreshed afterwards because sort type and
	 * entry count decide their visibility.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret;
		if (item.getItemId() == R.id.search_result_list_fragment_action_switch_sorting) {
			// Passes ENTRY_RATING, or null for query types without an alternative sort, to the
			// view model's toggle.
			mSearchResultActivityViewModel.toggleSortType(getAlternativeSortType());
			fireGoogleAnalyticEventOnSortTypeChanged();
			ret = true;
        } else if (item.getItemId() == R.id.search_result_list_fragment_action_missing_entry) {
            addMissingEntry();
            ret = true;
		} else if(item.getItemId() == R.id.search_result_list_fragment_action_switch_opening){
            mSearchResultActivityViewModel.toggleOpeningState();
            ret = true;
		} else {
			ret = handleSortMenuItemClickForWKDB(item);
		}
		updateActionBarButtons();
		if (!ret) {
			ret = false;
		}
		return ret;
	}

	/**
	 * Maps each of the four sort items to its SortType; returns false when the ID matches none, so
	 * the item counts as unhandled.
	 */
	private boolean handleSortMenuItemClickForWKDB(MenuItem item) {
		boolean ret = false;
		if (item.getItemId() == mSortWkdbRecommendationMenuItem.getItemId()) {
			mSearchResultActivityViewModel.setSortType(SortType.WKDB_RATING_BOOST);
			ret = true;
		}
		else if (item.getItemId() == mSortWkdbAlphabeticalMenuItem.getItemId()) {
			mSearchResultActivityViewModel.setSortType(SortType.WKDB_ENTRY_NAME);
			ret = true;
		}
		else if (item.getItemId() == mSortWkdbRatingCountMenuItem.getItemId()) {
			mSearchResultActivityViewModel.setSortType(SortType.WKDB_RATINGS_COUNT);
			ret = true;
		}
		else if (item.getItemId() == mSortWkdbRatingMenuItem.getItemId()) {
			mSearchResultActivityViewModel.setSortType(SortType.WKDB_SCORE);
			ret = true;
		}
		return ret;
	}

	private void fireGoogleAnalyticEventOnSortTypeChanged() {
		GoogleAnalyticsTracking.getInstance().sendGoogleTagEvent(
				"result_list",
				"element",
				"sort");
	}

	@Override
	protected View createTabletToolbar(LayoutInflater layoutInflater) {
		// Inflated without a parent; the caller is expected to place the returned toolbar into the
		// layout.
		LinearLayout toolbar = (LinearLayout) layoutInflater.inflate(
				R.layout.entry_search_result_list_fragment_toolbar, null);
		mToolbarSortButton = (ImageButton) toolbar
				.findViewById(R.id.entry_search_result_list_fragment_toolbar_sorting_button);
		// The toolbar buttons trigger the same actions as the menu items handled in
		// onOptionsItemSelected.
		mToolbarSortButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSearchResultActivityViewModel.toggleSortType(getAlternativeSortType());
				fireGoogleAnalyticEventOnSortTypeChanged();
			}

		});
		mToolbarAddEntryButton = (ImageButton) toolbar
				.findViewById(R.id.entry_search_result_list_fragment_toolbar_missing_entry_button);
		mToolbarAddEntryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                addMissingEntry();
			}

		});

		return toolbar;
	}

	/**
	 * Builds a popup from the sort-types menu; initSortMenuItemsForWKDB must run before the click
	 * listener so the fields hold this popup's item IDs when handleSortMenuItemClickForWKDB
	 * compares them.
	 */
	private void showPopupForWKDBSortMenu(View v) {
		PopupMenu popup = new PopupMenu(getContext(), v);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.sort_types_popup_menu, popup.getMenu());
		initSortMenuItemsForWKDB(popup.getMenu());
		updateActionBarButtons();
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				return handleSortMenuItemClickForWKDB(item);
			}
		});
		popup.show();
	}

	/**
	 * Sort is shown only when an alternative sort exists, there are at least two entries and the
	 * current sort is not ENTRY_RELEVANCE: a trade result with 5 entries sorted by ENTRY_RATING
	 * shows it, while the same query with 1 entry hides it. Add-entry is shown only for
	 * quick-search and trade queries.
	 */
	@Override
	protected void updateActionBarButtons() {
		// Before the menu or the toolbar exists, both references are null and the block is
		// skipped.
		if (mSortButton != null || mToolbarSortButton != null) {
			boolean isSortable = (getAlternativeSortType() != null);
			isSortable = isSortable && (mSearchResultActivityViewModel.getCurrentAdapter().getEntryCount() > 1);
			isSortable = isSortable && (SortType.ENTRY_RELEVANCE != mSearchResultActivityViewModel.getCurrentAdapter().getSortType());
			if (mSortButton != null) {
				mSortButton.setVisible(isSortable);
			} else {
				if (isSortable) {
					mToolbarSortButton.setVisibility(View.VISIBLE);
				} else {
					mToolbarSortButton.setVisibility(View.GONE);
				}
			}
		}
		if (mAddEntryButton != null || mToolbarAddEntryButton != null) {
			boolean addEntryAllowed = false;
			// Without a query configuration addEntryAllowed stays false and the add-entry control
			// is hidden.
			if (mSearchResultActivityViewModel.getSearchQueryConfiguration() != null) {
				addEntryAllowed =
						(mSearchResultActivityViewModel.getSearchQueryConfiguration().getQueryConfigurationType() == QueryConfigurationType.QUERY_TYPE_QUICKSEARCH
								|| mSearchResultActivityViewModel.getSearchQueryConfiguration().getQueryConfigurationType() == QueryConfigurationType.QUERY_TYPE_TRADE);
			}
			if (mAddEntryButton != null) {
				mAddEntryButton.setVisible(addEntryAllowed);
			} else {
				if (addEntryAllowed) {
					mToolbarAddEntryButton.setVisibility(View.VISIBLE);
					// The drawable is tinted each time the button is shown, using the inherited
					// menu tint colour.
					mToolbarAddEntryButton.getDrawable().setTint(getMenuItemTintColor());
				} else {
					mToolbarAddEntryButton.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Collects the search context into intent extras: the trade for a trade query, or the
	 * quick-search trade, label and category for a quick search. It then adds coordinates for a
	 * location-based query, or else the address parts when an address exists. Requires a non-null
	 * query configuration.
	 */
	private void addMissingEntry() {

		Intent intent = new Intent();
		if (mSearchResultActivityViewModel.getSearchQueryConfiguration() instanceof TradeQueryConfiguration) {
			intent.putExtra("missingEntryTerm",
					((TradeQueryConfiguration) mSearchResultActivityViewModel.getSearchQueryConfiguration()).getTrade());
		} else if (mSearchResultActivityViewModel.getSearchQueryConfiguration() instanceof QuickSearchQueryConfiguration) {
			intent.putExtra("missingEntrySearchTrade",
					((QuickSearchQueryConfiguration) mSearchResultActivityViewModel.getSearchQueryConfiguration())
							.getSearchTrade());
			intent.putExtra("missingEntrySearchTradeLabel", mQuickSearchTradeLabel);
			intent.putExtra("missingEntryCategoryLabel", mQuickSearchCategory);
		}

		if (mSearchResultActivityViewModel.getSearchQueryConfiguration().isLocationBased()) {
			intent.putExtra("missingEntryLatitude", mSearchResultActivityViewModel
					.getSearchQueryConfiguration().getLocation().getLatitude());
			intent.putExtra("missingEntryLongitude", mSearchResultActivityViewModel
					.getSearchQueryConfiguration().getLocation().getLongitude());
		} else if (mSearchResultActivityViewModel.getSearchQueryConfiguration().getAddress() != null) {
			intent.putExtra("missingEntryCity", mSearchResultActivityViewModel
					.getSearchQueryConfiguration().getAddress().getCity());
			intent.putExtra("missingEntryStreet", mSearchResultActivityViewModel
					.getSearchQueryConfiguration().getAddress().getStreet());
			intent.putExtra("missingEntryStreetNumber", mSearchResultActivityViewModel
					.getSearchQueryConfiguration().getAddress().getStreetNumber());
		}

		if (getWeakReferenceForActivity().isActivityAccessible()) {

            if (DeviceUtils.useTabletLayout()) {
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                // On tablets the intent serves only to carry its extras, which become the
                // arguments of the dialog fragment.
                MissingEntryDialogFragment.newInstance(intent.getExtras()).show(ft, MISSING_ENTRY_DIALOG_FRAGMENT_TAG);
            } else {
                intent.setClass(getWeakReferenceForActivity().get(), MissingEntryActivity.class);
                getWeakReferenceForActivity().get().startActivity(intent);
            }

		}
		// Sent even when the activity was not accessible and nothing was opened.
		GoogleAnalyticsTracking.getInstance().sendGoogleTagEvent(
				"result_list",
				"element",
				"add-entry");
	}

	@Override
	public void onClickedItem(ResultListItemInterface item) {
		// A null item and view types other than ENTRY and MISSING_ENTRY are ignored.
		if (item != null) {
			if (item.getViewType() == ResultListAdapter.ItemViewType.ENTRY) {
				startDetailActivity(((EntrySearchResultListItem) item).getSearchResultItemEntry(), false);
			} else	if (item.getViewType() == ResultListAdapter.ItemViewType.MISSING_ENTRY) {
				addMissingEntry();
			}
		}
	}

	/**
	 * Bundles the entry, the query configuration, its location flag, the photo-upload flag, the
	 * optional trade label and the vertical banner data. The current search result goes into
	 * SearchResultHolder before the detail opens. The entry must be a SearchResultItemEntry or the
	 * cast fails.
	 */
	public void startDetailActivity(SearchResultItem entry, boolean launchPhotoUpload) {
		SearchResultItemEntry searchResultItemEntry = (SearchResultItemEntry) entry;
		LogWrapper.d(LOG_TAG, "startDetailActivity: entry = " + searchResultItemEntry.name.displayName);
		Bundle extras = new Bundle();
		extras.putParcelable("detailEntry", searchResultItemEntry);
		SearchResultHolder.setCurrentSearchResult(mSearchResultActivityViewModel.getCurrentAdapter().getSearchResult());
		extras.putBoolean("isLocationBased", mSearchResultActivityViewModel.getSearchQueryConfiguration().isLocationBased());
		extras.putParcelable("queryConfiguration", mSearchResultActivityViewModel.getSearchQueryConfiguration());
		extras.putBoolean("DetailActivity.LAUNCH_PHOTO_UPLOAD_ON_RESUME_INTENT_PARAM", launchPhotoUpload);
		if(mQuickSearchTradeLabel != null) {
			extras.putString("searchTradeLabel", mQuickSearchTradeLabel);
		}
		extras.putParcelable("verticalBannerData", mSearchResultActivityViewModel.getCurrentAdapter().getSearchResult().getVertical());

		if (DeviceUtils.useTabletLayout()) {
			// use detail fragment here
			FragmentTransaction transaction = getFragmentManager().beginTransaction();

			FragmentManager fragmentManager = getFragmentManager();
			Fragment f = fragmentManager.findFragmentByTag(DETAIL_FRAGMENT_TAG);
			// An open detail fragment is removed in its own committed transaction, and
			// popBackStack drops the back-stack entry that added it and hid this list. This keeps
			// at most one detail fragment and one such back-stack entry.
			if (f != null) {
				transaction.remove(f);
				transaction.commit();
				// start a new transaction
				transaction = getFragmentManager().beginTransaction();

				fragmentManager.popBackStack();
			} else {
				// The open-screen event is sent only when no detail was open, so switching between
				// entries on a tablet does not count as a new screen.
				GoogleAnalyticsTracking.getInstance().sendGoogleTagOpenScreenEvent(
						"result_list/detail");
			}

			DetailListFragment detailListFragment = new DetailListFragment();
			detailListFragment.setArguments(extras);

			// hide this element, the detail fragment is shown in the tablet
			// layout
			transaction.hide(this);
			transaction.add(getContainerId(), detailListFragment, DETAIL_FRAGMENT_TAG);
			// With the back-stack entry, pressing Back removes the detail and shows this list
			// again.
			transaction.addToBackStack(null);
			transaction.commit();
		} else {
			// use detail activity view on handsets
			GoogleAnalyticsTracking.getInstance().sendGoogleTagOpenScreenEvent(
					"result_list/detail");
			if (getWeakReferenceForActivity().isActivityAccessible()) {
				Intent intent = new Intent();
				intent.setClass(getWeakReferenceForActivity().get(), DetailActivity.class);
				intent.putExtras(extras);
				// Started for a result with the request code above, so the outcome comes back to
				// the activity's onActivityResult.
				getWeakReferenceForActivity().get().startActivityForResult(intent, DETAIL_ACTIVITY_REQUEST_CODE);
			}
		}
	}

	@Override
	protected void sendGoogleAnalyticsEventOnNewRequestStarted() {
		GoogleAnalyticsTracking.getInstance().sendGoogleTagEvent(
				"result_list",
				"element",
				"more_result");
	}

	@Override
	protected void onViewModelChanged() {
		super.onViewModelChanged();
		if (getWeakReferenceForActivity().isActivityAccessible()) {
			getWeakReferenceForActivity().get().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (DeviceUtils.useTabletLayout()) {
						if (getFragmentManager().getBackStackEntryCount() > 0) {
							FragmentManager.BackStackEntry backStackEntry = getFragmentManager().getBackStackEntryAt(0);
							if (backStackEntry != null) {
								// Popping inclusively up to the first back-stack entry clears the
								// whole back stack, so the list is shown again for the new data.
								getFragmentManager().popBackStack(backStackEntry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
							}
						}
					}

					if (mSearchResultActivityViewModel.getSearchQueryConfiguration() instanceof TradeQueryConfiguration) {

						// The trade is stored as a user suggestion only when a non-fuzzy result
						// came back with entries.
						if ((mSearchResultActivityViewModel.getCurrentAdapter().getEntryCount() > 0)
								&& mSearchResultActivityViewModel.getCurrentAdapter().getSearchResult() != null
								&& !((SearchResult) mSearchResultActivityViewModel.getCurrentAdapter().getSearchResult())
								.isFuzzy()) {
							SuggestManager.getInstance().storeUserSuggest(
									"trade",
									((TradeQueryConfiguration) mSearchResultActivityViewModel
											.getSearchQueryConfiguration()).getTrade());
						}
					}
					if (mSearchResultActivityViewModel.getSearchQueryConfiguration() instanceof InverseQueryConfiguration
							&& mSearchResultActivityViewModel.getCurrentAdapter().getEntryCount() == 1 && !mOnlyEntryOpened) {
						mOnlyEntryOpened = true;

						//auto-select first item
						mStandardResultList.performItemClick(mStandardResultList, 0,
								mStandardResultList.getItemIdAtPosition(0));

						//on tablet open detail on autoselection
						if(DeviceUtils.useTabletLayout()){
							mStandardResultList.performItemClick(mStandardResultList, 0,
									mStandardResultList.getItemIdAtPosition(0));
						}

					}
				}
			});
		}
	}

	@Override
	protected void showErrorMessageOnSearchQueryErrorWithouAnyResults(String errorMessage, final int errorCode) {
		if (errorCode / 100 == GRISU_NO_HITS_ERROR_CODE_PREFIX) {
			GoogleAnalyticsTracking.getInstance().sendGoogleTagEvent("result_list",
					"search", "no_result");
			String searchTerm = null;
			// Trade uses the trade, a person query uses first and last name, a reverse lookup uses
			// the phone number and a quick search uses the trade label; for any other type
			// searchTerm stays null.
			if (mSearchResultActivityViewModel.getSearchQueryConfiguration().getQueryConfigurationType() == QueryConfigurationType.QUERY_TYPE_TRADE) {
				searchTerm = ((TradeQueryConfiguration) mSearchResultActivityViewModel.getSearchQueryConfiguration())
						.getTrade();
			} else if (mSearchResultActivityViewModel.getSearchQueryConfiguration().getQueryConfigurationType() == QueryConfigurationType.QUERY_TYPE_PERSON) {
				String firstName = ((PersonQueryConfiguration) mSearchResultActivityViewModel
						.getSearchQueryConfiguration()).getForename();
				String lastName = ((PersonQueryConfiguration) mSearchResultActivityViewModel
						.getSearchQueryConfiguration()).getLastname();
				// Each name is trimmed and checked for blankness: forename " Anna " with an empty
				// last name gives "Anna", and both present give "Anna Smith".
				if (!StringUtils.isNullOrEmpty(firstName, true) && !StringUtils.isNullOrEmpty(lastName, true)) {
					searchTerm = firstName.trim() + " " + lastName.trim();
				} else if (!StringUtils.isNullOrEmpty(firstName, true)) {
					searchTerm = firstName.trim();
				} else if (!StringUtils.isNullOrEmpty(lastName, true)) {
					searchTerm = lastName.trim();
				} else {
					/*
					 * nothing to be done here
					 */
				}
			} else if (mSearchResultActivityViewModel.getSearchQueryConfiguration().getQueryConfigurationType() == QueryConfigurationType.QUERY_TYPE_INVERSE) {
				searchTerm = ((InverseQueryConfiguration) mSearchResultActivityViewModel.getSearchQueryConfiguration())
						.getPhoneNumber();
			} else if (mSearchResultActivityViewModel.getSearchQueryConfiguration().getQueryConfigurationType() == QueryConfigurationType.QUERY_TYPE_QUICKSEARCH) {
				searchTerm = mQuickSearchTradeLabel;
			} else {
				/*
				 * nothing to be done here
				 */
			}

			// Without a usable term, the errorMessage passed in is shown as it is.
			if (!StringUtils.isNullOrEmpty(searchTerm, true)) {
				// A location takes precedence over an address, and an address counts only when its
				// city is not blank.
				if (mSearchResultActivityViewModel.getSearchQueryConfiguration().getLocation() != null) {
					errorMessage = getString(R.string.result_list_no_results_prefix) + " " + searchTerm
							+ " " + getString(R.string.result_list_no_results_at_location_middle) + " "
							+ getString(R.string.result_list_no_results_suffix);
				} else if (mSearchResultActivityViewModel.getSearchQueryConfiguration().getAddress() != null
						&& !StringUtils.isNullOrEmpty(mSearchResultActivityViewModel.getSearchQueryConfiguration()
								.getAddress().getCity(), true)) {
					errorMessage = getString(R.string.result_list_no_results_prefix) + " " + searchTerm
							+ " " + getString(R.string.result_list_no_results_at_address_middle) + " "
							+ mSearchResultActivityViewModel.getSearchQueryConfiguration().getAddress().getCity() + " "
							+ getString(R.string.result_list_no_results_suffix);
				} else {
					errorMessage = getString(R.string.result_list_no_results_prefix) + " " + searchTerm
							+ " " + getString(R.string.result_list_no_results_suffix);
				}
			}
			mSearchResultActivityViewModel.getCurrentAdapter().showErrorMessage(errorMessage);
			if (mSearchResultActivityViewModel.getSearchQueryConfiguration() != null
					&& (mSearchResultActivityViewModel.getSearchQueryConfiguration().getQueryConfigurationType() == QueryConfigurationType.QUERY_TYPE_QUICKSEARCH
							|| mSearchResultActivityViewModel.getSearchQueryConfiguration().getQueryConfigurationType() == QueryConfigurationType.QUERY_TYPE_TRADE)) {
					// For quick-search and trade queries, the adapter is given a null entry list
					// and refreshed after the message is set.
					mSearchResultActivityViewModel.getCurrentAdapter().addEntriesToItemList(null, false);
					mSearchResultActivityViewModel.getCurrentAdapter().notifyDataSetChanged();
			}
		} else {
			mSearchResultActivityViewModel.getCurrentAdapter().showErrorMessage(errorMessage);

		}

	}

	@Override
	public BaseAdapter createNewAdapter() {
		// The map button's size goes to the adapter, or -1 when there is no map button.
		return new EntrySearchResultListAdapter(getWeakReferenceForActivity(),
				mSearchResultActivityViewModel.getSearchQueryConfiguration(),
				(getSwitchToMapButton() != null) ? getSwitchToMapButton().getSize() : -1);
	}

	@Override
	protected Class getSearchQueryClass() {
		// The query class used for this list's search requests.
		return StandardSearchQuery.class;
	}

	@Override
	protected SortType getAlternativeSortType() {
		SortType ret = null;
		QueryConfigurationType type = mSearchResultActivityViewModel.getSearchQueryConfiguration().getQueryConfigurationType();
		if (type != null && type != QueryConfigurationType.QUERY_TYPE_INVERSE
				&& type != QueryConfigurationType.QUERY_TYPE_PERSON
				&& (QueryConfigurationType.QUERY_TYPE_QUICKSEARCH != type || mIsQuickSearchResultSortable)) {
			ret = SortType.ENTRY_RATING;
		}
		return ret;
	}

	@Override
	public void onMapFragmentInfoWindowClicked(SearchResultItem item) {
		// Same as a list click without photo upload, but with its own map open-screen event.
		GoogleAnalyticsTracking.getInstance().sendGoogleTagOpenScreenEvent(
				"result_map/detail");
		startDetailActivity(item, false);
	}


	/**
	 * Registered on the application context through LocalBroadcastManager, so only broadcasts sent
	 * within this process reach it.
	 */
	private void registerOpenDetailViewAndStartPhotoUploadBroadcastReceiver() {
		IntentFilter intentFilterOpenDetailViewAndStartPhotoUpload = new IntentFilter();
		intentFilterOpenDetailViewAndStartPhotoUpload.addAction(ACTION_OPEN_DETAIL_VIEW_AND_START_PHOTO_UPLOAD);
		mOpenDetailViewAndStartPhotoUploadBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, final Intent intent) {
				LogWrapper.d(LOG_TAG, "mOpenDetailViewAndStartPhotoUploadBroadcastReceiver...");
				SearchResultItemEntry entry = intent.getParcelableExtra(ACTION_OPEN_DETAIL_VIEW_AND_START_PHOTO_UPLOAD_ITEM_INTENT_PARAM);
				// On tablets the matching list item is selected and scrolled into view first, so
				// the list highlights the entry whose detail opens beside it.
				if (DeviceUtils.useTabletLayout()) {
					SelectableSearchResultListItemInterface item = (SelectableSearchResultListItemInterface) mSearchResultActivityViewModel.getCurrentAdapter().getResultListItemForSearchResultItem(entry);
					selectItemAndScroll(item);
				}
				// True makes the detail start the photo upload when it resumes.
				startDetailActivity(entry, true);
			}
		};
		LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext())
							 .registerReceiver(mOpenDetailViewAndStartPhotoUploadBroadcastReceiver, intentFilterOpenDetailViewAndStartPhotoUpload);
	}

	private void unregisterOpenDetailViewAndStartPhotoUploadBroadcastReceiver() {
		// The null check covers the case where registration never happened.
		if (mOpenDetailViewAndStartPhotoUploadBroadcastReceiver != null) {
			LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext())
								 .unregisterReceiver(mOpenDetailViewAndStartPhotoUploadBroadcastReceiver);
		}
	}

    @Override
    protected int getMapButtonVisibility() {
		// Visible only when Play services are available and the current result contains items with
		// a location; a missing adapter or result hides the button.
		return (DeviceUtils.isGooglePlayServiceAvailable() && mSearchResultActivityViewModel.getCurrentAdapter() != null
				&& mSearchResultActivityViewModel.getCurrentAdapter().getSearchResult() != null
				&& mSearchResultActivityViewModel.getCurrentAdapter().getSearchResult().hasLocationItems() ? View.VISIBLE
				: View.GONE);
    }
}
