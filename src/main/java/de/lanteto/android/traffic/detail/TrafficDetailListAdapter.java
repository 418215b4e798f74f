/*
 * Builds the rows of the traffic detail list from one Traffic item. generateItemList appends to
 * the base adapter's mRows in a fixed order: a header with street and jam length, the segment
 * name, the message, then a trend line. Each appears only when its data is present, and each is
 * preceded by a gap row. A final gap row closes the list.
 */
package de.lanteto.android.traffic.detail;

import android.annotation.SuppressLint;

import de.lanteto.android.R;
import de.lanteto.android.data.searchresult.SearchResultItem;
import de.lanteto.android.data.traffic.Traffic;
import de.lanteto.android.detail.BaseDetailListAdapter;
import de.lanteto.android.detail.row.DetailGapRow;
import de.lanteto.android.detail.row.DetailSimpleTextRow;
import de.lanteto.android.net.search.SearchQueryConfiguration;
import de.lanteto.android.utils.StringUtils;

/**
 * Adapter for detail view of Traffic view.
 */
@SuppressLint("SimpleDateFormat")
public class TrafficDetailListAdapter extends BaseDetailListAdapter {
    /**
     * Constructor.
     *
     * @param baseDetailListFragment the fragment the adapter operates in
     * @param trafficInfo the traffic info result which gets displayed by the fragment and that's result feeds the
     *            adapter
     */
    public TrafficDetailListAdapter(TrafficDetailListFragment baseDetailListFragment, Traffic trafficInfo,
                                    SearchQueryConfiguration queryConfiguration) {
        super(baseDetailListFragment, trafficInfo, false, queryConfiguration, false);
    }

    @Override
    protected void generateItemList(SearchResultItem searchResultItem) {
        // The cast requires the item to be a Traffic instance; any other type throws
        // ClassCastException.
        Traffic traffic = (Traffic) searchResultItem;

        // The header appears when the street is non-empty or the jam length is positive. A jam of
        // 3 with no street still gets a header, showing only the length.
        if (!StringUtils.isNullOrEmpty(traffic.getStreet(), true) || traffic.getJamLength() > 0) {
            mRows.add(new DetailGapRow());
            mRows.add(new DetailTrafficHeaderRow(traffic.getStreet(), traffic.getJamLength()));
        }

        if (!StringUtils.isNullOrEmpty(traffic.getSegmentName(), true)) {
            mRows.add(new DetailGapRow());
            mRows.add(new DetailSimpleTextRow(traffic.getSegmentName()));
        }

        if (!StringUtils.isNullOrEmpty(traffic.getMessage(), true)) {
            mRows.add(new DetailGapRow());
            mRows.add(new DetailSimpleTextRow(traffic.getMessage()));
        }

        // add the trend of the traffic jam
        if (!StringUtils.isNullOrEmpty(traffic.getTrend(), true)) {
            // The gap row is added for any non-empty trend, even one matching none of the three
            // known values; that gap then has no text row after it.
            mRows.add(new DetailGapRow());
            if (traffic.getTrend().equalsIgnoreCase("increasing")) {
                mRows.add(new DetailSimpleTextRow(R.string.traffic_detail_trend_increasing));
            } else if (traffic.getTrend().equalsIgnoreCase("decreasing")) {
                mRows.add(new DetailSimpleTextRow(R.string.traffic_detail_trend_decreasing));
            } else if (traffic.getTrend().equalsIgnoreCase("unchanged") && traffic.getJamLength() > 0) {
                mRows.add(new DetailSimpleTextRow(R.string.traffic_detail_trend_unchanged));
            }
        }

        // The trailing gap row is always added, so an item with no data still yields one row.
        mRows.add(new DetailGapRow());
    }
}
