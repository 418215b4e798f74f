/*
 * Builds the history section header, whose image button offers to delete the whole search history.
 * The view and button are created once and cached. refreshDeleteHistoryButton tints the button and
 * enables or dims it from the current history count in the database. A click opens a confirmation
 * dialog whose positive answer clears the history.
 */
package de.lanteto.android.mycustomerarea.rows;

import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.app.LantetoApplication;
import de.lanteto.android.database.DatabaseManager;

/**
 * Header Row that displays a label to show that the section after this one should
 * contain history entries the user recently searched for. It also contains an image button that triggers
 * the history data to be deleted.
 *
 */
public class MyCustomerAreaListHistoryHeaderRow implements MyCustomerAreaListRowInterface
{
	private ImageButton mDeleteHistoryButton;
	private View mConvertView;
	/**
	 * Activity reference kept from construction; the dialog uses it, while inflation uses the
	 * reference passed to getView.
	 */
	private BaseFragmentActivityWeakReference mBaseFragmentActivityWeakReference;

	public MyCustomerAreaListHistoryHeaderRow(final BaseFragmentActivityWeakReference baseFragmentActivityWeakReference)
	{
		mBaseFragmentActivityWeakReference = baseFragmentActivityWeakReference;
	}

	@Override
	public View getView(final @NonNull BaseFragmentActivityWeakReference baseFragmentActivityWeakReference, final View convertView, final ViewGroup parent)
	{
		if ( mConvertView == null &&
			 baseFragmentActivityWeakReference.isActivityAccessible() )
		{
			LayoutInflater layoutInflater = LayoutInflater.from( baseFragmentActivityWeakReference.get() );
			mConvertView = layoutInflater.inflate( R.layout.my_customer_area_list_history_header_row, null );

			mDeleteHistoryButton = (ImageButton) mConvertView.findViewById( R.id.my_customer_area_fragment_delete_history_button );
			// Sets the initial enabled state right after the button is found; before this first
			// inflation refreshDeleteHistoryButton does nothing because the button field is still
			// null.
			refreshDeleteHistoryButton();

			mDeleteHistoryButton.setOnClickListener( new View.OnClickListener()
			{
				@Override
				public void onClick(final View v)
				{
					// The count is checked again on click, so no dialog opens when the history is
					// already empty.
					if ( DatabaseManager.getInstance().getNumHistoryEntries() > 0 )
					{
						showUpDeleteHistoryDialog();
					}
				}
			} );
		}

		return(mConvertView);
	}

	/**
	 * Must be called again whenever the history may have changed; the dialog's delete path does
	 * not call it, so the button keeps its look until a caller does.
	 */
	public void refreshDeleteHistoryButton()
	{
		if ( mDeleteHistoryButton != null )
		{
			// SRC_IN keeps the icon's shape and replaces its colour with the brand colour.
			mDeleteHistoryButton.getDrawable().setColorFilter( ContextCompat.getColor( LantetoApplication.getComponent().context().getApplicationContext(), R.color.brandColorPrimaryDark ), PorterDuff.Mode.SRC_IN );

			if ( DatabaseManager.getInstance().getNumHistoryEntries() == 0 )
			{
				mDeleteHistoryButton.setEnabled( false );
				// The disabled state is dimmed to alpha 100 of 255; the enabled state restores
				// full opacity.
				mDeleteHistoryButton.setImageAlpha( 100 );
			}
			else
			{
				mDeleteHistoryButton.setEnabled( true );
				mDeleteHistoryButton.setImageAlpha( 255 );
			}
		}
	}

	@Override
	public MyCustomerAreaListRowViewType getMyCustomerAreaListRowViewType()
	{
		return(MyCustomerAreaListRowViewType.HISTORY_HEADER_ROW);
	}

	private void showUpDeleteHistoryDialog()
	{
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(final DialogInterface dialog, final int which)
			{
				switch ( which )
				{
				// Only the positive button changes anything; declining just closes the dialog.
				case DialogInterface.BUTTON_POSITIVE:
					DatabaseManager.getInstance().clearHistory();
					break;

				case DialogInterface.BUTTON_NEGATIVE:
					break;
				}
			}
		};

		// Nothing is shown if the activity is no longer reachable, since the builder needs it as
		// context.
		if ( mBaseFragmentActivityWeakReference.isActivityAccessible() )
		{
			AlertDialog.Builder builder = new AlertDialog.Builder( mBaseFragmentActivityWeakReference.get() );

			builder.setMessage( mBaseFragmentActivityWeakReference.get().getResources().getString( R.string.my_customer_area_fragment_history_delete_all_dialog_message ) )
					.setPositiveButton( mBaseFragmentActivityWeakReference.get().getResources().getString( R.string.my_customer_area_fragment_history_delete_all_dialog_accept_button_label ), dialogClickListener )
					.setNegativeButton( mBaseFragmentActivityWeakReference.get().getResources().getString( R.string.my_customer_area_fragment_history_delete_all_dialog_decline_button_label ), dialogClickListener ).show();
		}
	}
}
