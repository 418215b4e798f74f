/*
 * Builds the ordered rows of the gas station detail list into mRows: an optional top map or gap,
 * the address, the primary phone, the fuel price block, opening hours, 24h service, payment cards,
 * further phone numbers, contact cost notes and a price source note. Phone numbers that carry an
 * info text are collected first. Each one's 1-based position in that list links its phone row to
 * its cost note row, and the size of the list sets the asterisk marker used by the price header
 * and the source note.
 */
package de.lanteto.android.gasstations.detail;

import de.lanteto.android.R;
import de.lanteto.android.app.LantetoApplication;
import de.lanteto.android.data.gasstations.GasStation;
import de.lanteto.android.data.searchresult.SearchResultItem;
import de.lanteto.android.data.searchresult.SearchResultItemEntry;
import de.lanteto.android.detail.BaseDetailListAdapter;
import de.lanteto.android.detail.ToDetailMapFragmentSwitcher;
import de.lanteto.android.detail.row.DetailAddressRow;
import de.lanteto.android.detail.row.DetailContactCostsRow;
import de.lanteto.android.detail.row.DetailDateLastChangeRow;
import de.lanteto.android.detail.row.DetailGapRow;
import de.lanteto.android.detail.row.DetailHeaderRow;
import de.lanteto.android.detail.row.DetailMapWindowRow;
import de.lanteto.android.detail.row.DetailOpeningHoursRow;
import de.lanteto.android.detail.row.DetailPhoneRow;
import de.lanteto.android.detail.row.DetailSeparatorRow;
import de.lanteto.android.detail.row.DetailSimpleTextRow;
import de.lanteto.android.gasstations.detail.row.GasStationDetailRowFuelPrice;
import de.lanteto.android.gasstations.detail.row.GasStationDetailRowMTSKFeedbackButton;
import de.lanteto.android.net.search.SearchQueryConfiguration;
import de.lanteto.android.utils.DeviceUtils;
import de.lanteto.android.utils.StringUtils;

import java.util.ArrayList;

/**
 * gas station detail view.
 */
public class GasStationDetailListAdapter extends BaseDetailListAdapter {

    public GasStationDetailListAdapter(GasStationDetailListFragment detailListFragment, GasStation entry, SearchQueryConfiguration queryConfiguration) {
        super(detailListFragment, entry, false, queryConfiguration, false);
    }

