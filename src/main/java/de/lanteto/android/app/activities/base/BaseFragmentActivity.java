package de.lanteto.android.app.activities.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.BaseDialogFragment;
import android.support.v4.app.BaseFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.ErrorDialogFragment;
import com.google.android.gms.common.GooglePlayServicesUtil;

import de.lanteto.android.R;
import de.lanteto.android.app.activities.LantetoActivity;
import de.lanteto.android.cdn.CacheManager;
import de.lanteto.android.location.EnteredUserLocation;
import de.lanteto.android.utils.DeviceUtils;
import de.lanteto.android.utils.LogWrapper;

import java.util.Hashtable;
import java.util.List;

/**
 * Base class for all main activities. Provides a common base for FragmentActivities:
 * <ul>
 * <li> Homebutton handling
 * <li> Handling of fragment ids for fragments. Actual fragments have the Fragment ID as an Extra in the intent which started them, this base activity will automatically
 *      set the correct Fragment Id for the new intent
 * <li> Managing tabs
 * <li> common setup, like orientation handling etc
 * </ul>
 */
public abstract class BaseFragmentActivity extends AppCompatActivity {

    /**
     * Interface to listen to onBackKeyPressed events
     */
    public interface OnBackKeyPressedListener {
        /**
         * Event is called if OnBack button is pressed
         */
        void onBackKeyPressed();
    }

    /**
     * System wide intent param telling the current FragmentId
     */
    public static final String FRAGMENT_ID_INTENT_PARAM = "fragmentId";

    /**
     * Intent flag telling the app starter is from launcher or a widget
     */
    public static final String INTENT_FLAG_LAUNCHER_ORIGIN = "intentFlagLauncherOrigin";

    /**
     * String intended of the broadcast for clear app task from shortcuts
     */
    public static final String ACTION_CLEAR_TASK_SHORTCUT =
            "de.lanteto.android.CLEAR_TASK_SHORTCUT";

    /**
     * String intended of the broadcast for clear app task from widget
     */
    public static final String ACTION_CLEAR_TASK_WIDGET =
            "de.lanteto.android.CLEAR_TASK_WIDGET";

    private static final String DIALOG_ERROR = "dialog_error";

    /**
     * Key is requestCode, value is the fragmentId of the fragment that issued the call
     */
    private final Hashtable<Integer, Long> mRequestCodeToFragmentIdMapping =
            new Hashtable<>();

    private static final String LOG_TAG = BaseFragmentActivity.class.getSimpleName();

    private boolean mOnHomePressed;

    private ActivityCompat.OnRequestPermissionsResultCallback mOnRequestPermissionsResultCallbackListener;

    private Toolbar mMyToolbar;
    private ActionBar mActionBar;
    private TabLayout mToolbarTabLayout;
    private TabLayout mBottomTabLayout;
    private LinearLayout mToolbarDivider;
    private OnBackKeyPressedListener mOnBackKeyPressedListener;

    private boolean mHasLauncherOrigin = true;

    private BroadcastReceiver mClearTaskBroadcastReceiver;

    private boolean mNewActivityIsStarted = false;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // We never want the window title
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        //Set Theme will modify the Layout style according to the available screen space and size
        setTheme(getThemeResourceId());

        //has to be called after setTheme for styles to kick in
        super.onCreate(savedInstanceState);

        //We don't want landscape for smartphones
        if (!DeviceUtils.useTabletLayout()) {
            // Phones are fixed to portrait. Tablets keep any orientation.
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Bundle extra = getIntent().getExtras();

        if (extra != null) {
            // The default is true, so an intent without the extra is treated as coming from the
            // launcher.
            mHasLauncherOrigin = extra.getBoolean(INTENT_FLAG_LAUNCHER_ORIGIN, true);
        }

        // Only activities started from a widget or shortcut listen for the clear-task broadcast.
        if (!mHasLauncherOrigin) {
            registerClearTaskBroadcastReceicer();
        }

        CacheManager.getInstance().init(this);
        //Init Google Service availability status
        DeviceUtils.setGooglePlayServiceState(GooglePlayServicesUtil.isGooglePlayServicesAvailable(this));
    }

