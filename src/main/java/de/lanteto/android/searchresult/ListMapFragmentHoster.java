/*
 * Extends the map host with a callback that takes the map item of a selected list row.
 */
package de.lanteto.android.searchresult;

import de.lanteto.android.app.fragments.map.MapFragmentHoster;
import de.lanteto.android.app.fragments.map.MapFragmentItemInterface;

public interface ListMapFragmentHoster extends MapFragmentHoster
{
	public void onListItemSelected(MapFragmentItemInterface mapFragmentItem);
}
