package de.lanteto.android.webview;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.BaseFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows one web page, e.g. a vertical's lead form, in a WebView. Links and form posts stay inside
 * the view. The given title becomes the action bar or dialog title; null leaves it unchanged.
 */
public class WebViewFragment extends BaseFragment {

    private static final String URL_PARAM = "WebViewFragment.URL_PARAM";
    private static final String TITLE_PARAM = "WebViewFragment.TITLE_PARAM";

    private WebView mWebView;

    public static WebViewFragment newInstance(final String url, final String title) {
        final WebViewFragment f = new WebViewFragment();
        final Bundle b = new Bundle();
        b.putString(URL_PARAM, url);
        b.putString(TITLE_PARAM, title);
        f.setArguments(b);
        return f;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        mWebView = new WebView(inflater.getContext());
        mWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Forms need scripts; without a WebViewClient links would open in the browser.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDefaultTextEncodingName("utf-8");
        mWebView.setWebViewClient(new WebViewClient());

        final String url = getArguments() != null ? getArguments().getString(URL_PARAM) : null;
        // A missing URL leaves the view empty.
        if (url != null) {
            if (savedInstanceState != null) {
                mWebView.restoreState(savedInstanceState);
            } else {
                mWebView.loadUrl(url);
            }
        }

        return mWebView;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mWebView != null) {
            mWebView.saveState(outState);
        }
    }

    @Override
    public String getTitle() {
        return getArguments() != null ? getArguments().getString(TITLE_PARAM) : null;
    }
}
