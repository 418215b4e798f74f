/*
 * Callback pair for the coordinate lookup: a list of found addresses, or an error message with
 * code.
 */
package de.lanteto.android.net.address;

import de.lanteto.android.data.Address;

import java.util.ArrayList;

public interface OnAddressByGeoQueryFinishedListener {

    void onAddressQueryFinished(ArrayList<Address> foundAddresses);

    void onAddressQueryError(String errorMessage, int errorCode);
}
