/*
 * Supplies the placeholder row shown when the history list has nothing to display, inflating its
 * layout once and returning that same view on every later call.
 */
package de.lanteto.android.mycustomerarea.rows;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;

/**
 * Helper class for the "no entries" row of the history list
 *
 */
public class MyCustomerAreaHistoryListItemNoEntries implements MyCustomerAreaListRowInterface
{
	private View mContentView = null;

	@Override
	public View getView(final @NonNull BaseFragmentActivityWeakReference baseFragmentActivityWeakReference, final View convertView, final ViewGroup parent)
	{
		// The view is built only on the first call while the activity is still reachable; if the
		// activity is gone then, null is returned and creation is retried next time. The
		// convertView offered by the list is never used.
		if ( mContentView == null &&
			 baseFragmentActivityWeakReference.isActivityAccessible() )
		{
			LayoutInflater layoutInflater = LayoutInflater.from( baseFragmentActivityWeakReference.get() );
			mContentView = layoutInflater.inflate( R.layout.history_list_item_no_enries, null );
		}

		return(mContentView);
	}

	@Override
	public MyCustomerAreaListRowViewType getMyCustomerAreaListRowViewType()
	{
		return(MyCustomerAreaListRowViewType.HISTROY_NO_ENTRIES_ROW);
	}
}
