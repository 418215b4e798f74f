/*
 * Collects an optional email address for a MissingEntry passed in through the arguments and
 * submits the entry with a MissingEntryQuery when the send button is pressed. Results return
 * through the two listener callbacks, which run their dialog work on the activity's UI thread. On
 * success, the tablet layout broadcasts close actions for both entry dialogs; the phone layout
 * finishes the activity or pops the back stack after the message is dismissed, then a form-clear
 * broadcast is sent. One query is tracked at a time and is cancelled on resubmission or
 * destruction.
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

public class MissingEntryUserFragment extends BaseFragment implements MissingEntryQuery.OnMissingEntryQueryFinishedListener, View.OnClickListener {

    /**
     * Bundle keys that newInstance writes and onCreateView reads back.
     */
    public static final String MISSING_ENTRY_USER_INTENT_PARAM = "missingEntryUser";
    public static final String MISSING_ENTRY_USER_INTENT_TITLE_PARAM = "missingEntryUserTitle";
    public static final String CLOSE_ACTIVITY_ON_REQUEST_SUCCESS_INTENT_PARAM = "CLOSE_ACTIVITY_ON_REQUEST_SUCCESS_INTENT_PARAM";

    /**
     * When true and not in tablet layout, dismissing the success dialog finishes the activity
     * instead of popping the back stack. Defaults to false if the argument is absent.
     */
    private boolean mCloseActivityOnMissiningEntryQueryFinishedSuccessful;

    /**
     * Root view of this fragment.
     */
    private View mContentView;

    private AppCompatEditText mEmailTextField;

    /**
     * The query in flight, or null; the callbacks and onDestroy clear it.
     */
    private MissingEntryQuery mMissingEntryQuery = null;

    private MissingEntry mMissingEntry;
    private String mPageTitle;

    /**
     * Stores the entry, title and close flag as arguments so onCreateView can read them after the
     * framework recreates the fragment.
     */
    public static MissingEntryUserFragment newInstance(final MissingEntry missingEntry, String title, boolean closeActivityOnMissiningEntryQueryFinishedSuccessful) {
        MissingEntryUserFragment missingEntryOwnerFragment = new MissingEntryUserFragment();
        Bundle intentExtras = new Bundle();
        intentExtras.putParcelable(MISSING_ENTRY_USER_INTENT_PARAM, missingEntry);
        intentExtras.putString(MISSING_ENTRY_USER_INTENT_TITLE_PARAM, title);
        intentExtras.putBoolean(CLOSE_ACTIVITY_ON_REQUEST_SUCCESS_INTENT_PARAM, closeActivityOnMissiningEntryQueryFinishedSuccessful);
        missingEntryOwnerFragment.setArguments(intentExtras);
        return missingEntryOwnerFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mContentView = inflater.inflate(R.layout.missing_entry_user_fragment_layout, null);

        // Sizes the spacer to the display height; the layout listener below only switches it
        // between visible and gone depending on whether keyboardShown reports the keyboard as
        // open.
        mContentView.findViewById(R.id.missingEntryExtraBottomSpace).setLayoutParams(
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        DeviceUtils.getDisplayHeight()
                ));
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

        // Requires arguments supplied through newInstance.
        mMissingEntry = getArguments().getParcelable(MISSING_ENTRY_USER_INTENT_PARAM);
        mPageTitle = getArguments().getString(MISSING_ENTRY_USER_INTENT_TITLE_PARAM);

        mCloseActivityOnMissiningEntryQueryFinishedSuccessful = getArguments().getBoolean(CLOSE_ACTIVITY_ON_REQUEST_SUCCESS_INTENT_PARAM, false);

        Button sendBn = (Button) mContentView.findViewById(R.id.missingEntryUserSendButton);
        sendBn.setOnClickListener(this);

        mEmailTextField = (AppCompatEditText) mContentView.findViewById(R.id.missingEntryUserEmailTextField);

        return mContentView;

    }

    @Override
    public String getTitle() {
        return LantetoApplication.getComponent().context().getApplicationContext().getString(R.string.missing_entry_owner_or_user_contact_data_page_title);
    }

    public MissingEntry getMissingEntry() {
        return mMissingEntry;
    }

    public void setMissingEntry(MissingEntry mMissingEntry) {
        this.mMissingEntry = mMissingEntry;
    }

    @Override
    public void onClick(View v) {

        String errorMsg = null;

        // The email is optional: only non-empty text that StringUtils.isValidEmail rejects counts
        // as an error. Empty input takes the else branch, so an empty field stores "" as the user
        // email, while a valid address is stored as typed.
        if (mEmailTextField != null && mEmailTextField.length() > 0
                && !StringUtils.isValidEmail(mEmailTextField.getText().toString())) {
            errorMsg = getResources().getString(R.string.missing_entry_illegal_email);
        } else {
            mMissingEntry.setUserEmail(mEmailTextField.getText().toString());
        }

        // An invalid email shows a single message and stops here without starting a query.
        if (errorMsg != null) {
            DialogUtils.showDialog(getWeakReferenceForActivity(), null, errorMsg, null);
            return;
        } else {

            // Pairs the entry with the current user's id from the LantetoUser singleton.
            MissingEntryQueryConfiguration missingEntryQueryConfiguration = new MissingEntryQueryConfiguration(mMissingEntry, LantetoUser.getInstance().getId());

            // Cancels an earlier unfinished submission so that only the newest query is tracked.
            if (mMissingEntryQuery != null) {
                mMissingEntryQuery.cancelQuery();
            }

            mMissingEntryQuery = new MissingEntryQuery(missingEntryQueryConfiguration, this);
            mMissingEntryQuery.start();
        }
    }

    @Override
    public void onMissingEntryQueryFinished(final String missingEntrySuccessfulMessage) {
        // Cleared first because this query is done and onDestroy need not cancel it.
        mMissingEntryQuery = null;
        // Skips all UI work when the activity is no longer accessible.
        if (getWeakReferenceForActivity().isActivityAccessible()) {
            getWeakReferenceForActivity().get().hideKeyboard();

            getWeakReferenceForActivity().get().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Held final so the dismiss listener acts on the same layout decision that was
                    // made when the dialog was shown.
                    final boolean useTabletLayout = DeviceUtils.useTabletLayout();
                    // In tablet layout, local broadcasts close the missing-entry and change-entry
                    // dialog fragments, and the dismiss handler skips navigation.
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
                                    // In the phone layout only, finish the activity if the close
                                    // flag is set, otherwise return to the previous fragment.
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
        // Shows the error text without any dismiss action, leaving the form as typed so the user
        // can resend.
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
        // Cancels an unfinished query before destruction.
        if (mMissingEntryQuery != null) {
            mMissingEntryQuery.cancelQuery();
            mMissingEntryQuery = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onBackPressed() {
        // Pops this fragment when the base class does not consume back; the event is always
        // reported as handled.
        if (!super.onBackPressed()) {
            getFragmentManager().popBackStack();
        }
        return true;
    }
}
