/*
 * Shows three search forms behind tabs (trade, person and reverse number lookup), checks the form
 * of the selected tab when the search button is pressed, and turns it into a query configuration
 * that is handed to the result activity. The reverse lookup starts at once, while trade and person
 * searches first need a place: a one-off device location fix, the stored address, or a network
 * address query whose several matches go to a selection screen that broadcasts the chosen address
 * back. The selected tab position drives every branch, and addressQuery and loadingAnimation are
 * shared between the click handler, the asynchronous callbacks and the cancel path. The receiver
 * is registered in onCreate, views are bound in onCreateView, tabs, dialog and saved state are set
 * up in onActivityCreated, and onDestroy cancels pending work and unregisters.
 */
package de.lanteto.android.metasearch;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.BaseFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.app.LantetoApplication;
import de.lanteto.android.data.Address;
import de.lanteto.android.location.AddressForm;
import de.lanteto.android.location.AddressSelectionActivity;
import de.lanteto.android.location.AddressSelectionDialogFragment;
import de.lanteto.android.location.EnteredUserLocation;
import de.lanteto.android.location.NewLocationHelper;
import de.lanteto.android.missingentry.MissingEntryDialogFragment;
import de.lanteto.android.net.QueryConfiguration;
import de.lanteto.android.net.address.AddressQuery;
import de.lanteto.android.net.address.AddressQueryConfiguration;
import de.lanteto.android.net.address.OnAddressQueryFinishedListener;
import de.lanteto.android.net.search.InverseQueryConfiguration;
import de.lanteto.android.net.search.PersonQueryConfiguration;
import de.lanteto.android.net.search.SearchQueryConfiguration;
import de.lanteto.android.net.search.TradeQueryConfiguration;
import de.lanteto.android.searchresult.EntrySearchResultActivity;
import de.lanteto.android.suggest.SuggestManager;
import de.lanteto.android.tracking.GoogleAnalyticsTracking;
import de.lanteto.android.utils.DeviceUtils;
import de.lanteto.android.utils.DialogUtils;
import de.lanteto.android.utils.LogWrapper;
import de.lanteto.android.utils.Preferences;
import de.lanteto.android.utils.TextUtils;
import de.lanteto.android.widget.ClearableAutoCompleteTextView;
import de.lanteto.android.widget.ClearableEditText;

import java.util.ArrayList;

/**
 * Acts as its own listener for tab changes, the search button, address query results, location
 * fixes and cancelling the progress dialog, so all of these callbacks share the fields below.
 */
