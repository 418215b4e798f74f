/*
 * Models one vertical: a website URL plus banner images in several sizes, with a separate banner
 * list for tablets in landscape. A load call picks the banner that suits a view size, stores that
 * choice and fetches it asynchronously; callers then read it back through getVerticalBanner. open
 * shows the website either in a dialog or as a full activity. Parcelling carries only the URL and
 * the main banner list.
 */
package de.lanteto.android.vertical;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.FragmentTransaction;

import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.utils.DeviceUtils;
import de.lanteto.android.utils.LogWrapper;
import de.lanteto.android.webview.WebViewActivity;
import de.lanteto.android.webview.WebViewDialogFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Vertical implements Parcelable {
	
	private String mVerticalWebsiteUrl;
	
	/**
	 * Main banners; getSuitableBanner sorts this list in place, so its order changes after a
	 * lookup, and that sorted order is what later gets parcelled.
	 */
	private ArrayList<VerticalBanner> mBannerList = new ArrayList<VerticalBanner>();
	
	private ArrayList<VerticalBanner> mBannerListLandscapeModeOnTablets = new ArrayList<VerticalBanner>();
	
	/**
	 * Banner chosen by the last load call; it is null until one runs, or when the chosen list was
	 * empty.
	 */
	private VerticalBanner mVerticalBanner;
	
	/**
	 * Values for the mode argument of getSuitableBanner and loadVerticalBanner; any other value
	 * makes the lookup return null.
	 */
	public static final int GET_SUITABLE_BANNER_BASED_ON_WIDTH = 0;
	public static final int GET_SUITABLE_BANNER_BASED_ON_HEIGHT = 1;
	
	private Vertical(Parcel src) {
		readFromParcel(src);
	}
	
	public Vertical(String verticalWebsiteUrl, JSONArray bannerList, JSONArray bannerListLandscapeModeOnTablets) {
		mVerticalWebsiteUrl = verticalWebsiteUrl;
		
		// A JSONException in either loop ends that list early but keeps the banners already
		// parsed, and a null array leaves the list empty.
		if (bannerList != null) {
			try {
				for (int i = 0; i < bannerList.length(); i++) {
					mBannerList.add(new VerticalBanner(bannerList.getJSONObject(i)));
				}
			} catch (JSONException e) {
				LogWrapper.d("Vertical", "Error parsing vertical object: " + e);
			}
		}
		
		if (bannerListLandscapeModeOnTablets != null) {
			try {
				for (int i = 0; i < bannerListLandscapeModeOnTablets.length(); i++) {
					mBannerListLandscapeModeOnTablets.add(new VerticalBanner(bannerListLandscapeModeOnTablets.getJSONObject(i)));
				}
			} catch (JSONException e) {
				LogWrapper.d("Vertical", "Error parsing vertical object: " + e);
			}
		}
	}

	public Vertical(JSONObject searchResultVerticalJSONObject) {
		LogWrapper.d("Vertical", "searchResultVerticalJSONObject: " + searchResultVerticalJSONObject);
		
		try {
			// A missing "url" leaves the URL null and no banners; a missing "image" array or a bad
			// entry stops parsing, keeping any banners added before it.
			mVerticalWebsiteUrl = searchResultVerticalJSONObject.getString("url");
			JSONArray bannerList = searchResultVerticalJSONObject.getJSONArray("image");
			mBannerList.clear();
			for (int i = 0; i < bannerList.length(); i++) {
				mBannerList.add(new VerticalBanner(bannerList.getJSONObject(i)));
			}
		} catch (JSONException e) {
			LogWrapper.d("Vertical", "Error parsing vertical object: " + e);
		}
	}

	/**
	 * Replaces the main banners with a single 1400 by 422 entry whose URL depends on wrongUrl; the
	 * landscape list is left as it was.
	 */
	public void createDummyBannerList(boolean wrongUrl) {
		mBannerList.clear();
		if (wrongUrl) {
			mBannerList.add(new VerticalBanner(VerticalBanner.createJSONMockObject("http://api.banner-host.example/static/dachdecker/android-1400murks.png", 1400, 422)));
		} else {
			mBannerList.add(new VerticalBanner(VerticalBanner.createJSONMockObject("http://api.banner-host.example/static/dachdecker/android-1400.png", 1400, 422)));
		}
	}

	public String getUrl() {
		return mVerticalWebsiteUrl;
	}
	
	/**
	 * Returns the smallest banner whose width or height (per mode) is at least viewSize, else the
	 * largest, else null. Example: widths 480, 720 and 1400 with viewSize 700 give 720, while
	 * viewSize 2000 gives 1400.
	 */
	public VerticalBanner getSuitableBanner(int viewSize, int viewSizeIsWidthOrHeight) {
		LogWrapper.d("Vertical", "getSuitableBanner(): mVerticalWebsiteUrl = " + mVerticalWebsiteUrl);
		LogWrapper.d("Vertical", "getSuitableBanner(): viewWidth = " + viewSize);
		LogWrapper.d("Vertical", "getSuitableBanner(): mBannerList.size() = " + mBannerList.size());
		
		VerticalBanner currentBanner = null;
		
		if (viewSizeIsWidthOrHeight == GET_SUITABLE_BANNER_BASED_ON_WIDTH) {
			Collections.sort(mBannerList, new Comparator<VerticalBanner>() {
				@Override
				public int compare(VerticalBanner o1, VerticalBanner o2) {
					return o1.getWidth() - o2.getWidth();
				}
			});
			
			for (int i = 0; i < mBannerList.size(); i++) {
				currentBanner = mBannerList.get(i);
				if (currentBanner.getWidth() >= viewSize) {
					return currentBanner;
				}
			}
		} else if (viewSizeIsWidthOrHeight == GET_SUITABLE_BANNER_BASED_ON_HEIGHT) {
			Collections.sort(mBannerList, new Comparator<VerticalBanner>() {
				@Override
				public int compare(VerticalBanner o1, VerticalBanner o2) {
					return o1.getHeight() - o2.getHeight();
				}
			});
			
			for (int i = 0; i < mBannerList.size(); i++) {
				currentBanner = mBannerList.get(i);
				if (currentBanner.getHeight() >= viewSize) {
					return currentBanner;
				}
			}
		}
		
		// Reached when nothing was big enough: currentBanner is then the last and largest banner,
		// or null if the list was empty or the mode unknown.
		return currentBanner;
	}

	/**
	 * Applies the width rule of getSuitableBanner to the landscape list: breaking out keeps the
	 * first fitting banner, and running off the end leaves the widest one.
	 */
	public VerticalBanner getSuitableBannerForLandscapeModeOnTablets(int viewWidth) {
		VerticalBanner currentBanner = null;
		
		Collections.sort(mBannerListLandscapeModeOnTablets, new Comparator<VerticalBanner>() {
			@Override
			public int compare(VerticalBanner o1, VerticalBanner o2) {
				return o1.getWidth() - o2.getWidth();
			}
		});
		
		for (int i = 0; i < mBannerListLandscapeModeOnTablets.size(); i++) {
			currentBanner = mBannerListLandscapeModeOnTablets.get(i);
			if (currentBanner.getWidth() >= viewWidth) {
				break;
			}
		}
		
		return currentBanner;
	}

	/**
	 * Does nothing once the activity is no longer accessible; other devices get a WebViewActivity
	 * started with the URL as an intent extra.
	 */
	public void open(BaseFragmentActivityWeakReference baseFragmentActivityWeakReference) {
		if (baseFragmentActivityWeakReference.isActivityAccessible()) {
			if (DeviceUtils.useTabletLayout()) { // open as modal dialog
				FragmentTransaction ft = baseFragmentActivityWeakReference.get().getSupportFragmentManager().beginTransaction();

				WebViewDialogFragment formFragment = WebViewDialogFragment.newInstance(getUrl(), null);
				formFragment.show(ft, "VERTICAL_FORM_DIALOG_FRAGMENT_TAG");
			} else { // open as activity
				Intent intent = new Intent();
				intent.setClass(baseFragmentActivityWeakReference.get(), WebViewActivity.class);
				intent.putExtra("WebViewActivity.URL_INTENT_PARAM", getUrl());
				baseFragmentActivityWeakReference.get().startActivity(intent);
			}
		}
	}

	public interface OnVerticalBannerDownloadedListener {
		public void onVerticalBannerDownloadSuccessful(final Vertical vertical);
		public void onVerticalBannerDownloadFailed(final Vertical vertical);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	// ################ Parcelable related #####################
	public static final Parcelable.Creator<Vertical> CREATOR = new Parcelable.Creator<Vertical>() {
		@Override
		public Vertical createFromParcel(Parcel in) {
			return new Vertical(in);
		}

		@Override
		public Vertical[] newArray(int size) {
			return new Vertical[size];
		}
	};

	/**
	 * Must read fields in the same order that writeToParcel writes them. An empty string stands
	 * for a null URL, so an empty URL also comes back as null. Landscape banners and the chosen
	 * banner are not restored.
	 */
	private void readFromParcel(Parcel src) {
		mVerticalWebsiteUrl = src.readString();
		if (mVerticalWebsiteUrl.length() == 0) {
			mVerticalWebsiteUrl = null;
		}
		src.readTypedList(mBannerList, VerticalBanner.CREATOR);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString((mVerticalWebsiteUrl != null) ? mVerticalWebsiteUrl : "");
		dest.writeTypedList(mBannerList);
	}
	// ##########################################################

	public void loadVerticalBanner(int viewSize, int viewSizeIsWidthOrHeight, final OnVerticalBannerDownloadedListener l) {
		// The choice is stored before fetching so that getVerticalBanner returns it inside the
		// callbacks. Success passes only this Vertical, and the bitmap is read via
		// getVerticalBanner().getBannerImage(). With no banner, the failure callback runs before
		// this method returns.
		mVerticalBanner = getSuitableBanner(viewSize, viewSizeIsWidthOrHeight);
		if (mVerticalBanner != null) {
			LogWrapper.d("Vertical", "mVerticalBanner = w = " + mVerticalBanner.getWidth());
			mVerticalBanner.fetchBanner(new VerticalBanner.OnBannerReceivedListener() {
				@Override
				public void onSuccess(Bitmap bannerBitmap) {
					l.onVerticalBannerDownloadSuccessful(Vertical.this);
				}

				@Override
				public void onError() {
					l.onVerticalBannerDownloadFailed(Vertical.this);
				}
			});
		} else {
			l.onVerticalBannerDownloadFailed(this);
		}
	}

	/**
	 * Same callback rules as loadVerticalBanner, but the banner comes from the landscape list and
	 * is matched by width only.
	 */
	public void loadVerticalBannerForLandscapeModeOnTablets(int viewWidth, final OnVerticalBannerDownloadedListener l) {
		mVerticalBanner = getSuitableBannerForLandscapeModeOnTablets(viewWidth);
		if (mVerticalBanner != null) {
			mVerticalBanner.fetchBanner(new VerticalBanner.OnBannerReceivedListener() {
				@Override
				public void onSuccess(Bitmap bannerBitmap) {
					l.onVerticalBannerDownloadSuccessful(Vertical.this);
				}

				@Override
				public void onError() {
					l.onVerticalBannerDownloadFailed(Vertical.this);
				}
			});
		} else {
			l.onVerticalBannerDownloadFailed(this);
		}
	}

	public VerticalBanner getVerticalBanner() {
		return mVerticalBanner;
	}

}
