/*
 * Holds map fragment state that outlives the view: the saved map view bundle, the selected item,
 * the info-window arrow and zoom flags, and three LiveData event channels. Each LiveData is
 * created lazily by its getter, and each notify method does nothing until that getter has been
 * called, so an event fired before anyone asked for the channel is dropped. Events are posted
 * through a Handler and then set to true and straight back to false, giving a one-shot pulse.
 * Subclasses supply the items, and paging defaults to having nothing more to fetch.
 */
package de.lanteto.android.app.fragments.map.viewmodel;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.os.Bundle;
import android.os.Handler;

import de.lanteto.android.app.fragments.map.MapFragmentItemInterface;
import de.lanteto.android.searchresult.ContentChangedObserver;

import java.util.ArrayList;

public abstract class MapFragmentViewModel extends ViewModel implements ContentChangedObserver {

    private MutableLiveData<Boolean> mContentChanged;
    private MutableLiveData<Boolean> mQueryStarted;
    private MutableLiveData<Boolean> mQueryFinished;
    private Bundle mMapViewBundle;
    private MapFragmentItemInterface mSelectedItem;
    /**
     * Defaults to true, so the arrow is shown until a caller turns it off.
     */
    private boolean mShowInfoWindowArrow = true;
    private boolean mForceRecommendationEntriesToBeIncludedInZomRect = false;

    /**
     * Can be called from any thread, because setValue must run on the Handler's thread and the
     * work is posted there instead of being run here.
     */
    @Override
    public void onContentChanged() {
        if (mContentChanged != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Setting true then false pulses the event: an observer that is active now
                    // sees true, while one that becomes active later only receives the resting
                    // false value.
                    mContentChanged.setValue(true);
                    mContentChanged.setValue(false);
                }
            });
        }
    }

    /**
     * Creating the LiveData here, rather than eagerly, is what arms onContentChanged; before this
     * first call, changes are ignored.
     */
    public MutableLiveData<Boolean> getContentChanged() {
        if (mContentChanged == null) {
            mContentChanged = new MutableLiveData<>();
        }
        return mContentChanged;
    }

    public MutableLiveData<Boolean> getQueryStarted() {
        if (mQueryStarted == null) {
            mQueryStarted = new MutableLiveData<>();
        }
        return mQueryStarted;
    }

    /**
     * Same one-shot pattern as onContentChanged, and likewise silent until getQueryStarted has
     * created the channel.
     */
    public void notifyOnQueryStarted() {
        if (mQueryStarted != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mQueryStarted.setValue(true);
                    mQueryStarted.setValue(false);
                }
            });
        }
    }

    public MutableLiveData<Boolean> getQueryFinished() {
        if (mQueryFinished == null) {
            mQueryFinished = new MutableLiveData<>();
        }
        return mQueryFinished;
    }

    /**
     * Same one-shot pattern, silent until getQueryFinished has created the channel.
     */
    public void notifyOnQueryFinished() {
        if (mQueryFinished != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mQueryFinished.setValue(true);
                    mQueryFinished.setValue(false);
                }
            });
        }
    }

    public void setMapViewBundle(final Bundle bundle) {
        mMapViewBundle = bundle;
    }

    public Bundle getMapViewBundle() {
        return mMapViewBundle;
    }

    public void setSelectedItem(final MapFragmentItemInterface item) {
        mSelectedItem = item;
    }

    public MapFragmentItemInterface getSelectedItem() {
        return mSelectedItem;
    }

    public void setShowInfoWindowArrow(final boolean show) {
        mShowInfoWindowArrow = show;
    }

    public boolean getShowInfoWindowArrow() {
        return mShowInfoWindowArrow;
    }

    public boolean forceRecommendationEntriesToBeIncludedInZomRect() {
        return mForceRecommendationEntriesToBeIncludedInZomRect;
    }

    public void setForceRecommendationEntriesToBeIncludedInZomRect(final boolean force) {
        mForceRecommendationEntriesToBeIncludedInZomRect = force;
    }

    /**
     * Subclasses decide where the map items come from.
     */
    public abstract ArrayList<? extends MapFragmentItemInterface> getItems();

    /**
     * Base behaviour offers no paging; subclasses that page override this together with
     * fetchMoreResults.
     */
    public boolean hasMoreResults() {
        return false;
    }

    public void fetchMoreResults() {

    }

    /**
     * Bound to the looper of the thread that constructs the view model, so posted setValue calls
     * run there.
     */
    final Handler mHandler = new Handler();
}
