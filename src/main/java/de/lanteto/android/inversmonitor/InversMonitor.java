/*
 * Shows who is calling from an unknown number. It starts a reverse search, shows a centered custom
 * toast with a progress text and then the found name and address, and posts a notification with
 * call, detail and settings actions. All state sits in static fields, so each incoming call
 * overwrites the previous call's number, toast, query and result. A timer re-shows the toast every
 * second until thirty seconds after the call began, or until onEnd cancels the timer, the toast
 * and a still-running query.
 */
package de.lanteto.android.inversmonitor;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import de.lanteto.android.R;
import de.lanteto.android.app.activities.EntryActivity;
import de.lanteto.android.data.searchresult.SearchResult;
import de.lanteto.android.data.searchresult.SearchResultAbstract;
import de.lanteto.android.data.searchresult.SearchResultItem;
import de.lanteto.android.data.searchresult.SearchResultItemEntry;
import de.lanteto.android.net.search.InverseQueryConfiguration;
import de.lanteto.android.net.search.SearchQuery;
import de.lanteto.android.net.search.StandardSearchQuery;
import de.lanteto.android.settings.SettingsActivity;
import de.lanteto.android.utils.Preferences;

import java.util.Timer;
import java.util.TimerTask;

public class InversMonitor implements CallReceiverInterface {

    /**
     * Only the first caller's context is kept; later getInstance calls ignore their argument.
     */
    private static Context mContext;
    private static SearchQuery mServerQueryReverse;
    private static Toast mToast;
    private static Timer mTimer;
    /**
     * Start time of the current ringing call, which UpdateTimeTask compares against a 30 second
     * limit.
     */
    private static long mIncomingCallTimestamp;
    private static InversMonitor mInstance = null;
    private static String mCurrentNumber;
    /**
     * Reset at each incoming call, so a stale result cannot produce a notification for a new
     * number.
     */
    private static SearchResultItemEntry mSearchResultItemEntry;


    private InversMonitor(Context context) {
        mContext = context;
    }

    public static CallReceiverInterface getInstance(Context context) {
        if(mInstance==null) {
            mInstance = new InversMonitor(context);
        }
        return mInstance;
    }

    public void onIncomingCall(String number) {

        mSearchResultItemEntry = null;

        mCurrentNumber = number;
        mToast = new Toast(mContext);

        mIncomingCallTimestamp = System.currentTimeMillis();

        // A null or empty number means the caller withheld it, so no search starts and only the
        // suppressed message shows.
        if ((mCurrentNumber != null) && (mCurrentNumber.length() != 0)) {
            showMessage(mContext.getString(R.string.reverse_monitor_is_resolving));
            startSearch();
        }
        else {
            showMessage(mContext.getString(R.string.reverse_monitor_number_suppressed));
        }

        // A cancelled Timer cannot be scheduled again, so the old one is cancelled and a new
        // instance is created for this call.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        mTimer.schedule(new UpdateTimeTask(), 1000, 1000);

    }

    public void onOutgoingCall(String number) {

    }

