/*
 * Reacts to phone-state broadcasts by reading the call state and numbers from the intent extras.
 * On a ringing call, if the callMonitor preference is on and the number is not found in the
 * contacts, it passes the number to the InversMonitor singleton. Any later state other than
 * ringing or off-hook, such as idle at call end, calls onEnd on that listener. The listener is
 * kept in a static field, so it is shared by every CallReceiver instance.
 */
package de.lanteto.android.inversmonitor;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import de.lanteto.android.utils.LogWrapper;
import de.lanteto.android.utils.Preferences;

public class CallReceiver extends BroadcastReceiver {

    /**
     * Stays null until the first qualifying ringing call, so an idle state before that does
     * nothing.
     */
    private static CallReceiverInterface mCallListener = null;


    @Override
    public void onReceive(Context context, Intent intent) {

        String state = null;
        String incomingNumber = null;
        String outgoingNumber = null;

        Bundle extras = intent.getExtras();
        if (extras != null) {
            state = extras.getString("state");
            incomingNumber = extras.getString("incoming_number");
            outgoingNumber = extras.getString("android.intent.extra.PHONE_NUMBER");
        }

        LogWrapper.d("CallReceiver", "onReceive(): state = " + state);

        // A broadcast with a number but no state extra is treated as an outgoing call and ignored.
        if ((state == null) && (outgoingNumber != null)) {
            // outgoing call
            // do nothing
        }
        else if (state != null) {
            // The outer check passes if either preference is on, but only callMonitor leads to a
            // lookup on ringing; the end-of-call branch runs under either.
            if ((Preferences.getInstance().getBoolean("callMonitor", false)) || (Preferences.getInstance().getBoolean("callMonitorOutgoing", false))) {
                // incoming call
                if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                    // check "call monitor" preference and detect whether a number is saved in phone contacts
                    if (((Preferences.getInstance().getBoolean("callMonitor", false)) && (! phoneNumberExitsInPhoneBook(context, incomingNumber)))) {
                        mCallListener = InversMonitor.getInstance(context);
                        mCallListener.onIncomingCall(incomingNumber);
                    }
                }

                // call ends. going back to idle
                else if (!state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                    if (mCallListener != null) {
                        mCallListener.onEnd();
                    }
                }
            }
        }
    }

    /**
     * Returns true only when READ_CONTACTS is granted and the PhoneLookup filter query returns at
     * least one row. Without the permission, or when the query returns null, it reports false, so
     * the caller treats the number as unknown and looks it up.
     */
    private boolean phoneNumberExitsInPhoneBook(Context context, String phoneNumber) {

        boolean found = false;

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            ContentResolver contactResolver = context.getContentResolver();
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(phoneNumber));
            Cursor cur = contactResolver.query(uri, null, null, null, null);
            if (cur != null) {
                if (cur.getCount() == 0) {
                    found = false;
                }
                else {
                    found = true;
                }
                cur.close();
            }
        }

        return found;
    }

}
