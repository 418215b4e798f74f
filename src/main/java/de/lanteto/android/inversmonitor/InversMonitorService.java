/*
 * Keeps a CallReceiver registered for PHONE_STATE broadcasts while this service runs. When the
 * service is destroyed, it unregisters the receiver. If the callMonitor preference is still on, it
 * then sends the START_INVERS_MONITOR broadcast so the service can be started again.
 */
package de.lanteto.android.inversmonitor;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import de.lanteto.android.utils.Preferences;

public class InversMonitorService extends Service {

    private CallReceiver mCallReceiver;


    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so no binder is offered.
        return null;
    }

    @Override
    public void onCreate() {
        IntentFilter phoneStateChangedIntentFilter = new IntentFilter();
        phoneStateChangedIntentFilter.addAction("android.intent.action.PHONE_STATE");
        mCallReceiver =  new CallReceiver();
        registerReceiver(mCallReceiver, phoneStateChangedIntentFilter);

    }

    @Override
    public void onDestroy() {

        if (mCallReceiver != null) {
            unregisterReceiver(mCallReceiver);
        }

        if (Preferences.getInstance().getBoolean("callMonitor", false)) {
            Intent intent = new Intent("de.lanteto.android.START_INVERS_MONITOR");
            sendBroadcast(intent);
        }

        super.onDestroy();
    }

}
