/*
 * Hosts the photo upload screen as a square dialog that embeds a PhotoUploadFragment for one
 * search result entry. The entry travels through the fragment arguments, is read back in onCreate
 * and handed to the embedded fragment. A local broadcast with
 * ACTION_CLOSE_PHOTO_UPLOAD_DIALOG_FRAGMENT dismisses the dialog; its receiver is registered in
 * onCreate and unregistered in onDestroy.
 */
package de.lanteto.android.ugc.photoupload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.BaseFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.Window;

import de.lanteto.android.R;
import de.lanteto.android.app.LantetoApplication;
import de.lanteto.android.app.fragments.DialogFragmentWithEmbeddedFragment;
import de.lanteto.android.data.searchresult.SearchResultItemEntry;
import de.lanteto.android.utils.DeviceUtils;

public class PhotoUploadDialogFragment extends DialogFragmentWithEmbeddedFragment {

    private static final String SEARCH_RESULT_ITEM_ENTRY_INTENT_PARAM = "PhotoUploadDialogFragment.SEARCH_RESULT_ITEM_ENTRY_INTENT_PARAM";
    /**
     * Any local broadcast with this action, sent through LocalBroadcastManager while the receiver
     * is registered, dismisses the dialog.
     */
    public static final String ACTION_CLOSE_PHOTO_UPLOAD_DIALOG_FRAGMENT = "ACTION_CLOSE_PHOTO_UPLOAD_DIALOG_FRAGMENT";

    private SearchResultItemEntry mSearchResultItemEntry;

    private BroadcastReceiver mOnDialogFragmentCloseRequestBroadcastReceiver;

    public static final String FRAGMENT_TAG = "PHOTO_UPLOAD_DIALOG_FRAGMENT_TAG";

    /**
     * onCreate reads the entry from the arguments set here, so an instance made with the plain
     * constructor has no arguments to read there.
     */
    public static PhotoUploadDialogFragment newInstance(SearchResultItemEntry searchResultItemEntry) {
        PhotoUploadDialogFragment photoUploadDialogFragment = new PhotoUploadDialogFragment();

        Bundle args = new Bundle();
        args.putParcelable(SEARCH_RESULT_ITEM_ENTRY_INTENT_PARAM, searchResultItemEntry);
        photoUploadDialogFragment.setArguments(args);

        return photoUploadDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSearchResultItemEntry = (SearchResultItemEntry) getArguments().getParcelable(SEARCH_RESULT_ITEM_ENTRY_INTENT_PARAM);
        registerOnDialogFragmentCloseRequestBroadcastReceiver();
    }

    /**
     * Sizes the window on every resume from the current orientation: a square of 80% of the
     * display width in portrait or of the display height in landscape, e.g. 864x864 on a
     * 1080-pixel-wide portrait display.
     */
    @Override
    public void onResume() {
        super.onResume();

        int orientation = getResources().getConfiguration().orientation;

        Window window = getDialog().getWindow();
        window.setGravity(Gravity.CENTER);
        if (Configuration.ORIENTATION_PORTRAIT == orientation) {
            int screenWidth = (int)(DeviceUtils.getDisplayWidth() * 0.8);
            window.setLayout(screenWidth, screenWidth);
        } else {
            int screenHight = (int)(DeviceUtils.getDisplayHeight() * 0.8);
            window.setLayout(screenHight, screenHight);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterOnDialogFragmentCloseRequestBroadcastReceiver();
    }

    /**
     * Builds a fresh embedded fragment from the entry read in onCreate.
     */
    @Override
    public BaseFragment getFragment() {
        return PhotoUploadFragment.newInstance(mSearchResultItemEntry);
    }

    @Override
    public String getTitle() {
        return LantetoApplication.getComponent().context().getApplicationContext().getString(R.string.photo_upload_fragment_title);
    }

    @Override
    public String getLeftButtonLabel() {
        return null;
    }

    @Override
    protected boolean contentScrollable() {
        return false;
    }

    /**
     * Registers with the application context's LocalBroadcastManager; the unregister call in
     * onDestroy must use the same manager and receiver instance.
     */
    private void registerOnDialogFragmentCloseRequestBroadcastReceiver() {
        IntentFilter intentFilterClearTaskWidget = new IntentFilter();
        intentFilterClearTaskWidget.addAction(ACTION_CLOSE_PHOTO_UPLOAD_DIALOG_FRAGMENT);

        mOnDialogFragmentCloseRequestBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                PhotoUploadDialogFragment.this.dismiss();
            }
        };

        LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).registerReceiver(mOnDialogFragmentCloseRequestBroadcastReceiver, intentFilterClearTaskWidget);
    }

    private void unregisterOnDialogFragmentCloseRequestBroadcastReceiver() {
        // Skips unregistering when onCreate never got as far as creating the receiver.
        if (mOnDialogFragmentCloseRequestBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).unregisterReceiver(mOnDialogFragmentCloseRequestBroadcastReceiver);
        }
    }
}
