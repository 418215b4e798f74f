/*
 * Shows a media entry inside the detail list by reusing the search-result entry item and adapting
 * its view. The outer horizontal padding is removed, the inner content frame is padded and given a
 * selector background, and the action buttons are hidden. A click opens a detail screen for the
 * entry, flagged as a promotional media entry, then sends an analytics event. On tablets the
 * detail screen is a fragment stacked in the current container; on phones it is a DetailActivity.
 */
package de.lanteto.android.detail.row;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.BaseFragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.data.searchresult.SearchResultItemEntry;
import de.lanteto.android.detail.DetailActivity;
import de.lanteto.android.detail.DetailListFragment;
import de.lanteto.android.net.search.SearchQueryConfiguration;
import de.lanteto.android.searchresult.EntrySearchResultListItem;
import de.lanteto.android.tracking.GoogleAnalyticsTracking;
import de.lanteto.android.utils.DeviceUtils;

/**
 * Lanteto Detail view media entry row displays the media entry content.
 */
public class DetailMediaEntryRow extends EntrySearchResultListItem implements DetailRowInterface {

  /**
   * The hosting fragment; the tablet click path hides it and adds the new detail fragment into its
   * container.
   */
  private final BaseFragment mFragment;

  private boolean mIsLocationBased;

  /**
   * Dimension resource id, resolved to pixels in getView.
   */
  private int mHorizontalPaddingDimension;

  public DetailMediaEntryRow(
          BaseFragment fragment, SearchResultItemEntry entry, boolean isLocationBased,
          int horizontalPaddingDimension, SearchQueryConfiguration searchQueryConfiguration) {
    super(fragment.getWeakReferenceForActivity(), entry, null, searchQueryConfiguration);
    this.mFragment = fragment;
    this.mIsLocationBased = isLocationBased;
    setHorizontalPaddingDimension(horizontalPaddingDimension);
  }

  @Override
  public View getView(
          @NonNull BaseFragmentActivityWeakReference activityWeakReference, View convertView,
          ViewGroup parent) {
    View view = super.getView(activityWeakReference, convertView, parent);
    if (view != null) {
      // Clears only the left and right padding of the outer view and keeps the superclass's top
      // and bottom values.
      view.setPadding(0, view.getPaddingTop(), 0, view.getPaddingBottom());
      LinearLayout innerContentFrameLinearLayout =
              (LinearLayout) view.findViewById(R.id.result_list_item_entry_content_frame_linear_layout);
      if (activityWeakReference.isActivityAccessible()) {
        Resources resources = activityWeakReference.get().getResources();
        int padding = resources.getDimensionPixelSize(getHorizontalPaddingDimension());
        // The top gets half the horizontal padding: with a 16 px dimension the frame padding is
        // left 16, top 8, right 16, bottom 16. Without an accessible activity the padding stays as
        // the superclass set it.
        innerContentFrameLinearLayout.setPadding(padding, padding / 2, padding, padding);
      }
      innerContentFrameLinearLayout.setBackgroundResource(R.drawable.detail_view_media_entry_selector);
      View buttonsLayout =
              view.findViewById(R.id.result_list_item_entry_buttons_layout);
      buttonsLayout.setVisibility(View.GONE);
    }
    return view;
  }


  @Override
  public void onItemClick(BaseFragmentActivityWeakReference activityWeakReference) {
    // The entry, the location flag and the promotional flag travel as extras, either as the
    // fragment arguments or in the activity intent.
    Bundle extras = new Bundle();
    extras.putParcelable("detailEntry", getSearchResultItemEntry());
    extras.putBoolean("isLocationBased", mIsLocationBased);
    extras.putBoolean("isPromotionalMediaEntry", true);
    if (DeviceUtils.useTabletLayout()) {
      // Create new detail list fragment and add fragment manager transaction.
      DetailListFragment detailListFragment =
              new DetailListFragment();
      detailListFragment.setArguments(extras);
      FragmentTransaction fragmentTransaction = mFragment
              .getFragmentManager().beginTransaction();
      // Hiding instead of replacing keeps the current fragment's state, and addToBackStack lets
      // the back button undo both the hide and the add.
      fragmentTransaction.hide(mFragment);
      fragmentTransaction.add(mFragment.getContainerId(), detailListFragment);
      fragmentTransaction.addToBackStack(null);
      fragmentTransaction.commit();
    } else {
      // Start detail activity on smartphone devices.
      if (activityWeakReference.isActivityAccessible()) {
        Intent intent = new Intent();
        intent.setClass(activityWeakReference.get(), DetailActivity.class);
        intent.putExtras(extras);
        activityWeakReference.get().startActivity(intent);
      }
    }
    // Sent in both layouts, even when the phone path starts nothing because the activity is not
    // accessible.
    GoogleAnalyticsTracking.getInstance().sendGoogleTagEvent("detail",
            "entry-event", "open_me");
  }

  public int getHorizontalPaddingDimension() {
    return mHorizontalPaddingDimension;
  }

  public void setHorizontalPaddingDimension(int horizontalPaddingDimension) {
    this.mHorizontalPaddingDimension = horizontalPaddingDimension;
  }

  @Override
  public int getBackgroundColorResource() {
    return R.color.sysWhite;
  }

  @Override
  public DetailRowViewType getDetailRowViewType() {
    return DetailRowViewType.MEDIA_ENTRY_ROW;
  }

  @Override
  public boolean isClickable() {
    return true;
  }
}
