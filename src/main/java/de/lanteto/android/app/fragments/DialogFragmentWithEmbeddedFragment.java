/*
 * Hosts one child fragment inside a dialog with an optional toolbar (title, left and right
 * buttons), where subclasses supply the child and the toolbar defaults through overridable hooks.
 * onCreate registers three local broadcast receivers; onCreateView builds the layout and, on first
 * creation only, commits the child under a fixed tag; onDestroy unregisters the receivers. Title
 * and right-button broadcasts are applied only when their tag extra equals this dialog's fragment
 * tag, while the close broadcast dismisses every live instance. Right-button clicks and the back
 * key are routed to the child fragment or to the child back stack.
 */
package de.lanteto.android.app.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.BaseDialogFragment;
import android.support.v4.app.BaseFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.app.LantetoApplication;
import de.lanteto.android.utils.DeviceUtils;

public abstract class DialogFragmentWithEmbeddedFragment extends BaseDialogFragment {
	
	/**
	 * Fixed tag under which the child is stored in the child fragment manager; getEmbeddedFragment
	 * looks the child up by this value.
	 */
	private static final String EMBEDDED_FRAGMENT_TAG = "EMBEDDED_FRAGMENT_TAG"; 
	
	/**
	 * Actions that other code broadcasts locally to change the title or right-button label of the
	 * dialog named by the tag extra.
	 */
	public static String ACTION_DIALOG_FRAGMENT_TITLE_CHANGE = "ACTION_DIALOG_FRAGMENT_TITLE_CHANGE";
	public static String ACTION_DIALOG_FRAGMENT_RIGHT_BUTTON_LABEL_CHANGE = "ACTION_DIALOG_FRAGMENT_RIGHT_BUTTON_LABEL_CHANGE";
	
	/**
	 * Extra keys for the target dialog's fragment tag, the new title and the new right-button
	 * label.
	 */
	public static String DIALOG_FRAGMENT_TAG_INTENT_PARAM = "DIALOG_FRAGMENT_TAG_INTENT_PARAM";
	public static String DIALOG_FRAGMENT_TITLE_INTENT_PARAM = "DIALOG_FRAGMENT_TITLE_INTENT_PARAM";
	public static String DIALOG_FRAGMENT_LABEL_INTENT_PARAM = "DIALOG_FRAGMENT_LABEL_INTENT_PARAM";
	
	/**
	 * Action of the close broadcast, which carries no tag and is sent by
	 * sendBroadcastToCloseFragment.
	 */
	private static String CLOSE_FRAGMENT_BROADCAST_ACTION = "DialogFragmentWithEmbeddedFragment.CLOSE_FRAGMENT_BROADCAST_ACTION";
		
	/**
	 * Kept so that onDestroy can unregister the same receiver instances; each is null until
	 * onCreate registers it.
	 */
	private BroadcastReceiver mOnDialogFragmentTitleChangeRequestBroadcastReceiver;
	private BroadcastReceiver mOnDialogFragmentRightButtonLabelChangeRequestBroadcastReceiver;
	private BroadcastReceiver mCloseFragmentBroadcastReceiver;
	
