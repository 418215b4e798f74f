/*
 * Shows a list of candidate addresses and lets the user pick one, using the address list and an
 * optional broadcast action that newInstance stores in the fragment arguments and onCreate reads
 * back. A tap stores the chosen address in the EnteredUserLocation singleton and then closes the
 * host. Inside a dialog it closes by sending a local close broadcast; inside an activity it sets
 * RESULT_OK and finishes. When a broadcast action was supplied, the selected address is also sent
 * as a local broadcast under that action.
 */
package de.lanteto.android.location;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.BaseFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import de.lanteto.android.R;
import de.lanteto.android.app.LantetoApplication;
import de.lanteto.android.data.Address;

import java.util.ArrayList;

/**
 * Fragment for selecting an address. Displayed inside an
 * AddressSelectionActivity or in a Dialog inside an AddressSelectionDialogFragment .
 */
public class AddressSelectionFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Keys shared by the arguments bundle and the outgoing broadcast; receivers read the selected
     * address from the intent extra under INTENT_PARAM_ADDRESS.
     */
    public static final String INSTANCE_BUNDLE_KEY_ARRAY_LIST_ADDRESSES = "AddressSelectionFragment.INSTANCE_BUNDLE_KEY_ARRAY_LIST_ADDRESSES";
    public static final String INTENT_PARAM_ADDRESS                     = "AddressSelectionFragment.INTENT_PARAM_ADDRESS";
    public static final String INTENT_PARAM_ADDRESS_SELECTED_BROADCAST_ACTION = "AddressSelectionFragment.INTENT_PARAM_ADDRESS_SELECTED_BROADCAST_ACTION";

    /**
     * Filled in onCreate from the arguments and handed to the adapter as the list contents.
     */
    private ArrayList<Address> mAddresses;
    /**
     * Null means no broadcast is sent after a selection.
     */
    private String             mAddressSelectedBroadcastAction;

    /**
     * Factory method for the AddressSelectionFragment class.
     *
     * @param addresses All possible addresses which may be selected.
     * @param broadcastReceiverActionAddressSelected Broadcast action sent with the selected address, may be null.
     * @return An new instance of the AddressSelectionFragment class.
     */
    public static AddressSelectionFragment newInstance(final ArrayList<Address> addresses, final String broadcastReceiverActionAddressSelected) {
        AddressSelectionFragment f = new AddressSelectionFragment();

        // Both values travel in the fragment arguments rather than in fields, so they are still
        // available when the framework recreates the fragment.
        Bundle args = new Bundle();
        args.putParcelableArrayList(INSTANCE_BUNDLE_KEY_ARRAY_LIST_ADDRESSES, addresses);
        args.putString(INTENT_PARAM_ADDRESS_SELECTED_BROADCAST_ACTION, broadcastReceiverActionAddressSelected);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Precondition: the fragment was created through newInstance; otherwise getArguments()
        // returns null and this line throws.
        mAddresses = getArguments().getParcelableArrayList(INSTANCE_BUNDLE_KEY_ARRAY_LIST_ADDRESSES);
        mAddressSelectedBroadcastAction = getArguments().getString(INTENT_PARAM_ADDRESS_SELECTED_BROADCAST_ACTION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.address_selection_fragment, container, false);

        ListView listView = (ListView) view.findViewById(R.id.address_selection_fragment_list);
        // The adapter and click listener are attached only while the activity is reachable;
        // otherwise the list stays empty and taps do nothing.
        if (getWeakReferenceForActivity().isActivityAccessible()) {
            AddressSelectionAdapter adapter = new AddressSelectionAdapter(getWeakReferenceForActivity());
            adapter.setAddresses(mAddresses);

            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
        }

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // setAddress also copies city, street and number, clears the forced-resolve flag and saves
        // the address.
        EnteredUserLocation.getInstance().setAddress((Address) parent.getAdapter().getItem(position));

        // The action string must match the one the hosting dialog fragment listens for, or the
        // dialog stays open.
        if(getHasDialogFragmentAsRoot()){
            Intent closeAddressSelectionIntent = new Intent();
            closeAddressSelectionIntent.setAction("AddressSelectionDialogFragment.ACTION_CLOSE_ADDRESS_SELECTION_DIALOG_FRAGMENT");
            LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).sendBroadcast(closeAddressSelectionIntent);
        } else if (getWeakReferenceForActivity().isActivityAccessible()){
            getWeakReferenceForActivity().get().setActivityResult(Activity.RESULT_OK, null);
            getWeakReferenceForActivity().get().finish();
        }
        // This broadcast is sent after the close request, so receivers get the address whether the
        // host was a dialog or an activity.
        if (mAddressSelectedBroadcastAction != null){
            Intent intent = new Intent();
            intent.setAction(mAddressSelectedBroadcastAction);
            intent.putExtra(INTENT_PARAM_ADDRESS, (Address) parent.getAdapter().getItem(position));
            LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).sendBroadcast(intent);
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.address_selection_dialog_fragment_title);
    }
}