    @Override
    protected void generateItemList(SearchResultItem entry) {

        GasStation gasStationEntry = (GasStation) entry;

        // Keeps only numbers with a non-null info, in their original order; indexOf on this list
        // plus one gives a note number, or 0 for a number without info.
        ArrayList<SearchResultItemEntry.EntryPhoneNumber> filteredPhoneNumbers = new ArrayList<>();
        if (gasStationEntry.getPhoneNumbers() != null) {
            for (SearchResultItemEntry.EntryPhoneNumber phoneNumber : gasStationEntry.getPhoneNumbers()) {
                if (phoneNumber.info != null) {
                    filteredPhoneNumbers.add(phoneNumber);
                }
            }
        }
        // On the tablet layout no top row is added. Otherwise the map window appears only when
        // Play Services are available and the entry can be shown on a map. In every other case a
        // gap of the detail options height takes its place.
        if (!DeviceUtils.useTabletLayout()) {
            if (DeviceUtils.isGooglePlayServiceAvailable()) {
                if (!entry.isShowableInMap()) {
                    mRows.add(new DetailGapRow(DetailGapRow.DetailGapRowHeight.DETAIL_OPTIONS_VIEW_HEIGHT));
                } else {
                    mRows.add(new DetailMapWindowRow());
                }
            } else {
                mRows.add(new DetailGapRow(DetailGapRow.DetailGapRowHeight.DETAIL_OPTIONS_VIEW_HEIGHT));
            }
        }

        mRows.add(new DetailGapRow());

        if (null != gasStationEntry.getName()) {
            ToDetailMapFragmentSwitcher mapSwitcher = null;
            // The activity is passed as map switcher only when it is still accessible and
            // implements the interface; otherwise the address row gets null.
            if (mDetailListFragment!= null && mDetailListFragment.getWeakReferenceForActivity().isActivityAccessible() && mDetailListFragment.getWeakReferenceForActivity().get() instanceof ToDetailMapFragmentSwitcher) {

                mapSwitcher = (ToDetailMapFragmentSwitcher)mDetailListFragment.getWeakReferenceForActivity().get();

            }
            mRows.add(new DetailAddressRow(mapSwitcher, gasStationEntry.getName(), gasStationEntry.getAddress(), gasStationEntry.isShowableInMap()));
        }
        mRows.add(new DetailGapRow());

        mRows.add(new DetailSeparatorRow());
        mRows.add(new DetailGapRow(DetailGapRow.DetailGapRowHeight.SMALL_GAP));

        SearchResultItemEntry.EntryPhoneNumber primaryPhoneNumber = gasStationEntry.getPrimaryPhoneNumber();
        if (null != primaryPhoneNumber) {
            mRows.add(new DetailGapRow(DetailGapRow.DetailGapRowHeight.SMALL_GAP));
            // Example: if the primary number is second among numbers with info, its note number is
            // 2; if it has no info, indexOf gives -1 and the number becomes 0.
            mRows.add(new DetailPhoneRow(mDetailListFragment, gasStationEntry.getEntryId(), primaryPhoneNumber, filteredPhoneNumbers.indexOf(primaryPhoneNumber) + 1, "gas_station/result_list/detail"));
        }

        StringBuffer mtskSourceAsterisksStringBuffer = null;
        if (gasStationEntry.getPrices() != null && !gasStationEntry.getPrices().isEmpty()) {
            mtskSourceAsterisksStringBuffer = new StringBuffer();
            // The loop uses <= and so runs size + 1 times. With two info numbers this gives "***",
            // one mark beyond the notes 1 and 2 used for phone costs.
            for (int tempIndex = 0; tempIndex <= filteredPhoneNumbers.size(); tempIndex++) {
                mtskSourceAsterisksStringBuffer.append("*");
            }

            mRows.add(new DetailGapRow());
            // The asterisk marker is filled into the price list title through String.format.
            mRows.add(new DetailHeaderRow(String.format(LantetoApplication.getComponent().context().getApplicationContext().getString(R.string.gas_station_detail_title_price_list), mtskSourceAsterisksStringBuffer.toString())));
            mRows.add(new GasStationDetailRowFuelPrice(gasStationEntry));
            if (null != gasStationEntry.getLastPriceUpdatedDate()) {
                mRows.add(new DetailDateLastChangeRow(gasStationEntry.getLastPriceUpdatedDate(), true, null, false));
            }
            // The feedback button is added only when the form URL is not null or empty; the second
            // argument of isNullOrEmpty is passed as true.
            if (!StringUtils.isNullOrEmpty(gasStationEntry.getMTSKFeedbackButtonFormUrl(), true)) {
                mRows.add(new DetailGapRow(DetailGapRow.DetailGapRowHeight.SMALL_GAP));
                mRows.add(new GasStationDetailRowMTSKFeedbackButton(mDetailListFragment.getWeakReferenceForActivity(), gasStationEntry.getMTSKFeedbackButtonLabel(), gasStationEntry.getMTSKFeedbackButtonFormUrl()));
            }
        }

        // The opening hours section needs structured data; an entry with only an opening hours
        // object and no dataStructured gets no section.
        if (null != gasStationEntry.getOpeningHours() && gasStationEntry.getOpeningHours().dataStructured != null) {
            mRows.add(new DetailGapRow());
            mRows.add(new DetailHeaderRow(R.string.detail_title_opening_hours));
            mRows.add(new DetailOpeningHoursRow(gasStationEntry.getOpeningHours()));
        }

        if (gasStationEntry.isOpen24h()) {
            mRows.add(new DetailGapRow());
            mRows.add(new DetailHeaderRow(R.string.gas_station_detail_title_service));
            mRows.add(new DetailSimpleTextRow("24h geöffnet", -1));
        }

        if (gasStationEntry.getPaymentCards() != null && gasStationEntry.getPaymentCards().size() > 0) {
            mRows.add(new DetailGapRow());
            mRows.add(new DetailHeaderRow(R.string.detail_title_credit_cards));
            for (int creditCardIndex = 0; creditCardIndex < gasStationEntry.getPaymentCards().size(); creditCardIndex++) {
                mRows.add(new DetailSimpleTextRow(gasStationEntry.getPaymentCards().get(creditCardIndex).toString(), -1));
            }
        }

        if (null != gasStationEntry.getPhoneNumbers() && gasStationEntry.getPhoneNumbers().size() > 0) {
            // When a primary number exists, this loop starts at index 1 and skips the list's first
            // element, since a primary number is already shown above. Example: three numbers plus
            // a primary give rows for indexes 1 and 2. A single number plus a primary gives no
            // contact section, because 1 is not greater than 1.
            int firstPhoneNumberIndex = 0;
            if (null != gasStationEntry.getPrimaryPhoneNumber()){
                firstPhoneNumberIndex = 1;
            }
            if (gasStationEntry.getPhoneNumbers().size() > firstPhoneNumberIndex) {
                mRows.add(new DetailGapRow());
                mRows.add(new DetailHeaderRow(R.string.detail_title_contact));

                for (int numberIndex = firstPhoneNumberIndex; numberIndex < gasStationEntry.getPhoneNumbers().size(); numberIndex++) {
                    // These rows use the tracking label "detail", while the primary row uses the
                    // result list path.
                    mRows.add(new DetailPhoneRow(mDetailListFragment, gasStationEntry.getEntryId(), gasStationEntry.getPhoneNumbers().get(numberIndex), filteredPhoneNumbers.indexOf(gasStationEntry.getPhoneNumbers().get(numberIndex)) + 1, "detail"));
                }
            }
        }

        if (filteredPhoneNumbers.size() > 0) {
            mRows.add(new DetailGapRow());
            for (int i = 0; i < filteredPhoneNumbers.size(); i++) {
                // The notes are numbered i + 1, which matches the indexOf + 1 numbers given to the
                // phone rows.
                mRows.add(new DetailContactCostsRow(filteredPhoneNumbers.get(i), i + 1));
            }
        }

        // A non-null buffer means the price block was built, so the source note reuses the same
        // asterisk marker.
        if (mtskSourceAsterisksStringBuffer!=null) {
            mRows.add(new DetailGapRow());
            mRows.add(new DetailSimpleTextRow(String.format(LantetoApplication.getComponent().context().getApplicationContext().getString(R.string.gas_station_detail_mkts_long_source_info), mtskSourceAsterisksStringBuffer.toString()), R.style.LantetoFontDefault_ltgray));
        }

        mRows.add(new DetailGapRow());
    }
}
