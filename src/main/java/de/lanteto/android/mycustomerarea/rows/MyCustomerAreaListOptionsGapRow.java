/*
 * Produces a blank list row whose height equals the options fragment's preferred height, leaving
 * room for that fragment in the list; the view is created once and reused.
 */
package de.lanteto.android.mycustomerarea.rows;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.mycustomerarea.MyCustomerAreaOptionsFragment;

/**
 * Row item to create an empty space with the preferred height of the options fragment.
 *
 */
public class MyCustomerAreaListOptionsGapRow implements MyCustomerAreaListRowInterface
{
	private View mConvertView;

	@Override
	public View getView(final @NonNull BaseFragmentActivityWeakReference baseFragmentActivityWeakReference, final View convertView, final ViewGroup parent)
	{
		if ( mConvertView == null &&
			 baseFragmentActivityWeakReference.isActivityAccessible() )
		{
			mConvertView = new View( baseFragmentActivityWeakReference.get() );
			// List children need AbsListView.LayoutParams. The height is read only when the view
			// is first created, so later changes to the preferred height do not reach this cached
			// row.
			mConvertView.setLayoutParams( new AbsListView.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, MyCustomerAreaOptionsFragment.getPreferredFragmentHeight() ) );
		}

		return(mConvertView);
	}

	@Override
	public MyCustomerAreaListRowViewType getMyCustomerAreaListRowViewType()
	{
		return(MyCustomerAreaListRowViewType.OPTIONS_GAP_ROW);
	}
}
