/*
 * Hosts SettingsFragment as the content of a dialog, created through newInstance with the caller's
 * arguments, which getFragment hands to SettingsFragment.newInstance. On each resume in portrait
 * orientation it resizes the dialog window to three quarters of the display and centers it. In any
 * other orientation the window keeps the size the superclass gave it.
 */
package de.lanteto.android.settings;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.BaseFragment;
import android.view.Gravity;
import android.view.Window;

import de.lanteto.android.app.fragments.DialogFragmentWithEmbeddedFragment;
import de.lanteto.android.utils.DeviceUtils;

public class SettingsDialogFragment extends DialogFragmentWithEmbeddedFragment {

	private static final String EMBEDDED_SETTINGS_FRAGMENT_TAG = "EMBEDDED_SETTINGS_FRAGMENT_TAG";

	public static SettingsDialogFragment newInstance(final Bundle arguments) {
		final SettingsDialogFragment f = new SettingsDialogFragment();
		f.setArguments(arguments);
		return f;
	}

	@Override
	public void onResume() {
		super.onResume();

		final int orientation = getResources().getConfiguration().orientation;

		if (Configuration.ORIENTATION_PORTRAIT == orientation) {
			// PORTRAIT-ORIENTATION (PHONE)

			// Just set the window size to 75 % of the display size
			final Window window = getDialog().getWindow();
			// For a 1080 x 1920 portrait display this gives 810 x 1440; the cast to int drops any
			// fraction.
			final int width = (int) (DeviceUtils.getDisplayWidth() * 0.75);
			final int height = (int) (DeviceUtils.getDisplayHeight() * 0.75);
			window.setLayout(width, height);
			window.setGravity(Gravity.CENTER);
		}
	}

	@Override
	protected BaseFragment getFragment() {
		return SettingsFragment.newInstance(getArguments());
	}

	@Override
	protected boolean contentScrollable() {
		return false;
	}
}
