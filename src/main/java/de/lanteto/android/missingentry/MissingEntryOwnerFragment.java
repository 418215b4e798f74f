/*
 * Collects a first name, last name, area code, phone number and a consent checkbox for a
 * MissingEntry passed in through the fragment arguments. On the send button it validates them,
 * copies the values into that entry and submits it with a MissingEntryQuery. The query reports
 * back through the two listener callbacks, and both post their dialog work through the activity's
 * runOnUiThread. On success, the tablet layout broadcasts close actions for the missing-entry and
 * change-entry dialogs; the phone layout either finishes the activity or pops the back stack once
 * the user dismisses the message, depending on a flag from the arguments. A form-clear broadcast
 * follows in both layouts. Only one query is tracked at a time: it is cancelled when a new one
 * starts or the fragment is destroyed.
 */
package de.lanteto.android.missingentry;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.BaseFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.AppCompatEditText;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import de.lanteto.android.R;
import de.lanteto.android.app.LantetoApplication;
import de.lanteto.android.changeentry.ChangeEntryDialogFragment;
import de.lanteto.android.net.missingentry.MissingEntryQuery;
import de.lanteto.android.net.missingentry.MissingEntryQueryConfiguration;
import de.lanteto.android.userauthentication.LantetoUser;
import de.lanteto.android.utils.DeviceUtils;
import de.lanteto.android.utils.DialogUtils;
import de.lanteto.android.utils.StringUtils;

public class MissingEntryOwnerFragment extends BaseFragment implements View.OnClickListener, MissingEntryQuery.OnMissingEntryQueryFinishedListener {

    /**
     * Bundle keys that newInstance writes and onCreateView reads back; the close-activity key has
     * the same string value as the one in MissingEntryUserFragment.
     */
    public static final String MISSING_ENTRY_OWNER_INTENT_PARAM = "missingEntryOwner";
    public static final String MISSING_ENTRY_OWNER_TITLE_INTENT_PARAM = "missingEntryOwnerTitle";
    public static final String CLOSE_ACTIVITY_ON_REQUEST_SUCCESS_INTENT_PARAM = "CLOSE_ACTIVITY_ON_REQUEST_SUCCESS_INTENT_PARAM";

    /**
     * Read from the arguments with a default of false. When true and not in tablet layout,
     * dismissing the success dialog finishes the activity instead of popping the back stack.
     */
    private boolean mCloseActivityOnMissiningEntryQueryFinishedSuccessful;

    /**
     * Root view of this fragment.
     */
    private View mContentView;

    /**
     * Input fields for missing entry form.
     */
    private AppCompatEditText mFirstnameTextField, mLastnameTextField, mAreaCodeTextField, mPhoneNumberTextField;
    private CheckBox mAgreement;

    /**
     * The submission currently in flight, or null when none is running. Both query callbacks and
     * onDestroy clear it, and it is cancelled before a replacement is started.
     */
    private MissingEntryQuery mMissingEntryQuery = null;

    /**
     * The entry being completed; onClick writes the form values into this object before wrapping
     * it in the query configuration.
     */
    private MissingEntry mMissingEntry;
    private String mPageTitle;

