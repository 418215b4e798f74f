/*
 * Shows a plain text message as a row that cannot be clicked; the entry adapter uses it for the
 * event fallback notice. getView inflates the message layout only when no view is recycled, keeps
 * a ViewHolder in the view's tag, and sets the text on each call. The padding getters read back
 * the padding recorded at inflation, so they need a view this item built.
 */
package de.lanteto.android.searchresult;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.app.fragments.map.MapFragmentItemInterface;
import de.lanteto.android.result.ResultListAdapter;

public class MessageSearchResultListItem implements ResultListItemInterface
{
	private String mMessage;
	
	public MessageSearchResultListItem(String message)
	{
		mMessage = message;
	}
	
	@Override
	public View getView(@NonNull BaseFragmentActivityWeakReference baseFragmentActivityWeakReference, View convertView, ViewGroup parent)
	{
		// When the activity is gone, holder stays null and the method returns a null view.
		ViewHolder holder = null;
		if(convertView == null)
		{
			if(baseFragmentActivityWeakReference.isActivityAccessible())
			{
				convertView = LayoutInflater.from(baseFragmentActivityWeakReference.get()).inflate(R.layout.result_list_item_message, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}
		}
		else
		{
			// A recycled view must carry this class's ViewHolder, or the cast throws
			// ClassCastException.
			holder = (ViewHolder)convertView.getTag();
		}
		
		if(holder != null)
		{
			// The text is set on each call, so a reused view shows this item's message and not an
			// earlier one.
			if(holder.getMessageTextView() != null)
			{
				holder.getMessageTextView().setText(mMessage);
			}
		}
		
		return convertView;
	}

	@Override
	public ResultListAdapter.ItemViewType getViewType()
	{
		return ResultListAdapter.ItemViewType.MESSAGE;
	}

	@Override
	public boolean isEnabled()
	{
		return false;
	}

	@Override
	public int getDefaultPaddingLeft(View view)
	{
		// An untagged view throws NullPointerException here.
		ViewHolder viewHolder = (ViewHolder)view.getTag();
		return viewHolder.getContentViewPaddingLeft();
	}

	@Override
	public int getDefaultPaddingRight(View view)
	{
		ViewHolder viewHolder = (ViewHolder)view.getTag();
		return viewHolder.getContentViewPaddingRight();
	}
	
	@Override
	public MapFragmentItemInterface getAssociatedMapItem()
	{
		return null;
	}
	
	/**
	 * Caches the message text view and the layout's padding as inflated.
	 */
	private static class ViewHolder
	{
		private final int mContentViewPaddingLeft;
		private final int mContentViewPaddingRight;
		
		private TextView mMessageTextView;
		
		private ViewHolder(View contentView)
		{
			mMessageTextView = (TextView)contentView.findViewById(R.id.result_list_item_message_text);
			mContentViewPaddingLeft = contentView.getPaddingLeft();
			mContentViewPaddingRight = contentView.getPaddingRight();
		}

		public TextView getMessageTextView()
		{
			return mMessageTextView;
		}
		
		public int getContentViewPaddingLeft()
		{
			return mContentViewPaddingLeft;
		}
		
		public int getContentViewPaddingRight()
		{
			return mContentViewPaddingRight;
		}
	}
}
