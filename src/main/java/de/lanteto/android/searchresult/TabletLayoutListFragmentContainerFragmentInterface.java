/*
 * Callback for fragments becoming visible inside a list container.
 */
package de.lanteto.android.searchresult;

public interface TabletLayoutListFragmentContainerFragmentInterface {
    
    void onFragmentVisibleInListContainer();
}
