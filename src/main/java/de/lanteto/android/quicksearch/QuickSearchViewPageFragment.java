/*
 * Shows one page of quick search icons in a grid and keeps each icon current with background query
 * results. update() stores the item list and cell geometry in fields, and once the grid view
 * exists, updateGrid() rebuilds the adapter from them. The same fields round-trip through the
 * saved-instance bundle, so a recreated page keeps its content. Taps and long presses are
 * forwarded to a fragment looked up by id or to the hosting activity. While resumed, three local
 * broadcast receivers pass startup, gas-station and event-tile results to each adapter item that
 * implements the matching listener interface.
 */
package de.lanteto.android.quicksearch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.BaseFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;

import de.lanteto.android.R;
import de.lanteto.android.app.LantetoApplication;
import de.lanteto.android.data.events.EventTileData;
import de.lanteto.android.data.gasstations.FuelType;
import de.lanteto.android.data.gasstations.GasStation;
import de.lanteto.android.net.events.EventTilesQuery.OnEventTilesQueryFinishedListener;
import de.lanteto.android.net.gasstations.GasStationsMultiQuery.OnGasStationsMultiQueryFinishedListener;
import de.lanteto.android.startup.OnStartupRequestFinishedListener;
import de.lanteto.android.utils.GenericParcelable;
import de.lanteto.android.utils.LogWrapper;
import de.lanteto.android.widget.ExtendedGridView;

import java.util.ArrayList;
import java.util.Hashtable;

public class QuickSearchViewPageFragment extends BaseFragment {
    private static final String LOG_TAG = QuickSearchViewPageFragment.class.getSimpleName();

    /**
     * Items shown on this page; this reference is passed to each new adapter and is also what
     * onSaveInstanceState writes out.
     */
    private ArrayList<QuickSearchIconAbstract> mItemList;
    /**
     * Selects the click target: any value above 0 routes taps and long presses to the fragment
     * with this id, while 0 or less sends them to the activity instead.
     */
    private long mOnItemClickListenerFragmentId;
    private int mCellWidth;
    private int mCellHeight;
    private ExtendedGridView mExtendedGridView;
    /**
     * Restored as 2 when the bundle lacks it, but stays at 0 on a fresh instance until update()
     * sets it.
     */
    private int mNumberOfColumns;
    /**
     * Used both as the gap between rows and as top and bottom padding; 0 or less leaves the grid's
     * existing spacing and padding untouched.
     */
    private int mCellVerticalSpacing;

    // Members for custom broadcast receiver
    private BroadcastReceiver mStartupRequestFinishedBroadcastReceicer;
    private BroadcastReceiver mGasStationsMultiQueryFinishedBroadcastReceicer;
    private BroadcastReceiver mEventTilesQueryFinishedBroadcastReceicer;

    // Bundle keys for receiving the reponse and error values out of the broadcast intents
    public static final String GAS_STATIONS_MULTI_QUERY_RESPONSE_BUNDLE_KEY = "de.lanteto.android.GAS_STATIONS_MULTI_QUERY_RESPONSE_BUNDLE_KEY";
    public static final String GAS_STATIONS_MULTI_QUERY_ERROR_MESSAGE_BUNDLE_KEY = "de.lanteto.android.GAS_STATIONS_MULTI_QUERY_ERROR_MESSAGE_BUNDLE_KEY";
    public static final String GAS_STATIONS_MULTI_QUERY_ERROR_CODE_BUNDLE_KEY = "de.lanteto.android.GAS_STATIONS_MULTI_QUERY_ERROR_CODE_BUNDLE_KEY";

    /**
     * Senders of the event-tile broadcasts must use these public keys, because the receiver below
     * reads the payload, the message and the code under them.
     */
    public static final String EVENT_TILES_QUERY_RESPONSE_BUNDLE_KEY = "de.lanteto.android.EVENT_TILES_QUERY_RESPONSE_BUNDLE_KEY";
    public static final String EVENT_TILES_QUERY_ERROR_MESSAGE_BUNDLE_KEY = "de.lanteto.android.EVENT_TILES_QUERY_ERROR_MESSAGE_BUNDLE_KEY";
    public static final String EVENT_TILES_QUERY_ERROR_CODE_BUNDLE_KEY = "de.lanteto.android.EVENT_TILES_QUERY_ERROR_CODE_BUNDLE_KEY";

