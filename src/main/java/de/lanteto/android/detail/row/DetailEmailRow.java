/*
 * Builds the detail-list row for an entry's e-mail address; its text, icon, colour and enabled
 * state all depend on whether mEmail is null. With an address, a click reports the action to
 * ROAManager and analytics, then opens the message composer for the entry. The composer is a
 * dialog fragment in the tablet layout and a separate activity otherwise. Without an address, a
 * click asks the owning DetailListFragment to open entry editing focused on the e-mail field.
 */
package de.lanteto.android.detail.row;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.app.LantetoApplication;
import de.lanteto.android.detail.BaseDetailListFragment;
import de.lanteto.android.detail.DetailListFragment;
import de.lanteto.android.entrymessage.EntryMessageActivity;
import de.lanteto.android.entrymessage.EntryMessageDialogFragment;
import de.lanteto.android.net.roa.ROAManager;
import de.lanteto.android.tracking.GoogleAnalyticsTracking;
import de.lanteto.android.utils.DeviceUtils;

/**
 * Lanteto Detail view E Mail row.
 */
public class DetailEmailRow extends DetailSimpleTextActionRow {

  private static final String ENTRY_MESSAGE_DIALOG_FRAGMENT_TAG =
          "ENTRY_MESSAGE_DIALOG_FRAGMENT_TAG";

  /**
   * Stays null when the constructor gets a BaseDetailListFragment that is not a
   * DetailListFragment, and the add-address click then does nothing.
   */
  private DetailListFragment mDetailListFragment;

  private String mEntryId;

  private String mEntryTitle;

  private String mEmail;

  public DetailEmailRow(
          BaseDetailListFragment detailListFragment, String entryId, String emailAddress,
          String entryTitle) {
    super();
    if (detailListFragment instanceof DetailListFragment) {
      mDetailListFragment = (DetailListFragment) detailListFragment;
    }
    mEntryId = entryId;
    mEmail = emailAddress;
    mEntryTitle = entryTitle;
  }

  @Override
  public String getText() {

    // A non-null address, even an empty one, selects the write-message label; only null selects
    // the add-email prompt.
    return mEmail != null ?
            LantetoApplication.getComponent()
                    .context().getApplicationContext().getResources()
                    .getString(R.string.detail_write_message)
            : LantetoApplication.getComponent()
                    .context().getApplicationContext().getResources()
                    .getString(R.string.detail_entry_add_email);
  }

  @Override
  public Drawable getIconDrawable() {

    return mEmail != null
            ? ContextCompat
            .getDrawable(
                    LantetoApplication.getComponent().context().getApplicationContext(),
                    R.drawable.detail_view_mail)
            : ContextCompat.getDrawable(
            LantetoApplication.getComponent().context().getApplicationContext(),
            R.drawable.detail_view_mail_inactive);
  }

  @Override
  public void onItemClick(BaseFragmentActivityWeakReference activityWeakReference) {

    if (mEmail != null) {
      // Tracking is skipped while the activity is not accessible, but showEntryMessage is still
      // called and makes the same check itself, so nothing opens in that case either.
      if (activityWeakReference.isActivityAccessible()) {
        ROAManager.sendAction(ROAManager.ROAAction.ROA_ACTION_EMAIL, mEntryId);
        GoogleAnalyticsTracking.getInstance().sendGoogleTagEvent("detail",
                "entry-event", "mail");
      }
      showEntryMessage(activityWeakReference);
    } else {
      if (mDetailListFragment != null) {
        mDetailListFragment.changeEntry("CHANGE_ENTRY_FOCUS_ON_FIELD_EMAIL");
      }
    }
  }

  @Override
  public int getBackgroundColorResource() {

    return R.color.sysWhite;
  }

  private void showEntryMessage(BaseFragmentActivityWeakReference baseFragmentActivityWeakReference) {

    // The Intent carries the entry id and title in both branches: on tablets only its extras
    // bundle goes to the dialog fragment, and on phones it gets a target class and is started.
    Intent intent = new Intent();
    intent.putExtra("entryMessageEntryId", mEntryId);
    intent.putExtra("entryMessageEntryTitle", mEntryTitle);

    if (baseFragmentActivityWeakReference.isActivityAccessible()) {
      if (DeviceUtils.useTabletLayout()) {
        FragmentManager fragmentManager = baseFragmentActivityWeakReference.get()
                .getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The fixed tag identifies the dialog in the fragment manager, and show commits the given
        // transaction itself.
        EntryMessageDialogFragment
                .newInstance(intent.getExtras())
                .show(fragmentTransaction, ENTRY_MESSAGE_DIALOG_FRAGMENT_TAG);

      } else {
        intent.setClass(baseFragmentActivityWeakReference.get(), EntryMessageActivity.class);
        baseFragmentActivityWeakReference.get().startActivity(intent);
      }
    }
  }


  @Override
  public int getTextColor() {
    // Gray marks the row as inactive when there is no address, matching the inactive icon and
    // isEnabled returning false.
    if (mEmail == null) {
      return ContextCompat.getColor(
              LantetoApplication.getComponent().context().getApplicationContext(),
              R.color.sysGray);
    } else {
      return super.getTextColor();
    }
  }

  @Override
  public boolean isEnabled() {
    return mEmail != null;
  }
}
