/*
 * Single-method callback for hearing that some content has changed.
 */
package de.lanteto.android.searchresult;

public interface ContentChangedObserver {
    void onContentChanged();
}
