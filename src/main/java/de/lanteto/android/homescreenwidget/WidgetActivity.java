/*
 * Runs an activity, opened from the home screen widget, that lays a trade search field over the
 * widget's own screen bounds. A trade entered and confirmed through the keyboard or the search
 * button is checked against location service and permission, then a cancelable progress dialog
 * shows while one low-accuracy location is requested. The location callback builds a
 * TradeQueryConfiguration and opens EntrySearchResultActivity with it. Touching outside the input,
 * a configuration change, a location error or dismissing the permission dialog all finish the
 * activity. Its position is recomputed from the intent's bounds every time the container's size
 * changes.
 */
package de.lanteto.android.homescreenwidget;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.app.activities.base.BaseFragmentActivity;
import de.lanteto.android.location.NewLocationHelper;
import de.lanteto.android.net.search.TradeQueryConfiguration;
import de.lanteto.android.searchresult.EntrySearchResultActivity;
import de.lanteto.android.startup.StartUp;
import de.lanteto.android.suggest.SuggestDataItemAbstract;
import de.lanteto.android.suggest.localsuggest.SuggestDataItemEntry;
import de.lanteto.android.tracking.GoogleAnalyticsTracking;
import de.lanteto.android.utils.DialogUtils;
import de.lanteto.android.utils.LogWrapper;
import de.lanteto.android.widget.ClearableAutoCompleteTextView;
import de.lanteto.android.widget.CustomLinearLayout;

public class WidgetActivity extends BaseFragmentActivity implements TextView.OnEditorActionListener, NewLocationHelper.OnLocationChangeListener {

    /**
     * Intent extra key for the Rect of the widget's bounds on screen, set by WidgetEntryActivity.
     */
    public static final String WIDGET_MENU_ITEM_RECT_INTENT_PARAM = "widgetMenuItemRect";

    private static final String LOG_TAG = WidgetActivity.class.getSimpleName();

    private ClearableAutoCompleteTextView mTradeSearchTextField;

