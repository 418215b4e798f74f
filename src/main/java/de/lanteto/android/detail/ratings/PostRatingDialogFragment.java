/*
 * Dialog that embeds a PostRatingFragment built from its own arguments through getFragment. In
 * onCreate it registers a local broadcast receiver that dismisses the dialog when the close action
 * arrives, and onDestroy unregisters it. The dialog therefore listens for its whole lifetime,
 * including while paused. On every resume the window is centred and its width is set to half the
 * display's shorter side, keeping the current height.
 */
package de.lanteto.android.detail.ratings;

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

import de.lanteto.android.app.LantetoApplication;
import de.lanteto.android.app.fragments.DialogFragmentWithEmbeddedFragment;
import de.lanteto.android.utils.DeviceUtils;

public class PostRatingDialogFragment extends DialogFragmentWithEmbeddedFragment {
    public static final String FRAGMENT_TAG = "POST_RATING_DIALOG_FRAGMENT_TAG";

    /**
     * Action any app component can broadcast through LocalBroadcastManager to close this dialog.
     */
    public static String ACTION_CLOSE_POST_RATING_DIALOG_FRAGMENT = "ACTION_CLOSE_POST_RATING_DIALOG_FRAGMENT";

    private BroadcastReceiver mOnDialogFragmentCloseRequestBroadcastReceiver;

    /**
     * The arguments are later handed unchanged to the embedded PostRatingFragment by getFragment.
     */
    public static PostRatingDialogFragment newInstance(Bundle args) {
        PostRatingDialogFragment postRatingDialogFragment = new PostRatingDialogFragment();
        postRatingDialogFragment.setArguments(args);

        return postRatingDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        registerOnDialogFragmentCloseRequestBroadcastReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();

        final int orientation = getResources().getConfiguration().orientation;

        Window window = getDialog().getWindow();
        window.setGravity(Gravity.CENTER);

        // dialog takes half of the display's shorter side
        if (Configuration.ORIENTATION_PORTRAIT == orientation) {
            // The current window height is kept. In portrait the width is the shorter side, so a
            // width of 801 gives 400, with the cast truncating the fraction.
            int dialogWidth = (int)((double)DeviceUtils.getDisplayWidth() * 0.50d);
            window.setLayout(dialogWidth, window.getAttributes().height);
        } else {
            // In landscape the height is the shorter side, so half of it becomes the dialog width.
            int dialogWidth = (int)((double)DeviceUtils.getDisplayHeight() * 0.50d);
            window.setLayout(dialogWidth, window.getAttributes().height);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterOnDialogFragmentCloseRequestBroadcastReceiver();
    }

    private void registerOnDialogFragmentCloseRequestBroadcastReceiver() {
        IntentFilter intentFilterCloseRequest = new IntentFilter();
        intentFilterCloseRequest.addAction(ACTION_CLOSE_POST_RATING_DIALOG_FRAGMENT);

        mOnDialogFragmentCloseRequestBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Any close broadcast dismisses the dialog, even while it is not in the
                // foreground.
                dismiss();
            }
        };

        LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).registerReceiver(mOnDialogFragmentCloseRequestBroadcastReceiver, intentFilterCloseRequest);
    }

    private void unregisterOnDialogFragmentCloseRequestBroadcastReceiver() {
        if ( mOnDialogFragmentCloseRequestBroadcastReceiver != null ) {
            LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).unregisterReceiver(mOnDialogFragmentCloseRequestBroadcastReceiver);
        }
    }

    @Override
    public BaseFragment getFragment() {
        // Builds a new PostRatingFragment on each call, sharing this dialog's argument bundle.
        return PostRatingFragment.newInstance(getArguments());
    }
}
