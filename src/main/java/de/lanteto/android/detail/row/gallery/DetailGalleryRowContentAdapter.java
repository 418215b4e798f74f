/*
 * Turns the bundles from a GalleryManager into gallery fragments and keeps their image loading in
 * step with what is visible. The constructor starts the manager with the entry and the gallery
 * size. fillContainer adds one fragment per bundle, choosing its class by the bundle's content
 * type and tagging it "type index suffix", then adds an optional photo-upload tile.
 * updateVisibleRect later hands a visible rect to each image fragment in the given container.
 */
package de.lanteto.android.detail.row.gallery;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.data.searchresult.SearchResultItemEntry;
import de.lanteto.android.gallery.GalleryManager;

import java.util.List;

public class DetailGalleryRowContentAdapter {
  private final static String LOG_TAG = DetailGalleryRowContentAdapter.class.getSimpleName();

  public static final String CONTENT_INDEX_FOR_FRAGMENT_TYPE_INTENT_PARAM = "contentIndexForFragmentType";
  public static final String CONTENT_TYPE_INTENT_PARAM = "type";

  private BaseFragmentActivityWeakReference mBaseFragmentActivityWeakReference;
  private final SearchResultItemEntry mSearchResultItemEntry;
  /**
   * Also used as the starting width of every thumbnail, so thumbnails begin square.
   */
  private final int mContainerViewHeight;
  private final GalleryManager mGalleryManager;
  private boolean mIncludesPhotoUpload;


  public DetailGalleryRowContentAdapter(BaseFragmentActivityWeakReference baseFragmentActivityWeakReference, SearchResultItemEntry searchResultItemEntry, int containerViewWidth, int containerViewHeight, boolean includesPhotoUpload){
    mBaseFragmentActivityWeakReference = baseFragmentActivityWeakReference;
    mSearchResultItemEntry = searchResultItemEntry;
    mContainerViewHeight = containerViewHeight;
    mIncludesPhotoUpload = includesPhotoUpload;
    mGalleryManager = new GalleryManager();
    mGalleryManager.init(mSearchResultItemEntry , containerViewWidth, mContainerViewHeight);
  }

  public void fillContainer(int containerId, String tagSuffix){
    Fragment fragment;
    for (int i=0; i< mGalleryManager.getNumberOfBundles(); i++) {
      fragment = null;
      Bundle bundle = mGalleryManager.getBundle(i);
      bundle.putInt("initialWidth", mContainerViewHeight); //galleryHeight, starting width, same for all
      bundle.putInt("viewType", DetailGalleryRowImageFragment.TYPE_THUMBNAIL);
      // Only the final bundle is marked, e.g. index 4 of 5 bundles.
      bundle.putBoolean("lastImage", i == mGalleryManager.getNumberOfBundles() - 1);

      // -1 means the key is missing.
      int fragmentType = bundle.getInt(CONTENT_TYPE_INTENT_PARAM, -1);
      int fragmentTypeIndex = bundle.getInt(CONTENT_INDEX_FOR_FRAGMENT_TYPE_INTENT_PARAM, -1);

      switch (fragmentType){
        // Only photo or logo tiles get the overall position i and the entry itself. Video and
        // preview tiles get only the common keys plus what the manager put in the bundle.
        case GalleryManager.CONTENT_TYPE_PHOTO_OR_LOGO:
          bundle.putInt("itemIndex", i);
          bundle.putParcelable("searchResultItem", mSearchResultItemEntry);
          bundle.putBoolean("opensGalleryActivityOnClick", true);
          fragment = new DetailGalleryRowImageFragment();
          break;
        case GalleryManager.CONTENT_TYPE_VIDEO:
          fragment = new DetailGalleryRowVideoFragment();
          break;
        case GalleryManager.CONTENT_TYPE_GOOGLE_BUSINESS_VIEW_PREVIEW:
          fragment = new DetailGalleryRowGoogleBusinessViewPreviewFragment();
          break;
        default:
          break;
      }
      fragment.setArguments(bundle);
      if (mBaseFragmentActivityWeakReference.isActivityAccessible()) {
        FragmentTransaction ft = mBaseFragmentActivityWeakReference.get().getSupportFragmentManager().beginTransaction();
        // The tag uses the per-type index from the bundle, which
        // BaseDetailGalleryRow.cleanUpFragments later finds by probing indices from 0 upward. Each
        // fragment gets its own transaction.
        ft.add(containerId, fragment, fragmentType + " " + fragmentTypeIndex + " " + tagSuffix);
        ft.commit();
      }
    }
    if(mIncludesPhotoUpload && mBaseFragmentActivityWeakReference.isActivityAccessible()) {
      FragmentTransaction ft = mBaseFragmentActivityWeakReference.get().getSupportFragmentManager().beginTransaction();
      // The upload tile always takes index 0, so each suffix holds at most one upload tile under
      // this tag.
      ft.add(containerId, new DetailGalleryRowPhotoUploadFragment(), GalleryManager.CONTENT_TYPE_PHOTO_UPLOAD + " 0 " + tagSuffix);
      ft.commit();
    }
  }

  public void updateVisibleRect(Rect visibleRect, int containerId){
    if (mBaseFragmentActivityWeakReference.isActivityAccessible()) {
      FragmentManager fm = mBaseFragmentActivityWeakReference.get().getSupportFragmentManager();
      // This lists every fragment of the activity, so the container id check limits the update to
      // this row.
      List<Fragment> fragmentList = fm.getFragments();
      // find DetailGalleryRowImageFragments
      for (int i = 0; i < fragmentList.size(); i++) {
        // The preview fragment subclasses DetailGalleryRowImageFragment, so previews in the
        // container are checked too.
        if (fragmentList.get(i) instanceof DetailGalleryRowImageFragment && ((DetailGalleryRowImageFragment) fragmentList.get(i)).getContainerId() == containerId) {
          ((DetailGalleryRowImageFragment) fragmentList.get(i)).checkIfPositionIsOnScreenAndRequestImage(visibleRect);
        }
      }
    }
  }

}
