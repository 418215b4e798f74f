/*
 * Shows the info texts of a SearchResultItemEntry as one HTML page in a WebView. onCreate reads
 * the entry from the fragment arguments, and onCreateView joins each text's title and html into a
 * styled document and loads it. onActivityCreated then adapts the screen: tablets get a shortened
 * visible toolbar and extra right padding, while phones hide the toolbar and use the options menu.
 * On tablets, between onResume and onPause, a local broadcast receiver pops the back stack
 * whenever a map marker is selected or deselected.
 */
package de.lanteto.android.detail.additionalInfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.BaseFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import de.lanteto.android.R;
import de.lanteto.android.app.LantetoApplication;
import de.lanteto.android.data.searchresult.SearchResultItemEntry;
import de.lanteto.android.tracking.GoogleAnalyticsTracking;
import de.lanteto.android.utils.DeviceUtils;

public class AdditionalInfoFragment extends BaseFragment {
    /**
     * Bundle key under which the parcelable entry must be placed in the arguments, or in the
     * intent extras the activity forwards.
     */
    public static final String ADDITIONAL_INFO_FRAGMENT_SEARCH_RESULT_ITEM_ENTRY_INTENT_PARAM = "searchResultItemEntry";

    private RelativeLayout mToolbar;
    private WebView mInfoTextWebView;
    private LinearLayout mInfoTextWebViewContainer;

    private SearchResultItemEntry mSearchResultItemEntry;

    /**
     * Assigned only on tablet layouts, so on phones it stays null and unregistering does nothing.
     */
    private BroadcastReceiver mMapFragmentMarkerActionsBroadcastReceiver = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If no entry is stored under the key, this stays null and onCreateView builds no HTML.
        mSearchResultItemEntry = getArguments().getParcelable(ADDITIONAL_INFO_FRAGMENT_SEARCH_RESULT_ITEM_ENTRY_INTENT_PARAM);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Removes any receiver still held from an earlier resume before onResume registers a new
        // one.
        unregisterMapFragmentMarkerActionsBroadcastReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Paired with onPause, so marker broadcasts act on this fragment only while it is in the
        // foreground.
        registerMapFragmentMarkerActionsBroadcastReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();

        unregisterMapFragmentMarkerActionsBroadcastReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.additional_info_fragment_layout, container, false);

        mToolbar = (RelativeLayout) fragmentView.findViewById(R.id.additional_info_fragment_toolbar);
        mInfoTextWebView = (WebView) fragmentView.findViewById(R.id.additional_info_fragment_webview);
        mInfoTextWebViewContainer = (LinearLayout) fragmentView.findViewById(R.id.additional_info_fragment_webview_container);

        // If the entry, its content or the info text array is missing, the WebView is left empty.
        if (mSearchResultItemEntry != null &&
                mSearchResultItemEntry.content != null &&
                mSearchResultItemEntry.content.infoTexts != null) {
            StringBuffer sb = new StringBuffer();

            for ( int i = 0; i < mSearchResultItemEntry.content.infoTexts.length; i++) {
                // The separator goes only between blocks. It is skipped before the first block and
                // for texts with neither title nor html. For example, texts A (title only), B
                // (empty) and C (html only) give "<h1>A</h1>", then the breaks, then C's html.
                if (sb.length() > 0 &&
                        (mSearchResultItemEntry.content.infoTexts[i].title != null ||
                         mSearchResultItemEntry.content.infoTexts[i].html != null)) {
                    sb.append("<br><br><br>");
                }

                if ( mSearchResultItemEntry.content.infoTexts[i].title != null ) {
                    sb.append("<h1>");
                    sb.append(mSearchResultItemEntry.content.infoTexts[i].title);
                    sb.append("</h1>");
                }

                if ( mSearchResultItemEntry.content.infoTexts[i].html != null ) {
                    sb.append(mSearchResultItemEntry.content.infoTexts[i].html);
                }
            }

            mInfoTextWebView.getSettings().setDefaultTextEncodingName("utf-8");
            // The head styles every element dark grey, helvetica, 15px, and forces all link states
            // blue.
            String html = "<head><style type='text/css'>* {color:#2e2e2e; font-family:helvetica; font-size:15px}" +
                          "a:link, a:visited, a:hover, a:active { color: blue; }" +
                          "</style>" +
                          "</head>";

            // The style head is prepended to the joined texts, and the whole string is loaded as
            // UTF-8 HTML with no base URL.
            mInfoTextWebView.loadDataWithBaseURL(null, html + sb.toString(), "text/html", "UTF-8", null);
        }

        return fragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Tablet toolbar height is three quarters of the default action bar height, using integer
        // math: a 56 px dimension gives 56*3/4 = 42 px.
        if (DeviceUtils.useTabletLayout()) {
            mToolbar.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mToolbar.getLayoutParams();
            layoutParams.height = getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material) * 3 / 4;
            mToolbar.setLayoutParams(layoutParams);

            setHasOptionsMenu(false);

            // Adds the flap width to the container's existing right padding and keeps the other
            // three sides unchanged.
            int flapWidth = getResources().getDimensionPixelSize(R.dimen.result_list_tablet_flap_width);
            mInfoTextWebViewContainer.setPadding(mInfoTextWebViewContainer.getPaddingLeft(),
                    mInfoTextWebViewContainer.getPaddingTop(),
                    mInfoTextWebViewContainer.getPaddingRight() + flapWidth,
                    mInfoTextWebViewContainer.getPaddingBottom());
        } else {
            // On phones GONE removes the toolbar from layout entirely, and the options menu is
            // used instead.
            setHasOptionsMenu(true);
            mToolbar.setVisibility(View.GONE);
        }

        // The screen-open event is sent on every activity creation, including after a
        // configuration change.
        GoogleAnalyticsTracking.getInstance().sendGoogleTagOpenScreenEvent("additional");
    }

    @Override
    public String getTitle() {
        return getString(R.string.detail_view_fragment_title);
    }

    private void registerMapFragmentMarkerActionsBroadcastReceiver() {
        if (DeviceUtils.useTabletLayout()) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("de.lanteto.android.MAP_FRAGMENT_MARKER_SELECTED");
            intentFilter.addAction("de.lanteto.android.MAP_FRAGMENT_MARKER_DESELECTED");

            // any marker change on the map closes this screen
            mMapFragmentMarkerActionsBroadcastReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    // Either marker action closes this screen by popping the fragment manager's
                    // back stack.
                    getFragmentManager().popBackStack();
                }
            };

            // Registered with the application context's LocalBroadcastManager, so only broadcasts
            // sent within this app arrive.
            LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).registerReceiver(mMapFragmentMarkerActionsBroadcastReceiver, intentFilter);
        }
    }

    private void unregisterMapFragmentMarkerActionsBroadcastReceiver() {
        // Null on phones or before the first registration, where there is nothing to unregister.
        if ( mMapFragmentMarkerActionsBroadcastReceiver != null ) {
            LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).unregisterReceiver(mMapFragmentMarkerActionsBroadcastReceiver);
        }
    }
}
