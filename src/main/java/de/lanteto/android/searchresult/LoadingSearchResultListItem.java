/*
 * Differs from LoadingDummySearchResultListItem only in its view type, LOADING; it uses the same
 * loading layout, the same inflate-once getView and the same padding holder.
 */
package de.lanteto.android.searchresult;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.app.fragments.map.MapFragmentItemInterface;
import de.lanteto.android.result.ResultListAdapter;

public class LoadingSearchResultListItem implements ResultListItemInterface
{
	@Override
	public View getView(@NonNull BaseFragmentActivityWeakReference baseFragmentActivityWeakReference, View convertView, ViewGroup parent)
	{
		// A recycled view is returned unchanged because there is nothing to bind; when the
		// activity is gone, null is returned.
		if(convertView == null)
		{
			if(baseFragmentActivityWeakReference.isActivityAccessible())
			{
				convertView = LayoutInflater.from(baseFragmentActivityWeakReference.get()).inflate(R.layout.result_list_item_loading, null);
				ViewHolder holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}
		}
		return convertView;
	}

	@Override
	public ResultListAdapter.ItemViewType getViewType()
	{
		return ResultListAdapter.ItemViewType.LOADING;
	}

	@Override
	public boolean isEnabled()
	{
		return false;
	}

	@Override
	public int getDefaultPaddingLeft(View view)
	{
		// Needs a view built by getView; an untagged view throws NullPointerException.
		ViewHolder viewHolder = (ViewHolder)view.getTag();
		return viewHolder.getContentViewPaddingLeft();
	}

	@Override
	public int getDefaultPaddingRight(View view)
	{
		ViewHolder viewHolder = (ViewHolder)view.getTag();
		return viewHolder.getContentViewPaddingRight();
	}
	
	@Override
	public MapFragmentItemInterface getAssociatedMapItem()
	{
		return null;
	}
	
	/**
	 * Records the padding once, when the loading layout is inflated.
	 */
	private static class ViewHolder
	{
		private final int mContentViewPaddingLeft;
		private final int mContentViewPaddingRight;
		
		private ViewHolder(View contentView)
		{
			mContentViewPaddingLeft = contentView.getPaddingLeft();
			mContentViewPaddingRight = contentView.getPaddingRight();
		}
		
		public int getContentViewPaddingLeft()
		{
			return mContentViewPaddingLeft;
		}
		
		public int getContentViewPaddingRight()
		{
			return mContentViewPaddingRight;
		}
	}
}
