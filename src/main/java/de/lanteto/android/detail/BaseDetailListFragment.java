/*
 * Shows the detail screen for one search result item: a list of rows and, depending on the
 * subclass and device, either a detail-options bar with a map behind the list or a container for a
 * media entry or vertical banner. onCreate copies the fragment arguments into fields and into a
 * view model scoped to the activity, then registers the login-status and photo-upload receivers,
 * which stay active until onDestroy. onCreateView inflates the layout and picks the mode, and
 * onActivityCreated attaches the subclass adapter and sets up either the tablet toolbar or the
 * phone options menu. In options mode, switchBetweenListAndMap animates the list, options bar, map
 * cover and map button between a map window above the list and the full map; the current mode is
 * held in mIsInMapWindowMode, and swipe gestures or broadcasts can start the switch. Receivers
 * registered in onResume are removed in onPause, and the options receiver from onCreateView is
 * removed in onDestroyView.
 */
package de.lanteto.android.detail;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.arch.lifecycle.ViewModelProviders;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.BaseFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import de.lanteto.android.R;
import de.lanteto.android.app.LantetoApplication;
import de.lanteto.android.app.fragments.map.MapFragmentHoster;
import de.lanteto.android.data.events.EventLocationItem;
import de.lanteto.android.data.gasstations.GasStation;
import de.lanteto.android.data.searchresult.SearchResultAbstract;
import de.lanteto.android.data.searchresult.SearchResultItem;
import de.lanteto.android.data.searchresult.SearchResultItemEntry;
import de.lanteto.android.detail.row.DetailMapWindowRow;
import de.lanteto.android.detail.row.DetailMediaEntryRecommendationRow;
import de.lanteto.android.detail.row.DetailMediaEntryRow;
import de.lanteto.android.detail.row.DetailRowInterface;
import de.lanteto.android.detail.viewmodel.DetailListFragmentViewModel;
import de.lanteto.android.events.detail.EventDetailListAdapter;
import de.lanteto.android.events.detail.row.EventDetailRegularOpeningHoursRow;
import de.lanteto.android.gasstations.detail.GasStationDetailListAdapter;
import de.lanteto.android.net.search.QuickSearchQueryConfiguration;
import de.lanteto.android.net.search.SearchQueryConfiguration;
import de.lanteto.android.net.search.TradeQueryConfiguration;
import de.lanteto.android.searchresult.SearchResultHolder;
import de.lanteto.android.searchresult.SearchResultListFragment;
import de.lanteto.android.searchresult.TabletLayoutListFragmentContainerFragmentInterface;
import de.lanteto.android.tracking.GoogleAnalyticsTracking;
import de.lanteto.android.ugc.photoupload.PhotoUploadDialogFragment;
import de.lanteto.android.ugc.photoupload.PhotoUploadFragment;
import de.lanteto.android.userauthentication.LantetoUser;
import de.lanteto.android.userauthentication.UserAuthenticationDialogFragment;
import de.lanteto.android.userauthentication.UserAuthenticationFragment;
import de.lanteto.android.utils.DeviceUtils;
import de.lanteto.android.utils.LogWrapper;
import de.lanteto.android.vertical.Vertical;
import de.lanteto.android.vertical.VerticalBanner;

/**
 * Subclasses supply the adapter, the view model class, the analytics page name and whether detail
 * options are shown. As the list's scroll listener, the fragment keeps the options bar in place
 * while scrolling, and as a list-container fragment it highlights its map marker when it becomes
 * visible.
 */
