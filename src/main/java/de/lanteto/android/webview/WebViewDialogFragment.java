/*
 * Shows a web page inside a dialog. newInstance stores the URL and title in the arguments bundle,
 * onCreate copies them into fields, and getFragment builds the embedded WebViewFragment from those
 * fields. The instance is retained across configuration changes. While resumed, the dialog pins
 * the host activity to its current orientation and sizes its window to 80% of the display. On
 * tablet layouts, onPause hands rotation back to the full sensor.
 */
package de.lanteto.android.webview;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.BaseFragment;
import android.view.Gravity;
import android.view.Window;

import de.lanteto.android.app.fragments.DialogFragmentWithEmbeddedFragment;
import de.lanteto.android.utils.DeviceUtils;

public class WebViewDialogFragment extends DialogFragmentWithEmbeddedFragment {

    public static final String FRAGMENT_TAG = "VERTICAL_FORM_DIALOG_FRAGMENT_TAG";
    /**
     * These bundle keys are private to this class. newInstance writes them and onCreate reads
     * them, so both sides depend on the same constants.
     */
    private static final String VERTICAL_FORM_WEBVIEW_URL_INTENT_PARAM = "WebViewDialogFragment.URL_INTENT_PARAM";
    private static final String VERTICAL_FORM_WEBVIEW_ACTIVITY_TITLE = "WebViewDialogFragment.ACTIVITY_TITLE";
    private String mUrl;
    private String mTitle;

    public WebViewDialogFragment() {
    }

    @SuppressWarnings("SameParameterValue")
    public static WebViewDialogFragment newInstance(String url, String actionBarTitle) {
        WebViewDialogFragment fragment = new WebViewDialogFragment();
        Bundle b = new Bundle();
        b.putString(VERTICAL_FORM_WEBVIEW_ACTIVITY_TITLE, actionBarTitle);
        b.putString(VERTICAL_FORM_WEBVIEW_URL_INTENT_PARAM, url);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is dereferenced without a check, so the fragment must be built through
        // newInstance. The bare constructor sets no arguments.
        mUrl = getArguments().getString(VERTICAL_FORM_WEBVIEW_URL_INTENT_PARAM);
        mTitle = getArguments().getString(VERTICAL_FORM_WEBVIEW_ACTIVITY_TITLE);
        // Retaining the instance keeps mUrl and mTitle across rotations. onDestroyView tests this
        // flag to decide whether to clear the dismiss message.
        setRetainInstance(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only tablet layouts release the lock here. On other layouts the orientation pinned in
        // onResume stays in force after the pause.
        if (DeviceUtils.useTabletLayout() && getWeakReferenceForActivity().isActivityAccessible()) {
            getWeakReferenceForActivity().get().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The orientation read here is the one pinned below. Rotating the device therefore has no
        // effect while the dialog is resumed.
        int currentOrientation = getResources().getConfiguration().orientation;
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.CENTER);
        if (getWeakReferenceForActivity().isActivityAccessible()) {
            //noinspection ConstantConditions
            if (Configuration.ORIENTATION_PORTRAIT == currentOrientation) {
                getWeakReferenceForActivity().get().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                // 80% of screen width and height
                int width = (int) (DeviceUtils.getDisplayWidth() * 0.8);
                int length = (int) (DeviceUtils.getDisplayHeight() * 0.8);
                // On a 1080 by 1920 display this gives an 864 by 1536 window. The int cast drops
                // any fraction.
                window.setLayout(width, length);
            } else {
                getWeakReferenceForActivity().get().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                // 80% of screen width and height
                int length = (int) (DeviceUtils.getDisplayHeight() * 0.8);
                int width = (int) (DeviceUtils.getDisplayWidth() * 0.8);
                window.setLayout(width, length);
            }
        }
    }

    @Override
    public BaseFragment getFragment() {
        // Each call builds a new WebViewFragment from the fields set in onCreate, so the dialog
        // always embeds the URL and title it was created with.
        return WebViewFragment.newInstance(mUrl, mTitle);
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        // clear the dismiss message of a retained dialog before its view is destroyed
        if (dialog != null && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }

        super.onDestroyView();
    }

    @Override
    protected boolean contentScrollable() {
        return false;
    }
}
