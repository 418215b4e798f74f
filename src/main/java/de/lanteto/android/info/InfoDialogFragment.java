/*
 * Shows the info screen as a dialog that embeds an InfoFragment built from this dialog's own
 * arguments, with content scrolling turned off. The user can dismiss it with back or by tapping
 * outside. Each time it resumes it sizes the window as a share of the display, depending on
 * orientation.
 */
package de.lanteto.android.info;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.BaseFragment;
import android.view.Gravity;
import android.view.Window;

import de.lanteto.android.app.fragments.DialogFragmentWithEmbeddedFragment;
import de.lanteto.android.utils.DeviceUtils;

public class InfoDialogFragment extends DialogFragmentWithEmbeddedFragment {
    public static InfoDialogFragment newInstance(Bundle bundle){
        InfoDialogFragment infoDialogFragment = new InfoDialogFragment();
        infoDialogFragment.setArguments(bundle);
        return infoDialogFragment;
    }

    /**
     * Called by the base class to get the embedded fragment; this dialog's argument bundle is
     * passed through unchanged.
     */
    protected BaseFragment getFragment() {
        return InfoFragment.newInstance(getArguments());
    }

    @Override
    protected boolean contentScrollable() {
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        getDialog().setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        Configuration configuration = getResources().getConfiguration();

        // Example on a 1080 by 1920 display in portrait: 648 by 1056. On a 1920 by 1080 display in
        // landscape: 768 by 972. The int cast drops any fraction.
        if(Configuration.ORIENTATION_PORTRAIT == configuration.orientation) {
            Window window = getDialog().getWindow();

            int iWidth  = (int)( DeviceUtils.getDisplayWidth() * 0.60);
            int iHeight = (int)( DeviceUtils.getDisplayHeight() * 0.55);
            window.setLayout(iWidth, iHeight);

            window.setGravity(Gravity.CENTER);
        } else {
            Window window = getDialog().getWindow();

            int iWidth  = (int)( DeviceUtils.getDisplayWidth() * 0.40);
            int iHeight = (int)( DeviceUtils.getDisplayHeight() * 0.90);
            window.setLayout(iWidth, iHeight);

            window.setGravity(Gravity.CENTER);
        }
    }
}
