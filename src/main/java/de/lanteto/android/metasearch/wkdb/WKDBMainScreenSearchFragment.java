/*
 * Builds the search form with a "what" trade field and a "where" address field, then launches
 * EntrySearchResultActivity with a TradeQueryConfiguration. On tablet layouts the what field is an
 * AutoCompleteTextView fed by TradeSuggestFragmentViewModel. Otherwise it is a plain EditText that
 * opens TradeSuggestDialogFragment when tapped. A search first runs checkUserInput, then either
 * requests the current location once and continues in onLocationChanged, or uses the address
 * stored in EnteredUserLocation. Local broadcasts link it to other screens: one opens the location
 * dialog and is registered only while resumed, and two others refresh the where field or set the
 * trade text while the view exists.
 */
package de.lanteto.android.metasearch.wkdb;

import android.app.ProgressDialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.BaseFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;

import de.lanteto.android.R;
import de.lanteto.android.app.LantetoApplication;
import de.lanteto.android.data.Address;
import de.lanteto.android.location.AddressSelectionDialogFragment;
import de.lanteto.android.location.EnteredUserLocation;
import de.lanteto.android.location.LocationSuggestDialogFragment;
import de.lanteto.android.location.LocationSuggestFragment;
import de.lanteto.android.location.NewLocationHelper;
import de.lanteto.android.location.OneLineAddressInputField;
import de.lanteto.android.missingentry.MissingEntryDialogFragment;
import de.lanteto.android.net.address.AddressQuery;
import de.lanteto.android.net.search.SearchQueryConfiguration;
import de.lanteto.android.net.search.TradeQueryConfiguration;
import de.lanteto.android.searchresult.EntrySearchResultActivity;
import de.lanteto.android.suggest.trade.TradeSuggestDialogFragment;
import de.lanteto.android.suggest.trade.TradeSuggestFragmentViewModel;
import de.lanteto.android.utils.DeviceUtils;
import de.lanteto.android.utils.DialogUtils;
import de.lanteto.android.utils.LogWrapper;
import de.lanteto.android.utils.Preferences;
import de.lanteto.android.widget.FocusLosingClearableAutoCompleteTextView;

import java.util.ArrayList;

/**
 * Fragment provides the ui for entering a search
 */
public class WKDBMainScreenSearchFragment extends BaseFragment implements DialogInterface.OnCancelListener, NewLocationHelper.OnLocationChangeListener {

	private View mContentView;
	private EditText mWhatEditText;
	private OneLineAddressInputField mWhereEditText;
	private Button mSearchButton;
	/**
	 * Progress dialog shown while waiting for a location. It is created in onActivityCreated and
	 * is cancelable, and cancelling it reaches onCancel, which drops the pending location request.
	 */
	private ProgressDialog mLoadingAnimation;
	private BroadcastReceiver mOpenLocationSuggestFragmentBroadcastReceiver;
	private BroadcastReceiver mUpdateLocationBroadcastReceiver;

	private BroadcastReceiver mUpdateTradeBroadcastReceiver;


	private AddressQuery mAddressQuery = null;

	private static final String BROADCAST_RECEIVER_ACTION_ADDRESS_SELECTED = "WKDBMainScreenSearchFragment.BROADCAST_RECEIVER_ACTION_ADDRESS_SELECTED";

	private static final String MISSING_ENTRY_DIALOG_FRAGMENT_TAG = "WKDBMainScreenSearchFragment.MISSING_ENTRY_DIALOG_FRAGMENT_TAG";
	/**
	 * Created in onCreate on the main thread. The receivers post their view updates through it.
	 */
	private Handler mHandler;

	private AutoCompleteTextView mAutoCompleteTextView;

	private TradeSuggestFragmentViewModel mTradeSuggestFragmentViewModel;

	private boolean mBlockSuggestRequest;

	private FocusLosingClearableAutoCompleteTextView mFocusLosingClearableAutoCompleteTextView;

