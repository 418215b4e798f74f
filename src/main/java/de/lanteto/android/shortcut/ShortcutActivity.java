/*
 * Runs a location-based quick search from a launcher shortcut without showing a screen of its own.
 * onCreate reads the trade, category, title, sort flag and icon type from the intent extras. If
 * location is enabled and permission is granted, it shows a cancelable progress dialog and asks
 * NewLocationHelper for a location, with this activity as the listener. onLocationChanged picks a
 * query configuration and result activity from the icon type, and startSearch hands both on and
 * finishes. A missing trade, disabled location, a dismissed permission dialog or a location error
 * also end the activity, and onDestroy cancels any pending request and closes the progress dialog.
 */
package de.lanteto.android.shortcut;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.app.activities.base.BaseFragmentActivity;
import de.lanteto.android.data.gasstations.FuelType;
import de.lanteto.android.gasstations.GasStationSearchResultActivity;
import de.lanteto.android.location.NewLocationHelper;
import de.lanteto.android.net.gasstations.GasStationsQueryConfiguration;
import de.lanteto.android.net.search.QuickSearchQueryConfiguration;
import de.lanteto.android.net.search.SearchQueryConfiguration;
import de.lanteto.android.net.traffic.TrafficQueryConfiguration;
import de.lanteto.android.quicksearch.QuickSearchIconAbstract;
import de.lanteto.android.searchresult.EntrySearchResultActivity;
import de.lanteto.android.tracking.GoogleAnalyticsTracking;
import de.lanteto.android.traffic.TrafficSearchResultActivity;
import de.lanteto.android.utils.DialogUtils;
import de.lanteto.android.utils.LogWrapper;

public class ShortcutActivity extends BaseFragmentActivity implements NewLocationHelper.OnLocationChangeListener {


