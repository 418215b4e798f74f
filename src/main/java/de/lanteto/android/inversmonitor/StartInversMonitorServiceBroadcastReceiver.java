/*
 * Starts InversMonitorService on any broadcast it receives, but only while the callMonitor
 * preference is on; otherwise the broadcast is ignored.
 */
package de.lanteto.android.inversmonitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.lanteto.android.utils.Preferences;

public class StartInversMonitorServiceBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        if (Preferences.getInstance().getBoolean("callMonitor", false)) {
            context.startService(new Intent(context, InversMonitorService.class));
        }

    }
}
