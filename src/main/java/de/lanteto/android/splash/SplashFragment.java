/*
 * Builds the splash pager: the inflated layout's ExtendedViewPager gets a SplashPagerAdapter, and
 * a LinePageIndicator, when the layout has one, is tied to that pager. When the fragment is
 * destroyed it sends the local broadcast action LantetoActivity.SPLASH_SCREEN_SHOWN, so receivers
 * registered with the same LocalBroadcastManager learn the splash has been seen. It is created
 * directly by SplashActivity or through newInstance by SplashPageDialogFragment.
 */
package de.lanteto.android.splash;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.BaseFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import de.lanteto.android.R;
import de.lanteto.android.app.LantetoApplication;
import de.lanteto.android.pageindicator.LinePageIndicator;
import de.lanteto.android.widget.ExtendedViewPager;

public class SplashFragment extends BaseFragment {

    private static final String LOG_TAG = SplashFragment.class.getSimpleName();

    private SplashPagerAdapter mPagerAdapter;
    private ExtendedViewPager mSplashViewPager;
    private ImageButton mSplashViewPagerQuitButton;
    LinePageIndicator mPageIndicator;


    /**
     * Stores the bundle as fragment arguments; SplashPageDialogFragment uses this to forward its
     * own arguments.
     */
    public static SplashFragment newInstance(Bundle b) {
        final SplashFragment f = new SplashFragment();
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View infoFragmentView = inflater.inflate(R.layout.splash_fragment_layout, container, false);


            mSplashViewPager = (ExtendedViewPager) infoFragmentView
                    .findViewById(R.id.splash_fragment_viewpager);

            mPagerAdapter = new SplashPagerAdapter(getFragmentManager());
            mSplashViewPager.setAdapter(mPagerAdapter);

            mPageIndicator =  (LinePageIndicator) infoFragmentView.findViewById(R.id.info_fragment_viewpager_linepageindicator_global_id);

            // The indicator is optional in the layout, so a missing view is skipped instead of
            // dereferenced.
            if (mPageIndicator != null) {
                mPageIndicator.setViewPager(mSplashViewPager);
            }



        return infoFragmentView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        Intent intent = new Intent();
        intent.setAction("LantetoActivity.SPLASH_SCREEN_SHOWN");
        // The application context is used so the broadcast does not depend on this fragment's
        // activity, which may be going away.
        LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).sendBroadcast(intent);
        super.onDestroy();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTitle() {
            return LantetoApplication.getComponent().context().getApplicationContext().getString(R.string.lanteto_activity_action_bar_label_info);


    }
}
