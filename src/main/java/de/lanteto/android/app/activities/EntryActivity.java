package de.lanteto.android.app.activities;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.TagManager;

import de.lanteto.android.R;
import de.lanteto.android.app.activities.base.BaseFragmentActivity;
import de.lanteto.android.cdn.CacheManager;
import de.lanteto.android.database.DatabaseManager;
import de.lanteto.android.database.DatabaseManager.OnDatabaseManagerInitializedListener;
import de.lanteto.android.startup.StartUp;
import de.lanteto.android.tracking.GoogleAnalyticsTracking;
import de.lanteto.android.userauthentication.LantetoUser;
import de.lanteto.android.userstatus.UserStatus;

import java.util.concurrent.TimeUnit;

/**
 * Entry activity that requests start up data and initialises the database. After the initialisation
 * the destination activity given in the intent will be started.
 */
public class EntryActivity extends BaseFragmentActivity {

    /**
     * Intent extra holding the fully qualified class name of the activity to start after
     * initialisation.
     */
    public static final String      DESTINATION_ACTIVITY_CLASS_STRING_INTENT_PARAM = "destinationActivityClassString";

    /** Start timestamp
      *
      */
    private long startTime;

    /**
     * On create activity setup
     * @param savedInstanceState save instance state
     */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		startTime = System.currentTimeMillis();
        StartUp.getInstance().requestStartUpData();
		CacheManager.getInstance().resetModificationFlags();

		// Load user data
       if (LantetoUser.getInstance().getSessionKey() != null) {
		   UserStatus.getInstance().requestUserStatus(LantetoUser.getInstance().getSessionKey());
		}

		// Database initialisation runs off the main thread so onCreate returns at once; the
		// callback, including its sleep, runs off it as well.
		new Thread() {
			@Override
			public void run() {
				DatabaseManager.getInstance().init(new OnDatabaseManagerInitializedListener() {
					@Override
					public void onDatabaseInitialized() {
						long durationTime = System.currentTimeMillis() - startTime;

						// Keeps the screen up for at least getMinimumScreenTime milliseconds, e.g.
						// a minimum of 2000 with init taking 700 sleeps 1300. With the default 0
						// it never sleeps.
						if (durationTime < getMinimumScreenTime()) {
							try {
								// An interrupt only cuts the wait short; startup continues.
								Thread.sleep(getMinimumScreenTime() - durationTime);
							} catch (InterruptedException e) {
							}
						}
						initGoogleAnalytics();
					}
				});
			}
		}.start();
	}

    /**
     * Loads the google tag manager container (preferring a non default one, falling back to the
     * container in res/raw) and then starts the destination activity.
     * The result callback waits at most 2 seconds.
     */
    private void initGoogleAnalytics() {
        // Prefers a newer non-default container and falls back to the copy bundled in res/raw.
        PendingResult<ContainerHolder> pending =
                TagManager.getInstance(EntryActivity.this).loadContainerPreferNonDefault("GTM-NL45VM",
                        R.raw.gtm_nl45vm);

        pending.setResultCallback(new ResultCallback<ContainerHolder>() {

                    @Override
                    public void onResult(ContainerHolder containerHolder) {
                        // On failure or timeout tracking gets no container, but navigation still
                        // goes on.
                        if (containerHolder.getStatus().isSuccess()) {
                            GoogleAnalyticsTracking.getInstance().setContainerHolder(containerHolder);
                            // Replaces the holder again when a newer container version becomes
                            // available later.
                            containerHolder.setContainerAvailableListener(new ContainerHolder.ContainerAvailableListener() {
                                @Override
                                public void onContainerAvailable(ContainerHolder containerHolder, String containerVersion) {
                                    GoogleAnalyticsTracking.getInstance().setContainerHolder(containerHolder);
                                }
                            });
                        }

						// Null when the extra is missing or names no loadable class; then the
						// activity only finishes.
						Class<?> destinationActivityClass = destinationActivityClass();

						if (destinationActivityClass != null) {
							Intent destinationIntent = new Intent();
							Bundle intentExtras = getIntent().getExtras();

							if (intentExtras != null) {
								// Forwards every extra received here, including the class name
								// key.
								destinationIntent.putExtras(getIntent().getExtras());
							}
							// Runs after the copy, so subclass extras override forwarded ones with
							// the same key.
							addCustomExtrasToDestinationIntent(destinationIntent);
							destinationIntent.setClass(EntryActivity.this, destinationActivityClass);

							startActivity(destinationIntent);
						}
						// Finishes in every case, so back navigation does not return to this
						// screen.
						finish();
                    }
                }, 2, TimeUnit.SECONDS);
    }

    /**
	 * Hides the tool bar.
	 * @return false
	 */
	@SuppressWarnings("unused")
	@Override
	protected final boolean showToolBar() 		{ return false; }

    /**
     * Gets the minimum screen time.
     * @return 0
     */
	protected int getMinimumScreenTime() 		{ return 0; }

    /**
     * Gets the destination activity class.
     * @return Class or null if there is a exception
     */
	@SuppressWarnings("WeakerAccess")
	protected Class<?> destinationActivityClass() {

        Class<?> destinationActivityClass = null;
		try {
			String destinationActivityClassString = getIntent().getStringExtra(DESTINATION_ACTIVITY_CLASS_STRING_INTENT_PARAM);
			// A missing extra makes forName throw, which the catch turns into null.
			destinationActivityClass = Class.forName(destinationActivityClassString);
		} catch (Exception e) {
		}

		return destinationActivityClass;
	}

    /**
     * Hook for subclasses to add extras to the destination intent; does nothing here.
     * @param destinationIntent intent of the destination activity
     */
	protected void addCustomExtrasToDestinationIntent(@SuppressWarnings("unused") Intent destinationIntent) { }
}
