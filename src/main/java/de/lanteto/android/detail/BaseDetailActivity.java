package de.lanteto.android.detail;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import de.lanteto.android.R;
import de.lanteto.android.app.activities.base.BaseFragmentActivity;
import de.lanteto.android.app.fragments.map.MapFragmentItemInterface;
import de.lanteto.android.data.searchresult.SearchResultAbstract;
import de.lanteto.android.data.searchresult.SearchResultItem;
import de.lanteto.android.detail.viewmodel.DetailListFragmentViewModel;
import de.lanteto.android.searchresult.SearchResultHolder;
import de.lanteto.android.utils.DeviceUtils;
import de.lanteto.android.utils.LogWrapper;

/**
 * <code>BaseDetailActivity</code> is a subclass of <code>BaseFragmentActivity</code> which handles proper
 * initialization of the detail view with fragment(s) (DetailListFragment or subclasses) displaying the
 * information details and optionally a second fragment (DetailMapFragment) displaying a map for
 * entries that can be shown on a map. A switch is possible between these two variants.
 **/

public abstract class BaseDetailActivity extends BaseFragmentActivity implements ToDetailListFragmentSwitcher, ToDetailMapFragmentSwitcher, DetailMapFragmentProvider, DetailMapFragmentHoster {
     public static final String DETAIL_ENTRY_INTENT_PARAM = "detailEntry";
     public static final String IS_LOCATION_BASED_INTENT_PARAM = "isLocationBased";
     public static final String IS_PROMOTIONAL_MEDIA_ENTRY_INTENT_PARAM = "isPromotionalMediaEntry";
     public static final String QUERY_CONFIGURATION_INTENT_PARAM = "queryConfiguration";
     public static final String VERTICAL_BANNER_DATA_INTENT_PARAM = "verticalBannerData";

     protected SearchResultAbstract mSearchResult;
     protected SearchResultItem mDetailEntry;

     protected DetailMapFragment mMapFragment = null;

     /**
      * Private members
      */
     private View mListFragmentContainer;
     private View mMapFragmentContainer;

     private BaseDetailListFragment mBaseDetailListFragment;

     private static final int LIST_ACTIVE_FRAGMENT_ID = 0;
     private static final int MAP_ACTIVE_FRAGMENT_ID = 1;
     private static final String FRAGMENT_TAG_LIST = "list";
     private static final String FRAGMENT_TAG_MAP = "map";

     
     private int mActiveFragmentId;

     private static final String ACTIVE_FRAGMENT_BUNDLE_KEY = "activeFragment";

     @Override
     public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         setContentView(R.layout.detail_activity_layout);

         mListFragmentContainer = findViewById(R.id.detail_activity_layout_list_fragment_container);
         mMapFragmentContainer = findViewById(R.id.detail_activity_layout_map_fragment_container);

