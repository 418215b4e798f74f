/*
 * Shows a web page as a full screen. onCreate reads a URL and a title from the launching intent
 * and passes them to a new WebViewFragment, which it adds to the layout's fragment container.
 */
package de.lanteto.android.webview;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import de.lanteto.android.R;
import de.lanteto.android.app.activities.base.BaseFragmentActivity;

/**
 * Activity, which loads a web pages with provided URL
 */

public class WebViewActivity extends BaseFragmentActivity {

    /**
     * These are the intent extra keys that onCreate reads. Callers must put the URL and the title
     * under these exact strings; a missing extra arrives as null.
     */
    public static final String URL_INTENT_PARAM = "WebViewActivity.URL_INTENT_PARAM";
    public static final String ACTIVITY_TITLE = "WebViewActivity.ACTIVITY_TITLE";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_activity);
        String url = getIntent().getStringExtra(URL_INTENT_PARAM);
        String actionBarTitle = getIntent().getStringExtra(ACTIVITY_TITLE);
        // The fragment is added only on a fresh start. After recreation the fragment manager
        // restores the earlier fragment, so adding it again would stack a second one in the
        // container.
        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            WebViewFragment fragment = WebViewFragment.newInstance(url, actionBarTitle);
            fragmentTransaction.add(R.id.webview_activity_fragment_container, fragment);
            fragmentTransaction.commit();
        }
    }
}
