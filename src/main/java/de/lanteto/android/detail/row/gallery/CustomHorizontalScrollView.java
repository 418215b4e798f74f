/*
 * A HorizontalScrollView that scrolls itself back and forth by about one dip every 30 ms until
 * touched, clicked or found too narrow to scroll. startAutoScrolling schedules a java.util.Timer
 * task that posts moveScrollView to the main looper. onScrollChanged reverses direction at the
 * right end, and moveScrollView reverses it at the left end. stopAutoScrolling cancels the timer
 * and task so that a later start can create fresh ones.
 */
package de.lanteto.android.detail.row.gallery;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import java.util.Timer;
import java.util.TimerTask;

public class CustomHorizontalScrollView extends HorizontalScrollView {

  public interface OnScrollChangedListener{
    void onScrollChanged(CustomHorizontalScrollView scrollView, int x, int y, int oldx, int oldy);
  }

  private final Context mContext;

  private Timer mScrollTimer = null;
  private TimerTask mScrollerSchedule;
  /**
   * Serves both as the dips moved per tick and as the pixel tolerance for detecting the right end.
   */
  private static final int GALLERY_DIPS_TO_SCROLL = 1;
  private int mPixelToScroll;
  private boolean mScrollForward = true;
  private int mScrollPosition = 0;

  private OnScrollChangedListener mOnScrollChangedListener = null;

  public CustomHorizontalScrollView(Context context) {
    super(context);
    mContext = context;
  }

  public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
    mContext = context;
  }

  public CustomHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    mContext = context;
  }

  public void setOnScrollChangedListener(OnScrollChangedListener onScrollChangedListener){
    mOnScrollChangedListener = onScrollChangedListener;
  }

  @Override
  protected void onScrollChanged(int x, int y, int oldx, int oldy) {
    super.onScrollChanged(x, y, oldx, oldy);
    if (mOnScrollChangedListener != null){
      mOnScrollChangedListener.onScrollChanged(this, x, y, oldx, oldy);
      // Direction only reverses here when a listener is set. The expression is the content still
      // hidden on the right: a child right edge of 1000, width 400 and scrollX 599 leaves 1, which
      // is within the tolerance and so reverses.
      View view = getChildAt(getChildCount() - 1);
      if (view.getRight() - (getWidth() + getScrollX()) <= GALLERY_DIPS_TO_SCROLL){
        mScrollForward = false;
      }
    }
  }

  private boolean needToScroll() {
    View view = getChildAt(getChildCount() - 1);
    // Content must exceed the view width by more than 20 px, e.g. 1000 against 400 leaves 600 and
    // scrolls.
    return (view.getRight() - getWidth() > 20);
  }

  /**
   * Start the Scrolling here
   */
  public void startAutoScrolling() {
    Resources r = mContext.getResources();
    float px = GALLERY_DIPS_TO_SCROLL * r.getDisplayMetrics().density;
    // Rounded to the nearest pixel: density 2.0 gives 2 px, and density 0.75 gives 1.25, which
    // becomes 1 px.
    mPixelToScroll = (int) (px + 0.5f);
    // If a timer is already running it is kept, but the step size above is still recomputed.
    if (mScrollTimer == null) {
      mScrollTimer = new Timer();
      final Runnable Timer_Tick = new Runnable() {
        public void run() {
          moveScrollView();
        }
      };
      if (mScrollerSchedule != null) {
        mScrollerSchedule.cancel();
        mScrollerSchedule = null;
      }
      // Timer tasks run on a background thread, so each tick is posted to the main looper to touch
      // the view on the UI thread.
      final Handler handler = new Handler(Looper.getMainLooper());
      mScrollerSchedule = new TimerTask() {
        @Override
        public void run() {
          handler.post(Timer_Tick);
        }
      };
      // The first tick runs after 30 ms and then every 30 ms.
      mScrollTimer.schedule(mScrollerSchedule, 30, 30);
    }
  }

  /**
   * Scrolling logic
   */
  private void moveScrollView() {
    if (!needToScroll()) {
      stopAutoScrolling();
    } else {
      if(mScrollForward){
        mScrollPosition = this.getScrollX() + mPixelToScroll;
      }else{
        mScrollPosition = this.getScrollX() - mPixelToScroll;
        // With scrollX 1 and a 2 px step, the target is -1, so scrolling turns forward again.
        if(mScrollPosition <=0){
          mScrollForward = true;
        }
      }
      smoothScrollTo(mScrollPosition, 0);
    }
  }

  /**
   * Function to stop Scrolling if user touch the ItemView
   */
  public void stopAutoScrolling() {
    if (mScrollTimer != null) {
      mScrollTimer.cancel();
    }
    // A cancelled java.util.Timer cannot schedule again, so clearing it lets the next start build
    // a new one.
    mScrollTimer = null;
    if (mScrollerSchedule != null) {
      mScrollerSchedule.cancel();
    }
    mScrollerSchedule = null;
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    // Any touch stops auto-scrolling for good until startAutoScrolling is called again.
    stopAutoScrolling();
    return super.onTouchEvent(ev);
  }
}
