/*
 * Builds a static, non-clickable footnote row for the detail list. It inflates a single text
 * layout and puts an asterisk and spaces in front of the ratings info string.
 */
package de.lanteto.android.detail.row;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;

public class DetailRatingsInfoRow implements DetailRowInterface {

    @Override
    public View getView(@NonNull final BaseFragmentActivityWeakReference baseFragmentActivityWeakReference, View convertView, ViewGroup parent) {

        // Inflation and text setup happen only for a fresh view, and a recycled view is returned
        // as it is. When no view is given and the activity is unreachable, the method returns
        // null.
        if (convertView == null && baseFragmentActivityWeakReference.isActivityAccessible()){
            convertView = LayoutInflater.from(baseFragmentActivityWeakReference.get()).inflate(R.layout.detail_view_ratings_info_row, null);

            TextView infoRatingsTextView = (TextView) convertView.findViewById(R.id.detail_view_ratings_info_textview);
            infoRatingsTextView.setText("*    " + baseFragmentActivityWeakReference.get().getResources().getString(R.string.detail_view_ratings_info));

        }

        return convertView;
    }

    @Override
    public DetailRowViewType getDetailRowViewType() {
        return DetailRowViewType.RATINGS_INFO_ROW;
    }

    @Override
    public boolean isClickable() {
        return false;
    }

    @Override
    public void onItemClick(final BaseFragmentActivityWeakReference baseFragmentActivityWeakReference) {
        // nothing to do here
    }

    @Override
    public int getBackgroundColorResource() {
        return R.color.sysWhite;
    }

}
