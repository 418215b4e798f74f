package de.lanteto.android.cdn;

import de.lanteto.android.utils.LogWrapper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.Vector;

/**
 * <p>
 * Resource retrieval manager.
 * </p>
 * <br />
 * The class is instantiated as singleton. It can be used easily to obtain
 * resources from the network in an asynchronous way.
 */
public class ResourceRetrievalManager implements ResourceQuery.OnResourceQueryFinishedListener {

    /**
     * At most five query threads run at once; further queries wait in mQueryQueue and start in
     * FIFO order as slots free up.
     */
    private static final int MAX_CONNECTIONS = 5;
    private static String LOG_TAG = CacheManager.class.getSimpleName();
    /**
     * A query sits in exactly one of these lists, and getRequestForUrl searches both so that one
     * url is never fetched twice at once.
     */
    private Vector<ResourceQuery> mActiveQueries = new Vector<ResourceQuery>();
    private Vector<ResourceQuery> mQueryQueue = new Vector<ResourceQuery>();
    
    /** Singleton class instance. */
    private static ResourceRetrievalManager instance;

    /**
     * <p>
     * Private constructor.
     * </p>
     */
    private ResourceRetrievalManager() 
    {
    }

    /**
     * <p>
     * Singleton getter.
     * </p>
     * 
     * @return ResourceRetrievalManager instance
     */
    public static ResourceRetrievalManager getInstance()
    {
        if (instance == null) {
            instance = new ResourceRetrievalManager();
        }
        return instance;
    }

    /**
     * <p>
     * Retrieve a resource from the given URL.
     * </p>
     * <br />
     * It first checks, if a local cached resource is available. If a local 
     * resource is available, it will check its currentness by requesting the
     * resources <i>HEAD</i> information and compare it to the locally cached 
     * data.
     * If no local cache data exists, the resource is requested from the network 
     * and it will be added to the cache.
     * The passed resource identifier must uniquely identify the resource. In
     * most cases, the resource identifier will be the URL address of the 
     * resource.
     * 
     * @param resourceIdentifier The unique resource identifier.
     * @param listener The instance, which is called when data have been retrieved.
     */
    public void getResource(String resourceIdentifier, 
                            final ResourceRetrievalManagerListener listener) 
    {
        // There are three paths. Fresh cached data calls back at once on the caller's thread.
        // Cached data that needs a check sends a HEAD request and calls back on that thread. No
        // cached data starts a network fetch. A null identifier does nothing.
        if (resourceIdentifier != null) {
            LogWrapper.d(LOG_TAG, "getResource(): url = " + resourceIdentifier);
            if (CacheManager.getInstance().isDataAvailableForUrl(resourceIdentifier)) {
                LogWrapper.d(LOG_TAG, "getResource(): CacheManager found matching resource" +
                        " for url: " + resourceIdentifier);
                
                // Check only, if the current data should be checked:
                if (!CacheManager.getInstance().mustCurrentnessBeCheckedForUrl(resourceIdentifier)) {
                    LogWrapper.d(LOG_TAG, "getResource(): No need to check for currentness");
                    byte[] data = CacheManager.getInstance().getDataForUrl(resourceIdentifier);
                    if (data != null && listener != null) {
                        listener.onResourceRetrieved(data, resourceIdentifier);
                    }
                    return;
                }
                
                LogWrapper.d(LOG_TAG, "getResource(): Need to check for currentness");
                this.getHeadOfResource(resourceIdentifier, new ResourceHeadRequestFinishedListener() {
                    
                    @Override
                    public void lastModifiedForUrl(String url, long lastModifiedTimestamp)
                    {
                        // A failed HEAD reports 0, which counts as modified and leads to a full
                        // download. The stale entry is already out of the table, and the fetched
                        // data is added as a new entry.
                        if (CacheManager.getInstance().hasFileBeenModified(url, lastModifiedTimestamp)) {
                            LogWrapper.d(LOG_TAG, "getResource(): resource has been modified: " + 
                                    url);
                            requestFromServer(url, listener);
                        } else {
                            LogWrapper.d(LOG_TAG, "getResource(): resource has NOT been modified: "
                                    + url);
                            byte[] data = CacheManager.getInstance().getDataForUrl(url);
                            if (data != null && listener != null) {
                                listener.onResourceRetrieved(data, url);
                            }
                        }
                    }
                });
            } else {
                LogWrapper.d(LOG_TAG, "getResource(): CacheManager DID NOT FIND matching resource" +
                        " for url: " + resourceIdentifier);
                this.requestFromServer(resourceIdentifier, listener);
            }
        }
    }

