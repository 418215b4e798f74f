/*
 * Google+ variant of the website row: passes a fixed "Google+" label and icon to DetailWebsiteRow
 * and overrides trackAction to report a Google+ action to ROAManager and an analytics event.
 */
package de.lanteto.android.detail.row;

import de.lanteto.android.R;
import de.lanteto.android.net.roa.ROAManager;
import de.lanteto.android.tracking.GoogleAnalyticsTracking;

/**
 * Lanteto Detail view Google Plus row.
 */
public class DetailGooglePlusRow extends DetailWebsiteRow {

  public DetailGooglePlusRow(String entryId, String website) {
    super(null, entryId, website, "Google+", R.drawable.detail_view_google);
  }

  @Override
  public void trackAction() {
    ROAManager.sendAction(ROAManager.ROAAction.ROA_ACTION_GOOGLEPLUS, mEntryId);
    GoogleAnalyticsTracking.getInstance().sendGoogleTagEvent("detail", "entry-event",
            "googleplus");

  }
}
