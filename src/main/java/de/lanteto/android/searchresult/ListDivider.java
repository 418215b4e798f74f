/*
 * Draws a thin gray horizontal line that serves both as a customer-area list row and as a search
 * result row. The constructor turns a size into a height and stores the side padding. getView
 * builds an outer LinearLayout with that height and padding around a gray inner layout that fills
 * it, so the padding insets the line from the row's edges.
 */
package de.lanteto.android.searchresult;

import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.app.fragments.map.MapFragmentItemInterface;
import de.lanteto.android.mycustomerarea.rows.MyCustomerAreaListRowInterface;
import de.lanteto.android.mycustomerarea.rows.MyCustomerAreaListRowViewType;
import de.lanteto.android.result.ResultListAdapter;

public class ListDivider implements MyCustomerAreaListRowInterface, ResultListItemInterface
{
	public static enum ListDividerHeight
	{
		SMALL,
		MEDIUM,
		LARGE,
	}
	
	public ListDivider(ListDividerHeight listDividerHeight, int leftPadding, int rightPadding)
	{
		// The heights are raw pixels, not dp, because the LayoutParams at 500 take pixels. A null
		// size throws NullPointerException at the switch, and none of the three constants reaches
		// the default branch.
		switch(listDividerHeight)
		{
			case SMALL:
			{
				mHeight = 2;
			}
			break;

			case MEDIUM:
			{
				mHeight = 4;
			}
			break;
			
			case LARGE:
			{
				mHeight = 6;
			}
			break;
			
			default:
			{
				mHeight  = 4; 
			}
			break;
		}
		
		mLeftPadding = leftPadding;
		mRightPadding = rightPadding;
	}

	@Override
	public View getView(@NonNull BaseFragmentActivityWeakReference baseFragmentActivityWeakReference, View convertView, ViewGroup parent)
	{
		// The view is built once and cached, and convertView is ignored, so every call returns the
		// same instance. If the activity is gone on the first call, null is returned and a later
		// call tries again.
		if(mContentView == null)
		{
			if(baseFragmentActivityWeakReference.isActivityAccessible())
			{
				mContentView = new LinearLayout(baseFragmentActivityWeakReference.get());
				mContentView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mHeight));
				mContentView.setPadding(mLeftPadding, 0, mRightPadding, 0);

				LinearLayout innerLayout = new LinearLayout(baseFragmentActivityWeakReference.get());
				// The gray inner layout fills the outer one, so the divider's color comes from it
				// alone.
				innerLayout.setBackgroundColor(ContextCompat.getColor(baseFragmentActivityWeakReference.get(), R.color.sysLtGray));
				innerLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

				mContentView.addView(innerLayout);
			}
		}
		
		return mContentView;	}

	private ViewGroup mContentView;
	private int mHeight;
	private int mLeftPadding;
	private int mRightPadding;

	@Override
	public MyCustomerAreaListRowViewType getMyCustomerAreaListRowViewType()
	{
		return MyCustomerAreaListRowViewType.HISTORY_ENTRY_DIVIDER;
	}

	@Override
	public ResultListAdapter.ItemViewType getViewType()
	{
		return ResultListAdapter.ItemViewType.DIVIDER;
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

	@Override
	public boolean isEnabled()
	{
		return false;
	}
}