    /**
     * implements a template method for setting the content view without needing to
     * repeat all the generic layout settings. Calls showToolBar, usesToolbarTabs
     * and usesBottomTabs to control the appearance of tabs and toolbar
     *
     * @param layoutResId resource id of the actual layout
     */
    @Override
    public void setContentView(final int layoutResId) {

        //we use our generic main layout that has automatic calculation of our content view size
        super.setContentView(R.layout.activity_layout);

        // Must run after super.setContentView, because the toolbar, divider and tab views are
        // looked up in R.layout.activity_layout.
        initToolbar();

        LayoutInflater mLayoutInflater = LayoutInflater.from(this);

        mLayoutInflater.inflate(layoutResId,
                (ViewGroup) findViewById(R.id.activity_layout_content_view));
    }

    @Override
    public void setContentView(final View v) {

        //we use our generic main layout that has automatic calculation of our content view size
        super.setContentView(R.layout.activity_layout);

        initToolbar();

        ViewGroup mainContentView = findViewById(R.id.activity_layout_content_view);
        mainContentView.addView(v);

    }

    private void initToolbar() {
        mMyToolbar = findViewById(R.id.toolbar);
        mToolbarDivider = findViewById(R.id.toolbarDivider);

        if (showToolBar()) {
            setSupportActionBar(mMyToolbar);

            mActionBar = getSupportActionBar();
            // The ActionBar title is cleared because visible titles are set through
            // R.id.toolbar_title in setActionBarTitle.
            mActionBar.setTitle(null);

            if (!showToolbarLogo()) {
                mActionBar.setDisplayUseLogoEnabled(false);
            }

            if (showToolbarDivider()) {
                mToolbarDivider.setVisibility(View.VISIBLE);
            }

        } else {
            mMyToolbar.setVisibility(View.GONE);
            mToolbarDivider.setVisibility(View.GONE);
        }

        enableToolBarTabs(usesToolbarTabs());

        enableBottomTabs(usesBottomTabs());
    }

    /**
     * @return a pointer to the setup toolbar
     */
    public Toolbar getToolbar() {
        return mMyToolbar;
    }

    /**
     * Set the title of the Actionbar
     *
     * @param title text will be set as Title of the ActionBar
     * @param center boolean will center the title
     */
    public void setActionBarTitle(final String title, final boolean center) {

        TextView titleTextView = (TextView) findViewById(R.id.toolbar_title);

        //Set title alignment to center, if center boolean or tablet mode is true
        if (DeviceUtils.useTabletLayout() || center) {
            titleTextView.setGravity(Gravity.CENTER);
        }

        titleTextView.setText(title);
    }

    /**
     * called in setContentView, controls if a toolbar is shown or not
     *
     * @return true in base class
     */
    protected boolean showToolBar() {
        return true;
    }

    /**
     * Should we even show the Toolbar Divider
     * @return false is default
     */
    protected boolean showToolbarDivider() {
        return false;
    }

    /**
     * Should we even show the Toolbar Logo
     * @return false is default
     */
    protected boolean showToolbarLogo() {
        return false;
    }

    /**
     * Enables the app logo in the Toolbar
     */
    public void enableToolbarLogo() {
        if (getToolbar() != null) {
            getToolbar().setLogo(R.drawable.app_action_bar_icon);
        }
    }

    /**
     * Disables the app logo in the Toolbar
     */
    public void disableToolbarLogo() {
        if (getToolbar() != null) {
            getToolbar().setLogo(null);
        }
    }

    /**
     * called in setContentView, controls if tabs on the toolbar (tablet) or tabs below
     * the toolbar (smartphone) should be enabled.
     *
     * @return false in base class
     */
    protected boolean usesToolbarTabs() {
        return false;
    }

    /**
     * called in setContentView, controls if the bottom tabs should be enabled
     *
     * @return false in base class
     */
    protected boolean usesBottomTabs() {
        return false;
    }

    protected boolean usesTabsWithOptionsMenu() {
        return false;
    }