    private String mTrade;
    /**
     * Passed on unchanged to the result activity as isQuickSearchResultSortable; false when the
     * extra is absent.
     */
    private boolean mSortable;
    private String mTitle;
    private String mCategoryTitle;
    /**
     * Null until showLoadingDialog runs while the activity is not finishing, which is why
     * dismissLoadingDialog checks it first.
     */
    private ProgressDialog mLoadingDialog;
    /**
     * Holds the ordinal of a QuickSearchIconAbstract.IconType constant, and onLocationChanged
     * compares it against ordinals, so a missing extra reads as 0 and matches whichever constant
     * is declared first.
     */
    private int mIconType;



    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogWrapper.d(ShortcutActivity.class.getSimpleName(), "onCreate()");
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mCategoryTitle = extras.getString("intentFlagCategoryString");
            mTrade = extras.getString("shortcutIntentFlagTrade");
            mSortable = extras.getBoolean("shortcutIntentFlagSortableByRating");
            mTitle = extras.getString("shortcutIntentFlagQuickSearchTitle");
            mIconType = extras.getInt("shortcutIntentFlagIconType");
        }

        // With no extras, or no trade extra, mTrade stays null and the activity finishes at once;
        // the && also keeps gpsActivated, and its toast, from running in that case.
        if (mTrade != null && gpsActivated()) {
            startQuickSearch();
        } else {
            finish();
        }



    }


    private void startQuickSearch() {
        // Only fine location is checked; if it is not granted no request is made, and the dialog
        // shown ends the activity once it is dismissed.
        final boolean hasLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if(!hasLocationPermission){
            showLocationPermissionNotSetDialog();
        } else {
            showLoadingDialog();
            // The weak reference wraps this activity for the helper, while the activity itself is
            // passed as the OnLocationChangeListener; LOCATION_DATA_DELIVERED_ONCE asks for a
            // single delivery.
            NewLocationHelper.getInstance().requestLocation(new BaseFragmentActivityWeakReference(this), this, NewLocationHelper.ACCURACY_CRITERIA_LOW, -1L, NewLocationHelper.LOCATION_DATA_DELIVERED_ONCE);
        }

    }


    private void showLoadingDialog() {
        // Skipped while finishing, so no dialog window is opened for an activity on its way out;
        // mLoadingDialog then stays null.
        if (!this.isFinishing()) {
            mLoadingDialog = new ProgressDialog(this);
            mLoadingDialog.setCancelable(true);
            mLoadingDialog.setMessage(getString(R.string.progress_dialog_gps));
            mLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling the progress dialog, for example with back, withdraws this
                    // activity's pending location request.
                    NewLocationHelper.getInstance().cancelRequest(ShortcutActivity.this);
                }
            });
            mLoadingDialog.show();
        }
    }


    private void dismissLoadingDialog() {
        if (mLoadingDialog != null)
            mLoadingDialog.dismiss();

    }

    private void showLocationPermissionNotSetDialog() {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);

        adb.setTitle(getResources().getString(R.string.permissions_not_set_dialog_title));
        adb.setMessage(getResources().getString(R.string.permissions_not_set_dialog_message));

        adb.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Finishing on dismiss rather than only in the OK handler means any way of closing the
        // dialog, including back, ends this view-less activity.
        adb.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        adb.show();
    }


    private boolean gpsActivated() {
        boolean activated = true;
        // Returns false and shows a short toast when location services are off; onCreate then
        // finishes.
        if (!NewLocationHelper.getInstance().isLocationEnabled()) {
            DialogUtils.showShortToast(new BaseFragmentActivityWeakReference(this), R.string.location_no_locationservice_available_dialog_title);
            activated = false;
        }
        return activated;
    }

    @Override
    public final void onDestroy() {
        // Cancelling here keeps the helper from delivering a location to a destroyed activity, and
        // dismissing keeps the progress dialog's window from being left behind.
        NewLocationHelper.getInstance().cancelRequest(this);
        dismissLoadingDialog();
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(final Location location) {
        dismissLoadingDialog();
        // Default result screen, used by the last branch for every icon type other than gas
        // stations or traffic.
        Class<?> activityClass = EntrySearchResultActivity.class;
        SearchQueryConfiguration config;
        if (mIconType == QuickSearchIconAbstract.IconType.GAS_STATIONS_QUICK_SEARCH.ordinal()) {
            // For gas stations mTrade is read as a fuel type name; for traffic it is not part of
            // the query, and in the last branch it is the trade searched near the location.
            config = new GasStationsQueryConfiguration(FuelType.getFuelTypeForString(mTrade), location);
            activityClass = GasStationSearchResultActivity.class;
            startSearch(config, activityClass);
        } else if(mIconType == QuickSearchIconAbstract.IconType.TRAFFIC_QUICK_SEARCH.ordinal()) {
            config = new TrafficQueryConfiguration(location);
            activityClass = TrafficSearchResultActivity.class;
            startSearch(config, activityClass);
        } else {
            config = new QuickSearchQueryConfiguration(location, mTrade);
            startSearch(config, activityClass);
        }



    }

    @Override
    public void onLocationError(int errorcode) {
        dismissLoadingDialog();
        DialogUtils.showShortToast(new BaseFragmentActivityWeakReference(this), R.string.location_no_location_error_dialog_message);
        finish();
    }

    private void startSearch(SearchQueryConfiguration config, Class<?> activityClass) {
        // Both events go out before leaving; category "Food" and trade "pizza", for example, give
        // the labels "Food/pizza" and "search/Food", and a null category shows up as "null" in
        // them.
        GoogleAnalyticsTracking.getInstance().sendGoogleTagEvent(mCategoryTitle + "/" + mTrade, "shortcut", "quicksearch");
        GoogleAnalyticsTracking.getInstance().sendGoogleTagEvent("search/" + mCategoryTitle, "search", mTrade, config.isLocationBased());
        Intent intent = new Intent(getApplicationContext(), activityClass);
        // These extra keys must match the ones the result activities read.
        intent.putExtra("SearchResultActivityQueryConfiguration", config);
        intent.putExtra("isQuickSearchResultSortable", mSortable);
        intent.putExtra("QuickSearchCategory", mCategoryTitle);
        intent.putExtra("QuickSearchTradeLabel", mTitle);
        startActivity(intent);
        // like EntryActivity: this screen has no view of its own, so it leaves once it has
        // handed on; left paused, it would take its pause for the home key and close the results
        finish();
    }


}
