/*
 * Lets the user pick an account and one of its contact groups from two spinners, and reports the
 * choice to an OnAccountGroupListener. onStart subscribes to AccountManager with an immediate
 * callback, so onAccountsUpdated fills the account list with a device entry followed by Google and
 * Exchange accounts. Each account selection reloads the group list through the contacts provider.
 * On the first selection the dialog restores the account and group saved in Preferences, using two
 * one-shot flags and a posted setSelection. OK stores the selection and reports code -1, cancel
 * reports -2 without storing, and both dismiss the dialog.
 */
package de.lanteto.android.contacts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.accounts.OnAccountsUpdateListener;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Handler;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.app.LantetoApplication;
import de.lanteto.android.utils.LogWrapper;
import de.lanteto.android.utils.Preferences;

import java.util.ArrayList;

public final class AccountGroupPickerDialog extends Dialog implements
        OnAccountsUpdateListener, View.OnClickListener {

    /**
     * Besides the device entry, only accounts of these types are offered.
     */
    private static final String[] POSSIBLE_ACCOUNT_TYPES = new String[] {
            "com.google", "com.android.exchange" };

    private static final String LOG_TAG = AccountGroupPickerDialog.class
            .getSimpleName();

    private BaseFragmentActivityWeakReference mBaseFragmentActivityWeakReference;
    private OnAccountGroupListener mListener;
    private Spinner mContactGroupSpinner;
    private ArrayList<ContactGroupData> mGroups;
    private ContactGroupAdapter mContactGroupAdapter;
    private Spinner mAccountSpinner;
    private ArrayList<AccountData> mAccounts;
    private AccountAdapter mAccountAdapter;
    private CheckBox mCheckbox;
    private Button mOkButton;
    private Button mCancelButton;
    private Handler mHandler;
    /**
     * One-shot flags: the account flag makes the first selection look up the saved account and
     * then hands over to the group flag, which restoreGroupSpinner clears on its next run.
     */
    private boolean mRestoreAccountSpinnerFromPreferences;
    private boolean mRestoreGroupSpinnerFromPreferences;

    public AccountGroupPickerDialog(BaseFragmentActivityWeakReference baseFragmentActivityWeakReference,
            final OnAccountGroupListener listener) {
        super(baseFragmentActivityWeakReference.get(), R.style.Widget_Lanteto_DialogStyle);
        mBaseFragmentActivityWeakReference = baseFragmentActivityWeakReference;

        mListener = listener;

        setContentView(R.layout.account_group_picker_dialog_layout);
        setTitle(R.string.account_group_picker_title);

        // account spinner
        mAccountSpinner = (Spinner) findViewById(R.id.account_group_picker_dialog_layout_account_spinner);

        // contact group spinner
        mContactGroupSpinner = (Spinner) findViewById(R.id.account_group_picker_dialog_layout_contact_group_spinner);
        mGroups = new ArrayList<ContactGroupData>();
        mContactGroupAdapter = new ContactGroupAdapter(baseFragmentActivityWeakReference, mGroups);
        mContactGroupSpinner.setAdapter(mContactGroupAdapter);
        // The group spinner stays disabled until a selected account yields at least one group.
        mContactGroupSpinner.setEnabled(false);

        // account spinner
        mAccounts = new ArrayList<AccountData>();
        // Both adapters wrap the dialog's own lists, which onAccountsUpdated and
        // updateContactGroups refill in place.
        mAccountAdapter = new AccountAdapter(baseFragmentActivityWeakReference, mAccounts);
        mAccountSpinner.setAdapter(mAccountAdapter);
        mAccountSpinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                            View view, int position, long id) {
                        // Any selection, whether by the user or by the posted restore, reloads the
                        // groups for the selected account before the restore logic runs.
                        AccountData selectedAccount = (AccountData) mAccountSpinner
                                .getSelectedItem();
                        updateContactGroups(selectedAccount.getName(),
                                selectedAccount.getType());

                        // The group flag is set here before the saved account is validated, so if
                        // that account is missing the flag stays set and takes effect at the next
                        // group reload.
                        if (mRestoreAccountSpinnerFromPreferences) {
                            mRestoreAccountSpinnerFromPreferences = false;
                            mRestoreGroupSpinnerFromPreferences = true;

                            Preferences pref = Preferences.getInstance();
                            String accountName = pref.getString(
                                    "ContactAccountName", "");
                            String accountType = pref.getString(
                                    "ContactAccountType", "");

                            if (validateAccountData(accountName, accountType)) {
                                for (int i = 0; i < mAccountAdapter.getCount(); i++) {
                                    AccountData data = mAccountAdapter
                                            .getItem(i);
                                    if (data.getName() != null
                                            && data.getName().equals(
                                                    accountName)
                                            && data.getType() != null
                                            && data.getType().equals(
                                                    accountType)) {
                                        // If the saved account is already selected, its groups
                                        // were just loaded and the group can be restored directly.
                                        if (mAccountSpinner
                                                .getSelectedItemPosition() == i) {
                                            restoreGroupSpinner();
                                        } else {
                                            // Otherwise setSelection is posted to run after this
                                            // callback. The selection event it causes reloads that
                                            // account's groups, and restoreGroupSpinner inside
                                            // updateContactGroups then picks the saved group
                                            // because the group flag is now set.
                                            final int selectedItem = i;
                                            mHandler.post(new Runnable() {

                                                @Override
                                                public void run() {
                                                    mAccountSpinner
                                                            .setSelection(selectedItem);
                                                }
                                            });
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

        // checkbox
        mCheckbox = (CheckBox) findViewById(R.id.account_group_picker_dialog_layout_checkbox);

        // ok button
        mOkButton = (Button) findViewById(R.id.account_group_picker_dialog_layout_ok_button);
        mOkButton.setOnClickListener(this);

        // cancel button
        mCancelButton = (Button) findViewById(R.id.account_group_picker_dialog_layout_cancel_button);
        mCancelButton.setOnClickListener(this);

        // shared prefs
        Preferences pref = Preferences.getInstance();
        // The checkbox defaults to checked until OK has been pressed once, because only
        // storePreferences marks the dialog as shown.
        boolean shown = pref.getBoolean("ContactDialogShown", false);
        boolean checkboxChecked = pref.getBoolean(
                "ContactRememberAccountGroup", false);
        if (shown) {
            mCheckbox.setChecked(checkboxChecked);
        } else {
            mCheckbox.setChecked(true);
        }

        // handler
        mHandler = new Handler();
        mRestoreGroupSpinnerFromPreferences = false;
        mRestoreAccountSpinnerFromPreferences = true;
    }

    /**
     * Writes the keys the restore logic reads back: a missing account stores a null name and type,
     * and a missing group stores id 0.
     */
    private void storePreferences(final AccountData account,
            final ContactGroupData group, final boolean checked) {
        LogWrapper.d(LOG_TAG, "storePreferences");

        Preferences pref = Preferences.getInstance();
        pref.setBoolean("ContactRememberAccountGroup", checked);
        pref.setBoolean("ContactDialogShown", true);

        if (account != null) {
            LogWrapper.d(LOG_TAG, "accountName: " + account.getName());
            LogWrapper.d(LOG_TAG, "accountType: " + account.getType());
            pref.setString("ContactAccountName", account.getName());
            pref.setString("ContactAccountType", account.getType());
        } else {
            LogWrapper.d(LOG_TAG, "accountName: null");
            LogWrapper.d(LOG_TAG, "accountType: null");
            pref.setString("ContactAccountName", null);
            pref.setString("ContactAccountType", null);
        }

        if (group != null) {
            LogWrapper.d(LOG_TAG, "groupId: " + group.getGroupId());
            pref.setInt("ContactGroupId", group.getGroupId());
        } else {
            LogWrapper.d(LOG_TAG, "groupId: 0");
            pref.setInt("ContactGroupId", 0);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Passing true triggers an immediate onAccountsUpdated with the current accounts, and the
        // null handler delivers the callbacks on the main thread.
        AccountManager.get(LantetoApplication.getComponent().context().getApplicationContext()).
                addOnAccountsUpdatedListener(this, null, true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unsubscribing in onStop pairs with the subscription in onStart, so a stopped dialog gets
        // no account callbacks.
        AccountManager.get(LantetoApplication.getComponent().context().getApplicationContext()).
                removeOnAccountsUpdatedListener(this);
    }

    private void updateContactGroups(String name, String type) {
        // The list is cleared first so that groups of the previous account never remain, even when
        // no query is made.
        mGroups.clear();

        Cursor c = null;
        // Without both a name and a type, no query runs and the group spinner is disabled.
        if (name != null && type != null) {
            String selection = "account_name = ? AND account_type = ?";
            String[] selectionArgs = { name, type };
            c = LantetoApplication.getComponent().context().getApplicationContext().getContentResolver().query(
                    ContactsContract.Groups.CONTENT_URI, new String[] {
                            ContactsContract.Groups.TITLE, ContactsContract.Groups.SYSTEM_ID,
                            ContactsContract.Groups._ID }, selection, selectionArgs,
                    null);
        }
        // Each row becomes a ContactGroupData of title, row id and system id; the column indices
        // are looked up once before the loop.
        if (c != null && c.getCount() > 0) {
            mContactGroupSpinner.setEnabled(true);
            int idxTitle = c.getColumnIndex(ContactsContract.Groups.TITLE);
            int idxId = c.getColumnIndex(ContactsContract.Groups._ID);
            int idxSysId = c.getColumnIndex(ContactsContract.Groups.SYSTEM_ID);

            c.moveToFirst();
            while (c.isAfterLast() == false) {
                ContactGroupData cg = new ContactGroupData(c.getString(idxTitle),
                        c.getInt(idxId), c.getString(idxSysId));
                mGroups.add(cg);
                c.moveToNext();
            }
        } else {
            mContactGroupSpinner.setEnabled(false);
        }

        if (c != null) {
            c.close();
        }

        // The adapter is notified even when the list ended up empty, so stale rows disappear.
        mContactGroupAdapter.notifyDataSetChanged();

        restoreGroupSpinner();
    }

    private void restoreGroupSpinner() {
        // Runs once per restore: the saved group id, or 0 if none was saved, is matched against
        // the loaded groups and the first match is selected; with no match the selection is left
        // as it is.
        if (mRestoreGroupSpinnerFromPreferences) {
            mRestoreGroupSpinnerFromPreferences = false;

            int groupId = Preferences.getInstance().getInt(
                    "ContactGroupId", 0);

            for (int i = 0; i < mContactGroupAdapter.getCount(); i++) {
                ContactGroupData data = mContactGroupAdapter.getItem(i);
                if (data.getGroupId() == groupId) {
                    mContactGroupSpinner.setSelection(i);
                    break;
                }
            }
        }
    }

    @Override
    public void onAccountsUpdated(Account[] accounts) {
        // The list is rebuilt from scratch on every account change, with the device entry always
        // at position 0 and a null authenticator.
        mAccounts.clear();

        AccountData deviceData = new AccountData(LantetoApplication.getComponent().context()
                .getApplicationContext().getString(R.string.account_group_picker_device),
                null);
        mAccounts.add(deviceData);

        AuthenticatorDescription[] accountTypes = AccountManager.get(LantetoApplication.getComponent().context().getApplicationContext()).getAuthenticatorTypes();

        // Each account is compared against the allowed types; since the two types differ, an
        // account is added at most once.
        for (int i = 0; i < accounts.length; i++) {
            String systemAccountType = accounts[i].type;
            for (int k = 0; k < POSSIBLE_ACCOUNT_TYPES.length; k++) {
                String accType = POSSIBLE_ACCOUNT_TYPES[k];
                if (accType.equals(systemAccountType)) {
                    AuthenticatorDescription ad = getAuthenticatorDescription(
                            systemAccountType, accountTypes);
                    AccountData data = new AccountData(accounts[i].name, ad);
                    mAccounts.add(data);
                }
            }
        }

        mAccountAdapter.notifyDataSetChanged();
    }

    private static AuthenticatorDescription getAuthenticatorDescription(
            String type, AuthenticatorDescription[] dictionary) {
        // Linear search by type. An allowed type with accounts but no registered authenticator
        // throws, which aborts onAccountsUpdated.
        for (int i = 0; i < dictionary.length; i++) {
            if (dictionary[i].type.equals(type)) {
                return dictionary[i];
            }
        }

        throw new RuntimeException("Unable to find matching authenticator");
    }

    @Override
    public void onClick(View v) {
        // OK reads whatever the spinners currently hold, which is null for an empty group spinner;
        // storePreferences handles null.
        if (v.equals(mOkButton)) {
            AccountData selectedAccount = (AccountData) mAccountSpinner
                    .getSelectedItem();
            ContactGroupData selectedGroup = (ContactGroupData) mContactGroupSpinner
                    .getSelectedItem();

            storePreferences(selectedAccount, selectedGroup,
                    mCheckbox.isChecked());

            if (mListener != null) {
                // -1: picked with ok
                mListener.onAccountGroupPicked(-1,
                        selectedAccount, selectedGroup, mCheckbox.isChecked());
            }
        } else {
            // Cancel, and any other view sharing this listener, reports -2 with no account or
            // group and leaves Preferences untouched.
            if (mListener != null) {
                // -2: cancelled
                mListener.onAccountGroupPicked(
                        -2, null, null,
                        mCheckbox.isChecked());
            }
        }

        dismiss();
    }

    /**
     * Returns true only if an account with exactly this name and type exists on the device.
     */
    public static boolean validateAccountData(final String name,
            final String type) {
        boolean result = false;
        // Concatenation with an empty string turns a null argument into the text null, so the
        // comparisons below never see a null parameter.
        String accType = type + "";
        String accName = name + "";

        Account[] accounts = AccountManager.get(LantetoApplication.getComponent().context().getApplicationContext()).getAccounts();
        for (int i = 0; i < accounts.length; i++) {
            if (accounts[i].name != null && accounts[i].name.equals(accName)
                    && accounts[i].type != null
                    && accounts[i].type.equals(accType)) {
                result = true;
                break;
            }
        }

        return result;
    }

    @Override
    public void show() {
        // Showing is skipped without notice when the activity is no longer accessible.
        if(mBaseFragmentActivityWeakReference.isActivityAccessible()) {
            super.show();
        }
    }
}