@SuppressWarnings("squid:MaximumInheritanceDepth")
public abstract class BaseDetailListFragment extends BaseFragment implements
    TabletLayoutListFragmentContainerFragmentInterface, AbsListView.OnScrollListener {

  /**
   * Interface for listening for the completion of the switch animation between list and map.
   */
  private interface SwitchBetweenListAndMapAnimationCompletedListener {
    /**
     * The animation has completed.
     */
    void onAnimationCompleted();
  }

  /**
   * Boolean extra keys carried by ACTION_USER_LOGIN_STATUS broadcasts. The receiver in this class
   * starts photo upload only when INTENT_PARAM_LOGIN_SUCCESSFUL is true, and it treats a missing
   * extra as false.
   */
  public static final String INTENT_PARAM_LOGIN_FAILED =
      "BaseDetailListFragment.INTENT_PARAM_LOGIN_FAILED";
  public static final String INTENT_PARAM_LOGIN_SUCCESSFUL =
      "BaseDetailListFragment.INTENT_PARAM_LOGIN_SUCCESSFUL";
  public static final String INTENT_PARAM_REGISTRATION_STATUS_PENDING =
      "BaseDetailListFragment.INTENT_PARAM_REGISTRATION_STATUS_PENDING";
  /**
   * Local broadcast action handled by the receiver from
   * registerUserRegistrationStatusChangedBroadcastReceiver. It is registered in onCreate and
   * removed in onDestroy, so it also fires while the fragment is paused.
   */
  public static final String ACTION_USER_LOGIN_STATUS =
      "BaseDetailListFragment.ACTION_USER_LOGIN_STATUS";
  /**
   * Local broadcast action that runs initPhotoUpload directly. Like the login action, it is
   * registered for the fragment's whole lifetime rather than only while resumed.
   */
  public static final String ACTION_START_PHOTO_UPLOAD =
      "BaseDetailListFragment.ACTION_START_PHOTO_UPLOAD";
  /**
   * Local broadcast action that scrolls the list to the opening-hours row. Its receiver exists
   * only between onResume and onPause, so broadcasts sent while the fragment is paused are lost.
   */
  public static String ACTION_SCROLL_TO_OPENING_HOURS = "ACTION_SCROLL_TO_OPENING_HOURS";
  private static final String LOG_TAG = BaseDetailListFragment.class.getSimpleName();
  /**
   * Length of each list/map switch in milliseconds, as AnimatorSet.setDuration expects. All four
   * animators in a switch share it, so they start and end together.
   */
  private static final int MAP_ANIMATION_DURATION = 500;
  /**
   * Child fragment tag for the options view. After the view is recreated, onCreateView finds the
   * restored child by this tag and reuses it rather than adding a second one.
   */
  private static final String DETAIL_OPTIONS_VIEW_FRAGMENT_TAG =
      "detailOptionsViewFragmentTag";
  /**
   * Obtained through ViewModelProviders.of(getActivity()), so the instance is shared with other
   * fragments of the same activity. It holds the current search result item that every navigation,
   * map and photo-upload call reads.
   */
  protected DetailListFragmentViewModel mDetailListFragmentViewModel;
  protected boolean mIsPromotionalMediaEntry;
  protected Vertical mVertical;
  protected SearchQueryConfiguration mQueryConfiguration;
  /**
   * Result list taken from SearchResultHolder in onCreate. Previous/next navigation moves through
   * it relative to the view model's current item, and it may be null, which turns navigation off.
   */
  protected SearchResultAbstract mSearchResult;
  protected ImageButton mToolbarChangeEntryButton;
  protected ImageButton mToolbarPreviousEntryButton;
  protected ImageButton mToolbarNextEntryButton;
  protected ImageButton mToolbarPhotoUploadButton;
  protected MenuItem mChangeEntryButton;
  protected MenuItem mPreviousEntryButton;
  protected MenuItem mNextEntryButton;
  protected boolean mIsOpenedFromFavorites;
  /**
   * Set only when allowsDetailOptions() is true. positionDetailOptions, switchBetweenListAndMap
   * and scrollToPosition dereference it, so those paths need options mode.
   */
  private LinearLayout mDetailOptionsFragmentContainer;
  /**
   * Set only in options mode when Play services are available and the item can be shown on the
   * map. The switch animations move it between the map window's bottom edge and the bottom of the
   * content view.
   */
  private LinearLayout mMapCover;
  private View mContentView;
  /**
   * Widget-mode container, set only when options are off and DeviceUtils.showWidget() is true. Its
   * being non-null is what showMediaEntry and prepareVertical test to choose between the widget
   * and an extra adapter row.
   */
  private LinearLayout mMediaEntryAndVerticalContainer;
  private ListView mDetailInfoListView;
  private BaseDetailListAdapter mDetailInfoListAdapter;
  private ImageView mMediaEntryShadow;
  /**
   * Created in onActivityCreated on the main thread. Banner fetch callbacks post their view
   * changes through it, so they run on that thread.
   */
  private Handler mHandler;
  private LinearLayout mMediaEntryAndVerticalContainerAnimation;
  private BroadcastReceiver mMapFragmentMarkerActionsBroadcastReceiver = null;
  /**
   * Set when a marker broadcast pops this fragment off the back stack. Once set,
   * onFragmentVisibleInListContainer stops selecting this entry's marker.
   */
  private boolean mFragmentPopped = false;
  private DetailOptionsViewFragment mDetailOptionsViewFragment;
  /**
   * True while the list covers the map and leaves a map window at its top; false while the list is
   * slid away to show the full map. Each call to switchBetweenListAndMap flips it at the start of
   * the animation.
   */
  private boolean mIsInMapWindowMode = true;
  /**
   * Kept in a field so onDestroyView can remove it if the list never reached a non-zero size and
   * the listener never removed itself.
   */
  private ViewTreeObserver.OnGlobalLayoutListener mDetailInfoListOnGlobalLayoutListener;
  /**
   * Kept so onDestroyView can remove the banner width listener if it has not fired yet.
   */
  private ViewTreeObserver.OnGlobalLayoutListener mMediaEntryOrVerticalContainerOnGlobalLayoutListener;
  private BroadcastReceiver mOnDetailViewOptionsActionBroadcastReceiver;
  private BroadcastReceiver mScrollToOpeningHoursBroadcastReceiver;
  /**
   * Gates the list's gesture detector. It is true only in map window mode while the list is
   * scrolled to its very top, and it is cleared for the length of every switch animation.
   */
  private boolean mDetectSwipeDownGestures = false;

  private BroadcastReceiver mUserRegistrationStatusChangedBroadcastReceiver;
  private BroadcastReceiver mStartPhotoUploadBroadcastReceiver;

  /**
   * One-shot flag read from the arguments in onCreate. onResume clears it before launching the
   * upload, so later resumes do not launch it again.
   */
  private boolean mLaunchPhotoUploadOnResume = false;


  /**
   * Reads the fragment arguments into fields and the view model. Every read assumes getArguments()
   * is non-null, so the fragment must always be created with an argument bundle.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mIsPromotionalMediaEntry = getArguments().getBoolean("isPromotionalMediaEntry", false);
    // Activity scope means that a recreated fragment in the same activity gets the same view model
    // instance back.
    mDetailListFragmentViewModel = ViewModelProviders.of(getActivity()).get(getViewModelClass());
    // Overwrites the view model's item with the entry from the arguments each time the fragment is
    // created. The item can be null, which onCreateView checks before it enables the map.
    mDetailListFragmentViewModel.setSearchResultItem((SearchResultItem) getArguments().getParcelable("detailEntry"));
    mSearchResult = SearchResultHolder.getSearchResult();
    mQueryConfiguration = getArguments().getParcelable("queryConfiguration");
    mVertical = getArguments().getParcelable("verticalBannerData");
    // The same key is read again in onCreateView, where the value is passed to a newly created
    // options fragment.
    mIsOpenedFromFavorites = getArguments().getBoolean("DetailActivity.IS_OPENEND_FROM_FAVORITES", false);
    mLaunchPhotoUploadOnResume = getArguments().getBoolean("DetailActivity.LAUNCH_PHOTO_UPLOAD_ON_RESUME_INTENT_PARAM", false);

    // Registered here rather than in onResume, so a login completed while the fragment is paused
    // still starts the photo upload.
    registerUserRegistrationStatusChangedBroadcastReceiver();
    registerStartPhotoUploadBroadcastReceiver();
  }

  @Override
  public void onDestroy() {
    unregisterUserRegistrationStatusChangedBroadcastReceiver();
    unregisterStartPhotoUploadBroadcastReceiver();
    super.onDestroy();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // Inflated without attaching to the container, since the fragment manager adds the returned
    // view itself.
    mContentView = inflater.inflate(R.layout.detail_list_fragment_layout, container, false);

    mDetailInfoListView = (ListView) mContentView.findViewById(R.id.detail_list_fragment_list);

    // Each row handles its own click. Every adapter item must implement DetailRowInterface,
    // otherwise this cast throws.
    mDetailInfoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((DetailRowInterface) mDetailInfoListView.getAdapter().getItem(position)).onItemClick(getWeakReferenceForActivity());
      }
    });

    // Options mode takes priority. When options are off and showWidget() is false, the widget
    // fields stay null and media entries and banners are added to the list adapter instead.
    if (allowsDetailOptions()) {

      mDetailOptionsFragmentContainer =
          (LinearLayout) mContentView.findViewById(R.id.detail_list_fragment_options_fragment_container);
      mDetailOptionsFragmentContainer.setVisibility(View.VISIBLE);

      RelativeLayout.LayoutParams params =
          (RelativeLayout.LayoutParams) mDetailOptionsFragmentContainer.getLayoutParams();

      // The container is fixed to the preferred options height because positionDetailOptions and
      // the switch animations compute every offset from that same value.
      params.height = DetailOptionsViewFragment.getPreferredFragmentHeight();

      mDetailOptionsFragmentContainer.setLayoutParams(params);

      // After a configuration change the child fragment manager restores the options fragment.
      // Looking it up by tag first prevents a duplicate from being placed in the same container.
      mDetailOptionsViewFragment =
          (DetailOptionsViewFragment) getChildFragmentManager().findFragmentByTag(
              DETAIL_OPTIONS_VIEW_FRAGMENT_TAG);

      if (mDetailOptionsViewFragment == null) {

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        mDetailOptionsViewFragment =
            DetailOptionsViewFragment.newInstance(
                mDetailListFragmentViewModel.getSearchResultItem(), getGoogleAnalyticsPage(), getArguments()
                    .getBoolean("DetailActivity.IS_OPENEND_FROM_FAVORITES", false));

        transaction.replace(R.id.detail_list_fragment_options_fragment_container,
            mDetailOptionsViewFragment, DETAIL_OPTIONS_VIEW_FRAGMENT_TAG);

        transaction.commit();
      }

      // Each scroll callback repositions the options bar and updates whether swipe-down detection
      // is active.
      mDetailInfoListView.setOnScrollListener(this);

      // The map cover and the swipe-down gesture are set up only when the map can actually be
      // shown. Otherwise mMapCover stays null.
      if (DeviceUtils.isGooglePlayServiceAvailable()
          && mDetailListFragmentViewModel.getSearchResultItem() != null
          && mDetailListFragmentViewModel.getSearchResultItem().isShowableInMap()) {
        mMapCover = (LinearLayout) mContentView.findViewById(R.id.detail_list_fragment_map_cover);
        mMapCover.setVisibility(View.VISIBLE);
        // The cover's top edge is placed at the bottom of the map window, so only the window area
        // of the map shows above it.
        mMapCover.setY(DetailMapWindowRow.getPreferredMapWindowHeight());

        if (getWeakReferenceForActivity().isActivityAccessible()) {
          final GestureDetectorCompat gestureDetector = new GestureDetectorCompat(
              getWeakReferenceForActivity().get(),
              new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent event) {
                  // Reports the down event as handled only while swipe-down detection is active,
                  // so at other times the detector treats the touch as ignored.
                  return mDetectSwipeDownGestures;
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

                  LogWrapper.d(LOG_TAG, "FLING!!!!!!!!!!!!!!  " + velocityY);

                  // A downward fling counts only if the finger moved down (e1 above e2) and both
                  // the vertical travel and the vertical speed exceed the options view thresholds.
                  // For example, a move from y 100 to y 400 gives yd 300, and it triggers only if
                  // 300 exceeds SWIPE_MIN_DISTANCE.
                  if (mDetectSwipeDownGestures && e1 != null && e2 != null) {
                    float yd = Math.abs(e1.getY() - e2.getY());
                    if (Math.abs(velocityY) > DetailOptionsViewFragment.SWIPE_MIN_VELOCITY
                        && yd > DetailOptionsViewFragment.SWIPE_MIN_DISTANCE
                        && e1.getY() < e2.getY()) {
                      LogWrapper.d(LOG_TAG, "DETAIL_OPTIONS_VIEW_ACTION_SWIPED_DOWN");
                      // Called without a completion callback, since nothing needs to run after
                      // this switch to the full map.
                      switchBetweenListAndMap(null);
                      return true;
                    }
                  }
                  return false;
                }
              });


          mDetailInfoListView.setOnTouchListener(new android.view.View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
              // When the detector returns true the touch listener consumes the event, so the
              // ListView does not also handle the event that ended the fling.
              return gestureDetector.onTouchEvent(event);
            }
          });
        }
      }

      // The map button click and an upward swipe on the options view both toggle the mode. The
      // receiver does not check which of the two actions arrived, so each broadcast flips the
      // current state.
      IntentFilter intentFilterDetailOptionsActions = new IntentFilter();
      intentFilterDetailOptionsActions.addAction("de.lanteto.android.DETAIL_OPTIONS_VIEW_ACTION_MAP_BUTTON_CLICKED");
      intentFilterDetailOptionsActions.addAction("de.lanteto.android.DETAIL_OPTIONS_VIEW_ACTION_SWIPED_UP");

      mOnDetailViewOptionsActionBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          switchBetweenListAndMap(null);
        }
      };
      // Registered with the application context because this receiver belongs to the view.
      // onDestroyView unregisters it, so it does not outlive the view.
      LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).registerReceiver(
          mOnDetailViewOptionsActionBroadcastReceiver, intentFilterDetailOptionsActions);
    } else if (DeviceUtils.showWidget()) {
      mMediaEntryAndVerticalContainer =
          (LinearLayout) mContentView.findViewById(R.id.detail_list_fragment_media_entry_ad_container);
      mMediaEntryAndVerticalContainerAnimation =
          (LinearLayout) mContentView.findViewById(R.id.detail_list_fragment_media_entry_ad_container_animation);
      LayoutTransition layoutTransition = mMediaEntryAndVerticalContainerAnimation.getLayoutTransition();
      // A one-second layout transition animates views added to this container. The transition
      // listeners added later size the outer container once this transition ends.
      layoutTransition.setDuration(1000);
      mMediaEntryAndVerticalContainerAnimation.setLayoutTransition(layoutTransition);
      mMediaEntryShadow = (ImageView) mContentView.findViewById(R.id.detail_list_fragment_media_entry_ad_shadow);
      // Brings the shadow to the front so it is drawn above sibling views that overlap it.
      mMediaEntryShadow.bringToFront();
    }

    return mContentView;
  }


  /**
   * Called from outside the fragment to put the options bar and map into map window mode. It runs
   * only in options mode and only if the activity is still accessible. If the list has not been
   * measured yet, it waits for the first layout that gives a non-zero size, then removes its own
   * listener so it runs once.
   */
  @SuppressWarnings("all")
  public void requestPositioningOfDetailOptionAndMapInMapWindow() {
    if (getWeakReferenceForActivity().isActivityAccessible()) {
      if (allowsDetailOptions()) {
        if (mDetailInfoListView.getWidth() != 0 && mDetailInfoListView.getHeight() != 0) {
          positionDetailOptionAndMapInMapWindow();
        } else {
          mDetailInfoListOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
              if (mDetailInfoListView.getWidth() != 0 && mDetailInfoListView.getHeight() != 0) {
                // Before API 16 the same removal method was named removeGlobalOnLayoutListener.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                  mDetailInfoListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                  mDetailInfoListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                positionDetailOptionAndMapInMapWindow();
              }
            }
          };

          mDetailInfoListView.getViewTreeObserver().addOnGlobalLayoutListener(
              mDetailInfoListOnGlobalLayoutListener);
        }
      }
    }
  }

  /**
   * Sets up map window mode: the options view's swipe-up detection is turned off, this fragment's
   * swipe-down detection is turned on, and the map is recentred without animation. It needs
   * options mode and a measured list.
   */
  private void positionDetailOptionAndMapInMapWindow() {
    positionDetailOptions();
    mDetailOptionsViewFragment.setDetectSwipeUpGestures(false);
    mDetectSwipeDownGestures = true;
    positionMapInMapWindow(false);
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {

  }

  /**
   * Repositions the options bar on every scroll so it stays above the second row, or stays at the
   * top once that row has scrolled past.
   */
  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    positionDetailOptions();

    // Swipe-down detection is armed only while the first adapter row is visible and flush with the
    // list top. With no children, it stays off.
    View firstRow = mDetailInfoListView.getChildAt(0);
    if (firstRow != null) {
      mDetectSwipeDownGestures = firstVisibleItem == 0 && firstRow.getTop() == 0;
    } else {
      mDetectSwipeDownGestures = false;
    }
  }

  /**
   * Places the options bar just above the second visible child while the first adapter row is in
   * view, and no higher than the list top. For example, with a bar height of 150 and the second
   * child's top at 600, the bar goes to 450; when that top reaches 100, max(0, -50) pins the bar
   * at 0. With only one child, the bar sits at the list bottom, and once the first row is scrolled
   * away it stays at 0.
   */
  private void positionDetailOptions() {
    int detailOptionsFragmentContainerPosY;

    if (mDetailInfoListView.getFirstVisiblePosition() == 0) {
      if (mDetailInfoListView.getChildAt(1) != null) {
        detailOptionsFragmentContainerPosY = Math.max(0,
            mDetailInfoListView.getChildAt(1).getTop()
                - DetailOptionsViewFragment.getPreferredFragmentHeight());
      } else {
        detailOptionsFragmentContainerPosY = mDetailInfoListView.getHeight()
            - DetailOptionsViewFragment.getPreferredFragmentHeight();
      }
    } else {
      detailOptionsFragmentContainerPosY = 0;
    }
    mDetailOptionsFragmentContainer.setY(detailOptionsFragmentContainerPosY);
  }


  /**
   * Recentres the map on the visible window area above the options bar. For example, with a list
   * width of 1080, a window height of 600 and a bar height of 150, the center point is (540, 225).
   * The activity must implement DetailMapFragmentProvider, and nothing happens while the map
   * fragment is null.
   */
  private void positionMapInMapWindow(boolean animated) {
    if (getWeakReferenceForActivity().isActivityAccessible()) {
      DetailMapFragment detailMapFragment = ((DetailMapFragmentProvider) getWeakReferenceForActivity().get()).getDetailMapFragment();

      if (detailMapFragment != null) {
        int preferredMapWindowHeight = DetailMapWindowRow.getPreferredMapWindowHeight();
        int preferredDetailOptionsViewFragmentHeight = DetailOptionsViewFragment.getPreferredFragmentHeight();

        detailMapFragment.setCenterPoint(new Point(mDetailInfoListView.getWidth() / 2, (preferredMapWindowHeight - preferredDetailOptionsViewFragmentHeight) / 2));

        LogWrapper.d("BaseDetailListFragment", "positionMapInMapWindow");
        detailMapFragment.adjustCameraPositionAndZoomAndSearchRadiusCircle(false, animated);
      }
    }
  }


  /**
   * Toggles between map window mode and full map mode. The map button and both swipe detectors are
   * disabled for the length of the animation and re-enabled in onAnimationEnd. The optional
   * listener runs after the animation ends, which lets scrollToPosition scroll only once the list
   * is back.
   */
  @SuppressWarnings("all")
  private void switchBetweenListAndMap(final SwitchBetweenListAndMapAnimationCompletedListener switchBetweenListAndMapAnimationCompletedListener) {

    mDetailOptionsViewFragment.getEnabledMapButton().setEnabled(false);
    mDetailOptionsViewFragment.setDetectSwipeUpGestures(false);
    mDetectSwipeDownGestures = false;

    int preferredDetailOptionsViewFragmentHeight = DetailOptionsViewFragment.getPreferredFragmentHeight();

    // Going from map window to full map: the list, the options bar and the cover slide down, and
    // the list is hidden after the slide.
    if (mIsInMapWindowMode) {
      mIsInMapWindowMode = false;

      // The list is disabled so it ignores taps while it slides out of view.
      mDetailInfoListView.setEnabled(false);

      // The options bar goes to the bottom edge of the content view. For example, with a content
      // height of 1800 and a bar height of 150, its target Y is 1650.
      Animator optionsViewAnimator = ObjectAnimator.ofFloat(mDetailOptionsFragmentContainer, View.Y,
          mContentView.getHeight() - preferredDetailOptionsViewFragmentHeight);

      // The list moves down by the same distance the bar travels, so the two stay aligned. With a
      // content height of 1800, a bar height of 150 and the bar currently at 450, the list's
      // target Y is 1800 - 150 - 450 = 1200, which is exactly the bar's travel from 450 to 1650.
      Animator listAnimator = ObjectAnimator.ofFloat(mDetailInfoListView, View.Y,
          mContentView.getHeight() - preferredDetailOptionsViewFragmentHeight - mDetailOptionsFragmentContainer.getY());

      // The cover slides fully below the content view, uncovering the whole map.
      Animator mapCoverAnimator = ObjectAnimator.ofFloat(mMapCover, View.Y, mContentView.getHeight());

      // Turns the map button half a turn. The reverse switch rotates it from 180 to 360 degrees,
      // which brings it back to its starting look.
      Animator mapButtonRotationAnimator = ObjectAnimator.ofFloat(mDetailOptionsViewFragment.getEnabledMapButton(),
          "rotation", 0.0f, 180.0f);

      AnimatorSet animatorSet = new AnimatorSet().setDuration(MAP_ANIMATION_DURATION);

      animatorSet.addListener(new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
          /* EMPTY */
        }

        // Re-enables the button and the options view's swipe-up, which switches back. The list is
        // hidden right away if it is already at its top. Otherwise it first scrolls to the top and
        // is hidden once scrolling goes idle, so it always comes back showing its first row.
        @Override
        public void onAnimationEnd(Animator animation) {
          mDetailOptionsViewFragment.getEnabledMapButton().setEnabled(true);
          View firstRow = mDetailInfoListView.getChildAt(0);

          mDetailOptionsViewFragment.setDetectSwipeUpGestures(true);

          if (firstRow != null && mDetailInfoListView.getFirstVisiblePosition() == 0
              && firstRow.getTop() == 0) {
            // The fragment's own scroll listener is detached while the list is hidden, so
            // positionDetailOptions cannot move the bar away from the bottom.
            mDetailInfoListView.setOnScrollListener(null);
            mDetailInfoListView.setVisibility(View.INVISIBLE);
          } else {
            mDetailInfoListView.setOnScrollListener(new AbsListView.OnScrollListener() {
              @Override
              public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                  mDetailInfoListView.setOnScrollListener(null);
                  mDetailInfoListView.setVisibility(View.INVISIBLE);
                }
              }

              @Override
              public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

              }
            });

            // The temporary scroll listener above hides the list when this scroll comes to rest.
            mDetailInfoListView.smoothScrollToPosition(0);
          }

          if (switchBetweenListAndMapAnimationCompletedListener != null) {
            switchBetweenListAndMapAnimationCompletedListener.onAnimationCompleted();
          }

        }

        @Override
        public void onAnimationCancel(Animator animation) {
          /* EMPTY */
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
          /* EMPTY */
        }
      });

      animatorSet.playTogether(optionsViewAnimator, listAnimator, mapCoverAnimator, mapButtonRotationAnimator);

      animatorSet.start();

      // For the full map, the window center point is replaced with null and the camera is
      // readjusted with true as its first argument, unlike the false used in map window mode.
      if (getWeakReferenceForActivity().isActivityAccessible()) {

        ((DetailMapFragmentProvider) getWeakReferenceForActivity().get()).getDetailMapFragment().setCenterPoint(null);

        ((DetailMapFragmentProvider) getWeakReferenceForActivity().get()).getDetailMapFragment().adjustCameraPositionAndZoomAndSearchRadiusCircle(true, true);
      }

      // A hook for subclasses to record the map being opened. The default implementation at
      // trackOpenMapEvent does nothing.
      trackOpenMapEvent();

    } else {
      // Going from full map back to map window mode: the list reappears from below and slides back
      // to the top.
      mIsInMapWindowMode = true;

      int preferredMapWindowHeight = DetailMapWindowRow.getPreferredMapWindowHeight();

      // The list is placed before it becomes visible, so it enters from the bottom. With a content
      // height of 1800 and a window height of 600, it starts at Y 1200 and animates to 0.
      mDetailInfoListView.setY(mContentView.getHeight() - preferredMapWindowHeight);
      mDetailInfoListView.setVisibility(View.VISIBLE);

      // The bar returns to just above the window's bottom edge, for example 600 - 150 = 450, which
      // matches what positionDetailOptions computes with the list at its top.
      Animator optionsViewAnimator = ObjectAnimator.ofFloat(mDetailOptionsFragmentContainer, View.Y,
          preferredMapWindowHeight - preferredDetailOptionsViewFragmentHeight);

      Animator listAnimator = ObjectAnimator.ofFloat(mDetailInfoListView, View.Y, 0);

      Animator mapCoverAnimator = ObjectAnimator.ofFloat(mMapCover, View.Y, preferredMapWindowHeight);

      Animator mapButtonRotationAnimator = ObjectAnimator.ofFloat(mDetailOptionsViewFragment.getEnabledMapButton(),
          "rotation", 180.0f, 360.0f);

      AnimatorSet animatorSet = new AnimatorSet().setDuration(MAP_ANIMATION_DURATION);

      animatorSet.addListener(new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
          /* EMPTY */
        }

        @Override
        public void onAnimationEnd(Animator animation) {
          mDetailInfoListView.setEnabled(true);
          mDetailOptionsViewFragment.getEnabledMapButton().setEnabled(true);

          // Reattaches this fragment as the scroll listener, which the full map branch had
          // replaced or cleared.
          mDetailInfoListView.setOnScrollListener(BaseDetailListFragment.this);

          // Only swipe-down is re-enabled here. The options view's swipe-up stays off in map
          // window mode, just as positionDetailOptionAndMapInMapWindow sets it.
          mDetectSwipeDownGestures = true;

          if (switchBetweenListAndMapAnimationCompletedListener != null) {
            switchBetweenListAndMapAnimationCompletedListener.onAnimationCompleted();
          }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
          /* EMPTY */
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
          /* EMPTY */
        }
      });

      animatorSet.playTogether(optionsViewAnimator, listAnimator, mapCoverAnimator, mapButtonRotationAnimator);

      animatorSet.start();

      // Recentres the map on the window, with animation, while the views slide.
      positionMapInMapWindow(true);
    }
  }

  /**
   * Default hook called when the full map opens. Subclasses override it to send tracking events.
   */
  protected void trackOpenMapEvent() {
    /*EMPTY*/
  }

  /**
   * Removes the layout listeners that may not have fired yet and the options-mode receiver. Each
   * removal is guarded by a null check, because the fields are set only in the modes that use
   * them.
   */
  @Override
  public void onDestroyView() {
    if (mMediaEntryAndVerticalContainer != null && mMediaEntryOrVerticalContainerOnGlobalLayoutListener != null) {
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
        mMediaEntryAndVerticalContainer.getViewTreeObserver().removeGlobalOnLayoutListener(
            mMediaEntryOrVerticalContainerOnGlobalLayoutListener);
      } else {
        mMediaEntryAndVerticalContainer.getViewTreeObserver().removeOnGlobalLayoutListener(
            mMediaEntryOrVerticalContainerOnGlobalLayoutListener);
      }
    }

    if (mDetailInfoListView != null && mDetailInfoListOnGlobalLayoutListener != null) {
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
        mDetailInfoListView.getViewTreeObserver().removeGlobalOnLayoutListener(
            mDetailInfoListOnGlobalLayoutListener);
      } else {
        mDetailInfoListView.getViewTreeObserver().removeOnGlobalLayoutListener(
            mDetailInfoListOnGlobalLayoutListener);
      }
    }

    if (mOnDetailViewOptionsActionBroadcastReceiver != null) {
      LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).unregisterReceiver(
          mOnDetailViewOptionsActionBroadcastReceiver);
    }
    super.onDestroyView();
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    // Requires onCreateView to have run already, since it sets the adapter on mDetailInfoListView.
    super.onActivityCreated(savedInstanceState);

    LogWrapper.d("BaseDetailListFragment", "onActivityCreated(): containerId = "
        + getContainerId());

    // Sends one screen-open event each time the activity is created, using the page name the
    // subclass supplies.
    GoogleAnalyticsTracking.getInstance().sendGoogleTagOpenScreenEvent(getGoogleAnalyticsPage());

    if (mHandler == null) {
      mHandler = new Handler();
    }

    getActionBar().setTitle("");

    // The adapter comes from the subclass and is kept in a field so showMediaEntry and
    // prepareVertical can add rows to it later.
    mDetailInfoListAdapter = getDetailListAdapter();

    mDetailInfoListView.setAdapter(mDetailInfoListAdapter);

    // Tablets show an inline toolbar in the layout, phones use the options menu, so each
    // navigation button field is set on only one of the two paths.
    if (DeviceUtils.useTabletLayout()) {
      setHasOptionsMenu(false);

      LinearLayout toolbar = (LinearLayout) getView().findViewById(R.id.detail_list_fragment_toolbar);
      toolbar.setVisibility(View.VISIBLE);

      RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) toolbar.getLayoutParams();

      // The toolbar is three quarters of the action bar height, using integer math. For example,
      // 168 px becomes 126 px.
      lp.height = getResources().getDimensionPixelSize(
          R.dimen.abc_action_bar_default_height_material) * 3 / 4;

      toolbar.setLayoutParams(lp);

      mToolbarChangeEntryButton =
          (ImageButton) toolbar.findViewById(R.id.detail_list_fragment_toolbar_change_entry_button);

      mToolbarChangeEntryButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          changeEntry(null);
        }
      });

      // Navigation buttons appear only if the subclass enables them and the result holds more than
      // one item. Otherwise the two toolbar button fields stay null.
      if (isEntryNavigationEnabled() && mSearchResult != null && mSearchResult.getItemCount() > 1) {

        mToolbarPreviousEntryButton =
            (ImageButton) toolbar.findViewById(R.id.detail_list_fragment_toolbar_previous_entry_button);
        mToolbarPreviousEntryButton.setVisibility(View.VISIBLE);
        mToolbarPreviousEntryButton.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View view) {
            showPreviousEntry();
          }
        });

        // At either end of the list the button is only dimmed, not disabled. showPreviousEntry and
        // showNextEntry check hasPrevious and hasNext again, so tapping a dimmed button does
        // nothing.
        if (!mSearchResult.hasPrevious(mDetailListFragmentViewModel.getSearchResultItem())) {
          mToolbarPreviousEntryButton.getDrawable().setAlpha(100); // 0 = transparent, 255 = opaque
        } else {
          mToolbarPreviousEntryButton.getDrawable().setAlpha(255); // 0 = transparent, 255 =
          // opaque
        }

        mToolbarNextEntryButton =
            (ImageButton) toolbar.findViewById(R.id.detail_list_fragment_toolbar_next_entry_button);
        mToolbarNextEntryButton.setVisibility(View.VISIBLE);
        mToolbarNextEntryButton.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View view) {
            showNextEntry();
          }
        });

        if (!mSearchResult.hasNext(mDetailListFragmentViewModel.getSearchResultItem())) {
          mToolbarNextEntryButton.getDrawable().setAlpha(100); // 0 = transparent, 255 = opaque
        } else {
          mToolbarNextEntryButton.getDrawable().setAlpha(255); // 0 = transparent, 255 = opaque
        }
      }

      // The right padding of the list and the widget views grows by the flap width, keeping a
      // strip of that width on the right free of their content.
      int flapWidth = getResources().getDimensionPixelSize(R.dimen.result_list_tablet_flap_width);

      mDetailInfoListView.setPadding(mDetailInfoListView.getPaddingLeft(),
          mDetailInfoListView.getPaddingTop(), mDetailInfoListView.getPaddingRight() + flapWidth,
          mDetailInfoListView.getPaddingBottom());

      // The three widget views are set together in onCreateView, so checking the outer container
      // alone is enough.
      if (mMediaEntryAndVerticalContainer != null) {
        mMediaEntryAndVerticalContainer.setPadding(mMediaEntryAndVerticalContainer.getPaddingLeft(),
            mMediaEntryAndVerticalContainer.getPaddingTop(),
            mMediaEntryAndVerticalContainer.getPaddingRight() + flapWidth,
            mMediaEntryAndVerticalContainer.getPaddingBottom());

        mMediaEntryAndVerticalContainerAnimation.setPadding(mMediaEntryAndVerticalContainerAnimation.getPaddingLeft(),
            mMediaEntryAndVerticalContainerAnimation.getPaddingTop(),
            mMediaEntryAndVerticalContainerAnimation.getPaddingRight() + flapWidth,
            mMediaEntryAndVerticalContainerAnimation.getPaddingBottom());

        mMediaEntryShadow.setPadding(mMediaEntryShadow.getPaddingLeft(),
            mMediaEntryShadow.getPaddingTop(),
            mMediaEntryShadow.getPaddingRight() + flapWidth,
            mMediaEntryShadow.getPaddingBottom());
      }

      // The upload button appears only if the subclass allows it, and it leads to initPhotoUpload,
      // which decides between the upload UI and login.
      if (allowsPhotoUpload()) {

        mToolbarPhotoUploadButton =
            (ImageButton) toolbar.findViewById(R.id.detail_list_fragment_toolbar_photo_upload_button);
        mToolbarPhotoUploadButton.setVisibility(View.VISIBLE);
        mToolbarPhotoUploadButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            initPhotoUpload();
          }
        });
      }

    } else {
      setHasOptionsMenu(true);
    }
  }

  /**
   * Whether the entry navigation icons should be visible.
   *
   * @return <code>true</code> if the entry navigation icons should be visible
   */
  protected boolean isEntryNavigationEnabled() {
    // Hidden by default. Both the tablet toolbar and the phone options menu read this before
    // showing previous/next buttons.
    return false;
  }

  /**
   * Whether photo upload button should be visible or not.
   */
  protected boolean allowsPhotoUpload() {
    // Off by default. Both the toolbar and the options menu check this before showing the upload
    // action.
    return false;
  }


  /**
   * Reached only on phones, since onActivityCreated enables the options menu only outside the
   * tablet layout.
   */
  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    super.onCreateOptionsMenu(menu, inflater);

    LogWrapper.d("BaseDetailListFragment", "onCreateOptionsMenu");

    // Clears items added by other fragments or the activity, so the menu holds only this
    // fragment's actions.
    menu.clear();

    inflater.inflate(R.menu.detail_list_fragment_actions, menu);

    mChangeEntryButton = menu.findItem(R.id.detail_list_fragment_action_change_entry);

    // The same rules as the tablet toolbar apply, and the previous/next menu fields stay null when
    // navigation is off.
    if (isEntryNavigationEnabled() && mSearchResult != null && mSearchResult.getItemCount() > 1) {
      mPreviousEntryButton = menu.findItem(R.id.detail_list_fragment_action_show_previous_entry);
      mPreviousEntryButton.setVisible(true);

      if (!mSearchResult.hasPrevious(mDetailListFragmentViewModel.getSearchResultItem())) {
        mPreviousEntryButton.getIcon().setAlpha(100); // 0 = transparent, 255 = opaque
      } else {
        mPreviousEntryButton.getIcon().setAlpha(255); // 0 = transparent, 255 = opaque
      }

      mNextEntryButton = menu.findItem(R.id.detail_list_fragment_action_show_next_entry);
      mNextEntryButton.setVisible(true);

      if (!mSearchResult.hasNext(mDetailListFragmentViewModel.getSearchResultItem())) {
        mNextEntryButton.getIcon().setAlpha(100); // 0 = transparent, 255 = opaque
      } else {
        mNextEntryButton.getIcon().setAlpha(255); // 0 = transparent, 255 = opaque
      }
    }

    if (allowsPhotoUpload()) {
      menu.findItem(R.id.detail_list_fragment_action_upload_photo)
          .setVisible(true);
    }


  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Starts as handled; only IDs this fragment does not recognise are passed on to the
    // superclass.
    boolean consumed = true;

    if (item.getItemId() == R.id.detail_list_fragment_action_change_entry) {
      changeEntry(null);

    } else if (item.getItemId() == R.id.detail_list_fragment_action_show_previous_entry) {
      showPreviousEntry();

    } else if (item.getItemId() == R.id.detail_list_fragment_action_show_next_entry) {
      showNextEntry();

    } else if (item.getItemId() == R.id.detail_list_fragment_action_upload_photo) {
      initPhotoUpload();

    } else {
      consumed = super.onOptionsItemSelected(item);
    }

    return consumed;
  }

  /**
   * The guard makes a tap at the first item a no-op, even though its button is only dimmed.
   */
  private void showPreviousEntry() {
    if (mSearchResult.hasPrevious(mDetailListFragmentViewModel.getSearchResultItem())) {
      SearchResultItem entry = mSearchResult.getPrevious(mDetailListFragmentViewModel.getSearchResultItem());
      updateEntry(entry);
    }
  }

  private void showNextEntry() {
    if (mSearchResult.hasNext(mDetailListFragmentViewModel.getSearchResultItem())) {
      SearchResultItem entry = mSearchResult.getNext(mDetailListFragmentViewModel.getSearchResultItem());
      updateEntry(entry);
    }
  }

  /**
   * Proceeds only while both buttons are enabled, then disables them, so further taps are ignored
   * until this fragment is replaced by the new entry. Tablets hand the entry to the list fragment
   * found by tag. Phones require the activity to be a BaseDetailActivity.
   */
  @SuppressWarnings("deprecation")
  private void updateEntry(SearchResultItem entry) {
    if (DeviceUtils.useTabletLayout()) {
      if (mToolbarPreviousEntryButton.isEnabled() && mToolbarNextEntryButton.isEnabled()) {
        mToolbarPreviousEntryButton.setEnabled(false);
        mToolbarNextEntryButton.setEnabled(false);
        Fragment fragment =
            getFragmentManager().findFragmentByTag("SearchResultActivity.FRAGMENT_TAG_LIST");
        if (fragment instanceof SearchResultListFragment) {
          GoogleAnalyticsTracking.getInstance().sendGoogleTagOpenScreenEvent("detail/detail");
          ((SearchResultListFragment) fragment).updateDetailEntryFragmentInSearchResultListFragmentContainer(entry);
        }
      }
    } else {
      if (mPreviousEntryButton.isEnabled() && mNextEntryButton.isEnabled()) {
        mPreviousEntryButton.setEnabled(false);
        mNextEntryButton.setEnabled(false);
        GoogleAnalyticsTracking.getInstance().sendGoogleTagOpenScreenEvent("detail/detail");
        if (getWeakReferenceForActivity().isActivityAccessible()) {
          ((BaseDetailActivity) getWeakReferenceForActivity().get()).updateWithEntry(entry);
        }
      }
    }
  }

  /**
   * Hook for editing the entry. The argument names a field to focus, and both the toolbar and the
   * menu pass null.
   */
  protected void changeEntry(String fieldToSetFocusOn) {
    /* EMPTY */
  }


  /**
   * Shows a media entry and may be called from any thread, because the work is posted to the UI
   * thread. In widget mode it replaces the animated container's children with a recommendation row
   * and the media row; otherwise it appends a media row to the list adapter, if the adapter exists
   * yet.
   */
  protected void showMediaEntry(final SearchResultItemEntry mediaEntry) {

    if (getWeakReferenceForActivity().isActivityAccessible()) {
      getWeakReferenceForActivity().get().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          if (mMediaEntryAndVerticalContainer != null) {

            // Once the add animation ends, the shadow is shown and the outer container takes the
            // animated child's measured height, so it is only revealed at its final size.
            mMediaEntryAndVerticalContainerAnimation.getLayoutTransition().addTransitionListener(new LayoutTransition.TransitionListener() {

              @Override
              public void startTransition(LayoutTransition arg0, ViewGroup arg1, View arg2, int arg3) {
                /* EMPTY */
              }

              @Override
              public void endTransition(LayoutTransition arg0, ViewGroup arg1, View arg2, int arg3) {
                mMediaEntryShadow.setVisibility(View.VISIBLE);

                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mMediaEntryAndVerticalContainer.getLayoutParams();
                lp.height = mMediaEntryAndVerticalContainerAnimation.getHeight();

                mMediaEntryAndVerticalContainer.setLayoutParams(lp);
                mMediaEntryAndVerticalContainer.setVisibility(View.VISIBLE);
              }
            });

            DetailMediaEntryRecommendationRow mediaEntryRecommendationRow =
                new DetailMediaEntryRecommendationRow(getDetailMediaEntryRowHorizontalPaddingDimension());

            final DetailMediaEntryRow mediaEntryRow = new DetailMediaEntryRow(
                BaseDetailListFragment.this, mediaEntry, getArguments().getBoolean("isLocationBased", false),
                getDetailMediaEntryRowHorizontalPaddingDimension(), mQueryConfiguration);

            // The activity is checked again, since the runnable may run after the activity has
            // gone.
            if (getWeakReferenceForActivity().isActivityAccessible()) {
              View detailMediaEntryRowView =
                  mediaEntryRow.getView(getWeakReferenceForActivity(), null, null);

              detailMediaEntryRowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  if (getWeakReferenceForActivity().isActivityAccessible()) {
                    mediaEntryRow.onItemClick(getWeakReferenceForActivity());
                  }
                }
              });

              // Clears the old children without requesting a layout pass; the addView calls that
              // follow run the container's layout transition.
              mMediaEntryAndVerticalContainerAnimation.removeAllViewsInLayout();
              mMediaEntryAndVerticalContainerAnimation.addView(mediaEntryRecommendationRow.getView(
                  getWeakReferenceForActivity(), null, null));
              mMediaEntryAndVerticalContainerAnimation.addView(detailMediaEntryRowView);
            }
          } else {
            if (mDetailInfoListAdapter != null) {
              mDetailInfoListAdapter.addMediaEntryToList(mediaEntry,
                  getDetailMediaEntryRowHorizontalPaddingDimension());
            }
          }
        }
      });
    }
  }

  /**
   * Padding resource ID for media entry rows, used both in the widget and in the adapter.
   * Subclasses may override it.
   */
  protected int getDetailMediaEntryRowHorizontalPaddingDimension() {
    return R.dimen.detail_list_item_horizontal_padding;
  }

  @Override
  public void onStart() {
    super.onStart();

    // Drops any marker receiver still registered before onResume registers a fresh one.
    unregisterMapFragmentMarkerActionsBroadcastReceiver();

    if (getWeakReferenceForActivity().isActivityAccessible()
        && mIsPromotionalMediaEntry
        && getWeakReferenceForActivity().get() instanceof DetailMapFragmentHoster) {

    }

  }

  @Override
  public void onStop() {
    super.onStop();

    // When a promotional entry was shown, its item is removed from the hosting map once the
    // fragment stops.
    if (getWeakReferenceForActivity().isActivityAccessible()
        && mIsPromotionalMediaEntry
        && getWeakReferenceForActivity().get() instanceof DetailMapFragmentHoster) {
      ((DetailMapFragmentHoster) getWeakReferenceForActivity().get()).removeItemFromMap(mDetailListFragmentViewModel.getSearchResultItem());
    }

  }


  @Override
  public void onResume() {
    super.onResume();

    // Both receivers are recreated on every resume and unregistered in onPause.
    registerMapFragmentMarkerActionsBroadcastReceiver();
    registerScrollToOpeningHoursBroadcastReceiver();

    // The one-shot upload request runs only on the first resume. The extra is also removed from
    // the activity's intent, so later reads of that intent do not see it.
    if (mLaunchPhotoUploadOnResume) {
      mLaunchPhotoUploadOnResume = false;

      if (getWeakReferenceForActivity().isActivityAccessible()) {
        getWeakReferenceForActivity().get().getIntent().removeExtra("DetailActivity.LAUNCH_PHOTO_UPLOAD_ON_RESUME_INTENT_PARAM");

        initPhotoUpload();
      }
    }
  }

  @Override
  public void onPause() {
    super.onPause();

    unregisterMapFragmentMarkerActionsBroadcastReceiver();
    unregisterScrollToOpeningHoursBroadcastReceiver();
  }


  /**
   * Tablet only: selecting or deselecting any map marker pops this detail fragment off the back
   * stack. mFragmentPopped records that, so the marker is not selected again afterwards.
   */
  private void registerMapFragmentMarkerActionsBroadcastReceiver() {
    if (DeviceUtils.useTabletLayout()) {
      IntentFilter intentFilter = new IntentFilter();
      intentFilter.addAction("de.lanteto.android.MAP_FRAGMENT_MARKER_SELECTED");
      intentFilter.addAction("de.lanteto.android.MAP_FRAGMENT_MARKER_DESELECTED");

      mMapFragmentMarkerActionsBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          mFragmentPopped = true;
          getFragmentManager().popBackStack();
        }
      };

      LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).registerReceiver(
          mMapFragmentMarkerActionsBroadcastReceiver, intentFilter);

    }
  }

  private void unregisterMapFragmentMarkerActionsBroadcastReceiver() {
    if (mMapFragmentMarkerActionsBroadcastReceiver != null) {
      LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).unregisterReceiver(
          mMapFragmentMarkerActionsBroadcastReceiver);
    }
  }

  /**
   * Selects this entry's map marker when the fragment becomes visible in the list container. This
   * is skipped after a marker action has popped it, and it needs an activity that hosts the map.
   */
  @Override
  public void onFragmentVisibleInListContainer() {
    if (getWeakReferenceForActivity().isActivityAccessible() && !mFragmentPopped) {
      if (getWeakReferenceForActivity().get() instanceof MapFragmentHoster) {
        ((MapFragmentHoster) getWeakReferenceForActivity().get()).selectMarkerForEntry(mDetailListFragmentViewModel.getSearchResultItem(), false);
      }
    }
  }

  /**
   * Shows the vertical banner if banner data was passed. In widget mode it waits for a layout with
   * a non-zero container width, since banner choice depends on that width; otherwise it adds a
   * banner row to the adapter, so it must be called after onActivityCreated has set the adapter.
   */
  protected void prepareVertical() {
    if (mVertical != null) {

      if (mMediaEntryAndVerticalContainer != null) {
        mMediaEntryOrVerticalContainerOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
          @Override
          public void onGlobalLayout() {
            int viewWidth = mMediaEntryAndVerticalContainer.getWidth();

            if (viewWidth != 0) {
              if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                mMediaEntryAndVerticalContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
              } else {
                mMediaEntryAndVerticalContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
              }
              showVertical();
            }
          }
        };

        mMediaEntryAndVerticalContainer.getViewTreeObserver().addOnGlobalLayoutListener(
            mMediaEntryOrVerticalContainerOnGlobalLayoutListener);

      } else {
        mDetailInfoListAdapter.addVerticalBannerToList(mVertical, mQueryConfiguration);
      }
    }
  }

  /**
   * Picks a banner for the container's inner width. For example, 1080 - 32 - 32 gives 1016 px. It
   * then fetches the banner asynchronously, and both callbacks post their view changes to
   * mHandler.
   */
  private void showVertical() {
    VerticalBanner banner = mVertical.getSuitableBanner(
        mMediaEntryAndVerticalContainer.getWidth()
            - mMediaEntryAndVerticalContainer.getPaddingLeft()
            - mMediaEntryAndVerticalContainer.getPaddingRight(), Vertical.GET_SUITABLE_BANNER_BASED_ON_WIDTH);

    // Remove following test, if vertical banner should also be shown if detail options are activated
    if (banner != null && !allowsDetailOptions() && DeviceUtils.showWidget()) {
      banner.fetchBanner(new VerticalBanner.OnBannerReceivedListener() {
        @Override
        public void onSuccess(final Bitmap bannerBitmap) {
          mHandler.post(new Runnable() {
            @Override
            public void run() {
              // As with media entries, the outer container is sized and shown only after the
              // banner's add animation ends.
              mMediaEntryAndVerticalContainerAnimation.getLayoutTransition().addTransitionListener(new LayoutTransition.TransitionListener() {

                @Override
                public void startTransition(LayoutTransition arg0, ViewGroup arg1, View arg2, int arg3) {

                }

                @Override
                public void endTransition(LayoutTransition arg0, ViewGroup arg1, View arg2, int arg3) {
                  RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mMediaEntryAndVerticalContainer.getLayoutParams();
                  lp.height = mMediaEntryAndVerticalContainerAnimation.getHeight();

                  mMediaEntryAndVerticalContainer.setLayoutParams(lp);
                  mMediaEntryAndVerticalContainer.setVisibility(View.VISIBLE);
                }
              });

              ImageView imageView = new ImageView(getContext());
              // Keeps the bitmap's aspect ratio when the view is stretched to the container width.
              imageView.setAdjustViewBounds(true);
              imageView.setImageBitmap(bannerBitmap);

              imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  if (mVertical != null) {
                    mVertical.open(getWeakReferenceForActivity());

                    // The analytics action is "vertical_" followed by the trade for trade
                    // searches, "vertical_" followed by the search trade for quick searches, and
                    // plain "vertical" otherwise.
                    String action;

                    if (mQueryConfiguration != null && mQueryConfiguration instanceof TradeQueryConfiguration) {
                      action = "vertical_" + ((TradeQueryConfiguration) mQueryConfiguration).getTrade();
                    } else if (mQueryConfiguration != null && mQueryConfiguration instanceof QuickSearchQueryConfiguration) {
                      action = "vertical_" + ((QuickSearchQueryConfiguration) mQueryConfiguration).getSearchTrade();
                    } else {
                      action = "vertical";
                    }

                    GoogleAnalyticsTracking.getInstance().sendGoogleTagEvent("detail", "entry-event",
                        action);
                  }
                }
              });

              mMediaEntryAndVerticalContainerAnimation.removeAllViewsInLayout();
              mMediaEntryAndVerticalContainerAnimation.addView(imageView,
                  new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
          });
        }

        @Override
        public void onError() {
          // If the fetch fails, the shadow and both containers are removed from the layout, so no
          // empty banner space is left.
          mHandler.post(new Runnable() {
            @Override
            public void run() {
              mMediaEntryShadow.setVisibility(View.GONE);
              mMediaEntryAndVerticalContainer.setVisibility(View.GONE);
              mMediaEntryAndVerticalContainerAnimation.setVisibility(View.GONE);
            }
          });
        }
      });
    }
  }

  /**
   * The receiver chosen depends on the item type. Event location items find the opening-hours row
   * by its class, while gas stations and all other items find it by the header label. Each cast
   * requires the subclass adapter to match that type.
   */
  private void registerScrollToOpeningHoursBroadcastReceiver() {
    IntentFilter intentFilterScrollToOpeningHours = new IntentFilter();
    intentFilterScrollToOpeningHours.addAction(ACTION_SCROLL_TO_OPENING_HOURS);

    if (mDetailListFragmentViewModel.getSearchResultItem() instanceof EventLocationItem) {
      mScrollToOpeningHoursBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

          EventDetailListAdapter adapter = (EventDetailListAdapter) mDetailInfoListView.getAdapter();

          DetailRowInterface openingHoursRow = adapter.findItemByClass(EventDetailRegularOpeningHoursRow.class);

          int listPosition = adapter.getItemPosition(openingHoursRow);

          scrollToPosition(listPosition);
        }
      };
    } else if (mDetailListFragmentViewModel.getSearchResultItem() instanceof GasStation) {
      mScrollToOpeningHoursBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

          GasStationDetailListAdapter adapter = (GasStationDetailListAdapter) mDetailInfoListView.getAdapter();
          DetailRowInterface openingHoursRow =
              adapter.findHeaderRowByLabel(getResources().getString(R.string.detail_title_opening_hours));
          int listPosition = adapter.getItemPosition(openingHoursRow);

          scrollToPosition(listPosition);
        }
      };
    } else {
      mScrollToOpeningHoursBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

          DetailListAdapter adapter = (DetailListAdapter) mDetailInfoListView.getAdapter();
          DetailRowInterface openingHoursRow =
              adapter.findHeaderRowByLabel(getResources().getString(R.string.detail_title_opening_hours));
          int listPosition = adapter.getItemPosition(openingHoursRow);

          scrollToPosition(listPosition);
        }
      };
    }


    LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).registerReceiver(
        mScrollToOpeningHoursBroadcastReceiver, intentFilterScrollToOpeningHours);
  }

  /**
   * The yOffset is the options bar height, so the target row ends up just below the bar. In full
   * map mode the list is switched back first, and scrolling starts only after the animation
   * completes. This requires options mode.
   */
  private void scrollToPosition(final int listPosition) {
    final int yOffset = mDetailOptionsFragmentContainer.getHeight();

    if (!mIsInMapWindowMode) {
      switchBetweenListAndMap(new SwitchBetweenListAndMapAnimationCompletedListener() {
        @Override
        public void onAnimationCompleted() {
          smoothScrollToPositionFromTop(mDetailInfoListView, listPosition, yOffset);
        }
      });
    } else {
      smoothScrollToPositionFromTop(mDetailInfoListView, listPosition, yOffset);
    }
  }

  private void unregisterScrollToOpeningHoursBroadcastReceiver() {
    if (mScrollToOpeningHoursBroadcastReceiver != null) {
      LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).unregisterReceiver(
          mScrollToOpeningHoursBroadcastReceiver);
    }
  }

  /**
   * Smooth scrolling can stop short of the target, so each time scrolling goes idle the fragment's
   * own listener is restored and the target child is checked. With yOffset 150: a top of 150
   * stops; a top of 90 or a child still off-screen retries; a top of 300 retries only if the list
   * can still scroll down, and stops at the end of the list.
   */
  public void smoothScrollToPositionFromTop(
      final AbsListView listView, final int listPosition, final int yOffset) {
    listView.setOnScrollListener(new AbsListView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(final AbsListView view, final int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
          listView.setOnScrollListener(BaseDetailListFragment.this);
          final View child = getChildAtPosition(listView, listPosition);
          if (child == null
              || child.getTop() != yOffset
              && (child.getTop() <= yOffset || view.canScrollVertically(1))) {
            smoothScrollToPositionFromTop(listView, listPosition, yOffset);
          }
        }
      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem,
                           int visibleItemCount, int totalItemCount) { /*EMPTY*/ }
    });
    listView.smoothScrollToPositionFromTop(listPosition, yOffset);
  }

  /**
   * Turns an adapter position into a child index. With first visible position 5, position 7 gives
   * child 2, while position 3 gives -1 and returns null.
   */
  public static View getChildAtPosition(final AdapterView view, final int position) {
    final int index = position - view.getFirstVisiblePosition();
    if (index >= 0 && index < view.getChildCount()) {
      return view.getChildAt(index);
    }
    return null;
  }


  /**
   * Register the user registration status changed broadcast receiver.
   */
  private void registerUserRegistrationStatusChangedBroadcastReceiver() {
    IntentFilter intentFilterUserRegistrationStatus = new IntentFilter();
    intentFilterUserRegistrationStatus.addAction(ACTION_USER_LOGIN_STATUS);

    // Only a successful login starts the upload. A failed login or a missing extra does nothing.
    mUserRegistrationStatusChangedBroadcastReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        if (intent.getBooleanExtra(INTENT_PARAM_LOGIN_SUCCESSFUL, false)) {
          initPhotoUpload();
        }

      }
    };

    LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).registerReceiver(
        mUserRegistrationStatusChangedBroadcastReceiver, intentFilterUserRegistrationStatus);
  }

  /**
   * Unregister the user registration status changed broadcast receiver.
   */
  private void unregisterUserRegistrationStatusChangedBroadcastReceiver() {
    // The receiver is set in onCreate, so this check fails only if onCreate never registered it.
    if (mUserRegistrationStatusChangedBroadcastReceiver != null) {
      LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).unregisterReceiver(
          mUserRegistrationStatusChangedBroadcastReceiver);
    }
  }

  /**
   * Register the start photo upload broadcast receiver.
   */
  private void registerStartPhotoUploadBroadcastReceiver() {
    IntentFilter intentFilterStartPhotoUpload = new IntentFilter();
    intentFilterStartPhotoUpload.addAction(ACTION_START_PHOTO_UPLOAD);

    mStartPhotoUploadBroadcastReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        LogWrapper.d("BaseDetailListFragment", "mStartPhotoUploadBroadcastReceiver...");

        // Runs even when allowsPhotoUpload() is false, because the broadcast itself requests the
        // upload.
        initPhotoUpload();
      }
    };

    LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).registerReceiver(
        mStartPhotoUploadBroadcastReceiver, intentFilterStartPhotoUpload);
  }

  /**
   * Unregister the start photo upload broadcast receiver.
   */
  private void unregisterStartPhotoUploadBroadcastReceiver() {
    if (mStartPhotoUploadBroadcastReceiver != null) {
      LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).unregisterReceiver(
          mStartPhotoUploadBroadcastReceiver);
    }
  }


  /**
   * Either open the photo upload view or the user authentication dialog, depending on user login.
   */
  @SuppressWarnings("OverlyLongMethod")
  private void initPhotoUpload() {
    // A user counts as logged in only when both the ID and the session key are non-null. In that
    // case the current item must be a SearchResultItemEntry, or the casts below throw.
    if (LantetoUser.getInstance().getId() != null && LantetoUser.getInstance().getSessionKey() != null) {
      if (DeviceUtils.useTabletLayout()) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        PhotoUploadDialogFragment.newInstance((SearchResultItemEntry) mDetailListFragmentViewModel.getSearchResultItem())
            .show(transaction, "PHOTO_UPLOAD_DIALOG_FRAGMENT_TAG");
      } else {
        addFragmentToCurrentFragmentContainer(PhotoUploadFragment.newInstance((SearchResultItemEntry) mDetailListFragmentViewModel.getSearchResultItem()));
      }
    } else {
      FragmentTransaction transaction = getFragmentManager().beginTransaction();

      // Not logged in: opens the auth dialog. A later ACTION_USER_LOGIN_STATUS broadcast with
      // INTENT_PARAM_LOGIN_SUCCESSFUL set runs this method again, this time on the logged-in path.
      UserAuthenticationDialogFragment.newInstance(null,
          UserAuthenticationFragment.RegistrationOrLoginRequester.REGISTRATION_OR_LOGIN_REQUESTER_PHOTO_UPLOAD_DETAIL)
          .show(transaction, "USER_AUTHENTICATION_DIALOG_FRAGMENT_TAG");
    }
  }

  /**
   * Decides between options-and-map mode and widget mode in onCreateView, and gates every method
   * that needs the options container.
   */
  public abstract boolean allowsDetailOptions();

  /**
   * Called once in onActivityCreated. The opening-hours receiver casts its result to an adapter
   * type based on the item type.
   */
  protected abstract BaseDetailListAdapter getDetailListAdapter();

  /**
   * Page name sent with the screen-open event and passed to the options fragment.
   */
  protected abstract String getGoogleAnalyticsPage();

  /**
   * View model class requested from the activity-scoped provider in onCreate.
   */
  protected abstract Class<? extends DetailListFragmentViewModel> getViewModelClass();
}
