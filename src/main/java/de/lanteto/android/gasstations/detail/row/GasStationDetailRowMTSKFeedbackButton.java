/*
 * Builds a detail row with a single button that opens a web form at the given URL, titled with the
 * button's label. With the tablet layout the form opens as a dialog fragment, otherwise as a
 * separate web view activity. The label can be passed in; when it is null, the label already in
 * the inflated layout is read back on first inflation so the form still gets a title. Opening the
 * form uses the activity reference given to the constructor, not the one passed to getView.
 */
package de.lanteto.android.gasstations.detail.row;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.detail.row.DetailRowInterface;
import de.lanteto.android.detail.row.DetailRowViewType;
import de.lanteto.android.net.search.SearchQueryConfiguration;
import de.lanteto.android.utils.DeviceUtils;
import de.lanteto.android.webview.WebViewActivity;
import de.lanteto.android.webview.WebViewDialogFragment;

public class GasStationDetailRowMTSKFeedbackButton implements DetailRowInterface {

    private String mButtonLabel;
    private String mUrl;
    private BaseFragmentActivityWeakReference mBaseFragmentActivityWeakReference;
    private SearchQueryConfiguration mQueryConfiguration;

    /**
     * A null buttonLabel keeps the layout's own label, which getView then copies into
     * mButtonLabel.
     */
    public GasStationDetailRowMTSKFeedbackButton(BaseFragmentActivityWeakReference baseFragmentActivityWeakReference, String buttonLabel, String url) {
        mBaseFragmentActivityWeakReference = baseFragmentActivityWeakReference;
        mButtonLabel = buttonLabel;
        mUrl = url;
    }

    @Override
    public View getView(@NonNull BaseFragmentActivityWeakReference baseFragmentActivityWeakReference, View convertView, ViewGroup parent) {
        // Label and listener are set only when the view is inflated; a passed-in convertView is
        // returned as is, with the label and listener it received then.
        if (convertView == null) {
            if (baseFragmentActivityWeakReference.isActivityAccessible()) {
                convertView = LayoutInflater.from(baseFragmentActivityWeakReference.get()).inflate(R.layout.gas_station_detail_row_mtsk_feedback_button,
                        null);

                // The listener below reads mUrl and mButtonLabel when clicked, so the label read
                // back here is the title passed to openForm.
                Button button = (Button) convertView.findViewById(R.id.gas_station_detail_row_mtsk_feedback_button_button);

                // set button label
                if (mButtonLabel != null) {
                    button.setText(mButtonLabel);
                } else {
                    // we need the string to pass it to open Form -> if (mButtonLabel == null) we read #label from the layout
                    mButtonLabel = button.getText().toString();
                }

                // set on click listener to button
                convertView.findViewById(R.id.gas_station_detail_row_mtsk_feedback_button_button)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openForm(mUrl, mButtonLabel);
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

    @Override
    public boolean isClickable() {
        return false;
    }

    @Override
    public void onItemClick(BaseFragmentActivityWeakReference baseFragmentActivityWeakReference) {
    }

    @Override
    public int getBackgroundColorResource() {
        return R.color.sysWhite;
    }

    /**
     * Does nothing unless the stored reference exists, its activity is present, not finishing and
     * accessible, so a click after the activity has gone is ignored.
     */
    private void openForm(String url, String activityTitle) {
        if (mBaseFragmentActivityWeakReference != null && mBaseFragmentActivityWeakReference.get() != null && !mBaseFragmentActivityWeakReference.get()
                .isFinishing()) {
            if (mBaseFragmentActivityWeakReference.isActivityAccessible()) {
                if (DeviceUtils.useTabletLayout()) {
                    FragmentTransaction transaction = mBaseFragmentActivityWeakReference.get().getSupportFragmentManager().beginTransaction();

                    // The dialog is shown inside a new transaction under this fixed tag.
                    WebViewDialogFragment.newInstance(url, activityTitle).show(transaction,
                            "VERTICAL_FORM_DIALOG_FRAGMENT_TAG");
                } else {
                    Intent intent = new Intent();
                    intent.setClass(mBaseFragmentActivityWeakReference.get(), WebViewActivity.class);
                    // The URL and title travel to WebViewActivity as intent extras under these
                    // keys.
                    intent.putExtra("WebViewActivity.URL_INTENT_PARAM", url);
                    intent.putExtra("WebViewActivity.ACTIVITY_TITLE", activityTitle);

                    mBaseFragmentActivityWeakReference.get().startActivity(intent);
                }
            }
        }
    }
}
