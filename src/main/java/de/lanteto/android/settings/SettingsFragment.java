/*
 * Shows and stores the user's settings: analytics tracking, the call monitor and its call-end
 * option, saving entries to contacts, logout, and a debug server choice. onCreateView inflates one
 * of two layouts and wires the views, onActivityCreated loads values from Preferences into them,
 * and onPause writes them back and starts or stops InversMonitorService to match the call monitor
 * box. onClick handles what must happen at once: asking for the phone-state permission, enabling
 * dependent controls, opening the account group picker and logging out. The debug area is built
 * only while the DEBUG_ENABLED preference is set, and leaving the screen with it visible clears
 * that flag.
 */
package de.lanteto.android.settings;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.BaseFragment;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.app.LantetoApplication;
import de.lanteto.android.contacts.AccountGroupPickerDialog;
import de.lanteto.android.facebook.FacebookManager;
import de.lanteto.android.inversmonitor.InversMonitorService;
import de.lanteto.android.permissions.Permissions;
import de.lanteto.android.startup.StartUp;
import de.lanteto.android.userauthentication.LantetoUser;
import de.lanteto.android.utils.AppUtils;
import de.lanteto.android.utils.DialogUtils;
import de.lanteto.android.utils.LogWrapper;
import de.lanteto.android.utils.Preferences;
import de.lanteto.android.utils.StringUtils;

@SuppressWarnings("synthetic-access")
public class SettingsFragment extends BaseFragment implements View.OnClickListener {

	private static final String LOG_TAG = SettingsFragment.class.getSimpleName();

	private CheckBox mGoogleAnalyticsCheckBox;
	private CheckBox mCallMonitorCheckBox;
	private CheckBox mCallMonitorNoActivityOnCallEndCheckBox;
	private CheckBox mSaveToContactsCheckBox;
	private Button mSaveToContactsAccountGroupPickerButton;
	private View mSaveToContactsArea;
	private Button mLogoutButton;
	private TextView mLogoutLabel;
	private View mLogoutArea;
	private View mContentView;
	private ViewGroup mDebugArea;
	private RadioButton mDebugServerLiveRadionButton;
	private RadioButton mDebugServerStagingRadionButton;
	/**
	 * These three buttons are assigned only when the debug preference is set; otherwise they stay
	 * null, so every use of them first checks that preference or the debug area's visibility.
	 */
	private RadioButton mDebugServerStaging1RadionButton;

