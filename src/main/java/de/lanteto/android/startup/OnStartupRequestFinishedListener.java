package de.lanteto.android.startup;

/**
 * Callback for code that waits on the startup request; it receives no payload.
 */
public interface OnStartupRequestFinishedListener {

	/**
	 * called, if the intern startup request is finished successfully
	 */
	public void startupRequestFinished();

}
