/*
 * Shows the account-type picker as a centered dialog whose content is an embedded fragment created
 * in getFragment. The caller's requester code travels in the arguments from newInstance, is read
 * in onCreate, and is passed on with the same arguments to the embedded fragment. onCreate also
 * registers an app-wide local broadcast receiver that closes the dialog when the close action is
 * sent, and onDestroy removes it. onResume sizes the window each time the dialog comes to the
 * front.
 */
package de.lanteto.android.userauthentication;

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

public class UserAuthenticationAccountTypePickerDialogFragment extends DialogFragmentWithEmbeddedFragment {

    public static final String FRAGMENT_TAG = "USER_AUTHENTICATION_ACCOUNT_TYPE_PICKER_DIALOG_FRAGMENT_TAG";
    public static final String INTENT_PARAM_REGISTRATION_OR_LOGIN_REQUESTER =
            "UserAuthenticationAccountTypePickerFragment.INTENT_PARAM_REGISTRATION_OR_LOGIN_REQUESTER";

    /**
     * Any component that sends this action through LocalBroadcastManager closes an open picker
     * dialog.
     */
    public static final String ACTION_CLOSE_USER_AUTENTICATION_ACCOUNT_TYPE_PICKER_FRAGMENT = "ACTION_CLOSE_USER_AUTENTICATION_ACCOUNT_TYPE_PICKER_FRAGMENT";

    /**
     * Holds -1 when the arguments carry no requester value.
     */
    private int mRegistrationRequester;

    private BroadcastReceiver mOnDialogFragmentCloseRequestBroadcastReceiver;

    public static UserAuthenticationAccountTypePickerDialogFragment newInstance(Bundle extras, int registrationOrLoginRequester) {
        UserAuthenticationAccountTypePickerDialogFragment f = new UserAuthenticationAccountTypePickerDialogFragment();

        // A caller-supplied bundle is reused and changed in place, not copied; a null one is
        // replaced by an empty bundle.
        if (null == extras) {
            extras = new Bundle();
        }

        extras.putInt(UserAuthenticationAccountTypePickerDialogFragment.INTENT_PARAM_REGISTRATION_OR_LOGIN_REQUESTER, registrationOrLoginRequester);
        f.setArguments(extras);
        return f;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() must be non-null here, which holds when the fragment comes from
        // newInstance.
        mRegistrationRequester = getArguments().getInt(UserAuthenticationAccountTypePickerDialogFragment.INTENT_PARAM_REGISTRATION_OR_LOGIN_REQUESTER, -1);
        registerOnDialogFragmentCloseRequestBroadcastReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();

        int orientation = getResources().getConfiguration().orientation;

        Window window = getDialog().getWindow();

        window.setGravity(Gravity.CENTER);

        // the dialog takes half of the shorter display side
        if (Configuration.ORIENTATION_PORTRAIT == orientation) {
            // For example, with a display width of 1080 the dialog becomes 540 wide. A width of
            // 1081 also gives 540, because the cast truncates 540.5.
            int width = (int) (DeviceUtils.getDisplayWidth() * 0.5);
            // Only the width changes; the height the window already has is kept.
            window.setLayout(width, window.getAttributes().height);
        } else {
            int width = (int) (DeviceUtils.getDisplayHeight() * 0.5);
            window.setLayout(width, window.getAttributes().height);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterOnDialogFragmentCloseRequestBroadcastReceiver();
    }

    private void registerOnDialogFragmentCloseRequestBroadcastReceiver() {

        IntentFilter intentFilterCloseRequest = new IntentFilter();
        intentFilterCloseRequest.addAction(ACTION_CLOSE_USER_AUTENTICATION_ACCOUNT_TYPE_PICKER_FRAGMENT);
        mOnDialogFragmentCloseRequestBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Allows state loss, so a close broadcast that arrives after the state is saved
                // still dismisses the dialog without throwing.
                dismissAllowingStateLoss();
            }
        };

        // Uses the application context, so the registration is not tied to the lifetime of any
        // activity.
        LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).registerReceiver(
                mOnDialogFragmentCloseRequestBroadcastReceiver,
                intentFilterCloseRequest);
    }

    private void unregisterOnDialogFragmentCloseRequestBroadcastReceiver() {
        // The null check covers an onDestroy that runs before onCreate has registered a receiver.
        if (mOnDialogFragmentCloseRequestBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).unregisterReceiver(mOnDialogFragmentCloseRequestBroadcastReceiver);
        }
    }

    @Override
    public BaseFragment getFragment() {
        // Creates a fresh embedded fragment on each call, passing on the original arguments and
        // the requester code read in onCreate.
        return UserAuthenticationAccountTypePickerFragment.newInstance(getArguments(), mRegistrationRequester);
    }

}
