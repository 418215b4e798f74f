/*
 * Callback whose implementer switches the screen to the detail list fragment.
 */
package de.lanteto.android.detail;

public interface ToDetailListFragmentSwitcher {
    public void switchToDetailListFragment();
}
