/*
 * Shows one search result entry's media as full-screen pages. It reads the entry and a start index
 * from the launching intent's extras and hands the entry to a GalleryActivityViewPagerAdapter. The
 * action bar title shows the current page as a one-based position over the page count. The pager
 * calls onPageSelected on each page change, and onCreate also calls it once itself.
 */
package de.lanteto.android.gallery;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.app.activities.base.BaseFragmentActivity;
import de.lanteto.android.data.searchresult.SearchResultItemEntry;
import de.lanteto.android.tracking.GoogleAnalyticsTracking;
import de.lanteto.android.widget.ExtendedViewPager;

public class GalleryActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener {

    public final static String SELECTED_ITEM_INDEX_INTENT_PARAM = "selectedItemIndex";
    public final static String ENTRY_INTENT_PARAM = "entry";

    private GalleryActivityViewPagerAdapter mGalleryActivityViewPagerAdapter;

    private SearchResultItemEntry mSearchResultItemEntry;

    private ExtendedViewPager mExtendedViewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set content view
        setContentView(R.layout.gallery_activity);

        // Both extras lookups assume the launching intent carries extras, and the entry must be
        // stored under ENTRY_INTENT_PARAM as a SearchResultItemEntry for the cast to succeed.
        mSearchResultItemEntry = (SearchResultItemEntry) getIntent().getExtras().get(ENTRY_INTENT_PARAM);
        mGalleryActivityViewPagerAdapter = new GalleryActivityViewPagerAdapter(new BaseFragmentActivityWeakReference(this), mSearchResultItemEntry);

        mExtendedViewPager = (ExtendedViewPager) findViewById(R.id.galleryActivityViewPager);
        // The adapter is attached before setCurrentItem so that the pager can clamp the requested
        // index to the real page count.
        mExtendedViewPager.setAdapter(mGalleryActivityViewPagerAdapter);
        mExtendedViewPager.addOnPageChangeListener(this);

        // Without the extra, the gallery opens on the first page.
        int selectedItemIndex = getIntent().getExtras().getInt(SELECTED_ITEM_INDEX_INTENT_PARAM, 0);

        mExtendedViewPager.setCurrentItem(selectedItemIndex);
        // This is called directly so the title is set for the start page. It uses getCurrentItem
        // rather than the raw extra because the pager may have clamped the index.
        onPageSelected(mExtendedViewPager.getCurrentItem());

        GoogleAnalyticsTracking.getInstance().sendGoogleTagOpenScreenEvent("gallery");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // For example, position 2 with 7 pages gives the title "3 / 7".
        setActionBarTitle((position + 1) + " / " + mExtendedViewPager.getAdapter().getCount(), false);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
