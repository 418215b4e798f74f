/*
 * Describes one banner image by its URL and pixel size, parsed from JSON or a parcel, and
 * downloads and decodes the image on request. fetchBanner hands the URL to the shared
 * ResourceRetrievalManager and turns the returned bytes into a Bitmap. It caches that bitmap and
 * reports through OnBannerReceivedListener, so getBannerImage returns the image afterwards.
 * Vertical uses the width and height fields to choose between banners.
 */
package de.lanteto.android.vertical;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;

import de.lanteto.android.cdn.ResourceRetrievalManager;
import de.lanteto.android.utils.LogWrapper;

import org.json.JSONException;
import org.json.JSONObject;

public class VerticalBanner implements Parcelable {

    private String mBannerUrl;

    private int mWidth;

    private int mHeight;

    /**
     * Set only after a successful decode. It is never parcelled, so a banner rebuilt from a parcel
     * has no image until it is fetched again.
     */
    private Bitmap mBannerBitmap;

    private VerticalBanner(Parcel src) {
        readFromParcel(src);
    }

    public VerticalBanner(JSONObject bannerJSONObject) {
        // Fields are read in order, so a missing "width" leaves the URL set but width and height
        // at 0. A missing "url" leaves the URL null, which makes fetchBanner report an error at
        // once.
        try {
            mBannerUrl = bannerJSONObject.getString("url");
            mWidth = bannerJSONObject.getInt("width");
            mHeight = bannerJSONObject.getInt("height");
        } catch (JSONException e) {
            LogWrapper.d("VerticalBanner", "Error parsing vertical banner object");
        }
    }

    /**
     * Builds the JSON shape that the constructor reads; a failing put is ignored, and whatever was
     * added so far is returned.
     */
    public static JSONObject createJSONMockObject(String url, int width, int height) {
        JSONObject mockObject = new JSONObject();
        try {
            mockObject.put("url", url);
            mockObject.put("width", width);
            mockObject.put("height", height);
        } catch (JSONException e) {
        }
        return mockObject;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public void fetchBanner(final OnBannerReceivedListener onBannerReceivedListener) {
        // With a null URL onError runs at once; otherwise the outcome arrives later through the
        // retrieval callbacks.
        if (mBannerUrl != null) {
            ResourceRetrievalManager.getInstance().getResource(mBannerUrl, new ResourceRetrievalManager.ResourceRetrievalManagerListener() {
                @Override
                public void onResourceRetrieved(byte[] resourceData, String resourceUrl) {
                    try {
                        // Bytes that cannot be decoded give a null bitmap and are reported as an
                        // error. A null data array throws, lands in the catch and is reported as
                        // an error too.
                        Bitmap bitmap = BitmapFactory.decodeByteArray(resourceData, 0, resourceData.length);

                        if (bitmap != null) {
                            mBannerBitmap = bitmap;
                            onBannerReceivedListener.onSuccess(bitmap);
                        } else {
                            onBannerReceivedListener.onError();
                        }
                    } catch (Exception e) {
                        LogWrapper.d("VerticalBanner", "Unable to create banner from fetched data: " + e);
                        onBannerReceivedListener.onError();
                    }
                }

                @Override
                public void onResourceRetrievalFailure(String resourceUrl) {
                    LogWrapper.d("VerticalBanner", "Downloading banner failed: " + resourceUrl);
                    onBannerReceivedListener.onError();
                }
            });
        } else {
            onBannerReceivedListener.onError();
        }
    }

    public Bitmap getBannerImage() {
        return mBannerBitmap;
    }

    public interface OnBannerReceivedListener {
        public void onSuccess(final Bitmap bannerBitmap);

        public void onError();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // ################ Parcelable related #####################
    public static final Parcelable.Creator<VerticalBanner> CREATOR = new Parcelable.Creator<VerticalBanner>() {
        @Override
        public VerticalBanner createFromParcel(Parcel in) {
            return new VerticalBanner(in);
        }

        @Override
        public VerticalBanner[] newArray(int size) {
            return new VerticalBanner[size];
        }
    };

    private void readFromParcel(Parcel src) {
        // Reads in the order writeToParcel writes; the empty string written for a null URL is
        // turned back into null.
        mBannerUrl = src.readString();
        if (mBannerUrl.length() == 0) {
            mBannerUrl = null;
        }
        mWidth = src.readInt();
        mHeight = src.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString((mBannerUrl != null) ? mBannerUrl : "");
        dest.writeInt(mWidth);
        dest.writeInt(mHeight);
    }
    // ##########################################################

}
