package de.lanteto.android.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import de.lanteto.android.app.LantetoApplication;

public class AppUtils {
    /**
     * This Method extracts the version name from AndroidManifest.xml
     *
     * @return the version name, or "unknown" if it cannot be determined
     */
    public static String getVersionNumber() {
        // This fallback is returned whenever the package lookup throws.
        String version = "unknown";
        try {
            PackageInfo packageInfo = LantetoApplication.getComponent().context().getApplicationContext()
                    .getPackageManager().getPackageInfo(LantetoApplication.getComponent().context().getApplicationContext().getPackageName(),
                            0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // should not happen
        }
        return version;
    }

    /**
     * This method returns a boolean, if the service given as parameter is already running or not
     *
     * @param clazz the service class to look for
     * @return true if the service is running
     */
    public static boolean isServiceRunning(Class<?> clazz) {
        ActivityManager manager = (ActivityManager) LantetoApplication.getComponent().context().getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service, so no match is lost to a size limit on
        // the list.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Services are matched by fully qualified class name.
            if (clazz.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

}
