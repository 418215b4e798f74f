/*
 * Hosts the quick-search screen as two fragments: a location view on top and a QuickSearchFragment
 * below, each added under a fixed tag. The activity's intent extras are passed unchanged into
 * QuickSearchFragment.newInstance. On phones both fragments are added in onCreate. On tablets the
 * quicksearch fragment is added only after the first layout pass with a nonzero size, because the
 * location container's height must first be set from the measured content view. Two local
 * broadcast receivers refresh the address field and open the location suggest dialog; onPause
 * unregisters one and onDestroy the other, each only if its field is set.
 */
package de.lanteto.android.quicksearch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.BaseFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.app.LantetoApplication;
import de.lanteto.android.app.activities.base.BaseFragmentActivity;
import de.lanteto.android.location.LocationSuggestDialogFragment;
import de.lanteto.android.location.LocationSuggestFragment;
import de.lanteto.android.location.LocationViewFragment;
import de.lanteto.android.location.LocationViewTabletFragment;
import de.lanteto.android.location.OneLineAddressInputField;
import de.lanteto.android.mainmenu.MainMenuFragment;
import de.lanteto.android.utils.DeviceUtils;
import de.lanteto.android.utils.LogWrapper;

public class QuickSearchActivity extends BaseFragmentActivity {

    /**
     * Intent extra key; this class reads no extras itself and hands the whole extras bundle to
     * QuickSearchFragment.newInstance.
     */
    public final static String QUICK_SEARCH_CATEGORY_INTENT_PARAM = "QuickSearchCategory";

    public final static String IS_QUICK_SEARCH_RESULT_SORTABLE_INTENT_PARAM = "isQuickSearchResultSortable";

    public final static String QUICK_SEARCH_TRADE_LABEL_INTENT_PARAM = "QuickSearchTradeLabel";

    /**
     * Tags let onCreate find fragments that the fragment manager restored after recreation, so
     * they are not added a second time.
     */
    private static final String LOCATION_VIEW_FRAGMENT_TAG = "QuickSearchActivity.LOCATION_VIEW_FRAGMENT_TAG";
    private static final String QUICK_SEARCH_FRAGMENT_TAG = "QuickSearchActivity.QUICK_SEARCH_FRAGMENT_TAG";

    /**
     * Updated by the update-location receiver, always through runOnUiThread.
     */
    private OneLineAddressInputField mAddressInputField;

