/*
 * On every update, gives each home screen widget instance a click that launches
 * WidgetEntryActivity in a new task kept out of recents, with WidgetActivity named as its
 * destination. Each instance gets its own RemoteViews and its own PendingIntent.
 */
package de.lanteto.android.homescreenwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import de.lanteto.android.R;

public class WidgetProvider extends AppWidgetProvider {

    public static final String RESTART_WIDGET_ACTIVITY = "restartWidgetActivity";

    private static final String LOG_TAG = WidgetProvider.class.getSimpleName();

    @Override
    public final void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {

        for (int i = 0; i < appWidgetIds.length; i++) {
            int appWidgetId = appWidgetIds[i];

            // Each widget gets a fresh RemoteViews from the homescreen_widget layout.
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.homescreen_widget);

            // create the intent
            Intent widgetIntent = new Intent(context.getApplicationContext(), WidgetEntryActivity.class);
            // set a custom action to force creation of one PendingIntent for each appWidgetID
            widgetIntent.setAction("NO CACHE: " + System.currentTimeMillis());
            widgetIntent.putExtra("intentFlagLauncherOrigin", false);
            // MULTIPLE_TASK together with NEW_TASK starts a separate task on each tap, and
            // EXCLUDE_FROM_RECENTS keeps that task out of the recent apps list.
            widgetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent
                    .FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            // The destination is given by class name.
            widgetIntent.putExtra("destinationActivityClassString", WidgetActivity.class.getName());

            PendingIntent widgetPendingIntent = PendingIntent.getActivity(context, 0, widgetIntent, 0);

            // The whole widget root responds to the tap.
            views.setOnClickPendingIntent(R.id.homescreen_widget_root, widgetPendingIntent);

            appWidgetManager.updateAppWidget(appWidgetId, views);
        }

        // The superclass runs only after every widget has been updated.
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
