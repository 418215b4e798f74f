/*
 * Tablet detail screen that shows the list fragment and a map fragment side by side. All setup
 * happens only when Google Play services are available. On a fresh start, both fragments are
 * created from the intent extras. After a restore, they are found again by tag. A back-stack
 * listener keeps the map's info-window arrow in step with the list's visibility and notifies the
 * fragment currently visible in the list container. The map container's width is set to the
 * display width minus the list width, and the switch methods hide one fragment and show the other.
 */
package de.lanteto.android.detail;

import android.os.Bundle;
import android.support.v4.app.BaseFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import de.lanteto.android.R;
import de.lanteto.android.app.activities.base.BaseFragmentActivity;
import de.lanteto.android.data.searchresult.SearchResultItem;
import de.lanteto.android.searchresult.TabletLayoutListFragmentContainerFragmentInterface;
import de.lanteto.android.utils.DeviceUtils;

import java.util.List;

public class DetailActivityTablet extends BaseFragmentActivity implements ToDetailListFragmentSwitcher, ToDetailMapFragmentSwitcher {

	private static final String LOG_TAG = DetailActivityTablet.class.getSimpleName();

	public static final String SEARCH_TRADE_LABEL_INTENT_PARAM = "searchTradeLabel";
	public static final String ADD_ENTRY_TO_HISTORY_INTENT_PARAM = "addEntryToHistory";
	public static final String DETAIL_ENTRY_INTENT_PARAM = "detailEntry";
	public static final String SEARCH_TRADE_INTENT_PARAM = "searchTrade";
	public static final String IS_LOCATION_BASED_INTENT_PARAM = "isLocationBased";
	public static final String ALLOW_MEDIA_ENTRY_ADS_INTENT_PARAM = "allowMediaEntryAds";
	private static final String FRAGMENT_TAG_LIST = "list";
	private static final String FRAGMENT_TAG_MAP = "map";

	private static final int LIST_FRAGMENT_ID = 0;
	private static final int MAP_FRAGMENT_ID = 1;
	
	private static final String INSTANCE_BUNDLE_KEY_VISIBLE_LIST_FRAGMENT_ID = "visibleListFragment";
	private static final String INSTANCE_BUNDLE_KEY_ACTIVE_FRAGMENT = "activeFragment";

	private BaseDetailListFragment mListFragment;
	private DetailMapFragment mMapFragment = null;

	/**
	 * Holds LIST_FRAGMENT_ID or MAP_FRAGMENT_ID and is written to the saved state.
	 */
	private int activeFragment;
	protected SearchResultItem mDetailEntry;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without Play services, no content view, fragments or listener are set up, so both
		// fragment fields stay null.
		if (DeviceUtils.isGooglePlayServiceAvailable()) {
			setContentView(R.layout.detail_activity_tablet_layout);

			getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {

				@Override
				public void onBackStackChanged() {
					// The info-window arrow is shown only while the list fragment is visible.
					mMapFragment.setShowInfoWindowArrow(mListFragment.isVisible());

					List<Fragment> fragments = getSupportFragmentManager().getFragments();

					for (Fragment fragment : fragments) {
						// Only the first visible fragment in the list container that implements
						// the interface is notified, and the break stops the scan there. The cast
						// assumes that every visible fragment is a BaseFragment.
						if (fragment != null && fragment.isVisible() && ((BaseFragment) fragment).getContainerId() == R.id.detail_activity_tablet_layout_list_fragment_container
								&& fragment instanceof TabletLayoutListFragmentContainerFragmentInterface) {
							((TabletLayoutListFragmentContainerFragmentInterface) fragment).onFragmentVisibleInListContainer();
							break;
						}
					}
				}
			});

			if (savedInstanceState == null) {
				FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

				mDetailEntry = this.getIntent().getParcelableExtra(DetailActivityTablet.DETAIL_ENTRY_INTENT_PARAM);



				// Create DetailList Fragment and set a prepared bundle of parameters for it
				mListFragment = getDetailListFragment();
				// The list fragment receives all intent extras as its arguments.
				mListFragment.setArguments(this.getIntent().getExtras());

				fragmentTransaction.add(R.id.detail_activity_tablet_layout_list_fragment_container, mListFragment, FRAGMENT_TAG_LIST);

				//Create MapFragment
				mMapFragment = DetailMapFragment.newInstance(mDetailEntry, getIntent().getBooleanExtra(IS_LOCATION_BASED_INTENT_PARAM, false), false, mListFragment.getViewModelClass());

				//Add map fragment to the layout
				fragmentTransaction.add(R.id.detail_activity_tablet_layout_map_fragment_container, mMapFragment, FRAGMENT_TAG_MAP);

				fragmentTransaction.commit();
			} else {
				FragmentManager fragmentManager = this.getSupportFragmentManager();
				// Lookup relies on the same tags used when the fragments were added.
				mListFragment = (DetailListFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG_LIST);
				mMapFragment = (DetailMapFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG_MAP);
			}

			// Runs after both fresh and restored creation, so the map width follows the current
			// display width, for example after a rotation.
			initTabletLayout();
		}
	}

	@Override
	public void onSaveInstanceState(final Bundle instanceState) {
		super.onSaveInstanceState(instanceState);
		instanceState.putInt(INSTANCE_BUNDLE_KEY_ACTIVE_FRAGMENT, activeFragment);
		
		// -1 marks that no visible fragment was found in the list container, and in that case no
		// key is written.
		long visibleListFragmentId = -1;
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		for(Fragment fragment : fragments) {
			if(fragment != null && fragment.isVisible() && ((BaseFragment) fragment).getContainerId() == R.id.detail_activity_tablet_layout_list_fragment_container) {
				visibleListFragmentId = ((BaseFragment) fragment).getFragmentId();
				break;
			}
		}
		if (visibleListFragmentId != -1) {
            instanceState.putLong(INSTANCE_BUNDLE_KEY_VISIBLE_LIST_FRAGMENT_ID, visibleListFragmentId);
        }
	}

	protected BaseDetailListFragment getDetailListFragment() {
		return new DetailListFragment();
	}

	private void initTabletLayout() {
		final LinearLayout mapContainer = (LinearLayout) findViewById(R.id.detail_activity_tablet_layout_map_fragment_container);
		int displayWidth = DeviceUtils.getDisplayWidth();

		ViewGroup.LayoutParams params = mapContainer.getLayoutParams();
		// For example, a 1280 px display with a 400 px list item width leaves an 880 px map.
		params.width = displayWidth - getResources().getDimensionPixelSize(R.dimen.result_list_tablet_item_width);
		mapContainer.setLayoutParams(params);
	}

	@Override
	public void switchToDetailListFragment() {
		activeFragment = LIST_FRAGMENT_ID;

		// Start a new FragmentTransaction
		FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
		// The map is hidden only when Play services exist, matching the condition under which
		// onCreate creates it.
		if (DeviceUtils.isGooglePlayServiceAvailable()) {
			fragmentTransaction.hide(mMapFragment);
		}

		fragmentTransaction.show(mListFragment);
		fragmentTransaction.commit();
	}

	@Override
	public void switchToMapFragment() {
		activeFragment = MAP_FRAGMENT_ID;

		// Start a new FragmentTransaction
		FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
		fragmentTransaction.hide(mListFragment);
		fragmentTransaction.show(mMapFragment);
		fragmentTransaction.commit();
	}
}
