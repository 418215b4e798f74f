/*
 * Renders the top row of a traffic detail list, showing a street name and a jam length in
 * kilometres. getView reuses a recycled view when one is passed. Otherwise it inflates the header
 * layout and stores a ViewHolder with its text views as the view's tag. It then fills both texts
 * from the two values captured at construction. The row reports a fixed view type, is not
 * clickable, ignores clicks and uses a fixed background colour.
 */
package de.lanteto.android.traffic.detail;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.detail.row.DetailRowInterface;
import de.lanteto.android.detail.row.DetailRowViewType;

/**
 * This class represents the header row. The traffic detail header row is displayed on the top of the list and contains
 * all information like street names
 */
public class DetailTrafficHeaderRow implements DetailRowInterface {
    /**
     * Street text, passed to setText as given.
     */
    private String mStreet;
    /**
     * Jam length; only positive values are shown, followed by the localized kilometre suffix.
     */
    private int mJamLength;

    /**
     * Constructor.
     *
     * @param street the street name, eg. "A6335"
     * @param jamLength the length of the jam, eg. "2"
     */
    public DetailTrafficHeaderRow(String street, int jamLength) {
        mStreet = street;
        mJamLength = jamLength;
    }

    /**
     * convertView is returned unchanged and stays null when no view was passed and the activity is
     * not accessible, since nothing is inflated in that case.
     */
    @Override
    public View getView(@NonNull BaseFragmentActivityWeakReference weakReference, View convertView,
            ViewGroup parent) {
        ViewHolder holder = null;

        if (null == convertView) {
            if (weakReference.isActivityAccessible()) {
                convertView = LayoutInflater.from(weakReference.get())
                        .inflate(R.layout.traffic_detail_view_header_row, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }
        } else {
            // A recycled view is expected to carry the ViewHolder set when a header row inflated
            // it.
            holder = (ViewHolder) convertView.getTag();
        }

        // holder is null only when inflation was skipped, and then no text is bound.
        if (null != holder) {
            if (null != holder.getStreetTextView()) {
                holder.getStreetTextView().setText(mStreet);
            }

            if (null != holder.getJamLengthTextView()) {
                // For example, a length of 2 yields "2 " followed by the kilometre string. Zero or
                // a negative length clears the text, so a recycled view does not keep an older
                // value.
                if (mJamLength > 0) {
                    holder.getJamLengthTextView().setText(
                            mJamLength + " " + weakReference.get().getString(R.string.traffic_detail_km)
                    );
                } else {
                    holder.getJamLengthTextView().setText(null);
                }
            }
        }

        return convertView;
    }

    @Override
    public DetailRowViewType getDetailRowViewType() {
        return DetailRowViewType.TRAFFIC_HEADER_ROW;
    }

    @Override
    public boolean isClickable() {
        return false;
    }

    @Override
    public void onItemClick(BaseFragmentActivityWeakReference weakReference) {
        // nothing to do here for traffic detail header cell
    }

    @Override
    public int getBackgroundColorResource() {
        return R.color.sysWhite;
    }

    /**
     * Looks up the two text views once at inflation so rebinding a recycled view needs no further
     * lookups. Either may be null if the layout lacks its id, which getView checks before use.
     */
    private static class ViewHolder {
        private TextView mStreetTextView;
        private TextView mJamLengthTextView;

        private ViewHolder(View contentView) {
            mStreetTextView = (TextView) contentView.findViewById(R.id.traffic_detail_view_header_row_street);
            mJamLengthTextView = (TextView) contentView.findViewById(R.id.traffic_detail_view_header_row_jam_length);
        }

        public TextView getStreetTextView() {
            return mStreetTextView;
        }

        public TextView getJamLengthTextView() {
            return mJamLengthTextView;
        }
    }
}
