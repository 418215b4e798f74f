package de.lanteto.android.detail;

import de.lanteto.android.app.fragments.map.MapFragmentHoster;

/**
 * Interface for hosting activities of a DetailMapFragment
 */
public interface DetailMapFragmentHoster extends MapFragmentHoster
{
}
