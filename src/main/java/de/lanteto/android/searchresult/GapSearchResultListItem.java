/*
 * Adds a blank row that cannot be clicked and is as tall as a floating action button of the
 * requested size plus the map button's bottom margin. The constructor computes the height once
 * from dimension resources, and getView applies it to a plain View.
 */
package de.lanteto.android.searchresult;

import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.app.LantetoApplication;
import de.lanteto.android.app.fragments.map.MapFragmentItemInterface;
import de.lanteto.android.result.ResultListAdapter;

public class GapSearchResultListItem implements ResultListItemInterface
{
    public GapSearchResultListItem(int floatingMapButtonSize)
    {
        mHeight = getSizeDimension(floatingMapButtonSize);
    }

	@Override
	public View getView(@NonNull BaseFragmentActivityWeakReference baseFragmentActivityWeakReference, View convertView, ViewGroup parent)
	{
		if(convertView == null)
		{
			convertView = new View(baseFragmentActivityWeakReference.get());
		}
		// The layout params are set on every call, so a recycled gap view also takes this item's
		// height.
		convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mHeight));
		return convertView;
	}

	/**
	 * A value in dp: in auto mode, screens whose longer side is under this get the mini size.
	 */
	private static final int AUTO_MINI_LARGEST_SCREEN_WIDTH = 470;
	
	// size: -1 = auto, 1 = mini, anything else = normal
	private int getSizeDimension(int size)
	{
		final Resources res = LantetoApplication.getComponent().context().getApplicationContext().getResources();
		int ret = res.getDimensionPixelSize(R.dimen.design_fab_size_normal);
		
		switch(size)
		{
			// Example: a 320 x 460 dp screen has a longer side of 460, which is below 470, so the
			// mini size is chosen.
			case -1:
			{
				int width = res.getConfiguration().screenWidthDp;
				int height = res.getConfiguration().screenHeightDp;
				
				if(Math.max(width, height) < AUTO_MINI_LARGEST_SCREEN_WIDTH)
				{
					ret = getSizeDimension(1);	
				}
				else
				{
					ret = getSizeDimension(0);	
				}
			}
			break;
			
			case 1:
			{
				ret = res.getDimensionPixelSize(R.dimen.design_fab_size_mini);
			}
			break;
		}
		
		ret += res.getDimensionPixelSize(R.dimen.result_list_map_switch_floating_button_margin_bottom);

		return ret;
	}

    /**
     * Row height in pixels, fixed at construction.
     */
    private int mHeight;

	@Override
	public ResultListAdapter.ItemViewType getViewType()
	{
		return ResultListAdapter.ItemViewType.GAP;
	}

	@Override
	public boolean isEnabled()
	{
		return false;
	}

	@Override
	public int getDefaultPaddingLeft(View view)
	{
		return 0;
	}

	@Override
	public int getDefaultPaddingRight(View view)
	{
		return 0;
	}
	
	@Override
	public MapFragmentItemInterface getAssociatedMapItem()
	{
		return null;
	}
}