    /**
     * Both receivers stay null until their register method runs; the unregister methods check for
     * null before unregistering.
     */
    private BroadcastReceiver mUpdateLocationBroadcastReceiver;
    private BroadcastReceiver mOpenLocationSuggestFragmentBroadcastReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quicksearch_activity_layout);

        // After a configuration change the restored fragment is found here and kept; a new one is
        // built only when the lookup returns null.
        BaseFragment locationViewFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(LOCATION_VIEW_FRAGMENT_TAG);

        if (locationViewFragment == null) {
            // The container is made visible only when a new fragment is added here; the tablet
            // branch makes it visible again once it has been resized.
            findViewById(R.id.quicksearch_activity_location_view_fragment_container).setVisibility(View.VISIBLE);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (DeviceUtils.useTabletLayout()) {
                locationViewFragment = LocationViewTabletFragment.newInstance();
            } else {
                locationViewFragment = LocationViewFragment.newInstance();
            }
            // replace() clears whatever the container holds, and the tag makes the fragment
            // findable on the next onCreate.
            transaction.replace(R.id.quicksearch_activity_location_view_fragment_container, locationViewFragment, LOCATION_VIEW_FRAGMENT_TAG);
            transaction.commit();
        }

        // On tablets the quicksearch fragment cannot be sized correctly until the content view has
        // real dimensions, so its creation moves into a layout listener.
        if (DeviceUtils.useTabletLayout()) {
            // We need these tricks to ensure the correct measurement of the different views.
            // Without it, the height of the quicksearch icons in the QuickSearchFragment would differ.
            final RelativeLayout contentView = (RelativeLayout) findViewById(R.id.quicksearch_activity_content_view);
            // The listener runs on every global layout pass until it removes itself.
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        public void onGlobalLayout() {
                            int viewWidth = contentView.getWidth();
                            int viewHeight = contentView.getHeight();

                            // A width or height of 0 means the view has not been measured yet; the
                            // listener stays attached and tries again on the next pass.
                            if (viewWidth != 0 && viewHeight != 0) {
                                // Below API 16 only the older method name
                                // removeGlobalOnLayoutListener exists.
                                if (Build.VERSION.SDK_INT < 16) {
                                    contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                } else {
                                    contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                }

                                // available height corresponds to the height of the LocationViewTabletFragment (metasearch)
                                int availableHeight = MainMenuFragment.getMetaSearchHeaderHeight(viewHeight, new BaseFragmentActivityWeakReference(QuickSearchActivity.this));
                                LogWrapper.d(QuickSearchActivity.class.getSimpleName(), "headerHeight = " + availableHeight);
                                int padding = (int) getResources().getDimension(R.dimen.lanteto_default_padding);
                                // The fragment gets two thirds of the header height without
                                // padding, rounded up. Example: a header of 300 px and padding of
                                // 12 px gives ceil((300 - 24) * 2 / 3) = 184.
                                availableHeight = (int) Math.ceil((availableHeight - padding * 2) * 2.0 / 3.0);
                                // we have to add the padding of the location view fragment again as it is included in our modifications above
                                availableHeight = availableHeight + padding * 2;

                                LinearLayout locationViewFragmentContainer = (LinearLayout) findViewById(R.id.quicksearch_activity_location_view_fragment_container);
                                // The width fills the parent and the height is a fixed pixel
                                // value, so the container no longer sizes itself from its content.
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, availableHeight);
                                locationViewFragmentContainer.setLayoutParams(layoutParams);
                                locationViewFragmentContainer.setVisibility(View.VISIBLE);

                                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

                                // Unlike the phone branch, there is no lookup by tag here. The
                                // fragment is built once per activity creation, because the
                                // listener has already removed itself, and replace() swaps out any
                                // restored instance.
                                QuickSearchFragment quickSearchFragment = QuickSearchFragment.newInstance(getIntent().getExtras());

                                transaction.replace(R.id.quicksearch_activity_quicksearch_fragment_container, quickSearchFragment, QUICK_SEARCH_FRAGMENT_TAG);
                                transaction.commit();
                            }
                        }
                    });
        } else {
            // On phones no measuring is needed, so the fragment is added at once, and only if
            // recreation did not restore one.
            QuickSearchFragment quickSearchFragment = (QuickSearchFragment) getSupportFragmentManager().findFragmentByTag(QUICK_SEARCH_FRAGMENT_TAG);

            if (quickSearchFragment == null) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

                quickSearchFragment = QuickSearchFragment.newInstance(getIntent().getExtras());

                transaction.replace(R.id.quicksearch_activity_quicksearch_fragment_container, quickSearchFragment, QUICK_SEARCH_FRAGMENT_TAG);
                transaction.commit();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        // The open-suggest receiver is released whenever the activity leaves the foreground.
        unregisterOpenLocationSuggestFragmentBroadcastReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The update-location receiver is released only when the activity is destroyed.
        unregisterUpdateLocationBroadcastReceiver();
    }

    private void registerUpdateLocationBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(LocationSuggestFragment.UPDATE_LOCATION_BROADCAST_ACTION);

        // Each call creates a new receiver and overwrites the field, so only the most recent
        // receiver can be unregistered later.
        mUpdateLocationBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // runOnUiThread makes sure the view update happens on the UI thread; if delivery
                // is already on that thread, it runs immediately.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAddressInputField.updateViewsToEnteredUserLocation();
                    }
                });
            }
        };

        // The receiver is registered on the application context's LocalBroadcastManager, so it
        // only hears broadcasts sent within this process.
        LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).registerReceiver(mUpdateLocationBroadcastReceiver, intentFilter);
    }

    private void unregisterUpdateLocationBroadcastReceiver() {
        // The field is not cleared after unregistering, so a later call passes the same receiver
        // again.
        if (mUpdateLocationBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).unregisterReceiver(mUpdateLocationBroadcastReceiver);
        }
    }

    /**
     * It matches the action named on OneLineAddressInputField and opens the suggest dialog when
     * that action is broadcast.
     */
    private void registerOpenLocationSuggestFragmentBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(OneLineAddressInputField.OPEN_LOCATION_FRAGMENT_BROADCAST_ACTION);

        mOpenLocationSuggestFragmentBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                openLocationSuggestFragment();
            }
        };

        LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).registerReceiver(mOpenLocationSuggestFragmentBroadcastReceiver, intentFilter);
    }

    private void openLocationSuggestFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // Each broadcast builds a new dialog instance and passes it the fresh transaction ft with
        // a fixed tag.
        LocationSuggestDialogFragment newFragment = new LocationSuggestDialogFragment();
        newFragment.show(ft, "LocationSuggestDialogFragment");
    }

    private void unregisterOpenLocationSuggestFragmentBroadcastReceiver() {
        if (mOpenLocationSuggestFragmentBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).unregisterReceiver(mOpenLocationSuggestFragmentBroadcastReceiver);
        }
    }
}
