/*
 * Supplies the two pages of the info pager. Position 0 is a new InfoLegalFragment, and position 1
 * is a splash page whose drawable depends on whether the tablet layout is in use. As a
 * FragmentStatePagerAdapter it may destroy pages that leave view, saving their state, and call
 * getItem again to recreate them.
 */
package de.lanteto.android.info;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import de.lanteto.android.R;
import de.lanteto.android.splash.SplashPageFragment;
import de.lanteto.android.utils.DeviceUtils;

public class InfoPagerAdapter extends FragmentStatePagerAdapter {

    boolean mShowWidgetInfoPage;


    public InfoPagerAdapter(FragmentManager fm, boolean showWidgetInfoPage) {
        super(fm);
        mShowWidgetInfoPage = showWidgetInfoPage;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        // The layout choice is read on every getItem call rather than stored. The two branches
        // differ only in the drawable at position 1.
        if(DeviceUtils.useTabletLayout()) {
            switch (position){
                case 0: //legal page
                    fragment = new InfoLegalFragment();
                    break;
                case 1: //tablet splash screen ntv1
                    fragment = SplashPageFragment.newInstance(R.drawable.splash_ntv_tablet);
                    break;
                // While getCount returns 2, no position outside 0 and 1 reaches here. The default
                // falls back to the legal page.
                default:
                    fragment = new InfoLegalFragment();
                    break;
            }
        } else {
            switch (position){
                case 0: //legal page
                    fragment = new InfoLegalFragment();
                    break;
                case 1: //smartphone splash screen ntv1
                    fragment = SplashPageFragment.newInstance(R.drawable.splash_ntv);
                    break;
                default:
                    fragment = new InfoLegalFragment();
                    break;
            }
        }

        return fragment;
    }

    @Override
    public int getCount() {
        // The page count is fixed, so adding a page means raising this number and adding a case to
        // both switches.
        return 2;
    }
}