    private void enableToolBarTabs(final boolean enabled) {
        // Starts as null, so getToolbarTabLayout returns null whenever tabs are disabled.
        mToolbarTabLayout = null;

        if (DeviceUtils.useTabletLayout()) {
            if (enabled) {
                findViewById(R.id.toolbarTabLayoutTablet).setVisibility(View.VISIBLE);
                mToolbarTabLayout = findViewById(R.id.toolbarTabsTablet);
            } else {
                findViewById(R.id.toolbarTabLayoutTablet).setVisibility(View.GONE);
                findViewById(R.id.toolbarTabsDivider).setVisibility(View.GONE);
            }

            if (usesTabsWithOptionsMenu()) {

                LogWrapper.d(LOG_TAG, "enableToolBarTabs");

                // On tablets with an options menu in the tab row, R.id.tabToolbar replaces the
                // toolbar as the support ActionBar. mActionBar still points to the earlier
                // ActionBar.
                Toolbar toolbar = findViewById(R.id.tabToolbar);
                setSupportActionBar(toolbar);

                ActionBar actionBar = this.getSupportActionBar();
                actionBar.setTitle(null);
            }
        } else {
            findViewById(R.id.toolbarTabLayoutTablet).setVisibility(View.GONE);
            findViewById(R.id.toolbarTabsDivider).setVisibility(View.GONE);

            mToolbarTabLayout = findViewById(R.id.toolbarTabs);
            if (enabled) {
                mToolbarTabLayout.setVisibility(View.VISIBLE);
            } else {
                mToolbarTabLayout.setVisibility(View.GONE);
                // Cleared after hiding, which keeps the rule that the getter returns null when
                // toolbar tabs are off.
                mToolbarTabLayout = null;
            }
        }
    }

    private void enableBottomTabs(final boolean enabled) {
        // Same rule as toolbar tabs: this stays null unless bottom tabs are enabled.
        mBottomTabLayout = null;
        if (enabled) {
            findViewById(R.id.bottomTabLayoutContainer).setVisibility(View.VISIBLE);
            mBottomTabLayout = findViewById(R.id.bottomTabLayout);
        } else {
            findViewById(R.id.bottomTabLayoutContainer).setVisibility(View.GONE);
        }
    }

    /**
     * @return the toolbar tab layout, null if usesToolbarTabs is false
     */
    public TabLayout getToolbarTabLayout() {
        return mToolbarTabLayout;
    }

    /**
     * @return the bottom tab layout, null if usesBottomTabs is false
     */
    public TabLayout getBottomTabLayout() {
        return mBottomTabLayout;
    }

