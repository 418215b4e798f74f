/*
 * The standard gallery row: it binds the base row to the detail_view_gallery layout and its scroll
 * view and container ids, and reports the GALLERY_ROW view type so the list can tell this row
 * apart.
 */
package de.lanteto.android.detail.row.gallery;

import android.support.annotation.NonNull;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.data.searchresult.SearchResultItemEntry;
import de.lanteto.android.detail.row.DetailRowViewType;

public class DetailGalleryRow extends BaseDetailGalleryRow{

  public DetailGalleryRow(@NonNull BaseFragmentActivityWeakReference baseFragmentActivityWeakReference, SearchResultItemEntry searchResultItemEntry) {
    super(baseFragmentActivityWeakReference, searchResultItemEntry);
  }

  @Override
  public DetailRowViewType getDetailRowViewType() {
    return DetailRowViewType.GALLERY_ROW;
  }

  @Override
  protected int getLayoutId() {
    return R.layout.detail_view_gallery;
  }

  @Override
  protected int getCustomHorizontalScrollViewId() {
    return R.id.detailViewGalleryHorizontalScrollView;
  }

  @Override
  protected int getContentContainerId() {
    return R.id.detailViewGalleryContentContainer;
  }

  @Override
  protected String getTagSuffix() {
    return "";
  }
}
