package de.lanteto.android.app.listener;

import android.content.res.Configuration;

/**
 * This listener will be called back as soon as the Android OS informs the application about a
 * configuration change, e.g. because it was rotating the device to another screen orientation.
 *
 */
public interface OnConfigurationChangedListener {

    /**
     * This method is called as soon as the Android OS calls onConfigurationChanged.
     * @param newConfig the new configuration
     */
    public void onConfigurationChanged(Configuration newConfig);

}
