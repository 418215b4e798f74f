package de.lanteto.android.location;

import android.content.BroadcastReceiver;
import android.os.Bundle;

import de.lanteto.android.R;
import de.lanteto.android.app.activities.base.BaseFragmentActivity;
import de.lanteto.android.data.Address;

import java.util.ArrayList;

/**
 * This activity shows a {@link de.lanteto.android.location.AddressSelectionFragment} instance using the layout
 *  {@link de.lanteto.android.R.layout#address_selection_activity}. The list of addresses that are shown in the {@link de.lanteto.android.location.AddressSelectionFragment}
 * instance are passed to this Activity via extras bundle with the key {@link de.lanteto.android.location.AddressSelectionActivity#INSTANCE_BUNDLE_KEY_ARRAY_LIST_ADDRESSES}. Additionally,
 * its extras need to contain the broadcast action that is passed on to the fragment. The
 * parameter key for that is {@link de.lanteto.android.location.AddressSelectionActivity#INTENT_PARAM_ADDRESS_SELECTED_BROADCAST_ACTION}.
 */
public class AddressSelectionActivity extends BaseFragmentActivity {
    public static final String INTENT_PARAM_ADDRESS_SELECTED_BROADCAST_ACTION = "AddressSelectionActivity.INTENT_PARAM_ADDRESS_SELECTED_BROADCAST_ACTION";
    public static final String INSTANCE_BUNDLE_KEY_ARRAY_LIST_ADDRESSES = "AddressSelectionActivity.INSTANCE_BUNDLE_KEY_ARRAY_LIST_ADDRESSES";
    private BroadcastReceiver mOnAddressSelectedBroadcastReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.address_selection_activity);

        // On recreation the fragment manager restores the fragment, so it is only added on a fresh
        // start.
        if (savedInstanceState == null) {
            // The extras must be present; a missing address list reaches the fragment as null.
            Bundle b = getIntent().getExtras();
            ArrayList<Address> addressList = b.getParcelableArrayList(INSTANCE_BUNDLE_KEY_ARRAY_LIST_ADDRESSES);
            AddressSelectionFragment f = AddressSelectionFragment.newInstance(addressList, b.getString(INTENT_PARAM_ADDRESS_SELECTED_BROADCAST_ACTION));
            // replace leaves at most one fragment in the container.
            getSupportFragmentManager().beginTransaction().replace(R.id.address_selection_activity_fragment_container_linear_layout, f).commit();
        }
    }
}
