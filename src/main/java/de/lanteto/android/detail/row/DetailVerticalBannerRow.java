/*
 * Shows a vertical's banner image as a clickable row and, on click, opens the vertical and sends
 * an analytics event tagged by the search context. getView inflates or reuses the banner layout,
 * stores its holder in mHolder, then picks a banner suited to the parent's width and fetches it.
 * The fetch result is posted through mHandler so the bitmap is set on the thread that built the
 * row. Because the callback reads mHolder when it runs, the bitmap goes into whichever holder was
 * bound most recently.
 */
package de.lanteto.android.detail.row;

import android.graphics.Bitmap;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.net.search.QuickSearchQueryConfiguration;
import de.lanteto.android.net.search.SearchQueryConfiguration;
import de.lanteto.android.net.search.TradeQueryConfiguration;
import de.lanteto.android.tracking.GoogleAnalyticsTracking;
import de.lanteto.android.vertical.Vertical;
import de.lanteto.android.vertical.VerticalBanner;

public class DetailVerticalBannerRow implements DetailRowInterface {
    private Vertical mVertical;
    private VerticalBanner mVerticalBanner;
    private ViewHolder mHolder;
    /**
     * new Handler() binds to the constructing thread's Looper, so the row must be built on a
     * thread that has one, normally the UI thread.
     */
    private Handler mHandler;
    private SearchQueryConfiguration mQueryConfiguration;

    public DetailVerticalBannerRow(Vertical vertical, SearchQueryConfiguration queryConfiguration) {
        mVertical = vertical;
        mQueryConfiguration = queryConfiguration;
        mHandler = new Handler();
    }

    @Override
    public View getView(@NonNull BaseFragmentActivityWeakReference baseFragmentActivityWeakReference, View convertView, ViewGroup parent) {

        if (convertView == null) {
            if (baseFragmentActivityWeakReference.isActivityAccessible()) {
                convertView = LayoutInflater.from(baseFragmentActivityWeakReference.get()).inflate(R.layout.detail_view_vertical_banner_row, null);
                // Kept in a field rather than a local so the asynchronous fetch callback can reach
                // the current holder.
                mHolder = new ViewHolder(convertView);
                convertView.setTag(mHolder);
            }
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        // TODO do fetchBanner only if not requested before.
        mVerticalBanner = mVertical.getSuitableBanner(parent.getWidth(), Vertical.GET_SUITABLE_BANNER_BASED_ON_WIDTH);

        // A banner is looked up and fetched on every getView call, including rebinds of recycled
        // views; when no banner suits the width nothing is fetched and the image view is left as
        // it is.
        if (mVerticalBanner != null) {
            mVerticalBanner.fetchBanner(new VerticalBanner.OnBannerReceivedListener() {
                @Override
                public void onSuccess(final Bitmap bannerBitmap) {
                    // set the bitmap on the handler's thread
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Guards against a callback arriving when no view has been inflated
                            // yet or the layout has no image view with that id.
                            if (mHolder != null && mHolder.getBannerImageView() != null) {
                                mHolder.getBannerImageView().setImageBitmap(bannerBitmap);
                                mHolder.getBannerImageView().setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }

                @Override
                public void onError() {
                    // TODO Handle error
                }
            });
        }

        return convertView;
    }

    @Override
    public DetailRowViewType getDetailRowViewType() {
        return DetailRowViewType.VERTICAL_BANNER_ROW;
    }

    @Override public boolean isClickable() {
        return true;
    }

    /**
     * Does nothing when there is no vertical; otherwise opens it first and then reports the click.
     */
    @Override
    public void onItemClick(@NonNull BaseFragmentActivityWeakReference baseFragmentActivityWeakReference) {
        if (mVertical != null) {
            mVertical.open(baseFragmentActivityWeakReference);

            // build analytics string from trade or search
            String analyticsActionString;
            // The action name adds the trade to "vertical_", e.g. a trade search for "roofer"
            // gives "vertical_roofer"; quick searches use their search trade, and any other or
            // missing configuration gives plain "vertical".
            if (mQueryConfiguration != null && mQueryConfiguration instanceof TradeQueryConfiguration) {
                TradeQueryConfiguration tradeQueryConfiguration = (TradeQueryConfiguration) mQueryConfiguration;
                analyticsActionString = "vertical_"+tradeQueryConfiguration.getTrade();
            } else if (mQueryConfiguration != null && mQueryConfiguration instanceof QuickSearchQueryConfiguration) {
                analyticsActionString = "vertical_"+((QuickSearchQueryConfiguration)mQueryConfiguration).getSearchTrade();
            } else {
                analyticsActionString = "vertical";
            }
            GoogleAnalyticsTracking.getInstance().sendGoogleTagEvent("detail", "entry-event", analyticsActionString);
        }
    }

    @Override public int getBackgroundColorResource() {
        return R.color.sysWhite;
    }

    /**
     * Holds the banner ImageView looked up once at inflation.
     */
    protected static class ViewHolder {
        private final ImageView mBannerImageView;

        private ViewHolder(View contentView) {
            mBannerImageView = (ImageView) contentView.findViewById(R.id.detail_view_vertical_banner_row_banner_image_view);
        }

        public ImageView getBannerImageView() {
            return mBannerImageView;
        }
    }
}
