package de.lanteto.android.cdn;

import android.content.Context;

import de.lanteto.android.utils.LogWrapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Iterator;
import java.util.Vector;

/**
 * <p>
 * Web cache manager.
 * </p>
 * <br />
 * The class is instantiated as singleton.
 */
public class CacheManager {

    private static String LOG_TAG = CacheManager.class.getSimpleName();
    private static final String CACHE_SUB_DIR = "WebCache";
    private static final String ENTRIES_FILENAME = "WebCacheEntries";
    private static final String DEFAULT_PATH_EXTENSION = "wcf";
    
    /** Singleton class instance. */
    private static CacheManager instance = null;
    /** List of cache entries. */
    private Vector<CacheEntry> mEntries = null;
    /** Current cache size in byte. */
    private int mCacheSize = 0;
    /** The directory which contains the actual cached files. */
    private File mCacheDir = null;
    
    /**
     * <p>
     * Private constructor.
     * </p>
     * <p>
     * Initialization is done in a separate method.
     * </p>
     */
    private CacheManager()
    {
        // Initialization is done in init() method.
    }
    
    /**
     * <p>
     * Singleton getter.
     * </p>
     * 
     * @return CacheManager instance
     */
    public static CacheManager getInstance()
    {
        if (CacheManager.instance == null) {
            CacheManager.instance = new CacheManager();
        }
        
        return CacheManager.instance;
    }
    
    /**
     * <p>
     * Initialize the cache manager.
     * </p>
     * 
     * @param context A context required to access the cache folder. 
     */
    public void init(Context context) 
    {
        // mkdir creates only this last folder, and its result is not checked; if creation fails,
        // the later writes in add() fail and return null.
        this.mCacheDir = new File(context.getCacheDir().getPath() + File.separator + CACHE_SUB_DIR);
        if (!mCacheDir.exists()) {
            mCacheDir.mkdir();
        }
        
        // load() must run after mCacheDir is set, because the cleanup it starts lists the files in
        // mCacheDir.
        this.load(context);    
    }
    
    /**
     * <p>
     * Saves the entry table to the flash memory.
     * </p>
     * 
     * @param context An application context.
     */
    public void save(Context context) 
    {
        // Before init() there is no table, so nothing is written and an earlier index file stays
        // as it was.
        if (mEntries != null) {
            try {
                // The index goes to the app's private files area under a fixed name, not into the
                // cache folder; MODE_PRIVATE replaces the previous file.
                FileOutputStream fos = context.openFileOutput(ENTRIES_FILENAME, Context.MODE_PRIVATE);
                try {
                    ObjectOutputStream os = new ObjectOutputStream(fos);
                    os.writeObject(mEntries);
                    os.close();
                } finally {
                    fos.close();
                }
            } catch (Exception ex) {
                LogWrapper.e(LOG_TAG, "Failed to save index table: " + ex.toString());
            }
        }
    }
    
    /**
     * <p>
     * Loads the entry table from the flash memory.
     * </p>
     * 
     * @param context An application context.
     */
    private void load(Context context)
    {
        // Only the first call loads; later init() calls keep the in-memory table and don't rescan
        // the folder.
        if (mEntries == null) {
            try {
                FileInputStream fis = context.openFileInput(ENTRIES_FILENAME);
                try {
                    ObjectInputStream is = new ObjectInputStream(fis);
                    mEntries = (Vector<CacheEntry>) is.readObject();
                    is.close();
                } finally {
                    fis.close();
                }
            } catch (Exception ex) {
                // Any failure, such as no file on first run or a file that no longer deserializes,
                // starts an empty table; the files it listed then become orphans for
                // removeLostFiles.
                LogWrapper.e(LOG_TAG, "Failed to load index table: " + ex.toString());
                mEntries = new Vector<CacheEntry>();
            }
            // The total size is not stored but summed from the entries; for example, entries of
            // 100, 250 and 4096 bytes give 4446.
            mCacheSize = 0;
            Iterator<CacheEntry> cacheEntryIterator = mEntries.iterator();
            while (cacheEntryIterator.hasNext()) {
                CacheEntry entry = cacheEntryIterator.next();
                this.mCacheSize += entry.getDataSize();
            }
            
            // Remove files from folder which are not listed in entry table:
            this.removeLostFiles();
        }
    }
    
    /**
     * <p>
     * Retrieve data from the cache for a given URL. Method returns NULL, if
     * no data is available in the cache.
     * </p>
     * 
     * @param url Data identifier.
     * @return Web cache data or NULL.
     */
    public synchronized byte[] getDataForUrl(String url)
    {
        // The table is kept most recently used first, and ensureCacheSize evicts from the end. A
        // hit moves the entry to the front. A read failure drops the entry and returns null, so
        // the caller sees a miss. A null url throws NullPointerException at the equals call.
        byte[] data = null;
        
        if (mEntries != null) {
            
            Iterator<CacheEntry> cacheEntryIterator = mEntries.iterator();
            while (cacheEntryIterator.hasNext()) {
                CacheEntry entry = cacheEntryIterator.next();
                if (url.equals(entry.getUrl())) {
                    data = this.readDataFromFile(entry.getFile());
                    if (data == null) {
                        // Remove cache file entry, because file was not readable.
                        this.mCacheSize -= entry.getDataSize();
                        cacheEntryIterator.remove();
                        break;
                    }
                    
                    // Move the entry to the front of the list, so it
                    // counts as the most recently used one.
                    cacheEntryIterator.remove();
                    mEntries.insertElementAt(entry, 0);
                    
                    break;
                }
            }
        }
        
        return data;
    }
    
