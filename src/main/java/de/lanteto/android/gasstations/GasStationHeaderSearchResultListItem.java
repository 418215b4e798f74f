/*
 * Renders a non-clickable list row that shows one header text, which the gas-station adapter fills
 * with the human-readable fuel type above the station rows. getView inflates the header layout
 * only when no view is recycled. It caches the text view and the root view's padding in a
 * ViewHolder stored as the view's tag. The padding getters later read that tag back, so they only
 * work on views this class created.
 */
package de.lanteto.android.gasstations;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.app.fragments.map.MapFragmentItemInterface;
import de.lanteto.android.result.ResultListAdapter;
import de.lanteto.android.searchresult.ResultListItemInterface;

public class GasStationHeaderSearchResultListItem implements ResultListItemInterface {

    private String mHeaderText;

    public GasStationHeaderSearchResultListItem(String headerText) {
        mHeaderText = headerText;
    }

    @Override
    public View getView(@NonNull BaseFragmentActivityWeakReference baseFragmentActivityWeakReference, View convertView, ViewGroup parent) {
        // If no view is recycled and the activity is not accessible, holder stays null, nothing is
        // bound and null is returned as the row view.
        ViewHolder holder = null;
        if (convertView == null) {
            if (baseFragmentActivityWeakReference.isActivityAccessible()) {
                convertView = LayoutInflater.from(baseFragmentActivityWeakReference.get()).inflate(R.layout.result_list_item_gasstation_header, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (holder != null && holder.getHeaderTextView() != null) {
            holder.getHeaderTextView().setText(mHeaderText);
        }

        return convertView;
    }

    @Override
    public ResultListAdapter.ItemViewType getViewType() {
        return ResultListAdapter.ItemViewType.GAS_STATIONS_HEADER;
    }

    /**
     * Reports the header row as disabled so it is not treated as a selectable item.
     */
    @Override
    public boolean isEnabled() {
        return false;
    }

    /**
     * The tag is cast without a check, so the view must come from this class's getView; any other
     * view gives a ClassCastException or a NullPointerException.
     */
    @Override
    public int getDefaultPaddingLeft(View view) {
        return ((ViewHolder) view.getTag()).getContentViewPaddingLeft();
    }

    @Override
    public int getDefaultPaddingRight(View view) {
        return ((ViewHolder) view.getTag()).getContentViewPaddingRight();
    }

    private static class ViewHolder {

        private TextView mHeaderTextView;
        private final int mContentViewPaddingLeft;
        private final int mContentViewPaddingRight;

        private ViewHolder(View contentView) {
            mHeaderTextView = (TextView) contentView.findViewById(R.id.result_list_item_gasstation_header_fueltype);
            mContentViewPaddingLeft = contentView.getPaddingLeft();
            mContentViewPaddingRight = contentView.getPaddingRight();
        }

        public TextView getHeaderTextView() {
            return mHeaderTextView;
        }

        public int getContentViewPaddingLeft() {
            return mContentViewPaddingLeft;
        }

        public int getContentViewPaddingRight() {
            return mContentViewPaddingRight;
        }

    }


    /**
     * A header row has no map marker.
     */
    @Override
    public MapFragmentItemInterface getAssociatedMapItem() {
        return null;
    }

}
