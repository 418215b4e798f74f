package de.lanteto.android.cdn;

import de.lanteto.android.cdn.ResourceRetrievalManager.ResourceRetrievalManagerListener;
import de.lanteto.android.utils.LogWrapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

/**
 * <p>
 * A Thread class to retrieve data from a given url.
 * </p>
 * <br />
 * The idea is to start the query and thus the connectivity process
 * in a separate thread, so that the calling thread, which might be
 * the UI thread, is not blocked. When the requested data have been 
 * received, a callback method in the listener instance is called.
 */
public class ResourceQuery extends Thread {
	
	private volatile boolean mCancelled;
	private String mUrl;
	private static final String LOG_TAG = ResourceQuery.class.getSimpleName();
	private Vector<ResourceRetrievalManagerListener> mRequesters;
	private OnResourceQueryFinishedListener mOnResourceQueryListener;
	
	public ResourceQuery(String url){
		mUrl = url;
		mCancelled = false;	
		mRequesters = new Vector<ResourceRetrievalManagerListener>();
		mOnResourceQueryListener = null;
	}

	public void setOnResourceQueryListener(OnResourceQueryFinishedListener onResourceQueryListener) {
		this.mOnResourceQueryListener = onResourceQueryListener;
	}
	
	/**
	 * Null and duplicate requesters are ignored, so each requester gets at most one callback per
	 * query.
	 */
	public void addRequester(ResourceRetrievalManagerListener requester) {
	    if (requester != null) {
	        if (!this.mRequesters.contains(requester)) {
	            this.mRequesters.add(requester);
	        }
	    }
	}
	
	public void removeRequester(ResourceRetrievalManagerListener requester) {
        this.mRequesters.remove(requester);
    }
	
	/**
	 * This returns the live list, not a copy, so removeRequester calls change what the callbacks
	 * iterate.
	 */
	public Vector<ResourceRetrievalManagerListener> getRequesters() {
        return this.mRequesters;
    }
	
	public String getUrl() {
		return mUrl;
	}
	
	public void setUrl(String url) {
		this.mUrl = url;
	}
	
	/**
	 * interrupt() does not unblock a socket read. The flag is checked between chunks, and once it
	 * is set run() sends no final callback.
	 */
	public void cancelQuery()
	{
		interrupt();
		mCancelled = true;
	}
	
	public void run() {	
	    byte[] response = null;
		long lastModifiedTimestamp = 0;	

		// Get URL connection:
		HttpURLConnection connection = null;
		if (mUrl != null) {
			
			LogWrapper.d(LOG_TAG, "query url: " + mUrl);
			try {
				URL url = new URL(mUrl);
		        connection = (HttpURLConnection) url.openConnection();
		        // Connect and read timeouts are both set.
		        connection.setConnectTimeout(30000);
		        connection.setReadTimeout(30000);
		        
			} catch (Exception e) {
				// catch any exception, because creating the URL or 
				// opening the connection may fail.
			}
		
	        if (connection != null) {
	        	
	        	// Reading a header field already connects and sends the request, so connect()
	        	// below does nothing. The value is 0 when the header is missing.
	        	lastModifiedTimestamp = connection.getLastModified();
	        	LogWrapper.d("ResourceQuery", "run(): lastModifiedTimestamp = " + lastModifiedTimestamp);
	        	
		        // Read requested data from input stream:
		        InputStream in = null;
		        ByteArrayOutputStream baos = new ByteArrayOutputStream();
		        try {
		        	connection.connect();
		        	int responseCode = connection.getResponseCode();
		        	// Any status other than 200 leaves response null, so the final block reports
		        	// it as an error.
		        	if (responseCode == HttpURLConnection.HTTP_OK){	        		
			            in = connection.getInputStream();
			            
			            final int BUFFER_SIZE = 4096;
			            byte data[] = new byte[BUFFER_SIZE];
			            int numberBytesRead = 0;
			            // The cancel flag is checked before each 4 KiB read, so a cancelled query
			            // may stop with partial data.
			            while( !mCancelled && (numberBytesRead = in.read(data, 0, BUFFER_SIZE)) != -1) {
			                baos.write(data, 0, numberBytesRead);
			            }
                        
                        response = baos.toByteArray();
		        	}
		        } catch (IOException e) {
		        	// The error is reported once by the final callback below.
		        	LogWrapper.d(LOG_TAG, "run(): read failed: " + e);
		        } finally {
		            try {
		                if (in != null) in.close();
		                baos.close();
		                connection.disconnect();
		            } catch (Exception e) {
		                LogWrapper.d(LOG_TAG, "run(): close failed: " + e);
		            }
		        }
	        }
		}
		
		// All callbacks run on this worker thread, not on the caller's thread.
		if ((!mCancelled) && (mOnResourceQueryListener != null)) {
			if (response != null) {
			    mOnResourceQueryListener.onResourceQueryFinished(this, response, lastModifiedTimestamp);
			} else {
                mOnResourceQueryListener.onResourceQueryError(this);    
            }
		}
	}
	
	/**
	 * <p>
	 * Listener for callback method after resource query is finished.
	 * </p>
	 */
	public static interface OnResourceQueryFinishedListener {
		/**
		 * <p>
		 * Callback method called after resource has been received.
		 * </p>
		 * 
		 * @param query
		 *            The query which has been finished.
		 * @param response
		 *            Response data.
		 * @param lastModifiedTimestamp
		 *            The last modification timestamo of the requested resource.
		 */
		void onResourceQueryFinished(ResourceQuery query, byte[] response, long lastModifiedTimestamp);
		/**
         * <p>
         * Callback method called if error was encountered while retrieving the resource.
         * </p>
         * 
         * @param query
         *            The query which has been finished.
         */
		void onResourceQueryError(ResourceQuery query);
	}
}
