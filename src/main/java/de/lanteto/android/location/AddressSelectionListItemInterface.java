/*
 * Implemented by list entries to report the AddressSelectionAdapter.ItemViewType they are shown
 * as.
 */
package de.lanteto.android.location;

public interface AddressSelectionListItemInterface {

    public AddressSelectionAdapter.ItemViewType getViewType();
}
