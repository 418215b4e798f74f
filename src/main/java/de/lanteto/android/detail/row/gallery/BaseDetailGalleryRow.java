/*
 * A detail-list row that shows a horizontally auto-scrolling strip of gallery fragments. The
 * constructor sizes the strip and builds a DetailGalleryRowContentAdapter. getView inflates the
 * layout once and wires scroll and global-layout listeners that hand the current bounds to the
 * adapter, so image fragments that come into view can request their images. It then removes
 * fragments left by an earlier fill, fills the container and starts auto-scrolling. Subclasses
 * supply the layout, view ids and the tag suffix that keeps their fragment tags apart.
 */
package de.lanteto.android.detail.row.gallery;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.data.searchresult.SearchResultItemEntry;
import de.lanteto.android.detail.row.DetailRowInterface;
import de.lanteto.android.utils.DeviceUtils;

public abstract class BaseDetailGalleryRow implements DetailRowInterface{

  /**
   * Set only when the activity is accessible at construction; otherwise both stay 0 and the
   * adapter stays null.
   */
  private int mGalleryWidth;
  private int mGalleryHeight;
  private DetailGalleryRowContentAdapter mDetailGalleryRowContentAdapter;
  protected abstract int getLayoutId();
  protected abstract int getCustomHorizontalScrollViewId();
  protected abstract int getContentContainerId();
  protected abstract String getTagSuffix();

  /**
   * Cached root view: once it is inflated, every later getView call ignores convertView and
   * returns this same instance.
   */
  private ViewGroup mBaseViewViewGroup;
  private CustomHorizontalScrollView mCustomHorizontalScrollView;

  public BaseDetailGalleryRow(@NonNull BaseFragmentActivityWeakReference baseFragmentActivityWeakReference, SearchResultItemEntry searchResultItemEntry) {
    if (baseFragmentActivityWeakReference.isActivityAccessible()){
      // Integer division, so a 1920 px display height gives a 384 px gallery height.
      mGalleryHeight = DeviceUtils.getDisplayHeight()/5;
      if (DeviceUtils.useTabletLayout()){
        mGalleryWidth = baseFragmentActivityWeakReference.get().getResources().getDimensionPixelSize(R.dimen.result_list_tablet_item_width);
      }else{
        mGalleryWidth = DeviceUtils.getDisplayWidth();
      }

      // The gallery height is passed for both the container height and, inside the adapter, the
      // starting width of every thumbnail.
      mDetailGalleryRowContentAdapter = new DetailGalleryRowContentAdapter(baseFragmentActivityWeakReference, searchResultItemEntry, mGalleryWidth, mGalleryHeight,searchResultItemEntry.allowsPhotoUpload());
    }
  }

  @Override
  public boolean isClickable() {
    return  true;
  }

  @Override
  public void onItemClick(BaseFragmentActivityWeakReference baseFragmentActivityWeakReference) {
    // Any click on the row stops auto-scrolling; this relies on getView having already set the
    // scroll view.
    mCustomHorizontalScrollView.stopAutoScrolling();
  }

  @Override
  public int getBackgroundColorResource() {
    return R.color.sysWhite;
  }

  @Override
  public View getView(@NonNull BaseFragmentActivityWeakReference baseFragmentActivityWeakReference, View convertView, ViewGroup parent) {
    // only inflate base view if it is not already available
    if (mBaseViewViewGroup == null && baseFragmentActivityWeakReference.isActivityAccessible()) {
      LayoutInflater inflater = LayoutInflater.from(baseFragmentActivityWeakReference.get());
      // Inflated without a parent because the view is kept and returned directly rather than
      // attached here.
      mBaseViewViewGroup = (ViewGroup) inflater.inflate(getLayoutId(), null);
      mCustomHorizontalScrollView = (CustomHorizontalScrollView) mBaseViewViewGroup.findViewById(getCustomHorizontalScrollViewId());
      // Content width wraps the thumbnails while the height is pinned, e.g. 384 px.
      mCustomHorizontalScrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, mGalleryHeight));
      mCustomHorizontalScrollView.setOnScrollChangedListener(new CustomHorizontalScrollView.OnScrollChangedListener() {
        @Override
        public void onScrollChanged(CustomHorizontalScrollView scrollView, int x, int y, int oldx, int oldy) {
          // We take the visibleRect and check if any image is in it and should ask the server for the image
          Rect scrollBounds = new Rect();
          // getHitRect gives the scroll view's frame in its parent's coordinates, and that same
          // rect goes to every image fragment in this row's container.
          scrollView.getHitRect(scrollBounds);
          mDetailGalleryRowContentAdapter.updateVisibleRect(scrollBounds, getContentContainerId());
        }
      });
      // This listener is registered while the view is attached, so it runs after every layout
      // pass. It also requests images that are visible before any scrolling.
      final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
          // We take the visibleRect and check if we have any image in it that should ask the server for the image
          Rect scrollBounds = new Rect();
          // Uses the root's frame rather than the scroll view's, so images visible before any
          // scroll event still get requested.
          mBaseViewViewGroup.getHitRect(scrollBounds);
          mDetailGalleryRowContentAdapter.updateVisibleRect(scrollBounds, getContentContainerId());
        }
      };
      // Registering on attach and removing on detach ties the layout listener to the observer of
      // the window the view is currently in, so it follows the view through repeated attach and
      // detach.
      mBaseViewViewGroup.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
          v.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
          v.getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
        }
      });
      cleanUpFragments(baseFragmentActivityWeakReference); //remove fragments of a previous fill before adding them again
      // Fragment transactions run in commit order, so the removal above completes before these
      // fragments with the same tags are added.
      mDetailGalleryRowContentAdapter.fillContainer(getContentContainerId(), getTagSuffix());
      // The scroll view stops itself on its first tick if the content is not wide enough to
      // scroll.
      mCustomHorizontalScrollView.startAutoScrolling();
    }
    return mBaseViewViewGroup;
  }

  /**
   * Removes fragments tagged "type j suffix" for types 0, 1, 2 and 3 (the photo upload tile) in a
   * single transaction.
   */
  private void cleanUpFragments(BaseFragmentActivityWeakReference baseFragmentActivityWeakReference){
    if (baseFragmentActivityWeakReference.isActivityAccessible()) {
      FragmentTransaction ft = baseFragmentActivityWeakReference.get().getSupportFragmentManager().beginTransaction();
      // Each pass maps i to the same type number, so the types probed are 0 to 3.
      for (int i = 0; i < 4; i++) {
        int fragmentType;
        switch (i) {
          case 0:
            fragmentType = 0;
            break;
          case 1:
            fragmentType = 1;
            break;
          case 2:
            fragmentType = 2;
            break;
          default:
            fragmentType = 3;
        }
        // Indices are probed from 0 upward until the first missing tag, so only a run of indices
        // starting at 0 is removed. For example, if "1 0 <suffix>" and "1 1 <suffix>" exist but "1
        // 2 <suffix>" does not, two type-1 fragments go.
        for (int j = 0; ; j++) {
          String fragmentTag = fragmentType + " " + j + " " + getTagSuffix();
          Fragment fragment = baseFragmentActivityWeakReference.get().getSupportFragmentManager().findFragmentByTag(fragmentTag);
          if (fragment != null) {
            ft.remove(fragment);
          }else {
            break;
          }
        }
      }
      // All fragments found are removed together in this one commit.
      ft.commit();
    }
  }
}
