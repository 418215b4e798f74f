/*
 * Sends Google Tag Manager data layer events for opened screens and user actions through one
 * lazily created shared instance. Each send method reads the "GoogleAnalyticsTracking" preference,
 * defaulting to true, and does nothing when it is false. Otherwise it fetches the data layer from
 * the application context, reloads the brand suffix from a string resource and pushes an event
 * named by a fixed prefix plus that suffix, carrying the given values. The container holder is
 * only stored and handed back here.
 */
package de.lanteto.android.tracking;

import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import de.lanteto.android.R;
import de.lanteto.android.app.LantetoApplication;
import de.lanteto.android.utils.LogWrapper;
import de.lanteto.android.utils.Preferences;

public class GoogleAnalyticsTracking {

	/**
	 * Created on the first getInstance call and then reused.
	 */
	private static GoogleAnalyticsTracking mInstance;
	/**
	 * Set by determineEventSuffix right before every push rather than once, so each event name
	 * uses the resource value current at that moment.
	 */
	private String mBrandSuffix;

	private ContainerHolder mContainerHolder;

	private GoogleAnalyticsTracking() {

	}

	public static GoogleAnalyticsTracking getInstance() {
		if (mInstance == null) {
			mInstance = new GoogleAnalyticsTracking();
		}
		return mInstance;
	}

	public ContainerHolder getContainerHolder() {
		return mContainerHolder;
	}

	public void setContainerHolder(ContainerHolder containerHolder) {
		this.mContainerHolder = containerHolder;
	}

	// Google Tag Manager:
	public void sendGoogleTagOpenScreenEvent(String screenName) {
		// Logging happens before the preference check here, so screens are logged even when
		// tracking is off.
		LogWrapper.d("GoogleAnalyticsTracking", "screenName: " + screenName);
		if (Preferences.getInstance().getBoolean(
				"GoogleAnalyticsTracking", true)) {
			final DataLayer dataLayer = TagManager
					.getInstance(
							LantetoApplication.getComponent().context()
									.getApplicationContext()).getDataLayer();
			determineEventSuffix();
			// With a suffix of "Brand" the event is named "openScreenBrand"; mapOf takes
			// alternating keys and values.
			dataLayer.pushEvent("openScreen" + mBrandSuffix, DataLayer.mapOf(
					"screenName", screenName));
		}
	}

	public void sendGoogleTagOpenScreenEvent(String screenName,
			String searchTerm, String tradeName) {
		// Like the one-argument variant but adds the search term and trade name to the same
		// openScreen event.
		LogWrapper
				.d("GoogleAnalyticsTracking", "screenName: " + screenName
						+ " searchTerm:" + searchTerm + " tradeName: "
						+ tradeName);

		if (Preferences.getInstance().getBoolean(
				"GoogleAnalyticsTracking", true)) {

			final DataLayer dataLayer = TagManager
					.getInstance(
							LantetoApplication.getComponent().context()
									.getApplicationContext()).getDataLayer();
			determineEventSuffix();
			dataLayer
					.pushEvent("openScreen" + mBrandSuffix, DataLayer.mapOf(
							"screenName", screenName, "tradeName", tradeName,
							"searchTerm", searchTerm));
		}
	}

	public void sendGoogleTagEvent(String screenName, String eventCategory,
			String eventAction) {

		if (Preferences.getInstance().getBoolean(
				"GoogleAnalyticsTracking", true)) {
			// Logged only when tracking is on, unlike the screen events.
			LogWrapper.d("GoogleAnalyticsTracking", "actionPerformed: "
					+ screenName + " eventCategory:" + eventCategory
					+ " eventAction: " + eventAction);

			final DataLayer dataLayer = TagManager
					.getInstance(
							LantetoApplication.getComponent().context()
									.getApplicationContext()).getDataLayer();
			determineEventSuffix();
			dataLayer.pushEvent("actionPerformed" + mBrandSuffix, DataLayer
					.mapOf("eventCategory", eventCategory, "eventAction",
							eventAction, "screenName", screenName));
		}
	}

	public void sendGoogleTagEvent(String screenName, String eventCategory,
			String eventAction, boolean gpsEnabled) {

		if (Preferences.getInstance().getBoolean(
				"GoogleAnalyticsTracking", true)) {
			final DataLayer dataLayer = TagManager
					.getInstance(
							LantetoApplication.getComponent().context()
									.getApplicationContext()).getDataLayer();
			// The flag is sent as the text "true" or "false", not as a boolean value.
			String gpsEnabledString = gpsEnabled ? "true" : "false";
			determineEventSuffix();
			dataLayer
					.pushEvent("actionPerformed" + mBrandSuffix, DataLayer
							.mapOf("eventCategory", eventCategory,
									"eventAction", eventAction, "screenName",
									screenName, "gpsLocation", gpsEnabledString));
		}
	}

	public void sendGoogleTagOpenLocalOfferEvent(String screenName,
			boolean isOfferActive) {
		if (Preferences.getInstance().getBoolean(
				"GoogleAnalyticsTracking", true)) {
			final DataLayer dataLayer = TagManager
					.getInstance(
							LantetoApplication.getComponent().context()
									.getApplicationContext()).getDataLayer();

			// The active flag is sent as the text "true" or "false".
			String isOfferActiveString = isOfferActive ? "true" : "false";
			determineEventSuffix();
			dataLayer.pushEvent("openLocalOffer" + mBrandSuffix, DataLayer
					.mapOf("screenName", screenName, "isActive",
							isOfferActiveString));
		}
	}

	public void sendGoogleTagOpenFavoritesEvent(String screenName,
			int numberFavorites) {
		if (Preferences.getInstance().getBoolean(
				"GoogleAnalyticsTracking", true)) {
			final DataLayer dataLayer = TagManager
					.getInstance(
							LantetoApplication.getComponent().context()
									.getApplicationContext()).getDataLayer();
			determineEventSuffix();
			String numberFavoritesString;
			// Sends a bucket instead of the exact count: 0 gives "0", 7 gives "<10", 10 gives
			// "<50", 99 gives "<100", 150 gives ">=100"; a negative count falls into "<10".
			if (numberFavorites == 0) {
				numberFavoritesString = "0";
			} else if (numberFavorites < 10) {
				numberFavoritesString = "<10";
			} else if (numberFavorites < 50) {
				numberFavoritesString = "<50";
			} else if (numberFavorites < 100) {
				numberFavoritesString = "<100";
			} else {
				numberFavoritesString = ">=100";
			}

			dataLayer.pushEvent("openFavorites" + mBrandSuffix, DataLayer
					.mapOf("screenName", screenName, "favoritesCount",
							numberFavoritesString));
		}
	}

	/**
	 * Reads the suffix through the application context supplied by the application component.
	 */
	private void determineEventSuffix() {
		mBrandSuffix = LantetoApplication.getComponent().context()
				.getApplicationContext()
				.getString(R.string.google_analytics_event_suffix);
	}
}
