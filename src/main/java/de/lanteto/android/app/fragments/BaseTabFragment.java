package de.lanteto.android.app.fragments;

import android.app.Activity;
import android.support.v4.app.BaseFragment;

/**
 * Base for fragments shown as tabs; each one supplies its own tab label.
 */
public abstract class BaseTabFragment extends BaseFragment {

    /**
     * @return the string that should be displayed for the tab associated with this
     * fragment
     */
    public abstract String getTabLabel(Activity baseFragmentActivity);

}
