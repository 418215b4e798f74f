/*
 * Builds the ordered list of rows for the detail screen of a single entry by appending row objects
 * to the inherited mRows list in the order they appear on screen. generateItemList first collects
 * the phone numbers that carry an info text, then walks the entry's fields from the top of the
 * screen (map, name, rating, address, contact links) down to the footnotes. The info-carrying
 * numbers tie phone rows to the contact cost rows at the end through shared footnote numbers. When
 * the entry is rateable, the ratings info row takes number 1 and every phone footnote shifts up by
 * one. The constructor only hands its arguments to the base adapter, whose fields this method
 * reads.
 */
package de.lanteto.android.detail;

import android.annotation.SuppressLint;

import de.lanteto.android.R;
import de.lanteto.android.data.searchresult.SearchResultItem;
import de.lanteto.android.data.searchresult.SearchResultItemEntry;
import de.lanteto.android.data.searchresult.SearchResultItemEntry.EntryPhoneNumber;
import de.lanteto.android.detail.row.DetailAdditionalInfoRow;
import de.lanteto.android.detail.row.DetailAddressRow;
import de.lanteto.android.detail.row.DetailContactCostsRow;
import de.lanteto.android.detail.row.DetailCustomButtonRow;
import de.lanteto.android.detail.row.DetailDisplayName;
import de.lanteto.android.detail.row.DetailEmailRow;
import de.lanteto.android.detail.row.DetailFacebookRow;
import de.lanteto.android.detail.row.DetailGapRow;
import de.lanteto.android.detail.row.DetailGapRow.DetailGapRowHeight;
import de.lanteto.android.detail.row.DetailGooglePlusRow;
import de.lanteto.android.detail.row.DetailHeaderRow;
import de.lanteto.android.detail.row.DetailMapWindowRow;
import de.lanteto.android.detail.row.DetailMediaEntryHeaderRow;
import de.lanteto.android.detail.row.DetailOpeningHoursRow;
import de.lanteto.android.detail.row.DetailPdfRow;
import de.lanteto.android.detail.row.DetailPhoneRow;
import de.lanteto.android.detail.row.DetailRatingRow;
import de.lanteto.android.detail.row.DetailRatingsInfoRow;
import de.lanteto.android.detail.row.DetailSaveRouteRateRow;
import de.lanteto.android.detail.row.DetailSimpleTextRow;
import de.lanteto.android.detail.row.DetailSlogan;
import de.lanteto.android.detail.row.DetailVerticalButtonRow;
import de.lanteto.android.detail.row.DetailWebsiteRow;
import de.lanteto.android.detail.row.gallery.DetailGalleryRow;
import de.lanteto.android.detail.row.gallery.PromotionalDetailGalleryRow;
import de.lanteto.android.net.search.SearchQueryConfiguration;
import de.lanteto.android.utils.DeviceUtils;
import de.lanteto.android.utils.LogWrapper;
import de.lanteto.android.utils.StringUtils;

import java.util.ArrayList;

/**
 * ListAdapter for the DetailList of a {@link SearchResultItemEntry}.
 */
@SuppressLint("SimpleDateFormat")
public class DetailListAdapter extends BaseDetailListAdapter {
    //==============================================================================================
    // memberfunctions
    //==============================================================================================

    /**
     * Constructor.
     * 
     * @param detailListFragment
     *            {@link DetailListFragment} instance
     * @param item
     *            {@link SearchResultItemEntry} to show
     * @param isOpenedFromNotepad
     *            {@link Boolean} open from note pad or search result
     * @param queryConfig
     *            {@link SearchQueryConfiguration} query config
     * @param isPromotionalMediaEntry
     *            {@link Boolean} is promotional media entry
     */
    public DetailListAdapter(final DetailListFragment detailListFragment,
            final SearchResultItemEntry item,
            final boolean isOpenedFromNotepad,
            final SearchQueryConfiguration queryConfig,
            final boolean isPromotionalMediaEntry) {
        // Every argument goes to the base adapter, which supplies mDetailListFragment,
        // mQueryConfiguration, mIsOpenedFromNotepad and mIsPromotionalMediaEntry used below.
        super(detailListFragment, item, isOpenedFromNotepad, queryConfig, isPromotionalMediaEntry);
    }

