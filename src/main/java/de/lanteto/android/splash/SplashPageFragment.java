package de.lanteto.android.splash;

import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.v4.app.BaseFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * One splash page: a single image filling the page, scaled to fit with its aspect ratio kept.
 */
public class SplashPageFragment extends BaseFragment {

    private static final String IMAGE_RESOURCE_ID_PARAM = "SplashPageFragment.IMAGE_RESOURCE_ID_PARAM";

    public static SplashPageFragment newInstance(@DrawableRes final int imageResourceId) {
        final SplashPageFragment f = new SplashPageFragment();
        // Kept in the arguments, so the page shows the same image after recreation.
        final Bundle b = new Bundle();
        b.putInt(IMAGE_RESOURCE_ID_PARAM, imageResourceId);
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final ImageView imageView = new ImageView(inflater.getContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // Without arguments, or with 0, the page stays empty.
        final int imageResourceId = getArguments() != null ? getArguments().getInt(IMAGE_RESOURCE_ID_PARAM, 0) : 0;
        if (imageResourceId != 0) {
            imageView.setImageResource(imageResourceId);
        }

        return imageView;
    }
}
