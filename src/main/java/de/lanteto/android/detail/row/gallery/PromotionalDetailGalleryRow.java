package de.lanteto.android.detail.row.gallery;

import android.support.annotation.NonNull;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.data.searchresult.SearchResultItemEntry;
import de.lanteto.android.detail.row.DetailRowViewType;

/**
 * Specific implementation of base detail row used for display of promotional content.
 */
public class PromotionalDetailGalleryRow extends BaseDetailGalleryRow
{
	/**
	 * @param bwr instance of active activity, needed for fragment manager access
	 * @param item instance of detail table row
	 */
	public PromotionalDetailGalleryRow(@NonNull BaseFragmentActivityWeakReference bwr, SearchResultItemEntry item)
	{
		super(bwr, item);
	}

	/**
	 * The base row does the work; this class only supplies the promotional layout, the scroll view
	 * and container ids (which must exist in that layout), a tag suffix and the row type.
	 */
	@Override
	protected int getLayoutId()
	{
		return R.layout.promotional_detail_view_gallery;
	}

	@Override
	protected int getCustomHorizontalScrollViewId()
	{
		return R.id.promotionalDetailViewGalleryHorizontalScrollView;
	}

	@Override
	protected int getContentContainerId()
	{
		return R.id.promotionalDetailViewGalleryContentContainer;
	}

	@Override
	protected String getTagSuffix()
	{
		return "PROMO";
	}

	@Override
	public DetailRowViewType getDetailRowViewType()
	{
		return DetailRowViewType.PROMOTIONAL_GALLERY_ROW;
	}
}