         // Fragments are built only on first creation. After recreation the fragment manager
         // re-adds them under their tags, so adding them again would duplicate them.
         if (savedInstanceState == null) {
             // Evaluate input parameters
             mDetailEntry = this.getIntent().getParcelableExtra(DETAIL_ENTRY_INTENT_PARAM);

             // The search result comes from the shared holder, not the intent. It is read again
             // after a restore as well.
             mSearchResult = SearchResultHolder.getSearchResult();
             FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

             // Create DetailList Fragment and set arguments
             mBaseDetailListFragment = getDetailListFragment();
             // The list fragment gets all intent extras as its arguments. Rows and the map read
             // keys such as IS_LOCATION_BASED_INTENT_PARAM from there.
             mBaseDetailListFragment.setArguments(this.getIntent().getExtras());
             fragmentTransaction.add(R.id.detail_activity_layout_list_fragment_container, mBaseDetailListFragment, FRAGMENT_TAG_LIST);
             //Create MapFragment
             if (DeviceUtils.isGooglePlayServiceAvailable() && mDetailEntry != null && mDetailEntry.isShowableInMap()) {
                 // A map fragment exists only with Play services and a non-null entry that can be
                 // shown on a map. Otherwise mMapFragment stays null and nothing is tagged
                 // FRAGMENT_TAG_MAP. The third argument is the negation of the list fragment's
                 // allowsDetailOptions().
                 mMapFragment = DetailMapFragment.newInstance(mDetailEntry, getIntent().getBooleanExtra(IS_LOCATION_BASED_INTENT_PARAM, false), !mBaseDetailListFragment.allowsDetailOptions(), mBaseDetailListFragment.getViewModelClass());
                 //Add map fragment to the layout
                 fragmentTransaction.add(R.id.detail_activity_layout_map_fragment_container, mMapFragment, FRAGMENT_TAG_MAP);

                 //If views not allowed, the position calculation for spacer view is unnecessary
                 if(allowsDetailOptions()) {
                     //Reposition Detail Options and Map
                     //Move the bottom spacer view to respect the fragment positions
                     LinearLayout bottomSpacer = (LinearLayout) findViewById(R.id.detail_activity_layout_detail_options_view_bottom_spacer);
                     RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) bottomSpacer.getLayoutParams();
                     // The spacer takes the preferred height of the detail options view, so the
                     // map layout leaves room for it.
                     containerParams.height = DetailOptionsViewFragment.getPreferredFragmentHeight();
                     bottomSpacer.setLayoutParams(containerParams);
                 }
             }
             // List and map are added in one transaction, so they attach together.
             fragmentTransaction.commit();
         }
         // Restore fragments after orientation change.
         else {
             //Find existing fragments
             FragmentManager fragmentManager = getSupportFragmentManager();
             // These tags must match the ones used when adding. The map lookup returns null if no
             // map fragment was added.
             mBaseDetailListFragment = (BaseDetailListFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG_LIST);
             mMapFragment = (DetailMapFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG_MAP);

             mDetailEntry = this.getIntent().getParcelableExtra(DETAIL_ENTRY_INTENT_PARAM);
             mSearchResult = SearchResultHolder.getSearchResult();

             // Restore activeFragment.
             mActiveFragmentId = savedInstanceState.getInt(ACTIVE_FRAGMENT_BUNDLE_KEY, LIST_ACTIVE_FRAGMENT_ID);
             // Without a saved key this falls back to the list. Any id other than the list id
             // selects the map.
             if (mActiveFragmentId == LIST_ACTIVE_FRAGMENT_ID) {
                 this.switchToDetailListFragment();
             }
             else {
                 this.switchToMapFragment();
             }
         }
     }

    /**
     * Replaces the shown list and map fragments with new ones for the given entry.
     */
     public void updateWithEntry(SearchResultItem newDetailItem) {
         // The entry is replaced first, because the new fragments and finish() use mDetailEntry.
         mDetailEntry = newDetailItem;
         FragmentManager fragmentManager = getSupportFragmentManager();
         mBaseDetailListFragment = (BaseDetailListFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG_LIST);
         if(mBaseDetailListFragment != null){
             // Removals are committed before the new fragments are added under the same tags.
             // Queued commits run in order, so a lookup by tag never finds two fragments.
             fragmentManager.beginTransaction().remove(mBaseDetailListFragment).commit();
         }
         mMapFragment = (DetailMapFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG_MAP);
         if(mMapFragment != null){
             fragmentManager.beginTransaction().remove(mMapFragment).commit();
             mMapFragment = null;
         }
         FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

         // Create DetailList Fragment and set arguments
         mBaseDetailListFragment = getDetailListFragment();

         Intent intent = getIntent();
         // The intent is updated so the new list fragment's arguments carry the new entry.
         // ADD_ENTRY_TO_HISTORY_INTENT_PARAM is set to false for the replacement entry.
         intent.putExtra(DETAIL_ENTRY_INTENT_PARAM,mDetailEntry);
         intent.putExtra(DetailActivity.ADD_ENTRY_TO_HISTORY_INTENT_PARAM,false);

         mBaseDetailListFragment.setArguments(intent.getExtras());
         // The view model is scoped to this activity, so it outlives the removed fragment. It
         // receives the new item before the new fragment attaches.
         DetailListFragmentViewModel detailListFragmentViewModel = ViewModelProviders.of(BaseDetailActivity.this).get(mBaseDetailListFragment.getViewModelClass());
         detailListFragmentViewModel.setSearchResultItem(newDetailItem);

         fragmentTransaction.add(R.id.detail_activity_layout_list_fragment_container, mBaseDetailListFragment, FRAGMENT_TAG_LIST);

         //Create MapFragment
         if (DeviceUtils.isGooglePlayServiceAvailable() && mDetailEntry.isShowableInMap()) {
             mMapFragment = DetailMapFragment.newInstance(mDetailEntry, getIntent().getBooleanExtra(IS_LOCATION_BASED_INTENT_PARAM, false), !mBaseDetailListFragment.allowsDetailOptions(), mBaseDetailListFragment.getViewModelClass());
             //Add map fragment to the layout
             fragmentTransaction.add(R.id.detail_activity_layout_map_fragment_container, mMapFragment, FRAGMENT_TAG_MAP);
         }
         fragmentTransaction.commit();
     }

     @Override
     public void finish() {
         // Add detail entry as intent extra.
         Intent intent = (new Intent()).putExtra("SearchResultListFragment.DETAIL_ENTRY_BUNDLE_KEY", mDetailEntry);
         setResult(RESULT_OK, intent);
         super.finish();
     }

     @Override
     public void onSaveInstanceState(Bundle outState) {
         super.onSaveInstanceState(outState);
         outState.putInt(ACTIVE_FRAGMENT_BUNDLE_KEY, mActiveFragmentId);
     }

     @Override
     public void switchToMapFragment() {
         // Kept as the active view, the value onCreate reads back after recreation.
         mActiveFragmentId = MAP_ACTIVE_FRAGMENT_ID;
         // Container visibility decides layout space, and hiding the fragment decides its view.
         // Both are switched together.
         mListFragmentContainer.setVisibility(View.GONE);
         mMapFragmentContainer.setVisibility(View.VISIBLE);

         FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
         fragmentTransaction.hide(mBaseDetailListFragment);
         fragmentTransaction.show(this.mMapFragment);
         fragmentTransaction.commit();

         LogWrapper.d("MapFragment", "switchToMapFragment");
         // The map is only switched to when a map fragment exists, since the transaction and this
         // call both use mMapFragment. On a restore it has no view yet; it frames itself when ready.
         if (mMapFragment.getView() != null) {
             mMapFragment.adjustCameraPositionAndZoomAndSearchRadiusCircle(true, false);
         }
     }

     @Override
     public void switchToDetailListFragment() {
         mActiveFragmentId = LIST_ACTIVE_FRAGMENT_ID;

         mListFragmentContainer.setVisibility(View.VISIBLE);
         mMapFragmentContainer.setVisibility(View.GONE);

         FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
         if (mMapFragment != null) {
             fragmentTransaction.hide(mMapFragment);
         }
         fragmentTransaction.show(mBaseDetailListFragment);
         fragmentTransaction.commit();
     }

     @Override
     public DetailMapFragment getDetailMapFragment() {
         return this.mMapFragment;
     }

     @Override
     public void selectMarkerForEntry(MapFragmentItemInterface selectedEntry, boolean informListener) {
         // No map fragment exists when Play services are missing or the entry cannot be shown on a
         // map. In that case these calls do nothing.
         if (mMapFragment != null) {
             mMapFragment.selectMarkerForEntry(selectedEntry, informListener);
         }
     }

     @Override
     public void removeItemFromMap(MapFragmentItemInterface mapEntry) {
         if (this.mMapFragment != null) {
            mMapFragment.removeItem(mapEntry);
         }
     }

     @Override
     public void onMapInitialized() {
         // Once the map is ready, the list fragment positions the detail options and the map. This
         // is skipped if no list fragment is known yet.
         if(mBaseDetailListFragment != null) {
             mBaseDetailListFragment.requestPositioningOfDetailOptionAndMapInMapWindow();
         }
     }

    /**
     * Returns true if location based views like map and map view details are allowed to be shown.
     */
     public abstract boolean allowsDetailOptions();
}
