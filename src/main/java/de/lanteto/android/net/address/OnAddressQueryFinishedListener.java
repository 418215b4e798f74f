/*
 * Receives the address search result list, or the error message and code instead.
 */
package de.lanteto.android.net.address;

import de.lanteto.android.data.Address;

import java.util.ArrayList;

public interface OnAddressQueryFinishedListener {
    void onAddressQueryFinished(ArrayList<Address> foundAddresses);

    void onAddressQueryError(String errorMessage, int errorCode);
}
