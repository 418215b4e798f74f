package de.lanteto.android.app;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.view.ViewConfiguration;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import de.lanteto.android.injection.component.ApplicationComponent;
import de.lanteto.android.injection.component.DaggerApplicationComponent;
import de.lanteto.android.injection.component.DaggerQuickSearchComponent;
import de.lanteto.android.injection.component.QuickSearchComponent;
import de.lanteto.android.injection.module.AppModule;
import de.lanteto.android.injection.module.QuickSearchModule;
import de.lanteto.android.utils.LogWrapper;
import de.lanteto.android.utils.Preferences;

import java.lang.reflect.Field;

/**
 * Application class of the app. It keeps package info, manifest meta data and the dagger components
 * for the lifetime of the app process.
 */
public class LantetoApplication extends Application {

	/** Device specified honeycomb version */
	public static final int 				DEVICE_HONEYCOMB 				= 11;
    /** Device specified version as integer */  
	public static final int 				DEVICE_VERSION			        = Build.VERSION.SDK_INT;

    /**
     * Tag used for the meta-data load failure; the timing logs use a literal tag instead.
     */
    private static final String 			LOG_TAG 						= LantetoApplication.class.getSimpleName();

    /** Meta data key of application build brand */
    public static final String          KEY_APP_BRAND                   = "app_brand";

    /** Meta data key of application server */
    public static final String          KEY_APP_SERVER                  = "app_server";

    /**
     * Stays null if the package lookup in onCreate fails, so getAppVersion then returns null.
     */
    private static PackageInfo  		mPackageInfo 					= null;

    private static ApplicationInfo  	mApplicationInfo 				= null;

    private static Bundle               mMetaDataBundle                 = null;
    
    /**
     * Set first thing in onCreate; getComponent builds AppModule from it, so getComponent must not
     * be called before onCreate.
     */
    static LantetoApplication  		mLantetoApplication 			= null;

    /** Static field of application component dagger component */
    static ApplicationComponent         mApplicationComponent;

    /** Dagger component for quick search component */
    private QuickSearchComponent        mQuickSearchComponent;

    private long startTime;

    @Override
	public void onCreate() {
		super.onCreate();
		// Assigned before the rest of startup so the static getters and getComponent can reach the
		// instance.
		mLantetoApplication = this;

        startTime = System.currentTimeMillis();

        mQuickSearchComponent = DaggerQuickSearchComponent.builder()
                .quickSearchModule(new QuickSearchModule())
                .build();

        // The numbered checkpoints log elapsed milliseconds since the start of onCreate to measure
        // startup cost.
        LogWrapper.d("LantetoApplication", "1) time = " + (System.currentTimeMillis() - startTime));

        try {
			// GET_META_DATA is required, otherwise metaData is left unfilled and getStringMetaData
			// would always return null.
			mApplicationInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
	        // Flags 0 are enough, since only versionName is read from this.
	        mPackageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        	LogWrapper.d(LOG_TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
        }

        LogWrapper.d("LantetoApplication", "2) time = " + (System.currentTimeMillis() - startTime));

        // Cached once; the bundle is null when the manifest declares no meta-data.
        mMetaDataBundle = mApplicationInfo.metaData;

        // Only on API 11 and above, where the action bar shows an overflow button.
        if (DEVICE_VERSION >= DEVICE_HONEYCOMB) {
        	
        	// Force the overflow menu by pretending the device has no permanent menu key
        	try {
        		ViewConfiguration config = ViewConfiguration.get(this);
        		// Private framework field read by reflection; any failure is swallowed and the
        		// menu key behaviour stays as the device reports it.
        		Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
        		
        		if (null != menuKeyField) {
        			menuKeyField.setAccessible(true);
        			menuKeyField.setBoolean(config, false);
        		}
        	} catch (Exception exception) {
           }
        }
        LogWrapper.d("LantetoApplication", "3) time = " + (System.currentTimeMillis() - startTime));

        LogWrapper.d("LantetoApplication", "4) time = " + (System.currentTimeMillis() - startTime));
        // The Facebook SDK must be initialised before app events are logged.
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        LogWrapper.d("LantetoApplication", "5) time = " + (System.currentTimeMillis() - startTime));

	}

    /**
     * Getter to string meta data from android manifest.
     * @param metaDataKey key of meta data, e.g. "app_server"
     * @return value of the meta data or null if there is no meta data
     */
    public static final String getStringMetaData(String metaDataKey) {

        // Returns null both when there is no bundle and when the key is absent.
        return mMetaDataBundle != null ? mMetaDataBundle.getString(metaDataKey) : null;
    }

    /**
     * Getter to the application version.
     * @return application version of manifest file
     */
    public static final String getAppVersion() {

        return mPackageInfo != null ? mPackageInfo.versionName : null;
    }

    /**
     * Getter to current server. Default is the server in AndroidManifest.xml, but it can be overridden by the
     * debug preference "Preferences.DEBUG_USE_SERVER"
     * @return server
     */
    public static final String getCurrentServer() {
        String server = getStringMetaData(KEY_APP_SERVER);
        // A non-null debug preference always wins over the manifest value.
        String debugPrefsServer = Preferences.getInstance().getString("Preferences.DEBUG_USE_SERVER", null);
        if (debugPrefsServer != null) {
            server = debugPrefsServer;
            LogWrapper.d("LantetoApplication", "Server is set from debug: " + server);
        } else {
            LogWrapper.d("LantetoApplication", "Server is set from manifest: " + server);
        }
        return server;
    }

    /**
     * Method for installing the multiDex.
     * @param base Context
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs here, before onCreate, so classes in secondary dex files can be loaded from the
        // start.
        MultiDex.install(this);
    }

    /**
     * Getter to Quick Search dagger component.
     * @return Quick search component
     */
    public QuickSearchComponent getQuickSearchComponent() {
        return mQuickSearchComponent;
    }

    /**
     * Get single application component of dagger2
     * @return Application component
     */
    public static ApplicationComponent getComponent() {
        // Built lazily on the first call and the same instance returned afterwards.
        if (mApplicationComponent == null) {
            mApplicationComponent = DaggerApplicationComponent.builder()
                    .appModule(new AppModule(mLantetoApplication))
                    .build();
        }

        return mApplicationComponent;
    }
}
