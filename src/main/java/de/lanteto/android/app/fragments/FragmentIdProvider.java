/*
 * Contract for objects that report a numeric fragment identifier as a long.
 */
package de.lanteto.android.app.fragments;

public interface FragmentIdProvider {
	
	public long getFragmentId();

}
