/*
 * Builds the ordered list of detail rows for one event at one event location. The constructor
 * fills mRows from the location item and the chosen event, then notifies the list so the rows
 * appear. The SearchResultItem overload from the base adapter is left empty because these rows
 * need both objects. Row order is fixed: map window or gap, header, opening hours, address, phone,
 * homepage, description, the movie-only rows, and a closing gap.
 */
package de.lanteto.android.events.detail;

import de.lanteto.android.data.events.EventItemAbstract;
import de.lanteto.android.data.events.EventItemMovie;
import de.lanteto.android.data.events.EventLocationItem;
import de.lanteto.android.data.searchresult.SearchResultItem;
import de.lanteto.android.detail.BaseDetailListAdapter;
import de.lanteto.android.detail.BaseDetailListFragment;
import de.lanteto.android.detail.ToDetailMapFragmentSwitcher;
import de.lanteto.android.detail.row.DetailGapRow;
import de.lanteto.android.detail.row.DetailMapWindowRow;
import de.lanteto.android.events.detail.row.EventDetailDescriptionRow;
import de.lanteto.android.events.detail.row.EventDetailHeaderRow;
import de.lanteto.android.events.detail.row.EventDetailHomePageRow;
import de.lanteto.android.events.detail.row.EventDetailLocationAddressRow;
import de.lanteto.android.events.detail.row.EventDetailMovieActorsRow;
import de.lanteto.android.events.detail.row.EventDetailMovieDirectorsRow;
import de.lanteto.android.events.detail.row.EventDetailMovieLengthRow;
import de.lanteto.android.events.detail.row.EventDetailMoviePublicationRow;
import de.lanteto.android.events.detail.row.EventDetailMovieScriptRow;
import de.lanteto.android.events.detail.row.EventDetailPhoneNumberRow;
import de.lanteto.android.events.detail.row.EventDetailRegularOpeningHoursRow;
import de.lanteto.android.utils.DeviceUtils;

public class EventDetailListAdapter extends BaseDetailListAdapter
{
    private static final String LOG_TAG = EventDetailListAdapter.class.getSimpleName();

    public EventDetailListAdapter(BaseDetailListFragment detailListFragment, EventLocationItem eventLocationItem, EventItemAbstract abstractEventItem)
    {
        super(detailListFragment);
        generateItemList(eventLocationItem, abstractEventItem);
        notifyDataSetChanged();
    }

    /**
     * Does nothing; this adapter fills its rows only through the two-argument overload called from
     * the constructor.
     */
    @Override
    protected void generateItemList(SearchResultItem item)
    {
    }

    public void generateItemList(EventLocationItem eventLocationItem, EventItemAbstract abstractEventItem)
    {
        // On tablets no top row is added. On phones the first row is either the map window or a
        // spacer sized by DETAIL_OPTIONS_VIEW_HEIGHT.
        if(!DeviceUtils.useTabletLayout())
        {
            // The map window needs both Google Play services and a location that can be shown on a
            // map.
            if(DeviceUtils.isGooglePlayServiceAvailable() && eventLocationItem.isShowableInMap())
            {
                mRows.add(new DetailMapWindowRow());
            }
            else
            {
                mRows.add(new DetailGapRow(DetailGapRow.DetailGapRowHeight.DETAIL_OPTIONS_VIEW_HEIGHT));
            }
        }

        mRows.add(new EventDetailHeaderRow(abstractEventItem));

        mRows.add(new EventDetailRegularOpeningHoursRow(eventLocationItem));

        // The address row gets the hosting activity as a map switcher only if the fragment exists,
        // its activity is still accessible and it implements ToDetailMapFragmentSwitcher;
        // otherwise it gets null.
        ToDetailMapFragmentSwitcher mapSwitcher = null;
        if((mDetailListFragment != null) && (mDetailListFragment.getWeakReferenceForActivity().isActivityAccessible()) && (mDetailListFragment.getWeakReferenceForActivity().get() instanceof ToDetailMapFragmentSwitcher))
        {
            mapSwitcher = (ToDetailMapFragmentSwitcher)mDetailListFragment.getWeakReferenceForActivity().get();
        }
        mRows.add(new EventDetailLocationAddressRow(mapSwitcher, eventLocationItem));
        mRows.add(new EventDetailPhoneNumberRow(eventLocationItem));
        // Movies skip the homepage row and instead get the five movie-specific rows after the
        // description.
        if(!(abstractEventItem instanceof EventItemMovie))
        {
            mRows.add(new EventDetailHomePageRow(eventLocationItem));
        }
        mRows.add(new EventDetailDescriptionRow(abstractEventItem));

        if(abstractEventItem instanceof EventItemMovie)
        {
            mRows.add(new EventDetailMovieLengthRow((EventItemMovie)abstractEventItem));
            mRows.add(new EventDetailMovieActorsRow((EventItemMovie)abstractEventItem));
            mRows.add(new EventDetailMovieDirectorsRow((EventItemMovie)abstractEventItem));
            mRows.add(new EventDetailMovieScriptRow((EventItemMovie)abstractEventItem));
            mRows.add(new EventDetailMoviePublicationRow((EventItemMovie)abstractEventItem));
        }

        // A gap of default height closes the list.
        mRows.add(new DetailGapRow());
    }
}