    /**
     * Packs the entry, title and close flag into the argument bundle, so onCreateView can read
     * them even after the framework recreates the fragment. The entry must be Parcelable for
     * putParcelable.
     */
    public static MissingEntryOwnerFragment newInstance(final MissingEntry missingEntry, String title, boolean closeActivityOnMissiningEntryQueryFinishedSuccessful) {
        MissingEntryOwnerFragment missingEntryOwnerFragment = new MissingEntryOwnerFragment();
        Bundle intentExtras = new Bundle();
        intentExtras.putParcelable(MISSING_ENTRY_OWNER_INTENT_PARAM, missingEntry);
        intentExtras.putString(MISSING_ENTRY_OWNER_TITLE_INTENT_PARAM, title);
        intentExtras.putBoolean(CLOSE_ACTIVITY_ON_REQUEST_SUCCESS_INTENT_PARAM, closeActivityOnMissiningEntryQueryFinishedSuccessful);
        missingEntryOwnerFragment.setArguments(intentExtras);
        return missingEntryOwnerFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mContentView = inflater.inflate(R.layout.missing_entry_owner_fragment_layout, null);


        // Sizes the spacer view to the full display height. The global layout listener below only
        // toggles its visibility, so this height applies whenever the spacer is visible.
        mContentView.findViewById(R.id.missingEntryExtraBottomSpace).setLayoutParams(
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        DeviceUtils.getDisplayHeight()
                ));
        // Runs on every layout pass of the view tree, so the spacer follows the keyboard state:
        // visible while keyboardShown reports true for the root view, gone otherwise.
        mContentView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (keyboardShown(mContentView.getRootView())) {
                            mContentView.findViewById(R.id.missingEntryExtraBottomSpace).setVisibility(View.VISIBLE);
                        } else {
                            mContentView.findViewById(R.id.missingEntryExtraBottomSpace).setVisibility(View.GONE);
                        }
                    }
                });

        // Requires arguments set through newInstance; without them getArguments() returns null and
        // these reads would throw.
        mMissingEntry = getArguments().getParcelable(MISSING_ENTRY_OWNER_INTENT_PARAM);
        mPageTitle = getArguments().getString(MISSING_ENTRY_OWNER_TITLE_INTENT_PARAM);

        mCloseActivityOnMissiningEntryQueryFinishedSuccessful = getArguments().getBoolean(CLOSE_ACTIVITY_ON_REQUEST_SUCCESS_INTENT_PARAM, false);

        Button sendBn = (Button) mContentView.findViewById(R.id.missingEntryOwnerSendButton);
        sendBn.setOnClickListener(this);

        // Must run after inflation, because onClick reads the fields filled in here.
        findAllUserControls(mContentView);

        return mContentView;

    }

    @Override
    public String getTitle() {
        return LantetoApplication.getComponent().context().getApplicationContext().getString(R.string.missing_entry_owner_or_user_contact_data_page_title);
    }

    /**
     * Caches the form controls from the given view. Any id the layout lacks leaves its field null,
     * which the text-field checks in onClick treat the same as empty input.
     */
    private void findAllUserControls(View v) {
        mFirstnameTextField = (AppCompatEditText) v.findViewById(R.id.missingEntryOwnerFirstnameTextField);
        mLastnameTextField = (AppCompatEditText) v.findViewById(R.id.missingEntryOwnerLastnameTextField);
        mAreaCodeTextField = (AppCompatEditText) v.findViewById(R.id.missingEntryOwnerAreaCode);
        mPhoneNumberTextField = (AppCompatEditText) v.findViewById(R.id.missingEntryOwnerPhoneNumber);
        mAgreement = (CheckBox) v.findViewById(R.id.missingEntryOwnerAgreementCheckbox);
    }

    public MissingEntry getMissingEntry() {
        return mMissingEntry;
    }

    public void setMissingEntry(MissingEntry mMissingEntry) {
        this.mMissingEntry = mMissingEntry;
    }

    @Override
    public void onClick(View v) {

        // Collects every failure rather than stopping at the first one, joining messages with
        // newlines in a fixed order: first name, last name, agreement, phone number, area code.
        // For example, an empty last name plus an unticked box yields exactly two lines.
        String invalidMsg = "";

        if (mFirstnameTextField == null || mFirstnameTextField.length() == 0) {
            invalidMsg = getResources().getString(R.string.missing_entry_missing_firstname);
        }

        if (mLastnameTextField == null || mLastnameTextField.length() == 0) {
            if (invalidMsg.length() > 0) {
                invalidMsg += "\n";
            }
            invalidMsg += getResources().getString(R.string.missing_entry_missing_lastname);
        }

        // Submission requires the consent checkbox to be ticked.
        if (!mAgreement.isChecked()) {
            if (invalidMsg.length() > 0) {
                invalidMsg += "\n";
            }
            invalidMsg += getResources().getString(R.string.missing_entry_missing_agreement);
        }

        // The phone number must be present and accepted by StringUtils.isValidPhoneNumber; a null
        // field, empty text or a rejected value all produce the same single message.
        if ((mPhoneNumberTextField == null || mPhoneNumberTextField.length() == 0 || !StringUtils.isValidPhoneNumber(mPhoneNumberTextField.getText().toString()))) {
            if (invalidMsg.length() > 0) {
                invalidMsg += "\n";
            }
            invalidMsg += getResources().getString(R.string.missing_entry_illegal_phonenumber);
        }

        // Same rule for the area code, using StringUtils.isValidAreaCode.
        if ((mAreaCodeTextField == null || mAreaCodeTextField.length() == 0 || !StringUtils.isValidAreaCode(mAreaCodeTextField.getText().toString()))) {
            if (invalidMsg.length() > 0) {
                invalidMsg += "\n";
            }
            invalidMsg += getResources().getString(R.string.missing_entry_illegal_areacode);
        }

        // Any collected message blocks the request: the entry is left unchanged and no query
        // starts.
        if (invalidMsg.length() > 0) {
            DialogUtils.showDialog(getWeakReferenceForActivity(), null, invalidMsg, null);
            return;
        } else {
            //update firstname / lastname
            mMissingEntry.setFirstname(mFirstnameTextField.getText().toString());
            // Only reached when every check passed, so both name fields are present and non-empty
            // here.
            mMissingEntry.setLastname(mLastnameTextField.getText().toString());

            if (mAreaCodeTextField != null) {
                mMissingEntry.setContactAreaCode(mAreaCodeTextField.getText().toString());
            }

            if (mPhoneNumberTextField != null) {
                mMissingEntry.setContactPhoneNumber(mPhoneNumberTextField.getText().toString());
            }

            // Pairs the updated entry with the current user's id from the LantetoUser singleton.
            MissingEntryQueryConfiguration missingEntryQueryConfiguration = new MissingEntryQueryConfiguration(mMissingEntry, LantetoUser.getInstance().getId());

            // Cancels an earlier submission that is still running, so mMissingEntryQuery only ever
            // refers to the newest query.
            if (mMissingEntryQuery != null) {
                mMissingEntryQuery.cancelQuery();
            }

            mMissingEntryQuery = new MissingEntryQuery(missingEntryQueryConfiguration, this);
            mMissingEntryQuery.start();
        }
    }

    @Override
    public void onMissingEntryQueryFinished(final String missingEntrySuccessfulMessage) {
        // Cleared first because this query has finished, so onDestroy has nothing left to cancel.
        mMissingEntryQuery = null;
        // Does nothing if the activity is no longer accessible, so no dialog or broadcast is
        // produced for a result that arrives after the screen has gone.
        if (getWeakReferenceForActivity().isActivityAccessible()) {
            getWeakReferenceForActivity().get().hideKeyboard();
            getWeakReferenceForActivity().get().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Captured as final so the dismiss listener below uses the same layout
                    // decision that was made when the dialog was shown.
                    final boolean useTabletLayout = DeviceUtils.useTabletLayout();
                    // In tablet layout, local broadcasts tell the missing-entry and change-entry
                    // dialog fragments to close, and the dismiss handler then skips both finish
                    // and popBackStack.
                    if (useTabletLayout) {
                        //schliessen Sie den Dialog
                        Intent closeMissingEntryDialogFragmentIntent = new Intent();
                        closeMissingEntryDialogFragmentIntent.setAction(MissingEntryDialogFragment.ACTION_CLOSE_MISSING_ENTRY_DIALOG_FRAGMENT);
                        LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context()
                                .getApplicationContext()).sendBroadcast(closeMissingEntryDialogFragmentIntent);

                        Intent closeChangeEntryDialogFragmentIntent = new Intent();
                        closeChangeEntryDialogFragmentIntent.setAction(ChangeEntryDialogFragment.ACTION_CLOSE_CHANGE_ENTRY_DIALOG_FRAGMENT);
                        LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context()
                                .getApplicationContext()).sendBroadcast(
                                closeChangeEntryDialogFragmentIntent);
                    }

                    // show information
                    DialogUtils.showDialog(getWeakReferenceForActivity(), null,
                            missingEntrySuccessfulMessage, new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    // Navigation after dismissal happens only in the phone layout:
                                    // finish the activity if the close flag is set, otherwise pop
                                    // back to the previous fragment.
                                    if (!useTabletLayout) {
                                        if (mCloseActivityOnMissiningEntryQueryFinishedSuccessful) {
                                            //close activity
                                            if (getWeakReferenceForActivity().isActivityAccessible()) {
                                                getWeakReferenceForActivity().get().finish();
                                            }
                                        } else {
                                            //show MissingEntryFragmnet
                                            getFragmentManager().popBackStack();
                                        }
                                    }

                                    //Rückmeldung enthält error false und wurde erfolgreich an das Backend übermittelt
                                    MissingEntryFragment.sendBroadcastToClearForm();
                                }
                            });
                }
            });
        }
    }

    @Override
    public void onMissingEntryQueryError(final String missingEntryErrorMessage, int errorCode) {
        // Shows the returned message in a plain dialog with no dismiss action. The form keeps what
        // the user typed, so pressing send again resubmits it.
        mMissingEntryQuery = null;
        if (getWeakReferenceForActivity().isActivityAccessible()) {
            getWeakReferenceForActivity().get().hideKeyboard();
            getWeakReferenceForActivity().get().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // show information
                    DialogUtils.showDialog(getWeakReferenceForActivity(), null,
                            missingEntryErrorMessage, null);
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // Cancels a query still in flight before the fragment goes away.
        if (mMissingEntryQuery != null) {
            mMissingEntryQuery.cancelQuery();
            mMissingEntryQuery = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onBackPressed() {
        // Lets the base class handle back first; if it does not consume the event, this fragment
        // is popped off the back stack. The event is always reported as handled.
        if (!super.onBackPressed()) {
            getFragmentManager().popBackStack();
        }
        return true;
    }
}
