/*
 * Shows a list of quick search icons as a paged grid inside a SwipeRefreshLayout. The factory used
 * decides where the items come from: a config file read through the injected
 * QuickSearchIconManager, or the vertical catalogue manager. The list is saved in the instance
 * state so a recreated fragment skips reloading. Grid sizes can only be computed once the pager
 * has a size, so a global layout listener waits for a nonzero width and height, removes itself,
 * and then builds the adapter from rows, columns, page count and cell size. Pull-to-refresh uses
 * two local broadcasts: the fragment sends one on a swipe and listens for another that sets the
 * spinner.
 */
package de.lanteto.android.quicksearch;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.BaseFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import de.lanteto.android.R;
import de.lanteto.android.app.LantetoApplication;
import de.lanteto.android.pageindicator.LinePageIndicator;
import de.lanteto.android.quicksearch.vertical.QuickSearchVerticalCatalogueIconManager;
import de.lanteto.android.utils.LogWrapper;
import de.lanteto.android.utils.Preferences;
import de.lanteto.android.widget.ExtendedViewPager;

import java.util.ArrayList;

import javax.inject.Inject;

/**
 * QuickSearchView Fragment
 */
public class QuickSearchViewFragment extends BaseFragment implements ViewTreeObserver.OnGlobalLayoutListener {

    //// intent params
    //// -------------------------------------------------------------------------------------------
    private static final String CONTAINS_VERTICAL_CATALOGUE_INTENT_PARAM = "CONTAINS_VERTICAL_CATALOGUE_INTENT_PARAM";
    /**
     * Key under which the item list is saved in and restored from the instance state.
     */
    private static final String QUICK_SEARCH_VIEW_FRAGMENT_ITEMS_INTENT_PARAM = "items";
    private static final String QUICK_SEARCH_VIEW_FRAGMENT_ITEM_CLICK_LISTENER_ID_INTENT_PARAM = "fragmentId";
    private static final String QUICK_SEARCH_VIEW_FRAGMENT_MENU_FILENAME_INTENT_PARAM = "menuFilename";
    private static final String QUICK_SEARCH_VIEW_FRAGMENT_SWIPE_TO_REFRESH_ALLOWED_INTENT_PARAM = "swipeToRefreshAllowed";
    /**
     * Extra read by the refresh-state receiver: true starts the spinner, while false or a missing
     * extra stops it.
     */
    public static final String QUICK_SEARCH_VIEW_FRAGMENT_SET_REFRESH_STATE_INTENT_PARAM = "refreshState";


    /* number of grid columns per orientation */
    public static final int NUMBER_OF_FIXED_COLUMNS_FOR_PORTRAIT_MODE = 4;
    public static final int NUMBER_OF_FIXED_COLUMNS_FOR_LANDSCAPE_MODE = 5;
    /**
     * True only for fragments made by newVerticalCatalogueInstance; such fragments never read a
     * menu filename or the swipe flag.
     */
    private boolean mContainsVerticalCatalogue;

    private ArrayList<QuickSearchIconAbstract> mItemList;
    /**
     * Passed unchanged to every page fragment with its items.
     */
    private long mOnItemClickListenerFragmentId;
    private ExtendedViewPager mViewPager;
    private LinePageIndicator mLinePageIndicator;
    private String mMenuIconFilename;
    private ImageView mNextPageHintArrow;
    /**
     * Root of the inflated layout; the pull gesture is enabled or disabled on it.
     */
    private SwipeRefreshLayout mContentView = null;
    //// -------------------------------------------------------------------------------------------

    private boolean mSwipeToRefreshAllowed;
    public static final String ACTION_QUICK_SEARCH_VIEW_FRAGMENT_SWIPED_FOR_REFRESH = "de.lanteto.android.ACTION_QUICK_SEARCH_VIEW_FRAGMENT_SWIPED_FOR_REFRESH";
    public static final String ACTION_QUICK_SEARCH_VIEW_FRAGMENT_SET_REFRESH_STATE = "de.lanteto.android.ACTION_QUICK_SEARCH_VIEW_FRAGMENT_SET_REFRESH_STATE";
    private BroadcastReceiver mOnSetRefreshStateBroadcastReceiver;

