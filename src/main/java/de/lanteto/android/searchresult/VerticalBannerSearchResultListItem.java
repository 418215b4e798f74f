/*
 * A list row that shows a promotional banner for a Vertical and opens its URL when tapped. getView
 * inflates and caches the row once, sizes it to the parent's width and starts loading a suitable
 * banner. On success, the bitmap is shown through a Handler bound to the thread that called
 * getView, and the selector becomes clickable. A tap sends an analytics event labelled with the
 * search trade. It then opens the URL in a dialog on tablet layouts or in a WebViewActivity
 * otherwise. On failure the row asks its list's EntrySearchResultListAdapter to remove the banner
 * item.
 */
package de.lanteto.android.searchresult;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.app.fragments.map.MapFragmentItemInterface;
import de.lanteto.android.net.search.QuickSearchQueryConfiguration;
import de.lanteto.android.net.search.SearchQueryConfiguration;
import de.lanteto.android.net.search.TradeQueryConfiguration;
import de.lanteto.android.result.ResultListAdapter;
import de.lanteto.android.tracking.GoogleAnalyticsTracking;
import de.lanteto.android.utils.DeviceUtils;
import de.lanteto.android.vertical.Vertical;
import de.lanteto.android.vertical.VerticalBanner;
import de.lanteto.android.webview.WebViewActivity;
import de.lanteto.android.webview.WebViewDialogFragment;

public class VerticalBannerSearchResultListItem implements ResultListItemInterface {

    private Vertical mVertical;
    /**
     * Built once in getView and returned on every later call, together with the three child views
     * below.
     */
    private View mContentView;
    private ImageView mBannerImageView;
    private ProgressBar mProgressBar;
    private ViewGroup mSelector;
    /**
     * Used only to build the analytics label in openVerticalForm; may be null.
     */
    private SearchQueryConfiguration mQueryConfiguration;

    public VerticalBannerSearchResultListItem(Vertical vertical, SearchQueryConfiguration queryConfiguration) {
        mQueryConfiguration = queryConfiguration;
        mVertical = vertical;
    }

    @Override
    public ResultListAdapter.ItemViewType getViewType() {
        return ResultListAdapter.ItemViewType.VERTICAL_BANNER;
    }

    /**
     * The list treats the row as not selectable; taps reach only the selector's listener, which is
     * set once a banner has loaded.
     */
    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public View getView(BaseFragmentActivityWeakReference baseFragmentActivityWeakReference, View convertView, ViewGroup parent) {
        // The row is inflated only once and convertView is ignored, so the item always returns its
        // own view; if no view exists yet and the activity is inaccessible, null is returned.
        if (mContentView == null && baseFragmentActivityWeakReference.isActivityAccessible()) {
            mContentView = LayoutInflater.from(baseFragmentActivityWeakReference.get()).inflate(R.layout.result_list_item_vertical_banner, null);
            // Height is width divided by about 3.33. Example: a 1080 px wide parent gives 1080 /
            // 3.3333333 = 324 px.
            mContentView.setLayoutParams(new AbsListView.LayoutParams(parent.getWidth(), (int) (parent.getWidth() / 3.3333333F)));
            mBannerImageView = (ImageView) mContentView.findViewById(R.id.result_list_item_vertical_banner_image_view);
            mProgressBar = (ProgressBar) mContentView.findViewById(R.id.result_list_item_vertical_banner_progress_bar);
            mSelector = (ViewGroup) mContentView.findViewById(R.id.result_list_item_vertical_banner_selector);
            loadBanner(baseFragmentActivityWeakReference, parent.getWidth(), parent);
        }
        return mContentView;
    }

    private void loadBanner(final BaseFragmentActivityWeakReference baseFragmentActivityWeakReference, int width, final ViewGroup parent) {
        // A Handler built without a looper binds to the calling thread, so both callbacks below
        // post their view work back to the thread that ran getView.
        final Handler handler = new Handler();
        mProgressBar.setVisibility(View.VISIBLE);
        // If no suitable banner is returned, nothing is fetched and the progress bar stays
        // visible.
        final VerticalBanner banner = mVertical.getSuitableBanner(width, 0);
        if (banner != null) {
            banner.fetchBanner(new VerticalBanner.OnBannerReceivedListener() {
                @Override
                public void onSuccess(final Bitmap banner) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            mBannerImageView.setImageBitmap(banner);
                            mProgressBar.setVisibility(View.INVISIBLE);
                            // The selector accepts taps only after a banner has been shown.
                            mSelector.setClickable(true);
                            mSelector.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    openVerticalForm(baseFragmentActivityWeakReference, mVertical.getUrl(), null);
                                }
                            });
                        }
                    });
                }

                @Override
                public void onError() {
                    // The cast requires the parent to be a ListView whose adapter is an
                    // EntrySearchResultListAdapter; the removal runs through the same Handler.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ((EntrySearchResultListAdapter) ((ListView) parent).getAdapter()).removeVerticalBannerItemIfAny();
                        }
                    });
                }
            });
        }
    }

    private void openVerticalForm(BaseFragmentActivityWeakReference baseFragmentActivityWeakReference, String url, String activityTitle) {
        // A trade configuration appends its trade and a quick search appends its search trade. For
        // example, a getTrade() value of "abc" gives "vertical_abc"; any other configuration keeps
        // "vertical".
        String label = "vertical";
        if (mQueryConfiguration != null && mQueryConfiguration instanceof TradeQueryConfiguration) {
            label += "_" + ((TradeQueryConfiguration) mQueryConfiguration).getTrade();
        } else if (mQueryConfiguration != null && mQueryConfiguration instanceof QuickSearchQueryConfiguration) {
            label += "_" + ((QuickSearchQueryConfiguration) mQueryConfiguration).getSearchTrade();
        }
        // The event is sent before the activity check, so it is recorded even when nothing can be
        // opened.
        GoogleAnalyticsTracking.getInstance().sendGoogleTagEvent("result_list", "element", label);

        if (baseFragmentActivityWeakReference.isActivityAccessible()) {
            // Tablet layouts show the page in a dialog fragment; phones start WebViewActivity with
            // the URL and title as extras. The click handler passes a null title.
            if (DeviceUtils.useTabletLayout()) {
                final FragmentTransaction transaction = baseFragmentActivityWeakReference.get().getSupportFragmentManager().beginTransaction();
                WebViewDialogFragment.newInstance(url, activityTitle).show(transaction, "VERTICAL_FORM_DIALOG_FRAGMENT_TAG");
            } else {
                Intent intent = new Intent();
                intent.setClass(baseFragmentActivityWeakReference.get(), WebViewActivity.class);
                intent.putExtra("WebViewActivity.URL_INTENT_PARAM", url);
                intent.putExtra("WebViewActivity.ACTIVITY_TITLE", activityTitle);
                baseFragmentActivityWeakReference.get().startActivity(intent);
            }
        }
    }

    /**
     * Both paddings are zero, so the banner spans the full row width.
     */
    @Override
    public int getDefaultPaddingLeft(View view) {
        return 0;
    }

    @Override
    public int getDefaultPaddingRight(View view) {
        return 0;
    }

    /**
     * The banner has no map counterpart, so callers such as the list fragment's selection code
     * receive null.
     */
    @Override
    public MapFragmentItemInterface getAssociatedMapItem() {
        return null;
    }
}
