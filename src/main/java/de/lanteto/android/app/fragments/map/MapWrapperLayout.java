package de.lanteto.android.app.fragments.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A layout wrapper for the Google Map View. This is used to forward touch
 * events to underneath views if the user starts clicking somewhere inside the
 * map.
 *
 */
public class MapWrapperLayout extends FrameLayout {

    /**
     * Touch event callback interface.
     *
     *
     */
    public interface OnDragListener {

        /**
         * Map content is being dragged with the given touch event.
         *
         * @param ev
         *            Touch event data.
         */
        void onDrag(MotionEvent ev);
    }

    /**
     * See {@link OnDragListener}.
     */
    private MapWrapperLayout.OnDragListener mOnDragListener;

    /**
     * Internal flag to signal that touch events should be dispatched to the
     * {@link OnDragListener}.
     */
    private boolean mInterceptTouchEvents = false;

    /**
     * Creates new map wrapper.
     *
     * @param context
     *            See {@link FrameLayout} for details.
     */
    public MapWrapperLayout(final Context context) {
        super(context);
    }

    /**
     * Creates new map wrapper.
     *
     * @param context
     *            See {@link FrameLayout} for details.
     * @param attrs
     *            See {@link FrameLayout} for details.
     */
    public MapWrapperLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Flag the map wrapper layout to dispatch events to {@link OnDragListener}.
     *
     * @param dispatch
     *            <code>true</code> to enable dispatching, <code>false</code> to
     *            disable.
     */
    public void setDispatchTouchEvents(final boolean dispatch) {
        mInterceptTouchEvents = dispatch;
    }

    /**
     * While dispatching is on and a listener is set, every touch event goes only to the listener,
     * and neither the map nor other children receive it. Otherwise normal FrameLayout dispatch
     * applies.
     */
    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        boolean ret = false;

        // Turning dispatching on without a listener changes nothing, and events still reach the
        // children.
        if (mInterceptTouchEvents && mOnDragListener != null) {
            mOnDragListener.onDrag(ev);

            // Reporting the event as consumed keeps the rest of the gesture coming to this layout.
            // Returning false on a down event would stop the follow-up move and up events.
            ret = true;
        } else {
            ret = super.dispatchTouchEvent(ev);
        }

        return ret;
    }

    /**
     * Sets the drag listener.
     *
     * @param mOnDragListener
     *            The drag listener.
     */
    public void setOnDragListener(final OnDragListener mOnDragListener) {
        this.mOnDragListener = mOnDragListener;
    }
}