	public static SettingsFragment newInstance(final Bundle arguments) {
		return new SettingsFragment();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		// Inside a dialog the layout without its own scroll view is used; anywhere else the
		// variant wrapped in a scroll view is used.
		if (getHasDialogFragmentAsRoot()) {
			mContentView = inflater.inflate(R.layout.setting_fragment, null);
		} else {
			mContentView = inflater.inflate(R.layout.settings_fragment_with_scrollview, null);
		}

		mGoogleAnalyticsCheckBox = (CheckBox) mContentView.findViewById(R.id.settings_fragment_google_analytics_checkbox);
		mGoogleAnalyticsCheckBox.setOnClickListener(this);

		mCallMonitorCheckBox = (CheckBox) mContentView.findViewById(R.id.settings_fragment_call_monitor_checkbox);
		mCallMonitorCheckBox.setOnClickListener(this);

		mCallMonitorNoActivityOnCallEndCheckBox = (CheckBox) mContentView
				.findViewById(R.id.settings_fragment_call_monitor_no_activity_on_call_end_checkbox);

		mCallMonitorNoActivityOnCallEndCheckBox.setOnClickListener(this);

		// Save to contacts area
		mSaveToContactsArea = mContentView.findViewById(R.id.settings_fragment_save_to_contacts_linear_layout);

		mSaveToContactsCheckBox = (CheckBox) mContentView.findViewById(R.id.settings_fragment_save_to_contacts_checkbox);
		mSaveToContactsCheckBox.setOnClickListener(this);

		mSaveToContactsAccountGroupPickerButton = (Button) mContentView
				.findViewById(R.id.settings_fragment_save_to_contacts_account_group_picker_button);
		mSaveToContactsAccountGroupPickerButton.setOnClickListener(this);

		// Logout Area
		mLogoutButton = (Button) mContentView.findViewById(R.id.settings_fragment_logout_button);
		mLogoutButton.setOnClickListener(this);
		mLogoutLabel = (TextView) mContentView.findViewById(R.id.settings_fragment_logout_description_textview);
		mLogoutArea = mContentView.findViewById(R.id.settings_fragment_logout_linear_layout);

		// Debug Area
		mDebugArea = (ViewGroup) mContentView.findViewById(R.id.settings_fragment_server_linear_layout);

		// The same flag is read again in onActivityCreated; both reads must agree, or the radio
		// buttons would be used while still null.
		if (Preferences.getInstance().getBoolean("Preferences.DEBUG_ENABLED", false)) {

			mDebugArea.setVisibility(View.VISIBLE);
			mDebugServerLiveRadionButton = (RadioButton) mContentView.findViewById(R.id.settings_fragment_server_live_radio_button);
			mDebugServerStagingRadionButton = (RadioButton) mContentView.findViewById(R.id.settings_fragment_server_staging_radio_button);

			mDebugServerStaging1RadionButton = (RadioButton) mContentView.findViewById(R.id.settings_fragment_server_staging_1_radio_button);

		} else {

			mDebugArea.setVisibility(View.GONE);
		}

		return mContentView;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		final Preferences preferences = Preferences.getInstance();

		// A value never stored counts as true, so analytics tracking is on by default.
		mGoogleAnalyticsCheckBox.setChecked(preferences.getBoolean("GoogleAnalyticsTracking", true));

		final TelephonyManager telephoneManager = (TelephonyManager) LantetoApplication.getComponent().context().getApplicationContext()
				.getSystemService(Context.TELEPHONY_SERVICE);

		// A missing telephony service or PHONE_TYPE_NONE hides the call monitor section, but its
		// checkboxes still exist with their layout defaults, and onPause saves those defaults
		// anyway.
		if (telephoneManager == null || telephoneManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {

			// not a phone. hide this area for this preference
			mContentView.findViewById(R.id.setting_fragment_call_monitor_linear_layout).setVisibility(View.GONE);

		} else {

			// it's a phone! Activate area
			mCallMonitorCheckBox.setChecked(preferences.getBoolean("callMonitor", false));
			mCallMonitorNoActivityOnCallEndCheckBox.setChecked(preferences.getBoolean("callMonitorNotificationOnCallEnd", true));
			// The call-end option can only be changed while the call monitor itself is checked.
			mCallMonitorNoActivityOnCallEndCheckBox.setEnabled(mCallMonitorCheckBox.isChecked());
		}

		mSaveToContactsCheckBox.setChecked(preferences.getBoolean("saveEntriesToContacts", true));
		// Applies the loaded checkbox state to the contacts area and the picker button.
		updateCommercialEntriesAccount();

		final LantetoUser lantetoUser = LantetoUser.getInstance();
		// A non-null id counts as logged in. The label is the logout prefix plus either " " and
		// the via-Facebook text, or " " plus the username prefix, " " and the name; with a blank
		// username only the prefix remains.
		if (lantetoUser.getId() != null) {
			String username = "";
			if (lantetoUser.isLoggedInViaFacebook()) {
				username = " " + getString(R.string.settings_fragment_username_via_facebook);
			} else {
				if (!StringUtils.isNullOrEmpty(lantetoUser.getUsername(), true)) {
					username = " " + getString(R.string.settings_fragment_username_prefix) + " " + lantetoUser.getUsername();
				}
			}
			mLogoutArea.setVisibility(View.VISIBLE);
			mLogoutLabel.setText(getString(R.string.settings_fragment_logout_description_prefix) + username);

		} else {
			mLogoutArea.setVisibility(View.GONE);
		}

		if (Preferences.getInstance().getBoolean("Preferences.DEBUG_ENABLED", false)) {
			final String currentServer = LantetoApplication.getCurrentServer();

			// A server value other than these three leaves the radio buttons as the layout set
			// them.
			if ("live".equals(currentServer)) {
				mDebugServerLiveRadionButton.setChecked(true);
				mDebugServerStagingRadionButton.setChecked(false);
				mDebugServerStaging1RadionButton.setChecked(false);

			} else if ("staging".equals(currentServer)) {
				mDebugServerLiveRadionButton.setChecked(false);
				mDebugServerStagingRadionButton.setChecked(true);
				mDebugServerStaging1RadionButton.setChecked(false);

			} else if ("staging1".equals(currentServer)) {
				mDebugServerLiveRadionButton.setChecked(false);
				mDebugServerStagingRadionButton.setChecked(false);
				mDebugServerStaging1RadionButton.setChecked(true);
			}
		}

	}

	/**
	 * @see android.support.v4.app.BaseFragment#getTitle()
	 */
	@Override
	public String getTitle() {
		return getString(R.string.settings_fragment_title);
	}

	@Override
	public final void onClick(final View view) {

		if (view.equals(mCallMonitorCheckBox)) {

			// Enablement follows the box at once, before any permission result arrives.
			mCallMonitorNoActivityOnCallEndCheckBox.setEnabled(mCallMonitorCheckBox.isChecked());

			// The permission is requested only when the box has just been checked, the permission
			// is not yet granted and the activity is still reachable; otherwise the box stays as
			// clicked and onPause stores it.
			if (mCallMonitorCheckBox.isChecked() && (ContextCompat.checkSelfPermission(getContext(),
					Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) && getWeakReferenceForActivity().isActivityAccessible()) {

				getWeakReferenceForActivity().get().requestPermissions(new String[] { Manifest.permission.READ_PHONE_STATE },
						Permissions.READ_PHONE_STATE_PERMISSION_REQUEST_CODE, new ActivityCompat.OnRequestPermissionsResultCallback() {
							@Override
							public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
								switch (requestCode) {
								case Permissions.READ_PHONE_STATE_PERMISSION_REQUEST_CODE: {
									// An empty result array counts as a denial, so the box is
									// unchecked.
									if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
										LogWrapper.d("SettingsFragment", "Permission READ_PHONE_STATE_PERMISSION_REQUEST_CODE granted");

										// On a grant the preferences are written and the service
										// is started right here rather than waiting for onPause,
										// and the opt-in dialog is switched off.
										Preferences.getInstance().setBoolean("callMonitorShowOptInDialog", false);
										Preferences.getInstance().setBoolean("callMonitor", true);

										if (!AppUtils.isServiceRunning(InversMonitorService.class) && getWeakReferenceForActivity().isActivityAccessible()) {
											getWeakReferenceForActivity().get().startService(new Intent(getWeakReferenceForActivity().get(),
													InversMonitorService.class));
										}

										mCallMonitorCheckBox.setChecked(true);

									} else {
										LogWrapper.d("SettingsFragment", "Permission READ_PHONE_STATE_PERMISSION_REQUEST_CODE denied.");
										mCallMonitorCheckBox.setChecked(false);
									}

									mCallMonitorNoActivityOnCallEndCheckBox.setEnabled(mCallMonitorCheckBox.isChecked());

									break;
								}
								default:
									break;
								}
							}
						});
			}

		} else if (view.equals(mSaveToContactsCheckBox)) {

			// update check&filter state firstly => must be reflected in
			// Preference

			updateCommercialEntriesAccount();

		} else if (view.equals(mSaveToContactsAccountGroupPickerButton)) {

			openAccountOptionsDialog();

		} else if (view.equals(mLogoutButton)) {
			// The button stays disabled after logout, so a second tap cannot run the logout again
			// while the dialog is up.
			mLogoutButton.setEnabled(false);
			logoutUser();
		}

	}

