/*
 * Contract for every suggest list row: build its own view, report its view type ordinal, and react
 * to a click.
 */
package de.lanteto.android.suggest;

import android.view.View;

import de.lanteto.android.app.BaseFragmentActivityWeakReference;

public interface SuggestAdapterItemInterface {

    View getView(BaseFragmentActivityWeakReference mBaseFragmentActivityWeakReference, View convertView);

    int getViewType();

    void onItemClick(BaseFragmentActivityWeakReference mBaseFragmentActivityWeakReference);
}