    /**
     * <p>
     * Returns true, if the resource located at the given URL has been
     * modified after the specified time stamp.
     * </p>
     * 
     * @param url
     *            The resource URL.
     * @param lastModifiedTimestamp
     *            The last modified time stamp
     * @return Resource has been modified
     */
    public synchronized boolean hasFileBeenModified(String url, long lastModifiedTimestamp)
    {    
        // A zero timestamp on either side (header missing or HEAD failed) counts as modified, and
        // so does a url with no entry. A modified entry leaves the table at once, so later lookups
        // miss. Its file stays on disk until removeLostFiles runs at the next load.
        if (mEntries != null) {
            
            Iterator<CacheEntry> cacheEntryIterator = mEntries.iterator();
            while (cacheEntryIterator.hasNext()) {
                CacheEntry entry = cacheEntryIterator.next();
                if (url.equals(entry.getUrl())) {
                    LogWrapper.d("CacheManager", "cached resource last modified = " +
                    entry.getLastModifiedTimestamp() + 
                    " remote resource last modified = " + 
                    lastModifiedTimestamp);
                    
                    // The flag is cleared before comparing, so a kept entry is served without
                    // another HEAD request until resetModificationFlags runs.
                    entry.setCheckForModification(false);
                    if (entry.getLastModifiedTimestamp() == 0 || 
                        lastModifiedTimestamp == 0 ||
                        (entry.getLastModifiedTimestamp() != lastModifiedTimestamp)) {
                        this.mCacheSize -= entry.getDataSize();
                        cacheEntryIterator.remove();
                        return true;
                    } else {
                        return false;
                    }
                }              
            }
        }
        
        return true;
    }
    
    /**
     * <p>
     * Reset the modification check flags, so that every resource will be
     * checked for modifications the next time it will be requested.
     * </p>
     * 
     */
    public synchronized void resetModificationFlags() 
    {
        // Once every entry is flagged, getResource sends a HEAD request before it serves any of
        // them.
        Iterator<CacheEntry> cacheEntryIterator = mEntries.iterator();
        while (cacheEntryIterator.hasNext()) {
            cacheEntryIterator.next().setCheckForModification(true);
        }
    }
    
    /**
     * <p>
     * Check the availablility of cached data for a given URL.
     * </p>
     * 
     * @param url Data identifier.
     * @return Whether a cached file exists for the requested resource.
     */
    public synchronized boolean isDataAvailableForUrl(String url) 
    {    
        if (mEntries != null) {
            
            Iterator<CacheEntry> cacheEntryIterator = mEntries.iterator();
            while (cacheEntryIterator.hasNext()) {
                CacheEntry entry = cacheEntryIterator.next();
                if (url.equals(entry.getUrl())) {
                    // The file is checked as well as the table, because the system can empty the
                    // cache folder without the table noticing.
                    return entry.getFile().exists();
                }              
            }
        }
        
        return false;
    }
        
    
    /**
     * <p>
     * Adds data into the web cache.
     * </p>
     * 
     * @param data Data to store.
     * @param url Unique data identifier - url.
     * @param lastModifiedTimestamp The data last modified tiemstamp.
     * @return NULL or a file handle to the written resource.
     */
    public synchronized File add(byte[] data, String url, long lastModifiedTimestamp)
    {
        // Before init() nothing is stored and null is returned.
        if (mEntries == null || mCacheDir == null) {
            return null;
        }
        
        // Create file name depending on time stamp and 
        // depending on file type extension:
        long milliSeconds = 0;
        String pathExtension = null;
        milliSeconds = System.currentTimeMillis();
        int indexOfExtension = url.lastIndexOf(".");
        if (indexOfExtension > 0 && indexOfExtension > url.lastIndexOf("/")) {
            pathExtension = url.substring(indexOfExtension);
        } else {
            pathExtension = DEFAULT_PATH_EXTENSION;
        }
        String filename = milliSeconds + pathExtension;
        
        int dataSize = data.length;
        File file = new File(mCacheDir, filename);
        while (file.exists()) {
            milliSeconds++;
            file = new File(mCacheDir, milliSeconds + pathExtension);
        }
        
        // An entry is counted and listed only after its file is fully written. It goes to the
        // front as the newest, and then older entries may be evicted. An earlier entry for the
        // same url stays in the table, but lookups reach the new one first.
        if (this.writeData(data, file)) {
            this.mCacheSize += dataSize;
            CacheEntry entry = new CacheEntry(url, file, dataSize, lastModifiedTimestamp);
            mEntries.insertElementAt(entry, 0);
            this.ensureCacheSize();
            
            return file;
        }
        
        return null;
    }
    
