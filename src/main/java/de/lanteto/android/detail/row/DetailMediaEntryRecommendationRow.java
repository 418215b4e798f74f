/*
 * Static, non-clickable row that inflates the recommendation layout and applies a configurable
 * horizontal padding. The padding is stored as a dimension resource id and converted to pixels
 * through the activity resources on every getView call.
 */
package de.lanteto.android.detail.row;

import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;

/**
 * Lanteto Detail view media entry recommendation row displays the recommendation text for mes.
 */
public class DetailMediaEntryRecommendationRow implements DetailRowInterface {


  /**
   * Holds a dimension resource id, not a pixel value; getView resolves it with
   * getDimensionPixelSize.
   */
  private int mHorizontalPaddingDimension;


  public DetailMediaEntryRecommendationRow(int paddingDimension) {
    setHorizontalPaddingDimension(paddingDimension);
  }

  @Override
  public View getView(
          @NonNull BaseFragmentActivityWeakReference activityWeakReference, View convertView,
          ViewGroup parent) {
    // A new view is inflated only while the activity is accessible; if it is not and no
    // convertView was given, getView returns null.
    if (convertView == null && activityWeakReference.isActivityAccessible()) {
      LayoutInflater inflater = LayoutInflater.from(activityWeakReference.get());
      convertView = inflater.inflate(
              R.layout.detail_view_media_entry_recommendation_row, null);
    }
    if (convertView != null && activityWeakReference.isActivityAccessible()) {
      Resources resources = activityWeakReference.get().getResources();
      int padding = resources.getDimensionPixelSize(getHorizontalPaddingDimension());
      // Padding is reset on every call, so a recycled view picks up this row's current dimension,
      // with top and bottom padding set to zero.
      convertView.setPadding(padding, 0, padding, 0);
    }
    return convertView;
  }

  @Override
  public void onItemClick(BaseFragmentActivityWeakReference activityWeakReference) {
    // Nothing.
  }

  @Override
  public DetailRowViewType getDetailRowViewType() {
    return DetailRowViewType.MEDIA_ENTRY_RECOMMENDATION_ROW;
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
  public boolean isClickable() {
    return false;
  }
}
