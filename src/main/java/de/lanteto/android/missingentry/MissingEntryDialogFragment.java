/*
 * Shows the missing-entry screen as a dialog whose body is a MissingEntryFragment built from the
 * dialog's own arguments with false as its second argument. Other code can close it by sending a
 * local broadcast with ACTION_CLOSE_MISSING_ENTRY_DIALOG_FRAGMENT. The receiver for that broadcast
 * is registered in onCreate and removed in onDestroy. On every resume the dialog window is centred
 * and its width set to half of one display dimension, chosen by orientation.
 */
package de.lanteto.android.missingentry;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.BaseFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.Window;

import de.lanteto.android.app.LantetoApplication;
import de.lanteto.android.app.fragments.DialogFragmentWithEmbeddedFragment;
import de.lanteto.android.utils.DeviceUtils;

public class MissingEntryDialogFragment extends DialogFragmentWithEmbeddedFragment {
    /**
     * Kept in a field so that onDestroy can unregister the same receiver object that onCreate
     * registered.
     */
    private BroadcastReceiver mOnDialogFragmentCloseRequestBroadcastReceiver;
    public static String ACTION_CLOSE_MISSING_ENTRY_DIALOG_FRAGMENT = "ACTION_CLOSE_MISSING_ENTRY_DIALOG_FRAGMENT";

	public static MissingEntryDialogFragment newInstance(Bundle b) {
		MissingEntryDialogFragment f = new MissingEntryDialogFragment();
		f.setArguments(b);
		return f;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerOnDialogFragmentCloseRequestBroadcastReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read on each resume, so the width is worked out again after a rotation.
        int orientation = getResources().getConfiguration().orientation;

        Window window = getDialog().getWindow();
        window.setGravity(Gravity.CENTER);

        if(Configuration.ORIENTATION_PORTRAIT == orientation) {
            // In portrait the width is half of DeviceUtils.getDisplayWidth, for example 1080 gives
            // 540, and the window keeps its current height.
            int iWindowWidth = (int) (DeviceUtils.getDisplayWidth() * 0.5);
            window.setLayout(iWindowWidth, window.getAttributes().height);
        } else {
            // In landscape the width is half of DeviceUtils.getDisplayHeight instead, for example
            // 1080 gives 540 again.
            int iWindowWidth = (int) (DeviceUtils.getDisplayHeight() * 0.5);
            window.setLayout(iWindowWidth, window.getAttributes().height);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterOnDialogFragmentCloseRequestBroadcastReceiver();
    }

    private void registerOnDialogFragmentCloseRequestBroadcastReceiver() {
        IntentFilter intentFilterClearTaskWidget = new IntentFilter();
        intentFilterClearTaskWidget.addAction(ACTION_CLOSE_MISSING_ENTRY_DIALOG_FRAGMENT);

        mOnDialogFragmentCloseRequestBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // dismissAllowingStateLoss lets the broadcast close the dialog even after the
                // fragment's state has been saved, where a plain dismiss would throw.
                dismissAllowingStateLoss();
            }
        };

        // The application context gives the same LocalBroadcastManager instance that the
        // unregister call uses.
        LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).registerReceiver(mOnDialogFragmentCloseRequestBroadcastReceiver, intentFilterClearTaskWidget);
    }

    private void unregisterOnDialogFragmentCloseRequestBroadcastReceiver() {
        // The null check skips unregistering when no receiver was ever created.
        if(mOnDialogFragmentCloseRequestBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).unregisterReceiver(mOnDialogFragmentCloseRequestBroadcastReceiver);
        }
    }

    @Override
    public BaseFragment getFragment() {
        // Builds the embedded fragment from this dialog's arguments, passing false where
        // MissingEntryActivity passes true.
        return MissingEntryFragment.newInstance(getArguments(), false);
    }
}
