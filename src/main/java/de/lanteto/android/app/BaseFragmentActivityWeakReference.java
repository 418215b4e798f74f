package de.lanteto.android.app;

import de.lanteto.android.app.activities.base.BaseFragmentActivity;

import java.lang.ref.WeakReference;

/**
 * WeakReference to BasefragmentActivity
 *
 */
public class BaseFragmentActivityWeakReference extends WeakReference<BaseFragmentActivity>{
    /**
     * Constructor with baseFragmentActivity input.
     * @param baseFragmentActivity activity for WeakReference
     */
    public BaseFragmentActivityWeakReference(BaseFragmentActivity baseFragmentActivity) {
        super(baseFragmentActivity);
    }

    /**
     * Checks if activity is not null and is accessible.
     * @return true if Activity is not null and accessible
     */
    public boolean isActivityAccessible() {
        // The referent may already be collected, and an activity that is finishing should not be
        // used even while it is still reachable.
        BaseFragmentActivity activity = get();
        return activity != null && !activity.isFinishing();
    }
}
