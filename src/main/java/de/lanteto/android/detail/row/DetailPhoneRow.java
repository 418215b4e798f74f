package de.lanteto.android.detail.row;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.app.LantetoApplication;
import de.lanteto.android.data.searchresult.SearchResultItemEntry;
import de.lanteto.android.detail.BaseDetailListFragment;
import de.lanteto.android.detail.DetailListFragment;
import de.lanteto.android.net.roa.ROAManager;
import de.lanteto.android.tracking.GoogleAnalyticsTracking;
import de.lanteto.android.utils.SystemUtils;

/**
 * Phone row. With a number, a tap tracks the call and opens the dialer; without one (editable
 * entries), it shows an add-phone prompt that opens the entry editor focused on the phone field.
 * The number is followed by as many asterisks as its footnote number, matching the contact cost
 * row that explains it.
 */
public class DetailPhoneRow extends DetailSimpleTextActionRow {

    /**
     * Stays null unless the passed fragment is a DetailListFragment. A tap on a row without a
     * number then does nothing.
     */
    private DetailListFragment mDetailListFragment;
    private String mEntryId;
    private SearchResultItemEntry.EntryPhoneNumber mPhoneNumber;
    /**
     * Zero or a negative value gives no asterisks.
     */
    private int mNumberOfInfoAsterisks;
    private String mGoogleAnalyticsPage;

    public DetailPhoneRow(BaseDetailListFragment baseDetailListFragment, String entryId, SearchResultItemEntry.EntryPhoneNumber phoneNumber,
            int numberOfInfoAsterisks, String googleAnalyticsPage) {
        if (baseDetailListFragment instanceof DetailListFragment) {
            mDetailListFragment = (DetailListFragment) baseDetailListFragment;
        }
        mEntryId = entryId;
        mPhoneNumber = phoneNumber;
        mNumberOfInfoAsterisks = numberOfInfoAsterisks;
        mGoogleAnalyticsPage = googleAnalyticsPage;
    }

    /**
     * The display text is preferred; without one the dialable form is shown. Example: "030 123456"
     * with footnote 2 gives "030 123456 **".
     */
    @Override
    public String getText() {
        if (mPhoneNumber == null) {
            return LantetoApplication.getComponent().context().getApplicationContext().getString(R.string.detail_entry_add_phone);
        }

        StringBuffer buf = new StringBuffer();
        buf.append(mPhoneNumber.displayText != null ? mPhoneNumber.displayText : mPhoneNumber.getCallNumber());
        if (mNumberOfInfoAsterisks > 0) {
            buf.append(" ");
            for (int i = 0; i < mNumberOfInfoAsterisks; i++) {
                buf.append("*");
            }
        }
        return buf.toString();
    }

    @Override
    public Drawable getIconDrawable() {
        return ContextCompat.getDrawable(LantetoApplication.getComponent().context().getApplicationContext(),
                mPhoneNumber != null ? R.drawable.detail_view_call : R.drawable.detail_view_call_inactive);
    }

    @Override
    public void onItemClick(BaseFragmentActivityWeakReference baseFragmentActivityWeakReference) {
        if (mPhoneNumber != null) {
            ROAManager.sendAction(ROAManager.ROAAction.ROA_ACTION_CALL, mEntryId);
            GoogleAnalyticsTracking.getInstance().sendGoogleTagEvent(mGoogleAnalyticsPage, "entry-event", "call");
            SystemUtils.initPhoneCall(baseFragmentActivityWeakReference, mPhoneNumber.getCallNumber());
        } else if (mDetailListFragment != null) {
            mDetailListFragment.changeEntry("CHANGE_ENTRY_FOCUS_ON_FIELD_PHONE");
        }
    }

    @Override
    public int getBackgroundColorResource() {
        return R.color.sysWhite;
    }

    @Override
    public int getTextColor() {
        // Gray marks the add-phone prompt shown when there is no number.
        return mPhoneNumber == null ? ContextCompat.getColor(LantetoApplication.getComponent().context().getApplicationContext(), R.color.sysGray) : super.getTextColor();
    }

    @Override
    public boolean isEnabled() {
        return mPhoneNumber != null;
    }
}
