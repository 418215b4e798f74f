/*
 * One search-word suggestion row. It holds the word and shows it in the primary text of the
 * suggest item layout with the search-word background. It also returns the word from toString,
 * which the adapter's filter and SuggestManager use for matching.
 */
package de.lanteto.android.suggest;

import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;

public class SuggestDataItemSearchWord extends SuggestDataItemAbstract {

    private String mSearchWordSuggest;

    public SuggestDataItemSearchWord(String searchWordSuggest) {
        this.mSearchWordSuggest = searchWordSuggest;
    }

    @Override
    public View getView(@NonNull BaseFragmentActivityWeakReference mBaseFragmentActivityWeakReference, View convertView) {
        // Inflates only when no view is reused and the activity is accessible; otherwise an
        // existing view is simply rebound.
        if (null == convertView && mBaseFragmentActivityWeakReference.isActivityAccessible()) {
            convertView = LayoutInflater.from(mBaseFragmentActivityWeakReference.get()).inflate(
                    R.layout.suggest_item_view_layout, null);
        }

        if (null != convertView) {
            // The colour lookup needs a context, so it is skipped when the activity is gone, while
            // the text is still set.
            if (mBaseFragmentActivityWeakReference.isActivityAccessible()) {
                convertView.setBackgroundColor(ContextCompat.getColor(mBaseFragmentActivityWeakReference.get(), R.color.suggest_item_background_color_searchword));
            }

            TextView text = (TextView) convertView.findViewById(R.id.suggest_item_view_layout_primary_text);
            text.setText(mSearchWordSuggest);
        }

        return convertView;
    }

    @Override
    public int getViewType() {
        return SuggestAdapter.SuggestAdapterItemType.TYPE_WORD_SUGGEST.ordinal();
    }

    @Override
    public String toString() {
        // This is the matching key: the filter compares its lowercased prefix and SuggestManager
        // compares it for duplicates.
        return mSearchWordSuggest;
    }

    @Override
    public void onItemClick(BaseFragmentActivityWeakReference mBaseFragmentActivityWeakReference) {
        // do nothing
    }

}
