package de.lanteto.android.contacts;

/**
 * ContactManager compares which with DialogInterface.BUTTON_POSITIVE; group may be null.
 */
public interface OnAccountGroupListener {
    /**
     * Called when the user selects an account, group and has checked / unchecked the "save as standard" check box.
     */
    void onAccountGroupPicked(int which, AccountData account, ContactGroupData group, boolean checked);
}
