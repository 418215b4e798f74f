/*
 * Copies the tapped widget's screen bounds into the destination intent under WidgetActivity's key,
 * where calculatePosition reads them.
 */
package de.lanteto.android.homescreenwidget;

import android.content.Intent;

import de.lanteto.android.app.activities.EntryActivity;

public class WidgetEntryActivity extends EntryActivity {

    @Override
    protected void addCustomExtrasToDestinationIntent(Intent destinationIntent) {
        destinationIntent.putExtra(WidgetActivity.WIDGET_MENU_ITEM_RECT_INTENT_PARAM, getIntent().getSourceBounds());
    }
}
