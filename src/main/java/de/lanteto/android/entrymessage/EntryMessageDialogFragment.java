/*
 * Shows the message form as a centred dialog whose embedded content is an EntryMessageFragment
 * made from the dialog's own arguments. A local broadcast receiver is registered in onCreate and
 * removed in onDestroy. It dismisses the dialog when ACTION_CLOSE_ENTRY_MESSAGE_DIALOG_FRAGMENT
 * arrives, which EntryMessageFragment sends after a successful send in tablet layout. onResume
 * resizes the window each time the dialog returns to the front.
 */
package de.lanteto.android.entrymessage;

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

/**
 * Dialog for sending a message to some entity
 */
public class EntryMessageDialogFragment extends DialogFragmentWithEmbeddedFragment
{
	public static String ACTION_CLOSE_ENTRY_MESSAGE_DIALOG_FRAGMENT = "ACTION_CLOSE_ENTRY_MESSAGE_DIALOG_FRAGMENT";
	private BroadcastReceiver mOnDialogFragmentCloseRequestBroadcastReceiver;
	
	public static EntryMessageDialogFragment newInstance(Bundle b)
	{
		EntryMessageDialogFragment f = new EntryMessageDialogFragment();
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		registerOnDialogFragmentCloseRequestBroadcastReceiver();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		int orientation = getResources().getConfiguration().orientation;

		/**
		 * Set DialogFragment size
		 */
		Window window = getDialog().getWindow();
		window.setGravity(Gravity.CENTER);

		if (Configuration.ORIENTATION_PORTRAIT == orientation)
		{
			// Portrait uses half the display width and landscape uses half the display height, so
			// a value of 1200 pixels gives a dialog 600 pixels wide. The height is kept from the
			// window's current attributes.
			int width = (int) ((DeviceUtils.getDisplayWidth()) * 0.5);

			window.setLayout(width, window.getAttributes().height);
		}
		else
		{
			int width = (int) ((DeviceUtils.getDisplayHeight()) * 0.5);

			window.setLayout(width, window.getAttributes().height);
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		unregisterOnDialogFragmentCloseRequestBroadcastReceiver();
	}

	private void registerOnDialogFragmentCloseRequestBroadcastReceiver()
	{
		IntentFilter intentFilterClearTaskWidget = new IntentFilter();
		intentFilterClearTaskWidget.addAction(ACTION_CLOSE_ENTRY_MESSAGE_DIALOG_FRAGMENT);

		mOnDialogFragmentCloseRequestBroadcastReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// Allowing state loss lets the dialog close even when the broadcast arrives after
				// the fragment's state was saved, where a plain dismiss would throw.
				dismissAllowingStateLoss();
			}
		};

		// Registers with the application context, the same one EntryMessageFragment broadcasts
		// through, so the sender and the receiver reach the same LocalBroadcastManager.
		LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).registerReceiver(mOnDialogFragmentCloseRequestBroadcastReceiver, intentFilterClearTaskWidget);
	}

	private void unregisterOnDialogFragmentCloseRequestBroadcastReceiver()
	{
		// Skips unregistering when no receiver was ever registered.
		if (mOnDialogFragmentCloseRequestBroadcastReceiver != null)
		{
			LocalBroadcastManager.getInstance
				(
					LantetoApplication.getComponent().context().getApplicationContext()
				).unregisterReceiver
				(
					mOnDialogFragmentCloseRequestBroadcastReceiver
				);
		}
	}

	@Override
	public BaseFragment getFragment()
	{
		// Each call builds a fresh fragment carrying the dialog's arguments, so it gets the same
		// entry title and id.
		return EntryMessageFragment.newInstance(getArguments());
	}
}
