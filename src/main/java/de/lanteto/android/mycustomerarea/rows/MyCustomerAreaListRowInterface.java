package de.lanteto.android.mycustomerarea.rows;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import de.lanteto.android.app.BaseFragmentActivityWeakReference;

/**
 * Interface definition for a view and it's effort to create, save and return the view when
 * it's needed inside a list.
 *
 */
public interface MyCustomerAreaListRowInterface
{
	/**
	 * Implementations may cache the view they return and may return null while the activity is not
	 * accessible.
	 */
	View getView(final @NonNull BaseFragmentActivityWeakReference baseFragmentActivityWeakReference, final View convertView, final ViewGroup parent);
	MyCustomerAreaListRowViewType getMyCustomerAreaListRowViewType();
}