    /**
     * A null item adds nothing. Any other item is cast to SearchResultItemEntry, so another
     * subtype would throw ClassCastException. Rows are appended to mRows without clearing it
     * first.
     */
    @Override
    protected void generateItemList(final SearchResultItem searchResultItem) {
        if (searchResultItem != null) {
            SearchResultItemEntry item = (SearchResultItemEntry) searchResultItem;

            // Keeps the order of item.phoneNumbers, and a number's index here sets its footnote.
            // For example, with numbers A (info), B (none) and C (info) the list is [A, C], so A
            // gets footnote 1 and C gets footnote 2, or 2 and 3 when the entry is rateable.
            ArrayList<SearchResultItemEntry.EntryPhoneNumber> phoneNumbersWithInfo = new ArrayList<SearchResultItemEntry.EntryPhoneNumber>();
            if (item.phoneNumbers != null) {
                for (int i = 0; i < item.phoneNumbers.size(); i++) {
                    if (item.phoneNumbers.get(i).info != null) {
                        phoneNumbersWithInfo.add(item.phoneNumbers.get(i));
                    }
                }
            }

            // Only the phone layout gets a top slot. It holds a map preview when Play services are
            // present and the entry can be placed on a map; otherwise it holds a gap as tall as
            // the detail options view.
            if (!DeviceUtils.useTabletLayout()) {
                if (DeviceUtils.isGooglePlayServiceAvailable() && item.isShowableInMap()) {
                    mRows.add(new DetailMapWindowRow());
                }
                else {
                    mRows.add(new DetailGapRow(DetailGapRowHeight.DETAIL_OPTIONS_VIEW_HEIGHT));
                }
            }

            if (item.isMediaEntry()) {
                mRows.add(new DetailMediaEntryHeaderRow(item));
            }

            mRows.add(new DetailGapRow());

            // Name
            if (item.name != null) {
                mRows.add(new DetailDisplayName(item.name.displayName, item.isMediaEntry()));
            }

            // Slogan
            if (item.content != null && item.content.slogan != null) {
                mRows.add(new DetailGapRow());
                mRows.add(new DetailSlogan(item.content.slogan, item.isMediaEntry()));
            }

            mRows.add(new DetailGapRow());

            // Rating
            if (item.isRateable) {
                if (mRows.size() == 0) {
                    mRows.add(new DetailGapRow());
                }
                mRows.add(new DetailRatingRow(mDetailListFragment, item));
            }

            mRows.add(new DetailGapRow());

            if (item.name != null) {
                // mapSwitcher stays null when the activity is not accessible or does not implement
                // ToDetailMapFragmentSwitcher, and the address row is then built without one.
                ToDetailMapFragmentSwitcher mapSwitcher = null;
                if (mDetailListFragment.getWeakReferenceForActivity().isActivityAccessible()) {
                    if (mDetailListFragment.getWeakReferenceForActivity().get() instanceof ToDetailMapFragmentSwitcher) {
                        mapSwitcher = (ToDetailMapFragmentSwitcher) mDetailListFragment.getWeakReferenceForActivity().get();
                    }
                }
                // A hidden address still produces an address row, only with a null address, so the
                // map flag is still passed on.
                if (item.isAddressVisible) {
                    mRows.add(new DetailAddressRow(mapSwitcher, null, item.address, item.isShowableInMap()));
                }
                else {
                    mRows.add(new DetailAddressRow(mapSwitcher, null, null, item.isShowableInMap()));
                }
            }

            mRows.add(new DetailGapRow());

            // The customer button takes precedence: the vertical button is only considered when
            // the URL or the text of the customer button is null. The vertical button also needs a
            // non-empty URL and label.
            if ((item.mCustomerButtonUrl != null) && (item.mCustomerButtonText != null)) {
                if (mDetailListFragment != null) {
                    mRows.add(new DetailCustomButtonRow(mDetailListFragment.getWeakReferenceForActivity(), item.mCustomerButtonText, item.mCustomerButtonUrl, mQueryConfiguration));
                }
            }
            else if ((item.mVerticalData != null) && (!StringUtils
                    .isNullOrEmpty(item.mVerticalData.mUrl, true)) && (!StringUtils
                            .isNullOrEmpty(item.mVerticalData.mButtonLabelDetailEntry, true))) {
                if (mDetailListFragment != null) {
                    mRows.add(new DetailVerticalButtonRow(mDetailListFragment.getWeakReferenceForActivity(), item.mVerticalData.mButtonLabelDetailEntry, item.mVerticalData.mUrl, mQueryConfiguration));
                }
            }

            mRows.add(new DetailGapRow());

            // Phone number(s)
            EntryPhoneNumber primaryNumber = item.getPrimaryPhoneNumber();
            // Editable entries get a phone row even when there is no primary number, in which case
            // the row receives null.
            if (primaryNumber != null || item.isEditable()) {
                mRows.add(new DetailGapRow(DetailGapRowHeight.SMALL_GAP));
                // indexOf gives -1 for a number without info, or for null, so the count becomes 0,
                // which means no footnote. For example, a primary number at index 0 of the info
                // list gets 1, or 2 when the entry is rateable, because the ratings info row owns
                // footnote 1.
                int numberOfInfoAsterisks = phoneNumbersWithInfo.indexOf(primaryNumber) + 1;
                if (item.isRateable && numberOfInfoAsterisks > 0) {
                    numberOfInfoAsterisks++;
                }
                mRows.add(new DetailPhoneRow(mDetailListFragment, item.getEntryId(), primaryNumber, numberOfInfoAsterisks, "detail"));
            }

            // E-Mail(s)
            if (item.getPrimaryMail() != null || item.isEditable()) {
                mRows.add(new DetailGapRow(DetailGapRowHeight.SMALL_GAP));
                mRows.add(new DetailEmailRow(mDetailListFragment, item.getEntryId(), item.getPrimaryMail(), item.name != null ? item.name.displayName : null));
            }

            // Website(s)
            if (item.getPrimaryUrl() != null || item.isEditable()) {
                mRows.add(new DetailGapRow(DetailGapRowHeight.SMALL_GAP));
                mRows.add(new DetailWebsiteRow(mDetailListFragment, item.getEntryId(), item.getPrimaryUrl(), null));
            }

            // Social rows appear only when there are at least two social URLs, so an array with
            // exactly one entry adds nothing. Matching is a case-insensitive substring test on the
            // link text. "facebook" is checked before "googleplus", and texts matching neither are
            // skipped.
            if (item.web != null && item.web.socialUrls != null
                    && item.web.socialUrls.length > 1) {
                for (int i = 0; i < item.web.socialUrls.length; i++) {
                    final String linkText = item.web.socialUrls[i].text;
                    if (linkText != null) {
                        if (linkText.toLowerCase().indexOf("facebook") != -1) {
                            mRows.add(new DetailGapRow(DetailGapRowHeight.SMALL_GAP));
                            mRows.add(new DetailFacebookRow(item.getEntryId(), item.web.socialUrls[i].url));
                        }
                        else if (linkText.toLowerCase().indexOf("googleplus") != -1) {
                            mRows.add(new DetailGapRow(DetailGapRowHeight.SMALL_GAP));
                            mRows.add(new DetailGooglePlusRow(item.getEntryId(), item.web.socialUrls[i].url));
                        }
                    }
                }
            }

            mRows.add(new DetailGapRow());

            mRows.add(new DetailGapRow(DetailGapRowHeight.SMALL_GAP));
            LogWrapper.d("DetailListAdapter", "mIsOpenedFromNotepad = " + mIsOpenedFromNotepad);
            // The notepad flag is logged and passed to the save/route/rate row.
            mRows.add(new DetailSaveRouteRateRow(mDetailListFragment, item, mIsOpenedFromNotepad, "detail"));

            mRows.add(new DetailGapRow());

            // The gallery appears when the entry has any of the following: a video, a logo with an
            // id, photos that are not all excluded from the detail entry, user photos that are not
            // all excluded, or permission to upload photos. For example, 3 photos with 3 excluded
            // do not count on their own. The photos and userPhotos lists are read without null
            // checks.
            if ((item.content != null && ((item.content.videos != null && item.content.videos.length > 0) || (item.content.logo != null && item.content.logo.id != null) || (item.content.photos.size() > 0
                    && (item.content.photosExcludedFromDetailEntry.size() != item.content.photos.size()) || (item.content.userPhotos.size() > 0
                            && item.content.userPhotos.size() != item.content.userPhotosExcludedFromDetailEntry.size())))) || item.allowsPhotoUpload()) {
                mRows.add(new DetailHeaderRow(R.string.detail_title_gallery));
                if (mDetailListFragment != null) {
                    // Promotional media entries get the promotional gallery row, and every other
                    // entry gets the normal one.
                    if (mIsPromotionalMediaEntry) {
                        mRows.add(new PromotionalDetailGalleryRow(mDetailListFragment.getWeakReferenceForActivity(), item));
                    }
                    else {
                        mRows.add(new DetailGalleryRow(mDetailListFragment.getWeakReferenceForActivity(), item));
                    }
                }
            }

            mRows.add(new DetailGapRow());

            // Only the primary trade name is shown here. The full trades list comes further down,
            // and only for media or Eintragsservice entries.
            if (item.tradesList != null) {
                final String tradeName = item.getPrimaryTradeName();
                if (tradeName != null) {
                    mRows.add(new DetailHeaderRow(R.string.detail_title_trade));
                    mRows.add(new DetailSimpleTextRow(tradeName));
                }
            }

            // Opening hours
            if (item.openingHours != null) {
                mRows.add(new DetailGapRow());
                mRows.add(new DetailHeaderRow(R.string.detail_title_opening_hours));
                mRows.add(new DetailOpeningHoursRow(item.openingHours));
            }

            // Additional Phone numbers
            if ((item.phoneNumbers != null) && (item.phoneNumbers.size() > 0)) {
                // When a primary number exists it was already shown above, so index 0 is skipped
                // and the primary is treated as the first element of phoneNumbers. For example, 3
                // numbers with a primary give additional rows for indexes 1 and 2. A single number
                // that is the primary adds neither a header nor any rows.
                int startIndex = 0;
                if (item.getPrimaryPhoneNumber() != null) {
                    startIndex++;
                }
                if (item.phoneNumbers.size() > startIndex) {
                    mRows.add(new DetailGapRow());
                    mRows.add(new DetailHeaderRow(R.string.detail_title_contact));
                    for (int i = startIndex; i < item.phoneNumbers.size(); i++) {
                        // Uses the same footnote rule as the primary row, so each number's
                        // footnote matches its contact cost row at the end.
                        int additionalNumberOfInfoAsterisks = phoneNumbersWithInfo.indexOf(item.phoneNumbers.get(i)) + 1;
                        // the ratings info row takes the first asterisk
                        if (item.isRateable && additionalNumberOfInfoAsterisks > 0) {
                            additionalNumberOfInfoAsterisks++;
                        }
                        mRows.add(new DetailPhoneRow(mDetailListFragment, item.getEntryId(), item.phoneNumbers.get(i), additionalNumberOfInfoAsterisks, "detail"));
                    }
                }
            }

            if ((item.content != null) && (item.content.infoTexts != null) && (item.content.infoTexts.length > 0)) {
                mRows.add(new DetailGapRow());
                mRows.add(new DetailHeaderRow(R.string.detail_title_additional_info));
                mRows.add(new DetailGapRow(DetailGapRowHeight.SMALL_GAP));
                mRows.add(new DetailAdditionalInfoRow(mDetailListFragment, item));
            }
            // Media and Eintragsservice entries list the name of every trade, one text row each,
            // under their own header.
            if ((item.isMediaEntry() || item.isEintragsserviceEntry()) && (item.tradesList != null) && (item.tradesList.length > 0)) {
                mRows.add(new DetailGapRow());
                mRows.add(new DetailHeaderRow(R.string.detail_title_trades_and_search_terms));
                for (int i = 0; i < item.tradesList.length; i++) {
                    mRows.add(new DetailSimpleTextRow(item.tradesList[i].name));
                }
            }

            // The credit cards header is added whenever the cards object exists, even if both card
            // arrays are null. Credit cards are listed first, then loyalty cards, each through its
            // toString().
            if (item.cards != null) {
                mRows.add(new DetailGapRow());
                mRows.add(new DetailHeaderRow(R.string.detail_title_credit_cards));
                if (item.cards.creditCards != null) {
                    for (int i = 0; i < item.cards.creditCards.length; i++) {
                        mRows.add(new DetailSimpleTextRow(item.cards.creditCards[i].toString()));
                    }
                }
                if (item.cards.loyaltyCards != null) {
                    for (int i = 0; i < item.cards.loyaltyCards.length; i++) {
                        mRows.add(new DetailSimpleTextRow(item.cards.loyaltyCards[i].toString()));
                    }
                }
            }

            // The links section needs more than one media entry URL. URLs marked main are skipped,
            // and the rest show with their own link text.
            if ((item.web != null) && (item.web.mediaEntryUrls != null) && (item.web.mediaEntryUrls.length > 1)) {
                mRows.add(new DetailGapRow());
                mRows.add(new DetailHeaderRow(R.string.detail_title_links));
                for (int i = 0; i < item.web.mediaEntryUrls.length; i++) {
                    if (!item.web.mediaEntryUrls[i].isMain) {
                        mRows.add(new DetailWebsiteRow(mDetailListFragment, item.getEntryId(), item.web.mediaEntryUrls[i].url, item.web.mediaEntryUrls[i].text));
                    }
                }
            }

            if ((item.content != null) && (item.content.pdfs != null)) {
                mRows.add(new DetailGapRow());
                mRows.add(new DetailHeaderRow(R.string.detail_title_documents));
                for (int i = 0; i < item.content.pdfs.length; i++) {
                    mRows.add(new DetailPdfRow(item.content.pdfs[i]));
                }
            }

            // The ratings info row uses footnote 1 when the entry is rateable, so the cost rows
            // start at 2. For example, a rateable entry with two info numbers gives the ratings
            // info row 1 and cost rows 2 and 3, the same numbers the phone rows computed.
            int ratingsInfoNumberOfInfoAsterisks = 0;
            if (item.isRateable) {
                mRows.add(new DetailGapRow());
                mRows.add(new DetailGapRow());
                mRows.add(new DetailRatingsInfoRow());
                ratingsInfoNumberOfInfoAsterisks = 1;
            }
            if (phoneNumbersWithInfo.size() > 0) {
                // The two gap rows are added once before the footnote block, either by the ratings
                // branch above or here, so the spacing is the same in both cases.
                if (!item.isRateable) {
                    mRows.add(new DetailGapRow());
                    mRows.add(new DetailGapRow());
                }
                for (int i = 0; i < phoneNumbersWithInfo.size(); i++) {
                    mRows.add(new DetailContactCostsRow(phoneNumbersWithInfo.get(i), i + 1 + ratingsInfoNumberOfInfoAsterisks));
                }
            }

            // A final gap row closes the list for every non-null item.
            mRows.add(new DetailGapRow());
        }
    }
}
