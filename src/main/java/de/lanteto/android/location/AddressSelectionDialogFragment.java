/*
 * Shows an address list inside a dialog and closes it when a local broadcast with
 * ACTION_CLOSE_ADDRESS_SELECTION_DIALOG_FRAGMENT arrives. newInstance stores the addresses and the
 * selection action in the arguments. getFragment reads them back to build the embedded
 * AddressSelectionFragment. The receiver lives from onCreate to onDestroy.
 */
package de.lanteto.android.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.BaseFragment;
import android.support.v4.content.LocalBroadcastManager;

import de.lanteto.android.app.LantetoApplication;
import de.lanteto.android.app.fragments.DialogFragmentWithEmbeddedFragment;
import de.lanteto.android.data.Address;

import java.util.ArrayList;

public class AddressSelectionDialogFragment extends DialogFragmentWithEmbeddedFragment {
    private BroadcastReceiver mOnAddressSelectedBroadcastReceiver;

    public static final String ACTION_CLOSE_ADDRESS_SELECTION_DIALOG_FRAGMENT = "AddressSelectionDialogFragment.ACTION_CLOSE_ADDRESS_SELECTION_DIALOG_FRAGMENT";

    public static AddressSelectionDialogFragment newInstance(ArrayList<Address> addresses, String broadcastReceiverActionAddressSelected) {
        AddressSelectionDialogFragment f = new AddressSelectionDialogFragment();
        Bundle args = new Bundle();
        // These literal keys must match the ones read in getFragment, or the embedded fragment
        // gets null values.
        args.putParcelableArrayList("AddressSelectionFragment.INSTANCE_BUNDLE_KEY_ARRAY_LIST_ADDRESSES", addresses);
        args.putString("AddressSelectionFragment.INTENT_PARAM_ADDRESS_SELECTED_BROADCAST_ACTION", broadcastReceiverActionAddressSelected);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // register a local broadcast receiver that dismisses this dialog
        registerCloseAddressSelectionBroadcastReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // the receiver must not be active anymore
        unregisterCloseAddressSelectionBroadcastReceiver();
    }


    @Override
    protected BaseFragment getFragment() {
        // Each call builds a new fragment from the same arguments.
        ArrayList<Address> addressList = getArguments().getParcelableArrayList("AddressSelectionFragment.INSTANCE_BUNDLE_KEY_ARRAY_LIST_ADDRESSES");
        return AddressSelectionFragment.newInstance(addressList, getArguments().getString("AddressSelectionFragment.INTENT_PARAM_ADDRESS_SELECTED_BROADCAST_ACTION"));
    }

    @Override
    protected boolean contentScrollable() {
        return false;
    }

    private void registerCloseAddressSelectionBroadcastReceiver() {
        IntentFilter intentFilterOnAddressSelected = new IntentFilter();
        intentFilterOnAddressSelected.addAction(ACTION_CLOSE_ADDRESS_SELECTION_DIALOG_FRAGMENT);
        mOnAddressSelectedBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any broadcast matching the filter closes the dialog, whatever its extras.
                dismiss();
            }
        };
        // Registration and removal both go through the application context, so they reach the same
        // LocalBroadcastManager whichever activity hosts the dialog.
        LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).registerReceiver(mOnAddressSelectedBroadcastReceiver, intentFilterOnAddressSelected);
    }

    private void unregisterCloseAddressSelectionBroadcastReceiver() {
        // Skips unregistering when no receiver was created.
        if (mOnAddressSelectedBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).unregisterReceiver(mOnAddressSelectedBroadcastReceiver);
        }
    }
}
