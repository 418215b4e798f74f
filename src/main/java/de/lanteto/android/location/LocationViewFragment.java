package de.lanteto.android.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.BaseFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.lanteto.android.R;
import de.lanteto.android.app.LantetoApplication;

/**
 * Shows an AddressForm above the quick search. It tells the quick search through local broadcasts
 * when the user starts editing the location and when the location changed, and it updates or
 * unfocuses the form when the quick search asks for it.
 */
public class LocationViewFragment extends BaseFragment implements AddressFormListener {

    /**
     * Actions sent by this fragment.
     */
    private static final String ACTION_EDITING_STARTED = "de.lanteto.android.ACTION_LOCATION_VIEW_FRAGMENT_EDITING_STARTED";
    private static final String ACTION_LOCATION_CHANGED = "de.lanteto.android.ACTION_LOCATION_VIEW_FRAGMENT_LOCATION_CHANGED";

    /**
     * Actions received by this fragment.
     */
    private static final String ACTION_UPDATE_VIEW = "de.lanteto.android.ACTION_LOCATION_VIEW_FRAGMENT_UPDATE_VIEW";
    private static final String ACTION_CLEAR_FOCUS = "de.lanteto.android.ACTION_LOCATION_VIEW_FRAGMENT_CLEAR_FOCUS";

    private AddressForm mAddressForm;
    private BroadcastReceiver mBroadcastReceiver;

    public static BaseFragment newInstance() {
        return new LocationViewFragment();
    }

    protected int getLayoutId() {
        return R.layout.location_view_fragment_layout;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);

        mAddressForm = (AddressForm) view.findViewById(R.id.location_view_fragment_address_form);
        mAddressForm.setListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // EnteredUserLocation is shared and may have been changed by another screen meanwhile.
        mAddressForm.updateViewsToEnteredUserLocation();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        registerBroadcastReceiver();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterBroadcastReceiver();
    }

    @Override
    public void onAddressFormLocationDidChange() {
        sendBroadcast(ACTION_LOCATION_CHANGED);
    }

    @Override
    public void onAddressFormUserStartedEditingLocation() {
        sendBroadcast(ACTION_EDITING_STARTED);
    }

    private void sendBroadcast(String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).sendBroadcast(intent);
    }

    private void registerBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_UPDATE_VIEW);
        intentFilter.addAction(ACTION_CLEAR_FOCUS);

        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (ACTION_UPDATE_VIEW.equals(intent.getAction())) {
                    mAddressForm.updateViewsToEnteredUserLocation();
                } else {
                    // Clearing the focus of a field detaches the form's text watcher and tells the
                    // listener that the location changed.
                    View focusedView = mAddressForm.findFocus();
                    if (focusedView != null) {
                        focusedView.clearFocus();
                        hideKeyboard(focusedView.getWindowToken());
                    }
                }
            }
        };

        LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).registerReceiver(mBroadcastReceiver, intentFilter);
    }

    private void unregisterBroadcastReceiver() {
        if (mBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
    }
}