	/**
	 * Only changes which controls are enabled; the checkbox value itself is written to Preferences
	 * in onPause.
	 */
	private void updateCommercialEntriesAccount() {
		LogWrapper.d(LOG_TAG, "Storage checkbox: " + mSaveToContactsCheckBox.isChecked());

		final boolean checked = mSaveToContactsCheckBox.isChecked();

		mSaveToContactsArea.setEnabled(checked);
		mSaveToContactsAccountGroupPickerButton.setEnabled(checked);
	}

	private void openAccountOptionsDialog() {
		// The picker only receives the activity reference and is shown; this fragment handles no
		// result from it.
		final AccountGroupPickerDialog accountGroupPickerDialog = new AccountGroupPickerDialog(getWeakReferenceForActivity(), null);
		accountGroupPickerDialog.show();
	}

	@Override
	public final void onPause() {
		super.onPause();

		final Preferences pref = Preferences.getInstance();

		if (mGoogleAnalyticsCheckBox != null) {
			pref.setBoolean("GoogleAnalyticsTracking", mGoogleAnalyticsCheckBox.isChecked());
		}

		if (mCallMonitorCheckBox != null) {
			pref.setBoolean("callMonitor", mCallMonitorCheckBox.isChecked());

			// Brings the service in line with the box: unchecked stops a running service, checked
			// starts one that is not running. Both branches need the activity to be reachable; if
			// it is not, nothing changes until the next pause.
			if (!mCallMonitorCheckBox.isChecked()) {

				if (AppUtils.isServiceRunning(InversMonitorService.class) && getWeakReferenceForActivity().isActivityAccessible()) {
					getWeakReferenceForActivity().get().stopService(new Intent(getWeakReferenceForActivity().get(), InversMonitorService.class));
				}

			} else {

				if (!AppUtils.isServiceRunning(InversMonitorService.class) && getWeakReferenceForActivity().isActivityAccessible()) {
					getWeakReferenceForActivity().get().startService(new Intent(getWeakReferenceForActivity().get(), InversMonitorService.class));
				}
			}
		}

		if (mCallMonitorNoActivityOnCallEndCheckBox != null) {
			pref.setBoolean("callMonitorNotificationOnCallEnd", mCallMonitorNoActivityOnCallEndCheckBox.isChecked());
		}

		if (mSaveToContactsCheckBox != null) {
			pref.setBoolean("saveEntriesToContacts", mSaveToContactsCheckBox.isChecked());
		}
		// mDebugArea is read without a null check, so this assumes onCreateView has already run.
		if (mDebugArea.getVisibility() == View.VISIBLE) {

			// If no button is checked, the stored server stays unchanged.
			if (mDebugServerLiveRadionButton.isChecked()) {
				pref.setString("Preferences.DEBUG_USE_SERVER", "live");

			} else if (mDebugServerStagingRadionButton.isChecked()) {
				pref.setString("Preferences.DEBUG_USE_SERVER", "staging");

			} else if (mDebugServerStaging1RadionButton.isChecked()) {
				pref.setString("Preferences.DEBUG_USE_SERVER", "staging1");
			}

			// Startup data is requested again for the chosen server, and the debug flag is
			// cleared, so the debug area stays hidden on the next view creation until the flag is
			// set again.
			StartUp.getInstance().requestStartUpData();
			pref.setBoolean("Preferences.DEBUG_ENABLED", false);

			final EditText uspHeaderAddNumDays = (EditText) mContentView.findViewById(R.id.settings_fragment_usp_header_add_num_days);
			final String text = uspHeaderAddNumDays.getText().toString();
			// Empty text leaves the stored day count unchanged. Text "7" stores 7, and non-numeric
			// text makes parseInt throw NumberFormatException.
			if (!StringUtils.isNullOrEmpty(text, true)) {
				final int addNumDays = Integer.parseInt(text);
				pref.setInt("PREFERENCES_USP_BAR_ADD_DAYS", addNumDays);
			}

		}
	}

	/**
	 * Logs out of both lanteto and Facebook before the dialog shows. The logout area is hidden
	 * only when the dialog is dismissed.
	 */
	public final void logoutUser() {
		LantetoUser.getInstance().logout();
		FacebookManager.getInstance().logout();
		// The dialog carries only a dismiss listener; the user is already logged out of both
		// services before it appears.
		DialogUtils.showDialog(getWeakReferenceForActivity(), getString(R.string.setting_fragment_user_logout_dialog_title),
				getString(R.string.setting_fragment_user_logout_dialog_message), new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(final DialogInterface dialog) {
						mLogoutArea.setVisibility(View.GONE);
					}
				});
	}
}
