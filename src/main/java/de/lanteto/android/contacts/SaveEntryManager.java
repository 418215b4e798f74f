/*
 * Saves a search result entry as a favourite through a singleton made on first use. saveEntry does
 * nothing once the activity is no longer accessible. Otherwise it stores the entry in the local
 * favourites database and may add it to device contacts. It also sends a save action and a
 * tracking event. Adding to contacts happens only when the "saveEntriesToContacts" preference,
 * which defaults to true, allows it, and the toast text then depends on the contact result. A
 * one-shot local broadcast receiver can repeat addEntry after a successful login broadcast. A
 * separate helper cancels a pending notepad query held in a field.
 */
package de.lanteto.android.contacts;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.BaseFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.app.LantetoApplication;
import de.lanteto.android.data.searchresult.SearchResultItemEntry;
import de.lanteto.android.database.DatabaseManager;
import de.lanteto.android.net.roa.ROAManager;
import de.lanteto.android.net.saving.EntryOnNotepadQuery;
import de.lanteto.android.tracking.GoogleAnalyticsTracking;
import de.lanteto.android.utils.Preferences;

public class SaveEntryManager {

    // broadcast receiver "user logged in"
    public final static String ACTION_USER_LOGIN_STATUS = "SaveEntryManager.ACTION_USER_LOGIN_STATUS";

    /**
     * Extra keys for the login-status broadcast. Of these, only INTENT_PARAM_LOGIN_SUCCESSFUL is
     * read in this class.
     */
    public final static String INTENT_PARAM_REGISTRATION_STATUS_PENDING = "SaveEntryManager.INTENT_PARAM_REGISTRATION_STATUS_PENDING";

    public final static String INTENT_PARAM_LOGIN_FAILED = "SaveEntryManager.INTENT_PARAM_LOGIN_FAILED";

    public final static String INTENT_PARAM_LOGIN_SUCCESSFUL = "SaveEntryManager.INTENT_PARAM_LOGIN_SUCCESSFUL";

    private static final String LOG_TAG = SaveEntryManager.class.getSimpleName();

    private ProgressDialog mProgressDialog;

    /**
     * Created on the first getInstance call and never reset here.
     */
    private static SaveEntryManager mInstance = null;

    private BroadcastReceiver mUserRegistrationStatusChangedBroadcastReceiver = null;

    private EntryOnNotepadQuery mEntryOnNotepadQuery = null;

    private SaveEntryManager() {
    }

    public static SaveEntryManager getInstance() {
        if (mInstance == null) {
            mInstance = new SaveEntryManager();
        }
        return mInstance;
    }

    public void saveEntry(SearchResultItemEntry searchResultItemEntry, BaseFragment baseFragmentDetails, String googleAnalyticsScreenName, String googleAnalyticsEventCategory, String googleAnalyticsEventAction) {

        // The activity is reached through a weak reference. When it is no longer accessible,
        // nothing is saved, sent or tracked.
        final BaseFragmentActivityWeakReference baseFragmentActivityWeakReference = baseFragmentDetails.getWeakReferenceForActivity(); // WeakReference for the Activity

        if (baseFragmentActivityWeakReference.isActivityAccessible()) {

            // Runs before the save action and the tracking event are sent.
            addEntry(searchResultItemEntry, baseFragmentActivityWeakReference);

            ROAManager.sendAction(ROAManager.ROAAction.ROA_ACTION_SAVE, searchResultItemEntry.getEntryId());

            // track event via Google tag
            GoogleAnalyticsTracking.getInstance().sendGoogleTagEvent(googleAnalyticsScreenName, googleAnalyticsEventCategory, googleAnalyticsEventAction);
        }
    }


    /**
     * The favourites database write comes first, so the favourite exists even when the contact
     * save is cancelled, skipped or fails. The toast texts in storeEntryInContacts reflect that.
     */
    private void addEntry(SearchResultItemEntry searchResultItemEntry, BaseFragmentActivityWeakReference baseFragmentActivityWeakReference) {
        // Save the entry to the local database
        final DatabaseManager databaseManager = DatabaseManager.getInstance();
        databaseManager.addEntryToFavorites(searchResultItemEntry);

        // Save the entry to contacts
        storeEntryInContacts(searchResultItemEntry, baseFragmentActivityWeakReference);
    }

