/*
 * Renders a titled block of text items for an event detail list. Subclasses call addItem from
 * their constructors and supply getTitle. getContentView then inflates or reuses the layout, shows
 * or hides the title, and rebuilds one child view per item. When no items were added it returns
 * null instead of a view.
 */
package de.lanteto.android.events.detail.row;

import android.os.Build;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.detail.row.DetailRowViewType;
import de.lanteto.android.utils.StringUtils;

import java.util.ArrayList;

public abstract class EventDetailTextAbstractRow extends EventDetailAbstractRow {

    /**
     * Filled by subclass constructors before any rendering. Its size decides whether
     * getContentView returns a view at all.
     */
    private ArrayList<EventDetailTextRow> mItems = new ArrayList<EventDetailTextRow>();
    /**
     * Overwritten on every getContentView call so addContent uses the current activity reference.
     */
    private BaseFragmentActivityWeakReference mBaseFragmentActivityWeakReference;

    @SuppressWarnings("deprecation")
    @Override
    public View getContentView(@NonNull BaseFragmentActivityWeakReference baseFragmentActivityWeakReference, View convertView) {
        mBaseFragmentActivityWeakReference = baseFragmentActivityWeakReference;

        // A recycled view is reused as-is. addContent clears its children, so no stale items
        // remain.
        if (convertView == null) {
            convertView = View.inflate(mBaseFragmentActivityWeakReference.get(), R.layout.event_detail_view_text, null);
        }

        TextView titleTextView = (TextView) convertView.findViewById(R.id.event_detail_view_text_title_text_view);
        // A title that is null or blank hides the title view entirely, as for the address and
        // phone rows.
        if (!StringUtils.isNullOrEmpty(getTitle(), true)) {
            titleTextView.setText(getTitle());
            titleTextView.setVisibility(View.VISIBLE);
        } else {
            titleTextView.setVisibility(View.GONE);
        }

        final LinearLayout contentContainer = (LinearLayout) convertView.findViewById(R.id.event_detail_view_text_content_container_linear_layout);

        // An empty item list discards even a recycled convertView and returns null.
        if (mItems.size() > 0) {
            addContent(contentContainer, mBaseFragmentActivityWeakReference);
            contentContainer.setVisibility(View.VISIBLE);
        }else{
            // no rows to show, so the whole row is left out
            convertView = null;
        }
        return convertView;
    }

    @Override
    public DetailRowViewType getDetailRowViewType() {
        return DetailRowViewType.EVENT_TYPE_GENERIC_TEXT;
    }

    @SuppressWarnings("deprecation")
    private void addContent(LinearLayout contentContainer, @NonNull BaseFragmentActivityWeakReference baseFragmentActivityWeakReference) {
        // The container is cleared first because a reused convertView still holds the previous
        // row's children.
        contentContainer.removeAllViews();

        for (int i = 0; i < mItems.size(); i++) {
            final View v = View.inflate(baseFragmentActivityWeakReference.get(), R.layout.event_detail_view_text_row, null);
            TextView tv = (TextView) v.findViewById(R.id.event_detail_view_text_row_text_view);
            tv.setText(mItems.get(i).getText());

            if(mItems.get(i).getBitmap() != null) {
                ImageView iv = (ImageView)v.findViewById(R.id.event_detail_view_text_row_image_view);
                iv.setImageBitmap(mItems.get(i).getBitmap());
            }
            // -1 marks items built without a style, which keep the layout's default appearance.
            if(mItems.get(i).getStyleResourceId() != -1) {
                // From API 23 the context-free overload is used; older versions need the activity
                // context.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    tv.setTextAppearance(mItems.get(i).getStyleResourceId());
                } else {
                    tv.setTextAppearance(baseFragmentActivityWeakReference.get(), mItems.get(i).getStyleResourceId());
                }
            }

            contentContainer.addView(v);
        }
    }

    /**
     * Items render in insertion order, so the address row's name appears above the address.
     */
    protected void addItem(EventDetailTextRow row) {
        mItems.add(row);
    }

    @Override
    public boolean isClickable() {
        // Defaults to non-clickable; the address and phone rows override it.
        return false;
    }

    @Override
    public int getBackgroundColorResource() {
        return R.color.sysWhite;
    }

    protected abstract String getTitle();
}