    /**
     * <p>
     * Request data from server.
     * </p>
     * 
     * @param resourceUrl The resource URL.
     * @param listener Calling listener.
     */
    private synchronized void requestFromServer(final String resourceUrl, final ResourceRetrievalManagerListener listener) 
    {
        ResourceQuery resourceQuery = this.getRequestForUrl(resourceUrl);
        
        // No query for this resource is running or queued yet,
        // so query data from web.
        if (resourceQuery == null) {
            resourceQuery = new ResourceQuery(resourceUrl);
            // The requester is added before start(), so it cannot miss the finish callback.
            resourceQuery.addRequester(listener);
            resourceQuery.setOnResourceQueryListener(this);
            synchronized (this) {
                if (mActiveQueries.size() < MAX_CONNECTIONS) {
                    mActiveQueries.add(resourceQuery);
                    resourceQuery.start();
                } else {
                    // Send resource query to query queue:
                    this.mQueryQueue.add(resourceQuery);
                }
            }
        } else {
            // Another instace is working on fetching the resource,
            // that is why we only add the listener as an additional 
            // callback receiver:
            resourceQuery.addRequester(listener);
        }
    }
    
    private void getHeadOfResource(final String resourceUrl,
            final ResourceHeadRequestFinishedListener listener) {

        new Thread(new Runnable() {

            @Override
            public void run() {
                // The keepAlive property set below applies to the whole process. It turns off
                // connection reuse for every later HttpURLConnection, including those in
                // ResourceQuery.
                long lastModifiedTimestamp = 0;

                // Disable HTTP connection reuse:
                System.setProperty("http.keepAlive", "false");
                
                HttpURLConnection urlConnection = null;

                try {
                    URL url = new URL(resourceUrl);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("HEAD");
                    // HEAD returns no body; opening and closing the stream sends the request and
                    // makes the headers available. An error status throws IOException and leaves
                    // the timestamp at 0.
                    urlConnection.getInputStream().close();
                    lastModifiedTimestamp = urlConnection.getLastModified();
                    LogWrapper.d("ResourceRetrievalManager",
                            "getHeadOfResource(): lastModifiedTimestamp = " + lastModifiedTimestamp);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                    // Called from finally, so the listener always gets an answer, on this thread,
                    // even after a failure.
                    listener.lastModifiedForUrl(resourceUrl, lastModifiedTimestamp);
                }
            }
        }).start();

    }

    /**
     * <p>
     * Removes the given listener from receiving asynchron data from any
     * open request.
     * </p>
     * 
     * @param listener Listener to remove from all requests.
     */
    public synchronized void removeRequester(ResourceRetrievalManagerListener listener)
    {
        // This only stops callbacks. The query keeps running, and its result is still cached.
        Iterator<ResourceQuery> queryIterator = this.mActiveQueries.iterator();
        while (queryIterator.hasNext()) {
            ResourceQuery resourceQuery = queryIterator.next();
            resourceQuery.removeRequester(listener);
        }
        queryIterator = this.mQueryQueue.iterator();
        while (queryIterator.hasNext()) {
            ResourceQuery resourceQuery = queryIterator.next();
            resourceQuery.removeRequester(listener);
        }
    }
    
