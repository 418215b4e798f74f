/*
 * Dialog variant of the suggestion screen: it embeds a LocationSuggestFragment with no title bar
 * and non-scrolling content, and sizes its window from the current orientation every time it
 * resumes.
 */
package de.lanteto.android.location;

import android.content.res.Configuration;
import android.support.v4.app.BaseFragment;
import android.view.Gravity;
import android.view.Window;

import de.lanteto.android.app.fragments.DialogFragmentWithEmbeddedFragment;
import de.lanteto.android.utils.DeviceUtils;

/**
 * {@link android.support.v4.app.DialogFragment} for selecting a location based
 * on an autocomplete suggestion.
 */
public class LocationSuggestDialogFragment extends
		DialogFragmentWithEmbeddedFragment {

	@Override
	protected BaseFragment getFragment() {
		return new LocationSuggestFragment();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Set the width and height for the DialogFragment
		int  orientation= getResources().getConfiguration().orientation;
		
		Window window = getDialog().getWindow();
		window.setGravity(Gravity.CENTER);
		
		// Portrait uses 95% of each display dimension, e.g. 1080x1920 gives 1026x1824. Landscape
		// uses a square whose side is 80% of the display height, e.g. a height of 1080 gives
		// 864x864.
		if(Configuration.ORIENTATION_PORTRAIT == orientation){
			int width = (int)((double)DeviceUtils.getDisplayWidth() * 0.95);
			int height = (int)((double)DeviceUtils.getDisplayHeight() * 0.95);
			window.setLayout(width,height);
		}else
			{
				int width = (int)((double)DeviceUtils.getDisplayHeight() * 0.8);
				window.setLayout(width, width);
			}
		
	}

	@Override
	protected boolean hasTitleBar(){
		return false;
	}

	@Override
	protected boolean contentScrollable(){
		return false;
	}
}
