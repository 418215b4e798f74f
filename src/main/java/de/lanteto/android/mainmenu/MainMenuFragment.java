/*
 * Builds the app's start screen and keeps its location-based content current. At creation it picks
 * either a tablet layout, with an embedded meta search header, or a themed smartphone layout,
 * whose meta search field opens a separate activity; both layouts embed a quick search child
 * fragment. On resume, or when a swipe-to-refresh local broadcast arrives, it refreshes the date
 * label and, if a reload is pending or forced, asks NewLocationHelper for a single low-accuracy
 * fix. Each fix may start a gas station query (API 16+ only) and an event tiles query, and it also
 * updates the locality label and address resolution; outcomes go back to the grid as local
 * broadcasts, along with the swipe-refresh state. Tapping an environment icon makes its own
 * high-accuracy request behind a progress overlay that Back can cancel.
 */
package de.lanteto.android.mainmenu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.BaseFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.app.LantetoApplication;
import de.lanteto.android.app.activities.base.BaseFragmentActivity;
import de.lanteto.android.data.events.EventItemAbstract;
import de.lanteto.android.data.events.EventTileData;
import de.lanteto.android.data.gasstations.FuelType;
import de.lanteto.android.data.gasstations.GasStation;
import de.lanteto.android.favorites.FavoritesActivity;
import de.lanteto.android.info.InfoActivity;
import de.lanteto.android.info.InfoDialogFragment;
import de.lanteto.android.location.NewLocationHelper;
import de.lanteto.android.metasearch.MetaSearchActivity;
import de.lanteto.android.metasearch.MetaSearchFragment;
import de.lanteto.android.net.events.EventTilesQuery;
import de.lanteto.android.net.events.EventTilesQueryConfiguration;
import de.lanteto.android.net.gasstations.GasStationsMultiQuery;
import de.lanteto.android.net.gasstations.GasStationsMultiQueryConfiguration;
import de.lanteto.android.net.search.QuickSearchQueryConfiguration;
import de.lanteto.android.quicksearch.QuickSearchActivity;
import de.lanteto.android.quicksearch.QuickSearchIconAbstract;
import de.lanteto.android.quicksearch.QuickSearchViewFragment;
import de.lanteto.android.quicksearch.vertical.QuickSearchVerticalAddressManager;
import de.lanteto.android.quicksearch.vertical.VerticalCategoryIcon;
import de.lanteto.android.searchresult.EntrySearchResultActivity;
import de.lanteto.android.settings.SettingsActivity;
import de.lanteto.android.settings.SettingsDialogFragment;
import de.lanteto.android.startup.ServerTime;
import de.lanteto.android.tracking.GoogleAnalyticsTracking;
import de.lanteto.android.utils.AppUtils;
import de.lanteto.android.utils.DeviceUtils;
import de.lanteto.android.utils.DialogUtils;
import de.lanteto.android.utils.GenericParcelable;
import de.lanteto.android.utils.LogWrapper;
import de.lanteto.android.utils.TextUtils;
import de.lanteto.android.vertical.VerticalQuickSearchActivity;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

/**
 * This fragment shows different layouts and functions, depending on whether
 * the tablet layout is used. For smartphones the quick search grid and a meta
 * search edit text are shown, for tablets a meta search fragment is added as header.
 */ 
public class MainMenuFragment extends BaseFragment implements NewLocationHelper.OnLocationChangeListener, View.OnClickListener, AdapterView.OnItemClickListener, ViewTreeObserver.OnGlobalLayoutListener
{  
	/**
	 * Fragment tag under which the settings screen is shown as a dialog in tablet mode; it is
	 * public, unlike the info tag.
	 */
	public static final String SETTINGS_SCREEN_FRAGMENT_TAG = "SETTINGS_SCREEN_FRAGMENT_TAG";
	
	/**
	 * Fragment tag under which the info screen is shown as a dialog in tablet mode.
	 */
	private static final String INFO_SCREEN_FRAGMENT_TAG = "INFO_SCREEN_FRAGMENT_TAG";
	private static final String LOG_TAG = MainMenuFragment.class.getSimpleName();
	/**
	 * Argument key read in onCreate to choose the layout; if it is absent, the flag stays false
	 * and the smartphone layout is used.
	 */
	private static final String MAIN_MENU_FRAGMENT_USE_TABLET_LAYOUT_INTENT_PARAM = "useTabletLayout";
	
	/**
	 * Tag used to look up the quick search child fragment, so that onCreateView adds it only when
	 * the child fragment manager has not already restored one.
	 */
	private static String QUICK_SEARCH_VIEW_FRAGMENT_TAG = "MainMenuFragment.QUICK_SEARCH_VIEW_FRAGMENT_TAG";
	
	private View mContentView;
	private TextView mCurrentPositionTextView;
	private TextView mCurrentPositionHeaderLabelTextView;
	private TextView mDateTextView;
	private EditText mMetaSearchEditText;
	/**
	 * Progress overlay shown only while an environment icon waits for a location; its visibility
	 * also decides whether Back is consumed by the key listener.
	 */
	private View mProgressView;
	/**
	 * Running gas station query, or null; it is set to null again when the query finishes, fails
	 * or is cancelled.
	 */
	private GasStationsMultiQuery mGasStationsMultiQuery = null;
	/**
	 * Running event tiles query, or null; it is cleared the same way as the gas station query.
	 */
	private EventTilesQuery mEventTilesQuery = null;
	/**
	 * Non-null only while an environment icon's location request is pending, which lets the Back
	 * handler tell that there is something to cancel.
	 */
	private NewLocationHelper mLocationHelper = null;	
	/**
	 * Listener of the latest environment request, kept so that Back can cancel exactly that
	 * request with the helper.
	 */
	private NewLocationHelper.OnLocationChangeListener mEnvironmentLocationListener = null;
	private BroadcastReceiver mOnRefreshBroadcastReceiver;
	/**
	 * When true, the next location fix starts a gas station query; it is set in onCreate, in
	 * refreshContent and again after a failed gas station query.
	 */
	private boolean mGasStationQueryWaitingForCurrentLocation;
	/**
	 * When true, the next location fix starts an event tiles query; it is set in onCreate and in
	 * refreshContent.
	 */
	private boolean mEventsQueryWaitingForCurrentLocation;
	/**
	 * Fixed for this instance by its arguments, whereas the options menu, the info and settings
	 * screens and the layout switch dialog ask DeviceUtils.useTabletLayout() instead.
	 */
	private boolean mUseTabletLayout;
	/**
	 * Pending-reload flag: true after creation and after the home button, and consumed by
	 * refreshContent so that one resume triggers one reload.
	 */
	private boolean mRefreshNeeded;
	
