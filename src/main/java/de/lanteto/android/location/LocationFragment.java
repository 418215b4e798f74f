/*
 * Lets the user enter a city, street and number, and resolves them to an address when the commit
 * button is pressed. Resolving goes through EnteredUserLocation. If it requires a new lookup, an
 * AddressQuery runs behind a cancelable progress dialog; otherwise the stored address is used
 * directly. Query callbacks are moved to the UI thread. Several matches open
 * AddressSelectionActivity for a result, while a single match is stored immediately. Both paths
 * end in storeAddressAndExit, which sets RESULT_OK and finishes the activity. A running query is
 * cancelled on progress-dialog cancel, on destroy and on state save; the save also marks the query
 * to be restarted.
 */
package de.lanteto.android.location;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.BaseFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import de.lanteto.android.R;
import de.lanteto.android.data.Address;
import de.lanteto.android.net.address.AddressQuery;
import de.lanteto.android.net.address.AddressQueryConfiguration;
import de.lanteto.android.net.address.OnAddressQueryFinishedListener;
import de.lanteto.android.suggest.SuggestManager;
import de.lanteto.android.utils.DialogUtils;

import java.util.ArrayList;

public class LocationFragment extends BaseFragment implements
        OnAddressQueryFinishedListener, OnClickListener,
        DialogInterface.OnCancelListener {

    /**
     * Saved-state key that is true when a query was cancelled during onSaveInstanceState and must
     * be rerun after recreation.
     */
    private static final String INSTANCE_BUNDLE_KEY_RESTART_QUERY = "restartQuery";

    /**
     * Optional argument: its text is shown as a short toast on first creation.
     */
    public static final String STARTING_DIALOG_MESSAGE_INTENT_PARAM = "startingDialogMessage";
    private static final String LOG_TAG = LocationFragment.class
            .getSimpleName();

    private Button mCommitButton;
    private AddressForm mAddressForm;

    private ProgressDialog mLoadingAnimation;
    private AddressQuery mAddressQuery;
    /**
     * Covers the case where the state was saved but the fragment was not recreated; onResume then
     * restarts the query.
     */
    private boolean mRestartQueryOnResume;

    /**
     * The bundle may be null; onActivityCreated checks for that before reading the toast message.
     */
    public static LocationFragment newInstance(Bundle bundle) {
        LocationFragment locationFragment = new LocationFragment();
        locationFragment.setArguments(bundle);

        return locationFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.location_fragment_layout,
                container, false);

        mAddressForm = (AddressForm) view
                .findViewById(R.id.location_fragment_address_form);

        mCommitButton = (Button) view
                .findViewById(R.id.location_selection_activity_commit_button);
        mCommitButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mLoadingAnimation = new ProgressDialog(getWeakReferenceForActivity()
                .get());
        mLoadingAnimation.setMessage(getString(R.string.progress_dialog_network));
        mLoadingAnimation.setCancelable(true);
        // A user cancel of the dialog reaches onCancel, which aborts the running query.
        mLoadingAnimation.setOnCancelListener(this);

        // The toast is shown only on first creation, not again after a rotation.
        if (savedInstanceState == null) {
            if (getArguments() != null) {
                String dialogMessage = getArguments().getString(
                        STARTING_DIALOG_MESSAGE_INTENT_PARAM, null);

                if (dialogMessage != null) {
                    DialogUtils.showShortToast(getWeakReferenceForActivity(),
                            dialogMessage);
                }
            }
        } else {
            if (savedInstanceState.getBoolean(INSTANCE_BUNDLE_KEY_RESTART_QUERY,
                    false)) {  
                // query was not finished before destroy or change of orientation
                onClick(null);
            }
        }
    }

    public void resolveAddress() {
        // Only true when the current location is not used and either no address is stored or a
        // field changed since the last setAddress; otherwise no network lookup is made.
        if (EnteredUserLocation.getInstance().getForceNewAddressResolveRequest()) {
            // Only one query runs at a time, so any earlier query is cancelled before being
            // replaced.
            if (mAddressQuery != null) {
                mAddressQuery.cancelQuery();
            }

            // The query starts even when the dialog cannot be shown because the activity is gone.
            if (getWeakReferenceForActivity().isActivityAccessible()) {
                mLoadingAnimation.show();
            }

            AddressQueryConfiguration config = new AddressQueryConfiguration(
                    EnteredUserLocation.getInstance().getCity(),
                    EnteredUserLocation.getInstance().getStreet(),
                    EnteredUserLocation.getInstance().getStreetNumber());
            mAddressQuery = new AddressQuery(config, this);

            mAddressQuery.start();
        } else {
            storeAddressAndExit();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result of AddressSelectionActivity; the request code is not checked. The chosen address
        // is already in EnteredUserLocation, so only finishing remains.
        if (Activity.RESULT_OK == resultCode) {
            storeAddressAndExit();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The query is cancelled here and replayed either by onActivityCreated after recreation or
        // by onResume.
        if (mAddressQuery != null) {
            mAddressQuery.cancelQuery();
            outState.putBoolean(INSTANCE_BUNDLE_KEY_RESTART_QUERY, true);
            mRestartQueryOnResume = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The activity returned without being recreated, so the cancelled query is started again.
        if (mRestartQueryOnResume) {
            // The flag is cleared first, so each saved state triggers exactly one restart.
            mRestartQueryOnResume = false;
            resolveAddress();
        }
    }

    private void storeAddressAndExit() {
        // Only a manually entered address is written back into the form and its city stored as a
        // suggestion; an address whose id equals "1" is not copied into the form.
        if (!EnteredUserLocation.getInstance().useCurrentLocation()
                && EnteredUserLocation.getInstance().getAddress() != null) {
            if (!"1".equals(EnteredUserLocation.getInstance().getAddress()
                    .getAddressId())) {
                mAddressForm.setAddress(EnteredUserLocation.getInstance()
                        .getAddress());
            }
            SuggestManager.getInstance().storeUserSuggest(
                    "city",
                    EnteredUserLocation.getInstance().getCity()); // city should be stored
        }

        if (getWeakReferenceForActivity().isActivityAccessible()) {
            getWeakReferenceForActivity().get().setActivityResult(
                    Activity.RESULT_OK);
            getWeakReferenceForActivity().get().finish();
        }
    }

    @Override
    public void onAddressQueryFinished(final ArrayList<Address> addresses) {
        // The callback may arrive off the UI thread, so all UI work is posted to it; if the
        // activity is gone, the result is dropped.
        if (getWeakReferenceForActivity().isActivityAccessible()) {
            getWeakReferenceForActivity().get().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mLoadingAnimation.dismiss();
                    mAddressQuery = null;

                    // For example, three matches open the selection list, while one match is
                    // stored and the activity finishes. The extra key must match the key
                    // AddressSelectionActivity reads.
                    if (addresses.size() > 1) {
                        if (getWeakReferenceForActivity().isActivityAccessible()) {
                            Intent intent = new Intent(
                                    getWeakReferenceForActivity().get(),
                                    AddressSelectionActivity.class);
                            intent.putParcelableArrayListExtra(
                                    "AddressSelectionActivity.INSTANCE_BUNDLE_KEY_ARRAY_LIST_ADDRESSES",
                                    addresses);
                            startActivityForResult(intent, 0);
                        }
                    } else {
                        EnteredUserLocation.getInstance().setAddress(
                                addresses.get(0));
                        storeAddressAndExit();
                    }
                }
            });
        }
    }

    @Override
    public void onAddressQueryError(final String errorMessage, int errorcode) {
        if (getWeakReferenceForActivity().isActivityAccessible()) {
            getWeakReferenceForActivity().get().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Clearing mAddressQuery means a later state save no longer marks a restart.
                    mLoadingAnimation.dismiss();
                    mAddressQuery = null;
                    DialogUtils.showDialog(getWeakReferenceForActivity(), null,
                            errorMessage);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        resolveAddress();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Runs when the progress dialog is cancelled; dropping the reference keeps
        // onSaveInstanceState from scheduling a restart.
        if (mAddressQuery != null) {
            mAddressQuery.cancelQuery();
            mAddressQuery = null;
        }
    }

    @Override
    public void onDestroy() {
        if (mAddressQuery != null) { // must cancel an address query before activity is destroyed
            mAddressQuery.cancelQuery();
            mAddressQuery = null;
        }
        // The dialog is dismissed so it does not outlive the activity window.
        if (mLoadingAnimation != null) {
            mLoadingAnimation.dismiss();
        }
        super.onDestroy();
    }
}
