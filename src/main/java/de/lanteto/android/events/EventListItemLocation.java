/*
 * Header row naming an event location; EventListAdapter places it above that location's event
 * rows. The label is built once in the constructor, and getView only writes it into the inflated
 * location layout. The row is reported as disabled and has no map item. Its ViewHolder keeps the
 * inflated view's horizontal padding for the padding getters.
 */
package de.lanteto.android.events;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.app.fragments.map.MapFragmentItemInterface;
import de.lanteto.android.data.events.EventLocationItem;
import de.lanteto.android.result.ResultListAdapter;
import de.lanteto.android.searchresult.ResultListItemInterface;
import de.lanteto.android.utils.StringUtils;

public class EventListItemLocation
    implements ResultListItemInterface
{
    private EventLocationItem mEventLocationItem;
    private String mLabel;

    /**
     * Example: name "Hall" and city "Town" give "Hall in Town". If StringUtils judges the city
     * null or empty, the label is the name alone.
     */
    public EventListItemLocation(EventLocationItem eventLocationItem)
    {
        mEventLocationItem = eventLocationItem;

        mLabel = mEventLocationItem.getName();

        if(!StringUtils.isNullOrEmpty(mEventLocationItem.getCity(), true))
        {
            mLabel += " in " + mEventLocationItem.getCity();
        }
    }

    public EventLocationItem getEventLocationItem()
    {
        return mEventLocationItem;
    }

    @Override
    public View getView(@NonNull BaseFragmentActivityWeakReference baseFragmentActivityWeakReference, View convertView, ViewGroup parent)
    {
        // Same rule as the event rows: a view is inflated only when none is recycled and the
        // activity is reachable; otherwise null is returned.
        if (convertView == null && baseFragmentActivityWeakReference.isActivityAccessible())
        {
            convertView = LayoutInflater.from(baseFragmentActivityWeakReference.get()).inflate(R.layout.event_list_item_location, null);
            ViewHolder holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        if (convertView != null)
        {
            TextView locationTextView = (TextView) convertView.findViewById(R.id.event_list_item_location_name_text_view);
            locationTextView.setText(mLabel);
        }

        return convertView;
    }

    @Override
    public ResultListAdapter.ItemViewType getViewType()
    {
        return ResultListAdapter.ItemViewType.EVENT_LIST_ITEM_LOCATION;
    }

    @Override
    public boolean isEnabled()
    {
        // The header is reported as disabled, and EventListFragment's onClickedItem also ignores
        // this view type.
        return false;
    }

    @Override
    public int getDefaultPaddingLeft(View view) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        return viewHolder.getContentViewPaddingLeft();
    }

    @Override
    public int getDefaultPaddingRight(View view) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        return viewHolder.getContentViewPaddingRight();
    }

    @Override
    public MapFragmentItemInterface getAssociatedMapItem()
    {
        // The header has no map marker of its own; the event rows below it return the location
        // from getAssociatedMapItem instead.
        return null;
    }

    private static class ViewHolder
    {
        private int mContentViewPaddingLeft = 0;
        private int mContentViewPaddingRight = 0;

        private ViewHolder(View view)
        {
            // A null view leaves both paddings at 0.
            if (view != null) {
                mContentViewPaddingLeft = view.getPaddingLeft();
                mContentViewPaddingRight = view.getPaddingRight();
            }
        }

        public int getContentViewPaddingLeft()
        {
            return this.mContentViewPaddingLeft;
        }

        public int getContentViewPaddingRight()
        {
            return this.mContentViewPaddingRight;
        }
    }
}
