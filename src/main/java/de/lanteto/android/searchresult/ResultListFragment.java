package de.lanteto.android.searchresult;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.BaseFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import de.lanteto.android.R;
import de.lanteto.android.app.LantetoApplication;
import de.lanteto.android.app.fragments.map.MapFragmentItemInterface;
import de.lanteto.android.data.searchresult.SearchResultItem;
import de.lanteto.android.result.ResultListAdapter;
import de.lanteto.android.result.ResultMapFragment;
import de.lanteto.android.utils.DeviceUtils;
import de.lanteto.android.utils.LogWrapper;

/**
 * Abstract fragment that holds a list view of search results. On phone layouts a map button is
 * displayed, which switches to a map view with the items from the list view.
 */
public abstract class ResultListFragment extends BaseFragment {

    /**
     * Marker for fragment arguments instance state saving
     */
    public static final String DETAIL_ENTRY_BUNDLE_KEY = "SearchResultListFragment.DETAIL_ENTRY_BUNDLE_KEY";
    /**
     * Saved only while an item is selected. It is read back in onActivityCreated and applied in
     * onResume.
     */
    private static final String SELECTED_ITEM_POSITION_INSTANCE_BUNDLE_KEY = "selectedItemPosition";
    protected SelectableSearchResultListItemInterface mSelectedItem = null;
    /**
     * The path away from this list view
     */
    private FloatingActionButton mSwitchToMapButton;
    /**
     * The inflated root view of this fragment.
     */
    protected ViewGroup mContentView;
    /**
     * Simple result list view
     */
    protected ListView mStandardResultList;
    protected LinearLayout mTabletToolbarContainer;
    /**
     * Receiver for all map fragment marker actions
     */
    private BroadcastReceiver mMapFragmentMarkerActionsBroadcastReceiver = null;
    /**
     * -1 means there is nothing to restore. onResume reselects only when this is 0 or more.
     */
    private int mSelectedItemPosition = -1;
    private Handler mHandler;

