/*
 * Provides an empty, non-clickable spacer row whose pixel height is fixed once, at construction,
 * from the chosen DetailGapRowHeight. Small and default gaps scale density-independent sizes. The
 * map-window and options-view sizes come from the static height methods of DetailMapWindowRow and
 * DetailOptionsViewFragment.
 */
package de.lanteto.android.detail.row;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.app.LantetoApplication;
import de.lanteto.android.detail.DetailOptionsViewFragment;

/**
 * Lanteto Detail view gap row.
 */
public class DetailGapRow implements DetailRowInterface {

  public enum DetailGapRowHeight {
    SMALL_GAP,
    LARGE_GAP,
    MAP_WINDOW_HEIGHT,
    DETAIL_OPTIONS_VIEW_HEIGHT
  }

  private int mBackgroundColorResourceId;

  private DetailGapRowHeight mGapSize;

  private int mGapHeightPixel;


  /**
   * Constructor for detail gap row.
   */
  public DetailGapRow() {
    mGapSize = DetailGapRowHeight.LARGE_GAP;
    mBackgroundColorResourceId = R.color.sysWhite;
    setGapSize();
  }

  public DetailGapRow(DetailGapRowHeight gapHeight) {
    mGapSize = gapHeight;
    mBackgroundColorResourceId = R.color.sysWhite;
    setGapSize();
  }

  public DetailGapRow(DetailGapRowHeight gapHeight, int backgroundColorResourceId) {
    mGapSize = gapHeight;
    mBackgroundColorResourceId = backgroundColorResourceId;
    setGapSize();
  }

  /**
   * Converts dp to pixels and rounds up: at density 1.5 a small gap is ceil(13.5) = 14 px and the
   * default 16 dp becomes 24 px. LARGE_GAP has no case of its own and falls through to the
   * default.
   */
  private void setGapSize() {
    float scale = LantetoApplication.getComponent().context().getApplicationContext()
            .getResources().getDisplayMetrics().density;
    switch (mGapSize) {
      case SMALL_GAP:
        mGapHeightPixel = (int) Math.ceil(9 * scale);
        break;
      case MAP_WINDOW_HEIGHT:
        mGapHeightPixel = DetailMapWindowRow.getPreferredMapWindowHeight();
        break;
      case DETAIL_OPTIONS_VIEW_HEIGHT:
        mGapHeightPixel = DetailOptionsViewFragment.getPreferredFragmentHeight();
        break;
      default:
        mGapHeightPixel = (int) Math.ceil(16 * scale);
        break;
    }
  }

  @Override
  public View getView(
          @NonNull BaseFragmentActivityWeakReference activityWeakReference, View convertView,
          ViewGroup parent) {
    if (convertView == null) {
      convertView = new View(activityWeakReference.get());
    }
    // Layout params are set on every call because a recycled convertView may come from a gap row
    // of a different height.
    convertView.setLayoutParams(new AbsListView.LayoutParams(
            AbsListView.LayoutParams.MATCH_PARENT, mGapHeightPixel));
    return convertView;
  }

  @Override
  public void onItemClick(BaseFragmentActivityWeakReference activityWeakReference) {
    // Nothing.
  }

  /**
   * Returns the pixel height computed at construction, which does not follow later display or
   * density changes.
   */
  public int getHeight() {
    return mGapHeightPixel;
  }

  @Override
  public DetailRowViewType getDetailRowViewType() {
    return DetailRowViewType.GAP_ROW;
  }

  @Override
  public int getBackgroundColorResource() {
    return mBackgroundColorResourceId;
  }

  @Override
  public boolean isClickable() {
    return false;
  }
}
