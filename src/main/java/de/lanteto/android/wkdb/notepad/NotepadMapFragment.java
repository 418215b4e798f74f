/*
 * Map view of the notepad results, built on the search result map: it only supplies the view model
 * class whose items it draws and a way back to the list. Going back sends a local broadcast that
 * ViewPagerNotepadFragment, which hosts both views, answers by showing its list child.
 */
package de.lanteto.android.wkdb.notepad;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import de.lanteto.android.app.LantetoApplication;
import de.lanteto.android.searchresult.SearchResultMapFragment;
import de.lanteto.android.wkdb.notepad.viewmodel.NotepadViewModel;

public class NotepadMapFragment extends SearchResultMapFragment {
    public static NotepadMapFragment newInstance() {
        return new NotepadMapFragment();
    }

    @Override
    protected void switchToList() {
        Intent switchToListIntent = new Intent();

        // specify the broadcast listener action string
        switchToListIntent.setAction(ViewPagerNotepadFragment.ACTION_SWITCH_BETWEEN_FRAGMENTS);

        // The tag extra names the child to show; the receiver ignores broadcasts that lack it.
        switchToListIntent.putExtra(ViewPagerNotepadFragment.SWITCH_BETWEEN_FRAGMENTS_FRAGMENT_TAG_INTENT_PARAM,
                                   ViewPagerNotepadFragment.NOTEPAD_FRAGMENT_TAG);

        // Sender and receiver both get the manager from the application context, so they reach the
        // same instance.
        LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext())
                             .sendBroadcast(switchToListIntent);
    }

    @Override
    protected Class getMapFragmentViewModelClass() {
        return NotepadViewModel.class;
    }
}
