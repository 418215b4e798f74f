/*
 * Shows the splash pager in a dialog: getFragment embeds a SplashFragment built with this dialog's
 * arguments, and the dialog closes with back or a touch outside. Its window is resized to a share
 * of the display on every resume, so the size follows the current orientation.
 */
package de.lanteto.android.splash;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.BaseFragment;
import android.view.Gravity;
import android.view.Window;

import de.lanteto.android.app.fragments.DialogFragmentWithEmbeddedFragment;
import de.lanteto.android.utils.DeviceUtils;

public class SplashPageDialogFragment extends DialogFragmentWithEmbeddedFragment {

    public static SplashPageDialogFragment newInstance(Bundle b) {
        SplashPageDialogFragment f = new SplashPageDialogFragment();
        f.setArguments(b);
        return f;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Set in onStart, after super.onStart, when getDialog() returns the dialog created for
        // this fragment.
        getDialog().setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
    }


    @Override
    public void onResume() {
        super.onResume();
        final int orientation = getResources().getConfiguration().orientation;

        // Portrait uses 75% of the width and 60% of the height, landscape 50% and 90%; on a
        // 1080x1920 portrait display that gives 810x1152, and the int cast drops any fraction.
        if(Configuration.ORIENTATION_PORTRAIT == orientation) {
            Window window = getDialog().getWindow();
            final int w = (int) ((double) DeviceUtils.getDisplayWidth() * 0.75);
            final int h = (int) ((double) DeviceUtils.getDisplayHeight() * 0.6);
            window.setLayout(w, h);
            window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        } else {
            Window window = getDialog().getWindow();
            final int w = (int) ((double) DeviceUtils.getDisplayWidth() * 0.5);
            final int h = (int) ((double) DeviceUtils.getDisplayHeight() * 0.9);
            window.setLayout(w, h);
            window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        }
    }


    @Override
    protected boolean contentScrollable() {
        return false;
    }

    @Override
    protected BaseFragment getFragment() {
        return SplashFragment.newInstance(this.getArguments());
    }

}
