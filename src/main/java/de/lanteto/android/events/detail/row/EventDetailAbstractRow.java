package de.lanteto.android.events.detail.row;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.detail.row.DetailRowInterface;

/**
 * Base row that wraps a subclass content view in a shared container, with an optional divider
 * below it.
 */
public abstract class EventDetailAbstractRow implements DetailRowInterface
{
    @Override
    public View getView(final BaseFragmentActivityWeakReference baseFragmentActivityWeakReference, View convertView, ViewGroup parent)
    {
        View v = convertView;
        // A recycled view is reused. A new one is inflated only while the activity is reachable;
        // otherwise null is returned.
        if(v == null && baseFragmentActivityWeakReference.isActivityAccessible())
        {
            v = View.inflate(baseFragmentActivityWeakReference.get(), R.layout.event_detail_view_abstract, null);
        }

        if(v == null)
        {
            return v;
        }

        LinearLayout ll = (LinearLayout)v.findViewById(R.id.event_detail_view_abstract_content_container);
        View childConvertView = null;
        // The previous content view is taken out and offered to the subclass for reuse, so the
        // container never holds more than one child.
        if(ll.getChildCount()>0)
        {
            childConvertView = ll.getChildAt(0);
            ll.removeAllViews();
        }
        View contentView = getContentView(baseFragmentActivityWeakReference, childConvertView);
        // Without content, the container and the divider are both hidden and the row stays empty.
        if(contentView != null)
        {
            ll.setVisibility(View.VISIBLE);
            ll.addView(contentView);
            if(enableDivider())
            {
                v.findViewById(R.id.event_detail_view_abstract_divider).setVisibility(View.VISIBLE);
            }
            else
            {
                v.findViewById(R.id.event_detail_view_abstract_divider).setVisibility(View.GONE);
            }
        }
        else
        {
            ll.setVisibility(View.GONE);
            v.findViewById(R.id.event_detail_view_abstract_divider).setVisibility(View.GONE);
        }

        return v;
    }

    /**
     *
     * @return if returned value is true, a divider is shown at the bottom of the content view, if false, the divider is hidden
     */
    protected boolean enableDivider()
    {
        return true;
    }

    @Override
    public void onItemClick(BaseFragmentActivityWeakReference baseFragmentActivityWeakReference)
    {

    }

    @Override
    public int getBackgroundColorResource()
    {
        return R.color.sysWhite;
    }

    /**
     * Returns the subclass dependent content view, or null if there is none.
     *
     * @param baseFragmentActivityWeakReference activityWeakReference
     * @param convertView  a view which can be reused or null
     * @return view content view or null if content view is not available
     */
    public abstract View getContentView(@NonNull BaseFragmentActivityWeakReference baseFragmentActivityWeakReference, View convertView);
}
