/*
 * Shows the action bar for one search result: a call button, a map button, an opening-state label,
 * a compass needle and a distance readout. newInstance packs the item into arguments that onCreate
 * reads back. onCreateView wires the buttons, which reach other screens only through local
 * broadcasts, plus an optional swipe-up gesture. Between onResume and onPause a
 * CompassLocationManager feeds dataAvailability, onStatusChanged and onLocationUpdate. The first
 * distance starts a two-second count-down from 1.8 times the distance down to the real value,
 * after which distances are shown at most once a second; each needle turn is animated, and new
 * directions are dropped until it ends.
 */
package de.lanteto.android.detail;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.BaseFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.app.LantetoApplication;
import de.lanteto.android.compass.CompassLocationManager;
import de.lanteto.android.data.events.EventLocationItem;
import de.lanteto.android.data.gasstations.GasStation;
import de.lanteto.android.data.searchresult.SearchResultItem;
import de.lanteto.android.data.searchresult.SearchResultItemEntry;
import de.lanteto.android.net.roa.ROAManager;
import de.lanteto.android.startup.ServerTime;
import de.lanteto.android.tracking.GoogleAnalyticsTracking;
import de.lanteto.android.utils.DeviceUtils;
import de.lanteto.android.utils.StringUtils;
import de.lanteto.android.utils.SystemUtils;

public class DetailOptionsViewFragment extends BaseFragment implements CompassLocationManager.OnLocationUpdateListener {
    private static final String LOG_TAG = DetailOptionsViewFragment.class.getSimpleName();

    /**
     * Item read from the arguments in onCreate; when null, the phone and map buttons stay
     * disabled, the compass never starts and the opening-state label is left as the layout defines
     * it.
     */
    protected SearchResultItem mSearchResultItem;

    private static final String DETAIL_ENTRY_INTENT_PARAM = "detailEntry";
    private static final String GOOGLE_ANALYTICS_PAGE_INTENT_PARAM = "googleAnalyticsPage";
    /**
     * Minimum gap between two distance texts once the count-down has finished; setDistance
     * compares it with mLastDistanceUpdateTime.
     */
    private static final long DISTANCE_UPDATE_INTERVAL_TIME_IN_MS = 1000;

    /**
     * Argument key, also public; favorites mode makes initOpeningStateItem skip the live
     * open/closed evaluation.
     */
    public static final String IS_OPENEND_FROM_FAVORITES = "DetailOptionsViewFragment.IS_OPENEND_FROM_FAVORITES";

    /**
     * Local broadcast actions this fragment sends; receivers elsewhere decide what a map tap or an
     * upward swipe does.
     */
    public static final String DETAIL_OPTIONS_VIEW_ACTION_MAP_BUTTON_CLICKED = "de.lanteto.android.DETAIL_OPTIONS_VIEW_ACTION_MAP_BUTTON_CLICKED";
    public static final String DETAIL_OPTIONS_VIEW_ACTION_SWIPED_UP = "de.lanteto.android.DETAIL_OPTIONS_VIEW_ACTION_SWIPED_UP";

    /**
     * Public and non-final, so a change affects every instance; onFling needs both the vertical
     * travel in pixels and the vertical speed in pixels per second to exceed these.
     */
    public static int SWIPE_MIN_DISTANCE = 100;
    public static int SWIPE_MIN_VELOCITY = 400;

    private LinearLayout mContentView;
    private ImageView mCompass;
    /**
     * False while a needle rotation runs; onLocationUpdate ignores directions until the animator's
     * end callback sets it back.
     */
    private boolean mCompassSetAngleAnimationFinished = true;
    /**
     * Direction the needle was last sent to, in degrees, used to pick the shorter way round for
     * the next turn.
     */
    private float mLastAngle = 0;
    private TextView mDistance;
    private CompassLocationManager mCompassLocationManager;
    private String mGoogleAnalyticsPage;
    private ViewGroup mOpenStateItemContainer;
    private ImageView mOpenStateItemImageView;
    private TextView mOpenStateItemTextView;
    private boolean mIsOpenedFromFavorites;
    private ImageView mEnabledMapButton;
    /**
     * Set by the host through setDetectSwipeUpGestures; while false the gesture listener claims no
     * touches.
     */
    private boolean mDetectSwipeUpGestures = false;
    /**
     * Current needle animator, or null after resetCompassNeedle.
     */
    private ObjectAnimator mObjectAnimator;

