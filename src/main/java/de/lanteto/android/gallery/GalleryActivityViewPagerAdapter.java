/*
 * Turns the gallery content built by GalleryManager into pager pages. The constructor builds the
 * manager from the entry and the display size, and getCount reports how many bundles it holds.
 * getItem creates a video, image or Google Business View preview fragment according to each
 * bundle's "type" key. instantiateItem also merges the bundle into fragments that
 * FragmentStatePagerAdapter restores from saved state, so restored and newly created pages end up
 * with the same arguments. The page-change callbacks here do nothing.
 */
package de.lanteto.android.gallery;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ViewGroup;

import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.data.searchresult.SearchResultItemEntry;
import de.lanteto.android.detail.row.gallery.DetailGalleryRowGoogleBusinessViewPreviewFragment;
import de.lanteto.android.detail.row.gallery.DetailGalleryRowImageFragment;
import de.lanteto.android.detail.row.gallery.DetailGalleryRowVideoFragment;
import de.lanteto.android.utils.DeviceUtils;
import de.lanteto.android.utils.LogWrapper;

public class GalleryActivityViewPagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {

    private static final String LOG_TAG = GalleryActivityViewPagerAdapter.class.getSimpleName();

    private GalleryManager mGalleryManager;

    public GalleryActivityViewPagerAdapter(@NonNull BaseFragmentActivityWeakReference baseFragmentActivityWeakReference,
                                           SearchResultItemEntry searchResultItemEntry) {
        // The weak reference must still hold the activity at this point, because its support
        // fragment manager owns the page fragments.
        super(baseFragmentActivityWeakReference.get().getSupportFragmentManager());

        // determine height of action bar
        TypedValue tv = new TypedValue();
        // The theme's action bar height is resolved to pixels only so it can be logged; nothing
        // else uses the value.
        if (baseFragmentActivityWeakReference.get().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            int actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, baseFragmentActivityWeakReference.get().getResources().getDisplayMetrics());
            LogWrapper.d("GalleryActivityViewPagerAdapter", "actionBarHeight = " + actionBarHeight);
        }

        int displayHeight = DeviceUtils.getDisplayHeight();
        int displayWidth = DeviceUtils.getDisplayWidth();

        mGalleryManager = new GalleryManager();
        // Every page bundle is sized to the full display width and height, not to the pager's own
        // measured size.
        mGalleryManager.init(searchResultItemEntry, displayWidth, displayHeight);
    }

    @Override
    public int getCount() {
        return mGalleryManager.getNumberOfBundles();
    }

    @Override
    public Fragment getItem(int position) {

        // This is the manager's stored Bundle instance, so the keys put into it here remain on it
        // for later calls and for the fragment that receives it as arguments.
        Bundle contentBundle = mGalleryManager.getBundle(position);
        contentBundle.putInt("viewType", DetailGalleryRowImageFragment.TYPE_FULLSIZE);

        Fragment fragment = null;
        // A missing "type" yields -1. Every bundle GalleryManager builds carries one of the three
        // types handled below.
        int fragmentType = contentBundle.getInt("type", -1);
        switch (fragmentType) {
            case GalleryManager.CONTENT_TYPE_VIDEO:
                fragment = new DetailGalleryRowVideoFragment();
                break;
            case GalleryManager.CONTENT_TYPE_PHOTO_OR_LOGO:
                // Image pages inside the gallery must not open another gallery when tapped.
                contentBundle.putBoolean("opensGalleryActivityOnClick", false);
                fragment = new DetailGalleryRowImageFragment();
                break;
            case GalleryManager.CONTENT_TYPE_GOOGLE_BUSINESS_VIEW_PREVIEW:
                fragment = new DetailGalleryRowGoogleBusinessViewPreviewFragment();
                break;
        }

        fragment.setArguments(contentBundle);
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass either returns a fragment restored from saved state or creates one
        // through getItem. A restored fragment keeps its earlier arguments, so the current bundle
        // is merged into them with putAll instead of replacing them.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);

        Bundle contentBundle = mGalleryManager.getBundle(position);
        contentBundle.putInt("viewType", DetailGalleryRowImageFragment.TYPE_FULLSIZE);
        // Unlike getItem, which sets this flag only for images, this path sets it for every page
        // type.
        contentBundle.putBoolean("opensGalleryActivityOnClick", false);

        if (fragment.getArguments() != null) {
            fragment.getArguments().putAll(contentBundle);
        } else {
            fragment.setArguments(contentBundle);
        }

        return fragment;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
