/*
 * Wraps one Traffic object as a selectable list row and binds its street, segment or message, jam
 * length and trend icon into an inflated row layout. A ViewHolder stored as the view's tag lets
 * recycled views skip the child lookups, and the padding methods read values from that holder. The
 * same Traffic object serves as the row's map item, and each row object keeps its own selection
 * flag.
 */
package de.lanteto.android.traffic;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.app.fragments.map.MapFragmentItemInterface;
import de.lanteto.android.data.traffic.Traffic;
import de.lanteto.android.result.ResultListAdapter;
import de.lanteto.android.searchresult.SelectableSearchResultListItemInterface;

public class TrafficSearchResultListItem implements SelectableSearchResultListItemInterface {
    private final Traffic mTraffic;
    /**
     * Held per row object; the adapter reuses row objects across rebuilds, so the flag persists
     * while the item stays in the results.
     */
    private boolean mSelected = false;
    
    public TrafficSearchResultListItem(Traffic traffic) {
        mTraffic = traffic;
    }

    /* (non-Javadoc)
     * @see de.lanteto.android.searchresult.ResultListItemInterface#getView(de.lanteto.android.app.BaseFragmentActivityWeakReference, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(@NonNull BaseFragmentActivityWeakReference activityWeakReference, View convertView, ViewGroup parent) {
        // Stays null when no view exists and the activity is not accessible; then nothing is bound
        // and a null view is returned.
        ViewHolder holder = null;
        if (convertView == null) {
            if (activityWeakReference.isActivityAccessible()) {
                LayoutInflater inflater = LayoutInflater.from(activityWeakReference.get());
                convertView = inflater.inflate(R.layout.result_list_item_traffic, null);
                // Creates a ViewHolder and store references to the child views
                holder = new ViewHolder(convertView);
                // Stores the holder as the tag, so a recycled convertView yields it through
                // getTag.
                convertView.setTag(holder);
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (holder != null) {
            holder.getStreetTextView().setText(mTraffic.getStreet());
            // Falls back to the message when the segment name is null or empty.
            if (mTraffic.getSegmentName() != null && mTraffic.getSegmentName().length() > 0) {
                holder.getSegmentNameTextView().setText(mTraffic.getSegmentName());
            } else {
                holder.getSegmentNameTextView().setText(mTraffic.getMessage());
            }

            // length
            if (mTraffic.getJamLength() > 0) {
                // The length is appended with a " km" suffix; a jam length of 3 shows "3 km".
                holder.getLengthTextView().setText(mTraffic.getJamLength() + " km");
            } else {
                // Cleared explicitly because a recycled view may still show another row's length.
                holder.getLengthTextView().setText("");
            }

            // trend
            if (mTraffic.getTrend().equalsIgnoreCase("increasing")) {
                // The trend is matched ignoring case, so "Increasing" also shows the up arrow.
                holder.getTrendImageView().setImageResource(R.drawable.red_arrow_up);
            } else if (mTraffic.getTrend().equalsIgnoreCase("decreasing")) {
                holder.getTrendImageView().setImageResource(R.drawable.green_arrow_down);
            } else {
                // length
                if (mTraffic.getJamLength() > 0) {
                    // A trend that is neither increasing nor decreasing shows a yellow arrow when
                    // there is a jam, for example "stable" with length 2. With no jam length it
                    // shows the danger icon.
                    holder.getTrendImageView().setImageResource(R.drawable.yellow_arrow);
                } else {
                    holder.getTrendImageView().setImageResource(R.drawable.other_danger);
                }
            }
        }
        return convertView;
    }

    @Override
    public ResultListAdapter.ItemViewType getViewType() {
        return ResultListAdapter.ItemViewType.TRAFFIC;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    public Traffic getTraffic() {
        return mTraffic;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * de.lanteto.android.searchresult.ResultListItemInterface#getDefaultPaddingLeft
     * (android.view.View)
     */
    @Override
    public int getDefaultPaddingLeft(View view) {
        // Requires a view built by getView, since the holder is read from the view's tag.
        return ((ViewHolder) view.getTag()).getContentViewPaddingLeft();
    }

    /*
     * (non-Javadoc)
     * 
     * @see de.lanteto.android.searchresult.ResultListItemInterface#
     * getDefaultPaddingRight(android.view.View)
     */
    @Override
    public int getDefaultPaddingRight(View view) {
        return ((ViewHolder) view.getTag()).getContentViewPaddingRight();
    }

    /*
    * (non-Javadoc)
    *
    * @see de.lanteto.android.searchresult.ResultListItemInterface#setSelected(boolean)
    */
    @Override
    public void setSelected(boolean select) {
        mSelected = select;
    }

    /*
     * (non-Javadoc)
     *
     * @see de.lanteto.android.searchresult.ResultListItemInterface#isSelected()
     */
    @Override
    public boolean isSelected() {
        return mSelected;
    }

    @Override
    public MapFragmentItemInterface getAssociatedMapItem() {
        // The Traffic object itself is the map item, so the list and the map refer to the same
        // data.
        return getTraffic();
    }

    /**
     * Caches the child views and the paddings of one inflated row, so binding does no repeated
     * findViewById.
     */
    private static class ViewHolder {
        private final ImageView mTrendImageView;
        private final TextView mStreetTextView;
        private final TextView mLengthTextView;
        private final TextView mSegmentNameTextView;
        private final int mContentViewPaddingLeft, mContentViewPaddingRight;

        /**
         * @param contentView traffic list item view
         */
        private ViewHolder(View contentView) {
            mTrendImageView = (ImageView) contentView.findViewById(R.id.result_list_item_traffic_trend_image_view);
            mStreetTextView = (TextView) contentView.findViewById(R.id.result_list_item_traffic_street_text_view);
            mLengthTextView = (TextView) contentView.findViewById(R.id.result_list_item_traffic_length_text_view);
            mSegmentNameTextView = (TextView) contentView.findViewById(R.id.result_list_item_traffic_segment_name_text_view);
            // Records the row's padding as inflated, so the padding getters return the values the
            // row was created with.
            mContentViewPaddingLeft = contentView.getPaddingLeft();
            mContentViewPaddingRight = contentView.getPaddingRight();
        }

        /**
         * @return the trend image view
         */
        public ImageView getTrendImageView() {
            return mTrendImageView;
        }


        /**
         * @return {@link TextView}
         */
        public TextView getStreetTextView() {
            return mStreetTextView;
        }


        /**
         * @return {@link TextView}
         */
        public TextView getLengthTextView() {
            return mLengthTextView;
        }


        /**
         * @return {@link TextView}
         */
        public TextView getSegmentNameTextView() {
            return mSegmentNameTextView;
        }


        /**
         * @return int
         */
        public int getContentViewPaddingLeft() {
            return mContentViewPaddingLeft;
        }


        /**
         * @return int
         */
        public int getContentViewPaddingRight() {
            return mContentViewPaddingRight;
        }
    }
}
