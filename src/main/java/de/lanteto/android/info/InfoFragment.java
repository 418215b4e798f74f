/*
 * Builds the info screen's pager. It inflates the layout and backs an ExtendedViewPager with an
 * InfoPagerAdapter. It links an optional line page indicator to the pager. It shows a quit button
 * only when the tablet layout is not in use. The quit button finishes the whole host activity
 * rather than just removing this fragment.
 */
package de.lanteto.android.info;

import android.os.Bundle;
import android.support.v4.app.BaseFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import de.lanteto.android.R;
import de.lanteto.android.pageindicator.LinePageIndicator;
import de.lanteto.android.utils.DeviceUtils;
import de.lanteto.android.widget.ExtendedViewPager;

public class InfoFragment extends BaseFragment {

    private static final String                 LOG_TAG                    = InfoFragment.class
            .getSimpleName();

    private ExtendedViewPager mInfoViewPager;

    private InfoPagerAdapter   mPagerAdapter;

    private ImageButton mInfoViewPagerQuitButton;

    public static final String  INFO_INTENT_PARAM = "infoScreen";
    LinePageIndicator mPageIndicator;

    public static InfoFragment newInstance(Bundle bundle) {
        InfoFragment infoFragment = new InfoFragment();
        infoFragment.setArguments(bundle);
        return infoFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View infoFragmentView = inflater.inflate(R.layout.info_fragment_layout, container, false);

        mInfoViewPager = (ExtendedViewPager) infoFragmentView.findViewById(R.id.info_fragment_viewpager);
        // The adapter gets getFragmentManager(), the manager this fragment belongs to, and the
        // widget flag from DeviceUtils. It creates each page on demand by position.
        mPagerAdapter = new InfoPagerAdapter(getFragmentManager(), DeviceUtils.showWidget());
        mInfoViewPager.setAdapter(mPagerAdapter);

        mInfoViewPagerQuitButton = (ImageButton) infoFragmentView.findViewById(R.id.info_fragment_pager_quit_button);

        // On tablets the button is disabled and set to GONE, so it takes no layout space and gets
        // no click listener.
        if (DeviceUtils.useTabletLayout()) {
            mInfoViewPagerQuitButton.setEnabled(false);
            mInfoViewPagerQuitButton.setVisibility(View.GONE);
        } else {
            mInfoViewPagerQuitButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The activity is reached through a weak reference and checked first; if it is
                    // no longer accessible, the click is ignored.
                    if (getWeakReferenceForActivity().isActivityAccessible()) {
                        getWeakReferenceForActivity().get().finish();
                    }
                }
            });
        }
        mPageIndicator = (LinePageIndicator) infoFragmentView.findViewById(R.id.info_fragment_viewpager_linepageindicator_global_id);
        // The null check lets the pager work in a layout that has no indicator view.
        if(mPageIndicator != null){
            mPageIndicator.setViewPager(mInfoViewPager);
        }

        return infoFragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public String getTitle() {
        return getString(R.string.lanteto_activity_action_bar_label_info);
    }
}
