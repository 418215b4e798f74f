/*
 * Facebook variant of the website row: passes a fixed "Facebook" label and icon to
 * DetailWebsiteRow and overrides trackAction to report a Facebook action to ROAManager and an
 * analytics event.
 */
package de.lanteto.android.detail.row;

import de.lanteto.android.R;
import de.lanteto.android.net.roa.ROAManager;
import de.lanteto.android.tracking.GoogleAnalyticsTracking;

/**
 * Lanteto Detail view Facebook row.
 */
public class DetailFacebookRow extends DetailWebsiteRow {

  public DetailFacebookRow(String entryId, String website) {
    super(null, entryId, website, "Facebook", R.drawable.detail_view_facebook);
  }

  @Override
  public void trackAction() {
    ROAManager.sendAction(ROAManager.ROAAction.ROA_ACTION_FACEBOOK, mEntryId);
    GoogleAnalyticsTracking.getInstance().sendGoogleTagEvent("detail", "entry-event",
            "facebook");
  }
}
