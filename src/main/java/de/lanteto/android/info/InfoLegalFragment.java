/*
 * Shows the legal page. Three underlined text views each open a link kept as a string resource. A
 * version line joins a prefix string, the app's versionName and versionCode, and a marker for the
 * current server. Views are found in onCreateView, and the version text is filled in later in
 * onActivityCreated, which relies on mVersionTextView having been set by then.
 */
package de.lanteto.android.info;

import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.BaseFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.app.LantetoApplication;
import de.lanteto.android.utils.SystemUtils;

public class InfoLegalFragment extends BaseFragment {

    private static final String LOG_TAG = InfoLegalFragment.class.getSimpleName();

    private TextView            mVersionTextView;
    private TextView            mDataProtectionTextView;
    private TextView            mBusinessTermsTextView;
    private TextView            mImprintTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View infoLegalFragmentView = inflater.inflate(R.layout.info_fragment_legal_page, container,
                false);
        mVersionTextView = (TextView) infoLegalFragmentView
                .findViewById(R.id.info_fragment_legal_page_version_textview);

        mDataProtectionTextView = (TextView) infoLegalFragmentView
                .findViewById(R.id.info_fragment_legal_page_privacy_textview);
        // OR-ing in UNDERLINE_TEXT_FLAG keeps the view's existing paint flags and only adds the
        // underline, so the text looks like a link.
        mDataProtectionTextView.setPaintFlags(mDataProtectionTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mDataProtectionTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The URL is read from resources at click time. The activity goes in as the
                // fragment's weak reference, not as a direct reference.
                SystemUtils.openUrl(getWeakReferenceForActivity(), getResources().getString(
                        R.string.data_protection_link));
            }
        });

        mBusinessTermsTextView = (TextView) infoLegalFragmentView
                .findViewById(R.id.info_fragment_legal_page_terms_of_usage_textview);
        mBusinessTermsTextView.setPaintFlags(mBusinessTermsTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mBusinessTermsTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SystemUtils.openUrl(getWeakReferenceForActivity(), getResources().getString(
                        R.string.business_terms_link));
            }
        });

        mImprintTextView = (TextView) infoLegalFragmentView
                .findViewById(R.id.info_fragment_legal_page_imprint_textview);
        mImprintTextView.setPaintFlags(mImprintTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mImprintTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SystemUtils.openUrl(getWeakReferenceForActivity(), getResources().getString(
                        R.string.imprint_link));
            }
        });
        return infoLegalFragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The null check covers a version view that onCreateView did not find or did not reach
        // before this callback.
        if(null != mVersionTextView) {
            try {
                // Package info is queried through the application context from the component, with
                // flag 0 for no extra data. The same query runs twice, once for versionName and
                // once for versionCode.
                String textVersionText = getString(R.string.info_fragment_version_text) + " " +
                        LantetoApplication.getComponent().context().getApplicationContext().getPackageManager()
                                .getPackageInfo(LantetoApplication.getComponent().context().getApplicationContext().getPackageName(), 0).versionName;
                int iVersionCode = LantetoApplication.getComponent().context().getApplicationContext().getPackageManager()
                        .getPackageInfo(LantetoApplication.getComponent().context().getApplicationContext().getPackageName(), 0).versionCode;
                String strServerName = LantetoApplication.getCurrentServer();
                // Example: versionName 2.3, versionCode 45 and server "staging1" give "prefix 2.3
                // (45) - STAGING 1". A null or any other server name gives "prefix 2.3 (45)". The
                // match is exact and case-sensitive.
                if(null != strServerName && strServerName.equals("staging")){
                    mVersionTextView.setText(textVersionText + " (" + iVersionCode + ") - STAGING");
                } else {
                    if(null != strServerName && strServerName.equals("staging1")){
                        mVersionTextView.setText(textVersionText + " (" + iVersionCode + ") - STAGING 1");
                    } else {
                        mVersionTextView.setText(textVersionText + " (" + iVersionCode + ")");
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {}
        }
    }
}