    /**
     * Null until the first location request; dismissed when a location or an error arrives.
     */
    private ProgressDialog mLoadingDialog;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.homescreen_widget_activity);
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);

        mTradeSearchTextField = (ClearableAutoCompleteTextView) findViewById(R.id.homescreen_widget_activity_trade_input);
        mTradeSearchTextField.setOnEditorActionListener(this);
        mTradeSearchTextField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mTradeSearchTextField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Null items are ignored; the cast assumes the adapter only holds
                // SuggestDataItemAbstract items.
                if ((parent != null) && parent.getAdapter().getItem(position) != null) {
                    SuggestDataItemAbstract item = (SuggestDataItemAbstract) parent.getAdapter().getItem(position);
                    // An entry suggestion first fills the field with its name; every item then
                    // runs its own click handling.
                    if (item instanceof SuggestDataItemEntry) {
                        hideKeyboard();
                        mTradeSearchTextField.setText(((SuggestDataItemEntry) item).getEntryName());
                    }

                    item.onItemClick(new BaseFragmentActivityWeakReference(WidgetActivity.this));
                }
            }
        });

        CustomLinearLayout customLinearLayout = (CustomLinearLayout) findViewById(R.id.homescreen_widget_activity_container);
        customLinearLayout.setLayoutSizeChangedListener(new CustomLinearLayout.LayoutSizeChangedListener() {
            @Override
            public void onLayoutSizeChanged(int left, int top, int right, int bottom) {
                calculatePosition(left, top, right, bottom);
            }
        });

        // Returning true consumes the touch, and the activity closes on any touch the container
        // receives.
        customLinearLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                WidgetActivity.this.finish(); // close the activity if the user touches outside the widget input
                return true;
            }
        });

        StartUp.getInstance().requestStartUpData();
    }

    @Override
    protected boolean showToolBar() {
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Finishes instead of relaying out with bounds that were captured in the old
        // configuration.
        super.onConfigurationChanged(newConfig);
        // just finish the widget
        finish();
    }

    /*
     * we layout the widget here over the bounds of the home screen widget that started us; this is
     * called whenever the size of the custom layout changes (see onCreate where we register the
     * listener to the custom layout)
     */
    @SuppressLint("NewApi")
    private void calculatePosition(int parentLeft, int parentTop, int parentRight, int parentBottom) {
        // Without the bounds extra nothing is repositioned and the layout from XML stays as it is.
        Intent intent = getIntent();
        Rect bounds = intent.getParcelableExtra(WIDGET_MENU_ITEM_RECT_INTENT_PARAM);
        if (bounds != null) {
            LinearLayout rootLL = (LinearLayout) findViewById(R.id.homescreen_widget_activity_root);
            // The root's current height serves both for the bottom clamp and as the exact height
            // when measuring again below.
            int height = rootLL.getHeight();

            // layout-y must be relative to the parent y
            int yPos = bounds.top - parentTop;
            // if item goes out of the lower border of the customLinearLayout we move it upwards
            if (yPos + height >= parentBottom - parentTop) {
                // Example: with parentTop 50, parentBottom 1000, height 200 and bounds.top 900,
                // yPos is 850. Since 850 + 200 >= 1000 - 50, it becomes 1000 - 200 - 50 = 750.
                yPos = parentBottom - height - parentTop;
            }

            // The visible display frame's top is the status bar height, and it is subtracted
            // because the widget bounds are screen coordinates. For example, yPos 750 with a
            // status bar of 60 gives 690.
            Rect rectangle = new Rect();
            Window window = getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
            int statusBarHeight = rectangle.top;
            yPos -= statusBarHeight;

            ImageView logo = (ImageView) findViewById(R.id.homescreen_widget_logo);
            LinearLayout.LayoutParams logoParams = (LinearLayout.LayoutParams) logo.getLayoutParams();
            logo.setLayoutParams(logoParams);

            ImageButton searchButton = (ImageButton) findViewById(R.id.homescreen_widget_activity_search_button);
            LinearLayout.LayoutParams searchButtonParams = (LinearLayout.LayoutParams) searchButton.getLayoutParams();
            searchButton.setLayoutParams(searchButtonParams);
            // The listener is set only here, so the search button does nothing while the intent
            // carries no bounds.
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startMetaSearch();
                }
            });

            ClearableAutoCompleteTextView edit = (ClearableAutoCompleteTextView) findViewById(R.id.homescreen_widget_activity_trade_input);
            LinearLayout.LayoutParams textViewParams = (LinearLayout.LayoutParams) edit.getLayoutParams();
            // The input takes whatever width the widget leaves after the logo, the button and
            // every horizontal margin. For example, width 600, logo 80 with margins 10+10, input
            // margins 8+8, and button 80 with margins 10+10 give 600-100-16-100 = 384.
            textViewParams.width = bounds.right - bounds.left - logoParams.width - logoParams.leftMargin - logoParams.rightMargin
                    - textViewParams.leftMargin - textViewParams.rightMargin - searchButtonParams.width - searchButtonParams.leftMargin
                    - searchButtonParams.rightMargin;
            edit.setLayoutParams(textViewParams);
            
            // Places the root directly at the widget's horizontal bounds and the computed vertical
            // position, measured anew for the widths set above.
            rootLL.measure(View.MeasureSpec.makeMeasureSpec(bounds.right - bounds.left, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            rootLL.layout(bounds.left, yPos, bounds.right, yPos + height);
        }
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // GO and SEARCH both start the search and take the action: left to the editor's default
        // handling, it comes back as Enter with the same action and would search a second time.
        switch (actionId) {
            case EditorInfo.IME_ACTION_GO:
            case EditorInfo.IME_ACTION_SEARCH:
                startMetaSearch();
                return true;
        }

        // Any other action returns false and is left to the editor's default handling.
        return false;
    }

    /**
     * Empty input shows a toast, disabled location shows a toast, and a missing fine location
     * permission shows a dialog that ends the activity; only when all checks pass is a location
     * requested.
     */
    private void startMetaSearch() {
        String trade = mTradeSearchTextField.getText().toString();

        if (trade.length() > 0) {

            if (NewLocationHelper.getInstance().isLocationEnabled()) {
                if (ContextCompat.checkSelfPermission(WidgetActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    showLocationPermissionNotSetDialog();
                } else {
                    showLoadingDialog();
                    // The result comes back to this activity's onLocationChanged or
                    // onLocationError.
                    NewLocationHelper.getInstance().requestLocation(new BaseFragmentActivityWeakReference(WidgetActivity.this), this, NewLocationHelper.ACCURACY_CRITERIA_LOW, -1L, NewLocationHelper.LOCATION_DATA_DELIVERED_ONCE);
                }
            } else {
                DialogUtils.showShortToast(new BaseFragmentActivityWeakReference(WidgetActivity.this), R.string.location_no_locationservice_available_dialog_title);
            }

        } else {
            DialogUtils.showShortToast(new BaseFragmentActivityWeakReference(WidgetActivity.this), getString(R.string.metasearch_trade_form_invalid));
        }
    }

    private void showLoadingDialog() {

        // Skipped while finishing, because a dialog cannot be shown on a closing activity.
        if (!isFinishing()) {

            mLoadingDialog = new ProgressDialog(WidgetActivity.this);
            // Cancelling stops the pending location request but leaves the activity open for
            // another try.
            mLoadingDialog.setCancelable(true);
            mLoadingDialog.setMessage(getString(R.string.progress_dialog_gps));
            mLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // To cancel an ongoing GPS-Search
                    NewLocationHelper.getInstance().cancelRequest(WidgetActivity.this);
                }
            });

            mLoadingDialog.show();

        }
    }

    private void dismissLoadingDialog() {

        // Null when no request has been made yet, so the call is safe before the first search.
        if (mLoadingDialog != null) {

            mLoadingDialog.dismiss();
        }
    }

    /**
     * Shows a Dialog telling the user that the app isn't allowed to access the current location.
     * The activity is finished when the dialog is dismissed.
     */
    private void showLocationPermissionNotSetDialog() {

        if (!isFinishing()) {

            AlertDialog.Builder adb = new AlertDialog.Builder(WidgetActivity.this);
            adb.setTitle(getResources().getString(R.string.permissions_not_set_dialog_title));
            adb.setMessage(getResources().getString(R.string.permissions_not_set_dialog_message));
            adb.setNeutralButton("OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            adb.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Runs on any dismissal, including the OK button, so the activity always
                    // closes once this dialog is dismissed.
                    WidgetActivity.this.finish();
                }
            });
            adb.show();
        }
    }

    @Override
    public void onLocationChanged(Location loc) {
        dismissLoadingDialog();
        // check again if search field has an entry
        String trade = mTradeSearchTextField.getText().toString();
        // The field is checked again because the user may have cleared it while the location was
        // loading.
        if (trade.length() > 0) {
            TradeQueryConfiguration queryConfiguration = new TradeQueryConfiguration(loc, trade);
            // Sends a tracking event that records whether the query is based on a location.
            GoogleAnalyticsTracking.getInstance().sendGoogleTagEvent("search/trade", "search", "trade", queryConfiguration
                    .isLocationBased());

            // open search in the result activity
            Intent intent = new Intent(this, EntrySearchResultActivity.class);

            intent.putExtra("SearchResultActivityQueryConfiguration", queryConfiguration);
            // The widget activity is not finished here, so it stays behind the results.
            startActivity(intent);
        } else {
            DialogUtils.showShortToast(new BaseFragmentActivityWeakReference(WidgetActivity.this), getString(R.string.metasearch_trade_form_invalid));
        }
    }

    @Override
    public void onLocationError(int errorcode) {
        dismissLoadingDialog();
        DialogUtils.showShortToast(new BaseFragmentActivityWeakReference(WidgetActivity.this), R.string.location_no_location_error_dialog_message);
        // After a location error the toast is shown and the activity closes.
        finish();
    }

    @Override
    public int getThemeResourceId() {
        LogWrapper.d("BaseFragmentActivity", "getTheme(): " + getTheme());

        // The log line reports the current theme; the widget always uses its own style.
        return R.style.Theme_WidgetActivity;
    }
}
