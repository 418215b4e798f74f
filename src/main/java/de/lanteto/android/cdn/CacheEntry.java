package de.lanteto.android.cdn;

import java.io.File;
import java.io.Serializable;

/**
 * Cache record for a downloaded URL with its file, data size and last-modified timestamp. The
 * explicit serialVersionUID must stay the same for earlier serialized entries to deserialize.
 */
public class CacheEntry implements Serializable {

    private static final long serialVersionUID = -1186279370824175150L;

    private String mUrl;
    private File mFile;
    private int mDataSize;
    private long mLastModifiedTimestamp;
    /**
     * New entries are flagged for a modification check until setCheckForModification(false). The
     * timestamp has no setter and only comes from the constructor.
     */
    private boolean mCheckForModification = true;

    public CacheEntry(String url, File file, int dataSize, long lastModifiedTimestamp) {
        this.mUrl = url;
        this.mFile = file;
        this.mDataSize = dataSize;
        this.mLastModifiedTimestamp = lastModifiedTimestamp;
    }

    /**
     * Returns the URL of this {@code CacheEntry}.
     * <p>
     * @return
     *         the URL.
     */
    public String getUrl() {
        return this.mUrl;
    }

    /**
     * Sets the URL of this {@code CacheEntry}.
     * <p>
     * @param url
     *            the URL.
     */
    public void setUrl(String url) {
        this.mUrl = url;
    }

    /**
     * Returns the file of this {@code CacheEntry}.
     * <p>
     * @return
     *         the path and file name.
     */
    public File getFile() {
        return this.mFile;
    }

    /**
     * Sets the file of this {@code CacheEntry}.
     * <p>
     * @param file
     *            the path and file name.
     */
    public void setFile(File file) {
        this.mFile = file;
    }

    /**
     * Returns the data size of this {@code CacheEntry}.
     * <p>
     * @return
     *         the size.
     */
    public int getDataSize() {
        return this.mDataSize;
    }

    /**
     * Sets the data size of this {@code CacheEntry}.
     * <p>
     * @param dataSize
     *            the size.
     */
    public void setDataSize(int dataSize) {
        this.mDataSize = dataSize;
    }

    public long getLastModifiedTimestamp() {
        return this.mLastModifiedTimestamp;
    }

    public boolean getCheckForModification() {
        return mCheckForModification;
    }

    public void setCheckForModification(boolean checkForModification) {
        this.mCheckForModification = checkForModification;
    }

}