	public static MainMenuFragment newInstance(boolean useTabletLayout) 
	{
		// The layout choice travels in the arguments Bundle, which the system keeps when it
		// recreates the fragment, so onCreate can read it again.
		MainMenuFragment fragment = new MainMenuFragment();
		
		Bundle args = new Bundle();
		args.putBoolean(MAIN_MENU_FRAGMENT_USE_TABLET_LAYOUT_INTENT_PARAM, useTabletLayout);
		fragment.setArguments(args);
		
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{		
		super.onCreate(savedInstanceState);
		
		// Use the correct layout
		Bundle arguments = getArguments();
		// Without arguments mUseTabletLayout keeps its default false, which means the smartphone
		// layout.
		if (arguments != null) 
		{
			mUseTabletLayout = arguments.getBoolean(MAIN_MENU_FRAGMENT_USE_TABLET_LAYOUT_INTENT_PARAM, false);
		}
		
		// Only add MetaSearchFragment on first start of MainMenuFragment 
		if (savedInstanceState == null && mUseTabletLayout)
		{
			// Only show meta search fragment on tablet devices
			getChildFragmentManager().beginTransaction().replace(R.id.mainmenu_fragment_tablet_layout_metasearch_fragment_container, MetaSearchFragment.newInstance()).commit();
		}

		// Without this, Android would not call onCreateOptionsMenu or onOptionsItemSelected for
		// this fragment.
		setHasOptionsMenu(true);
		
		// Both queries start armed, so the first fix, requested from onResume, launches them.
		mGasStationQueryWaitingForCurrentLocation = true;
		mEventsQueryWaitingForCurrentLocation = true;
		mRefreshNeeded = true;
		
		// The receiver lives from onCreate until onDestroy, so a swipe refresh is handled even
		// between onDestroyView and a new onCreateView.
		registerOnRefreshBroadcastReceiver();
	}	

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		LogWrapper.d("MainMenuFragment", "onCreateOptionsMenu");
		
		inflater.inflate(R.menu.lanteto_activity_actions, menu);
		// The layout action offers the mode that is not active: in tablet mode it shows the
		// smartphone icon and title, otherwise the tablet ones.
		if (DeviceUtils.useTabletLayout())
		{
			menu.findItem(R.id.lanteto_activity_action_layout).setIcon(R.drawable.lanteto_activity_action_bar_icon_smartphone);
			menu.findItem(R.id.lanteto_activity_action_layout).setTitle(R.string.lanteto_activity_action_bar_label_smartphone);
		}
		else
		{
			menu.findItem(R.id.lanteto_activity_action_layout).setIcon(R.drawable.lanteto_activity_action_bar_icon_tablet);
			menu.findItem(R.id.lanteto_activity_action_layout).setTitle(R.string.lanteto_activity_action_bar_label_tablet);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The result of the super call is ignored; the value returned below depends only on the
		// four items handled here.
		super.onOptionsItemSelected(item);
		
		boolean success = true;
		if (item.getItemId() == R.id.lanteto_activity_action_info)
		{
			// LanteTo info view
			showAppInfo();
		}
		else if (item.getItemId() == R.id.lanteto_activity_action_feedback)
		{
			// Send feedback per email
			showFeedbackEmail();
		}
		else if (item.getItemId() == R.id.lanteto_activity_action_settings)
		{
			// Show settings
			showSettings();
		}
		else if (item.getItemId() == R.id.lanteto_activity_action_layout)
		{
			// Show layout switcher dialog
			showLayoutSwitcherDialog();
		}
		else
		{
			// Unhandled items return false, so the activity or other fragments can still handle
			// them.
			success = false;
		}
		
		return success;
	}
	
	protected void showFeedbackEmail()
	{
	    // ACTION_SENDTO with a mailto Uri limits the chooser to apps that handle email addresses;
	    // the recipient comes from a string resource.
	    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
		"mailto", getResources().getString(R.string.feedback_email_mailto), null));

	    intent.putExtra(Intent.EXTRA_SUBJECT, getResources()
		.getString(R.string.feedback_email_subject));