    /**
     * Preference key for the next-page hint arrow; an absent value counts as true, so the arrow
     * shows until the first page scroll stores false.
     */
    private String PREFERENCES_SHOW_NEXT_PAGE_HINT = "QuickSearchViewFragment" + "." + "PREFERENCES_SHOW_NEXT_PAGE_HINT";

    @Inject
    QuickSearchIconManager mQuickSearchIconManager;

    /**
     * @param filename                     filename which contains the quick search config data
     * @param onItemClickListenerFragmentId
     * @return
     */
    public static QuickSearchViewFragment newInstance(String filename, long onItemClickListenerFragmentId, boolean swipeToRefreshAllowed) {

        // The arguments are read back in onCreate, so the filename and the swipe flag survive
        // fragment recreation.
        QuickSearchViewFragment fragment = new QuickSearchViewFragment();

        Bundle b = new Bundle();
        b.putString(QUICK_SEARCH_VIEW_FRAGMENT_MENU_FILENAME_INTENT_PARAM, filename);
        b.putLong(QUICK_SEARCH_VIEW_FRAGMENT_ITEM_CLICK_LISTENER_ID_INTENT_PARAM, onItemClickListenerFragmentId);
        b.putBoolean(QUICK_SEARCH_VIEW_FRAGMENT_SWIPE_TO_REFRESH_ALLOWED_INTENT_PARAM, swipeToRefreshAllowed);
        fragment.setArguments(b);
        return fragment;
    }