    /**
     * Unregisters any previous receiver first, so at most one is registered at a time. The new
     * receiver unregisters itself on the first matching broadcast, whatever its outcome. It calls
     * addEntry only when the login-successful extra is true, and that extra defaults to false.
     */
    private void registerUserRegistrationStatusChangedBroadcastReceiver(final SearchResultItemEntry searchResultItemEntry, final BaseFragmentActivityWeakReference baseFragmentActivityWeakReference) {

        // unregister existing broadcast receiver
        unregisterUserRegistrationStatusChangedBroadcastReceiver();

        // setup intent filter
        IntentFilter intentFilterUserRegistrationStatus = new IntentFilter();
        intentFilterUserRegistrationStatus.addAction(ACTION_USER_LOGIN_STATUS);

        // create broadcast receiver
        mUserRegistrationStatusChangedBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                unregisterUserRegistrationStatusChangedBroadcastReceiver();

                boolean loginSuccessful = intent.getBooleanExtra(INTENT_PARAM_LOGIN_SUCCESSFUL, false);

                if (loginSuccessful) {
                    addEntry(searchResultItemEntry, baseFragmentActivityWeakReference);
                }
            }
        };

        // Uses LocalBroadcastManager, so only broadcasts sent through it in-process with
        // ACTION_USER_LOGIN_STATUS reach the receiver.
        LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).registerReceiver(mUserRegistrationStatusChangedBroadcastReceiver, intentFilterUserRegistrationStatus);

    }

    /**
     * Nulling the field makes repeated calls harmless; both register and onReceive rely on that.
     */
    private void unregisterUserRegistrationStatusChangedBroadcastReceiver() {
        if (mUserRegistrationStatusChangedBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).unregisterReceiver(mUserRegistrationStatusChangedBroadcastReceiver);
            mUserRegistrationStatusChangedBroadcastReceiver = null;
        }
    }

    /**
     * Cancels and drops the stored query, so a later call finds null and does nothing.
     */
    private void cancelEntryOnNotepadQuery() {
        // cancel entry on notepad query (if currently active)
        if (mEntryOnNotepadQuery != null) {
            mEntryOnNotepadQuery.cancelQuery();
            mEntryOnNotepadQuery = null;
        }
    }

    /**
     * Creates a new ContactManager on each call, so every save keeps its own entry, account and
     * group. RESULT_OK shows the favourites-and-contacts toast. Cancel, skip and error all show
     * the favourites-only toast. No toast appears if the activity is gone when the result arrives.
     */
    private void storeEntryInContacts(SearchResultItemEntry searchResultItemEntry, final BaseFragmentActivityWeakReference baseFragmentActivityWeakReference) {
        if (Preferences.getInstance().getBoolean("saveEntriesToContacts", true)) {

            ContactManager cm = new ContactManager();
            cm.addToContacts(baseFragmentActivityWeakReference, searchResultItemEntry, new ContactManager.OnAddToContactsListener() {
                @Override
                public void onSaveContactResult(int resultCode) {

                    if (baseFragmentActivityWeakReference.isActivityAccessible()) {
                        if (resultCode == ContactManager.OnAddToContactsListener.RESULT_OK) {
                            Toast.makeText(baseFragmentActivityWeakReference.get(), LantetoApplication.getComponent().context().getApplicationContext().getString(R.string.address_book_entry_saved_to_favorites_and_contacts), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(baseFragmentActivityWeakReference.get(), LantetoApplication.getComponent().context().getApplicationContext().getString(R.string.address_book_entry_saved_to_favorites), Toast.LENGTH_SHORT).show();
                        }
                    }

                }
            });

        } else {

            // With contact saving turned off, only the favourites toast is shown.
            if (baseFragmentActivityWeakReference.isActivityAccessible()) {
                Toast.makeText(baseFragmentActivityWeakReference.get(), LantetoApplication.getComponent().context().getApplicationContext().getString(R.string.address_book_entry_saved_to_favorites), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
