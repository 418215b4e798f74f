/*
 * Holds a set of child fragments in one container and shows one of them at a time, as a single
 * page of a view pager. onCreate asks the subclass for the children, keyed by tag in insertion
 * order, and marks each as taking its title from outside. A child is added to the child fragment
 * manager only when it is first switched to; after that, children are shown and hidden by tag. The
 * tag of the shown child is kept and used to pass pager resume and pause calls and the title
 * through to it, and the first resume with nothing shown picks the first child.
 */
package de.lanteto.android.wkdb.notepad;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.BaseFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.lanteto.android.R;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class ViewPagerBaseFragment extends BaseFragment {
    private FragmentManager mChildFragmentManager;
    /**
     * Children by tag; the LinkedHashMap order decides which one counts as first.
     */
    private Map<String, BaseFragment> mEmbeddedFragments;
    /**
     * Tag of the shown child, null until the first switch; it skips repeated switches and routes
     * pager callbacks and the title.
     */
    private String mCurrentFragmentTag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mChildFragmentManager = getChildFragmentManager();
        mEmbeddedFragments = createEmbeddedFragments();
    }

    /**
     * Adds the child in its own committed transaction and returns the map's instance directly, so
     * the caller can show it without looking it up by tag again.
     */
    private Fragment addFragmentToFragmentManager(String fragmentTag) {
        FragmentTransaction transaction = mChildFragmentManager.beginTransaction();
        Fragment f = mEmbeddedFragments.get(fragmentTag);

        transaction.add(R.id.view_pager_base_fragment_layout_fragment_container, f, fragmentTag);
        transaction.commit();

        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.view_pager_base_fragment_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Marks every child so it leaves its title to this fragment, which reports the shown child's
     * title from getTitle.
     */
    private LinkedHashMap<String, BaseFragment> createEmbeddedFragments() {
        LinkedHashMap<String, BaseFragment> fragments = createFragments();
        Iterator<Map.Entry<String, BaseFragment>> iterator = fragments.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, BaseFragment> entry = iterator.next();

            entry.getValue().setHandlesFragmentTitleFromOutside();
        }

        return fragments;
    }

    protected abstract LinkedHashMap<String, BaseFragment> createFragments();

    /**
     * Does nothing for a null tag or for the tag already shown. Otherwise one transaction shows
     * the target, adding it first if the manager does not hold it yet, and hides every other child
     * the manager holds; children never added are skipped. For example, the first switch from the
     * list tag to the map tag adds the map child, shows it and hides the list child.
     */
    protected void switchToFragment(String fragmentToShowTag) {
        if (fragmentToShowTag != null) {
            if ((mCurrentFragmentTag == null) || (mCurrentFragmentTag.equals(fragmentToShowTag) == false)) {
                FragmentTransaction transaction = mChildFragmentManager.beginTransaction();
                Fragment fragmentToShow = mChildFragmentManager.findFragmentByTag(fragmentToShowTag);

                if (fragmentToShow == null) {
                    fragmentToShow = addFragmentToFragmentManager(fragmentToShowTag);
                }

                if (fragmentToShow != null) {
                    transaction.show(fragmentToShow);
                }

                Iterator<Map.Entry<String, BaseFragment>> iterator = mEmbeddedFragments.entrySet()
                                                                                       .iterator();

                while (iterator.hasNext()) {
                    Map.Entry<String, BaseFragment> entry = iterator.next();

                    if (entry.getKey()
                             .equals(fragmentToShowTag) == false) {
                        Fragment fragmentToHide = mChildFragmentManager.findFragmentByTag(entry.getKey());

                        if (fragmentToHide != null) {
                            transaction.hide(fragmentToHide);
                        }
                    }
                }

                // Recorded before commit, because commit only schedules the transaction.
                mCurrentFragmentTag = fragmentToShowTag;

                transaction.commit();
            }
        }
    }

    /**
     * Takes the first tag in the map's insertion order.
     */
    public void switchToFirstFragment() {
        Map.Entry<String, BaseFragment> entry = mEmbeddedFragments.entrySet()
                                                                  .iterator()
                                                                  .next();

        if (entry != null) {
            switchToFragment(entry.getKey());
        }
    }

    @Override
    public void onFragmentResumedByViewPager() {
        super.onFragmentResumedByViewPager();

        // Forwards the pager resume to the shown child; before any switch it shows the first child
        // instead.
        if (mCurrentFragmentTag != null) {
            Fragment f = mChildFragmentManager.findFragmentByTag(mCurrentFragmentTag);

            ((BaseFragment) f).onFragmentResumedByViewPager();
        }
        else {
            switchToFirstFragment();
        }
    }

    @Override
    public void onFragmentPausedByViewPager() {
        super.onFragmentPausedByViewPager();

        // Before any switch there is no child to pause, so only the base class is told.
        if (mCurrentFragmentTag != null) {
            Fragment f = mChildFragmentManager.findFragmentByTag(mCurrentFragmentTag);

            ((BaseFragment) f).onFragmentPausedByViewPager();
        }
    }

    @Override
    public String getTitle() {
        String title = null;

        // Stays null until a child has been shown.
        if (mCurrentFragmentTag != null) {
            title = mEmbeddedFragments.get(mCurrentFragmentTag).getTitle();
        }

        return title;
    }
}