    /* Distance Animation variables */
    private Handler mDistanceAnimationHandler;
    /**
     * Ticks every 100 ms on the handler made in runDistanceAnimation, writing the curve value, and
     * stops reposting once calculateDistanceAnimationDistance reaches the entry distance and flags
     * the end.
     */
    private Runnable mDistanceAnimationRunnable = new Runnable() {
        @Override public void run() {
            setDistance(calculateDistanceAnimationDistance());
            if (mDistanceAnimationHasFinished == false) {
                // The check runs after setDistance, so a stop flagged inside
                // calculateDistanceAnimationDistance ends the loop on that same tick.
                mDistanceAnimationHandler.postDelayed(this, 100);
            }
        }
    };

    /**
     * Real distance the count-down ends on; mDeltaDistance is the extra 80% it starts above.
     */
    private double mEntryDistance;
    private double mDeltaDistance;
    /**
     * Length of the count-down in milliseconds; kEquationFactor is the per-millisecond base of the
     * exponential curve in calculateDistanceAnimationDistance.
     */
    private static final double kAnimationDuration = 2000;
    private static final double kEquationFactor = 1.0016666666666667;
    private double mAnimationStartTime;
    /**
     * Started stays true after stopDistanceAnimation, so the count-down runs at most once per
     * fragment instance, even across pause and resume.
     */
    private boolean mDistanceAnimationStarted;
    private boolean mDistanceAnimationHasFinished;
    /**
     * Time the distance text was last written, used for the one-second throttle.
     */
    private long mLastDistanceUpdateTime;

    /**
     * Fragments are recreated through a public no-argument constructor, so all input goes through
     * the arguments set by newInstance.
     */
    public DetailOptionsViewFragment() {

    }

    /**
     * Stores the item, the analytics page name and the favorites flag as arguments, which survive
     * fragment recreation, for onCreate to read back.
     */
    public static DetailOptionsViewFragment newInstance(SearchResultItem item, String googleAnalyticsPage, boolean isOpenedFromFavorites) {
        DetailOptionsViewFragment fragment = new DetailOptionsViewFragment();
        Bundle args = new Bundle();

        args.putParcelable(DETAIL_ENTRY_INTENT_PARAM, item);
        args.putString(GOOGLE_ANALYTICS_PAGE_INTENT_PARAM, googleAnalyticsPage);
        args.putBoolean(IS_OPENEND_FROM_FAVORITES, isOpenedFromFavorites);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * One twelfth of the display height, but never below the min-height dimension; e.g. a 1920 px
     * tall display gives 160 px unless the dimension is larger.
     */
    public static int getPreferredFragmentHeight(){
        int height = DeviceUtils.getDisplayHeight()/12;
        int minHeight = LantetoApplication.getComponent().context().getApplicationContext().getResources().getDimensionPixelSize(R.dimen.detail_options_view_fragment_min_height);
        return Math.max(height, minHeight);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires the arguments set by newInstance; with none, getArguments returns null and this
        // line throws.
        mSearchResultItem = getArguments().getParcelable(DETAIL_ENTRY_INTENT_PARAM);
        mGoogleAnalyticsPage = getArguments().getString(GOOGLE_ANALYTICS_PAGE_INTENT_PARAM);
        mIsOpenedFromFavorites = getArguments().getBoolean(IS_OPENEND_FROM_FAVORITES, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mContentView = (LinearLayout) inflater.inflate(R.layout.detail_options_view_fragment_layout, container, false);
        RelativeLayout phoneButton = (RelativeLayout) mContentView.findViewById(R.id.detail_options_view_fragment_phone_button);
        // Without an item or a primary number the button is disabled and gets no listener.
        if (mSearchResultItem != null && mSearchResultItem.hasPrimaryPhoneNumber()) {
            phoneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // send ROA
                    if(mSearchResultItem.getEntryId() != null) {
                        // The action is reported only when the entry has an id; the analytics
                        // event and the call go ahead either way.
                        ROAManager.sendAction(ROAManager.ROAAction.ROA_ACTION_CALL, mSearchResultItem.getEntryId());
                    }

                    GoogleAnalyticsTracking.getInstance().sendGoogleTagEvent(mGoogleAnalyticsPage, "entry-event","call");

                    SystemUtils.initPhoneCall(getWeakReferenceForActivity(), mSearchResultItem.getPrimaryPhoneNumberString());
                }
            });

        } else {
            phoneButton.setEnabled(false);
        }

