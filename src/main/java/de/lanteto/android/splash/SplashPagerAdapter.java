/*
 * Supplies the splash pages: position 0 is a SplashPageFragment with the tablet or phone splash
 * image, chosen by DeviceUtils.useTabletLayout on each call, and any other position is an
 * InfoLegalFragment.
 */
package de.lanteto.android.splash;

import android.support.v4.app.BaseFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import de.lanteto.android.R;
import de.lanteto.android.info.InfoLegalFragment;
import de.lanteto.android.utils.DeviceUtils;

/**
 * As a FragmentStatePagerAdapter it may destroy pages that are out of view and keep only their
 * saved state, so getItem must be able to build any page again.
 */
public class SplashPagerAdapter extends FragmentStatePagerAdapter {


    public SplashPagerAdapter(final FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(final int position) {
        BaseFragment fragment;

        if (DeviceUtils.useTabletLayout()) {

            switch (position) {
                case 0:
                    fragment = SplashPageFragment.newInstance(R.drawable.splash_ntv_tablet);
                    break;

                default:
                    fragment = new InfoLegalFragment();
                    break;
            }

        } else {
            switch (position) {
                case 0:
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
        // Fixed at two, so the pager asks only for positions 0 and 1, and the default branches
        // serve position 1.
        return 2;
    }


}
