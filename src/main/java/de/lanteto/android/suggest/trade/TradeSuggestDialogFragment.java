/*
 * Shows the trade suggestion screen inside a dialog. newInstance stores the trade text in the
 * arguments bundle, and getFragment later reads it back to build the embedded fragment, so
 * instances are expected to come from newInstance. Each onResume centers the dialog window and
 * sizes it from the display size according to the current orientation.
 */
package de.lanteto.android.suggest.trade;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.BaseFragment;
import android.view.Gravity;
import android.view.Window;

import de.lanteto.android.app.fragments.DialogFragmentWithEmbeddedFragment;
import de.lanteto.android.utils.DeviceUtils;

/**
 * Dialog fragment showing the {@link TradeSuggestFragment}.
 */
public class TradeSuggestDialogFragment extends DialogFragmentWithEmbeddedFragment {

    /**
     * Key under which the trade text travels in the arguments bundle between newInstance and
     * getFragment.
     */
    private static final String TRADE_INTENT_PARAM = "TradeSuggestFragment.TRADE_INTENT_PARAM";

    public static TradeSuggestDialogFragment newInstance(String trade) {
        TradeSuggestDialogFragment fragment = new TradeSuggestDialogFragment();
        Bundle args = new Bundle();
        args.putString(TRADE_INTENT_PARAM, trade);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected BaseFragment getFragment() {
        // Reads back the trade text stored by newInstance; if the key is absent the embedded
        // fragment gets null.
        return TradeSuggestFragment.newInstance(getArguments().getString(TRADE_INTENT_PARAM));
    }

    @Override
    protected boolean contentScrollable() {
        return false;
    }

    @Override
    protected boolean hasTitleBar() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        int orientation = getResources().getConfiguration().orientation;
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.CENTER);

        // Portrait takes 95% of each display side, e.g. 1080x1920 gives 1026x1824; otherwise the
        // window is a square of 80% of the display height, e.g. height 1080 gives 864x864.
        if (Configuration.ORIENTATION_PORTRAIT == orientation) {
            int width = (int) (DeviceUtils.getDisplayWidth() * 0.95);
            int height = (int) (DeviceUtils.getDisplayHeight() * 0.95);
            window.setLayout(width, height);
        } else {
            int width = (int) (DeviceUtils.getDisplayHeight() * 0.8);
            window.setLayout(width, width);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

    }

}