public class MetaSearchFragment extends BaseFragment implements TabLayout.OnTabSelectedListener,
		View.OnClickListener, OnAddressQueryFinishedListener, NewLocationHelper.OnLocationChangeListener,
		DialogInterface.OnCancelListener {

	public static final String ACTION_ON_TAB_SELECTED = "de.lanteto.android.ACTION_ON_TAB_SELECTED";

	private static final String LOG_TAG = MetaSearchFragment.class.getSimpleName();

	/**
	 * Used both as the filter of the address receiver and as the action passed to the selection
	 * screens, so the two always match.
	 */
	private static final String BROADCAST_RECEIVER_ACTION_ADDRESS_SELECTED = "MetaSearchFragment.BROADCAST_RECEIVER_ACTION_ADDRESS_SELECTED";
    private static final String MISSING_ENTRY_DIALOG_FRAGMENT_TAG = "MetaSearchFragment.MISSING_ENTRY_DIALOG_FRAGMENT_TAG";

    /**
     * Keys for the form contents and selected tab kept across recreation; written in
     * onSaveInstanceState and read in onActivityCreated.
     */
    private static final String INSTANCE_BUNDLE_KEY_TAB_INDEX = "selectedTab";
    private static final String INSTANCE_BUNDLE_KEY_TRADE_CONTENT = "trade";
    private static final String INSTANCE_BUNDLE_KEY_FORENAME_CONTENT = "forename";
    private static final String INSTANCE_BUNDLE_KEY_LASTNAME_CONTENT = "lastname";
    private static final String INSTANCE_BUNDLE_KEY_NUMBER_CONTENT = "phonenumber";

	/**
	 * These positions follow the order in which createActionBar adds the tabs; changing that order
	 * means changing these values.
	 */
	private static final int TAB_INDEX_TRADE = 0;
    private static final int TAB_INDEX_PERSON = 1;
    private static final int TAB_INDEX_INVERSE = 2;

    private Button mMissingEntryButton;
	private ClearableAutoCompleteTextView tradeInput;
	private ClearableAutoCompleteTextView firstNameInput;
	private ClearableAutoCompleteTextView lastNameInput;
	private ClearableEditText numberInput;
	private AddressForm mAddressForm;
	private View businessForm;
	private View personForm;
	private View inverseForm;

    // Broadcast receiver for receiving callbacks when a particular address is selected.
    private BroadcastReceiver mOnAddressSelectedBroadcastReceiver;

    private Activity mFragmentActivity;

    /**
     * Tab position at the last search click, read only by onDestroy for the cancelled event; stays
     * 0 (trade) if search was never pressed.
     */
    private int mSelectedTabIndex = 0;

	private ProgressDialog loadingAnimation;
	/**
	 * At most one address lookup is kept here; it is cancelled before a new one starts and cleared
	 * on result, error, cancel and destroy.
	 */
	private AddressQuery addressQuery = null;

    /**
     * Set once a real search is dispatched; while false, onDestroy reports the screen as left
     * without searching.
     */
    private boolean searchConducted = false;

	public static MetaSearchFragment newInstance() {
		return new MetaSearchFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // The receiver is registered here and removed in onDestroy, so it lives on the application
        // context beyond the fragment's views.
        registerOnAddressSelectedBroadcastReceiver();
	}

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The context must be an Activity, otherwise this cast throws ClassCastException.
        mFragmentActivity = (Activity) context;
    }

    /**
	 * Adds the search tabs to the tab layout
	 */
	private void createActionBar() {
		// Without a tab layout no tabs exist, and validateInput then always fails, so no search
		// can run.
		TabLayout tabLayout = getTabLayout();
		if (tabLayout != null) {
			Resources res = getResources();
            tabLayout.addTab(tabLayout.newTab().setText(res.getString(R.string.metasearch_tab_business_label)));
            tabLayout.addTab(tabLayout.newTab().setText(res.getString(R.string.metasearch_tab_person_label)));
            tabLayout.addTab(tabLayout.newTab().setText(res.getString(R.string.metasearch_tab_inverse_label)));
            // Attached only after the three tabs exist, so any selection made while adding them
            // does not reach onTabSelected.
            tabLayout.setOnTabSelectedListener(this);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = null;

		// On tablets the inflater is cloned into a themed context so the tablet layout picks up
		// its own style.
		if (DeviceUtils.useTabletLayout()) {
			ContextThemeWrapper ctw = new ContextThemeWrapper(
					getWeakReferenceForActivity().get(),
					R.style.MetaSearchFragmentTheme_Tablet);
			LayoutInflater localInflater = inflater.cloneInContext(ctw);
			v = localInflater.inflate(R.layout.metasearch_fragment_layout_tablet, container, false);
		} else {
			v = inflater.inflate(R.layout.metasearch_fragment_layout, null);
		}

		// The same padding dimension is counted twice in getMinimumHeight, once for each side.
		final int PADDING = (int) getResources().getDimension(R.dimen.lanteto_default_padding);
		v.setPadding(PADDING, PADDING, PADDING, PADDING);

        // Missing entry button
        mMissingEntryButton = (Button) v.findViewById(R.id.metasearch_fragment_layout_missing_entry_button);
        // The missing entry button is optional in the layouts, so it is only set up when found.
        if (mMissingEntryButton != null) {
            mMissingEntryButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextUtils.getOverallTextSize());
            mMissingEntryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Show the dialog for missing entry
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    final MissingEntryDialogFragment newEntryDialog = MissingEntryDialogFragment.newInstance(null);
                    newEntryDialog.show(ft, MISSING_ENTRY_DIALOG_FRAGMENT_TAG);
                }
            });
        }

        // These three containers are switched between visible and gone by manageFormsForTab.
        businessForm = v.findViewById(R.id.metasearch_fragment_layout_business_form);
		personForm = v.findViewById(R.id.metasearch_fragment_layout_person_form);
		inverseForm = v.findViewById(R.id.metasearch_fragment_layout_inverse_form);

		mAddressForm = (AddressForm) v.findViewById(R.id.metasearch_fragment_layout_address_form);

		// The four inputs and the search button are used without null checks, so both layouts must
		// contain them.
		tradeInput = (ClearableAutoCompleteTextView) v
				.findViewById(R.id.metasearch_fragment_layout_trade_input);
		tradeInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextUtils.getOverallTextSize());
		firstNameInput = (ClearableAutoCompleteTextView) v
				.findViewById(R.id.metasearch_fragment_layout_forename_input);
		firstNameInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextUtils.getOverallTextSize());
		lastNameInput = (ClearableAutoCompleteTextView) v
				.findViewById(R.id.metasearch_fragment_layout_lastname_input);
		lastNameInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextUtils.getOverallTextSize());
		numberInput = (ClearableEditText) v
				.findViewById(R.id.metasearch_fragment_layout_number_input);
		numberInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextUtils.getOverallTextSize());

		Button searchButton = (Button) v
				.findViewById(R.id.metasearch_fragment_layout_search_button);
		searchButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextUtils.getOverallTextSize());
		// The search button is handled by this fragment's onClick, which validates and dispatches
		// the search.
		searchButton.setOnClickListener(this);

		return v;
	}

	@Override
	public String getTitle() {
		return "Suche";
	}

	/**
	 * Height is the address form minimum plus one input row plus top and bottom padding. Example
	 * on a tablet with a form minimum of 300 and padding 16: 300 + 150 + 32 = 482. If the activity
	 * is not accessible only the address form height is returned.
	 */
	public static int getMinimumHeight(BaseFragmentActivityWeakReference baseFragmentActivityWeakReference) {

		int height = 0;

		height = AddressForm.getMinimumHeight(baseFragmentActivityWeakReference);

		if (baseFragmentActivityWeakReference.isActivityAccessible()) {

			if (DeviceUtils.useTabletLayout()) {
				// Half the form height, rounded up, stands in for the input row: 301 gives 150.5,
				// ceil gives 151, and the compound assignment casts the sum back to int.
				height += Math.ceil(height / 2d);
			} else {
				ClearableAutoCompleteTextView tv = new ClearableAutoCompleteTextView(
						baseFragmentActivityWeakReference.get());
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextUtils.getOverallTextSize());
				// Measuring with 0 for both specs is UNSPECIFIED mode, so the view reports its
				// natural height for the set text size.
				tv.measure(0, 0);
				height += tv.getMeasuredHeight();
			}

			// The cast applies to the dimension before doubling, so 16.5 becomes 16 and then 32.
			height += (int) baseFragmentActivityWeakReference.get().getResources().getDimension(
					R.dimen.lanteto_default_padding) * 2;

		}

		return height;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// initialize action bar
		createActionBar();

		// Cancelling the dialog calls onCancel, which stops any pending address or location
		// request.
		loadingAnimation = new ProgressDialog(getWeakReferenceForActivity().get());
		loadingAnimation.setCancelable(true);
		loadingAnimation.setOnCancelListener(this);

		// restore state
		if (savedInstanceState != null) {
			// Each field is restored only when its key is present, leaving the inflated default
			// otherwise.
			String tmp = savedInstanceState.getString(INSTANCE_BUNDLE_KEY_TRADE_CONTENT);
			if (tmp != null) {
				tradeInput.setText(tmp);
			}
			tmp = savedInstanceState.getString(INSTANCE_BUNDLE_KEY_FORENAME_CONTENT);
			if (tmp != null) {
				firstNameInput.setText(tmp);
			}
			tmp = savedInstanceState.getString(INSTANCE_BUNDLE_KEY_LASTNAME_CONTENT);
			if (tmp != null) {
				lastNameInput.setText(tmp);
			}
			tmp = savedInstanceState.getString(INSTANCE_BUNDLE_KEY_NUMBER_CONTENT);
			if (tmp != null) {
				numberInput.setText(tmp);
			}

			// getInt returns 0 (trade) if no index was stored, which happens when the tab layout
			// was missing at save time.
			int tabIndex = savedInstanceState.getInt(INSTANCE_BUNDLE_KEY_TAB_INDEX);

			TabLayout tabLayout = getTabLayout();
			if (tabLayout != null) {
				TabLayout.Tab tab = tabLayout.getTabAt(tabIndex);
				tab.select();
			}

			// Called directly because selecting the tab that is already selected reports a
			// reselect, not a select, and the forms would not be updated.
			manageFormsForTab(tabIndex);

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the address form from the shared entered location, which the address selection
		// path may have changed while this screen was hidden.
		mAddressForm.updateViewsToEnteredUserLocation();
	}

	/**
	 * Manipulate the user interface according to currently selected Navigation Tab
	 * @param tabIndex index of the currently selected tab
	 */
	private void manageFormsForTab(int tabIndex) {
		// Tab callbacks can arrive before the views are bound; without them there is nothing to
		// switch.
		if (businessForm == null)
			return;

		if (tabIndex == TAB_INDEX_TRADE) {
			businessForm.setVisibility(View.VISIBLE);
			personForm.setVisibility(View.GONE);
			inverseForm.setVisibility(View.GONE);
			mAddressForm.setVisibility(View.VISIBLE);
			// Each branch shows one form and reports a screen-open event for that tab; any other
			// index changes nothing.
			GoogleAnalyticsTracking.getInstance().sendGoogleTagOpenScreenEvent("search/trade");
		} else if (tabIndex == TAB_INDEX_PERSON) {
			personForm.setVisibility(View.VISIBLE);
			businessForm.setVisibility(View.GONE);
			inverseForm.setVisibility(View.GONE);
			mAddressForm.setVisibility(View.VISIBLE);
			GoogleAnalyticsTracking.getInstance().sendGoogleTagOpenScreenEvent("search/person");
		} else if (tabIndex == TAB_INDEX_INVERSE) {
			inverseForm.setVisibility(View.VISIBLE);
			businessForm.setVisibility(View.GONE);
			personForm.setVisibility(View.GONE);
			// INVISIBLE keeps the address form's space, so the layout does not shift when moving
			// to the reverse lookup, which needs no address.
			mAddressForm.setVisibility(View.INVISIBLE);
			GoogleAnalyticsTracking.getInstance().sendGoogleTagOpenScreenEvent("search/inverse");
		}
	}

    /**
     * Verify if input fields contain adequate amount of data.
     * Invoked, when user presses search button.
     */
    private boolean validateInput() {

		boolean result = false;
		// With no tab layout there is no selected tab, so the input counts as invalid.
		if (getTabLayout() == null) {
			return result;
		}
		final int tabIndex = getTabLayout().getSelectedTabPosition();

		// Text is trimmed, so whitespace-only input fails. The person tab passes if either name
		// has text, e.g. a blank first name with last name "X".
		if (tabIndex == TAB_INDEX_TRADE) {
			Editable trade = tradeInput.getText();
			if (trade != null && trade.toString().trim().length() > 0) {
				result = true;
			} else {
				result = false;
			}
		} else if (tabIndex == TAB_INDEX_PERSON) {
			Editable first = firstNameInput.getText();
			Editable last = lastNameInput.getText();
			if ((first != null && first.toString().trim().length() > 0)
					|| (last != null && last.toString().trim().length() > 0)) {
				result = true;
			} else {
				result = false;
			}
		} else if (tabIndex == TAB_INDEX_INVERSE) {
			Editable num = numberInput.getText();
			if (num != null && num.toString().trim().length() > 0) {
				result = true;
			} else {
				result = false;
			}
		}

		return result;
	}

	/**
	 * Shows the message matching the selected tab; without a tab layout nothing is shown.
	 */
	private void showInvalidFormMessage() {
        if (getTabLayout() == null) {
            return;
		}

        final int tabIndex = getTabLayout().getSelectedTabPosition();

        if (tabIndex == TAB_INDEX_TRADE) {
            DialogUtils.showDialog(getWeakReferenceForActivity(), null, getString(R.string.metasearch_trade_form_invalid));
        } else if (tabIndex == TAB_INDEX_PERSON) {
            DialogUtils.showDialog(getWeakReferenceForActivity(), null, getString(R.string.metasearch_person_form_invalid));
        } else if (tabIndex == TAB_INDEX_INVERSE) {
            DialogUtils.showDialog(getWeakReferenceForActivity(), null, getString(R.string.metasearch_inverse_form_invalid));
        }

	}

	/**
	 * Starts the search with the given parameters, assuming the search is not location based
	 * 
	 * @param address
	 */
	private void startSearch(Address address) {
        // A null address is allowed; the query is then built with a null address and nothing is
        // stored.
        LogWrapper.d(LOG_TAG, "startSearch: " + address);

		if (address != null) {
			// Store city in suggestions for easier access
			SuggestManager suggestManager = SuggestManager.getInstance();
			// The city is saved as a user suggestion under "city", and the address is written back
			// into the form.
			suggestManager.storeUserSuggest("city", address.getCity());
			mAddressForm.setAddress(address);
		}

		// Holds a trade or person configuration; on the reverse tab it stays null and no search
		// starts, since onClick handles that tab itself.
		SearchQueryConfiguration tradeQueryConfiguration = null;
		if (getTabLayout() != null) {
			if (getTabLayout().getSelectedTabPosition() == TAB_INDEX_TRADE) {
				tradeQueryConfiguration = new TradeQueryConfiguration(address, tradeInput.getText()
						.toString());
			} else if (getTabLayout().getSelectedTabPosition() == TAB_INDEX_PERSON) {
				Editable first = firstNameInput.getText();
				Editable last = lastNameInput.getText();
				// Each name goes in as null when its Editable is null, so the configuration
				// receives null rather than an empty string.
				tradeQueryConfiguration = new PersonQueryConfiguration(address, first != null ? first.toString() : null, last != null ? last.toString()
						: null);
			}
		}

		if (tradeQueryConfiguration != null) {
			startSearch(tradeQueryConfiguration);
		}
	}

	/**
	 * Starts the search with the given parameters, assuming the search is already location based
	 * so we can ignore the address.
	 *
	 * @param location
	 */
	private void startSearch(Location location) {
        // Same choice as the address variant, but the configuration is built from the device
        // location fix.
        SearchQueryConfiguration searchQueryConfiguration = null;
		if (getTabLayout() != null) {
			if (getTabLayout().getSelectedTabPosition() == TAB_INDEX_TRADE) {
				searchQueryConfiguration = new TradeQueryConfiguration(location, tradeInput.getText().toString());
			} else if (getTabLayout().getSelectedTabPosition() ==  TAB_INDEX_PERSON) {
				Editable first = firstNameInput.getText();
				Editable last = lastNameInput.getText();
                searchQueryConfiguration = new PersonQueryConfiguration(location, first != null ? first.toString() : null, last != null ? last.toString() : null);
			}
		}

		if (searchQueryConfiguration != null) {
			startSearch(searchQueryConfiguration);
		}
	}

	/**
	 * Starts the search activity with the configured parameters.
	 */
	private void startSearch(SearchQueryConfiguration queryConfiguration) {
        // A trade search whose text is exactly "#debug#" only turns on the debug preference and
        // returns: no analytics, searchConducted stays false and no result screen opens.
        LogWrapper.d(LOG_TAG, "startSearch");

		// check if the user wants to enable the debug mode
		if (queryConfiguration instanceof TradeQueryConfiguration &&
				"#debug#".equals(((TradeQueryConfiguration) queryConfiguration).getTrade())) {
			Preferences.getInstance().setBoolean("Preferences.DEBUG_ENABLED", true);
			return;
		}

        // One analytics event per query type, tagged with whether the query is location based.
        if (queryConfiguration.getQueryConfigurationType() == QueryConfiguration.QueryConfigurationType.QUERY_TYPE_TRADE) {
            GoogleAnalyticsTracking.getInstance().sendGoogleTagEvent("search/trade", "search", "trade", queryConfiguration.isLocationBased());
        } else if (queryConfiguration.getQueryConfigurationType() == QueryConfiguration.QueryConfigurationType.QUERY_TYPE_PERSON) {
            GoogleAnalyticsTracking.getInstance().sendGoogleTagEvent("search/person", "search", "person", queryConfiguration.isLocationBased());
        } else if (queryConfiguration.getQueryConfigurationType() == QueryConfiguration.QueryConfigurationType.QUERY_TYPE_INVERSE) {
            GoogleAnalyticsTracking.getInstance().sendGoogleTagEvent("search/inverse", "search", "inverse", queryConfiguration.isLocationBased());
        }

        // Set before the activity check, so a search counts as conducted even when the result
        // screen cannot be opened.
        searchConducted = true;

		if (getWeakReferenceForActivity().isActivityAccessible()) {
			Intent intent = new Intent(getWeakReferenceForActivity().get(), EntrySearchResultActivity.class);
			// This extra key must match what EntrySearchResultActivity reads to get its query.
			intent.putExtra("SearchResultActivityQueryConfiguration", queryConfiguration);
			getWeakReferenceForActivity().get().startActivity(intent);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
        // The form text is always saved; the tab index only when the tab layout exists.
        super.onSaveInstanceState(outState);
        // Save the form contents, so that we can restore them later
        outState.putString(INSTANCE_BUNDLE_KEY_TRADE_CONTENT, tradeInput.getText().toString());
        outState.putString(INSTANCE_BUNDLE_KEY_FORENAME_CONTENT, firstNameInput.getText().toString());
        outState.putString(INSTANCE_BUNDLE_KEY_LASTNAME_CONTENT, lastNameInput.getText().toString());
        outState.putString(INSTANCE_BUNDLE_KEY_NUMBER_CONTENT, numberInput.getText().toString());

        if (getTabLayout() != null) {
			int tabIndex = getTabLayout().getSelectedTabPosition();
            LogWrapper.d(LOG_TAG, "tab index to store: " + tabIndex);
            outState.putInt(INSTANCE_BUNDLE_KEY_TAB_INDEX, tabIndex);
		}
	}

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

	@Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Only selection changes the forms; reselect and unselect are ignored.
        manageFormsForTab(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
	public void onClick(View v) {
        // Invalid input stops here with a message. Otherwise the reverse tab searches at once, and
        // trade and person go through location fix, cached address or address lookup, whose
        // callbacks finish the search.
        LogWrapper.d(LOG_TAG, "onClick: " + v);

		// if form entries are not valid, show user what information should be entered
		if (!validateInput()) {
			showInvalidFormMessage();
			return;
		}

        LogWrapper.d(LOG_TAG, "onClick: 1");

		if (getTabLayout() != null) {
			// Remembered for the cancelled event sent from onDestroy.
			mSelectedTabIndex = getTabLayout().getSelectedTabPosition();
		}

		// The reverse lookup needs no address or location, so it skips all resolving.
		if (getTabLayout() != null && getTabLayout().getSelectedTabPosition() == TAB_INDEX_INVERSE) {
            LogWrapper.d(LOG_TAG, "onClick: 2");

			InverseQueryConfiguration inverseQueryConfiguration = new InverseQueryConfiguration(
					numberInput.getText().toString());
			startSearch(inverseQueryConfiguration);
		} else {
            LogWrapper.d(LOG_TAG, "onClick: 3");

			// If GPS is used we don't need any address
			if (EnteredUserLocation.getInstance().useCurrentLocation()) {
				if (getWeakReferenceForActivity().isActivityAccessible()) {
					loadingAnimation.setMessage(getString(R.string.progress_dialog_gps));
					loadingAnimation.show();
				}
				// Asks for one high-accuracy fix; the answer comes back through onLocationChanged
				// or onLocationError, and onCancel or onDestroy withdraw the request.
				NewLocationHelper.getInstance().requestLocation(getWeakReferenceForActivity(),
						this, NewLocationHelper.ACCURACY_CRITERIA_HIGH_PREFERRED, -1L, NewLocationHelper.LOCATION_DATA_DELIVERED_ONCE);
			}
			else {
				// Otherwise we have to resolve the address to start the search because the
				// lat/long values are needed.
				if (EnteredUserLocation.getInstance().getAddress() != null &&
					!EnteredUserLocation.getInstance().getForceNewAddressResolveRequest()) {

					// A previously resolved address is reused unless a forced re-resolve has been
					// flagged.
					startSearch(EnteredUserLocation.getInstance().getAddress());

				} else {

					// Cancels an earlier lookup so only the newest one reports back.
					if (addressQuery != null) {
						addressQuery.cancelQuery();
					}

					if (getWeakReferenceForActivity().isActivityAccessible()) {
						loadingAnimation.setMessage(getString(R.string.progress_dialog_network));
						loadingAnimation.show();
					}

					// Built from the city, street and house number held by the shared entered
					// location.
					AddressQueryConfiguration config = new AddressQueryConfiguration(
							EnteredUserLocation.getInstance().getCity(),
						    EnteredUserLocation.getInstance().getStreet(),
							EnteredUserLocation.getInstance().getStreetNumber());
					// Results come back through onAddressQueryFinished or onAddressQueryError,
					// which switch to the UI thread.
					addressQuery = new AddressQuery(config, this);
					addressQuery.start();
				}
			}
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// The user dismissed the progress dialog, so both pending requests are withdrawn and no
		// search follows.
		if (addressQuery != null) {
			addressQuery.cancelQuery();
			addressQuery = null;
		}

		NewLocationHelper.getInstance().cancelRequest(this);
	}

	@Override
	public void onAddressQueryFinished(final ArrayList<Address> addresses) {

		// May be called off the UI thread, so the work is posted to the activity; if the activity
		// is gone the result is dropped. The address receiver also calls this with a one-element
		// list.
		if (getWeakReferenceForActivity().isActivityAccessible()) {
			getWeakReferenceForActivity().get().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					loadingAnimation.dismiss();
					addressQuery = null;

					// if there is only one address, we don't have to sort them out
					// in this case we can simply start the search with this address
					if (addresses.size() == 1) {
						EnteredUserLocation.getInstance().setAddress(addresses.get(0));
						mAddressForm.setAddress(EnteredUserLocation.getInstance().getAddress());
						startSearch(addresses.get(0));
					} else {

						// Tablets get a dialog fragment, phones a full activity; both receive the
						// broadcast action used to report the pick.
						if (DeviceUtils.useTabletLayout()) {
							openAddressSelectionDialogFragment(addresses);
						} else {
							if (getWeakReferenceForActivity().isActivityAccessible()) {
								Intent intent = new Intent(getWeakReferenceForActivity().get(), AddressSelectionActivity.class);
								// These extra keys must match what AddressSelectionActivity reads.
								intent.putParcelableArrayListExtra("AddressSelectionActivity.INSTANCE_BUNDLE_KEY_ARRAY_LIST_ADDRESSES", addresses);
								intent.putExtra("AddressSelectionActivity.INTENT_PARAM_ADDRESS_SELECTED_BROADCAST_ACTION",
										BROADCAST_RECEIVER_ACTION_ADDRESS_SELECTED);
								getWeakReferenceForActivity().get().startActivity(intent);
							}

						}

					}
				}
			});
		}
	}

	/**
	 * Opens dialog fragment for AddressSelection and assigns the generated addresses to the fragment via argument.
	 * @param addresses List of all addresses to selected from.
	 */
	private void openAddressSelectionDialogFragment(ArrayList<Address> addresses) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();

		// Create and show the dialog.
		AddressSelectionDialogFragment.newInstance(addresses, BROADCAST_RECEIVER_ACTION_ADDRESS_SELECTED)
				.show(ft, "AddressSelectionDialogFragment");
	}

	/**
	 * Registered on the application context through the in-process LocalBroadcastManager, so it
	 * does not depend on the fragment's views.
	 */
	private void registerOnAddressSelectedBroadcastReceiver() {
		// Listen for the address picked in the address selection screen.
		final IntentFilter intentFilterOnAddressSelected = new IntentFilter();
		intentFilterOnAddressSelected.addAction(BROADCAST_RECEIVER_ACTION_ADDRESS_SELECTED);

		mOnAddressSelectedBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Wraps the chosen address in a one-element list so onAddressQueryFinished takes
				// the single-address path, storing it and starting the search.
				Address address = intent.getParcelableExtra("AddressSelectionFragment.INTENT_PARAM_ADDRESS");

				ArrayList<Address> addressList = new ArrayList<Address>();
				addressList.add(address);

				onAddressQueryFinished(addressList);

			}
		};

		LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).
				registerReceiver(mOnAddressSelectedBroadcastReceiver, intentFilterOnAddressSelected);
	}

	private void unregisterOnAddressSelectedBroadcastReceiver() {

		// Only unregisters if the receiver was created in onCreate.
		if (mOnAddressSelectedBroadcastReceiver != null) {
			LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).
					unregisterReceiver(mOnAddressSelectedBroadcastReceiver);
		}
	}

	@Override
	public void onAddressQueryError(final String errorMessage, final int errorcode) {

		// Dismisses the dialog, clears the finished query and shows the error text from the query
		// on the UI thread.
		if (getWeakReferenceForActivity().isActivityAccessible()) {
			getWeakReferenceForActivity().get().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					loadingAnimation.dismiss();
					addressQuery = null;

					DialogUtils.showDialog(getWeakReferenceForActivity(), null, errorMessage);

				}
			});
		}

	}

	@Override
	public void onLocationChanged(Location location) {
		// Location data is requested once per search, so each fix dismisses the dialog and starts
		// one location-based search.
		loadingAnimation.dismiss();
		startSearch(location);
	}

	@Override
	public void onLocationError(int errorcode) {
		// The error code is not shown; the user gets one generic message.
		loadingAnimation.dismiss();
		DialogUtils.showDialog(getWeakReferenceForActivity(), null, getString(R.string.metasearch_resolve_location_error));
	}

	@Override
	public void onDestroy() {

        // Reports a cancelled search for the tab of the last search click if no search was
        // dispatched while this fragment lived.
        if (!searchConducted) {
            boolean gpsUsed = EnteredUserLocation.getInstance().useCurrentLocation();

            if (mSelectedTabIndex == TAB_INDEX_TRADE) {
                GoogleAnalyticsTracking.getInstance().sendGoogleTagEvent("search/trade", "search", "cancelled", gpsUsed);
            } else if (mSelectedTabIndex == TAB_INDEX_PERSON) {
                GoogleAnalyticsTracking.getInstance().sendGoogleTagEvent("search/person", "search", "cancelled", gpsUsed);
            } else if (mSelectedTabIndex == TAB_INDEX_INVERSE) {
                GoogleAnalyticsTracking.getInstance().sendGoogleTagEvent("search/inverse", "search", "cancelled", gpsUsed);
            }
        }

        // Pending lookups and location requests are cancelled so their callbacks no longer reach
        // this fragment.
        if (addressQuery != null) {
			addressQuery.cancelQuery();
			addressQuery = null;
		}

		NewLocationHelper.getInstance().cancelRequest(this);
		if (loadingAnimation != null) {
			loadingAnimation.dismiss();
		}

		// Pairs with the registration in onCreate so the application-wide receiver does not
		// outlive the fragment.
		unregisterOnAddressSelectedBroadcastReceiver();

		super.onDestroy();
	}
}
