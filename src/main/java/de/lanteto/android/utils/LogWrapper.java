package de.lanteto.android.utils;

import android.util.Log;

/**
* The <code>LogWrapper</code> class wraps the android api 'Log' class.
* The only reason for creating this class is to enable switching logging on and off for the entire app.
*/
public final class LogWrapper {

	/**
	 * Applies to every method that checks logEnabled. isLoggable and getStackTraceString ignore
	 * this flag.
	 */
	private static boolean mLogEnabled = true;
	
	public static boolean logEnabled() {
		return mLogEnabled;
	}
	
	public static void setLogEnabled(boolean enabled) {
		LogWrapper.mLogEnabled = enabled;
	}
    /**
     * Send a {@link Log.VERBOSE} log message.
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static int v(String tag, String msg) {
    	// Returns 0 without logging when logging is off or msg is null. The other message methods
    	// follow the same rule.
    	return (LogWrapper.logEnabled() == true) &&  (msg != null) ? android.util.Log.v(tag, msg) : 0;
    }

    /**
     * Send a {@link Log.VERBOSE} log message and log the exception.
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     * @param tr An exception to log 
     */
    public static int v(String tag, String msg, Throwable tr) {
    	return (LogWrapper.logEnabled() == true) && (msg != null) ? android.util.Log.v(tag, msg, tr) : 0;
    }

    /**
     * Send a {@link Log.DEBUG} log message.
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static int d(String tag, String msg) {
            
            // Messages are split into chunks of 4000 characters because logcat truncates longer
            // entries. Example: a 9000-character message is logged as characters 0-4000, 4000-8000
            // and 8000-9000.
            if(LogWrapper.logEnabled() == true && msg != null) {
                    StringBuffer sb = new StringBuffer(msg);
                    int last = 0;
                    
                    while (last + 4000 < sb.length()) {
                            android.util.Log.d(tag, sb.substring(last, last + 4000));
                            last += 4000;
                    }
                    
                    // Only the return value of the last chunk is passed back.
                    return android.util.Log.d(tag, sb.substring(last));
            } else {
                    return 0;
            }
    }

    /**
     * Send a {@link Log.DEBUG} log message and log the exception.
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     * @param tr An exception to log 
     */
    public static int d(String tag, String msg, Throwable tr) {
    	return (LogWrapper.logEnabled() == true) && (msg != null) ? android.util.Log.d(tag, msg, tr) : 0;
    }

    /**
     * Send an {@link Log.INFO} log message.
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static int i(String tag, String msg) {
    	return (LogWrapper.logEnabled() == true) && (msg != null) ? android.util.Log.i(tag, msg) : 0;
    }

    /**
     * Send a {@link Log.INFO} log message and log the exception.
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     * @param tr An exception to log 
     */
    public static int i(String tag, String msg, Throwable tr) {
    	return (LogWrapper.logEnabled() == true) && (msg != null) ? android.util.Log.i(tag, msg, tr) : 0;
    }

    /**
     * Send a {@link Log.WARN} log message.
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static int w(String tag, String msg) {
    	return (LogWrapper.logEnabled() == true) && (msg != null) ? android.util.Log.w(tag, msg) : 0;
    }

    /**
     * Send a {@link Log.WARN} log message and log the exception.
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     * @param tr An exception to log 
     */
    public static int w(String tag, String msg, Throwable tr) {
    	// The non-short-circuit & evaluates both sides, which gives the same result here since
    	// neither side has an effect.
    	return ((msg != null) & (LogWrapper.logEnabled() == true)) ? android.util.Log.w(tag, msg, tr) : 0;
    }

    /*
     * Checks to see whether or not a log for the specified tag is loggable at the specified level.
     */
    public static boolean isLoggable(String tag, int level) {
    	return android.util.Log.isLoggable(tag, level);
    }

    /*
     * Send a WARN log message for the given exception.
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param tr An exception to log
     */
    public static int w(String tag, Throwable tr) {
    	// Only the enabled flag is checked, since there is no message argument.
    	return LogWrapper.logEnabled() == true ?  android.util.Log.w(tag, tr) : 0;
    }

    /**
     * Send an {@link Log.ERROR} log message.
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static int e(String tag, String msg) {
    	return (LogWrapper.logEnabled() == true) && (msg != null) ? android.util.Log.e(tag, msg) : 0;
    }

    /**
     * Send a {@link Log.ERROR} log message and log the exception.
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     * @param tr An exception to log 
     */
    public static int e(String tag, String msg, Throwable tr) {
    	return (LogWrapper.logEnabled() == true) && (msg != null) ? android.util.Log.e(tag, msg, tr) : 0;
    }

    public static String getStackTraceString(Throwable tr) {
    	return android.util.Log.getStackTraceString(tr);
    }
}
