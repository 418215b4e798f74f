/*
 * Hosts the app's main screen: a view pager with a main-menu page and, on phone layouts, an
 * add-entry page switched only through bottom tabs, plus a chain of start-up dialogs run one at a
 * time. The chain is driven by handleDialogs, which reads mDialogHierachyState, advances it to the
 * next step and then shows that step's dialog, screen or check. Each step continues by calling
 * handleDialogs again, either directly when nothing is shown or later from a dismiss, cancel or
 * button listener, the splash-screen broadcast receiver or onActivityResult. The pager adapter
 * records the page the pager currently shows, so tab switches and the back key reach the visible
 * fragment.
 */
package de.lanteto.android.app.activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.BaseFragment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.app.activities.base.BaseFragmentActivity;
import de.lanteto.android.app.fragments.ViewPagerFragmentLifecycle;
import de.lanteto.android.inversmonitor.InversMonitorService;
import de.lanteto.android.location.NewLocationHelper;
import de.lanteto.android.mainmenu.MainMenuFragment;
import de.lanteto.android.missingentry.ViewPagerMissingEntryFragment;
import de.lanteto.android.mycustomerarea.MyCustomerAreaFragment;
import de.lanteto.android.permissions.Permissions;
import de.lanteto.android.settings.SettingsActivity;
import de.lanteto.android.settings.SettingsDialogFragment;
import de.lanteto.android.splash.SplashActivity;
import de.lanteto.android.splash.SplashPageDialogFragment;
import de.lanteto.android.updatechecker.UpdateChecker;
import de.lanteto.android.utils.AppUtils;
import de.lanteto.android.utils.DeviceUtils;
import de.lanteto.android.utils.LogWrapper;
import de.lanteto.android.utils.Preferences;
import de.lanteto.android.widget.ExtendedViewPager;

/**
 * Central activity for the lanteto application. Is responsible of all fragments contained in the viewPager.
 * Uses a hierarchy of in a specific order-shown dialogs.
 */
public class LantetoActivity extends BaseFragmentActivity implements DialogInterface.OnDismissListener, TabLayout.OnTabSelectedListener {

    /**
     * A tablet gets only the main-menu page, so the pager holds one page and no bottom tabs are
     * set up.
     */
    private static final int TAB_COUNT_TABLET = 1;

    /**
     * A phone gets two pages, main menu and add entry, matching the two tab titles and icons in
     * LantetoPagerAdapter.
     */
    private static int TAB_COUNT_SMARTPHONE = 2;

    /**
     * Pager positions consulted by LantetoPagerAdapter.getItem to decide which fragment to create
     * for a position.
     */
    private static int MAIN_MENU_FRAGMENT_POSITION = 0;
    // the customer area is not part of the pager (-1 never matches a position)
    private static int MY_CUSTOMER_AREA_FRAGMENT_POSITION = -1;
    /**
     * With TAB_COUNT_TABLET set to 1, this position is only reached on phone layouts.
     */
    private static int ADD_ENTRY_FRAGMENT_POSITION = 1;

    private LantetoPagerAdapter mLantetoPagerAdapter;

    private ExtendedViewPager mViewPager;

    private static final String SPLASH_PAGE_FRAGMENT_TAG = "SPLASH_PAGE_FRAGMENT_TAG";

    /**
     * The numeric values are only identifiers; the chain actually runs opt-in, Play services,
     * splash screens, version update, GPS, then the data-protection dialog, as set in
     * handleDialogs.
     */
    private static final int DIALOG_STATE_INVERSMONITOR_OPT_IN = 0;

    private static final int DIALOG_STATE_PLAYSERVICES_UPDATE = 1;

    private static final int DIALOG_STATE_GPS_NOT_ACTIVATED = 2;

    private static final int DIALOG_STATE_VERSION_UPDATE = 3;

    private static final int DIALOG_STATE_SHOW_SPLASH_SCREENS = 4;

    private static final int DIALOG_STATE_SHOW_DSGVO = 5;

    /**
     * Has no case in handleDialogs, so any further call to it once this state is reached does
     * nothing.
     */
    private static final int DIALOG_STATE_NONE = -1;

    /**
     * Holds the next step to run, not the step on screen; starting at the opt-in step means the
     * first handleDialogs call in onCreate begins the chain.
     */
    private int mDialogHierachyState = DIALOG_STATE_INVERSMONITOR_OPT_IN;

