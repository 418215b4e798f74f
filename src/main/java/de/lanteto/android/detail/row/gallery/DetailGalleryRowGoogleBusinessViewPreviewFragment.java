/*
 * A gallery tile for a Google Business View preview. It reuses the image tile but draws a fixed
 * overlay bitmap as its foreground. On click, when a URL is present, it stops the enclosing
 * auto-scroll, opens the URL without its embed parameters, and reports the action to ROAManager
 * and as an analytics event. With no URL, a click does nothing.
 */
package de.lanteto.android.detail.row.gallery;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import de.lanteto.android.R;
import de.lanteto.android.net.roa.ROAManager;
import de.lanteto.android.tracking.GoogleAnalyticsTracking;
import de.lanteto.android.utils.LogWrapper;
import de.lanteto.android.utils.SystemUtils;

public class DetailGalleryRowGoogleBusinessViewPreviewFragment extends DetailGalleryRowImageFragment{

  public static final String GBV_URL_INTENT_PARAM = "gbvUrl";
  public static final String ENTRY_ID_INTENT_PARAM = "entryId";

  private String mGBVUrl;
  private String mEntryId;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // fillContainer adds neither key itself, so both arrive in the bundle taken from
    // GalleryManager.
    mGBVUrl = getArguments().getString(GBV_URL_INTENT_PARAM);
    mEntryId = getArguments().getString(ENTRY_ID_INTENT_PARAM);
  }

  @Override
  protected Bitmap getForegroundImageBitmap(Resources resources){
    return BitmapFactory.decodeResource(resources, R.drawable.gallery_gbv_preview_overlay_image);
  }

  @Override
  protected void onFragmentClick() {
    if (mGBVUrl != null) {
      // Assumes the tile's view sits two levels below the scroll view, inside the content
      // container. The id is then resolved through the activity, which returns the first view with
      // that id.
      int id = ((View) getView().getParent().getParent()).getId(); //CustomHorizontalScrollView
      if (getWeakReferenceForActivity().isActivityAccessible()) {
        CustomHorizontalScrollView horizontalScrollView = (CustomHorizontalScrollView) getWeakReferenceForActivity().get().findViewById(id);
        if (horizontalScrollView != null) {
          horizontalScrollView.stopAutoScrolling();
        }
      }
      // strip the embed parameters so the plain street view url is opened

      if (mGBVUrl.contains("&source=embed&output=svembed")) {
        // Cuts at the first occurrence and drops everything after it. The field is overwritten, so
        // on later clicks the check finds nothing left to strip.
        mGBVUrl = mGBVUrl.substring(0, mGBVUrl.indexOf("&source=embed&output=svembed"));
      }

      LogWrapper.d("DetailGalleryRowGoogleBusinessViewPreviewFragment", "mGBVUrl = " + mGBVUrl);

      SystemUtils.openUrl(getWeakReferenceForActivity(), mGBVUrl);
      // The entry id is sent even if it was absent from the arguments and is therefore null.
      ROAManager.sendAction(ROAManager.ROAAction.ROA_ACTION_GBV, mEntryId);
      GoogleAnalyticsTracking.getInstance().sendGoogleTagEvent("detail", "entry-event", "google_business_view");
    }
  }
}
