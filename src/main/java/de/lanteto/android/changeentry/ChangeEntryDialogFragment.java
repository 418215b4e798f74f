/*
 * Shows ChangeEntryFragment inside a dialog, building it from the dialog's own arguments. The
 * dialog closes itself when a local broadcast with ACTION_CLOSE_CHANGE_ENTRY_DIALOG_FRAGMENT
 * arrives. The receiver is registered with the application-wide LocalBroadcastManager in onCreate
 * and removed in onDestroy, so code elsewhere in the process can close an open dialog by sending
 * that action.
 */
package de.lanteto.android.changeentry;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.BaseFragment;
import android.support.v4.content.LocalBroadcastManager;

import de.lanteto.android.app.LantetoApplication;
import de.lanteto.android.app.fragments.DialogFragmentWithEmbeddedFragment;

public class ChangeEntryDialogFragment extends DialogFragmentWithEmbeddedFragment {
    /**
     * Senders close the dialog by broadcasting an Intent with this action through
     * LocalBroadcastManager; the intent's extras are ignored.
     */
    public static String ACTION_CLOSE_CHANGE_ENTRY_DIALOG_FRAGMENT = "CHANGE_ENTRY_DIALOG_FRAGMENT_ACTION_CLOSE_CHANGE_ENTRY_DIALOG_FRAGMENT";

    /**
     * Null until onCreate registers it; onDestroy unregisters this same instance and skips the
     * call while it is null.
     */
    private BroadcastReceiver mOnDialogFragmentCloseRequestBroadcastReceiver;

    public static ChangeEntryDialogFragment newInstance(Bundle b) {
        ChangeEntryDialogFragment f = new ChangeEntryDialogFragment();
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerOnDialogFragmentCloseRequestBroadcastReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterOnDialogFragmentCloseRequestBroadcastReceiver();
    }

    private void registerOnDialogFragmentCloseRequestBroadcastReceiver() {
        IntentFilter intentFilterClearTaskWidget = new IntentFilter();
        intentFilterClearTaskWidget.addAction(ChangeEntryDialogFragment.ACTION_CLOSE_CHANGE_ENTRY_DIALOG_FRAGMENT);

        mOnDialogFragmentCloseRequestBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Unlike dismiss, dismissAllowingStateLoss does not throw when the broadcast
                // arrives after the host has saved its state.
                dismissAllowingStateLoss();
            }
        };

        LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).registerReceiver(mOnDialogFragmentCloseRequestBroadcastReceiver, intentFilterClearTaskWidget);
    }

    private void unregisterOnDialogFragmentCloseRequestBroadcastReceiver() {
        if (mOnDialogFragmentCloseRequestBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).unregisterReceiver(mOnDialogFragmentCloseRequestBroadcastReceiver);
        }
    }

    @Override
    public BaseFragment getFragment() {
        // Each call builds a new ChangeEntryFragment from the same arguments, so the entry, the
        // trade values and the focus target pass through unchanged.
        return ChangeEntryFragment.newInstance(getArguments());
    }
}
