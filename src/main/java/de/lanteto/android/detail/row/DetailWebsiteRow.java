/*
 * Provides an icon-and-text action row for an entry's website. With a URL it shows the alias or
 * the URL, opens the link on click and records the click; without one it shows an add-homepage
 * prompt in gray and, when the row belongs to a DetailListFragment, calls changeEntry with the
 * website-field focus key. Text, icon, color and enabled state are all derived from mUrl, mAlias
 * and mIconResourceId, which are fixed at construction.
 */
package de.lanteto.android.detail.row;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.app.LantetoApplication;
import de.lanteto.android.detail.BaseDetailListFragment;
import de.lanteto.android.detail.DetailListFragment;
import de.lanteto.android.net.roa.ROAManager;
import de.lanteto.android.tracking.GoogleAnalyticsTracking;
import de.lanteto.android.utils.SystemUtils;

public class DetailWebsiteRow extends DetailSimpleTextActionRow {

    private String mUrl;
    private String mAlias;
    protected String mEntryId;
    private DetailListFragment mDetailListFragment;
    private int mIconResourceId;

    public DetailWebsiteRow(BaseDetailListFragment baseDetailListFragment, String entryId, String url, String alias) {
        // Only a DetailListFragment offers changeEntry; with any other fragment
        // mDetailListFragment stays null and a click on a row without URL does nothing.
        if (baseDetailListFragment instanceof DetailListFragment) {
            mDetailListFragment = (DetailListFragment) baseDetailListFragment;
        }
        mEntryId = entryId;
        mUrl = url;
        mAlias = alias;
        // The inactive icon is chosen only when both URL and alias are null; an alias with no URL
        // still gets the active icon even though the text shows the add prompt.
        if (mUrl == null && mAlias == null) {
            mIconResourceId = R.drawable.detail_view_website_inactive;
        } else {
            mIconResourceId = R.drawable.detail_view_website;
        }
    }

    public DetailWebsiteRow(DetailListFragment detailListFragment, String entryId, String url, String alias, int iconResourceId) {
        mDetailListFragment = detailListFragment;
        mEntryId = entryId;
        mUrl = url;
        mAlias = alias;
        // A non-positive id leaves mIconResourceId at the int default of 0.
        if (iconResourceId > 0) {
            mIconResourceId = iconResourceId;
        }
    }

    @Override
    public String getText() {
        // The alias only matters when a URL exists: URL plus alias "Shop" shows "Shop", URL alone
        // shows the URL, and no URL shows the add-homepage string regardless of alias.
        if (mUrl != null) {
            if (mAlias != null) {
                return mAlias;
            } else {
                return mUrl;
            }
        } else {
            return LantetoApplication.getComponent().context().getApplicationContext().getString(R.string.detail_entry_add_homepage);
        }
    }

    @Override
    public Drawable getIconDrawable() {
        return ContextCompat.getDrawable(LantetoApplication.getComponent().context().getApplicationContext(), mIconResourceId);
    }

    @Override
    public void onItemClick(BaseFragmentActivityWeakReference baseFragmentActivityWeakReference) {
        if (mUrl != null) {
            SystemUtils.openUrl(baseFragmentActivityWeakReference, mUrl);
            trackAction();
        } else if (mDetailListFragment != null) {
            mDetailListFragment.changeEntry("CHANGE_ENTRY_FOCUS_ON_FIELD_WEBSITE");
        }
    }

    /**
     * Reports the website click both to ROAManager with the entry id and to analytics as the "web"
     * action.
     */
    public void trackAction() {
        ROAManager.sendAction(ROAManager.ROAAction.ROA_ACTION_URL, mEntryId);
        GoogleAnalyticsTracking.getInstance().sendGoogleTagEvent("detail", "entry-event", "web");
    }

    @Override
    public int getBackgroundColorResource() {
        return R.color.sysWhite;
    }

    @Override
    public int getTextColor() {
        // Gray marks the add prompt; rows with a URL keep the superclass color.
        return mUrl == null ? ContextCompat.getColor(LantetoApplication.getComponent().context().getApplicationContext(), R.color.sysGray) : super.getTextColor();
    }

    @Override
    public boolean isEnabled() {
        return mUrl != null;
    }
}