    /**
     * Request permission.
     * @param permissions permission to be requested
     * @param requestCode request code which identifies your request
     * @param onRequestPermissionsResultCallbackListener Listener to be called when response is received
     */
    public void requestPermissions(final String[] permissions, final int requestCode,
            final ActivityCompat.OnRequestPermissionsResultCallback onRequestPermissionsResultCallbackListener) {

        // The listener is stored for the whole activity. A second request made before the first
        // result arrives replaces it.
        setOnRequestPermissionsResultCallbackListener(
                onRequestPermissionsResultCallbackListener);
        mNewActivityIsStarted = true;
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    private void setOnRequestPermissionsResultCallbackListener(
            final ActivityCompat.OnRequestPermissionsResultCallback onRequestPermissionsResultCallbackListener) {
        mOnRequestPermissionsResultCallbackListener = onRequestPermissionsResultCallbackListener;
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
            final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A request answered without a pause must not hide a later press of the home button.
        mNewActivityIsStarted = false;
        if (mOnRequestPermissionsResultCallbackListener != null) {
            // Delivery is posted, not immediate, so the listener runs after this callback has
            // returned. Only the most recently set listener is called, and it stays set
            // afterwards.
            Handler handler = new Handler();
            handler.post(
                    new Runnable() {
                        public void run() {
                            mOnRequestPermissionsResultCallbackListener.onRequestPermissionsResult(
                                    requestCode, permissions, grantResults);
                        }
                    });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        //hide keyboard
        hideKeyboard();
        // Leaving without finishing, and without having started one of our own activities since
        // the last onResume, is taken to mean the user went to the home screen.
        if (!isFinishing()) {
            if (!mNewActivityIsStarted) {
                // We're in home screen because back is not pressed -> home screen was reached using the home button
                onHomeButtonPressed();
            }
        }

        EnteredUserLocation.getInstance().save();

        CacheManager.getInstance().save(this);


    }

    @Override
    public void onResume() {
        super.onResume();
        //Init Google Service availability status
        DeviceUtils.setGooglePlayServiceState(GooglePlayServicesUtil.isGooglePlayServicesAvailable(this));

        // Both flags are reset on every resume, so they only describe the current foreground
        // period.
        mNewActivityIsStarted = false;
        mOnHomePressed = false;
    }

    @Override
    public void onDestroy() {

        // Unregisters before super.onDestroy so the receiver is not left attached to a destroyed
        // activity.
        unregisterClearTaskBroadcastReceicer();

        super.onDestroy();
    }


    /**
     * Allows to recreate the activity
     */
    public void recreateActivity() {
        // Goes through the overridden startActivity, which also passes on the launcher-origin flag
        // and marks the pause as our own navigation.
        finish();

        Intent intent = new Intent(this, this.getClass());
        startActivity(intent);
    }

    private void registerClearTaskBroadcastReceicer() {

        IntentFilter clearTaskIntentFilter = new IntentFilter();

        clearTaskIntentFilter.addAction(ACTION_CLEAR_TASK_WIDGET);

        mClearTaskBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {

                // Receiving the broadcast finishes this activity, but only when it was not started
                // from the launcher.
                if (!mHasLauncherOrigin) {
                    finish();
                }
            }
        };

        registerReceiver(mClearTaskBroadcastReceiver, clearTaskIntentFilter);
    }

    private void unregisterClearTaskBroadcastReceicer() {
        // The receiver is registered only for non-launcher origins, so it may be null here.
        if (mClearTaskBroadcastReceiver != null) {
            unregisterReceiver(mClearTaskBroadcastReceiver);
        }
    }

    @Override
    public void startActivity(final Intent intent) {
        // Marks this pause as caused by our own navigation, so onPause does not treat it as the
        // home button.
        mNewActivityIsStarted = true;

        // Passes the widget or shortcut origin on to the next activity. That activity then also
        // registers the clear-task receiver and is finished together with this one.
        if (!mHasLauncherOrigin) {
            intent.putExtra(INTENT_FLAG_LAUNCHER_ORIGIN, false);
        }

        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(final Intent intent, final int requestCode) {
        mNewActivityIsStarted = true;

        if (!mHasLauncherOrigin) {
            intent.putExtra(INTENT_FLAG_LAUNCHER_ORIGIN, false);
        }

        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                Intent upIntent = new Intent(this, LantetoActivity.class);
                // With CLEAR_TOP, an existing LantetoActivity in the task is brought forward and
                // the activities above it are closed.
                upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(upIntent);

                return true;
            default:
        }

        // Other items return false without calling super.
        return false;
    }


    /**
     * Call setResult with given resultCode and add the current fragment id to the intent. Must be
     * called whenever this activity is used to start an activity by a fragment that is embedded
     * in a fragment activity.
     * @param resultCode The result code to propagate back to the originating activity, often
     * RESULT_CANCELED or RESULT_OK
     */
    public void setActivityResult(final int resultCode) {
        setActivityResult(resultCode, new Intent());
    }

    /**
     * Call setResult with given resultCode and add the current fragment id to the intent. Must be
     * called whenever this activity is used to start an activity by a fragment that is embedded
     * in a fragment activity.
     * @param resultCode The result code to propagate back to the originating activity, often
     * RESULT_CANCELED or RESULT_OK
     * @param data The data to propagate back to the originating activity.
     */
    public void setActivityResult(final int resultCode, final Intent data) {
        Intent i = data;
        // A null data intent is replaced, so the fragment id is always attached.
        if (i == null) {
            i = new Intent();
        }
        // The fragment id comes from the intent that started this activity and is sent back, so
        // the caller's onActivityResult can reach the fragment that asked.
        final long fragmentId = getIntent().getLongExtra(FRAGMENT_ID_INTENT_PARAM, -1);
        i.putExtra(FRAGMENT_ID_INTENT_PARAM, fragmentId);
        setResult(resultCode, i);
    }

    /**
     * Create a new startActivityForResult which manages the
     * fragment Id of the calling activity if an activity outside this app is called
     *
     * @param fragment Fragment which starts the activity
     * @param intent The intent to start.
     * @param requestCode If &gt;= 0, this code will be returned in onActivityResult() when the activity exits
     */
    @Override
    public void startActivityFromFragment(final Fragment fragment, final Intent intent,
            final int requestCode) {

        // A request code of -1 means no result is expected, so it skips the 16-bit check and
        // no fragment id is recorded.
        if (requestCode == -1) {
            startActivityForResult(intent, -1);
        } else if ((requestCode & 0xffff0000) != 0) {
            throw new IllegalArgumentException("Can only use lower 16 bits for requestCode");
        } else {
            if (intent.getClass().getPackage().getName().startsWith("de.lanteto.android")) {
                // Other activity of this app -> No need to manage the fragmentId
            } else {
                // Fragment called Activity from other Application -> We have to assign the fragmentId to this activity
                try {
                    // if the fragment extends BaseFragment the fragment Id can be retrieved
                    mRequestCodeToFragmentIdMapping.put(requestCode & 0xffff,
                            ((BaseFragment) fragment).getFragmentId());
                    LogWrapper.d(LOG_TAG, "startActivityFromFragment() write to mapping: requestCode = " + requestCode + " fragment id = " + ((BaseFragment) fragment).getFragmentId());
                } catch (ClassCastException e) {
                    LogWrapper.d(LOG_TAG, "Fragment does not extend BaseFragment: " + e);
                }
            }
            // The mask leaves a valid code unchanged, so the code stored in the mapping is the
            // same one the framework returns.
            startActivityForResult(intent, requestCode & 0xffff);
        }
    }

    /**
     * A fragment's startActivity and startActivityForResult arrive here, not at the method above:
     * marks the start as our own and passes the widget or shortcut origin on.
     */
    @Override
    public void startActivityFromFragment(final Fragment fragment, final Intent intent,
            final int requestCode, final Bundle options) {
        mNewActivityIsStarted = true;
        if (!mHasLauncherOrigin) {
            intent.putExtra(INTENT_FLAG_LAUNCHER_ORIGIN, false);
        }
        super.startActivityFromFragment(fragment, intent, requestCode, options);
    }

    /**
     * Deliver result to fragment which started this activity
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
            final Intent data) {
        // -1 means no fragment id. setActivityResult writes -1 as well when the started intent had
        // none, so both cases are handled the same way.
        long fragmentId = -1;
        if (data != null) {
            fragmentId = data.getLongExtra(FRAGMENT_ID_INTENT_PARAM, -1);
        }
        if (fragmentId == -1) {
            // no fragment id, try mapping
            Long fragmentIdObject = mRequestCodeToFragmentIdMapping.get(requestCode);
            if (fragmentIdObject != null) {
                fragmentId = fragmentIdObject;
                mRequestCodeToFragmentIdMapping.remove(requestCode);

            }
            LogWrapper.d(LOG_TAG, "onActivityResult: fragment id = " + fragmentId);
        }
        // If an id was found but no fragment has it any more, the result is dropped and does not
        // reach super.
        if (fragmentId != -1) {
            final Fragment f = getFragmentById(fragmentId);
            if (f != null) {
                // The fragment gets its own code: the support library starts a fragment's request
                // with its fragment index in the upper 16 bits of the code.
                f.onActivityResult(requestCode & 0xffff, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Get the fragment by ID, even if embedded in other fragment.
     * @param fragmentId The global fragment Id
     * @return The fragment with the given Id
     */
    public Fragment getFragmentById(final long fragmentId) {
        // The first match wins. Each top-level fragment is asked to search itself and its
        // children, first as a BaseFragment, then as a BaseDialogFragment. Fragments of neither
        // type are only logged. Returns null when nothing matches.
        final List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        if (fragmentList != null) {
            for (final Fragment f : fragmentList) {
                if (f != null) {
                    Fragment fragmentById;
                    try {
                        fragmentById = ((BaseFragment) f).getFragmentById(fragmentId);
                        if (fragmentById != null) {
                            return fragmentById;
                        }
                    } catch (ClassCastException e) {
                        LogWrapper.d(LOG_TAG, "getFragmentById(): Fragment " + f
                                + "does not extend BaseFragment");
                    }

                    try {
                        fragmentById = ((BaseDialogFragment) f).getFragmentById(fragmentId);
                        if (fragmentById != null) {
                            return fragmentById;
                        }
                    } catch (ClassCastException e) {
                        LogWrapper.d(LOG_TAG, "getFragmentById(): Fragment " + f
                                + "does not extend BaseDialogFragment");
                    }
                }
            }
        }
        return null;
    }

    /**
     * Call onHomeButtonPressed() on all attached fragments.
     */
    private void onHomeButtonPressed() {
        mOnHomePressed = true;
        // Sends the clear-task broadcast to every activity of a non-launcher chain, this one
        // included. Each of them registered the receiver in onCreate and finishes when it arrives.
        if (!mHasLauncherOrigin) {
            Intent widgetClearTaskIntent = new Intent();
            widgetClearTaskIntent.setAction(ACTION_CLEAR_TASK_WIDGET);

            sendBroadcast(widgetClearTaskIntent);
        }

        FragmentManager fragmentManager = this.getSupportFragmentManager();
        final List<Fragment> fragmentList = fragmentManager.getFragments();

        if (fragmentList != null) {
            for (final Fragment f : fragmentList) {
                if (f != null) {
                    if (f instanceof BaseFragment) {
                        ((BaseFragment) f).onHomeButtonPressed();
                    } else if (f instanceof BaseDialogFragment) {
                        ((BaseDialogFragment) f).onHomeButtonPressed();
                    } else {
                        LogWrapper.d(LOG_TAG, "onHomeButtonPressed(): Fragment " + f
                                + "does not extend BaseFragment or BaseDialogFragment");
                    }
                }
            }
        }
    }

    public boolean getOnHomeButtonPressed() {
        return mOnHomePressed;
    }

    /**
     * Close the keyboard.
     */
    public void hideKeyboard() {

        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the window token of the content root, so the keyboard is hidden whichever view has
        // focus.
        inputManager.hideSoftInputFromWindow(findViewById(android.R.id.content).getWindowToken(), 0);
    }

    /**
     * Show google play services error dialog.
     *
     * @param errorCode - errorCode given by google play service; 0 for no error
     */
    public void showErrorDialog(final int errorCode) {
        // Create a fragment for the error dialog
        ErrorDialogFragment dialogFragment = new ErrorDialogFragment();
        // Pass the error that should be displayed
        Bundle args = new Bundle();
        args.putInt(DIALOG_ERROR, errorCode);
        dialogFragment.setArguments(args);
        // Uses the framework FragmentManager, because this ErrorDialogFragment is a platform
        // DialogFragment, not a support one.
        dialogFragment.show(getFragmentManager(), "errordialog");
    }

    /**
     * Returns the Resource Id of the current Layout Theme
     * @return actual, reference to one of the themes defined in theme.xml
     */
    public int getThemeResourceId() {
        // This is called from onCreate before super.onCreate, so it must not touch views.
        int theme = R.style.AppTheme;

        if (!DeviceUtils.useTabletLayout()) {
            theme = R.style.AppTheme_Smartphone;
        }

        return theme;
    }

    /**
     * sets the passed listener as OnBackKeyPressedListener.
     * For simple reset of this listener, set it to null again
     *
     * @param l listener to be set, can be null
     */
    protected void setOnBackKeyPressedListener(final OnBackKeyPressedListener l) {
        mOnBackKeyPressedListener = l;
    }

    /**
     * calls the set OnBackKeyPressedListener or super instead.
     * exessive usage of set OnBackKeyPressedListener should be avoided
     */
    @Override
    public void onBackPressed() {
        // A set listener replaces the default back handling completely. super.onBackPressed is not
        // called.
        if (mOnBackKeyPressedListener != null) {
            mOnBackKeyPressedListener.onBackKeyPressed();
        } else {
            super.onBackPressed();
        }
    }
}
