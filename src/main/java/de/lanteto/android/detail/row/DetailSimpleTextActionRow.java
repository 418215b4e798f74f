/*
 * Provides a shared, clickable row with text and an icon. Concrete subclasses supply the text, the
 * icon and the onItemClick behaviour, and getView binds them into one inflated layout through a
 * ViewHolder kept as the view tag. onItemClick from the interface is not implemented here, so
 * every concrete subclass must supply it.
 */
package de.lanteto.android.detail.row;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;

public abstract class DetailSimpleTextActionRow implements DetailRowInterface {


    protected static class ViewHolder {
        final TextView titleTextView;
        final ImageView iconImageView;
        ViewHolder(TextView titleView, ImageView iconImageView) {
            this.titleTextView = titleView;
            this.iconImageView = iconImageView;
        }
    }


    public abstract String getText();

    public abstract Drawable getIconDrawable();

    public boolean isEnabled() {
    	// Should be overridden if the action is available
        return true;
    }

    @Override
    public View getView(@NonNull final BaseFragmentActivityWeakReference baseFragmentActivityWeakReference, View convertView, ViewGroup parent) {
        // Text and icon are fetched on each call, even when no view ends up being produced.
        String titleText = getText();
        Drawable iconDrawable = getIconDrawable();
        ViewHolder holder = null;
        if (convertView == null) {
            if (baseFragmentActivityWeakReference.isActivityAccessible()) {
            	convertView = LayoutInflater.from(baseFragmentActivityWeakReference.get()).inflate(R.layout.detail_view_simple_text_action, null);
                holder = new ViewHolder((TextView) convertView.findViewById(R.id.detail_view_simple_text_action_text),
                        (ImageView) convertView.findViewById(R.id.detail_view_simple_text_action_image));
                convertView.setTag(holder);
            }
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        // Binding runs for fresh and recycled views alike, so a reused view shows this row's text
        // and icon. holder is null only when no view could be inflated.
        if (holder != null) {
            holder.titleTextView.setText(titleText);
            // A value of -1 means no override, and the layout's own text color is kept.
            if(getTextColor() != -1) {
                holder.titleTextView.setTextColor(getTextColor());
            }
            // A null icon sets the image to GONE, so the text takes its space instead of leaving a
            // blank gap.
            if (iconDrawable != null) {
                holder.iconImageView.setImageDrawable(iconDrawable);
                holder.iconImageView.setVisibility(View.VISIBLE);
            } else
                holder.iconImageView.setVisibility(View.GONE);

        }
        return convertView;
    }

    @Override
    public DetailRowViewType getDetailRowViewType() {
        return DetailRowViewType.SIMPLE_TEXT_ACTION_ROW;
    }

    @Override
    public boolean isClickable() {
        return true;
    }


    @Override
    public int getBackgroundColorResource() {
        return R.color.sysWhite;
    }

    /**
     * Override this to return a resolved color int. The default of -1 leaves the layout's color
     * unchanged.
     */
    protected int getTextColor() {
        return -1;
    }
}