    /**
     * Request code used when opening the location settings, so onActivityResult can tell that
     * return apart and resume the dialog chain.
     */
    public static final int REQUEST_CODE_ENABLE_LOCATION_SERVICE = 0;

    /**
     * Local broadcast action that makes this activity continue its dialog chain after the splash
     * screen.
     */
    public static final String SPLASH_SCREEN_SHOWN = "LantetoActivity.SPLASH_SCREEN_SHOWN";

    /**
     * Broadcast-receiver notified when the splash screen has been shown,
     * so the dialog chain can continue.
     */
    private BroadcastReceiver mSplashScreenStatusChangedBroadcastReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base class must run first, since later steps use its fragment manager, toolbar and
        // tab layouts.
        super.onCreate(savedInstanceState);

        // Starts the call-monitor service right away if it was enabled earlier, before any dialog
        // can change that setting.
        startInversmonitor();
        // Starts the dialog chain at the opt-in step; later steps run asynchronously as each
        // dialog or screen finishes.
        handleDialogs();

        setContentView(R.layout.lanteto_activity_layout);

        initContent();

        // Registered last in onCreate and removed in onDestroy, so the splash-screen signal is
        // heard for the activity's whole lifetime.
        registerSplashScreenStatusChangedBroadcastReceiver();
    }

    @Override
    public void onDestroy() {
        // Unregistering the local receiver keeps a destroyed activity from running further dialog
        // steps.
        super.onDestroy();

        unregisterSplashScreenStatusChangedBroadcastReceiver();
    }

    @Override
    protected boolean showToolBar() {
        // Tablets show tabs inside the toolbar instead of a separate toolbar with bottom tabs, so
        // these layout flags are inverse of each other.
        return !DeviceUtils.useTabletLayout();
    }

    @Override
    protected boolean usesToolbarTabs() {
        return DeviceUtils.useTabletLayout();
    }

    @Override
    protected boolean usesBottomTabs() {
        return !DeviceUtils.useTabletLayout();
    }

    @Override
    protected boolean usesTabsWithOptionsMenu() {
        return true;
    }

    @Override
    protected boolean showToolbarLogo() {
        return true;
    }

    private void initContent() {
        // Looked up only once; later calls reuse the stored pager.
        if (mViewPager == null) {
            mViewPager = (ExtendedViewPager) findViewById(R.id.lanteto_activity_layout_view_pager);
        }

        // For example a phone gives numPages = 2, so two fragments are created and both stay
        // attached.
        int numPages = DeviceUtils.useTabletLayout() ? TAB_COUNT_TABLET : TAB_COUNT_SMARTPHONE;
        mLantetoPagerAdapter = new LantetoPagerAdapter(getSupportFragmentManager(), numPages);
        mViewPager.setAdapter(mLantetoPagerAdapter);
        // Using the page count as the off-screen limit keeps every page alive, so switching tabs
        // never recreates a fragment.
        mViewPager.setOffscreenPageLimit(numPages);
        mViewPager.getAdapter().notifyDataSetChanged();
        // Pages change only through the tab listener, which also drives the pause and resume
        // callbacks of the fragments.
        mViewPager.setSwipeEnabled(false);

        setOnBackKeyPressedListener(new OnBackKeyPressedListener() {
            @Override
            public void onBackKeyPressed() {
                // The visible fragment may consume the back key; only when it does not, or no
                // fragment is tracked, does the activity close.
                if (!mLantetoPagerAdapter.onBackPressed()) {
                    finish();
                }
            }
        });
        // Setup the bottom tabs (using the tab-layout from the design library)
        if (!DeviceUtils.useTabletLayout()) {
            TabLayout bottomTabLayout = getBottomTabLayout();
            if (bottomTabLayout != null) {
                // A single page would give one useless tab, so the bar is hidden but still wired
                // to the pager.
                if (numPages <= 1) {
                    bottomTabLayout.setVisibility(View.GONE);
                }
                // Creates one tab per adapter page; the loop below then replaces each default tab
                // with the adapter's icon-and-label view.
                bottomTabLayout.setupWithViewPager(mViewPager);
                for (int i = 0; i < bottomTabLayout.getTabCount(); i++) {
                    TabLayout.Tab tab = bottomTabLayout.getTabAt(i);
                    tab.setCustomView(mLantetoPagerAdapter.getTabView(i));
                    // Every tab starts grey; the first one is coloured as selected after the loop.
                    markTabAsSelected(tab, false);
                }
                // The tab layout's first child holds the tab views; clearing their padding lets
                // the custom views fill each tab.
                ViewGroup vg = (ViewGroup)bottomTabLayout.getChildAt(0);
                for (int i = 0; i < vg.getChildCount(); i++) {
                    View v = vg.getChildAt(i);
                    v.setPadding(0, 0, 0, 0);
                }
                markTabAsSelected(bottomTabLayout.getTabAt(0), true);
                // Set after the initial colouring, so only later user selections reach
                // onTabSelected, which moves the pager itself.
                bottomTabLayout.setOnTabSelectedListener(this);
            }
        }
    }

    @SuppressWarnings("unused")
    private void initActionBar() {
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        ((ViewPagerFragmentLifecycle)mLantetoPagerAdapter.getCurrentFragment()).onFragmentPausedByViewPager();
        // Changing the page makes the pager call setPrimaryItem, which updates the adapter's
        // current fragment before the following lines read it again.
        mViewPager.setCurrentItem(tab.getPosition(), true);
        // Every pager fragment must implement ViewPagerFragmentLifecycle and extend BaseFragment,
        // or the casts around this line throw ClassCastException.
        markTabAsSelected(tab, true);
        LogWrapper.d("LantetoActivity", "onTabSelected: " + mLantetoPagerAdapter.getCurrentFragment());
        ((ViewPagerFragmentLifecycle)mLantetoPagerAdapter.getCurrentFragment()).onFragmentResumedByViewPager();
        ((BaseFragment)mLantetoPagerAdapter.getCurrentFragment()).setTitle();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        // Reverts the previous tab's icon and label to grey so only one tab shows the brand
        // colour.
        markTabAsSelected(tab, false);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    private void markTabAsSelected(TabLayout.Tab tab, boolean selected) {
        int tabIconAndTextColor;
        if (selected) {
            // The same colour is used for icon and label; SRC_IN below replaces the icon's own
            // colours while keeping its shape.
            tabIconAndTextColor = ContextCompat.getColor(this, R.color.brandColorPrimaryDark);
        } else {
            tabIconAndTextColor = ContextCompat.getColor(this, R.color.sysLtGray);
        }
        ((ImageView) tab.getCustomView().findViewById(R.id.bottom_tab_custom_view_icon)).setColorFilter(tabIconAndTextColor, PorterDuff.Mode.SRC_IN);
        ((TextView) tab.getCustomView().findViewById(R.id.bottom_tab_custom_view_label)).setTextColor(tabIconAndTextColor);
    }

    private void handleDialogs() {
        // Each case stores the following state before showing anything, so a synchronous re-entry,
        // or a later listener calling back, moves to the next step instead of repeating this one.
        switch (mDialogHierachyState) {
            case DIALOG_STATE_INVERSMONITOR_OPT_IN:
                mDialogHierachyState = DIALOG_STATE_PLAYSERVICES_UPDATE;
                // When no opt-in dialog is needed the chain moves on at once; otherwise the
                // dialog's dismiss listener, this activity, calls back here.
                if (!showInversMonitorOptInDialog(this)) {
                    handleDialogs();
                }
                break;
            case DIALOG_STATE_PLAYSERVICES_UPDATE:
                mDialogHierachyState = DIALOG_STATE_SHOW_SPLASH_SCREENS;
                // The helper gets this activity as its dismiss listener; a false result means
                // nothing was shown and the splash step runs now.
                if (!DeviceUtils.promptUserToUpdatePlayServicesLibraryIfNecessary(new BaseFragmentActivityWeakReference(this), this)) {
                    handleDialogs();
                }
                break;
            case DIALOG_STATE_GPS_NOT_ACTIVATED:
                mDialogHierachyState = DIALOG_STATE_SHOW_DSGVO;
                // This step continues from its own button, cancel and activity-result paths, or
                // directly when no hint is needed.
                showGPSNotActiveDialog();
                break;
            case DIALOG_STATE_VERSION_UPDATE:
                mDialogHierachyState = DIALOG_STATE_GPS_NOT_ACTIVATED;
                // The checker receives this activity, the chain's dismiss listener, so the GPS
                // step runs once the update check's dialog goes away.
                new UpdateChecker(new BaseFragmentActivityWeakReference(this), this).start();
                break;
            case DIALOG_STATE_SHOW_SPLASH_SCREENS:
                mDialogHierachyState = DIALOG_STATE_VERSION_UPDATE;
                // On first start the chain waits for the SPLASH_SCREEN_SHOWN broadcast; on later
                // starts it continues at once.
                showSplashScreenAtFirstStart();
                break;
            case DIALOG_STATE_SHOW_DSGVO:
                mDialogHierachyState = DIALOG_STATE_NONE;
                // Last step; the state is already none, so nothing follows this dialog.
                showDSGVODialog();
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Dialogs built with this activity as dismiss listener resume the chain when they close,
        // whichever button closed them.
        handleDialogs();
    }

    private void startInversmonitor() {
        // Both conditions must hold: the user has enabled the call monitor and no instance of the
        // service is running already, so repeated calls do not start it twice.
        if (Preferences.getInstance().getBoolean("callMonitor", false)
                && !AppUtils.isServiceRunning(InversMonitorService.class)) {
            Intent inversMonitorIntent = new Intent(this, InversMonitorService.class);
            startService(inversMonitorIntent);
        }
    }

    private boolean showInversMonitorOptInDialog(DialogInterface.OnDismissListener onDismissListener) {
        boolean dialogShown = false;
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // Devices without a phone radio skip the opt-in entirely and return false, so the chain
        // moves on.
        if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // A one-time flag on API 23 and above: the first time it is read as true it is
                // cleared and the opt-in request is set again, so the dialog appears once more
                // there.
                if (Preferences.getInstance().getBoolean("PREFERENCE_CALL_MONITOR_SHOW_OPT_IN_DIALOG_RESET_FOR_ANDROID_MARSHMALLOW", true)) {
                    Preferences.getInstance().setBoolean("PREFERENCE_CALL_MONITOR_SHOW_OPT_IN_DIALOG_RESET_FOR_ANDROID_MARSHMALLOW", false);
                    Preferences.getInstance().setBoolean("callMonitorShowOptInDialog", true);
                }
            }
            // Showing the dialog first switches the call monitor off, so it stays off unless the
            // user agrees and, where needed, grants the phone-state permission.
            if (Preferences.getInstance().getBoolean("callMonitorShowOptInDialog", true)) {
                // turn off invers monitor functionality
                Preferences.getInstance().setBoolean("callMonitor", false);
                // create dialog to enable invers monitor feature
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

                alertDialogBuilder.setTitle(getString(R.string.reverse_monitor_opt_in_dialog_title));
                // Not cancelable, so the dialog closes only through its buttons; both paths end in
                // a dismiss that resumes the chain through onDismiss.
                alertDialogBuilder.setMessage(R.string.reverse_monitor_opt_in_dialog_message)
                        .setCancelable(false)
                        .setNegativeButton(R.string.reverse_monitor_opt_in_dialog_text_button_negative_label,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Declining also stops the dialog from returning; cancel
                                        // then dismisses it, which triggers the dismiss listener.
                                        Preferences.getInstance().setBoolean("callMonitorShowOptInDialog", false);
                                        dialog.cancel();
                                    }
                                })
                        .setPositiveButton(R.string.reverse_monitor_opt_in_dialog_text_button_positive_label, null);
                alertDialogBuilder.setOnDismissListener(onDismissListener);
                if (!isFinishing()) {
                    final AlertDialog callMonitorOptInDialog = alertDialogBuilder.show();
                    // The button only exists after show, which is why the listener is set on the
                    // shown dialog rather than on the builder.
                    Button positiveButton = callMonitorOptInDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    positiveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // disable show dialog on restart
                            Preferences.getInstance().setBoolean("callMonitorShowOptInDialog", false);
                            // ask for permission if not yet granted
                            if (ContextCompat.checkSelfPermission(LantetoActivity.this,
                                    Manifest.permission.READ_PHONE_STATE)
                                    != PackageManager.PERMISSION_GRANTED) {
                                // This request code is only matched by this callback.
                                requestPermissions(
                                        new String[]{Manifest.permission.READ_PHONE_STATE},
                                        Permissions.READ_PHONE_STATE_PERMISSION_REQUEST_CODE,
                                        new ActivityCompat.OnRequestPermissionsResultCallback() {
                                            @Override
                                            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                                                // The dialog is dismissed only after the permission
                                                // answer arrives, so the chain does not continue
                                                // while the system permission prompt is up.
                                                switch (requestCode) {
                                                    case Permissions.READ_PHONE_STATE_PERMISSION_REQUEST_CODE: {
                                                        // If request is cancelled, the result arrays are empty.
                                                        if (grantResults.length > 0
                                                                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                                                            // permission was granted
                                                            LogWrapper.d("LantetoActivity", "Permission READ_PHONE_STATE_PERMISSION_REQUEST_CODE granted");

                                                            // Granted: the call monitor is enabled and the
                                                            // service is started if not running.
                                                            onCallMonitorOptInDialogAgreed(true);
                                                        } else {

                                                            // permission denied, keep the call monitor disabled
                                                            LogWrapper.d("LantetoActivity", "Permission READ_PHONE_STATE_PERMISSION_REQUEST_CODE denied");

                                                            // Denied or cancelled with empty result arrays: the
                                                            // call monitor preference stays false.
                                                            onCallMonitorOptInDialogAgreed(false);
                                                        }
                                                        callMonitorOptInDialog.dismiss();
                                                        return;
                                                    }
                                                }
                                            }
                                        });
                            } else {
                                // Permission already held, so agreeing takes effect at once and
                                // the dialog closes without a prompt.
                                onCallMonitorOptInDialogAgreed(true);
                                callMonitorOptInDialog.dismiss();
                            }
                        }
                    });
                }
                dialogShown = true;
            }
        }
        // True tells handleDialogs to wait for the dismiss listener; false makes it run the next
        // step itself.
        return dialogShown;
    }

    private void onCallMonitorOptInDialogAgreed(boolean agreed) {
        // Stores the choice first so startInversmonitor sees the new value; a false value leaves
        // the service alone.
        Preferences.getInstance().setBoolean("callMonitor", agreed);
        if (agreed) {
            // startup CallMonitor if necessary
            startInversmonitor();
        }
    }

    private void showSplashScreenAtFirstStart() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // The previously-started flag separates first start from later ones.
        boolean previouslyStarted = prefs.getBoolean(getString(R.string.pref_previously_started), false);

        if (!previouslyStarted) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean(getString(R.string.pref_previously_started), Boolean.TRUE);
            // commit writes synchronously, so the flag is stored before the splash screen opens
            // and it is not shown twice.
            edit.commit();

            // Tablets get the splash pages as a dialog fragment, phones as a full activity; either
            // way the chain resumes only through the SPLASH_SCREEN_SHOWN broadcast.
            if (DeviceUtils.useTabletLayout()) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                Bundle args = new Bundle();

                // The arguments bundle stays empty.
                DialogFragment newFragment = SplashPageDialogFragment.newInstance(args);
                newFragment.show(ft, SPLASH_PAGE_FRAGMENT_TAG);
            } else {
                // show content SplashScreen
                Intent intent = new Intent();
                intent.setClass(this, SplashActivity.class);
                startActivity(intent);
            }
        } else {
            // Check for next dialog
            handleDialogs();
        }

    }

    private boolean showGPSNotActiveDialog() {
        boolean dialogShown = false;
        String title = null;
        String message = null;
        final String preference;
        // Three cases: location off gives the location-service hint, location on with GPS off
        // gives the GPS hint, both on leaves message null so no dialog appears.
        if (NewLocationHelper.getInstance().isLocationEnabled()) {
            if (!NewLocationHelper.getInstance().isGPSEnabled()) {
                title = getString(R.string.location_no_gps_available_dialog_title);
                message = getString(R.string.location_no_gps_available_dialog_message);
                preference = "showGPSHint";
            } else {
                // location service and GPS are enabled, no hint needed
                preference = null;
            }
        } else {
            title = getString(R.string.location_no_locationservice_available_dialog_title);
            message = getString(R.string.location_no_locationservice_available_dialog_message);
            preference = "showLocationServiceHint";
        }
        // A hint is shown only while its own preference is true, defaulting to true, so each hint
        // can be silenced separately by its checkbox.
        if (message != null && (preference == null || Preferences.getInstance().getBoolean(preference, true))) {

            // show dialog
            AlertDialog.Builder adb = new AlertDialog.Builder(this);

            LayoutInflater adbInflater = LayoutInflater.from(this);
            // The checkbox layout is added to the dialog so each button can store the user's "do
            // not show again" choice.
            View doNotShowAgainLayout = adbInflater.inflate(R.layout.do_not_show_again_dialog_checkbox, null);
            final CheckBox dontShowAgainCheckBox = (CheckBox) doNotShowAgainLayout.findViewById(R.id.do_not_show_again_checkbox);
            adb.setView(doNotShowAgainLayout);

            adb.setTitle(title);
            adb.setMessage(message);

            adb.setPositiveButton("Aktivieren", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Saves the negated checkbox state, so a ticked box turns the hint off; the
                    // chain resumes in onActivityResult when the user returns from the settings
                    // screen.
                    Preferences.getInstance().setBoolean(preference, !dontShowAgainCheckBox.isChecked());
                    Intent viewIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(viewIntent, REQUEST_CODE_ENABLE_LOCATION_SERVICE);
                }
            });
            adb.setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Stores the checkbox choice the same way as the positive button, then
                    // continues the chain directly.
                    Preferences.getInstance().setBoolean(preference, !dontShowAgainCheckBox.isChecked());
                    // redraw main-menu fragment to clear animation
                    refreshMainMenuFragment();
                    handleDialogs();
                }
            });
            // Back or outside-tap cancels the dialog without storing the checkbox state, but still
            // moves the chain on.
            adb.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    handleDialogs();
                }
            });

            if (!isFinishing()) {
                adb.show();
            }
            dialogShown = true;
        } else {
            // No hint needed or hint disabled, so the next step runs immediately.
            handleDialogs();
        }
        return dialogShown;
    }
    private boolean showDSGVODialog() {
        boolean dialogShown = false;
        String title = "Google Analytics";
        String message = "Diese App setzt Google Analytics zur Erfassung des Nutzungsverhaltens ein, damit wir unseren Service stetig verbessern k\u00f6nnen. Sie k\u00f6nnen diese Option in den Einstellungen deaktivieren.";

        final String preference = "SHOW_DSGVO_DIALOG";
        // Defaults to true, so the dialog appears until the flag has been cleared once.
        if (Preferences.getInstance().getBoolean(preference, true)) {

            // disable dialog after first show
            Preferences.getInstance().setBoolean(preference, false);

            // show dialog
            AlertDialog.Builder adb = new AlertDialog.Builder(this);
            adb.setTitle(title);
            adb.setMessage(message);

            adb.setPositiveButton("Einstellungen", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The settings screen is where the analytics option named in the message can
                    // be turned off.
                    showSettings();
                }
            });
            adb.setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            
            if (!isFinishing()) {
                adb.show();
            }
            dialogShown = true;
        }
        return dialogShown;
    }


    protected void showSettings() {
        // Tablets open settings as a dialog fragment, phones as a separate activity, matching the
        // splash-screen split.
        if (DeviceUtils.useTabletLayout()) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            DialogFragment newFragment = SettingsDialogFragment.newInstance(null);
            newFragment.show(ft, "SETTINGS_SCREEN_FRAGMENT_TAG");
        } else {
            Intent intent = new Intent();
            intent.setClass(this, SettingsActivity.class);
            startActivity(intent);
        }
    }

    private void refreshMainMenuFragment(){
        // notify all listeners
        Intent intent = new Intent();
        // Local broadcast for listeners inside the app; the activity holds no reference to the
        // main-menu fragment.
        intent.setAction("de.lanteto.android.ACTION_QUICK_SEARCH_VIEW_FRAGMENT_SWIPED_FOR_REFRESH");
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(LantetoActivity.this);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void registerSplashScreenStatusChangedBroadcastReceiver() {
        IntentFilter intentFilterSplashScreenShown =
                new IntentFilter();

        // Only this action triggers the receiver, and each broadcast advances the dialog chain by
        // one step.
        intentFilterSplashScreenShown.addAction(SPLASH_SCREEN_SHOWN);

        mSplashScreenStatusChangedBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                handleDialogs();
            }
        };
        LocalBroadcastManager localBroadcastManager =
                LocalBroadcastManager.getInstance(this);

        localBroadcastManager.registerReceiver(mSplashScreenStatusChangedBroadcastReceiver, intentFilterSplashScreenShown);
    }

    private void unregisterSplashScreenStatusChangedBroadcastReceiver() {
        // Null check keeps onDestroy safe if the receiver was never created.
        if (mSplashScreenStatusChangedBroadcastReceiver != null) {
            LocalBroadcastManager localBroadcastManager =
                    LocalBroadcastManager.getInstance(this);

            localBroadcastManager.unregisterReceiver(mSplashScreenStatusChangedBroadcastReceiver);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogWrapper.d("LantetoActivity", "onActivityResult(): requestCode = " + requestCode);
        // Only the return from the location settings continues the chain; the main menu is
        // refreshed first so it sees the new location state.
        if (requestCode == REQUEST_CODE_ENABLE_LOCATION_SERVICE) {
            refreshMainMenuFragment();
            handleDialogs();
        }
        // Every result is still passed on, so the base class and fragments receive their own
        // request codes.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Creates the pager's fragments and tab views and records which fragment is visible, for tab
     * switching and the back key.
     */
    private class LantetoPagerAdapter extends FragmentPagerAdapter {

        private String[] mTabTitles;
        private int[] mTabIconResIds;
        private int mNumPages;

        /**
         * Null until the pager first calls setPrimaryItem; afterwards always the visible page's
         * fragment.
         */
        private Fragment mCurrentFragment;

        public LantetoPagerAdapter(FragmentManager fm, int numPages) {
            super(fm);
            mNumPages = numPages;
            // Indexed by pager position: 0 is search, 1 is add entry; getTabView reads these
            // arrays for positions 0 and 1.
            mTabTitles = new String[] {getString(R.string.lanteto_search_fragment_tab_label), getString(R.string.add_entry_fragment_tab_label)};
            mTabIconResIds = new int[]{R.drawable.magnifier_tab, R.drawable.pen_tab};
        }

        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment = null;
            LogWrapper.d("LantetoPagerAdapter", "getItem(): " + position);
            if (position == MAIN_MENU_FRAGMENT_POSITION) {
                // The main menu is told whether the tablet layout is used.
                fragment = MainMenuFragment.newInstance(DeviceUtils.useTabletLayout());
            } else if (position == MY_CUSTOMER_AREA_FRAGMENT_POSITION) {
                fragment = MyCustomerAreaFragment.newInstance();
            } else if (position == ADD_ENTRY_FRAGMENT_POSITION) {
                fragment = ViewPagerMissingEntryFragment.newInstance();
            }
            LogWrapper.d("LantetoPagerAdapter", "fragment: " + fragment);
            // The fragment does not set its title itself; onTabSelected calls setTitle on it after
            // a switch.
            fragment.setHandlesFragmentTitleFromOutside();
            return fragment;
        }

        public View getTabView(int position) {
            // Inflated with the layout whose icon and label ids markTabAsSelected looks up.
            View v = LayoutInflater.from(LantetoActivity.this).inflate(R.layout.bottom_tab_custom_view, null);
            TextView tv = (TextView) v.findViewById(R.id.bottom_tab_custom_view_label);
            tv.setText(mTabTitles[position]);
            ImageView img = (ImageView) v.findViewById(R.id.bottom_tab_custom_view_icon);
            img.setImageResource(mTabIconResIds[position]);
            return v;
        }

        @Override
        public int getCount() {
            // The page count fixed at construction; it decides how many tabs setupWithViewPager
            // builds.
            return mNumPages;
        }

        public Fragment getCurrentFragment() {
            return mCurrentFragment;
        }

       @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // The pager calls this on every layout pass, so only a changed object updates the
            // stored fragment.
            if (getCurrentFragment() != object) {
                mCurrentFragment = ((Fragment) object);
            }
            super.setPrimaryItem(container, position, object);
        }

        public boolean onBackPressed() {
            // Returns false when no fragment is tracked or it is not a BaseFragment, which makes
            // the back listener in initContent close the activity.
            return (getCurrentFragment() != null && getCurrentFragment() instanceof BaseFragment)
                    ? ((BaseFragment)getCurrentFragment()).onBackPressed()
                    : false;
        }

    }

}
