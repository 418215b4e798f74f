package de.lanteto.android.location;

import android.support.v4.app.BaseFragment;

import de.lanteto.android.R;

/**
 * The tablet variant of the LocationViewFragment. Its AddressForm adjusts its layout to the
 * height the QuickSearchActivity gives the container, which matches the meta search header of the
 * main menu.
 */
public class LocationViewTabletFragment extends LocationViewFragment {

    public static BaseFragment newInstance() {
        return new LocationViewTabletFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.location_view_tablet_fragment_layout;
    }
}
