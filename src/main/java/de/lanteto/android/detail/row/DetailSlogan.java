/*
 * Builds a non-clickable list row showing one centered line of text, styled by whether the entry
 * is a media entry. getView inflates the simple text layout once, caches its TextView in a
 * ViewHolder kept as the view's tag, and on every call rebinds the text, text appearance, optional
 * background color, a 16sp size and centered gravity. Subclasses can change the look through
 * getTextStyle and getBackgroundColor, where -1 means leave that setting untouched.
 */
package de.lanteto.android.detail.row;

import android.os.Build;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.app.LantetoApplication;

public class DetailSlogan implements DetailRowInterface {

    protected final String mTitleText;
    protected final boolean mIsMediaEntry;

    public DetailSlogan(String titleText,boolean isMediaEntry) {
        this.mTitleText = titleText;
        this.mIsMediaEntry = isMediaEntry;
    }

    @Override
    public View getView(@NonNull BaseFragmentActivityWeakReference baseFragmentActivityWeakReference, View convertView, ViewGroup parent) {
        // holder stays null when there is no recycled view and the activity is not accessible;
        // then nothing is bound and a null view is returned.
        ViewHolder holder = null;

        if (convertView == null) {
            if (baseFragmentActivityWeakReference.isActivityAccessible()) {
                // Inflation only happens while the activity is accessible, because the activity
                // supplies the inflater's context.
                convertView = LayoutInflater.from(baseFragmentActivityWeakReference.get()).inflate(R.layout.detail_view_simple_text, null);
                holder = new ViewHolder((TextView) convertView.findViewById(R.id.detailViewSimpleTextTitleTextView));
                convertView.setTag(holder);
            }
        } else {
            // A recycled view is expected to come from this method, so its tag holds a ViewHolder;
            // a view tagged by another row type would fail this cast.
            holder = (ViewHolder) convertView.getTag();
        }

        if ((holder != null) && (holder.titleTextView != null)) {
            holder.titleTextView.setText(mTitleText);
            // -1 is the "no style" marker; this class never returns it, but subclasses may.
            if (getTextStyle() != -1) {
                // From API 23 setTextAppearance takes only the style; older levels also need a
                // Context, taken here from the application component.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    holder.titleTextView.setTextAppearance(getTextStyle());
                } else {
                    holder.titleTextView.setTextAppearance(LantetoApplication.getComponent().context().getApplicationContext(), getTextStyle());
                }
            }
            if (getBackgroundColor() != -1) {
                holder.titleTextView.setBackgroundColor(getBackgroundColor());
            }

            // Set after the text appearance so the fixed 16sp size wins over any size the style
            // defines.
            holder.titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            holder.titleTextView.setGravity(Gravity.CENTER);

        }
        return convertView;
    }

    protected int getTextStyle() {
        return mIsMediaEntry? R.style.LantetoFontDefault_MediaEntryColor: R.style.LantetoFontDefault_BasicEntryColor;
    }

    /**
     * Returning -1 keeps whatever background the layout gives the TextView.
     */
    protected int getBackgroundColor() {
        return -1;
    }

    /**
     * to enable the side padding between the left(right) side of the content and the edge of the screen
     *
     * @return true to enable it else false
     */
    protected boolean enableLeftAndRightPadding() {
        return true;
    }

    @Override
    public DetailRowViewType getDetailRowViewType() {
        return DetailRowViewType.MEDIA_ENTRY_SLOGAN;
    }

    @Override public boolean isClickable() {
        return false;
    }

    @Override public void onItemClick(BaseFragmentActivityWeakReference baseFragmentActivityWeakReference) {
        // Not clickable
    }

    @Override public int getBackgroundColorResource() {
        return R.color.sysWhite;
    }

    public String getLabel() {
        return mTitleText;
    }

    /**
     * Caches the title TextView so recycled rows skip findViewById.
     */
    protected static class ViewHolder {
        final TextView titleTextView;

        ViewHolder(TextView titleTextView) {
            this.titleTextView = titleTextView;
        }
    }
}