    /**
     * Each step is null-checked, so this also works before any incoming call. The timer is
     * cancelled first so it cannot re-show the toast after the toast is cancelled.
     */
    public void onEnd() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
        }
        if (mToast != null) {
            mToast.cancel();
        }
        // Only a query that is still running is cancelled and cleared; a finished one stays
        // referenced.
        if ((mServerQueryReverse != null) && (mServerQueryReverse.isAlive())) {
            mServerQueryReverse.cancelQuery();
            mServerQueryReverse = null;
        }
    }

    /**
     * The result arrives later through the listener, which replaces the resolving message and may
     * post a notification.
     */
    private void startSearch() {
        InverseQueryConfiguration conf = new InverseQueryConfiguration(mCurrentNumber);
        final StandardSearchQuery searchQuery = new StandardSearchQuery(conf,
                createIncomingCallSearchQueryListener());
        mServerQueryReverse = searchQuery;
        searchQuery.start();
    }

    private SearchQuery.OnSearchQueryFinishedListener createIncomingCallSearchQueryListener() {
        return new SearchQuery.OnSearchQueryFinishedListener() {

            @Override
            public void onSearchQueryFinished(SearchResultAbstract result) {

                SearchResult searchResult = (SearchResult) result;

                // Only the first item is used, and only if it is a SearchResultItemEntry; any
                // other item type leaves the resolving message and posts no notification.
                if (searchResult.getItemCount() > 0) {
                    SearchResultItem searchResultItem = result.getItem(0);
                    if (searchResultItem instanceof SearchResultItemEntry) {
                        mSearchResultItemEntry = ((SearchResultItemEntry) searchResultItem);
                        showMessage(mSearchResultItemEntry.name.displayName + "\n" + mSearchResultItemEntry.address.getAddressString(false));
                        createNotification();
                    }
                }
                else {
                    showMessage(mContext.getString(R.string.reverse_monitor_no_result));
                }
            }

            @Override
            public void onSearchQueryError(String errorMessage, int errorCode) {
                showMessage(mContext.getString(R.string.reverse_monitor_no_result));
            }

        };
    }

    /**
     * Inflates a fresh reverse_monitor layout for each message and swaps it into the current
     * toast, hiding the number line when there is no number. mToast must already exist;
     * onIncomingCall creates it before the first call here.
     */
    private void showMessage(String message) {

        final LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.reverse_monitor, null);

        TextView number = (TextView) layout.findViewById(R.id.number);
        if ((mCurrentNumber != null) && (mCurrentNumber.length() > 0)) {
            number.setGravity(Gravity.CENTER);
            number.setText(mCurrentNumber);
        }
        else {
            number.setVisibility(View.GONE);
        }

        TextView text = (TextView) layout.findViewById(R.id.message);
        text.setGravity(Gravity.CENTER);
        text.setText(message);

        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.setDuration(Toast.LENGTH_LONG);
        mToast.setView(layout);
        mToast.show();
    }

    /**
     * Posts a notification only when a result entry exists and the
     * callMonitorNotificationOnCallEnd preference is on, which it is by default. Tapping it, or
     * its Info action, opens EntryActivity with the entry and a target detail class name. The call
     * action opens the dialer with the number filled in, and the settings action opens
     * SettingsActivity.
     */
    private void createNotification() {

        if (mSearchResultItemEntry != null) {
            if (Preferences.getInstance().getBoolean("callMonitorNotificationOnCallEnd", true)) {

                // The later setSmallIcon call overrides the first one, so the version-dependent
                // icon from getNotificationIcon is the one shown.
                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(mContext)
                                .setSmallIcon(R.drawable.app_launcher_icon)
                                .setContentTitle(mCurrentNumber)
                                .setContentText(mSearchResultItemEntry.name.displayName + "\n" + mSearchResultItemEntry.address.getAddressString(false))
                                .setSmallIcon(getNotificationIcon())
                ;


                Intent intentDetail;
                intentDetail = new Intent();
                intentDetail.setClass(mContext, EntryActivity.class);
                intentDetail.putExtra("intentFlagLauncherOrigin", false);
                intentDetail.setAction(Long.toString(System.currentTimeMillis()));  // unique action so the pending intent is not reused
                intentDetail.putExtra("destinationActivityClassString", "de.lanteto.android.detail.DetailActivity");
                intentDetail.putExtra("detailEntry", mSearchResultItemEntry);
                intentDetail.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                // All three pending intents use request code 0. They stay apart because their
                // intents differ in action or target, and FLAG_UPDATE_CURRENT refreshes the extras
                // of any match.
                PendingIntent pendingIntentDetail = PendingIntent.getActivity(mContext, 0, intentDetail, PendingIntent.FLAG_UPDATE_CURRENT);

                Intent intentCall = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mCurrentNumber));
                PendingIntent pendingIntentCall = PendingIntent.getActivity(mContext, 0, intentCall, PendingIntent.FLAG_UPDATE_CURRENT);

                Intent intentSettings;
                intentSettings = new Intent();
                intentSettings.setClass(mContext, SettingsActivity.class);
                intentSettings.putExtra("intentFlagLauncherOrigin", false);
                intentSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                PendingIntent pendingIntentSettings = PendingIntent.getActivity(mContext, 0, intentSettings, PendingIntent.FLAG_UPDATE_CURRENT);

                mBuilder
                        .setContentIntent(pendingIntentDetail)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(mSearchResultItemEntry.name.displayName + "\n" + mSearchResultItemEntry.address.getAddressString(false)))
                        .addAction(android.R.drawable.ic_menu_call, "Anrufen", pendingIntentCall)
                        .addAction(android.R.drawable.ic_menu_info_details, "Info", pendingIntentDetail)
                        .addAction(android.R.drawable.ic_menu_preferences, "Einstellungen", pendingIntentSettings)
                ;

                Notification notification = mBuilder.build();

                if (Build.VERSION.SDK_INT >= 16) {
                    notification.priority = Notification.PRIORITY_MAX;
                }

                // Sets an ID for the notification, so it can be updated
                int notifyID = numberStringToInt(mCurrentNumber);
                NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                // The ID comes from the number, so a second call from the same number replaces its
                // earlier notification instead of adding another.
                notificationManager.notify(notifyID, notification);
            }

        }

    }

    private int getNotificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.app_launcher_icon_silhouette : R.drawable.app_launcher_icon;
    }

    /**
     * Builds a notification ID from the digits of the number. For example, "+49 30 1234" gives
     * 49301234, which is parsed as a long and cast to int. Longer digit strings keep only the low
     * 32 bits after the cast. Digit strings too long for a long fail to parse, and a number with
     * no digits falls back to the current time cast to int.
     */
    private int numberStringToInt(String number) {

        StringBuffer sb = new StringBuffer();
        for (int i=0; i<number.length(); i++) {
            if (Character.isDigit(number.charAt(i))) {
                sb.append(number.charAt(i));
            }
        }

        if (sb.length() > 0) {
            try {
                return (int) Long.parseLong(sb.toString());
            }
            catch (NumberFormatException exception) {
                return (int) System.currentTimeMillis();
            }
        }
        else {
            return (int) System.currentTimeMillis();
        }
    }


    /**
     * Runs on the Timer's background thread once a second. It re-shows the current toast and, once
     * more than 30 seconds have passed since mIncomingCallTimestamp, cancels the timer and the
     * toast.
     */
    class UpdateTimeTask extends TimerTask {

        public void run() {

            if (mToast != null) {
                mToast.show();
            }

            // after 30 sec stop the toast
            if ((mIncomingCallTimestamp + 1000 * 30) < System.currentTimeMillis()) {
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer.purge();
                }
                if (mToast != null) {
                    mToast.cancel();
                }
            }

        }
    }
}