    /**
     * <p>
     * Get the active or queued request for the given URL, if existing.
     * </p>
     * 
     * @param url
     *            The URL to check.
     * @return Either the request for given URL or NULL.
     */
    private synchronized ResourceQuery getRequestForUrl(String url)
    {
        // First, check all active queries, if there is a query processing for the given URL:
        Iterator<ResourceQuery> queryIterator = this.mActiveQueries.iterator();
        while (queryIterator.hasNext()) {
            ResourceQuery resourceQuery = queryIterator.next();
            LogWrapper.d(LOG_TAG,"active query url: "+resourceQuery.getUrl());
            // Every queued query holds a non-null url, because requestFromServer passes on the url
            // it was given.
            if (resourceQuery.getUrl().equals(url)) {
                return resourceQuery;
            }
        }
        // Second, check all queued queries, if there is a query queued for the given URL:
        queryIterator = this.mQueryQueue.iterator();
        while (queryIterator.hasNext()) {
            ResourceQuery resourceQuery = queryIterator.next();
            if (resourceQuery.getUrl().equals(url)) {
                return resourceQuery;
            }
        }
        return null;
    }
    
    /**
     * <p>
     * Start a resource query, if the maximum number of parallel queries is not exceeded.
     * </p>
     */
    private synchronized void startQueuedQuery()
    {
        // Move queued queries to active list, if it does not exceed the maximum number for parallel retrievals: 
        while (this.mQueryQueue.size() > 0 && mActiveQueries.size() < MAX_CONNECTIONS) {
            ResourceQuery resourceQuery = mQueryQueue.firstElement();
            this.mActiveQueries.add(resourceQuery);
            this.mQueryQueue.removeElementAt(0);
            resourceQuery.start();
        }
    }
    
    /**
     * <p>
     * Wraps up a resource query and removes it from the active queries
     * queue.
     * </p>
     * 
     * @param query
     *            The query to wrap up.
     */
    private synchronized void wrapUpQuery(ResourceQuery query)
    {
        // This frees a slot and starts queued queries. It runs on the worker thread before the
        // callbacks, so no requester can join a query that is already notifying.
        this.mActiveQueries.remove(query);
        this.startQueuedQuery();
    }

    @Override
    public void onResourceQueryFinished(ResourceQuery query, 
            byte[] response, long lastModifiedTimestamp)
    {
        // Data is cached before listeners are notified. If the cache is not initialized, add()
        // returns null, but listeners still receive the data.
        CacheManager.getInstance().add(response, query.getUrl(), lastModifiedTimestamp);
        this.wrapUpQuery(query);
        Iterator<ResourceRetrievalManagerListener> requesterIterator = query.getRequesters().iterator();
        while (requesterIterator.hasNext()) {
            requesterIterator.next().onResourceRetrieved(response, query.getUrl());
        }
    }
    
    /**
     * <p>
     * Listener for callback method after resource query is finished.
     * </p>
     */
    public static interface ResourceRetrievalManagerListener {
        /**
         * <p>
         * Callback method called after resource has been received.
         * </p>
         * 
         * @param data
         *            The requested data.
         * @param resourceUrl
         *            The URL of the requested resource.
         */
        void onResourceRetrieved(byte[] data, String resourceUrl);
        
        /**
         * <p>
         * Callback method which is called when resource retrieval has
         * failed.
         * </p>
         * 
         * @param resourceUrl The url of the resource which could not be retrieved.
         */
        void onResourceRetrievalFailure(String resourceUrl);
    }

    @Override
    public void onResourceQueryError(ResourceQuery query) 
    {
        // On failure nothing is cached; the slot is freed, and every requester is told.
        this.wrapUpQuery(query);
        Iterator<ResourceRetrievalManagerListener> requesterIterator = query.getRequesters().iterator();
        while (requesterIterator.hasNext()) {
            requesterIterator.next().onResourceRetrievalFailure(query.getUrl());
        }
    }
    
    /**
     * <p>
     * Listener for callback method after the HEAD request is finished.
     * </p>
     */
    public static interface ResourceHeadRequestFinishedListener {

        /**
         * <p>
         * Callback which provides the last modified Timestamp of the requested url..
         * </p>
         * 
         * @param url The url for which the last modified Timestamp has been requested.
         * @param lastModifiedTimestamp
         *            The last modified Timestamp.
         */
        void lastModifiedForUrl(String url, long lastModifiedTimestamp);
    }
}
