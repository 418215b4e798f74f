/*
 * Callbacks letting a fragment react when a view pager resumes or pauses it.
 */
package de.lanteto.android.app.fragments;

public interface ViewPagerFragmentLifecycle {
	
	public void onFragmentResumedByViewPager();
	
	public void onFragmentPausedByViewPager();

}
