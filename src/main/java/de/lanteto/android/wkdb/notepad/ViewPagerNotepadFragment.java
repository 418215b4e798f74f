/*
 * Notepad page of the view pager: the base class holds a list child and a map child under two
 * tags, list first, so the list is shown on the first resume. Switching between them is driven by
 * local broadcasts. A receiver registered in onCreate and removed in onDestroy reads the tag extra
 * and calls switchToFragment, and NotepadMapFragment sends such a broadcast to return to the list.
 */
package de.lanteto.android.wkdb.notepad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.BaseFragment;
import android.support.v4.content.LocalBroadcastManager;

import de.lanteto.android.app.LantetoApplication;

import java.util.LinkedHashMap;

public class ViewPagerNotepadFragment extends ViewPagerBaseFragment {
    /**
     * Action and extra key shared with senders such as NotepadMapFragment; the extra should carry
     * one of the two tags below.
     */
    public static String ACTION_SWITCH_BETWEEN_FRAGMENTS = "ACTION_SWITCH_BETWEEN_FRAGMENTS";
    public static String SWITCH_BETWEEN_FRAGMENTS_FRAGMENT_TAG_INTENT_PARAM
        = "SWITCH_BETWEEN_FRAGMENTS_FRAGMENT_TAG_INTENT_PARAM";

    public static String NOTEPAD_FRAGMENT_TAG = "NOTEPAD_FRAGMENT_TAG";
    public static String NOTEPAD_MAP_FRAGMENT_TAG = "NOTEPAD_MAP_FRAGMENT_TAG";

    private BroadcastReceiver mSwitchBetweenFragmentsBroadcastReceiver;

    public static ViewPagerNotepadFragment newInstance() {
        return new ViewPagerNotepadFragment();
    }

    @Override
    public LinkedHashMap<String, BaseFragment> createFragments() {
        // Insertion order matters: the first entry is the child shown when the page first resumes
        // with nothing shown.
        LinkedHashMap<String, BaseFragment> fragments = new LinkedHashMap<>();

        fragments.put(NOTEPAD_FRAGMENT_TAG, NotepadFragment.newInstance());
        fragments.put(NOTEPAD_MAP_FRAGMENT_TAG, NotepadMapFragment.newInstance());

        return fragments;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        // Registered after super.onCreate has built the children map and child manager that
        // switchToFragment uses.
        registerSwitchBetweenFragmentsBroadcastReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterSwitchBetweenFragmentsBroadcastReceiver();
    }

    private void registerSwitchBetweenFragmentsBroadcastReceiver() {
        IntentFilter intentSwitchBetweenFragments = new IntentFilter();
        intentSwitchBetweenFragments.addAction(ACTION_SWITCH_BETWEEN_FRAGMENTS);

        mSwitchBetweenFragmentsBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A tag missing from the children map is passed on to switchToFragment as well;
                // only a missing extra is filtered out here.
                String tag = intent.getStringExtra(SWITCH_BETWEEN_FRAGMENTS_FRAGMENT_TAG_INTENT_PARAM);

                // Broadcasts without the tag extra are ignored.
                if (tag != null) {
                    switchToFragment(tag);
                }
            }
        };

        // Uses the application context, the same one NotepadMapFragment sends through, so both
        // reach one manager instance.
        LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext())
                             .registerReceiver(mSwitchBetweenFragmentsBroadcastReceiver, intentSwitchBetweenFragments);
    }

    private void unregisterSwitchBetweenFragmentsBroadcastReceiver() {
        // Nothing to remove if registration never ran.
        if (mSwitchBetweenFragmentsBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext())
                                 .unregisterReceiver(mSwitchBetweenFragmentsBroadcastReceiver);
        }
    }
}
