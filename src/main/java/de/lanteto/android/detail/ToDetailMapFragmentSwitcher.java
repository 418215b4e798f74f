/*
 * Callback whose implementer switches the screen to the map fragment.
 */
package de.lanteto.android.detail;

public interface ToDetailMapFragmentSwitcher {
    public void switchToMapFragment();
}