	// Update Trade BroadCaster
	private static String UPDATE_TRADE_BROADCAST_ACTION = "WKDBMainScreenSearchFragment.UPDATE_TRADE_BROADCAST_ACTION";
	/**
	 * Extra key that carries the trade text. It is paired with UPDATE_TRADE_BROADCAST_ACTION
	 * between sendBroadcastToUpdateTrade and the receiver registered in
	 * registerUpdateTradeBroadcastReceiver.
	 */
	private static String TRADE_INTENT_PARAM = "WKDBMainScreenSearchFragment.TRADE_INTENT_PARAM";

	public static WKDBMainScreenSearchFragment newInstance() {
		return new WKDBMainScreenSearchFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler = new Handler();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Both the layout and the view wiring follow useTabletLayout. Only one of
		// mAutoCompleteTextView and mWhatEditText gets set, and later code checks which one is
		// non-null to read the what text.
		if(DeviceUtils.useTabletLayout()){
			mContentView = inflater.inflate(R.layout.wkdb_mainscreen_search_fragment_tablet, null);
		}
		else{
			mContentView = inflater.inflate(R.layout.wkdb_mainscreen_search_fragment, null);
		}

		if(DeviceUtils.useTabletLayout()){

			mAutoCompleteTextView = (AutoCompleteTextView)mContentView.findViewById(R.id.wkdb_mainscreen_search_fragment_what_edittext_editable);
			mAutoCompleteTextView.setVisibility(View.VISIBLE);
			// Gaining focus re-runs the suggestion query for the text already in the field. Losing
			// focus, for example through clearFocus after a pick, triggers nothing.
			mAutoCompleteTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					LogWrapper.d("WKDBMainScreenSearchFragment", "onFocusChange: " + ((AutoCompleteTextView)v).getText().toString());
					if(hasFocus){
						mTradeSuggestFragmentViewModel.onInputChanged(((AutoCompleteTextView)v).getText().toString());
					}
				}
			});
			mAutoCompleteTextView.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					LogWrapper.d("WKDBMainScreenSearchFragment", "onTextChanged");
				}

				@Override
				public void afterTextChanged(Editable s) {
					LogWrapper.d("WKDBMainScreenSearchFragment", "afterTextChanged");
					// isPerformingCompletion is true while the field is being filled from a chosen
					// suggestion. Skipping that case avoids a new query for text the user just
					// picked.
					if(!mAutoCompleteTextView.isPerformingCompletion()){
						mTradeSuggestFragmentViewModel.onInputChanged(s.toString());
					}
					mBlockSuggestRequest = false;
				}
			});
			mAutoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					LogWrapper.d("WKDBMainScreenSearchFragment", "onItemClick");
					// After a suggestion is chosen, focus is dropped and the keyboard hidden. The
					// focus listener only reacts to gaining focus, so no query follows.
					mAutoCompleteTextView.clearFocus();
					hideKeyboard(mAutoCompleteTextView.getWindowToken());
				}
			});

			// ViewModelProviders scopes the view model to this fragment, so the same instance is
			// returned when the view is recreated. It receives the activity reference before the
			// popup target.
			mTradeSuggestFragmentViewModel = ViewModelProviders.of(this).get(TradeSuggestFragmentViewModel.class);
			mTradeSuggestFragmentViewModel.setWeakReferenceForActivity(getWeakReferenceForActivity());
			mTradeSuggestFragmentViewModel.setSuggestListPopupWindow(mAutoCompleteTextView);
		}
		else{

			mWhatEditText = (EditText)mContentView.findViewById(R.id.wkdb_mainscreen_search_fragment_what_edittext);
			mWhatEditText.setVisibility(View.VISIBLE);
			mWhatEditText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openTradeSuggestFragment();
				}
			});

		}

		mWhereEditText = (OneLineAddressInputField)mContentView.findViewById(R.id.wkdb_mainscreen_search_fragment_where_edittext);

		mSearchButton = (Button)mContentView.findViewById(R.id.wkdb_mainscreen_search_fragment_search_button);
		mSearchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startSearch();
			}
		});

		Button missingEntryButton = (Button)mContentView.findViewById(R.id.wkdb_mainscreen_search_fragment_missing_entry_button);
		// findViewById returns null when the inflated layout lacks this id, so the listener is
		// attached only when the button exists.
		if(missingEntryButton != null){
			missingEntryButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					FragmentTransaction ft = getFragmentManager().beginTransaction();
					MissingEntryDialogFragment.newInstance(null).show(ft, MISSING_ENTRY_DIALOG_FRAGMENT_TAG);
				}
			});
		}

		// These two receivers stay registered until onDestroyView, so trade and location updates
		// still arrive while the fragment is paused.
		registerUpdateLocationBroadcastReceiver();
		registerUpdateTradeBroadcastReceiver();

		return mContentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered on every resume and removed in onPause, so the location dialog opens only
		// while this fragment is in the foreground. The where field is refreshed to show a
		// location chosen while paused.
		registerOpenLocationSuggestFragmentBroadcastReceiver();
		mWhereEditText.updateViewsToEnteredUserLocation();
	}

	@Override
	public void onPause() {
		super.onPause();
		unregisterOpenLocationSuggestFragmentBroadcastReceiver();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		unregisterUpdateLocationBroadcastReceiver();
		unregisterUpdateTradeBroadcastReceiver();
	}

	@Override
	public void onDestroy() {
		/*
		 * Cancel tasks if there are any running
		 */
		if(mAddressQuery != null){
			mAddressQuery.cancelQuery();
			mAddressQuery = null;
		}

		// Cancels any location request that has this fragment as its listener, and closes the
		// progress dialog, before super.onDestroy runs.
		NewLocationHelper.getInstance().cancelRequest(this);

		if(mLoadingAnimation != null){
			mLoadingAnimation.dismiss();
		}

		super.onDestroy();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Needs the activity as context, so it is built here rather than in onCreate.
		// setCancelable(true) plus this listener routes a cancelled dialog to onCancel.
		mLoadingAnimation = new ProgressDialog(getWeakReferenceForActivity().get());
		mLoadingAnimation.setCancelable(true);
		mLoadingAnimation.setOnCancelListener(this);
	}

	/**
	 * Cancelling the progress dialog drops the location request the search is waiting on, and any
	 * pending address query.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		/*
		 * Cancel Request
		 */
		if(mAddressQuery != null){
			mAddressQuery.cancelQuery();
			mAddressQuery = null;
		}

		NewLocationHelper.getInstance().cancelRequest(this);
	}

	/*
	 * Checks if User Input is complete and starts Search
	 */
	private void startSearch(){
		/*
		 * Hide Keyboard
		 */
		hideKeyboard(mWhereEditText.getApplicationWindowToken());

		/*
		 * Check User Input
		 */
		if(checkUserInput()){
			// With the current location selected, the search continues asynchronously in
			// onLocationChanged or onLocationError. The dialog is shown only while the activity is
			// accessible, but the request is made either way.
			if(EnteredUserLocation.getInstance().useCurrentLocation()){
				/*
				 * Show loading animation until the location is known
				 */
				if(getWeakReferenceForActivity().isActivityAccessible()){
					mLoadingAnimation.setMessage(getString(R.string.progress_dialog_gps));
					mLoadingAnimation.show();
				}
				/*
				 * Request the current location
				 */
				NewLocationHelper.getInstance().requestLocation(getWeakReferenceForActivity(), this, NewLocationHelper.ACCURACY_CRITERIA_HIGH_PREFERRED, -1L, NewLocationHelper.LOCATION_DATA_DELIVERED_ONCE);
			}else{
				/*
				 * Start Search with given Address
				 */
				startSearch(EnteredUserLocation.getInstance().getAddress());
			}
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		// The location arrived: the wait dialog closes and the search continues with coordinates
		// instead of an address.
		mLoadingAnimation.dismiss();
		startSearch(location);
	}

	@Override
	public void onLocationError(int errorcode) {
		mLoadingAnimation.dismiss();
		// No search starts after a location error; the user only gets a message.
		DialogUtils.showDialog(getWeakReferenceForActivity(), null, getString(R.string.metasearch_resolve_location_error));
	}

	/**
	 * Shows a message and returns false at the first failing check. The first check is a what text
	 * that is empty or only whitespace, for example "  " trims to length 0. The second is a manual
	 * location with no stored address. ok becomes true only after both checks pass.
	 */
	private boolean checkUserInput(){
		boolean ok = false;
		/*
		 * Check Fields
		 */
		Editable what = null;
		// The phone layout sets mWhatEditText and the tablet layout sets mAutoCompleteTextView;
		// whichever is non-null supplies the text.
		if(mWhatEditText != null) {
			what = mWhatEditText.getText();
		}
		else if(mAutoCompleteTextView != null) {
			what = mAutoCompleteTextView.getText();
		}

		if(what == null || what.toString().trim().length() <= 0){
			DialogUtils.showDialog(getWeakReferenceForActivity(), null, getString(R.string.metasearch_trade_form_invalid));
			return ok;
		}

		// When the current location is used, no stored address is needed, because the position is
		// fetched afterwards.
		if(!EnteredUserLocation.getInstance().useCurrentLocation()){
			if(EnteredUserLocation.getInstance().getAddress() == null){
				DialogUtils.showDialog(getWeakReferenceForActivity(), null, getString(R.string.metasearch_no_place));
				return ok;
			}
		}

		/*
		 * All Fine
		 */
		ok = true;

		return ok;
	}

	/*
	 * Starting Search with the Address
	 */
	private void startSearch(Address address){
		// Same field lookup as in checkUserInput. This method is reached only after that check
		// passed, so one field is set and what is non-null.
		Editable what = null;
		if(mWhatEditText != null) {
			what = mWhatEditText.getText();
		}
		else if(mAutoCompleteTextView != null) {
			what = mAutoCompleteTextView.getText();
		}
		// The address is passed together with the untrimmed what text.
		SearchQueryConfiguration conf =	new TradeQueryConfiguration(address, what.toString());
		startSearch(conf);
	}

	/*
	 * Starting Search with the GPS Data
	 */
	private void startSearch(Location location){
		// Reached only from onLocationChanged, after a request that followed a passed
		// checkUserInput, so what is non-null here as well.
		Editable what = null;
		if(mWhatEditText != null) {
			what = mWhatEditText.getText();
		}
		else if(mAutoCompleteTextView != null) {
			what = mAutoCompleteTextView.getText();
		}
		SearchQueryConfiguration conf =	new TradeQueryConfiguration(location, what.toString());
		startSearch(conf);
	}

	private void startSearch(SearchQueryConfiguration queryConfiguration) {

		LogWrapper.d("MetaSearchFragment", "startSearch");

		// A trade of exactly "#debug#" sets the debug preference and launches nothing. Any other
		// configuration opens the result screen.
		if(queryConfiguration instanceof TradeQueryConfiguration && "#debug#".equals(((TradeQueryConfiguration)queryConfiguration).getTrade())){
			Preferences.getInstance().setBoolean("Preferences.DEBUG_ENABLED", true);
		}
		else{
			// The result activity is started only while the activity is accessible. The
			// configuration travels as an extra under the "SearchResultActivityQueryConfiguration"
			// key.
			if(getWeakReferenceForActivity().isActivityAccessible()){
				Intent intent = new Intent(getWeakReferenceForActivity().get(), EntrySearchResultActivity.class);
				intent.putExtra("SearchResultActivityQueryConfiguration", queryConfiguration);
				getWeakReferenceForActivity().get().startActivity(intent);
			}
		}
	}

	private void openAddressSelectionDialogFragment(final ArrayList<Address> addresses){
		FragmentTransaction ft = getFragmentManager().beginTransaction();

		AddressSelectionDialogFragment.newInstance(addresses, BROADCAST_RECEIVER_ACTION_ADDRESS_SELECTED).show(ft, "AddressSelectionDialogFragment");
	}

	/**
	 * Broadcast Receiver (de)registration
	 */

	private void registerOpenLocationSuggestFragmentBroadcastReceiver() {
		IntentFilter intentClearForm = new IntentFilter();
		intentClearForm.addAction(OneLineAddressInputField.OPEN_LOCATION_FRAGMENT_BROADCAST_ACTION);
		// Fires on OneLineAddressInputField's open-location action and shows
		// LocationSuggestDialogFragment in a new transaction.
		mOpenLocationSuggestFragmentBroadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				openLocationSuggestFragment();
			}
		};
		LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).registerReceiver(mOpenLocationSuggestFragmentBroadcastReceiver, intentClearForm);
	}

	private void unregisterOpenLocationSuggestFragmentBroadcastReceiver() {
		if (mOpenLocationSuggestFragmentBroadcastReceiver != null) {
			LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).unregisterReceiver(mOpenLocationSuggestFragmentBroadcastReceiver);
		}
	}

	/*
	 * Open Location Suggest Fragment
	 */
	private void openLocationSuggestFragment(){
		final FragmentTransaction ft = getFragmentManager().beginTransaction();
		final LocationSuggestDialogFragment newFragment = new LocationSuggestDialogFragment();
		newFragment.show(ft, "LocationSuggestDialogFragment");
	}

	private void registerUpdateLocationBroadcastReceiver() {
		IntentFilter intentClearForm = new IntentFilter();
		// Listens for LocationSuggestFragment's update action. The where field is refreshed in a
		// runnable posted to mHandler rather than inside onReceive itself.
		intentClearForm.addAction(LocationSuggestFragment.UPDATE_LOCATION_BROADCAST_ACTION);
		mUpdateLocationBroadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				LogWrapper.d("WKDBMainScreenSearchFragment", "onReceive()");
				mHandler.post(new Runnable() {
					public void run() {
						mWhereEditText.updateViewsToEnteredUserLocation();
					}
				});
			}
		};
		LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).registerReceiver(mUpdateLocationBroadcastReceiver, intentClearForm);
	}

	private void unregisterUpdateLocationBroadcastReceiver() {
		if (mUpdateLocationBroadcastReceiver != null) {
			LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).unregisterReceiver(mUpdateLocationBroadcastReceiver);
		}
	}

	private void openTradeSuggestFragment(){
		final FragmentTransaction ft = getFragmentManager().beginTransaction();
		// Reached only from the phone layout's click listener, where mWhatEditText exists. Its
		// current text seeds the dialog.
		final TradeSuggestDialogFragment newFragment = TradeSuggestDialogFragment.newInstance(mWhatEditText.getText().toString());
		newFragment.show(ft, "TradeSuggestDialogFragment");
	}

	private void registerUpdateTradeBroadcastReceiver() {
		IntentFilter intent = new IntentFilter();
		intent.addAction(UPDATE_TRADE_BROADCAST_ACTION);
		mUpdateTradeBroadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, final Intent intent) {
				// Writes the received trade into mWhatEditText from a runnable posted to mHandler.
				mHandler.post(new Runnable() {
					public void run() {
						mWhatEditText.setText(intent.getStringExtra(TRADE_INTENT_PARAM));
					}
				});
			}
		};
		LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).registerReceiver(mUpdateTradeBroadcastReceiver, intent);
	}

	private void unregisterUpdateTradeBroadcastReceiver() {
		if (mUpdateTradeBroadcastReceiver != null) {
			LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).unregisterReceiver(mUpdateTradeBroadcastReceiver);
		}
	}

	/**
	 * Lets other components push a chosen trade into this fragment. It is only received while the
	 * receiver is registered, between onCreateView and onDestroyView.
	 */
	public static void sendBroadcastToUpdateTrade(String trade){
		// Sent through the application context's LocalBroadcastManager, the same instance the
		// receiver registers with, so the broadcast stays within this process.
		Intent intent = new Intent();
		intent.setAction(UPDATE_TRADE_BROADCAST_ACTION);
		intent.putExtra(TRADE_INTENT_PARAM, trade);
		LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).sendBroadcast(intent);
	}
}