	    // The timestamp uses ServerTime instead of the device clock, formatted with a fixed German
	    // locale and a day.month.year hour:minute pattern.
	    SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.GERMANY);
	    String timestamp = sdf.format(ServerTime.getInstance().getServerTimeInMilliseconds());
	    
	    // The body format receives five arguments in this order: app name, app name again, version
	    // number, timestamp, device model; the placeholders in the string resource must match this
	    // order.
	    String body = String.format(getString(R.string.feedback_email_body), getString(R.string.applicationName), 
		    												    		 getString(R.string.applicationName), 
		    												    		 AppUtils.getVersionNumber(), 
		    												    		 timestamp,
		    												    		 Build.MODEL);

	    intent.putExtra(Intent.EXTRA_TEXT, body);

	    startActivity(Intent.createChooser(intent, "Send email..."));
	}
	
	protected void showAppInfo()
	{
		// Show the info screen as dialog in tablet mode
		if (DeviceUtils.useTabletLayout())
		{
			// In tablet mode the info screen is a dialog fragment on the parent fragment manager;
			// DialogFragment.show(transaction, tag) commits the transaction itself.
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			
			// Show dialog
			InfoDialogFragment.newInstance(null).show(ft, INFO_SCREEN_FRAGMENT_TAG);
		}
		else
		{
			// On phones the info screen is a full activity started from the host activity.
			Intent intent = new Intent();
			intent.setClass(getActivity(), InfoActivity.class);
			startActivity(intent);
		}
	}
	
	protected void showSettings()
	{
		// Show the settings screen as dialog in tablet mode
		if (DeviceUtils.useTabletLayout())
		{
			// Same dialog-or-activity split as showAppInfo, here for the settings screen under its
			// public tag.
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			
			// Show dialog
			SettingsDialogFragment.newInstance(null).show(ft, SETTINGS_SCREEN_FRAGMENT_TAG);
		}
		else
		{
			Intent intent = new Intent();
			intent.setClass(getActivity(), SettingsActivity.class);
			startActivity(intent);
		}
	}
	
	protected void showLayoutSwitcherDialog()
	{
		final String title = getResources().getString(R.string.layout_switch_layout_dialog_title);
		// The message names the layout the user would switch to, which is the one not currently
		// active.
		final String layoutString = DeviceUtils.useTabletLayout()?
									getResources().getString(R.string.layout_switch_layout_smartphone):
									getResources().getString(R.string.layout_switch_layout_tablet);
		final String message = String.format(getString(R.string.layout_switch_layout_dialog_message), layoutString);
		
		final AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
		adb.setTitle(title);
		adb.setMessage(message);
		
		// Add top button with listener
		adb.setPositiveButton("Ok", new DialogInterface.OnClickListener()
		{
		    // The mode is toggled before the activity is recreated, so the recreated main menu
		    // fragment gets the new layout; the cast requires the host to be a
		    // BaseFragmentActivity.
		    public void onClick(DialogInterface dialog, int which)
		    {
		    	// Toggle layout
				DeviceUtils.toggleLayout();
				
				// Recreate the activity, so that the main menu fragment can be recreated
		    	((BaseFragmentActivity)getActivity()).recreateActivity();
		    }
		});
		
		// Add bottom button
		adb.setNegativeButton("Abbrechen", null);
		
		// Showing a dialog for an activity that is finishing can throw a bad window token error,
		// so the dialog is skipped in that case.
		if (!getActivity().isFinishing())
		{
			adb.show();
		}
	}

	@Override
	public boolean getShowToolbarLogo()
	{
		return true;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{		
		// Use the correct layout
		final int leftAndRightEditTextStandardPadding = (int) getResources().getDimension(R.dimen.standard_edittext_left_and_right_padding);
		
		if (mUseTabletLayout)
		{
			// The tablet layout is inflated without a parent, while the smartphone layout is
			// inflated against the container without being attached to it.
			mContentView = inflater.inflate(R.layout.mainmenu_fragment_tablet_layout, null);
		}
		else
		{
			// The smartphone layout is inflated through a ContextThemeWrapper, so its views
			// resolve style attributes from the smartphone main menu theme.
			final Context themedContext = new ContextThemeWrapper(getWeakReferenceForActivity().get(), R.style.MainMenuFragmentTheme_Smartphone);
			mContentView = inflater.cloneInContext(themedContext).inflate(R.layout.mainmenu_fragment_layout, container, false);
		}		
			
		mCurrentPositionTextView = (TextView) mContentView.findViewById(R.id.mainmenu_fragment_layout_current_position_text_view);
		mCurrentPositionHeaderLabelTextView = (TextView) mContentView.findViewById(R.id.mainmenu_fragment_layout_current_position_label);
			
		// Show the smartphone layout elements
		if (!mUseTabletLayout)
		{		
			mContentView.findViewById(R.id.mainmenu_fragment_layout_widget_relativeLayout).setVisibility(View.VISIBLE);	
			mContentView.findViewById(R.id.mainmenu_fragment_layout_metasearch_edittext_container).setVisibility(View.VISIBLE);
			
			mMetaSearchEditText = (EditText) mContentView.findViewById(R.id.mainmenu_fragment_layout_metasearch_edittext);
			
			// Set correct edittext margin
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mMetaSearchEditText.getLayoutParams();
			// Each horizontal margin shrinks by the standard padding; for example, a 20 px left
			// margin with 6 px padding becomes 14 px, while top and bottom stay unchanged.
			layoutParams.setMargins(layoutParams.leftMargin - leftAndRightEditTextStandardPadding, 
					layoutParams.topMargin, 
					layoutParams.rightMargin - leftAndRightEditTextStandardPadding,
									layoutParams.bottomMargin);

			// Set correct label margin
			RelativeLayout.LayoutParams textViewParams = (RelativeLayout.LayoutParams) mCurrentPositionHeaderLabelTextView.getLayoutParams();
			// The header label gets the same horizontal reduction, so it keeps lining up with the
			// edit text.
			textViewParams.setMargins(textViewParams.leftMargin - leftAndRightEditTextStandardPadding, 
									  textViewParams.topMargin, 
									  textViewParams.rightMargin - leftAndRightEditTextStandardPadding,
									  textViewParams.bottomMargin);
			
			// The position text view is shifted by the same amount, so all three views keep a
			// common left edge.
			RelativeLayout.LayoutParams positionTextViewParams = (RelativeLayout.LayoutParams) mCurrentPositionTextView.getLayoutParams();
			positionTextViewParams.setMargins(positionTextViewParams.leftMargin - leftAndRightEditTextStandardPadding, 
											  positionTextViewParams.topMargin, 
											  positionTextViewParams.rightMargin - leftAndRightEditTextStandardPadding,
											  positionTextViewParams.bottomMargin);
		}
		else
		{
			// In the tablet layout both position labels use the app-wide text size, applied as raw
			// pixels because the unit is COMPLEX_UNIT_PX.
			mCurrentPositionTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextUtils.getOverallTextSize());
			mCurrentPositionHeaderLabelTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextUtils.getOverallTextSize());
		}
		
		mDateTextView = (TextView) mContentView.findViewById(R.id.mainmenu_fragment_layout_current_date_text_view);
				
		// Only add quick search view fragment when its not already present		
		QuickSearchViewFragment quickSearchViewFragment = (QuickSearchViewFragment) getChildFragmentManager().findFragmentByTag(QUICK_SEARCH_VIEW_FRAGMENT_TAG);		
		// After recreation the child fragment manager has already restored the tagged fragment;
		// adding another would place a second grid in the same container.
		if (quickSearchViewFragment == null)
		{
			FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();			
			
			quickSearchViewFragment = QuickSearchViewFragment.newInstance("mainmenu.json", getFragmentId(), true);
			fragmentTransaction.add(R.id.mainmenu_fragment_layout_quick_search_view_fragment_container, quickSearchViewFragment, QUICK_SEARCH_VIEW_FRAGMENT_TAG);
			
			fragmentTransaction.commit();
		}
		
		mProgressView = mContentView.findViewById(R.id.progress_dialog_view_layout_main_view);	
		final TextView progressViewTextView = (TextView) mContentView.findViewById(R.id.progress_dialog_view_layout_text_view);
		// The overlay text is set once here because the overlay is only ever shown while a
		// location is being determined.
		progressViewTextView.setText(getResources().getString(R.string.progress_dialog_gps));
		
		// The root view must be focusable in touch mode to receive the key events that the Back
		// listener below relies on.
		mContentView.setFocusableInTouchMode(true);
		mContentView.setOnKeyListener(new View.OnKeyListener()
		{
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				boolean keyProcessed = false;
				// Back is consumed only while the overlay is visible; otherwise false is returned
				// and normal back navigation continues.
				if (keyCode == KeyEvent.KEYCODE_BACK && mProgressView.getVisibility() == View.VISIBLE)
				{
					// Cancel running query
					if (mLocationHelper != null)
					{
						// Cancelling by the stored listener and dropping the helper reference
						// stops that environment request from later starting the search result
						// activity.
						mLocationHelper.cancelRequest(mEnvironmentLocationListener);
						mLocationHelper = null;				
					}
					
					mProgressView.setVisibility(View.GONE);
					keyProcessed = true;
				}
				
				return keyProcessed;
			}
		});
		
		return mContentView;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onDestroyView() 
	{
		super.onDestroyView();		
	
		// removeGlobalOnLayoutListener is the pre-API-16 name of the same call; removing the
		// listener here covers views that never reported a non-zero size, so onGlobalLayout never
		// removed it.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
	    {
	    	mContentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	    }
	    else
	    {
	    	mContentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
	    }
	}
		
	@SuppressWarnings("deprecation")
	@Override
	public void onGlobalLayout()
	{
		// Early layout passes can report a width or height of zero before measuring is done; init
		// waits for the first pass where both are non-zero.
		int viewWidth = mContentView.getWidth();
		int viewHeight = mContentView.getHeight();
		
		if (viewWidth != 0 && viewHeight != 0)
		{
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
		    {
		    	mContentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		    }
		    else
		    {
		    	mContentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		    }
		    
			// The listener is removed before init, so init runs once per registration even though
			// global layout events keep firing.
			init(viewWidth, viewHeight);
		}
	}
		
	private void init(int viewWidth, int viewHeight)
	{	
		if (mUseTabletLayout)
		{			
			// In the tablet layout the header height comes from a dimension resource via the
			// static helper, which returns 0 if the activity is not accessible.
			final int metaSearchHeaderHeight = getMetaSearchHeaderHeight(viewHeight, getWeakReferenceForActivity());
		
			// The meta search header is only shown on tablet devices
			if (mContentView != null)
			{
				// The container's layout params are replaced with full width and the computed
				// header height.
				mContentView.findViewById(R.id.mainmenu_fragment_tablet_layout_metasearch_fragment_container).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, metaSearchHeaderHeight));
			}
		}
		else
		{
			if (mMetaSearchEditText != null)
			{
				// The meta search click listener is attached only after the first sized layout
				// pass; a tap before that does not reach onClick.
				mMetaSearchEditText.setOnClickListener(this);
			}
		}
	}
	
	/**
	 * Returns the pixel size of the tablet meta search height resource, or 0 when the activity
	 * behind the weak reference can no longer be accessed, which collapses the header.
	 */
	public static int getMetaSearchHeaderHeight(int viewHeight, BaseFragmentActivityWeakReference baseFragmentActivityWeakReferece)
	{
		// The meta search header is only shown on tablet devices		
		return baseFragmentActivityWeakReferece.isActivityAccessible()?
			   baseFragmentActivityWeakReferece.get().getResources()
			   .getDimensionPixelSize(R.dimen.main_menu_fragment_tablet_meta_search_height):
			   0;
	}

	@Override 
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);	
		
		// The view exists from onCreateView by this point; the listener is removed either in
		// onGlobalLayout or in onDestroyView.
		mContentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// A non-forced refresh always updates the date, but reloads location-based content only if
		// mRefreshNeeded is set.
		refreshContent(false);
	}
	
	@Override
	public void onDetach()
	{		
		// The query fields are set to null after cancelling, so the repeat in onDestroy only
		// repeats the location cancel for already-stopped queries.
		cancelRunningSearchQueriesAndLocationRequest();
		
		super.onDetach();
	}
	
	@Override
	public void onDestroy()
	{	
		// onDestroy also unregisters the refresh receiver that onCreate registered.
		cancelRunningSearchQueriesAndLocationRequest();
		unregisterOnRefreshBroadcastReceiver();
		
		super.onDestroy();
	}
	
	/**
	 * Cancels the location request registered with this fragment as listener, which is the refresh
	 * request; an environment icon request uses its own listener and is cancelled only by the Back
	 * handler.
	 */
	private void cancelRunningSearchQueriesAndLocationRequest() 
	{
		// Cancel request for current location
		NewLocationHelper.getInstance().cancelRequest(this);
		
		// Cancel any existing gas stations multi query
		if (mGasStationsMultiQuery != null)
		{
			mGasStationsMultiQuery.cancelQuery();
			mGasStationsMultiQuery = null;
		}
		
		// Cancel any existing event tiles query
		if (mEventTilesQuery != null)
		{
			mEventTilesQuery.cancelQuery();
			mEventTilesQuery = null;
		}
	}
			
	@Override
	public void onClick(View v) 
	{
		// Only the smartphone meta search edit text is wired to this listener, in init.
		if (v.getId() == R.id.mainmenu_fragment_layout_metasearch_edittext)
		{
			// The activity is reached through a weak reference and is used only if it is still
			// accessible.
			if (getWeakReferenceForActivity().isActivityAccessible())
			{
				// Launch meta search
				Intent intent = new Intent(getWeakReferenceForActivity().get(), MetaSearchActivity.class);
				getWeakReferenceForActivity().get().startActivity(intent);
			}
		}
	}

	@Override
	public void onLocationChanged(Location location) 
	{
		// This callback receives the refresh fix, because requestLocation passes this fragment as
		// the listener.
		mProgressView.setVisibility(View.GONE);
		mLocationHelper = null;
										
		LogWrapper.d("MainMenuFragment", "onLocationChanged(): " + location);	
		
		// Location has been determined
		// The following queries use the location data to connect to the server
		sendSetSwipeRefreshStateBroadcast(true);
		
		// Below API 16 no gas station query starts, and no gas station broadcast is sent for the
		// fix.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			// The gas station query is only used on APIs >= 16		
			updateGasStationIcon(location);
		}
		
		updateEventIcon(location);
		
		// The label update and address resolution run for every fix, whatever the two waiting
		// flags say.
		updateCurrentLocationLabel(location);
		
		QuickSearchVerticalAddressManager.getInstance().resolveLocation(location);
	}
	
	private void determineCurrentAddressId(Location location)
	{
	}
	
	private void updateCurrentLocationLabel(final Location location)
	{
		// With no fix, the label tells a disabled location service apart from a location that is
		// just unavailable, and no geocoding is attempted.
		if (location == null)
		{		
			if (mCurrentPositionTextView != null)
			{
				if (!NewLocationHelper.getInstance().isLocationEnabled())
				{
					mCurrentPositionTextView.setText(getResources().getString(R.string.mainmenu_fragment_layout_my_position_service_deactivated));
				}
				else
				{
					mCurrentPositionTextView.setText(getResources().getString(R.string.mainmenu_fragment_layout_my_position_unavailable));
				}
			}
			
			return;
		}
		
		// Resolve the position name with the geocoder on a worker thread, the result is posted to the UI thread
		new Thread(new Runnable() 
		{			
			@Override
			public void run() 
			{
				try
				{
					synchronized (this) 
					{
						// Get the current address from geocoordinates
						Geocoder mGeocoder = new Geocoder(LantetoApplication.getComponent().context().getApplicationContext());
						List<Address> foundAddress = null;
						try 
						{
							// Only one result is requested, and only its locality is shown.
							foundAddress = mGeocoder.getFromLocation(
												location.getLatitude(),
												location.getLongitude(), 
												1);
						}
						catch (IOException e)
						{
							// An IOException is treated like a missing result, so the label then
							// shows the unavailable text.
							foundAddress = null;
						}
						final List<Address> address = foundAddress;
						
						// If the activity is gone by the time the lookup ends, the result is
						// dropped.
						if (getWeakReferenceForActivity().isActivityAccessible())
						{
							getWeakReferenceForActivity().get().runOnUiThread(new Runnable() 
							{
								@Override
								public void run() 
								{
									// A null result shows the unavailable text, while an empty
									// list leaves the label unchanged.
									if (address == null)
									{
										if (mCurrentPositionTextView != null)
										{
											mCurrentPositionTextView.setText(getResources().getString(R.string.mainmenu_fragment_layout_my_position_unavailable));
										}
									}
									else if (address.size() > 0)
									{
										Address addr = address.get(0);
										
										if (mCurrentPositionTextView != null)
										{
											mCurrentPositionTextView.setText(addr.getLocality());
										}
									}
								}
							});
						}
					}
				}
				catch(Exception e)
				{
					// Any other exception from the lookup is only logged, and the label keeps its
					// previous text.
					LogWrapper.d(LOG_TAG, "getCurrentAddress(): " + e);	
				}
			}
		}).start();	
	}
	
	private void updateGasStationIcon(final Location location)
	{
		// A query starts only while the flag is armed; any running multi query is cancelled first,
		// so at most one stays referenced.
		if (mGasStationQueryWaitingForCurrentLocation) 
		{							
			// Cancel any existing multi query
			if (mGasStationsMultiQuery != null) 
			{
				mGasStationsMultiQuery.cancelQuery();
			}
			GasStationsMultiQueryConfiguration gasStationsMultiQueryConfiguration = 
					new GasStationsMultiQueryConfiguration(location);
			mGasStationsMultiQuery = 
					new GasStationsMultiQuery(gasStationsMultiQueryConfiguration, 
							new GasStationsMultiQuery.OnGasStationsMultiQueryFinishedListener() 
					{
						// Request has finished normally
						@Override
						public void onGasStationsMultiQueryFinished(
								final Hashtable<FuelType, ArrayList<GasStation>> fuelTypesGasStationsMapping) 
						{
							// The reference is cleared at once, and the result is forwarded on the
							// UI thread, but only if the activity is still accessible.
							mGasStationsMultiQuery = null;  
							if (getWeakReferenceForActivity().isActivityAccessible()) 
							{
								getWeakReferenceForActivity().get().runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										// Use local broadcast manager to make sure, that this information
										// doesn't reach other apps
										// Send the gas station results, if query was processed successfully
										Intent intent = new Intent();
										intent.setAction("de.lanteto.android.ACTION_GAS_STATIONS_MULTI_QUERY_FINISHED");
										// The fuel-type map is wrapped in GenericParcelable to
										// travel as an intent extra; receivers must use the same
										// action and key.
										intent.putExtra("de.lanteto.android.GAS_STATIONS_MULTI_QUERY_RESPONSE_BUNDLE_KEY",
												new GenericParcelable(fuelTypesGasStationsMapping));	
										LocalBroadcastManager.getInstance(
												LantetoApplication.getComponent().context()
														.getApplicationContext()).sendBroadcast(intent);	
										
										sendSetSwipeRefreshStateBroadcast(false);
									}
								});
							}							
						}
	
						// Request has finished in error
						@Override
						public void onGasStationsMultiQueryError(final String errorMessage, final int errorCode) 
						{
							// A new request for the gas station icon has to be started
							mGasStationQueryWaitingForCurrentLocation = true;
							mGasStationsMultiQuery = null;
							
							if (getWeakReferenceForActivity().isActivityAccessible()) 
							{
								getWeakReferenceForActivity().get().runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										// Notify the quick search view fragment, that the 
										// gas stations query has failed
										Intent intent = new Intent();
										// The failure broadcast carries the message and code,
										// whereas onLocationError sends the same action with no
										// extras.
										intent.setAction("de.lanteto.android.ACTION_GAS_STATIONS_MULTI_QUERY_FAILED");
										intent.putExtra("de.lanteto.android.GAS_STATIONS_MULTI_QUERY_ERROR_MESSAGE_BUNDLE_KEY", errorMessage);
										intent.putExtra("de.lanteto.android.GAS_STATIONS_MULTI_QUERY_ERROR_CODE_BUNDLE_KEY", errorCode);
										LocalBroadcastManager.getInstance(
												LantetoApplication.getComponent().context()
														.getApplicationContext()).sendBroadcast(intent);
										
										sendSetSwipeRefreshStateBroadcast(false);
									}
								});							
							}
						}
					});
			mGasStationsMultiQuery.start();
		}
	}	
	
	private void updateEventIcon(final Location location)
	{
		// Follows the same pattern as the gas station query: it runs only while armed, and any
		// previous event tiles query is cancelled first.
		if (mEventsQueryWaitingForCurrentLocation) 
		{							
			// Cancel any existing multi query
			if (mEventTilesQuery != null) 
			{
				mEventTilesQuery.cancelQuery();
			}
			EventTilesQueryConfiguration eventTilesQueryConfiguration = 
					new EventTilesQueryConfiguration(location, new EventItemAbstract.EventType[]{ EventItemAbstract.EventType.MOVIES });
			mEventTilesQuery = 
					new EventTilesQuery(eventTilesQueryConfiguration, 
							new EventTilesQuery.OnEventTilesQueryFinishedListener() 
					{
						// Request has finished normally
						@Override
						public void onEventTilesQueryFinished(
								final ArrayList<EventTileData> result)
						{
							mEventTilesQuery = null;  
							if (getWeakReferenceForActivity().isActivityAccessible()) 
							{
								getWeakReferenceForActivity().get().runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										// Use local broadcast manager to make sure, that this information
										// doesn't reach other apps
										// Send the event tiles results, if query was processed successfully
										Intent intent = new Intent();
										intent.setAction("de.lanteto.android.ACTION_EVENT_TILES_QUERY_FINISHED");
										// The tile list is wrapped in GenericParcelable under the
										// key that receivers of the finished action read.
										intent.putExtra("de.lanteto.android.EVENT_TILES_QUERY_RESPONSE_BUNDLE_KEY",
												new GenericParcelable(result));
										LocalBroadcastManager.getInstance(
												LantetoApplication.getComponent().context()
														.getApplicationContext()).sendBroadcast(intent);	
										
										sendSetSwipeRefreshStateBroadcast(false);
									}
								});
							}							
						}

						// Request has finished in error
						@Override
						public void onEventTilesQueryError(final String errorMessage, final int errorCode) 
						{
							// On error the query reference is cleared and the failure is forwarded
							// on the UI thread, if the activity is still accessible.
							mEventTilesQuery = null;
							
							if (getWeakReferenceForActivity().isActivityAccessible()) 
							{
								getWeakReferenceForActivity().get().runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										// Notify the quick search view fragment, that the 
										// event tiles query has failed
										Intent intent = new Intent();
										intent.setAction("de.lanteto.android.ACTION_EVENT_TILES_QUERY_FAILED");
										intent.putExtra("de.lanteto.android.EVENT_TILES_QUERY_ERROR_MESSAGE_BUNDLE_KEY", errorMessage);
										intent.putExtra("de.lanteto.android.EVENT_TILES_QUERY_ERROR_CODE_BUNDLE_KEY", errorCode);
										LocalBroadcastManager.getInstance(
												LantetoApplication.getComponent().context()
														.getApplicationContext()).sendBroadcast(intent);
										
										sendSetSwipeRefreshStateBroadcast(false);
									}
								});							
							}
						}
					});
			mEventTilesQuery.start();
		}
	}	
	
	private void sendSetSwipeRefreshStateBroadcast(boolean refreshing) 
	{
		// Use local broadcast manager to make sure, that this information
		// doesn't reach other apps
		Intent intent = new Intent();
		// The action and the refreshState boolean extra form the contract with whatever receives
		// the set-refresh-state broadcast.
		intent.setAction("de.lanteto.android.ACTION_QUICK_SEARCH_VIEW_FRAGMENT_SET_REFRESH_STATE");
		intent.putExtra("refreshState", refreshing);
		LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).sendBroadcast(intent);	
	}

	@Override
	public void onLocationError(int errorcode) 
	{
		// The refresh fix failed: the overlay is hidden, the helper reference dropped and the
		// swipe indicator stopped.
		mProgressView.setVisibility(View.GONE);
		mLocationHelper = null;
		sendSetSwipeRefreshStateBroadcast(false);
		
		// Send broadcast to the QuickSearchViewFragment to indicate that the gas station and event query
		// has failed
		Intent gasStationsIntent = new Intent();
		// Both tile types are told they failed, with no message or code extras.
		gasStationsIntent.setAction("de.lanteto.android.ACTION_GAS_STATIONS_MULTI_QUERY_FAILED");
		LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).sendBroadcast(gasStationsIntent);	

		Intent eventTilesIntent = new Intent();
		eventTilesIntent.setAction("de.lanteto.android.ACTION_EVENT_TILES_QUERY_FAILED");
		LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).sendBroadcast(eventTilesIntent);	
		
		// Passing null shows either the location-service-deactivated text or the unavailable text.
		updateCurrentLocationLabel(null);
	}
	
	private void refreshContent(boolean forceRefresh)
	{
		// The date is refreshed on every call, including resumes that do not reload anything.
		updateDate();
		
		if (mRefreshNeeded || forceRefresh)
		{			
			// The flag is cleared first, so after one reload a later resume only updates the date
			// until the home button or a swipe sets it again.
			mRefreshNeeded = false;
			
			// Mark the queries as waiting for the current location
			mGasStationQueryWaitingForCurrentLocation = true;
			mEventsQueryWaitingForCurrentLocation = true;
			
			// Request current location, and launch requests for gas stations and event tiles icon updates 
			requestLocation();
			
			// Send google tracking event (forced reload from background)
			GoogleAnalyticsTracking.getInstance().sendGoogleTagEvent("search", 
																	 "element", 
																	 "refreshInBackground");	
		}	
	}

	private void requestLocation()
	{
		// Request the current location
		NewLocationHelper.getInstance().requestLocation(getWeakReferenceForActivity(), 
													    this,
													    NewLocationHelper.ACCURACY_CRITERIA_LOW,
													    -1L,
													    NewLocationHelper.LOCATION_DATA_DELIVERED_ONCE);
	}
	
	// Set today's date
	private void updateDate() 
	{
		// Builds the day number, a dot and a space, then the German month name; matching on
		// Calendar constants avoids relying on the zero-based MONTH values.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int month = cal.get(Calendar.MONTH);

		String dateStringToDisplay = day + ". ";
		switch (month) 
		{
			case Calendar.JANUARY:
				dateStringToDisplay = dateStringToDisplay + "Januar";
				break;
			case Calendar.FEBRUARY:
				dateStringToDisplay = dateStringToDisplay + "Februar";
				break;
			case Calendar.MARCH:
				dateStringToDisplay = dateStringToDisplay + "M\u00e4rz";
				break;
			case Calendar.APRIL:
				dateStringToDisplay = dateStringToDisplay + "April";
				break;
			case Calendar.MAY:
				dateStringToDisplay = dateStringToDisplay + "Mai";
				break;
			case Calendar.JUNE:
				dateStringToDisplay = dateStringToDisplay + "Juni";
				break;
			case Calendar.JULY:
				dateStringToDisplay = dateStringToDisplay + "Juli";
				break;
			case Calendar.AUGUST:
				dateStringToDisplay = dateStringToDisplay + "August";
				break;
			case Calendar.SEPTEMBER:
				dateStringToDisplay = dateStringToDisplay + "September";
				break;
			case Calendar.OCTOBER:
				dateStringToDisplay = dateStringToDisplay + "Oktober";
				break;
			case Calendar.NOVEMBER:
				dateStringToDisplay = dateStringToDisplay + "November";
				break;
			case Calendar.DECEMBER:
				dateStringToDisplay = dateStringToDisplay + "Dezember";
				break;				
		}
		
		// The text view is null before onCreateView, for example when a swipe broadcast arrives
		// without a view, and the text is then just not shown.
		if (mDateTextView != null)
		{
			mDateTextView.setText(dateStringToDisplay);
		}
	}	
	
	// AdapterView.OnItemClickListener
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// When success is true, the intent built below is started at the end; the environment
		// branch sets it to false because its listener starts the activity later.
		boolean success = true;
		if (getWeakReferenceForActivity().isActivityAccessible())
		{
			// Items of the clicked adapter must be QuickSearchIconAbstract instances, or this cast
			// fails.
			final QuickSearchIconAbstract icon	= (QuickSearchIconAbstract) parent.getAdapter().getItem(position);	
				
			Intent intent = new Intent();
			if (icon.getIconType() == QuickSearchIconAbstract.IconType.FAVORITES)
			{	
				// Show favorites
				LogWrapper.d("MainMenuFragment", "onItemClick()");
				intent.setClass(getWeakReferenceForActivity().get(), FavoritesActivity.class);
			}
			else if (icon.getIconType() == QuickSearchIconAbstract.IconType.ENVIRONMENT)
			{						
					// A new listener is made for each tap, capturing the tapped icon so the search
					// can be built once the fix arrives.
					final NewLocationHelper.OnLocationChangeListener onLocationReceiveListener = new NewLocationHelper.OnLocationChangeListener()
					{
						@Override
						public void onLocationChanged(Location location)
						{
							mProgressView.setVisibility(View.GONE);
							// The search configuration combines the fix with the icon's trade; the
							// other three arguments are fixed values.
							final QuickSearchQueryConfiguration config = new QuickSearchQueryConfiguration(location, 
																										   icon.getTrade(),
																										   null,
																										   Double.valueOf(1.0), 																										   
																										   false);
						
							// Notify google tracking
							final String quickSearchCategory = "";
							
							// With an empty category, the tracking path is just the search prefix
							// followed by a slash.
							GoogleAnalyticsTracking.getInstance().sendGoogleTagEvent("search/" + quickSearchCategory, 
																					 "search", 
																					 icon.getTrade(),
																					 config.isLocationBased());
							
							// The fix may arrive after the activity is gone, so the activity is
							// checked again before the result screen is started.
							if (getWeakReferenceForActivity().isActivityAccessible())
							{
								Intent intent = new Intent(getWeakReferenceForActivity().get(), EntrySearchResultActivity.class);
								intent.putExtra("SearchResultActivityQueryConfiguration", config);
								intent.putExtra("isQuickSearchResultSortable", icon.isSortableByRating());
								intent.putExtra("QuickSearchCategory", quickSearchCategory);
								intent.putExtra("QuickSearchTradeLabel", icon.getTitle());
								getWeakReferenceForActivity().get().startActivity(intent);
							}
						}
						
						@Override
						public void onLocationError(int errorcode)
						{
							// On failure the overlay is hidden and a short toast is shown; no
							// screen is started.
							mProgressView.setVisibility(View.GONE);
							DialogUtils.showShortToast(getWeakReferenceForActivity(), R.string.speech_to_text_no_locationservice_available_dialog_messsage);
						}				
					};
					
					// Display progress dialog, because location determination takes a while
					mProgressView.setVisibility(View.VISIBLE);
					mEnvironmentLocationListener = onLocationReceiveListener;
					mLocationHelper = NewLocationHelper.getInstance();
							
					// Determine current location once before the query starts
					NewLocationHelper.getInstance().requestLocation(getWeakReferenceForActivity(), 
																	onLocationReceiveListener,
																	NewLocationHelper.ACCURACY_CRITERIA_HIGH_PREFERRED,
																	-1L,
																	NewLocationHelper.LOCATION_DATA_DELIVERED_ONCE);
					
					// The search result activity is started by the location listener
					success = false;
					}
					else if (icon.getIconType() == QuickSearchIconAbstract.IconType.VERTICAL_CATEGORY)
					{
						// The cast relies on icons of the vertical category type being
						// VerticalCategoryIcon instances; their new badge is hidden before the
						// screen opens.
						VerticalCategoryIcon verticalCategoryIcon = (VerticalCategoryIcon)icon;
						verticalCategoryIcon.hideNewBadge();
					
						// Show vertical quick search activity
						intent.setClass(getWeakReferenceForActivity().get(), VerticalQuickSearchActivity.class);
						intent.putExtra("categoryTitle", icon.getTitle());
					}
					else
					{
						// Add category title as extra
						intent.setClass(getWeakReferenceForActivity().get(), QuickSearchActivity.class);
						intent.putExtra("categoryTitle", icon.getTitle());
						intent.putExtra("submenuFilename", icon.getSubmenuFilename());
						intent.putExtra("QuickSearchFragment.IS_GAS_STATION_RELATED", icon.getIconType() == QuickSearchIconAbstract.IconType.GAS_STATIONS_CATEGORY);
						intent.putExtra("QuickSearchFragment.IS_EVENTS_RELATED", icon.getIconType() == QuickSearchIconAbstract.IconType.EVENTS_CATEGORY);
					}
							
					if (success)
					{
						// The intent is started only for branches that set a target class, since
						// the environment branch sets success to false.
						getWeakReferenceForActivity().get().startActivity(intent);
					}
				}
			}

	/**
	 * Set the refresh needed flag, when the user presses the home button to reach
	 * this fragment, so that the refresh is started again in onResume().
	 */
	@Override
	public void onHomeButtonPressed()
	{
		// When the home button is pressed, the main menu fragment is brought to the foreground
		// Mark it for reloading here
		super.onHomeButtonPressed();
		
		// Setting the flag makes the next onResume reload location-based content through
		// refreshContent.
		mRefreshNeeded = true;
	}
	
	@Override
	protected boolean forceClearTitleWhenNoTitleExists() 
	{
		return true;
	}
	
	private void registerOnRefreshBroadcastReceiver() 
	{
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("de.lanteto.android.ACTION_QUICK_SEARCH_VIEW_FRAGMENT_SWIPED_FOR_REFRESH");
		
		// A swipe broadcast forces a reload even when mRefreshNeeded is false.
		mOnRefreshBroadcastReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent) 
			{
				// Refresh fragment
				refreshContent(true);
			}
		};
		
		// LocalBroadcastManager delivers only within this process, matching the local sends used
		// for the other broadcasts.
		LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).registerReceiver(mOnRefreshBroadcastReceiver, intentFilter);
	}
	
	private void unregisterOnRefreshBroadcastReceiver()
	{
		// Unregistering is skipped if the receiver was never created.
		if (mOnRefreshBroadcastReceiver != null)
		{
			LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).unregisterReceiver(mOnRefreshBroadcastReceiver);
		}
	}
}
