/*
 * Keeps every registered distance seek bar, its label and its listener in step, turning bar
 * positions into a radius in km on a logarithmic scale from 0.1 to 50. One lazily created instance
 * holds four parallel lists of weak references, one entry per addSeekBarLayout call at the same
 * index, and is the change listener of every bar. Moving a bar updates the shared distance,
 * rewrites all labels, notifies every listener and copies the position to the other bars;
 * detachSeekBars hides the layouts and empties the lists.
 */
package de.lanteto.android.searchresult;

import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.utils.LogWrapper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class DistanceSeekBarManager implements SeekBar.OnSeekBarChangeListener {

    private static final String TAG = "DistanceSeekBarManager";

    private static DistanceSeekBarManager mInstance;

    /**
     * Static, so the last computed distance survives detachSeekBars and is shared by all bars; it
     * is 0 until a progress change arrives.
     */
    private static double mDistance;

    /**
     * Weak references let views and listeners be collected; collected entries are skipped in the
     * loops but stay in the lists until detachSeekBars.
     */
    private ArrayList<WeakReference<ViewGroup>> mContentViewList;
    private ArrayList<WeakReference<SeekBar>> mSeekBarArrayList;
    private ArrayList<WeakReference<TextView>> mDistanceTextViewArrayList;
    private ArrayList<WeakReference<OnDistanceChangedListener>> mOnDistanceChangedListenerArrayList;

    private DistanceSeekBarManager() {
        mContentViewList = new ArrayList<>();
        mSeekBarArrayList = new ArrayList<>();
        mDistanceTextViewArrayList = new ArrayList<>();
        mOnDistanceChangedListenerArrayList = new ArrayList<>();
    }

    public static DistanceSeekBarManager getIntance() {
        if (mInstance == null) {
            mInstance = new DistanceSeekBarManager();
        }
        return mInstance;
    }

    public void addSeekBarLayout(ViewGroup contentView, OnDistanceChangedListener onDistanceChangedListener, boolean makeVisible) {
        if (makeVisible) {
            contentView.setVisibility(View.VISIBLE);
        } else {
            contentView.setVisibility(View.GONE);
        }

        SeekBar seekBar = (SeekBar) contentView.findViewById(R.id.distance_setting_seekbar);
        TextView textView = (TextView) contentView.findViewById(R.id.distance_setting_distance_textview);
        // The conversion methods below treat 10000 as the 50 km end of the scale.
        seekBar.setMax(10000);
        seekBar.setOnSeekBarChangeListener(this);

        mContentViewList.add(new WeakReference<ViewGroup>(contentView));
        mSeekBarArrayList.add(new WeakReference<SeekBar>(seekBar));
        mDistanceTextViewArrayList.add(new WeakReference<TextView>(textView));
        mOnDistanceChangedListenerArrayList.add(new WeakReference<OnDistanceChangedListener>(onDistanceChangedListener));
    }

    public void detachSeekBars() {
        for (int i = 0; i < mContentViewList.size(); i++) {
            if (mContentViewList.get(i).get() != null) {
                mContentViewList.get(i).get().setVisibility(View.GONE);
            }
        }
        mContentViewList.clear();
        mSeekBarArrayList.clear();
        mDistanceTextViewArrayList.clear();
        mOnDistanceChangedListenerArrayList.clear();
    }

    public void setMaxDistance(double maxDistance) {
        // Each bar whose progress actually changes calls onProgressChanged with fromUser false,
        // updating the shared distance and listeners without copying to other bars.
        int progress = maxDistanceParameterValueToSeekBarProgress(maxDistance);
        for (int i = 0; i < mSeekBarArrayList.size(); i++) {
            LogWrapper.d(TAG, "setMaxDistance()");
            if (mSeekBarArrayList.get(i).get() != null) {
                mSeekBarArrayList.get(i).get().setProgress(progress);
            }
        }
    }

    public double getMaxDistance() {
        return mDistance;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        LogWrapper.d(TAG, "onProgressChanged: " + progress);

        mDistance = seekBarProgressToDistance(progress);
        promptCurrentDistance(mDistance);

        for (int i = 0; i < mOnDistanceChangedListenerArrayList.size(); i++) {
            if (mOnDistanceChangedListenerArrayList.get(i).get() != null) {
                mOnDistanceChangedListenerArrayList.get(i).get().onDistanceChange(mDistance);
            }
        }

        // Only user moves are copied; the copies come back here with fromUser false, so this does
        // not recurse, though listeners hear the distance again for each bar that changes.
        if (fromUser) {
            notifySeekBarsAboutProgressChanges(seekBar, progress);
        }
    }

    private void notifySeekBarsAboutProgressChanges(SeekBar activeSeekBar, int progress) {
        for (int i = 0; i < mSeekBarArrayList.size(); i++) {

            if (mSeekBarArrayList.get(i).get() != null && !activeSeekBar.equals(mSeekBarArrayList.get(i).get())) {
                mSeekBarArrayList.get(i).get().setProgress(progress);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        LogWrapper.d(TAG, "onStartTrackingTouch");

        // Notify the UI components that the user is interacting with the DistanceSeekBar
        for (int i = 0; i < mOnDistanceChangedListenerArrayList.size(); i++) {
            if (mOnDistanceChangedListenerArrayList.get(i).get() != null) {
                mOnDistanceChangedListenerArrayList.get(i).get().onUserStartedSettingDistance();
            }
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        LogWrapper.d(TAG, "onStopTrackingTouch: " + seekBar.getProgress());

        for (int i = 0; i < mOnDistanceChangedListenerArrayList.size(); i++) {
            if (mOnDistanceChangedListenerArrayList.get(i).get() != null) {
                mOnDistanceChangedListenerArrayList.get(i).get().onDistanceChangeFinished(mDistance);
            }
        }
    }

    // Maps a distance in km onto the logarithmic seek bar scale (0..10000)
    private int maxDistanceParameterValueToSeekBarProgress(Double maxDistanceParameterValue) {
        // Worked example: 5 km gives ln(5.9) / (0.411 * ln 1.1) ≈ 45.31, times 100 and truncated
        // to 4531; 0.1 km gives ln 1 = 0, so progress 0.
        return (int) (100 * (Math.log(maxDistanceParameterValue + 0.9) / (0.411 * Math.log(1.1))));
    }

    /**
     * Inverts the mapping above with both ends pinned: the raw formula gives 0.1 at 0 but about
     * 49.3 at 10000, so 10000 is forced to 50. The int progress arrives as a double, so progress /
     * 100 keeps its fraction.
     */
    private double seekBarProgressToDistance(double progress) {
        double distance;
        if (progress == 0) {
            distance = 0.1;
        } else if (progress == 10000) {
            distance = 50;
        } else {
            // For example 4531 gives 1.1^(0.411 * 45.31) - 0.9 ≈ 5.0, and 5000 gives about 6.19,
            // rounded below to 6.2.
            distance = Math.pow(1.1, 0.411 * (progress / 100)) - 0.9;
            // two decimals below 1 km, one decimal below 10 km, whole km above
            if (distance < 1) {
                distance = Math.round(distance * 100) / 100.0;
            } else if (distance < 10) {
                distance = Math.round(distance * 10) / 10.0;
            } else {
                distance = Math.round(distance);
            }
        }
        return distance;
    }

    private void promptCurrentDistance(double distance) {

        String distanceString;
        // presenting int values for the distance of 10 km and more
        if (distance >= 10) {
            distanceString = ((int) distance) + " km";
        } else if (distance >= 1) {
            distanceString = distance + " km";
        } else {
            // Below 1 km the value is shown in whole metres, so 0.25 becomes "250 m"; between 1
            // and 10 km the double prints as is, such as "6.2 km".
            distanceString = ((int) (distance * 1000)) + " m";
        }

        for (int i = 0; i < mDistanceTextViewArrayList.size(); i++) {
            if (mDistanceTextViewArrayList.get(i) != null && mDistanceTextViewArrayList.get(i).get() != null) {
                mDistanceTextViewArrayList.get(i).get().setText(distanceString);
            }
        }
    }

    /**
     * Called in drag order: onUserStartedSettingDistance on touch, onDistanceChange per step,
     * onDistanceChangeFinished with the shared distance on release.
     */
    public interface OnDistanceChangedListener {
        void onDistanceChange(double distance);

        void onUserStartedSettingDistance();

        void onDistanceChangeFinished(double distance);
    }
}
