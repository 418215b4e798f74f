/*
 * Checks on a background thread whether the app's store page lists a newer version than the
 * installed one. It then posts the result to the Handler's thread, which either shows an update
 * dialog or calls the caller's dismiss listener directly with a null dialog. The Handler is
 * created in the constructor, so the constructor must run on a thread with a Looper, normally the
 * UI thread. The dialog's checkbox and run share two Preferences keys, "versionUpdateCheck" and
 * "checkedNewVersionNumber", which let the user silence the dialog for one specific version.
 */
package de.lanteto.android.updatechecker;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.app.AlertDialog;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.app.LantetoApplication;
import de.lanteto.android.utils.AppUtils;
import de.lanteto.android.utils.Preferences;
import de.lanteto.android.utils.StringUtils;

import org.apache.maven.artifact.versioning.DefaultArtifactVersion;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class UpdateChecker implements Runnable {
    private final BaseFragmentActivityWeakReference mBaseFragmentActivityWeakReference;
    private Handler mHandler;
    private DialogInterface.OnDismissListener mDialogOnDismissListener;

    public UpdateChecker(BaseFragmentActivityWeakReference baseFragmentActivityWeakReference, DialogInterface.OnDismissListener onDismissListener) {
        mBaseFragmentActivityWeakReference = baseFragmentActivityWeakReference;
        mHandler = new Handler();
        mDialogOnDismissListener=onDismissListener;
    }

    /**
     * Runs the network check on a new thread so the page fetch stays off the calling thread.
     * Results come back through mHandler.
     */
    public void start() {
        new Thread(this).start();
    }

    @Override
    public void run() {
        // A null result means either that there is no newer version or that the check failed. Both
        // are handled the same way below.
        final String playStoreVersionNumber = updateAvailable();
        if (playStoreVersionNumber != null) {
            String checkedNewVersionNumber = Preferences.getInstance().getString("checkedNewVersionNumber", null);
            boolean checkAllowed = Preferences.getInstance().getBoolean("versionUpdateCheck", true);

            // The dialog is skipped only when checks are turned off and the stored version equals
            // the one just found. For example, with checks off, stored "2.1" and found "2.2", the
            // versions differ, so the dialog shows again.
            if (checkAllowed || checkedNewVersionNumber == null || !checkedNewVersionNumber.equals(playStoreVersionNumber)) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showUpdateDialog(playStoreVersionNumber);
                    }
                });
            } else {
                // The user turned the dialog off for this version: no dialog, so the caller's flow
                // goes on as with no update.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mDialogOnDismissListener.onDismiss(null);
                    }
                });
            }
        }else{   
            // No update, or the fetch failed. The listener still runs so the caller can continue
            // as after a closed dialog.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mDialogOnDismissListener.onDismiss(null);
                }
            });
        }
    }

    /**
     * Fetches the store page with a 30 second timeout and takes the own text of the first div
     * whose itemprop is softwareVersion. It then compares that text with the installed version.
     * Any exception, including a page without that element, is swallowed and ends in null.
     */
    private String updateAvailable() {
        try {
            Document document = Jsoup
                    .connect("https://play.google.com/store/apps/details?id=" + LantetoApplication.getComponent().context().getApplicationContext().getPackageName() + "&hl=it")
                    .timeout(30000)
                    .userAgent(
                            "Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                    .referrer("http://www.google.com").get();

            Elements element = document.select("div[itemprop=softwareVersion]");
            String newVersion = element.first().ownText();
            String curVersion = AppUtils.getVersionNumber();

            if (newVersionAvailable(curVersion, newVersion)) {
                return newVersion;
            }
        } catch (Exception e) {
        }
        return null;
    }

    private void showUpdateDialog(final String playStoreVersionNumber) {
        // The dialog is built only while the activity can still be reached. Otherwise nothing is
        // shown and the dismiss listener is not called.
        if(mBaseFragmentActivityWeakReference.isActivityAccessible()){
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mBaseFragmentActivityWeakReference.get());
            alertDialogBuilder.setTitle(mBaseFragmentActivityWeakReference.get().getString(R.string.update_check_dialog_text));
            alertDialogBuilder.setCancelable(true);
            CharSequence[] stopShowingString = {mBaseFragmentActivityWeakReference.get().getString(R.string.update_check_dialog_stop_showing_text)};
            // Checking the box turns checks off and records this version, so later runs skip the
            // dialog until a different version appears. Unchecking turns checks back on but leaves
            // the stored version.
            alertDialogBuilder.setMultiChoiceItems(stopShowingString, null, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    if (isChecked) {
                        Preferences.getInstance().setBoolean("versionUpdateCheck", false);
                        Preferences.getInstance().setString("checkedNewVersionNumber", playStoreVersionNumber);
                    } else {
                        Preferences.getInstance().setBoolean("versionUpdateCheck", true);
                    }
                }
            });

            //Negative ChoiceButton
            alertDialogBuilder.setNegativeButton(R.string.update_check_dialog_cancel_button_label, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Cancelling dismisses the dialog, which triggers the dismiss listener
                    // attached below.
                    dialog.cancel();
                }
            });

            //Positive ChoiceButton
            alertDialogBuilder.setPositiveButton(R.string.update_check_dialog_update_button_label, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Opens the market link for this app's own package, then closes the dialog.
                    mBaseFragmentActivityWeakReference.get().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mBaseFragmentActivityWeakReference.get().getPackageName())));
                    dialog.cancel();
                }
            });

            // The caller's listener fires however the dialog closes: either button, back press or
            // touch outside, since the dialog is cancelable.
            alertDialogBuilder.setOnDismissListener(mDialogOnDismissListener);
            alertDialogBuilder.show();
        }
    }

    /**
     * True only when the current version string is non-empty and compareTo returns a negative value.
     */
    private static boolean newVersionAvailable(String currentVersionString,
                                           String newVersionString) {
        
        // Both strings are parsed as Maven artifact versions, which compare segment by segment as
        // numbers. For example, "1.9" is lower than "1.10", unlike a plain string comparison.
        DefaultArtifactVersion currentVersion = new DefaultArtifactVersion(currentVersionString);
        DefaultArtifactVersion newVersion = new DefaultArtifactVersion(newVersionString);

        return !StringUtils.isNullOrEmpty(currentVersionString, true)
                && currentVersion.compareTo(newVersion) < 0;
    }

}
