package de.lanteto.android.detail;

/**
 * Supplies the list and map fragments an activity switches between.
 */
public interface DetailMapFragmentProvider
{
	/**
	 * @return the BaseDetailListFragment to switch to
	 */
	BaseDetailListFragment getDetailListFragment();

	/**
	 * @return DetailMapFragment to be hosted on this activity.
	 */
	DetailMapFragment getDetailMapFragment();
}
