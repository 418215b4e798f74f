/*
 * Builds the location block of an event detail screen as two text items: the location name in
 * bold, then a one- or two-line address assembled from street, number, addition, zip and city. The
 * row has no title. It is clickable only when the device and the location allow a map. A click
 * hands control to the map switcher, which opens the map fragment.
 */
package de.lanteto.android.events.detail.row;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.data.events.EventLocationItem;
import de.lanteto.android.detail.ToDetailMapFragmentSwitcher;
import de.lanteto.android.utils.DeviceUtils;
import de.lanteto.android.utils.StringUtils;

public class EventDetailLocationAddressRow extends EventDetailTextAbstractRow {

    private boolean mClickable = false;

    private ToDetailMapFragmentSwitcher mMapSwitcher = null;

    public EventDetailLocationAddressRow(ToDetailMapFragmentSwitcher mapSwitcher, EventLocationItem eventLocationItem) {

        mMapSwitcher = mapSwitcher;

        // Evaluated once at construction. Any false condition, including a null switcher or the
        // tablet layout, leaves the row non-clickable, so onItemClick is only reached with a
        // switcher present.
        mClickable = DeviceUtils.isGooglePlayServiceAvailable() &&
                eventLocationItem != null && eventLocationItem.isShowableInMap() &&
                mapSwitcher != null && !DeviceUtils.useTabletLayout();

        // The style resource makes the name render bold through the parent's setTextAppearance
        // branch.
        addItem(new EventDetailTextRow(null, eventLocationItem.getName(), R.style.LantetoFontDefault_Bold));

        StringBuffer sb = new StringBuffer();

        if (!StringUtils.isNullOrEmpty(eventLocationItem.getStreet(), true)) {
            sb.append(eventLocationItem.getStreet());

            // The number is appended only when positive, and the addition only after a number. For
            // example, "Hauptstr", 12, "a" gives "Hauptstr 12a", while "Hauptstr", 0, "a" gives
            // just "Hauptstr".
            if (eventLocationItem.getStreetNumber() > 0) {
                sb.append(" " + eventLocationItem.getStreetNumber());

                if (!StringUtils.isNullOrEmpty(eventLocationItem.getStreetNumberAddition(), true)) {
                    sb.append(eventLocationItem.getStreetNumberAddition());
                }
            }
        }

        boolean zipExists = (!StringUtils.isNullOrEmpty(eventLocationItem.getZip(), true));
        boolean cityExists = (!StringUtils.isNullOrEmpty(eventLocationItem.getCity(), true));

        // The line break is inserted only when a street part exists and something follows it. For
        // example, "Hauptstr 12a" plus zip "10115" and city "Berlin" gives "Hauptstr 12a\n10115
        // Berlin", and a city alone gives "Berlin".
        if((sb.length() > 0) && (zipExists || cityExists)) {
            sb.append("\n");
        }
        if (zipExists) {
            // The zip always carries a trailing space, even when no city follows.
            sb.append(eventLocationItem.getZip() + " ");
        }
        if (cityExists) {
            sb.append(eventLocationItem.getCity());
        }

        // This item is added even when the address string is empty, so the row always holds two
        // items.
        addItem(new EventDetailTextRow(null, sb.toString()));
    }

    @Override
    protected String getTitle() {
        return null;
    }

    @Override
    public void onItemClick(BaseFragmentActivityWeakReference baseFragmentActivityWeakReference) {
        mMapSwitcher.switchToMapFragment();
    }

    @Override
    public boolean isClickable() {
        return mClickable;
    }
}
