/*
 * Hosts the user authentication screen in a dialog and lets any code close it without holding a
 * reference to it. newInstance stores the requester enum as its ordinal in the argument bundle.
 * onCreate turns that ordinal back into the enum, and getFragment passes the same arguments and
 * requester on to an embedded UserAuthenticationFragment. onCreate registers a local broadcast
 * receiver for the close action and onDestroy unregisters it, so the broadcast sent by
 * dismissFragment dismisses every instance registered at that moment.
 */
package de.lanteto.android.userauthentication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.BaseFragment;
import android.support.v4.content.LocalBroadcastManager;

import de.lanteto.android.app.LantetoApplication;
import de.lanteto.android.app.fragments.DialogFragmentWithEmbeddedFragment;
import de.lanteto.android.userauthentication.UserAuthenticationFragment.RegistrationOrLoginRequester;

public class UserAuthenticationDialogFragment extends DialogFragmentWithEmbeddedFragment {

	public static final String FRAGMENT_TAG = "USER_AUTHENTICATION_DIALOG_FRAGMENT_TAG";

	public static final String INTENT_PARAM_REGISTRATION_OR_LOGIN_REQUESTER = "UserAuthenticationDialogFragment.INTENT_PARAM_REGISTRATION_OR_LOGIN_REQUESTER";

	public static final String ACTION_CLOSE_USER_AUTHENTICATION_FRAGMENT = "ACTION_CLOSE_USER_AUTHENTICATION_FRAGMENT";

	private RegistrationOrLoginRequester mRegistrationRequester;

	private BroadcastReceiver mOnDialogFragmentCloseRequestBroadcastReceiver;

	/**
	 * The requester travels as its ordinal, so the enum's declaration order must be the same when
	 * it is written and read. A null bundle is replaced by a fresh one, while a non-null bundle
	 * from the caller is modified in place.
	 */
	public static UserAuthenticationDialogFragment newInstance(Bundle arguments, RegistrationOrLoginRequester registrationOrLoginRequester) {
		UserAuthenticationDialogFragment fragment = new UserAuthenticationDialogFragment();
		if (arguments == null) {
			arguments = new Bundle();
		}
		arguments.putInt(INTENT_PARAM_REGISTRATION_OR_LOGIN_REQUESTER, registrationOrLoginRequester.ordinal());
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// If the argument is missing, this falls back to the ordinal of
		// REGISTRATION_OR_LOGIN_REQUESTER_NONE. An ordinal outside the range of values() would
		// throw ArrayIndexOutOfBoundsException here.
		mRegistrationRequester = RegistrationOrLoginRequester.values()[getArguments().getInt(INTENT_PARAM_REGISTRATION_OR_LOGIN_REQUESTER,
				RegistrationOrLoginRequester.REGISTRATION_OR_LOGIN_REQUESTER_NONE.ordinal())];

		registerOnDialogFragmentCloseRequestBroadcastReceiver();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		unregisterOnDialogFragmentCloseRequestBroadcastReceiver();
	}

	@Override
	public BaseFragment getFragment() {
		// The embedded fragment gets the dialog's whole argument bundle, including the requester
		// ordinal, together with the already decoded requester.
		return UserAuthenticationFragment.newInstance(getArguments(), mRegistrationRequester);
	}

	private void registerOnDialogFragmentCloseRequestBroadcastReceiver() {
		IntentFilter intentFilterCloseRequest = new IntentFilter();
		intentFilterCloseRequest.addAction(ACTION_CLOSE_USER_AUTHENTICATION_FRAGMENT);

		// Any local broadcast with the close action dismisses this dialog, and the intent's
		// contents are ignored.
		mOnDialogFragmentCloseRequestBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				dismiss();
			}
		};

		// Registers with the same application-wide LocalBroadcastManager that dismissFragment
		// sends through, which is how that broadcast reaches this receiver.
		LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).registerReceiver(mOnDialogFragmentCloseRequestBroadcastReceiver, intentFilterCloseRequest);
	}

	private void unregisterOnDialogFragmentCloseRequestBroadcastReceiver() {
		// Skips unregistering when no receiver has been created.
		if (mOnDialogFragmentCloseRequestBroadcastReceiver != null) {
			LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).unregisterReceiver(mOnDialogFragmentCloseRequestBroadcastReceiver);
		}
	}

	/**
	 * Static, so callers need no reference to the dialog. Delivery depends on the receiver
	 * registered in onCreate, so a dialog not yet created or already destroyed is not affected.
	 */
	public static final void dismissFragment() {
		Intent dismissIntent = new Intent();
		dismissIntent.setAction(ACTION_CLOSE_USER_AUTHENTICATION_FRAGMENT);
		LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).sendBroadcast(dismissIntent);
	}
}