    /**
     * Hook for subclasses to create the result list content.
     *
     * @param contentView the parent of the new content view
     */
    protected void onCreateContentView(ViewGroup contentView) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = (ViewGroup)inflater.inflate(R.layout.search_result_list_fragment_layout, null);
        mStandardResultList = (ListView)mContentView.findViewById(R.id.search_result_list_list_page_layout_standard_list);
        mStandardResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ResultListFragment.this.onListItemClick(parent, view, position, id);
            }
        });

        // Tablet layout sets up the divider and toolbar container, and mSwitchToMapButton stays
        // null. Phone layout wires only the map button, and mTabletToolbarContainer stays null.
        if (DeviceUtils.useTabletLayout()) {

            // 2dp converted to pixels and truncated by the cast, e.g. 3 px at density 1.5.
            int dividerHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getContext().getResources().getDisplayMetrics());
            mStandardResultList.setDivider(ContextCompat.getDrawable(getContext(), R.drawable.list_divider_tablet));
            mStandardResultList.setDividerHeight(dividerHeight);
            mTabletToolbarContainer = (LinearLayout)mContentView.findViewById(R.id.search_result_list_fragment_toolbar_container);
            mTabletToolbarContainer.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mTabletToolbarContainer.getLayoutParams();
            // Three quarters of the default action bar height. The multiply comes before the
            // integer divide, e.g. 147 px * 3 / 4 = 110 px.
            lp.height = getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material) * 3 / 4;
            mTabletToolbarContainer.setLayoutParams(lp);
        } else {
            mSwitchToMapButton = (FloatingActionButton)mContentView.findViewById(R.id.search_result_list_fragment_floating_map_button);
            mSwitchToMapButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchToMap();
                }
            });
        }

        // Runs last, so subclasses see the list and the layout-specific widgets already set up.
        onCreateContentView(mContentView);
        return mContentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (mHandler == null) {
            mHandler = new Handler();
        }

        if (DeviceUtils.useTabletLayout()) {
            // Tablets get their extra controls from createTabletToolbar and updateActionBarButtons
            // instead of the options menu.
            setHasOptionsMenu(false);
            // The toolbar is added only while the activity is accessible. A null toolbar adds
            // nothing.
            if (getWeakReferenceForActivity().isActivityAccessible()) {

                View toolbar = createTabletToolbar(LayoutInflater.from(getWeakReferenceForActivity().get()));
                if (toolbar != null) {
                    mTabletToolbarContainer.addView(toolbar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                }
            }
            updateActionBarButtons();
            mStandardResultList.setVerticalScrollBarEnabled(false);
        } else {
            setHasOptionsMenu(true);
        }

        // Only the position is restored here. The selection itself is made in onResume, once the
        // adapter can be queried.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(SELECTED_ITEM_POSITION_INSTANCE_BUNDLE_KEY)) {
                mSelectedItemPosition = savedInstanceState.getInt(SELECTED_ITEM_POSITION_INSTANCE_BUNDLE_KEY, -1);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clears a receiver left over from an earlier resume before onResume registers a new one.
        unregisterMapFragmentMarkerActionsBroadcastReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so map broadcasts are handled only while resumed.
        registerMapFragmentMarkerActionsBroadcastReceiver();

        // The restored position must still hold a SelectableSearchResultListItemInterface,
        // otherwise the cast fails.
        if (mSelectedItemPosition >= 0) {
            SelectableSearchResultListItemInterface item = (SelectableSearchResultListItemInterface)mStandardResultList.getAdapter().getItem(mSelectedItemPosition);
            if (item != null) {
                selectItemAndScroll(item);
                mSelectedItemPosition = -1;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterMapFragmentMarkerActionsBroadcastReceiver();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // With no selection the key is not written, so a restore leaves mSelectedItemPosition at
        // -1.
        if (mSelectedItem != null) {
            outState.putInt(SELECTED_ITEM_POSITION_INSTANCE_BUNDLE_KEY, getCurrentAdapter().getItemPosition(mSelectedItem));
        }
    }

    public FloatingActionButton getSwitchToMapButton() {
        return mSwitchToMapButton;
    }

    /**
     * Called when the user clicks on a list item. In tablet layout the first click on an item just
     * selects it and notifies the hosting activity; a click on the selected item opens it.
     */
    private void onListItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Every list entry must implement ResultListItemInterface for this cast.
        ResultListItemInterface item = (ResultListItemInterface)mStandardResultList.getItemAtPosition(position);
        // Tablet clicks on selectable items take two steps: the first selects, the second opens.
        // Every other click opens at once.
        if (item instanceof SelectableSearchResultListItemInterface && DeviceUtils.useTabletLayout()) {
            SelectableSearchResultListItemInterface selectableItem = (SelectableSearchResultListItemInterface)item;
            if (selectableItem.isSelected()) {
                onClickedItem(selectableItem);
            } else {
                // Deselect the old selection
                if (mSelectedItem != null) {
                    mSelectedItem.setSelected(false);
                }
                // Do new selection
                selectableItem.setSelected(true);
                // The host hears about the selection only if it implements ListMapFragmentHoster.
                if (getWeakReferenceForActivity().get() instanceof ListMapFragmentHoster) {
                    ((ListMapFragmentHoster)getWeakReferenceForActivity().get()).onListItemSelected(selectableItem.getAssociatedMapItem());
                }

                mSelectedItem = selectableItem;
                // Redraws so both the old and the new row show their selection state.
                getCurrentAdapter().notifyDataSetChanged();
            }
        } else {
            onClickedItem(item);
        }
    }

    /**
     * Selects the given item and scrolls the list to it.
     *
     * @param selectableItem the item to select, null to clear the current selection
     */
    protected void selectItemAndScroll(ResultListItemInterface selectableItem) {
        // Null clears the selection. The list is notified only if something was selected.
        if (selectableItem == null) {
            // Null means we deselect the outdated selection
            if (mSelectedItem != null) {
                mSelectedItem.setSelected(false);
                getCurrentAdapter().notifyDataSetChanged();
                mSelectedItem = null;
            }

        } else {
            // Deselect the old selection
            if (mSelectedItem != null) {
                mSelectedItem.setSelected(false);
            }

            // Non-selectable items are still scrolled to, but they leave no selection.
            if (selectableItem instanceof SelectableSearchResultListItemInterface) {
                // Do new selection
                ((SelectableSearchResultListItemInterface)selectableItem).setSelected(true);
                mSelectedItem = (SelectableSearchResultListItemInterface)selectableItem;
            } else {
                mSelectedItem = null;
            }

            getCurrentAdapter().notifyDataSetChanged();
            int listPosition = getCurrentAdapter().getItemPosition(selectableItem);
            mStandardResultList.smoothScrollToPositionFromTop(listPosition, 0);
        }
    }

    public void scrollToCorrespondingListItem(SearchResultItem item) {
        if (item != null) {
            // Looked up by entry id and only scrolled to. The current selection is left unchanged.
            ResultListItemInterface selectableItem = getCurrentAdapter().getResultListItemForSearchResultItemEntryId(item.getEntryId());
            int listPosition = getCurrentAdapter().getItemPosition(selectableItem);
            mStandardResultList.smoothScrollToPositionFromTop(listPosition, 0);
        }
    }

    protected void updateMapButtonVisibility() {
        LogWrapper.d("ResultListFragment", "updateMapButtonVisibility()");
        // Null on tablet layouts, where no map button is wired.
        if (mSwitchToMapButton != null) {
            int visibilty = getMapButtonVisibility();
            LogWrapper.d("ResultListFragment", "updateMapButtonVisibility(): visibilty = " + visibilty);
            mSwitchToMapButton.setVisibility(visibilty);
        }
    }

    protected abstract int getMapButtonVisibility();

    protected abstract ResultListAdapter getCurrentAdapter();

    /**
     * called when a list item has been clicked or an info window has been clicked after the user
     * has selected a marker
     */
    public abstract void onClickedItem(ResultListItemInterface item);

    protected abstract void onMapFragmentInfoWindowClicked(SearchResultItem item);

    /**
     * Subclasses may want to put some buttons or other controls on the screen when using a tablet
     * layout. This method creates the desired tablet toolbar.
     *
     * @param inflater the inflater to create the toolbar with
     * @return the toolbar to add to the view hierarchy, null if no extra view is desired
     */
    protected abstract View createTabletToolbar(LayoutInflater inflater);

    /**
     * Subclasses may want to put additional buttons into the actionbar when using a tablet layout.
     * This is the hook for updating those controls.
     */
    protected abstract void updateActionBarButtons();

    protected void switchToMap() {
        // Does nothing unless the activity is accessible and implements the map switcher.
        if (getWeakReferenceForActivity().isActivityAccessible() && getWeakReferenceForActivity().get() instanceof ResultMapFragment.ToSearchResultMapFragmentSwitcher) {
            ((ResultMapFragment.ToSearchResultMapFragmentSwitcher)getWeakReferenceForActivity().get()).switchToMapFragment();
        }
    }

    /**
     * Registers the receiver for all map fragment marker actions.
     */
    private void registerMapFragmentMarkerActionsBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("de.lanteto.android.MAP_FRAGMENT_INFO_WINDOW_CLICKED");
        // Phones listen only for info window clicks.
        if (DeviceUtils.useTabletLayout()) {
            /**
             * Only used on tablet layouts for selecting and focusing the corresponding item in the
             * list view.
             */
            intentFilter.addAction("de.lanteto.android.MAP_FRAGMENT_MARKER_SELECTED");
            intentFilter.addAction("de.lanteto.android.MAP_FRAGMENT_MARKER_DESELECTED");
        }
        // A new receiver on every registration. The field always holds the latest one for
        // unregistering.
        mMapFragmentMarkerActionsBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts without the item extra are ignored.
                MapFragmentItemInterface item = intent.getParcelableExtra("MAP_FRAGMENT_BROADCAST_ITEM_INTENT_PARAM");
                if (item != null) {
                    if (intent.getAction().equals("de.lanteto.android.MAP_FRAGMENT_INFO_WINDOW_CLICKED")) {
                        if (item instanceof SearchResultItem) {
                            onMapFragmentInfoWindowClicked((SearchResultItem)item);
                        }
                    } else if (intent.getAction().equals("de.lanteto.android.MAP_FRAGMENT_MARKER_SELECTED")) {
                        // Assumes the item is a SearchResultItem, unlike the info window branch,
                        // which checks first.
                        ResultListItemInterface selectableItem = getCurrentAdapter().getResultListItemForSearchResultItem((SearchResultItem)item);
                        selectItemAndScroll(selectableItem);
                    } else {
                        // Any other action in the filter, i.e. marker deselected, clears the
                        // selection.
                        selectItemAndScroll(null);
                    }
                }
            }
        };

        // Register and unregister both go through the application context, so they reach the same
        // manager.
        LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).registerReceiver(mMapFragmentMarkerActionsBroadcastReceiver, intentFilter);
    }

    private void unregisterMapFragmentMarkerActionsBroadcastReceiver() {
        if (mMapFragmentMarkerActionsBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).unregisterReceiver(mMapFragmentMarkerActionsBroadcastReceiver);
        }
    }
}
