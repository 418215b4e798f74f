package de.lanteto.android.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.app.LantetoApplication;

import java.util.List;
import java.util.UUID;

/**
 * Utility class to get device dependent information.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
public class DeviceUtils {

    /**
     * Buckets returned by getGeneralizedScreenSize.
     */
    public static final int SCREEN_SIZE_SMALL = 0;
    public static final int SCREEN_SIZE_NORMAL = 1;
    public static final int SCREEN_SIZE_LARGE = 2;

    public static final int SCREEN_SIZE_XLARGE = 3;

    /**
     * Cached after the first lookup, so Preferences is consulted at most once per process.
     */
    private static String mUniqueDeviceId = null;

    /**
     * Flag signaling if google play services is available. -1 indicates that no value is set at the moment.
     */
    private static int googlePlayServicesAvailableFlag = -1;

    private static final String SHARED_PREFERENCES_NAME = "deviceUtils";
    private static final String SHARED_PRFERENCES_KEY_UNIQUE_ID = "uniqueDeviceId";

    /**
     * Values stored under the "layout" preference. 0 means no layout has been determined yet in
     * this process.
     */
    public static final int LAYOUT_TO_USE_TABLET = 1;
    public static final int LAYOUT_TO_USE_SMARTPHONE = 2;
    private static final int LAYOUT_TO_USE_NOT_DETERMINED = 0;

    /**
     * useTabletLayout and setUseLayout set this, and toggleLayout reads it. Until one of them has
     * run it stays undetermined, so the first toggle switches to tablet.
     */
    private static int mLayoutToUse = LAYOUT_TO_USE_NOT_DETERMINED;

    /**
     * Stays -1 until getGeneralizedScreenSize first computes it, and is cached after that.
     */
    private static int mScreenSize = -1;

    /**
     * Returns a generated unique device id that is stored in the preferences. Upon app uninstall this id will be lost. The
     * uniqueDeviceID is not related to the IMEI or phone number.
     *
     * @return uniqueDeviceID
     */
    public static String getUniqueDeviceId() {
        // The first non-null source wins: the memory cache, then the stored preference, then a new
        // id that is persisted so later launches return the same value.
        if (mUniqueDeviceId != null) {
            return mUniqueDeviceId;
        } else {
            mUniqueDeviceId = Preferences.getInstance().getString(SHARED_PRFERENCES_KEY_UNIQUE_ID, null);
            if (mUniqueDeviceId != null) {
                return mUniqueDeviceId;
            } else {
                // Hashing a random UUID yields an id that is derived from no hardware or phone
                // identifier.
                mUniqueDeviceId = StringUtils.generateMD5Hash(UUID.randomUUID().toString(), true);
                Preferences.getInstance().setString(SHARED_PRFERENCES_KEY_UNIQUE_ID, mUniqueDeviceId);
                return mUniqueDeviceId;
            }
        }
    }

    /**
     * This method returns the imei/device id.
     *
     * @param context
     *            Context in which this method is called.
     * @return the device id, or null if no telephony service is available
     */
    public static String getImei(Context context) {
        // Returns null when no telephony service exists. getDeviceId itself needs the
        // READ_PHONE_STATE permission and may also return null.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // use IMEI
        if (tm != null) {
            return tm.getDeviceId();
        } else {
            return null;
        }

    }

    /**
     * Returns -1 if this app's own package cannot be found.
     */
    public static int getVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should not happen
            return -1;
        }
    }

    public static String getVersionNumber(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // should not happen
            return "unknown";
        }
    }

    /**
     * Simple method to check if an app is installed in the device, by name.
     *
     * @param context The context
     * @param packageName
     *            Name of the app.
     * @return true if the app is installed
     */
    public static boolean isAppInstalled(final Context context, final String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            // Only whether this throws matters; the returned info is discarded.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Simple method to check if a certain type of Intent is available in the device, by name.
     *
     * @param intent
     * @return true if an activity can handle the intent
     */
    public static boolean isIntentAvailable(Intent intent) {
        final PackageManager packageManager = LantetoApplication.getComponent().context().getApplicationContext().getPackageManager();
        @SuppressWarnings("deprecation")
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // MATCH_DEFAULT_ONLY counts only activities in the default category, which are the ones an
        // implicit startActivity can reach.
        return list.size() > 0;
    }


    /**
     * Returns if SMS/MMS app is enabled on this device.
     *
     * @param context
     * @return true if an SMS/MMS app is available
     */
    public static boolean smsEnabled(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        // A type-only VIEW intent; any activity registered for this SMS/MMS type makes the result
        // true.
        sendIntent.setType("vnd.android-dir/mms-sms");

        return pm.resolveActivity(sendIntent, 0) != null;
    }

    /**
     * Sets the flag if google play services is available on this device.
     *
     * @param state
     */
    public static void setGooglePlayServiceState(int state) {
        // Callers pass a GoogleApiAvailability result code. Only ConnectionResult.SUCCESS later
        // counts as available.
        googlePlayServicesAvailableFlag = state;
    }

    /**
     * Returns the state if google play services is available or not. -1 indicates that no value is set at the moment.
     *
     * @return the stored state
     */
    public static int getGooglePlayServiceState() {
        return googlePlayServicesAvailableFlag;
    }

    /**
     * Check the google play service is available.
     *
     * @return true if available
     */
    public static boolean isGooglePlayServiceAvailable() {
        // This is false while the flag is still -1, that is, before any state has been set.
        return (googlePlayServicesAvailableFlag == ConnectionResult.SUCCESS);
    }

    /**
     * Checks if there is a Google Play Services library update available and prompts the user for action.
     *
     * @param baseFragmentActivityWeakReference
     *            Activity to show dialog to update Google Play Services library.
     * @param onDismissListener
     *            Listener informed when the dialog is dismissed.
     * @return only true if a dialog to inform the user is shown, this can be used to set a flag signaling that google play services is
     *         available
     */
    public static boolean promptUserToUpdatePlayServicesLibraryIfNecessary(BaseFragmentActivityWeakReference baseFragmentActivityWeakReference,
            DialogInterface.OnDismissListener onDismissListener) {

        // Check for stored preference whether to show this dialog
        if (Preferences.getInstance().getBoolean("playservicesUpdateCheck", true)) {
            // This is checked only while the user has not opted out through the checkbox below,
            // and the preference defaults to true. Any status other than ConnectionResult.SUCCESS
            // means the services are missing, disabled or outdated. When the error is
            // not user resolvable, a toast is shown if the activity is still accessible and false
            // is returned.
            final int status = GoogleApiAvailability.getInstance()
                    .isGooglePlayServicesAvailable(LantetoApplication.getComponent().context().getApplicationContext());
            // There is a Google Play Library update available on this device
            if (status != ConnectionResult.SUCCESS) {
                // Google play services is missing or needs update
                if (GoogleApiAvailability.getInstance().isUserResolvableError(status)) {
                    final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(baseFragmentActivityWeakReference.get());
                    alertDialogBuilder.setTitle(LantetoApplication.getComponent().context().getApplicationContext()
                            .getString(R.string.google_playservices_update_dialog_message));
                    final CharSequence[] stopShowingString = {
                            LantetoApplication.getComponent().context().getApplicationContext()
                                    .getString(R.string.google_playservices_update_dialog_stop_showing_text) };
                    // Every toggle writes the opt-out at once, so it holds even if the dialog is
                    // later cancelled.
                    alertDialogBuilder.setMultiChoiceItems(stopShowingString, null, new DialogInterface.OnMultiChoiceClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                            if (isChecked) {
                                Preferences.getInstance().setBoolean("playservicesUpdateCheck", false);
                            } else {
                                Preferences.getInstance().setBoolean("playservicesUpdateCheck", true);
                            }
                        }
                    });
                    alertDialogBuilder
                            .setNegativeButton(R.string.google_playservices_update_dialog_button_negative_label,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                int id) {
                                            dialog.cancel();
                                        }
                                    });
                    alertDialogBuilder.setPositiveButton(R.string.google_playservices_update_dialog_button_positive_label,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    try {
                                        // The activity may be gone by the time the button is
                                        // pressed, so it is checked again before the resolution
                                        // intent is sent.
                                        if (baseFragmentActivityWeakReference.isActivityAccessible()) {
                                            GoogleApiAvailability.getInstance()
                                                    .getErrorResolutionPendingIntent(baseFragmentActivityWeakReference.get(), status, 0)
                                                    .send();
                                        }
                                    } catch (PendingIntent.CanceledException e) {
                                        // no op
                                    }
                                    // The dialog is cancelled whether or not the resolution intent
                                    // could be sent.
                                    dialog.cancel();
                                }
                            });

                    // Set the onDismissListener if the caller wants to be informed about user interactions.
                    alertDialogBuilder.setOnDismissListener(onDismissListener);
                    // true is returned whenever the error is user resolvable, even when the
                    // activity is gone and show is skipped.
                    if (baseFragmentActivityWeakReference.isActivityAccessible()) {
                        alertDialogBuilder.show();
                    }
                    return true;
                } else if (baseFragmentActivityWeakReference.isActivityAccessible()) {
                    // The error cannot be resolved by the user -> show toast
                    Toast.makeText(baseFragmentActivityWeakReference.get(),
                            LantetoApplication.getComponent().context().getApplicationContext().getResources()
                                    .getString(R.string.google_playservices_not_available_toast_message), Toast.LENGTH_LONG)
                            .show();
                    // No dialog shown
                    return false;
                }
            } else {
                // No dialog shown
                return false;
            }
        }
        // No dialog shown because the user do not want to get any dialog about googleplayservices
        return false;
    }

    /**
     * To guarantee backwards compatibility, use the appropriate accessor methods depending on whether the newer methods are available.
     *
     * @return calculated width
     */
    @SuppressLint("NewApi")
    public static int getDisplayWidth() {
        Display display = ((WindowManager) LantetoApplication.getComponent().context().getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        int displayWidth;
        // Newer releases use getSize and older ones the deprecated getWidth. Both measure the
        // default display in pixels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Point size = new Point();
            display.getSize(size);
            displayWidth = size.x;
        } else {
            displayWidth = display.getWidth(); // deprecated
        }

        return displayWidth;
    }

    /**
     * To guarantee backwards compatibility, use the appropriate accessor methods depending on whether the newer methods are available.
     *
     * @return calculated height
     */
    @SuppressLint("NewApi")
    public static int getDisplayHeight() {
        Display display = ((WindowManager) LantetoApplication.getComponent().context().getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        int displayHeight;
        // Uses the same version split as getDisplayWidth, applied to the height.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Point size = new Point();
            display.getSize(size);
            displayHeight = size.y;
        } else {
            displayHeight = display.getHeight(); // deprecated
        }

        return displayHeight;
    }

    public static boolean showWidget() {
        // The comparison is strict, so a diagonal of exactly 4.0 inches shows no widget.
        return 4.0d < DeviceUtils.getScreenDiagonalInInch() ;
    }

    public static boolean useTabletLayout() {
        // A stored user choice overrides the measured size; -1 means no choice has been stored.
        int userPreferredLayout = Preferences.getInstance().getInt("layout", -1);
        if (userPreferredLayout != -1) {
            mLayoutToUse = userPreferredLayout;
        } else {
            // Determine the screen size
            double screenDiagonal = getScreenDiagonalInInch();
            // Smartphone layout for screens up to 6 inch
            if (screenDiagonal > 6) {
                // Example: a 7-inch diagonal picks tablet, while exactly 6.0 still picks
                // smartphone.
                mLayoutToUse = LAYOUT_TO_USE_TABLET;
            } else {
                mLayoutToUse = LAYOUT_TO_USE_SMARTPHONE;
            }

        }
        return (mLayoutToUse == LAYOUT_TO_USE_TABLET);
    }

    /**
     * Stores the layout to use, if it is a known layout.
     *
     * @param layoutToUse
     */
    private static void setUseLayout(int layoutToUse) {
        // Unknown values are ignored, so this method only ever stores tablet or smartphone.
        if (layoutToUse == LAYOUT_TO_USE_TABLET || layoutToUse == LAYOUT_TO_USE_SMARTPHONE) {
            mLayoutToUse = layoutToUse;
            Preferences.getInstance().setInt("layout", layoutToUse);
        }
    }

    /**
     * Switch between the tablet and smartphone layout.
     */
    public static void toggleLayout() {
        // The new choice is persisted, so it outlives the process and wins over the measured size
        // in useTabletLayout.
        if (mLayoutToUse == LAYOUT_TO_USE_TABLET) {
            setUseLayout(LAYOUT_TO_USE_SMARTPHONE);
        } else {
            setUseLayout(LAYOUT_TO_USE_TABLET);
        }
    }

    public static int getGeneralizedScreenSize() {
        // The bucket is computed once per process. The boundaries are half-open: 2.9 inches is
        // small, 3.0 and 4.5 are normal, and 5.0 falls into the next bucket.
        if (mScreenSize == -1) {
            double screenDiagonal = getScreenDiagonalInInch();
            if (screenDiagonal < 3) {
                mScreenSize = SCREEN_SIZE_SMALL;
            } else if (screenDiagonal < 5) {
                mScreenSize = SCREEN_SIZE_NORMAL;
            } else if (screenDiagonal < 7) {
                mScreenSize = SCREEN_SIZE_LARGE;
            } else {
                mScreenSize = SCREEN_SIZE_XLARGE;
            }
        }
        return mScreenSize;
    }

    public static double getScreenDiagonalInInch() {
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) LantetoApplication.getComponent().context().getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);

        int dWidthInPixels = dm.widthPixels;
        int dHeightInPixels = dm.heightPixels;

        // The squares are computed as int, so each side must stay below about 32767 pixels for the
        // sum not to overflow.
        double diagonalInPixels = Math.sqrt(dWidthInPixels * dWidthInPixels + dHeightInPixels * dHeightInPixels);
        // Only the horizontal dpi is used, treating pixels as square. Example: 1080x1920 at xdpi
        // 440 gives sqrt(4852800) ≈ 2203, and 2203 / 440 ≈ 5.0 inches.
        return diagonalInPixels / dm.xdpi;
    }

    /**
     * pixelToInch
     *
     * @param pixel
     *            , pixel value to be calculated
     * @return calculated pixel as inch
     */
    public static double getInchForPixel(int pixel) {
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) LantetoApplication.getComponent().context().getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        // xdpi is a float, so the division is not truncated: 160 px at 320 dpi gives 0.5.
        return pixel / (dm.xdpi);
    }

    /**
     * inchToPixel
     *
     * @param inch
     *            , inch value to be calculated
     * @return int converted inch to pixels
     */
    public static int inchToPixel(double inch) {
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) LantetoApplication.getComponent().context().getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        // The cast truncates toward zero: 0.5 inch at 321 dpi is 160.5 and becomes 160.
        return (int) (inch * dm.xdpi);
    }

    /**
     * Check if this device has a camera
     */
    public static boolean hasCamera(Context context) {
        // This checks for an activity that handles ACTION_IMAGE_CAPTURE, not for camera hardware
        // directly.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(context.getPackageManager()) != null) {
            return true;
        } else {
            return false;
        }
    }
}
