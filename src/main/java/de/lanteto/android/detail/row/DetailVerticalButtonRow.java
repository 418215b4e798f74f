/*
 * Builds a row holding a single button that opens a web form for a vertical; the row itself takes
 * no clicks, the button does. getView inflates the button layout only when no recycled view is
 * given, sets the label and wires the click to openVerticalForm. openVerticalForm sends an
 * analytics event tagged by the search context, then shows the URL in a WebViewDialogFragment on
 * tablet layouts or in WebViewActivity otherwise. It uses the activity reference stored at
 * construction, not the one passed to getView.
 */
package de.lanteto.android.detail.row;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.net.search.QuickSearchQueryConfiguration;
import de.lanteto.android.net.search.SearchQueryConfiguration;
import de.lanteto.android.net.search.TradeQueryConfiguration;
import de.lanteto.android.tracking.GoogleAnalyticsTracking;
import de.lanteto.android.utils.DeviceUtils;
import de.lanteto.android.utils.LogWrapper;
import de.lanteto.android.webview.WebViewActivity;
import de.lanteto.android.webview.WebViewDialogFragment;

public class DetailVerticalButtonRow implements DetailRowInterface {
    /**
     * Needed by openVerticalForm, which runs from a click listener and gets no activity parameter.
     */
    private BaseFragmentActivityWeakReference mBaseFragmentActivityWeakReference;
    private SearchQueryConfiguration mQueryConfiguration;
    private String mButtonLabel;
    private String mUrl;

    public DetailVerticalButtonRow(BaseFragmentActivityWeakReference baseFragmentActivityWeakReference, String buttonLabel, String url, SearchQueryConfiguration queryConfiguration) {
        mBaseFragmentActivityWeakReference = baseFragmentActivityWeakReference;
        mButtonLabel = buttonLabel;
        mUrl = url;
        mQueryConfiguration = queryConfiguration;
    }

    @Override
    public View getView(@NonNull BaseFragmentActivityWeakReference baseFragmentActivityWeakReference, View convertView, ViewGroup parent) {
        // A recycled view is returned as it is, keeping the label and click listener set when it
        // was inflated; with no recycled view and no accessible activity the result is null.
        if (convertView == null) {
            if (baseFragmentActivityWeakReference.isActivityAccessible()) {
                convertView = LayoutInflater.from(baseFragmentActivityWeakReference.get()).inflate(R.layout.detail_view_vertical_button_row, null);
                Button button = (Button) convertView.findViewById(R.id.detail_view_vertical_button_row_button);
                button.setText(mButtonLabel);
                // The listener reads mUrl and mButtonLabel when tapped, so it opens this row's
                // form.
                convertView.findViewById(R.id.detail_view_vertical_button_row_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openVerticalForm(mUrl, mButtonLabel);
                    }
                });
            }
        }

        return convertView;
    }

    @Override
    public DetailRowViewType getDetailRowViewType() {
        return DetailRowViewType.VERTICAL_BUTTON_ROW;
    }

    /**
     * false because taps are handled by the button, not by the row.
     */
    @Override public boolean isClickable() {
        return false;
    }

    @Override public void onItemClick(BaseFragmentActivityWeakReference baseFragmentActivityWeakReference) {
        // Not clickable
    }

    @Override public int getBackgroundColorResource() {
        return R.color.sysWhite;
    }

    /**
     * activityTitle becomes the title of the dialog or activity that shows the page.
     */
    private void openVerticalForm(String url, String activityTitle) {
        LogWrapper.d("DetailVerticalButtonRow", "url = " + url);

        // build analytics string from trade or search
        String analyticsActionString;
        // The action name adds the trade to "lead_detail_", e.g. trade "roofer" gives
        // "lead_detail_roofer"; quick searches use their search trade and anything else gives
        // plain "lead_detail".
        if (mQueryConfiguration != null && mQueryConfiguration instanceof TradeQueryConfiguration) {
            TradeQueryConfiguration tradeQueryConfiguration = (TradeQueryConfiguration) mQueryConfiguration;
            analyticsActionString = "lead_detail_"+tradeQueryConfiguration.getTrade();
        } else if (mQueryConfiguration != null && mQueryConfiguration instanceof QuickSearchQueryConfiguration) {
            analyticsActionString = "lead_detail_"+((QuickSearchQueryConfiguration)mQueryConfiguration).getSearchTrade();
        } else {
            analyticsActionString = "lead_detail";
        }

        // The event is sent only while the activity exists and is not finishing; whether it is
        // accessible is checked separately before any UI is shown.
        if (mBaseFragmentActivityWeakReference != null && mBaseFragmentActivityWeakReference.get() != null && !mBaseFragmentActivityWeakReference.get().isFinishing()) {
            GoogleAnalyticsTracking.getInstance().sendGoogleTagEvent("detail", "entry-event", analyticsActionString);
            if (mBaseFragmentActivityWeakReference.isActivityAccessible()) {
                // Tablet layouts get a dialog over the current screen, other devices a full-screen
                // activity.
                if (DeviceUtils.useTabletLayout()) {
                    FragmentTransaction ft = mBaseFragmentActivityWeakReference.get().getSupportFragmentManager().beginTransaction();
                    // Create and show new dialog fragment
                    WebViewDialogFragment dialogFragment = WebViewDialogFragment.newInstance(url, activityTitle);
                    // The tag names the dialog in the fragment manager so it can be found again
                    // later.
                    dialogFragment.show(ft, "VERTICAL_FORM_DIALOG_FRAGMENT_TAG");
                } else {
                    // Open WebViewActivity
                    Intent intent = new Intent();
                    intent.setClass(mBaseFragmentActivityWeakReference.get(), WebViewActivity.class);
                    // The extras use literal string keys, so the receiving activity has to read
                    // them under exactly these strings.
                    intent.putExtra("WebViewActivity.URL_INTENT_PARAM", url);
                    intent.putExtra("WebViewActivity.ACTIVITY_TITLE", activityTitle);
                    mBaseFragmentActivityWeakReference.get().startActivity(intent);
                }
            }
        }
    }
}