    /**
     * No filename or swipe flag is stored here, so mSwipeToRefreshAllowed stays false and this
     * fragment never offers pull-to-refresh.
     */
    public static QuickSearchViewFragment newVerticalCatalogueInstance(long onItemClickListenerFragmentId) {

        QuickSearchViewFragment fragment = new QuickSearchViewFragment();

        Bundle b = new Bundle();
        b.putBoolean(CONTAINS_VERTICAL_CATALOGUE_INTENT_PARAM, true);
        b.putLong(QUICK_SEARCH_VIEW_FRAGMENT_ITEM_CLICK_LISTENER_ID_INTENT_PARAM, onItemClickListenerFragmentId);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((LantetoApplication) getActivity().getApplication()).getQuickSearchComponent().inject(this);

        setHasOptionsMenu(true);

        Bundle b = getArguments();
        if (b != null) {
            mOnItemClickListenerFragmentId = b.getLong(QUICK_SEARCH_VIEW_FRAGMENT_ITEM_CLICK_LISTENER_ID_INTENT_PARAM);
            mContainsVerticalCatalogue = b.getBoolean(CONTAINS_VERTICAL_CATALOGUE_INTENT_PARAM, false);
            // A vertical-catalogue fragment leaves the filename null and refresh disabled.
            if(!mContainsVerticalCatalogue) {
               mMenuIconFilename = b.getString(QUICK_SEARCH_VIEW_FRAGMENT_MENU_FILENAME_INTENT_PARAM);
               mSwipeToRefreshAllowed = b.getBoolean(QUICK_SEARCH_VIEW_FRAGMENT_SWIPE_TO_REFRESH_ALLOWED_INTENT_PARAM, false);
            }
        }

        // The receiver exists only when refresh is allowed; unregistering in onDestroy does
        // nothing when it was never registered.
        if (mSwipeToRefreshAllowed) {
            registerOnSetRefreshStateBroadcastReceiver();
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view of this layout must be a SwipeRefreshLayout, since it is cast to one.
        mContentView = (SwipeRefreshLayout) inflater.inflate(R.layout.quicksearch_viewpager_layout, null);

        mLinePageIndicator = (LinePageIndicator) mContentView.findViewById(R.id.quicksearch_viewpager_linepageindicator);
        mViewPager = (ExtendedViewPager) mContentView.findViewById(R.id.quicksearch_viewpager);
        mNextPageHintArrow = (ImageView) mContentView.findViewById(R.id.quicksearch_viewpager_next_page_hint_arrow);

        if (Preferences.getInstance().getBoolean(PREFERENCES_SHOW_NEXT_PAGE_HINT, true)) {
            mNextPageHintArrow.setVisibility(View.VISIBLE);
        }

        if (mContentView != null) {

            if (mSwipeToRefreshAllowed) {

                // The fragment only announces the swipe; the spinner keeps showing until another
                // component sends the set-refresh-state broadcast with false.
                mContentView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                    @Override
                    public void onRefresh() {
                        Intent intent = new Intent();
                        intent.setAction(ACTION_QUICK_SEARCH_VIEW_FRAGMENT_SWIPED_FOR_REFRESH);
                        LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).sendBroadcast(intent);
                    }
                });
            } else {
                // Disabling the SwipeRefreshLayout turns off the pull gesture entirely.
                mContentView.setEnabled(false);
            }
        }
        
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
              // nothing to do
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The pull gesture is allowed only while the pager is idle, so a horizontal page
                // drag cannot start a refresh; without swipe permission it stays off.
                mContentView.setEnabled(mSwipeToRefreshAllowed && state == ViewPager.SCROLL_STATE_IDLE);
                // On the first scroll-state change the hint arrow is hidden, and the stored false
                // keeps onCreateView from showing it again.
                if (mNextPageHintArrow.getVisibility() == View.VISIBLE) {
                    mNextPageHintArrow.setVisibility(View.INVISIBLE);
                    Preferences.getInstance().setBoolean(PREFERENCES_SHOW_NEXT_PAGE_HINT, false);
                }

            }
        });

        return mContentView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            // A restored list takes precedence, so the config file or catalogue is queried only
            // when nothing was saved.
            mItemList = savedInstanceState.getParcelableArrayList(QUICK_SEARCH_VIEW_FRAGMENT_ITEMS_INTENT_PARAM);
        }

        if (mItemList == null) {
            if(mContainsVerticalCatalogue) {
                mItemList = QuickSearchVerticalCatalogueIconManager.getInstance().getVerticalLeadToFormIcons();
            }
            else {
                mItemList = mQuickSearchIconManager.getMenu(mMenuIconFilename);
            }
        }

        // The grid needs the pager's size, so setup waits here for layout; onGlobalLayout or
        // onDestroyView removes the listener.
        mViewPager.getViewTreeObserver().addOnGlobalLayoutListener(this);

    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the list relies on the icons being Parcelable, since putParcelableArrayList
        // requires it.
        outState.putParcelableArrayList(QUICK_SEARCH_VIEW_FRAGMENT_ITEMS_INTENT_PARAM, mItemList);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @SuppressWarnings("deprecation")
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Below API 16 only the older removeGlobalOnLayoutListener name exists; from API 16 on,
        // removeOnGlobalLayoutListener is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            mViewPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        } else {
            mViewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }

    }

    @Override
    public void onDestroy() {
      super.onDestroy();
        // Unregistering here matches the registration in onCreate, so the receiver lives as long
        // as the fragment and not just its view.
        unregisterOnSetRefreshStateBroadcastReceiver();
    }

    /**
     * Registers a broadcast receiver for set refresh state events supplied by the application.
     */
    private void registerOnSetRefreshStateBroadcastReceiver() {
        // register broadcast receiver for refresh state changes
        IntentFilter intentFilterClearTaskWidget = new IntentFilter();
        intentFilterClearTaskWidget.addAction(ACTION_QUICK_SEARCH_VIEW_FRAGMENT_SET_REFRESH_STATE);

        mOnSetRefreshStateBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(final Context context, final Intent intent) {
                boolean state = intent.getBooleanExtra(QUICK_SEARCH_VIEW_FRAGMENT_SET_REFRESH_STATE_INTENT_PARAM, false);

                if (state) {
                  // Turning the spinner on is posted to the view's queue and runs after pending
                  // view work, while turning it off is applied at once.
                  mContentView.post(new Runnable() {
                        @Override
                        public void run() {
                          mContentView.setRefreshing(true);
                        }
                    });
                } else {
                  mContentView.setRefreshing(false);
                }


            }
        };

        // Registration goes through the application context's LocalBroadcastManager, so only
        // broadcasts sent within this app reach the receiver.
        LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).registerReceiver(mOnSetRefreshStateBroadcastReceiver, intentFilterClearTaskWidget);
    }

    /**
     * Unregisters the broadcast receiver for set refresh state events.
     */
    private void unregisterOnSetRefreshStateBroadcastReceiver() {
        if (mOnSetRefreshStateBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).unregisterReceiver(mOnSetRefreshStateBroadcastReceiver);
            mOnSetRefreshStateBroadcastReceiver = null;
        }
    }


    /**
     * @see android.view.ViewTreeObserver.OnGlobalLayoutListener
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onGlobalLayout() {

        // Layout passes can report a zero size before the pager is measured; those passes are
        // ignored and the listener stays registered.
        final int viewWidth = mViewPager.getWidth();
        final int viewHeight = mViewPager.getHeight();


        if (viewWidth > 0 && viewHeight > 0) {

            // Removing the listener before setup makes the grid get built once per view, not on
            // every later layout pass.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                mViewPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                mViewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }

            // init view pager and indicator
            initViewPagerAndIndicator(viewWidth, viewHeight);

        }


    }


    /*
     * Initializes the view pager and page indicator.
     *
     * @param viewWidth
     * @param viewHeight
     */
    @SuppressLint("NewApi")
    private synchronized void initViewPagerAndIndicator(int viewWidth, int viewHeight) {

        // Kept at 0, so the whole pager height goes to icon rows.
        int linePageIndicatorHeight = 0;

        int numberOfColumns;

        // fixed number of columns depending on orientation
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            numberOfColumns = NUMBER_OF_FIXED_COLUMNS_FOR_LANDSCAPE_MODE;
        } else {
            numberOfColumns = NUMBER_OF_FIXED_COLUMNS_FOR_PORTRAIT_MODE;
        }

        LogWrapper.d("QuickSearchViewFragment", "initViewPagerAndIndicator: width = " + viewWidth + " heith = " + viewHeight);

        // Counts how many square cells of width viewWidth/columns fit vertically. Example: in
        // portrait with 4 columns, width 1080 and height 1500, this gives 4 × 1500 / 1080 ≈ 5.56.
        double allPreviewRowsCount = (double) numberOfColumns * (viewHeight - linePageIndicatorHeight) / viewWidth;

        double rows = allPreviewRowsCount;

        // Rounds up only when the leftover fraction is above 0.75: 4.8 becomes 5.8 and later
        // truncates to 5 rows, while 5.56 stays and truncates to 5.
        if (rows - ((int) rows) > 0.75) {
            rows = rows + 1;
        }

        // Guarantees at least one row when the pager is very wide and short; values between 1 and
        // 2 still truncate to 1.
        rows = Math.max(1, rows);


        LogWrapper.d("QuickSearchViewFragment", "initViewPagerAndIndicator: width = " + viewWidth + " heith = " + viewHeight);


        int cellWidth = viewWidth / numberOfColumns;
        // Rows are truncated to int here. In the example above, cells come out 1080 / 4 = 270 wide
        // and 1500 / 5 = 300 tall.
        int cellHeight = (viewHeight - linePageIndicatorHeight) / (int) rows;

        LogWrapper.d("QuickSearchViewFragment", "initViewPagerAndIndicator: cellHeight = " + cellHeight);


        int numberOfPages = 0;
        if (mItemList != null && numberOfColumns != 0 && rows != 0) {
            // Ceiling division of the items by cells per page: 23 items at 5 × 4 = 20 per page
            // gives 1 full page, plus 1 for the remainder, so 2 pages; an empty or null list gives
            // 0.
            numberOfPages = (int) (mItemList.size() / ((int) rows * numberOfColumns));

            if (mItemList.size() % ((int) rows * numberOfColumns) != 0) {
                numberOfPages++;
            }
        }

        // With the limit equal to the page count, every page is kept instantiated instead of being
        // rebuilt while paging.
        mViewPager.setOffscreenPageLimit(numberOfPages);

        QuickSearchPagerAdapter viewPagerAdapter = new QuickSearchPagerAdapter(getFragmentManager(), rows, numberOfColumns, numberOfPages, cellWidth, cellHeight);
        mViewPager.setAdapter(viewPagerAdapter);

        //hide hint arrow
        if (numberOfPages > 1) {
            // The indicator appears only with more than one page; with a single page, the hint
            // arrow is hidden as well.
            mLinePageIndicator.setVisibility(View.VISIBLE);
            mLinePageIndicator.setViewPager(mViewPager);
        }
        else {
            mLinePageIndicator.setVisibility(View.GONE);
            mNextPageHintArrow.setVisibility(View.GONE);
        }

    }

    /**
     * @exclude
     * Internal adapter.
     */
    private class QuickSearchPagerAdapter extends FragmentPagerAdapter {

        /**
         * Stored as a double like the computed row count and truncated to int wherever items per
         * page are calculated.
         */
        private double mNumberOfRows;
        private int mNumberOfColumns;
        private int mNumberOfPages;
        private int mCellWidth;
        private int mCellHeight;

        public QuickSearchPagerAdapter(FragmentManager fragmentManager, double numberOfRows, int numberOfColumns, int numberOfPages, int cellWidth, int cellHeight) {
            super(fragmentManager);
            mNumberOfRows = numberOfRows;
            mNumberOfColumns = numberOfColumns;
            mNumberOfPages = numberOfPages;
            mCellWidth = cellWidth;
            mCellHeight = cellHeight;
        }


        @Override
        public Fragment getItem(int position) {
            // Returns an empty page; its items and cell sizes are set in instantiateItem.
            return new QuickSearchViewPageFragment();
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter reuses a page fragment the FragmentManager already holds, so
            // update is also applied to reused pages.
            QuickSearchViewPageFragment fragment = (QuickSearchViewPageFragment) super.instantiateItem(container, position);

            // handle the matrix positions
            ArrayList<QuickSearchIconAbstract> itemList;
            if (mNumberOfPages > 1) { // with more than one page each page gets its own sublist
                int numItemsPerPage = mNumberOfColumns * (int) mNumberOfRows;


                // The sublist runs from position × perPage up to the page end, capped at the list
                // size. With 23 items and 20 per page, page 0 takes indexes 0 to 19 and page 1
                // takes 20 to 22; the slice is copied into a new list.
                itemList = new ArrayList<>(mItemList.subList(position * (numItemsPerPage), position * (numItemsPerPage)
                        + numItemsPerPage <= mItemList.size() - 1 ? position * (numItemsPerPage) + numItemsPerPage : mItemList.size()));
            } else {
                // A single page gets the whole list itself, not a copy.
                itemList = mItemList;
            }

            fragment.update(itemList, mOnItemClickListenerFragmentId, mCellWidth, mCellHeight, mNumberOfColumns, 0);

            return fragment;
        }

        @Override
        public int getCount() {
            // Also bounds the positions passed to instantiateItem, so no sublist starts beyond the
            // list.
            return mNumberOfPages;
        }

    }

}
