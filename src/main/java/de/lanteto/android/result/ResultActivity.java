package de.lanteto.android.result;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.BaseDialogFragment;
import android.support.v4.app.BaseFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import de.lanteto.android.R;
import de.lanteto.android.app.activities.base.BaseFragmentActivity;
import de.lanteto.android.app.fragments.map.MapFragmentItemInterface;
import de.lanteto.android.data.searchresult.SearchResultItem;
import de.lanteto.android.searchresult.ListMapFragmentHoster;
import de.lanteto.android.searchresult.ResultListFragment;
import de.lanteto.android.searchresult.SearchResultListFragment;
import de.lanteto.android.searchresult.SearchResultMapFragment;
import de.lanteto.android.searchresult.TabletLayoutListFragmentContainerFragmentInterface;
import de.lanteto.android.utils.DeviceUtils;

import java.util.List;

/**
 * Activity for the result list.
 */
public abstract class ResultActivity extends BaseFragmentActivity implements
        SearchResultListFragment.ToSearchResultListFragmentSwitcher,
        ResultMapFragment.ToSearchResultMapFragmentSwitcher, ListMapFragmentHoster {

    /**
     * The list and map fragments are found again by these tags after the activity is recreated.
     */
    public final static String FRAGMENT_TAG_LIST = "SearchResultActivity.FRAGMENT_TAG_LIST";

    private final static String FRAGMENT_TAG_MAP = "SearchResultActivity.FRAGMENT_TAG_MAP";

    /**
     * Key for the last active fragment, [Map, List].
     */
    private final static String INSTANCE_BUNDLE_KEY_ACTIVE_FRAGMENT = "activeFragment";

    /**
     * Key for the ID of the fragment visible in the list container of the tablet layout.
     */
    private final static String INSTANCE_BUNDLE_KEY_VISIBLE_LIST_FRAGMENT_ID = "visibleListFragment";

    /**
     * ID for the list fragment.
     */
    private final static int LIST_FRAGMENT_ID = 0;

    /**
     * ID for the map fragment.
     */
    private final static int MAP_FRAGMENT_ID = 1;

    /**
     * Currently active fragment: [Map, List].
     */
    private int activeFragment = LIST_FRAGMENT_ID;

    /**
     * List fragment to show in this activity
     */
    private ResultListFragment mListFragment;

    /**
     * Map fragment to show in this activity
     */
    private ResultMapFragment mMapFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The tablet layout needs both a tablet-sized screen and Google Play services. Tablets
        // without Play services use the handset layout.
        if (DeviceUtils.useTabletLayout() && DeviceUtils.isGooglePlayServiceAvailable()) {
            setContentView(R.layout.search_result_activity_tablet_layout);

            getSupportFragmentManager().addOnBackStackChangedListener(
                    new FragmentManager.OnBackStackChangedListener() {
                        public void onBackStackChanged() {
                            // after back navigation set info window arrow to active if list fragment is visible
                            mMapFragment.setShowInfoWindowArrow(mListFragment.isVisible());

                            // Notify the visible list fragment container fragment that this list is now visible
                            List<Fragment> fragments = getSupportFragmentManager().getFragments();
                            BaseFragment fragment;
                            // Only the first visible BaseFragment in the list container that
                            // implements the interface is notified.
                            for (Fragment curFragment : fragments) {
                                if (curFragment != null && curFragment.isVisible() && curFragment instanceof BaseFragment) {
                                    fragment = (BaseFragment) curFragment;
                                    if (fragment.getContainerId() == R.id.search_result_list_activity_tablet_layout_list_fragment_container) {
                                        if (fragment instanceof TabletLayoutListFragmentContainerFragmentInterface) {
                                            TabletLayoutListFragmentContainerFragmentInterface listContainerFragment =
                                                    (TabletLayoutListFragmentContainerFragmentInterface) fragment;
                                            listContainerFragment.onFragmentVisibleInListContainer();
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    });

            // fragment manager to give it to the fragments
            FragmentManager fragmentManager = getSupportFragmentManager();

            // try to get the fragments out of the fragment manager, in case we are reinstantiated
            mMapFragment = (ResultMapFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG_MAP);
            mListFragment = (ResultListFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG_LIST);

            // Both being null means a first start. After recreation the fragment manager has
            // already restored them under their tags, and adding them again would create
            // duplicates.
            if (mListFragment == null && mMapFragment == null) {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

                // add the map fragment to the container (left side)
                mMapFragment = getResultMapFragment();
                fragmentTransaction.add(R.id.search_result_list_activity_tablet_layout_map_fragment_container, mMapFragment, FRAGMENT_TAG_MAP);

                // add the list fragment to the container (right side)
                mListFragment = getResultListFragment();
                // The list fragment receives the launching intent's extras as its arguments.
                mListFragment.setArguments(getIntent().getExtras());
                fragmentTransaction.add(R.id.search_result_list_activity_tablet_layout_list_fragment_container, mListFragment, FRAGMENT_TAG_LIST);

                fragmentTransaction.commit();
            }

            // The map width is applied on both a first start and a recreation.
            initTabletLayout();
        } else {
            // handset layout, also used on tablets without maps support
            setContentView(R.layout.search_result_activity_layout);

            // Fragments are created only on a first start. On recreation the fragment manager
            // restores them and the else branch fetches them by tag.
            if (savedInstanceState == null) {
                // add result list to this activity
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

                // Create the list and add it to our content view.
                mListFragment = getResultListFragment();
                mListFragment.setArguments(getIntent().getExtras());
                fragmentTransaction.add(R.id.search_result_list_activity_layout_fragment_container, mListFragment, FRAGMENT_TAG_LIST);

                // add the map fragment to the same view as the list fragment but hide it for the moment
                // to keep some state / create it only once
                if (DeviceUtils.isGooglePlayServiceAvailable()) {
                    mMapFragment = getResultMapFragment();
                    fragmentTransaction.add(R.id.search_result_list_activity_layout_fragment_container, mMapFragment, FRAGMENT_TAG_MAP);
                    // The map shares the list's container but starts hidden. It is created once
                    // and keeps its state, and switching is only show/hide.
                    fragmentTransaction.hide(mMapFragment);
                }

                fragmentTransaction.commit();
            } else {
                // retrieve instances of created fragments
                FragmentManager fragmentManager = getSupportFragmentManager();
                // The restored fragments are cast to these concrete types. In the handset layout,
                // getResultListFragment and getResultMapFragment must return them.
                mListFragment = (SearchResultListFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG_LIST);
                mMapFragment = (SearchResultMapFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG_MAP);

                // restore last active fragment
                activeFragment = savedInstanceState.getInt(INSTANCE_BUNDLE_KEY_ACTIVE_FRAGMENT, LIST_FRAGMENT_ID);

                if (activeFragment == LIST_FRAGMENT_ID) {
                    switchToSearchResultListFragment();
                } else {
                    switchToMapFragment();
                }
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // restore the last visible fragment of the list container in the right side of the tablet layout
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        BaseFragment baseFragment;
        BaseDialogFragment baseDialogFragment;
        // The value is -1 when onSaveInstanceState found no visible fragment. Every fragment in
        // the list container whose ID is not -1 is then hidden.
        long visibleFragmentId = savedInstanceState.getLong(INSTANCE_BUNDLE_KEY_VISIBLE_LIST_FRAGMENT_ID, -1L);
        // All hides go into one transaction, committed after the loop.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        for (Fragment fragment : fragments) {
            if (fragment != null) {
                if (fragment instanceof BaseFragment) {
                    baseFragment = (BaseFragment) fragment;
                    if ((baseFragment.getContainerId() == R.id.search_result_list_activity_tablet_layout_list_fragment_container)) {
                        if (baseFragment.getFragmentId() != visibleFragmentId) {
                            fragmentTransaction.hide(baseFragment);
                        }
                    }
                } else if (fragment instanceof BaseDialogFragment) {
                    baseDialogFragment = (BaseDialogFragment) fragment;
                    if ((baseDialogFragment.getContainerId() == R.id.search_result_list_activity_tablet_layout_list_fragment_container)) {
                        if (baseDialogFragment.getFragmentId() != visibleFragmentId) {
                            fragmentTransaction.hide(baseDialogFragment);
                        }
                    }
                }
            }
        }
        fragmentTransaction.commit();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // handle both, the tablet layout and the handset layout

        // store last active fragment
        outState.putInt(INSTANCE_BUNDLE_KEY_ACTIVE_FRAGMENT, activeFragment);

        // store the ID of the fragment that is visible in the list container
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        BaseFragment baseFragment;
        // -1 means no visible list-container fragment. In that case the key is not written.
        long visibleFragmentId = -1;
        // Only BaseFragment instances are checked here, and the first visible one in the list
        // container is stored.
        for (Fragment fragment : fragments) {
            if (fragment != null && fragment.isVisible() && fragment instanceof BaseFragment) {
                baseFragment = (BaseFragment) fragment;
                if ((baseFragment.getContainerId() == R.id.search_result_list_activity_tablet_layout_list_fragment_container)) {
                    visibleFragmentId = baseFragment.getFragmentId();
                    break;
                }
            }
        }
        if (visibleFragmentId != -1) {
            outState.putLong(INSTANCE_BUNDLE_KEY_VISIBLE_LIST_FRAGMENT_ID, visibleFragmentId);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (data != null) {
            // The extra name is a literal, so the returning activity must use exactly this string.
            SearchResultItem detailEntry = data.getParcelableExtra("SearchResultListFragment.DETAIL_ENTRY_BUNDLE_KEY");

            if (detailEntry != null) {
                // mListFragment is set in both layouts before any result can arrive.
                mListFragment.scrollToCorrespondingListItem(detailEntry);

                if (mMapFragment != null) {
                    mMapFragment.selectCorrespondingMarker(detailEntry);
                }
            }
        }
    }

    @Override
    public void switchToMapFragment() {
        activeFragment = MAP_FRAGMENT_ID;
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Requires mMapFragment, which exists only when Play services are available. Commit is
        // asynchronous, so onEnter runs before the show is applied.
        fragmentTransaction.hide(mListFragment);
        fragmentTransaction.show(mMapFragment);
        fragmentTransaction.commit();
        mMapFragment.onEnter();
    }

    @Override
    public void switchToSearchResultListFragment() {
        activeFragment = LIST_FRAGMENT_ID;
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        // The map fragment may not exist, so it is hidden only when it does.
        if (mMapFragment != null) {
            // (no other state possible if device isn't capable of showing a map view)
            fragmentTransaction.hide(mMapFragment);
        }

        fragmentTransaction.show(mListFragment);
        fragmentTransaction.commit();
        if (mMapFragment != null) {
            mMapFragment.onLeave();
        }
    }

    /**
     * Initialize the tablet layout
     */
    private void initTabletLayout() {
        // left side of our view (map)
        LinearLayout mapFrame = (LinearLayout) findViewById(R.id.search_result_list_activity_tablet_layout_map_fragment_container);

        // calculate the map view size
        int totalPixelWidth = DeviceUtils.getDisplayWidth();

        ViewGroup.LayoutParams mapFrameParams = mapFrame.getLayoutParams();
        // Map width is the display width minus the fixed list column. For example, 1280 px minus a
        // 400 px list gives 880 px.
        mapFrameParams.width = totalPixelWidth - getResources().getDimensionPixelSize(R.dimen.result_list_tablet_item_width);

        mapFrame.setLayoutParams(mapFrameParams);
    }

    @Override
    public void onListItemSelected(MapFragmentItemInterface entry) {
        // Without a map fragment, list selections do nothing.
        if (mMapFragment != null) {
            mMapFragment.selectMarkerForEntry(entry, false);
        }
    }

    @Override
    public void onMapInitialized() {
    }

    @Override
    public void selectMarkerForEntry(MapFragmentItemInterface entry, boolean informActiveFragment) {
        if (mMapFragment != null) {
            mMapFragment.selectMarkerForEntry(entry, informActiveFragment);
        }
    }

    @Override
    public void removeItemFromMap(MapFragmentItemInterface entry) {
        if (mMapFragment != null) {
            mMapFragment.removeItem(entry);
        }
    }

    /**
     * Provide the fragment which should be used as list fragment.
     */
    protected abstract ResultListFragment getResultListFragment();

    /**
     * Provide the fragment which should be used as map fragment.
     */
    protected abstract ResultMapFragment getResultMapFragment();

}
