package de.lanteto.android.app.activities;

import android.os.Bundle;

import de.lanteto.android.R;

/**
 * This start screen shows the start_activity layout, and its destination is LantetoActivity.
 */
public class StartActivity extends EntryActivity {
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_activity);
	} 
	
	@Override
	protected int getMinimumScreenTime() {
		return 1000;
	}
	
	@Override
	protected Class<?> destinationActivityClass() {
		return LantetoActivity.class;
	}

}
