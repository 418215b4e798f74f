/*
 * Stand-in for the Google Play services class PublisherAdRequest: an ad request. Ads are not
 * served here, so it carries nothing.
 */
package com.google.android.gms.ads.doubleclick;

public final class PublisherAdRequest {

    private PublisherAdRequest() {
    }

    public static final class Builder {

        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