    // Bundle keys for savedInstanceState persistence
    private static final String ITEM_LIST_BUNDLE_KEY = "de.lanteto.android.ITEM_LIST_BUNDLE_KEY";
    private static final String ON_ITEM_CLICK_LISTENER_FRAGMENT_ID_BUNDLE_KEY = "de.lanteto.android.ON_ITEM_CLICK_LISTENER_FRAGMENT_ID_BUNDLE_KEY";
    private static final String CELL_WIDTH_BUNDLE_KEY = "de.lanteto.android.CELL_WIDTH_BUNDLE_KEY";
    private static final String CELL_HEIGHT_BUNDLE_KEY = "de.lanteto.android.CELL_HEIGHT_BUNDLE_KEY";
    private static final String NUMBER_OF_COLUMNS_BUNDLE_KEY = "de.lanteto.android.NUMBER_OF_COLUMNS";
    private static final String CELL_VERTICAL_SPACING_BUNDLE_KEY = "de.lanteto.android.CELL_VERTICAL_SPACING_BUNDLE_KEY";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no bundle, the fields keep whatever update() already set or their Java defaults. On
        // recreation they are restored here, before onCreateView calls updateGrid(), and missing
        // keys fall back to 0 except the column count.
        if (savedInstanceState != null) {
            mItemList = savedInstanceState.getParcelableArrayList(ITEM_LIST_BUNDLE_KEY);
            mOnItemClickListenerFragmentId = savedInstanceState.getLong(ON_ITEM_CLICK_LISTENER_FRAGMENT_ID_BUNDLE_KEY, 0);
            mCellWidth = savedInstanceState.getInt(CELL_WIDTH_BUNDLE_KEY, 0);
            mCellHeight = savedInstanceState.getInt(CELL_HEIGHT_BUNDLE_KEY, 0);
            mNumberOfColumns = savedInstanceState.getInt(NUMBER_OF_COLUMNS_BUNDLE_KEY, 2);
            mCellVerticalSpacing = savedInstanceState.getInt(CELL_VERTICAL_SPACING_BUNDLE_KEY, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent, so layout params declared on the layout root are not applied;
        // the fragment framework attaches the returned view itself.
        View contentView = inflater.inflate(R.layout.quicksearch_view_pager_fragment_layout, null);
        mExtendedGridView = (ExtendedGridView) contentView.findViewById(R.id.quicksearch_view_pager_fragment_layout_extended_grid_view);

        // Applies data restored in onCreate, or data that arrived through update() while the view
        // did not exist yet.
        updateGrid();

        /**
         * OnItemClickListener
         *
         * This is the Fragment or Activity which get's informed if a click on an ExtendedGridView
         * item occured. All the pages in the ViewPager can be mapped to one listener.
         */
        mExtendedGridView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The activity is reached through a weak reference and used only while accessible.
                // A positive id hands the tap to that fragment; otherwise the activity gets it
                // only if it implements OnItemClickListener, and in every other case the tap is
                // dropped.
                try {
                    if (getWeakReferenceForActivity().isActivityAccessible()) {
                        if (mOnItemClickListenerFragmentId > 0) {
                            Fragment onItemClickListenerFragment = getWeakReferenceForActivity().get().getFragmentById(mOnItemClickListenerFragmentId);
                            ((OnItemClickListener) onItemClickListenerFragment).onItemClick(parent, view, position, id);
                        } else if (getWeakReferenceForActivity().get() instanceof OnItemClickListener) {
                            ((OnItemClickListener) getWeakReferenceForActivity().get()).onItemClick(parent, view, position, id);
                        }
                    }
                } catch (Exception e) {
                    // If the looked-up fragment is not an OnItemClickListener, the cast throws;
                    // that and any other exception from the chain is only logged at debug level.
                    LogWrapper.d(LOG_TAG, "onItemClick(): " + e);
                }
            }
        });

        // Long presses follow the same routing as taps, so the target fragment or activity must
        // also implement OnItemLongClickListener.
        mExtendedGridView.setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    if (getWeakReferenceForActivity().isActivityAccessible()) {
                        if (mOnItemClickListenerFragmentId > 0) {
                            Fragment onItemClickListenerFragment = getWeakReferenceForActivity().get().getFragmentById(mOnItemClickListenerFragmentId);
                            ((OnItemLongClickListener) onItemClickListenerFragment).onItemLongClick(parent, view, position, id);
                        } else if (getWeakReferenceForActivity().get() instanceof OnItemLongClickListener) {
                            ((OnItemLongClickListener) getWeakReferenceForActivity().get()).onItemLongClick(parent, view, position, id);
                        }
                    }
                }
                catch (Exception e) {
                    // Logged with the onItemClick() prefix, so long-press failures look like tap
                    // failures in the log.
                    LogWrapper.d(LOG_TAG, "onItemClick(): " + e);
                }

                // Whatever the delegate returned is discarded; the grid is always told the long
                // press was not consumed.
                return false;
            }
        });

        return contentView;
    }

    /**
     * Safe to call before or after the view exists: the values are always stored, but the grid
     * refreshes immediately only when mExtendedGridView is already set. Otherwise onCreateView
     * applies them later.
     */
    public void update(ArrayList<QuickSearchIconAbstract> itemList, long onItemClickListenerFragmentId, int cellWidth, int cellHeight, int numberOfColumns, int cellVerticalSpacing) {

        mItemList = itemList;
        mOnItemClickListenerFragmentId = onItemClickListenerFragmentId;
        mCellWidth = cellWidth;
        mCellHeight = cellHeight;
        mNumberOfColumns = numberOfColumns;
        mCellVerticalSpacing = cellVerticalSpacing;

        updateGrid();
    }

    /**
     * Does nothing before onCreateView. Each call builds a new adapter instead of reusing one, and
     * the broadcast receivers walk the items of whichever adapter is attached last.
     */
    private void updateGrid() {
        if (mExtendedGridView != null) {
            mExtendedGridView.setNumColumns(mNumberOfColumns);
            // Example: a spacing of 12 gives 12 between rows and 12 of padding above the first row
            // and below the last. A later call with 0 skips this block, so the grid keeps the
            // earlier 12.
            if (mCellVerticalSpacing > 0) {
                mExtendedGridView.setVerticalSpacing(mCellVerticalSpacing);
                mExtendedGridView.setPadding(0, mCellVerticalSpacing, 0, mCellVerticalSpacing);
            }
            QuickSearchGridViewAdapter adapter = new QuickSearchGridViewAdapter(getWeakReferenceForActivity());
            // The adapter is attached before its list and cell sizes are set; notifyDataSetChanged
            // below makes the grid read them.
            mExtendedGridView.setAdapter(adapter);
            adapter.setItemList(mItemList);
            adapter.setCellHeight(mCellHeight);
            adapter.setCellWidth(mCellWidth);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Writes the same six fields under the same keys that onCreate reads back; putting the
        // list this way relies on the items being Parcelable.
        outState.putParcelableArrayList(ITEM_LIST_BUNDLE_KEY, mItemList);
        outState.putLong(ON_ITEM_CLICK_LISTENER_FRAGMENT_ID_BUNDLE_KEY, mOnItemClickListenerFragmentId);
        outState.putInt(CELL_WIDTH_BUNDLE_KEY, mCellWidth);
        outState.putInt(CELL_HEIGHT_BUNDLE_KEY, mCellHeight);
        outState.putInt(NUMBER_OF_COLUMNS_BUNDLE_KEY, mNumberOfColumns);
        outState.putInt(CELL_VERTICAL_SPACING_BUNDLE_KEY, mCellVerticalSpacing);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Removes the startup and gas-station receivers if they were ever created; the event-tile
        // receiver is removed only in onPause.
        unregisterStartUpBroadcastReceiver();
        unregisterGasstationsMultiQueryResponseBroadcastReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Receivers exist only between onResume and onPause, so results broadcast while the page
        // is paused never reach its items.
        registerStartUpBroadcastReceiver();
        registerGasstationsMultiQueryResponseBroadcastReceiver();
        registerEventTilesQueryResponseBroadcastReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();

        unregisterStartUpBroadcastReceiver();
        unregisterGasstationsMultiQueryResponseBroadcastReceiver();
        unregisterEventTilesQueryResponseBroadcastReceiver();
    }

    /**
     * Each call builds a new receiver and overwrites the field, so every registration must be
     * matched by the unregister call in onPause before the next one. Otherwise the older instance
     * stays registered with no reference left to remove it.
     */
    private void registerStartUpBroadcastReceiver() {
        IntentFilter intentFilterStartupRequestFinished = new IntentFilter();
        intentFilterStartupRequestFinished.addAction("de.lanteto.android.STARTUP_QUERY_FINISHED");

        mStartupRequestFinishedBroadcastReceicer = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Tells every item of the current adapter that implements
                // OnStartupRequestFinishedListener; the intent carries no data. Relies on
                // mExtendedGridView being set, which onCreateView does before onResume runs.
                if (mExtendedGridView.getAdapter() != null) {
                    for (int i = 0; i < mExtendedGridView.getAdapter().getCount(); i++) {
                        QuickSearchIconAbstract item = (QuickSearchIconAbstract) mExtendedGridView.getAdapter().getItem(i);

                        if (item instanceof OnStartupRequestFinishedListener) {
                            ((OnStartupRequestFinishedListener) item).startupRequestFinished();
                        }
                    }
                }
            }
        };

        // Registered with the LocalBroadcastManager of the application context, so only in-process
        // broadcasts sent through that manager arrive, and unregistering must go through the same
        // instance.
        LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).registerReceiver(mStartupRequestFinishedBroadcastReceicer,
                intentFilterStartupRequestFinished);
    }

    private void unregisterStartUpBroadcastReceiver() {
        if (mStartupRequestFinishedBroadcastReceicer != null) {
            LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).unregisterReceiver(mStartupRequestFinishedBroadcastReceicer);
        }
    }

    /**
     * A single receiver handles both the finished and the failed action and tells them apart by
     * the action string in onReceive.
     */
    private void registerGasstationsMultiQueryResponseBroadcastReceiver() {
        IntentFilter intentFilterGasStationsRequestFinished = new IntentFilter();
        intentFilterGasStationsRequestFinished.addAction("de.lanteto.android.ACTION_GAS_STATIONS_MULTI_QUERY_FINISHED");
        intentFilterGasStationsRequestFinished.addAction("de.lanteto.android.ACTION_GAS_STATIONS_MULTI_QUERY_FAILED");

        mGasStationsMultiQueryFinishedBroadcastReceicer = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Any action other than FINISHED falls to the error branch; the filter only admits
                // FAILED besides it.
                if (intent.getAction().equals("de.lanteto.android.ACTION_GAS_STATIONS_MULTI_QUERY_FINISHED")) {
                    // The map from fuel type to station list arrives wrapped in GenericParcelable,
                    // and the one unwrapped map is passed to every matching item.
                    GenericParcelable<Hashtable<FuelType, ArrayList<GasStation>>> genericParcelable = intent.getParcelableExtra(GAS_STATIONS_MULTI_QUERY_RESPONSE_BUNDLE_KEY);
                    Hashtable<FuelType, ArrayList<GasStation>> fuelTypesGasStationsMapping = genericParcelable.getValue();
                    if (mExtendedGridView.getAdapter() != null) {
                        for (int i = 0; i < mExtendedGridView.getAdapter().getCount(); i++) {
                            QuickSearchIconAbstract item = (QuickSearchIconAbstract) mExtendedGridView.getAdapter().getItem(i);
                            if (item instanceof OnGasStationsMultiQueryFinishedListener) {
                                ((OnGasStationsMultiQueryFinishedListener) item).onGasStationsMultiQueryFinished(fuelTypesGasStationsMapping);
                            }
                        }
                    }
                } else {
                    String errorMessage = intent.getStringExtra(GAS_STATIONS_MULTI_QUERY_ERROR_MESSAGE_BUNDLE_KEY);
                    // The code falls back to -1 when the sender omitted it, while a missing
                    // message arrives as null.
                    int errorCode = intent.getIntExtra(GAS_STATIONS_MULTI_QUERY_ERROR_CODE_BUNDLE_KEY, -1);

                    if (mExtendedGridView.getAdapter() != null) {
                        for (int i = 0; i < mExtendedGridView.getAdapter().getCount(); i++) {
                            QuickSearchIconAbstract item = (QuickSearchIconAbstract) mExtendedGridView.getAdapter().getItem(i);
                            if (item instanceof OnGasStationsMultiQueryFinishedListener) {
                                ((OnGasStationsMultiQueryFinishedListener) item).onGasStationsMultiQueryError(errorMessage, errorCode);
                            }
                        }
                    }
                }
            }
        };

        LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).registerReceiver(mGasStationsMultiQueryFinishedBroadcastReceicer,
                intentFilterGasStationsRequestFinished);
    }

    private void unregisterGasstationsMultiQueryResponseBroadcastReceiver() {
        if (mGasStationsMultiQueryFinishedBroadcastReceicer != null) {
            LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).unregisterReceiver(mGasStationsMultiQueryFinishedBroadcastReceicer);
        }
    }

    private void registerEventTilesQueryResponseBroadcastReceiver() {
        IntentFilter intentFilterEventTilesRequestFinished = new IntentFilter();
        intentFilterEventTilesRequestFinished.addAction("de.lanteto.android.ACTION_EVENT_TILES_QUERY_FINISHED");
        intentFilterEventTilesRequestFinished.addAction("de.lanteto.android.ACTION_EVENT_TILES_QUERY_FAILED");

        mEventTilesQueryFinishedBroadcastReceicer = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Same finished/failed split as the gas-station receiver, with a list of event
                // tile data as payload and each item check logged at debug level.
                if (intent.getAction().equals("de.lanteto.android.ACTION_EVENT_TILES_QUERY_FINISHED")) {
                    LogWrapper.d("QuickSearchViewPageFragment", "ACTION_EVENT_TILES_QUERY_FINISHED received");
                    GenericParcelable<ArrayList<EventTileData>> genericParcelable = intent.getParcelableExtra(EVENT_TILES_QUERY_RESPONSE_BUNDLE_KEY);
                    ArrayList<EventTileData> eventTilesData = genericParcelable.getValue();
                    if (mExtendedGridView.getAdapter() != null) {
                        for (int i = 0; i < mExtendedGridView.getAdapter().getCount(); i++) {
                            QuickSearchIconAbstract item = (QuickSearchIconAbstract) mExtendedGridView.getAdapter().getItem(i);
                            LogWrapper.d("QuickSearchViewPageFragment", "item = " + item);
                            if (item instanceof OnEventTilesQueryFinishedListener) {
                                LogWrapper.d("QuickSearchViewPageFragment", "item is instance of OnEventTilesQueryFinishedListener");
                                ((OnEventTilesQueryFinishedListener) item).onEventTilesQueryFinished(eventTilesData);
                            }
                        }
                    }
                } else {
                    String errorMessage = intent.getStringExtra(EVENT_TILES_QUERY_ERROR_MESSAGE_BUNDLE_KEY);
                    // As above, a missing error code reads as -1 and a missing message as null.
                    int errorCode = intent.getIntExtra(EVENT_TILES_QUERY_ERROR_CODE_BUNDLE_KEY, -1);
                    if (mExtendedGridView.getAdapter() != null) {
                        for (int i = 0; i < mExtendedGridView.getAdapter().getCount(); i++) {
                            QuickSearchIconAbstract item = (QuickSearchIconAbstract) mExtendedGridView.getAdapter().getItem(i);
                            if (item instanceof OnEventTilesQueryFinishedListener) {
                                ((OnEventTilesQueryFinishedListener) item).onEventTilesQueryError(errorMessage, errorCode);
                            }
                        }
                    }
                }
            }
        };
        LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).registerReceiver(mEventTilesQueryFinishedBroadcastReceicer,
                intentFilterEventTilesRequestFinished);
    }

    /**
     * Unlike the other two receivers, this one is removed only from onPause, not from onStart.
     */
    private void unregisterEventTilesQueryResponseBroadcastReceiver() {
        if (mEventTilesQueryFinishedBroadcastReceicer != null) {
            LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).unregisterReceiver(mEventTilesQueryFinishedBroadcastReceicer);
        }
    }
}
