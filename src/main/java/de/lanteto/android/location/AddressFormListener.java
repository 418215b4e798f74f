/*
 * Callback for an address form's editing start and its location changes.
 */
package de.lanteto.android.location;

public interface AddressFormListener {
    void onAddressFormLocationDidChange();
    void onAddressFormUserStartedEditingLocation();
}