	protected View mTitleBar;
	private Button mToolbarRightButton;
	private Button mToolbarLeftButton;
	protected TextView mTitleBarTitleTextView;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Receivers are registered with the fragment rather than its view, so requests arrive
        // until onDestroy, even while no view exists.
        registerOnOnDialogFragmentTitleChangedRequestBroadcastReceiver();
        registerOnDialogFragmentRightButtonLabelChangedRequestBroadcastReceiver();
        registerCloseFragmentBroadcastReceiver();
    }
    
    
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {		
		
		final View view;
		
		// Subclasses choose the layout through contentScrollable; the toolbar and container ids
		// looked up below are used from whichever layout is inflated.
		if(contentScrollable()) {
			view = inflater.inflate(R.layout.base_dialog_fragment, container, false);
		} 
		else {
			view = inflater.inflate(R.layout.base_dialog_fragment_without_scrollview, container, false);

		}
		
		mTitleBar = view.findViewById(R.id.base_dialog_fragment_toolbar);
		
		// Only the bar is hidden; its title and buttons are still looked up and filled, so later
		// broadcasts can still set their text.
		if(!hasTitleBar()) {
			mTitleBar.setVisibility(View.GONE);
		}
		
		mTitleBarTitleTextView = (TextView) view.findViewById(R.id.base_dialog_fragment_toolbar_title_text_view);
		
		// A null default title leaves the text the layout supplies.
		if (getTitle() != null) {
			setTitle(getTitle());
		}
		
		mToolbarRightButton = (Button) view.findViewById(R.id.base_dialog_fragment_toolbar_right_button);
		
		// With a null label, the right button keeps the visibility the layout gives it, because
		// setRightButtonLabel is reached here only for a non-null label.
		if(getRightButtonLabel() != null) {
			setRightButtonLabel(getRightButtonLabel());
		}
		
		// The left button is looked up only when a label exists, so mToolbarLeftButton stays null
		// otherwise; a click calls the onLeftButtonClicked hook.
		if(getLeftButtonLabel() != null) {
			mToolbarLeftButton = (Button) view.findViewById(R.id.base_dialog_fragment_toolbar_left_button);
			if(mToolbarLeftButton != null) {
				mToolbarLeftButton.setVisibility(View.VISIBLE);
				mToolbarLeftButton.setText(getLeftButtonLabel());
				mToolbarLeftButton.setOnClickListener(new View.OnClickListener() {						
					@Override
					public void onClick(View v) {
						onLeftButtonClicked();
					}
				});
			}
		}
		
		// Touches outside do not cancel the dialog, and colour 0 (fully transparent ARGB) removes
		// the window's default background.
		getDialog().setCanceledOnTouchOutside(false);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
		
		/**
		 * Only add the embedded fragment on first creation; after a restore
		 * the child fragment manager already holds it.
		 */
		if(savedInstanceState == null) {
			addFragment();
		}
		
		return view;
	}
	
	
	/**
	 * A null label hides the right button; a non-null label shows it and wires its click to the
	 * embedded fragment. Does nothing before onCreateView has found the button.
	 */
	private void setRightButtonLabel(String label) {		
		if(mToolbarRightButton != null) {
			if(label != null) {
				mToolbarRightButton.setVisibility(View.VISIBLE);				
				mToolbarRightButton.setText(label);
				mToolbarRightButton.setOnClickListener(new View.OnClickListener() {						
					@Override
					public void onClick(View v) {
						onRightButtonClicked();
					}
				});
			}
			else {
				mToolbarRightButton.setVisibility(View.GONE);
			}
		}
	}
	
	
	/**
	 * The child is looked up by tag at click time, so the call reaches whichever fragment
	 * currently holds EMBEDDED_FRAGMENT_TAG.
	 */
	private void onRightButtonClicked() {
		getEmbeddedFragment().onRootDialogFragmentRightButtonClicked();
	}


	/**
	 * Default hooks; subclasses override them to use the layout without a scroll view or to hide
	 * the title bar.
	 */
	protected boolean contentScrollable() {
		return true;
	}
	
	
	protected boolean hasTitleBar() {
		return true;
	}
	
	
	@Override
	public void onDestroy() {
		// Mirrors the three registrations in onCreate; each unregister call skips a receiver that
		// was never created.
		super.onDestroy();
		unregisterOnOnDialogFragmentTitleChangedRequestBroadcastReceiver();
		unregisterOnDialogFragmentRightButtonLabelChangedRequestBroadcastReceiver();
		unregisterCloseFragmentBroadcastReceiver();
	}


	/**
	 * A child already stored under the tag is reused; otherwise the subclass creates one through
	 * getFragment.
	 */
	private void addFragment() {
		BaseFragment fragment = getEmbeddedFragment();
		
		if(fragment == null) {
			fragment = getFragment();
		}
		
		// Passes this dialog's tag, the same value the title and label receivers compare against
		// DIALOG_FRAGMENT_TAG_INTENT_PARAM.
		fragment.setHasDialogFragmentAsRoot(getTag());
		
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.base_dialog_fragment_fragment_container, fragment, EMBEDDED_FRAGMENT_TAG);
        // This first back-stack entry makes the count 1 while only the child is shown, which the
        // back-key handler treats as the bottom.
        transaction.addToBackStack(fragment.getClass().getSimpleName());
        transaction.commit();
	}
	
	
	protected BaseFragment getEmbeddedFragment() {
		return (BaseFragment) getChildFragmentManager().findFragmentByTag(EMBEDDED_FRAGMENT_TAG);
	}
	
	
	protected abstract BaseFragment getFragment();
	
	
	protected String getTitle() {
		return null;
	}
	
	
	/**
	 * Needs onCreateView to have assigned the title view; title broadcasts also apply their value
	 * through this method.
	 */
	public void setTitle(final String title) {
		mTitleBarTitleTextView.setText(title);
	}
	
	
	protected String getRightButtonLabel() {
		return null;
	}
	
	
	protected String getLeftButtonLabel() {
		return null;
	}
	
	
	protected void onLeftButtonClicked() {
		
	}


	@Override
	public void onResume() {
		super.onResume();
		
		// On tablet layouts the dialog is centred and its width set to half of one display
		// dimension, keeping the current height. Portrait uses the display width, so a width of
		// 1200 gives 600; any other orientation uses the display height instead.
		if(DeviceUtils.useTabletLayout()) {
			int currentOrientation = getResources().getConfiguration().orientation;

			Window window = getDialog().getWindow();
			window.setGravity(Gravity.CENTER);
		
			if(Configuration.ORIENTATION_PORTRAIT == currentOrientation) {
				int width = (int) (DeviceUtils.getDisplayWidth() * 0.50);

				window.setLayout(width, window.getAttributes().height);
			}
			else {
				int width = (int) (DeviceUtils.getDisplayHeight() * 0.50);
				window.setLayout(width, window.getAttributes().height);
			}
		}
		
		// Set again on every resume, replacing the listener set earlier on the same dialog.
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Only back-key events, including a back-key release, are reported as
				// consumed.
				boolean consumeEvent = keyCode == KeyEvent.KEYCODE_BACK;
				
				if(event.getAction() == KeyEvent.ACTION_DOWN) {
					if(keyCode == KeyEvent.KEYCODE_BACK) {
						// With a count of 2, back pops one entry and leaves 1; at 1 only the
						// child's own entry remains, so the dialog is dismissed rather than
						// emptying the container.
						if(getChildFragmentManager().getBackStackEntryCount() > 1) {
							getChildFragmentManager().popBackStack();
						}
						else {
							dismiss();
						}
					}
					else {
						consumeEvent = false;
					}
				}				
				return consumeEvent;
			}
		});
	}
	
	
	private void registerOnOnDialogFragmentTitleChangedRequestBroadcastReceiver() {
		IntentFilter intentFilterTitleChange = new IntentFilter();
		intentFilterTitleChange.addAction(ACTION_DIALOG_FRAGMENT_TITLE_CHANGE);
		
		mOnDialogFragmentTitleChangeRequestBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(final Context context, final Intent intent) {				
				String tag = intent.getStringExtra(DIALOG_FRAGMENT_TAG_INTENT_PARAM);				
				// Ignores requests aimed at other dialogs and requests that carry no tag extra.
				if(tag != null && tag.equals(getTag())) {					
					setTitle(intent.getStringExtra(DIALOG_FRAGMENT_TITLE_INTENT_PARAM));
				}				
			}
		};
		
		// Register, unregister and send calls all obtain the manager from the application context
		// taken from the component.
		LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext())
                .registerReceiver(mOnDialogFragmentTitleChangeRequestBroadcastReceiver, intentFilterTitleChange);
	}
	
	
	private void unregisterOnOnDialogFragmentTitleChangedRequestBroadcastReceiver() {
		if (mOnDialogFragmentTitleChangeRequestBroadcastReceiver != null) {
			LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext())
	                .unregisterReceiver(mOnDialogFragmentTitleChangeRequestBroadcastReceiver);
		}
	}
	
	
	private void registerOnDialogFragmentRightButtonLabelChangedRequestBroadcastReceiver() {
		IntentFilter intentFilterRightButtonLabelChange = new IntentFilter();
		intentFilterRightButtonLabelChange.addAction(ACTION_DIALOG_FRAGMENT_RIGHT_BUTTON_LABEL_CHANGE);
		
		mOnDialogFragmentRightButtonLabelChangeRequestBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(final Context context, final Intent intent) {
				String tag = intent.getStringExtra(DIALOG_FRAGMENT_TAG_INTENT_PARAM);				
				if(tag != null && tag.equals(getTag())) {					
					// A missing label extra gives null, which hides the right button.
					setRightButtonLabel(intent.getStringExtra(DIALOG_FRAGMENT_LABEL_INTENT_PARAM));
				}				
			}
		};
		
		LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext())
                .registerReceiver(mOnDialogFragmentRightButtonLabelChangeRequestBroadcastReceiver, intentFilterRightButtonLabelChange);
	}
	
	
	private void unregisterOnDialogFragmentRightButtonLabelChangedRequestBroadcastReceiver() {
		if (mOnDialogFragmentRightButtonLabelChangeRequestBroadcastReceiver != null) {
			LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext())
	                .unregisterReceiver(mOnDialogFragmentRightButtonLabelChangeRequestBroadcastReceiver);
		}
	}
	
	private void registerCloseFragmentBroadcastReceiver() {
		IntentFilter intentFilterCloseFragment = new IntentFilter();
		intentFilterCloseFragment.addAction(CLOSE_FRAGMENT_BROADCAST_ACTION);
		
		mCloseFragmentBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(final Context context, final Intent intent) {				
				// There is no tag check, so every registered instance dismisses on this broadcast.
				dismiss();
			}
		};
		
		LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext())
                .registerReceiver(mCloseFragmentBroadcastReceiver, intentFilterCloseFragment);
	}
	
	
	private void unregisterCloseFragmentBroadcastReceiver() {
		if (mCloseFragmentBroadcastReceiver != null) {
			LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext())
	                .unregisterReceiver(mCloseFragmentBroadcastReceiver);
		}
	}
	
	
	/**
	 * Static, so any code can close every open instance without holding a reference; only
	 * instances that have registered in onCreate and not yet reached onDestroy receive it.
	 */
	public static void sendBroadcastToCloseFragment() {
		Intent intent = new Intent();
        intent.setAction(CLOSE_FRAGMENT_BROADCAST_ACTION);
        LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).sendBroadcast(intent);
	}
	
}
