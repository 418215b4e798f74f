/*
 * Shows one vertical's banner image as a page of the quick search slider. newInstance stores the
 * Vertical in the arguments and passes the bitmap through a field. onCreate reads the Vertical
 * back and takes the bitmap from its banner when the field is empty. onCreateView then puts the
 * bitmap in the image view and, only when there is one, makes it clickable so that a tap opens the
 * vertical and sends a tracking event.
 */
package de.lanteto.android.quicksearch.vertical;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.BaseFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import de.lanteto.android.R;
import de.lanteto.android.tracking.GoogleAnalyticsTracking;
import de.lanteto.android.vertical.Vertical;

/**
 * Class responsible for the vertical banner.
 */
public class QuickSearchVerticalSliderPageFragment extends BaseFragment {

    /**
     * Key for the arguments bundle.
     */
    private static final String VERTICAL_BUNDLE_KEY = QuickSearchVerticalSliderPageFragment.class
            .getSimpleName()
            + ".VERTICAL_BUNDLE_KEY";

    private ImageView mVerticalBannerImageView;

    private Bitmap mVerticalBannerBitmap;

    private Vertical mVertical;

    /**
     * Returns a instance of this fragment including a vertical banner image.
     */
    public static QuickSearchVerticalSliderPageFragment newInstance(Vertical vertical) {
        // The vertical and its banner must not be null, because both are dereferenced here without
        // checks, unlike in onCreate.
        QuickSearchVerticalSliderPageFragment fragment = new QuickSearchVerticalSliderPageFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable(VERTICAL_BUNDLE_KEY, vertical);

        fragment.setArguments(bundle);
        // The bitmap is kept only in this field, not in the arguments bundle. When the system
        // recreates the fragment, only the arguments come back, so onCreate takes the image again
        // from the restored Vertical.
        fragment.setVerticalBannerBitmap(vertical.getVerticalBanner().getBannerImage());

        return fragment;
    }

    private void setVerticalBannerBitmap(Bitmap bitmap) {
        mVerticalBannerBitmap = bitmap;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mVertical = getArguments().getParcelable(VERTICAL_BUNDLE_KEY);
        // After recreation the field is null, so the image comes from the restored Vertical. If
        // the Vertical or its banner is missing, the bitmap stays null.
        if (mVerticalBannerBitmap == null && mVertical != null && mVertical.getVerticalBanner() != null) {
            mVerticalBannerBitmap = mVertical.getVerticalBanner().getBannerImage();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.quicksearch_vertical_slider_page_fragment,
                container, false);

        mVerticalBannerImageView = (ImageView) view.findViewById(R.id.quicksearch_vertical_slider_page_fragment_image_view);

        // Without a bitmap the image view stays empty and gets no click listener.
        if (mVerticalBannerBitmap != null) {
            mVerticalBannerImageView.setImageBitmap(mVerticalBannerBitmap);

            mVerticalBannerImageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // A tap does nothing if the arguments held no Vertical.
                    if (mVertical != null) {
                        mVertical.open(getWeakReferenceForActivity());
                        GoogleAnalyticsTracking.getInstance().sendGoogleTagEvent("quicksearch", "element", "vertical_banner");
                    }
                }
            });
        }

        return view;
    }
}
