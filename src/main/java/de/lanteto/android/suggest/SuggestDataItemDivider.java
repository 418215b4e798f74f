/*
 * Separator row placed between matched words. It inflates the separator layout when no view is
 * reused and reports the divider view type.
 */
package de.lanteto.android.suggest;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;

public class SuggestDataItemDivider extends SuggestDataItemAbstract {

    @Override
    public View getView(@NonNull BaseFragmentActivityWeakReference mBaseFragmentActivityWeakReference, View convertView) {
        // A reused view is returned unchanged, since the adapter's view types ensure it is a
        // separator. Nothing is inflated when the activity is no longer accessible.
        if (null == convertView && mBaseFragmentActivityWeakReference.isActivityAccessible()) {
            convertView = LayoutInflater.from(mBaseFragmentActivityWeakReference.get()).inflate(
                    R.layout.suggest_item_seperator_layout, null);
        }
        return convertView;
    }

    @Override
    public int getViewType() {
        return SuggestAdapter.SuggestAdapterItemType.TYPE_DIVIDER.ordinal();
    }

    @Override
    public void onItemClick(BaseFragmentActivityWeakReference mBaseFragmentActivityWeakReference) {
        // divider has no onItemClick action, when item is clicked do nothing
    }

}
