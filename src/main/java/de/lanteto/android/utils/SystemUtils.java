/*
 * Starts outside activities for dialing a number, viewing a web page and navigating to
 * coordinates, each through the activity held by the given weak-reference wrapper. Every method
 * calls get() only after isActivityAccessible returns true and otherwise does nothing.
 */
package de.lanteto.android.utils;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import de.lanteto.android.app.BaseFragmentActivityWeakReference;

public class SystemUtils {

    /**
     * ACTION_DIAL opens the dialer with the number filled in rather than placing the call; blank
     * numbers are ignored.
     */
    public static void initPhoneCall(final BaseFragmentActivityWeakReference baseFragmentActivityWeakReference,
            final String number) {

        if (!StringUtils.isNullOrEmpty(number, true)
                && baseFragmentActivityWeakReference.isActivityAccessible()) {
            final Intent dialActivityIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
            final PackageManager pM = baseFragmentActivityWeakReference.get().getPackageManager();
            // Starting only when some activity resolves the intent avoids
            // ActivityNotFoundException on devices with no dialer.
            if (dialActivityIntent.resolveActivity(pM) != null) {
                baseFragmentActivityWeakReference.get().startActivity(dialActivityIntent);
            }
        }
    }

    public static void openUrl(final BaseFragmentActivityWeakReference baseFragmentActivityWeakReference,
            final String url) {

        if (!StringUtils.isNullOrEmpty(url, true)) {

            String newUrl = url;
            if (!(newUrl.startsWith("http://") || newUrl.startsWith("https://"))) {
                newUrl = "http://" + newUrl;
            }
            if (baseFragmentActivityWeakReference.isActivityAccessible()) {
                baseFragmentActivityWeakReference.get().startActivity(
                        new Intent(Intent.ACTION_VIEW, Uri.parse(newUrl)));
            }
        }
    }

    public static void startNavigation(final BaseFragmentActivityWeakReference baseFragmentActivityWeakReference,
            final double longitude, final double latitude) {
        if (baseFragmentActivityWeakReference.isActivityAccessible()) {

            // Parameters arrive longitude first, but the daddr value here is written latitude
            // first.
            final Intent mapsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?"
                    + "daddr=" + latitude + "," + longitude));
            baseFragmentActivityWeakReference.get().startActivity(mapsIntent);
        }
    }
}
