/*
 * Stand-in for the Google Play services class PublisherAdView: a plain, empty view. Ads are not
 * served here, so an ad request shows nothing.
 */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

public class PublisherAdView extends FrameLayout {

    private static final String LOG_TAG = "PublisherAdView";

    public PublisherAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(PublisherAdRequest adRequest) {
        Log.d(LOG_TAG, "loadAd: no ads are served, nothing is shown");
    }
}