    /**
     * This runs on its own thread and deletes every file in the cache folder that no entry refers
     * to. File equality compares paths, so entry files must be built from this same mCacheDir
     * path.
     */
    private void removeLostFiles() 
    {
        // Execute cleanup in a separate thread:
        Thread thread = new Thread() {
            
            public void run() 
            {
                synchronized (CacheManager.this) {
                    Vector<File> entryFiles = new Vector<File>();
                    Iterator<CacheEntry> cacheEntryIterator = mEntries.iterator();
                    while (cacheEntryIterator.hasNext()) {
                        CacheEntry entry = cacheEntryIterator.next();
                        entryFiles.add(entry.getFile());
                    }
                    
                    File[] cachedFiles = mCacheDir.listFiles();
                    // listFiles returns null when the folder is missing or is not a directory.
                    if (cachedFiles != null) {
                        for (File file : cachedFiles) {
                            if (!entryFiles.contains(file)) {
                                file.delete();
                            }
                        }
                    }
                }
            }
        };
        
        thread.start();
    }
    
    /**
     * <p>
     * Removes all entries and all related files which exceed 
     * a predefined entry count or size.
     * </p>
     */
    private void ensureCacheSize()
    {
        // Entries are evicted from the end (least recently used) until at most 1000 entries and 10
        // MiB (10485760 bytes) remain. The last remaining entry is never evicted, so a single item
        // over 10 MiB stays cached.
        final int MAX_ITEM_COUNT = 1000;
        final int MAX_SIZE = 10*1024*1024; // 10 MByte
        
        while (mEntries.size() > 1 && 
               (mEntries.size() > MAX_ITEM_COUNT || mCacheSize > MAX_SIZE))
        {    
            // Get the least recently used entry:
            CacheEntry removeEntry = this.mEntries.lastElement();
            
            // Decrement storage size:
            this.mCacheSize -= removeEntry.getDataSize();
            
            // Delete file:
            removeEntry.getFile().delete();
            
            // Remove entry; with a single entry left, reset mCacheSize
            // to the size of that entry.
            this.mEntries.removeElementAt(this.mEntries.size() - 1);
            if (this.mEntries.size() == 1) {
                this.mCacheSize = this.mEntries.firstElement().getDataSize();
            }
        }
    }
    
    /**
     * <p>
     * Writes data to a file.
     * </p>
     * 
     * @param data Data to write.
     * @param file File to write.
     * @return Operation successful or not.
     */
    private boolean writeData(byte[] data, File file)
    {
        // When writing fails, false keeps the file out of the table; a partly written file is
        // deleted by removeLostFiles at the next load.
        boolean result = true;
        
        try {
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(data);
            } finally {
                fos.close();
            }
            LogWrapper.d(LOG_TAG, "Data written to file: " + file.getAbsolutePath());
        } catch (IOException e) {
            LogWrapper.e(LOG_TAG, "Failed to write data to file: " + file.getAbsolutePath() + "\nError: " + e.toString());
            result = false;
        }
        
        return result;
    }
    
    /**
     * <p>
     * Reads data from a file.
     * </p>
     * 
     * @param file File to read.
     * @return Data or NULL if the referenced file could not be read.
     */
    private byte[] readDataFromFile(File file)
    {
        // The whole file is read into memory in 4 KiB chunks. Any IOException, including a missing
        // file, gives null rather than partial data.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            final int BUFFER_SIZE = 4096;
            byte data[] = new byte[BUFFER_SIZE];
            int numberBytesRead = 0;
            while( (numberBytesRead = in.read(data, 0, BUFFER_SIZE)) != -1) {
                baos.write(data, 0, numberBytesRead);
            }
            
            return baos.toByteArray();
         
        } catch (IOException e) {
            return null;
        } finally {
            try {
                if (in != null) in.close();
                baos.close();
            } catch (IOException e) {
                // do nothing
            }
        }
    }
    
    /**
     * <p>
     * Returns true, if the current currentness of the given entry must be checked.
     * </p>
     * 
     * @param url
     *            The resource URL.
     * @return Must current be checked?
     */
    public synchronized boolean mustCurrentnessBeCheckedForUrl(String url)
    {
        // An unknown url gives false, which is why getResource checks isDataAvailableForUrl first.
        if (this.mEntries != null) {
            Iterator<CacheEntry> cacheEntriesInterator = this.mEntries.iterator();
            while (cacheEntriesInterator.hasNext()) {
                CacheEntry cacheEntry = cacheEntriesInterator.next();
                if (url.equals(cacheEntry.getUrl())) {
                    return cacheEntry.getCheckForModification();
                }
            }
        }
        
        return false;
    }
}
