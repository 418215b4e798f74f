/*
 * Displays a single non-clickable line of text with an optional text appearance and background
 * color. The title is fixed at construction, either given directly or resolved from a string
 * resource through the application context. getView binds it into a reused or newly inflated
 * layout through a ViewHolder tag. Style and background come from overridable getters, and -1 from
 * either means the layout's default is kept.
 */
package de.lanteto.android.detail.row;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.app.LantetoApplication;

public class DetailSimpleTextRow implements DetailRowInterface {


    protected static class ViewHolder {
        final TextView titleTextView;
        ViewHolder(TextView titleView) {
            this.titleTextView = titleView;
        }
    }

    /**
     * Style resource id, where -1 means no style is applied. Only the two-argument constructor
     * sets it.
     */
    protected int mTextStyleResId = -1;
    protected final String mTitleText;

    public DetailSimpleTextRow(int titleTextStringResourceId) {
        final Context applicationContext = LantetoApplication.getComponent().context().getApplicationContext();
        // The string is resolved once here and stored, so the row keeps that text for its whole
        // lifetime.
        mTitleText = applicationContext.getResources().getString(titleTextStringResourceId);
    }

    public DetailSimpleTextRow(String titleText) {
        mTitleText = titleText;
    }

    public DetailSimpleTextRow(String titleText, int textStyleResId) {
        mTitleText = titleText;
        mTextStyleResId = textStyleResId;
    }

    @Override
    public View getView(@NonNull final BaseFragmentActivityWeakReference baseFragmentActivityWeakReference, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            if (baseFragmentActivityWeakReference.isActivityAccessible()) {
            	convertView = LayoutInflater.from(baseFragmentActivityWeakReference.get()).inflate(R.layout.detail_view_simple_text, null);
                holder = new ViewHolder((TextView) convertView.findViewById(R.id.detailViewSimpleTextTitleTextView));
                convertView.setTag(holder);
            }
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        // Text and style are reapplied on each call, so recycled views are rebound. The null
        // checks also cover a layout without the title view.
        if (holder != null && holder.titleTextView != null) {
            holder.titleTextView.setText(mTitleText);

            if (getTextStyle() != -1) {
                // API 23 and newer take only the style id. Older versions need the overload with a
                // Context, and the application context is given here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    holder.titleTextView.setTextAppearance(getTextStyle());
                } else {
                    holder.titleTextView.setTextAppearance(LantetoApplication.getComponent().context().getApplicationContext(),
                            getTextStyle());
                }
            }
            // getBackgroundColor returns a color value, not a resource id. The default of -1 skips
            // the call, as does an unreachable activity.
            if (baseFragmentActivityWeakReference.isActivityAccessible() && getBackgroundColor() != -1) {
                holder.titleTextView.setBackgroundColor(getBackgroundColor());
            }
        }
        return convertView;
    }

    protected int getTextStyle() {
        return mTextStyleResId;
    }

    protected int getBackgroundColor() {
        return -1;
    }

    @Override
    public DetailRowViewType getDetailRowViewType() {
        return DetailRowViewType.SIMPLE_TEXT_ROW;
    }

    @Override
    public boolean isClickable() {
        return false;
    }

    @Override
    public void onItemClick(final BaseFragmentActivityWeakReference weakContext) {
        // nothing todo here
    }

    @Override
    public int getBackgroundColorResource() {
        return R.color.sysWhite;
    }

    public String getLabel() {
        return mTitleText;
    }
}