        mEnabledMapButton = (ImageView) mContentView.findViewById(R.id.detail_options_view_fragment_enabled_map_button);
        final ImageView disabledMapButton = (ImageView) mContentView.findViewById(R.id.detail_options_view_fragment_disabled_map_button);
        // The map button, and with it the swipe-up gesture, needs Google Play services and an item
        // that can be shown on a map; otherwise a faded disabled image replaces it.
        if (DeviceUtils.isGooglePlayServiceAvailable() && mSearchResultItem != null && mSearchResultItem.isShowableInMap()) {
            disabledMapButton.setVisibility(View.GONE);

            mEnabledMapButton.setVisibility(View.VISIBLE);
            mEnabledMapButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction(DETAIL_OPTIONS_VIEW_ACTION_MAP_BUTTON_CLICKED);

                    LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).sendBroadcast(intent);
                }
            });

            // Swipe detection is attached only when the activity is reachable, because the
            // detector is built with it.
            if (getWeakReferenceForActivity().isActivityAccessible()) {
                final GestureDetectorCompat gestureDetector = new GestureDetectorCompat(getWeakReferenceForActivity().get(), new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDown(MotionEvent event) {
                        // Returning true for the down event keeps the gesture coming to the
                        // detector so onFling can fire; false while detection is off leaves the
                        // touch unclaimed.
                        if (mDetectSwipeUpGestures) {
                            return true;
                        } else {
                            return false;
                        }
                    }

                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                        if (mDetectSwipeUpGestures) {
                            // Both thresholds ignore direction; e.g. start y 500, end y 350 at
                            // -900 px/s passes both, and the start being greater makes it upward,
                            // since screen y grows downward.
                            final float yDistance = Math.abs(e1.getY() - e2.getY());

                            if (Math.abs(velocityY) > SWIPE_MIN_VELOCITY && yDistance > SWIPE_MIN_DISTANCE) {
                                if(e1.getY() > e2.getY()) {
                                    //Swipe up
                                    Intent intent = new Intent();
                                    intent.setAction(DETAIL_OPTIONS_VIEW_ACTION_SWIPED_UP);

                                    LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).sendBroadcast(intent);

                                    return true;
                                }
                            }
                        }

                        // Downward flings, slow or short ones, and any fling while detection is
                        // off return false.
                        return false;
                    }
                });

                mContentView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Every touch on the content view goes to the detector; its result decides
                        // whether the view consumes the event.
                        return gestureDetector.onTouchEvent(event);
                    }
                });
            }
        } else {
            disabledMapButton.setVisibility(View.VISIBLE);
            // Alpha 100 of 255 fades the disabled map image.
            disabledMapButton.setImageAlpha(100);
            mEnabledMapButton.setVisibility(View.GONE);
        }


        mCompass = (ImageView) mContentView.findViewById(R.id.detail_options_view_fragment_gps_compass);
        mDistance = (TextView) mContentView.findViewById(R.id.detail_options_view_fragment_gps_textview);
        mOpenStateItemContainer = (ViewGroup) mContentView.findViewById(R.id.detail_options_view_fragment_open_state_container);

        mOpenStateItemImageView = (ImageView) mOpenStateItemContainer.findViewById(R.id.detail_options_view_fragment_open_state_imageview);
        mOpenStateItemTextView = (TextView) mOpenStateItemContainer.findViewById(R.id.detail_options_view_fragment_open_state_textview);

        // Runs after the open-state views are looked up, as it writes to them.
        initOpeningStateItem();

        return mContentView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Tracking runs only for items showable on a map; others keep the layout's compass and
        // distance state.
        if (mSearchResultItem != null && mSearchResultItem.isShowableInMap()) {
            // start location services
            resetCompassNeedle();
            mCompassLocationManager = new CompassLocationManager(getWeakReferenceForActivity());
            if (mCompassLocationManager != null) {
                mCompassLocationManager.start(mSearchResultItem.getLongitude(), mSearchResultItem.getLatitude(), this);
                // Clears any pending-rotation state so the first direction of this session is
                // animated.
                mCompassSetAngleAnimationFinished = true;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping and dropping the manager ends callbacks while paused; onResume builds a new
        // one.
        if (mCompassLocationManager != null) {
            mCompassLocationManager.stop();
            mCompassLocationManager = null;
        }

        // Marks the count-down finished, so after a resume distances are shown throttled instead
        // of restarting it.
        stopDistanceAnimation();
    }

    /**
     * Sets the opening-state icon, colour, label and tap behaviour by item type. Gas stations and
     * event locations only show whether opening hours exist; plain entries show open or closed
     * from server data unless opened from favorites. Any other type, or null, leaves the layout
     * unchanged; where a tap is wired it broadcasts a request for the detail list to scroll to the
     * opening hours.
     */
    private void initOpeningStateItem() {
        if (mSearchResultItem instanceof GasStation) {
            mOpenStateItemImageView.setImageResource(R.drawable.detail_view_options_open_flag_not_available);
            mOpenStateItemTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.sysDkGray));

            final GasStation gasStation = (GasStation) mSearchResultItem;
            // With opening hours a tap sends the scroll request; without them there is nothing to
            // scroll to, so no listener is set.
            if (gasStation.getOpeningHours() != null) {
                mOpenStateItemTextView.setText("s.u.");
                mOpenStateItemContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent scrollToOpeningHoursIntent = new Intent();
                        scrollToOpeningHoursIntent.setAction(BaseDetailListFragment.ACTION_SCROLL_TO_OPENING_HOURS);
                        LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).sendBroadcast(scrollToOpeningHoursIntent);
                    }
                });
            } else {
                mOpenStateItemTextView.setText("k.A.");
            }
        } else if (mSearchResultItem instanceof EventLocationItem){
            mOpenStateItemImageView.setImageResource(R.drawable.detail_view_options_open_flag_not_available);
            mOpenStateItemTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.sysDkGray));

            final EventLocationItem eventLocationItem = (EventLocationItem) mSearchResultItem;
            if (eventLocationItem.getRegularOpeningHours() != null) {
                mOpenStateItemTextView.setText("s.u.");
                mOpenStateItemContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent scrollToOpeningHoursIntent = new Intent();
                        scrollToOpeningHoursIntent.setAction(BaseDetailListFragment.ACTION_SCROLL_TO_OPENING_HOURS);
                        LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).sendBroadcast(scrollToOpeningHoursIntent);
                    }
                });
            } else {
                mOpenStateItemTextView.setText("k.A.");
            }
        } else if (mSearchResultItem instanceof SearchResultItemEntry) {
            // Label kept when no branch below replaces it, including favorites entries without
            // opening hours and stale data.
            String openTime = "k.A.";

            SearchResultItemEntry searchResultItemEntry = (SearchResultItemEntry)mSearchResultItem;

            // From favorites the stored open state is not evaluated; only the presence of opening
            // hours matters.
            if(mIsOpenedFromFavorites) {
                mOpenStateItemImageView.setImageResource(R.drawable.detail_view_options_open_flag_not_available);
                mOpenStateItemTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.sysDkGray));

                if (searchResultItemEntry.openingHours != null) {
                    openTime = "s.u.";
                    mOpenStateItemContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent scrollToOpeningHoursIntent = new Intent();
                            scrollToOpeningHoursIntent.setAction(BaseDetailListFragment.ACTION_SCROLL_TO_OPENING_HOURS);
                            LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).sendBroadcast(scrollToOpeningHoursIntent);
                        }
                    });
                }
            } else if(searchResultItemEntry != null && searchResultItemEntry.requestTimestamp != Long.MIN_VALUE && searchResultItemEntry.additional.secondsUntilClosing != Integer.MIN_VALUE && ((ServerTime.getInstance().getServerTimeInMilliseconds() - searchResultItemEntry.requestTimestamp) < StringUtils.MILLISECONDS_DAY /* request is less than one day old */ || searchResultItemEntry.additional.secondsUntilClosing == 0)){
                // Zero seconds until closing is shown as open.
                if(searchResultItemEntry.additional.secondsUntilClosing == 0L)
                {
                    openTime = "offen";
                    mOpenStateItemImageView.setImageResource(R.drawable.detail_view_options_open_flag_opened);
                    mOpenStateItemTextView.setTextColor(Color.rgb(167, 192, 62));
                }
                else if((ServerTime.getInstance().getServerTimeInMilliseconds() - searchResultItemEntry.requestTimestamp)/1000L < searchResultItemEntry.additional.secondsUntilClosing) {
                    openTime = "offen";
                    mOpenStateItemImageView.setImageResource(R.drawable.detail_view_options_open_flag_opened);
                    mOpenStateItemTextView.setTextColor(Color.rgb(167, 192, 62));
                } else {
                    openTime = "geschl.";
                    mOpenStateItemImageView.setImageResource(R.drawable.detail_view_options_open_flag_closed);
                    mOpenStateItemTextView.setTextColor(Color.rgb(255, 81, 81));
                }

                mOpenStateItemContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent scrollToOpeningHoursIntent = new Intent();
                        scrollToOpeningHoursIntent.setAction(BaseDetailListFragment.ACTION_SCROLL_TO_OPENING_HOURS);
                        LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).sendBroadcast(scrollToOpeningHoursIntent);
                    }
                });
            } else {
                // Stale or incomplete data falls back to the grey flag with the default label.
                mOpenStateItemImageView.setImageResource(R.drawable.detail_view_options_open_flag_not_available);
                mOpenStateItemTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.sysDkGray));
            }

            mOpenStateItemTextView.setText(openTime);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Every value resets the icon to the no-GPS image; unavailable turns the text red, either
     * distance availability shows a black dash, and other values leave the text as it is.
     */
    @Override
    public void dataAvailability(int availability) {
        mCompass.setImageResource(R.drawable.detail_view_options_no_gps);

        if (availability == CompassLocationManager.DISTANCE_AND_COMPASS_UNAVAILABLE) {
            mDistance.setText("Kein GPS");
            mDistance.setTextColor(Color.RED);
        } else if (availability == CompassLocationManager.DISTANCE_AND_COMPASS_AVAILABLE
                || availability == CompassLocationManager.ONLY_DISTANCE_AVAILABLE) {
            mDistance.setText("-");
            mDistance.setTextColor(Color.BLACK);
        }
    }

    @Override
    public void onStatusChanged(int status) {
        // Only delivering data shows the compass icon. It keeps the current text, which the next distance
        // update replaces.
        if (status == CompassLocationManager.STATUS_WAITING_FOR_DATA) {
            mCompass.setImageResource(R.drawable.detail_view_options_no_gps);
            mDistance.setText("-");
            mDistance.setTextColor(Color.BLACK);
        } else if (status == CompassLocationManager.STATUS_DELIVERING_DATA) {
            mCompass.setImageResource(R.drawable.detail_view_options_compass);
            mDistance.setTextColor(ContextCompat.getColor(getContext(), R.color.brand_color));
        } else if (status == CompassLocationManager.STATUS_NO_VALID_GPS_COORDINATE_RECEIVED_BUT_GO_ON_WAITING) {
            mCompass.setImageResource(R.drawable.detail_view_options_no_gps);
            mDistance.setText("Kein GPS");
            mDistance.setTextColor(Color.RED);
        }
    }

    /**
     * Distance: the first update starts the count-down, later ones are dropped until it ends, and
     * afterwards setDistance shows them throttled. Direction: skipped when invalid or while a turn
     * runs, otherwise animated the shorter way round.
     */
    @Override
    public void onLocationUpdate(double distance, float direction) {
        // Check for animation
        if (mDistanceAnimationHasFinished) {
            setDistance(distance);
        } else {
            if (mDistanceAnimationStarted == false) {
                runDistanceAnimation(distance);
            }
        }

        if (direction != CompassLocationManager.COMPASS_ANGLE_IS_INVALID_VALUE) {
            if (mCompassSetAngleAnimationFinished) {
                mCompassSetAngleAnimationFinished = false;
                // Clockwise gap from the last angle, wrapped into 0 to 360; 180 or more means
                // turning back is shorter or equal. E.g. last 10, direction 300 gives 290, so the
                // end becomes -60 and the needle turns 70 degrees back.
                if (((direction - mLastAngle) + (direction - mLastAngle < 0 ? 360.f : 0)) >= 180) {
                    float endRotAngle = direction;
                    float startRotAngle = mLastAngle;
                    // Only when the target is numerically above the start must the end drop by 360
                    // for the rotation to run backwards.
                    if (direction > mLastAngle) {
                        endRotAngle = endRotAngle - 360.f;
                    }
                    // Keeps the raw direction, not the shifted end value, so the next gap is
                    // measured from a real heading.
                    mLastAngle = direction;
                    setCompassAngleAnimated(startRotAngle, endRotAngle);
                } else {
                    float endRotAngle = direction;
                    float startRotAngle = mLastAngle;

                    // E.g. last 350, direction 20 gives a gap of 30; the start moves to -10 so the
                    // needle turns forward 30 degrees instead of back 330.
                    if (direction < mLastAngle) {
                        startRotAngle = startRotAngle - 360.f;
                    }

                    mLastAngle = direction;

                    setCompassAngleAnimated(startRotAngle, endRotAngle);
                }
            }
        }
    }

    /**
     * While the count-down runs every value is written; afterwards a value is written only when at
     * least 1000 ms passed since the last write, and others are dropped, not queued.
     */
    private void setDistance(double distance) {
        if (mDistanceAnimationHasFinished == false || System.currentTimeMillis() >= mLastDistanceUpdateTime + DISTANCE_UPDATE_INTERVAL_TIME_IN_MS) {
            // Set distance text
            if (distance >= 1000) {
                mDistance.setText(String.format("%.1f km", distance / 1000.f));
            } else {
                mDistance.setText(String.format("%.0f m", distance));
            }

            mLastDistanceUpdateTime = System.currentTimeMillis();
        }
    }

    /**
     * Cancels any running turn, strips its listeners and applies a zero-length animation setting
     * the rotation to 0; with no animator the view is left as it is.
     */
    private void resetCompassNeedle() {
        if (mObjectAnimator != null) {
            mObjectAnimator.cancel();
            mObjectAnimator.removeAllListeners();
            mObjectAnimator = ObjectAnimator.ofFloat(mCompass, "rotation", 0, 0);
            mObjectAnimator.setDuration(0);
            mObjectAnimator.start();
        }

        mObjectAnimator = null;
    }

    /**
     * Starts a 700 ms rotation of the compass image; its end callback is what lets
     * onLocationUpdate accept the next direction.
     */
    public void setCompassAngleAnimated(float startAngle, float destinationAngle) {
        mObjectAnimator = ObjectAnimator.ofFloat(mCompass, "rotation", startAngle, destinationAngle);
        mObjectAnimator.setDuration(700);
        mObjectAnimator.start();
        mObjectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // An Animator also reports end after a cancel, so a cancelled turn reopens the
                // needle too.
                mCompassSetAngleAnimationFinished = true;
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * Records the first distance as the target and the start time, then posts the first tick.
     */
    private void runDistanceAnimation(double distance) {
        if (mDistanceAnimationStarted == false) {
            mDistanceAnimationStarted = true;
            // Cleared here so onLocationUpdate drops further distances until the curve reaches the
            // target.
            mDistanceAnimationHasFinished = false;
            // Obtain entry distance
            mEntryDistance = distance;

            // Use 80% of entry distance as delta distance
            mDeltaDistance = distance * 0.8;

            // Initialize handler
            mDistanceAnimationHandler = new Handler();

            // Set start time
            mAnimationStartTime = System.currentTimeMillis();

            // Start animation
            mDistanceAnimationHandler.post(mDistanceAnimationRunnable);
        }
    }

    /**
     * Besides ending the count-down, the finished flag switches setDistance to its throttled mode;
     * the handler is null if the count-down never started.
     */
    private void stopDistanceAnimation() {
        mDistanceAnimationHasFinished = true;
        if (mDistanceAnimationHandler != null) {
            mDistanceAnimationHandler.removeCallbacks(mDistanceAnimationRunnable);
        }
    }

    /**
     * Exponential curve over elapsed milliseconds t: value is stepTwo times the factor to the
     * power -t plus stepThree, with stepTwo chosen so the value is entry plus delta at t 0 and
     * exactly entry at t 2000. E.g. an entry of 500 m starts at 900 m and falls, fastest at first,
     * to 500 m.
     */
    private double calculateDistanceAnimationDistance() {
        double currentTime = System.currentTimeMillis();
        double currentDistance = 0.0;
        double stepOne;
        double stepTwo;
        double stepThree;

        stepOne = Math.pow(kEquationFactor, -(currentTime-mAnimationStartTime));
        stepTwo = -mDeltaDistance / (Math.pow(kEquationFactor, -kAnimationDuration)-1.0);
        stepThree = (mDeltaDistance+mEntryDistance)-stepTwo;
        currentDistance = ((stepTwo*stepOne)+stepThree);

        // Once the curve reaches or passes the entry distance the value is clamped and the
        // count-down stops; an entry of 0 stops on the first tick.
        if (currentDistance <= mEntryDistance) {
            currentDistance = mEntryDistance;
            stopDistanceAnimation();
        }

        return currentDistance;
    }

    /**
     * Null until onCreateView has run.
     */
    public ImageView getEnabledMapButton() {
        return mEnabledMapButton;
    }

    /**
     * Takes effect on the next touch, and only when onCreateView attached the gesture listener.
     */
    public void setDetectSwipeUpGestures(boolean detectSwipeUpGestures) {
        mDetectSwipeUpGestures = detectSwipeUpGestures;
    }
}
