/*
 * Supplies the view pager with a single page, a MissingEntryFragment created with null and false
 * and keyed by MISSING_ENTRY_FRAGMENT_TAG; a LinkedHashMap keeps insertion order for pages. The
 * soft keyboard is hidden whenever the pager pauses the fragment.
 */
package de.lanteto.android.missingentry;

import android.support.v4.app.BaseFragment;

import de.lanteto.android.wkdb.notepad.ViewPagerBaseFragment;

import java.util.LinkedHashMap;

public class ViewPagerMissingEntryFragment extends ViewPagerBaseFragment {

    public static String MISSING_ENTRY_FRAGMENT_TAG = "MISSING_ENTRY_FRAGMENT_TAG";

    public static ViewPagerMissingEntryFragment newInstance() {
        return new ViewPagerMissingEntryFragment();
    }

    @Override
    public LinkedHashMap<String, BaseFragment> createFragments() {

        LinkedHashMap<String, BaseFragment> fragmentHashMap = new LinkedHashMap<String, BaseFragment>();

        MissingEntryFragment missingEntryFragment = MissingEntryFragment.newInstance(null, false);
        fragmentHashMap.put(MISSING_ENTRY_FRAGMENT_TAG, missingEntryFragment);

        return fragmentHashMap;
    }

    @Override
    public void onFragmentPausedByViewPager() {
        // Assumes the activity is still reachable through the weak reference when the pager pauses
        // the fragment.
        getWeakReferenceForActivity().get().hideKeyboard();
    }
}
