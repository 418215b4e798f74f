/*
 * A non-selectable header row for the result list that shows one line of text, given directly or
 * loaded from a string resource. getView follows the view holder pattern: a fresh view is inflated
 * and tagged with a holder caching its text view and original left and right padding, and recycled
 * views reuse that tag. The padding getters read the holder back from the view's tag, so they work
 * only on views produced by getView.
 */
package de.lanteto.android.searchresult;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.app.LantetoApplication;
import de.lanteto.android.app.fragments.map.MapFragmentItemInterface;
import de.lanteto.android.result.ResultListAdapter;

public class ContentDescriptionHeader implements ResultListItemInterface {

    private String mContentDescription;

    public ContentDescriptionHeader(int contentDescriptionStringResourceId) {
        // The resource is resolved once, here, so the header keeps the text as it was at
        // construction.
        this.mContentDescription = LantetoApplication.getComponent().context().getApplicationContext().getString(contentDescriptionStringResourceId);
    }

    public ContentDescriptionHeader(String contentDescription) {
        this.mContentDescription = contentDescription;
    }

    @Override
    public View getView(@NonNull BaseFragmentActivityWeakReference baseFragmentActivityWeakReference, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        // With no view to recycle and no accessible activity nothing is inflated, so the method
        // returns null and sets no text.
        if (convertView == null) {
            if (baseFragmentActivityWeakReference.isActivityAccessible()) {
                // Inflating without a parent means the layout root's own layout parameters are not
                // applied.
                convertView = LayoutInflater.from(baseFragmentActivityWeakReference.get()).inflate(R.layout.result_list_item_content_description, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A null text leaves whatever a recycled view last showed.
        if (mContentDescription != null && viewHolder != null && viewHolder.getContentDescriptionTextView() != null) {
            viewHolder.getContentDescriptionTextView().setText(mContentDescription);
        }

        return convertView;
    }

    @Override
    public ResultListAdapter.ItemViewType getViewType() {
        return ResultListAdapter.ItemViewType.CONTENT_DESCRIPTION_HEADER;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public int getDefaultPaddingLeft(View view) {
        return ((ViewHolder) view.getTag()).getContentViewPaddingLeft();
    }

    @Override
    public int getDefaultPaddingRight(View view) {
        return ((ViewHolder) view.getTag()).getContentViewPaddingRight();
    }

    @Override
    public MapFragmentItemInterface getAssociatedMapItem() {
        return null;
    }

    public String getContentDescription() {
        return mContentDescription;
    }

    private static class ViewHolder {
        private final TextView mContentDescriptionTextView;
        /**
         * Padding is captured at inflation, so later padding changes on the view do not alter the
         * defaults reported.
         */
        private final int mContentViewPaddingLeft;
        private final int mContentViewPaddingRight;

        private ViewHolder(View contentView) {
            mContentDescriptionTextView = (TextView) contentView.findViewById(R.id.result_list_item_content_description_text_view);
            mContentViewPaddingLeft = contentView.getPaddingLeft();
            mContentViewPaddingRight = contentView.getPaddingRight();
        }

        public TextView getContentDescriptionTextView() {
            return mContentDescriptionTextView;
        }

        public int getContentViewPaddingLeft() {
            return mContentViewPaddingLeft;
        }

        public int getContentViewPaddingRight() {
            return mContentViewPaddingRight;
        }
    }
}
