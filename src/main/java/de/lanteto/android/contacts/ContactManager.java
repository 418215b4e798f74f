/*
 * Inserts a search result entry into the device contacts provider as a new raw contact plus data
 * rows. addToContacts first settles the target account and group. With no accounts on the device,
 * it saves straight away. With a remembered account and group from preferences that still
 * validate, it saves with those. Otherwise it shows a picker dialog, whose choice can be
 * remembered. checkPermissionAndSaveContact asks for WRITE_CONTACTS when needed, and the answer
 * comes back through onRequestPermissionsResult. saveContact then builds one batch: a raw-contact
 * insert at index 0, followed by data rows that back-reference it. The entry, account and group
 * live in instance fields that each addToContacts call overwrites.
 */
package de.lanteto.android.contacts;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.app.LantetoApplication;
import de.lanteto.android.data.searchresult.SearchResultItemEntry;
import de.lanteto.android.permissions.Permissions;
import de.lanteto.android.utils.LogWrapper;
import de.lanteto.android.utils.Preferences;

import java.util.ArrayList;

/**
 * Implements the permission callback because requestPermissions is given this instance. The
 * activity's answer therefore returns here and can resume the save with the fields set earlier.
 */
public class ContactManager implements ActivityCompat.OnRequestPermissionsResultCallback {

    private static final String LOG_TAG = ContactManager.class.getSimpleName();

    /**
     * Codes passed to onSaveContactResult. RESULT_OK follows a successful applyBatch.
     * RESULT_CANCEL follows a non-positive picker button. RESULT_SKIPPED is sent for an entry
     * whose type is null. RESULT_ERROR is sent for a failed batch or a denied permission.
     */
    public interface OnAddToContactsListener {

        int RESULT_OK = 0;

        int RESULT_CANCEL = 1;

        int RESULT_SKIPPED = 2;

        int RESULT_ERROR = 3;

        void onSaveContactResult(int resultCode);
    }

    /**
     * Activity used to show the picker and to request the permission; it is checked with
     * isActivityAccessible before requestPermissions.
     */
    private BaseFragmentActivityWeakReference mBaseFragmentActivityWeakReference;

    private OnAddToContactsListener mOnAddToContactsListener = null;

    private SearchResultItemEntry mSearchResultItemEntry;

    /**
     * Account type and name for the new raw contact. When either is null, both are cleared and the
     * contact is inserted with no account.
     */
    private String mAccountType;

    private String mAccountName;

    /**
     * Group row id for the membership row; 0 means no group membership row is added.
     */
    private int mGroupId;

    public void addToContacts(final BaseFragmentActivityWeakReference baseFragmentActivityWeakReference, final SearchResultItemEntry searchResultItemEntry, final OnAddToContactsListener onAddToContactsListener) {

        mBaseFragmentActivityWeakReference = baseFragmentActivityWeakReference;
        mSearchResultItemEntry = searchResultItemEntry;
        mOnAddToContactsListener = onAddToContactsListener;

        // Reset on every call so a previous call's account and group cannot carry into this save.
        mAccountType = null;
        mAccountName = null;
        mGroupId = 0;

        // A null entry type marks an entry that is not saved to contacts. The listener gets
        // RESULT_SKIPPED instead.
        if (mSearchResultItemEntry.type != null) {

            Account[] accounts = AccountManager.get(LantetoApplication.getComponent().context().getApplicationContext()).getAccounts();

            // With no accounts, the account fields stay null and the group stays 0, so the contact
            // is written without account or group.
            if (accounts.length == 0) {

                checkPermissionAndSaveContact();

            } else {

                final Preferences pref = Preferences.getInstance();

                // The remembered choice is read into the fields, but it is used only when
                // validateAccountGroupData accepts it. Otherwise control falls through to the
                // picker.
                if (pref.getBoolean("ContactRememberAccountGroup", false)) {

                    mAccountType = pref.getString("ContactAccountType", null);
                    mAccountName = pref.getString("ContactAccountName", null);
                    mGroupId = pref.getInt("ContactGroupId", 0);

                    // Returning here skips the dialog entirely. The picker path below overwrites
                    // the account fields and resets the group before saving.
                    if (validateAccountGroupData(mAccountName, mAccountType, mGroupId)) {
                        checkPermissionAndSaveContact();
                        return;
                    }
                }

                AccountGroupPickerDialog accountGroupPickerDialog = new AccountGroupPickerDialog(mBaseFragmentActivityWeakReference, new OnAccountGroupListener() {

                    @Override
                    public void onAccountGroupPicked(int which, AccountData accountData, ContactGroupData contactGroupData, boolean saveToPrefs) {

                        // Only the positive button saves; every other button value reports
                        // RESULT_CANCEL.
                        if(which == DialogInterface.BUTTON_POSITIVE) {

                            // Reset first so that a null group choice yields no membership row,
                            // even when preferences had loaded a group id above.
                            mGroupId = 0;

                            if(contactGroupData != null) {
                                mGroupId = contactGroupData.getGroupId();
                            }

                            mAccountType = accountData.getType();
                            mAccountName = accountData.getName();

                            // The save starts before the preferences are written, so remembering
                            // the choice does not depend on whether the save succeeds.
                            checkPermissionAndSaveContact();

                            // Writes the values that the next addToContacts call reads back and
                            // validates. The stored group id is 0 when no group was picked.
                            if(saveToPrefs) {
                                pref.setBoolean("ContactRememberAccountGroup", true);
                                pref.setString("ContactAccountName", accountData.getName());
                                pref.setString("ContactAccountType", accountData.getType());
                                pref.setInt("ContactGroupId", mGroupId);
                            }

                        } else {

                            if(mOnAddToContactsListener != null) {
                                mOnAddToContactsListener.onSaveContactResult(OnAddToContactsListener.RESULT_CANCEL);
                            }
                        }
                    }

                });

                accountGroupPickerDialog.show();

            }
        } else {

            if (mOnAddToContactsListener != null) {
                mOnAddToContactsListener.onSaveContactResult(OnAddToContactsListener.RESULT_SKIPPED);
            }
        }
    }

