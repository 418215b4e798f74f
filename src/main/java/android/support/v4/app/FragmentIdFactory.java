package android.support.v4.app;

/**
 * Utility class to generate and retrieve a unique fragment id.
 */
public class FragmentIdFactory {

    private static long sCurrentFragmentId = 0;

    /**
     * Synchronized so concurrent callers get distinct IDs; the first is 1.
     */
    public synchronized static long getUniqueFragmentId() {
        return ++sCurrentFragmentId;
    }
}