    /**
     * Checks WRITE_CONTACTS against the application context. When it is missing, the activity is
     * asked and saving continues in onRequestPermissionsResult. When the activity is no longer
     * accessible, no request is made and no result is sent. When the permission is already
     * granted, saving starts at once.
     */
    private void checkPermissionAndSaveContact() {

        int permissionCheck = ContextCompat.checkSelfPermission(LantetoApplication.getComponent().context().getApplicationContext(), Manifest.permission.WRITE_CONTACTS);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

            if (mBaseFragmentActivityWeakReference.isActivityAccessible()) {
                mBaseFragmentActivityWeakReference.get().requestPermissions(new String[]{Manifest.permission.WRITE_CONTACTS}, Permissions.WRITE_CONTACT_PERMISSION_REQUEST_CODE, this);
            }

        } else {
            saveContact();
        }
    }

    /**
     * Builds and applies the insert batch from the fields set by addToContacts. The listener
     * receives RESULT_OK, RESULT_ERROR or RESULT_SKIPPED.
     */
    private void saveContact() {

        if (mSearchResultItemEntry.type != null) {

            // Create a list of operations to insert a contact
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();

            // Ensure a valid account
            if (mAccountType == null || mAccountName == null) {
                // If only one of the pair is set, for example a type with a null name, both become
                // null. The raw contact then carries no account at all.
                mAccountType = null;
                mAccountName = null;
            }

            // Build the first operation, create a "blank" contact
            ContentProviderOperation contactOp = ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, mAccountType)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, mAccountName).build();
            // Must stay at index 0. Every data row below uses
            // withValueBackReference(RAW_CONTACT_ID, 0), which reads the id produced by the
            // operation at that index.
            operations.add(contactOp);

            // Add to the chosen group
            if (mGroupId != 0) {
                contactAddGroup(operations, "Contacts", mGroupId);
            }

            // All following operations refer back to the contact creation operation at index 0

            // Add name
            contactAddContact(operations, mSearchResultItemEntry);
            // Add phone numbers
            contactAddPhonenumbers(operations, mSearchResultItemEntry);
            // Add email
            contactAddEmail(operations, mSearchResultItemEntry);
            // Add website
            contactAddWebsite(operations, mSearchResultItemEntry);
            // Add address
            contactAddAddress(operations, mSearchResultItemEntry);

            try {
                // One applyBatch call carries the raw contact and all its data rows, so the
                // back-references resolve within the same batch.
                LantetoApplication.getComponent().context().getApplicationContext().getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
            } catch (Exception e) {
                // Any exception is logged and reported as RESULT_ERROR. The return stops RESULT_OK
                // from also being sent.
                LogWrapper.e(LOG_TAG, e.getMessage(), e);
                mOnAddToContactsListener.onSaveContactResult(OnAddToContactsListener.RESULT_ERROR);
                return;
            }

            mOnAddToContactsListener.onSaveContactResult(OnAddToContactsListener.RESULT_OK);

        } else {
            mOnAddToContactsListener.onSaveContactResult(OnAddToContactsListener.RESULT_SKIPPED);
        }
    }

    /**
     * Only WRITE_CONTACT_PERMISSION_REQUEST_CODE is handled; other codes return without any
     * listener call. An empty grantResults array, as on a cancelled request, counts as denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case Permissions.WRITE_CONTACT_PERMISSION_REQUEST_CODE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    LogWrapper.d("ContactManager", "Permission granted");
                    // The entry, account and group fields still hold what addToContacts set, so
                    // saving can resume from here.
                    saveContact();

                } else {
                    LogWrapper.d("ContactManager", "Permission denied");
                    // A denial is reported as RESULT_ERROR, not RESULT_CANCEL.
                    mOnAddToContactsListener.onSaveContactResult(OnAddToContactsListener.RESULT_ERROR);
                }
                return;
            }
        }
    }

    /**
     * Returns true with no query when the account name equals the device-account label string
     * resource. Otherwise, with both name and type set, it queries the Groups table for a row with
     * that account name, account type and _ID. It returns true only if at least one row exists.
     * For example, a remembered group 5 that was deleted gives a count of 0, so the result is
     * false and the picker is shown.
     */
    private boolean validateAccountGroupData(String accountName, String accountType, int groupId) {

        boolean groupValid = true;

        if(!accountName.equals(LantetoApplication.getComponent().context().getApplicationContext().getString(R.string.account_group_picker_device))) {

            if(accountName != null && accountType != null) {

                // The values are bound through ? placeholders, with the group id converted to
                // text, so for example 5 becomes "5".
                final Cursor cursor = LantetoApplication.getComponent().context().getApplicationContext().getContentResolver().query(ContactsContract.Groups.CONTENT_URI, new String[]{ContactsContract.Groups.TITLE, ContactsContract.Groups.SYSTEM_ID, ContactsContract.Groups._ID}, ContactsContract.Groups.ACCOUNT_NAME + " = ? " + " AND "
                                + ContactsContract.Groups.ACCOUNT_TYPE + " = ?" + " AND " + ContactsContract.Groups._ID + " = ?",
                        new String[]{accountName, accountType, String.valueOf(groupId)}, null);

                if(cursor.getCount() > 0) {
                    groupValid = true;
                } else {
                    groupValid = false;
                }

                // Closed once the count is read, since only the row count is needed.
                cursor.close();

            } else {
                groupValid = false;
            }
        }

        return groupValid;
    }

    /**
     * Builds the same batch as saveContact, but from explicit arguments and with a caller-given
     * context. It reports the outcome as a boolean instead of through the listener. The result is
     * false for a null type or a failed batch.
     */
    private boolean saveContact(Context context, SearchResultItemEntry searchResultItemEntry, String accountType, String accountName, int groupId) {

        boolean success = false;

        if (searchResultItemEntry.type != null) {

            // Create a list of operations to insert a contact
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();

            // Ensure a valid account
            if (accountType == null || accountName == null) {
                accountType = null;
                accountName = null;
            }

            // Build the first operation, Create a "blank" contact
            ContentProviderOperation contactOp = ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, accountType)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, accountName).build();
            operations.add(contactOp);

            // Add to the chosen group
            if (groupId != 0) {
                contactAddGroup(operations, "Contacts", groupId);
            }

            // All following operations refer back to the contact creation operation at index 0

            // Add name
            contactAddContact(operations, searchResultItemEntry);
            // Add phone numbers
            contactAddPhonenumbers(operations, searchResultItemEntry);
            // Add email
            contactAddEmail(operations, searchResultItemEntry);
            // Add website
            contactAddWebsite(operations, searchResultItemEntry);
            // Add address
            contactAddAddress(operations, searchResultItemEntry);

            try {
                context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
            } catch (Exception e) {
                LogWrapper.e(LOG_TAG, e.getMessage(), e);
                return success;
            }

            LogWrapper.d(LOG_TAG, "Added entry to contacts");
            success = true;

        } else {
            LogWrapper.d(LOG_TAG, "Added entry to contacts was skipped, special entry!");
        }

        return success;
    }

    /**
     * Adds a GroupMembership data row whose DATA1 holds the group row id, with RAW_CONTACT_ID
     * filled from the operation at index 0. Only groupId ends up in the row.
     */
    private void contactAddGroup(ArrayList<ContentProviderOperation> operations, String systemId, int groupId) {

        ContentProviderOperation contactGroupOp = ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.Data.DATA1, groupId).build(); // Group ID in contacts archive

        operations.add(contactGroupOp);

    }

    /**
     * For "residential" entries with a non-empty first name, writes prefix, given name, family
     * name and suffix as separate parts. In every other case, including business entries and
     * residential entries without a first name, the whole displayName goes into FAMILY_NAME.
     */
    private void contactAddContact(ArrayList<ContentProviderOperation> operations, SearchResultItemEntry searchResultItemEntry) {

        if (searchResultItemEntry.type.equals("residential")) {

            if (searchResultItemEntry.name.first != null && searchResultItemEntry.name.first.length() > 0) {

                ContentProviderOperation contactNameOp = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.StructuredName.PREFIX, searchResultItemEntry.name.prefix)
                        .withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, searchResultItemEntry.name.last)
                        .withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, searchResultItemEntry.name.first)
                        .withValue(ContactsContract.CommonDataKinds.StructuredName.SUFFIX, searchResultItemEntry.name.suffix).build();

                operations.add(contactNameOp);

            } else {
                ContentProviderOperation contactNameOp = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, searchResultItemEntry.name.displayName).build();

                operations.add(contactNameOp);
            }

        } else {

            ContentProviderOperation contactNameOp = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, searchResultItemEntry.name.displayName).build();

            operations.add(contactNameOp);
        }
    }

    /**
     * Adds one phone row per non-null number, without filtering duplicates. The row type is picked
     * by matching pn.type against phoneTypes: "mobile" selects index 1, "fax" selects index 2, and
     * anything else selects index 0. Residential entries use typesPrivate and all others use
     * typesBusiness. For example, a business "fax" becomes TYPE_FAX_WORK, and a residential
     * "phone" becomes TYPE_HOME.
     */
    private void contactAddPhonenumbers(ArrayList<ContentProviderOperation> operationList, SearchResultItemEntry searchResultItemEntry) {

        // The three arrays are parallel: the same index in phoneTypes, typesBusiness and
        // typesPrivate describes one kind of number.
        final String[] phoneTypes = {"phone", "mobile", "fax"};
        final int[] typesBusiness = {ContactsContract.CommonDataKinds.Phone.TYPE_WORK, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE,
                ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK};
        final int[] typesPrivate = {ContactsContract.CommonDataKinds.Phone.TYPE_HOME, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE,
                ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME};

        if (searchResultItemEntry.phoneNumbers != null && searchResultItemEntry.phoneNumbers.size() > 0) {

            for (SearchResultItemEntry.EntryPhoneNumber pn : searchResultItemEntry.phoneNumbers) {

                if (pn != null) {

                    int type;

                    if (searchResultItemEntry.type.equals("residential")) {

                        if (pn.type.equals(phoneTypes[1])) {
                            type = typesPrivate[1];
                        } else if (pn.type.equals(phoneTypes[2])) {
                            type = typesPrivate[2];
                        } else {
                            type = typesPrivate[0];
                        }
                    } else {

                        if (pn.type.equals(phoneTypes[1])) {
                            type = typesBusiness[1];
                        } else if (pn.type.equals(phoneTypes[2])) {
                            type = typesBusiness[2];
                        } else {
                            type = typesBusiness[0];
                        }
                    }

                    LogWrapper.d("ContactManager", "pn.areaCode: " + pn.areaCode);

                    // The number stored is the value from getCallNumber, and the type chosen above
                    // is attached to it.
                    ContentProviderOperation contactPhoneOp = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                            .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, pn.getCallNumber())
                            .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, type).build();

                    operationList.add(contactPhoneOp);

                }
            }
        }
    }

    /**
     * Adds at most one email row, and only for a non-empty primary mail. Residential entries get
     * TYPE_HOME and all others TYPE_WORK.
     */
    private void contactAddEmail(ArrayList<ContentProviderOperation> operations, SearchResultItemEntry searchResultEntry) {

        if (searchResultEntry.getPrimaryMail() != null && searchResultEntry.getPrimaryMail().length() > 0) {

            int type;

            if (searchResultEntry.type.equals("residential")) {
                type = ContactsContract.CommonDataKinds.Email.TYPE_HOME;
            } else {
                type = ContactsContract.CommonDataKinds.Email.TYPE_WORK;
            }

            ContentProviderOperation contactEmailOp = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                    .withValue(CommonDataKinds.Email.ADDRESS, searchResultEntry.getPrimaryMail())
                    .withValue(ContactsContract.CommonDataKinds.Email.TYPE, type).build();

            operations.add(contactEmailOp);
        }
    }

    /**
     * Adds at most one website row, and only for a non-empty primary URL. The home-or-work type
     * follows the same rule as email.
     */
    private void contactAddWebsite(ArrayList<ContentProviderOperation> operations, SearchResultItemEntry searchResultEntry) {

        if (searchResultEntry.getPrimaryUrl() != null && searchResultEntry.getPrimaryUrl().length() > 0) {

            int type;

            if (searchResultEntry.type.equals("residential")) {
                type = CommonDataKinds.Website.TYPE_HOME;
            } else {
                type = CommonDataKinds.Website.TYPE_WORK;
            }

            ContentProviderOperation contactWebsiteOp = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, CommonDataKinds.Website.CONTENT_ITEM_TYPE)
                    .withValue(CommonDataKinds.Website.URL, searchResultEntry.getPrimaryUrl())
                    .withValue(Website.TYPE, type).build();

            operations.add(contactWebsiteOp);
        }
    }

    /**
     * Builds the street from streetDisplayString when it is non-empty. Otherwise it uses street,
     * plus a space and the house number, plus any addition. For example, "Main St", 12 and "a"
     * give "Main St 12a". A house number of 0 or less drops both the number and the addition.
     */
    private void contactAddAddress(ArrayList<ContentProviderOperation> operations, SearchResultItemEntry searchResultEntry) {

        if (searchResultEntry.address != null) {
            String street = "";
            if (searchResultEntry.address.streetDisplayString != null && searchResultEntry.address.streetDisplayString.length() > 0) {
                street = searchResultEntry.address.streetDisplayString;
            } else if (searchResultEntry.address.street != null) {
                street = searchResultEntry.address.street;
                if (searchResultEntry.address.houseNumber > 0) {
                    street = street + " " + searchResultEntry.address.houseNumber;
                    if (searchResultEntry.address.houseNumberAddition != null) {
                        street = street + searchResultEntry.address.houseNumberAddition;
                    }
                }
            }

            // Trimmed so that a value made only of spaces counts as empty in the check below.
            street = street.trim();

            String city = "";
            // The city comes from cityDisplayString when it is non-empty, otherwise from zipCode +
            // " " + city. For example, a null zip with city "X" gives " X", which trims to "X".
            if (searchResultEntry.address.cityDisplayString != null && searchResultEntry.address.cityDisplayString.length() > 0) {
                city = searchResultEntry.address.cityDisplayString;
            } else {
                if (searchResultEntry.address.zipCode != null) {
                    city = searchResultEntry.address.zipCode;
                }
                if (searchResultEntry.address.city != null) {
                    city += " " + searchResultEntry.address.city;
                }
            }

            city = city.trim();

            // The row is added only when street or city text remains after trimming.
            if (street.length() > 0 || city.length() > 0) {

                int type;

                if (searchResultEntry.type.equals("residential")) {
                    type = ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME;
                } else {
                    type = ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK;
                }

                // POSTCODE and CITY take the raw zipCode and city fields, not the combined city
                // text. An address built only from display strings can therefore store null
                // postcode and city. The country is always the fixed string shown.
                ContentProviderOperation contactAddressOp = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.Data.MIMETYPE, CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
                        .withValue(CommonDataKinds.StructuredPostal.TYPE, type)
                        .withValue(CommonDataKinds.StructuredPostal.STREET, street)
                        .withValue(CommonDataKinds.StructuredPostal.POSTCODE, searchResultEntry.address.zipCode)
                        .withValue(CommonDataKinds.StructuredPostal.CITY, searchResultEntry.address.city)
                        .withValue(CommonDataKinds.StructuredPostal.COUNTRY, "Deutschland")
                        .build();

                operations.add(contactAddressOp);

            }
        }

    }
}
