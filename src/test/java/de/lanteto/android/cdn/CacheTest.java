package de.lanteto.android.cdn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.lanteto.android.run.AppTestBase;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

public class CacheTest extends AppTestBase {

    private static final String CDN = "https://localhost:8443/cdn/";
    /** Last-Modified of the stand-in's generated pictures: 1 January 2024. */
    private static final long SERVER_STAMP = 1704067200000L;
    private static final int MIB = 1024 * 1024;

    private CacheManager mCache;

    @Before
    public void emptyCache() {
        mCache = CacheManager.getInstance();
        mCache.init(app.app);
        // its clean-up of files the table does not list
        app.settle();
    }

    /** A cached picture is served as it is; after a recheck request (app start) only a changed Last-Modified loads it anew. */
    @Test
    public void cacheHitAndRecheck() throws Exception {
        byte[] cached = {1, 2, 3};
        String current = CDN + "_cache-a_mw40h30_.jpg";
        String changed = CDN + "_cache-b_mw40h30_.jpg";
        mCache.add(cached, current, SERVER_STAMP);
        mCache.add(cached, changed, SERVER_STAMP - 60000);
        assertArrayEquals(cached, retrieve(current));

        mCache.resetModificationFlags();
        assertArrayEquals("HEAD: not modified", cached, retrieve(current));
        byte[] loaded = retrieve(changed);
        assertEquals("HEAD: modified, the picture is loaded again", (byte) 0xFF, loaded[0]);
        assertArrayEquals(loaded, mCache.getDataForUrl(changed));
    }

    /** Pictures added in quick succession (within one millisecond) each keep their own data. */
    @Test
    public void picturesAddedAtOnceKeepTheirOwnData() {
        for (byte i = 0; i < 10; i++) {
            mCache.add(new byte[] {i}, CDN + "_burst-" + i + "_mw40h30_.jpg", SERVER_STAMP);
        }
        for (byte i = 0; i < 10; i++) {
            assertArrayEquals(new byte[] {i}, mCache.getDataForUrl(CDN + "_burst-" + i + "_mw40h30_.jpg"));
        }
    }

    /** Over 10 MiB the least recently used picture goes, counting the sizes of what is really kept. */
    @Test
    public void evictionOfTheLeastRecentlyUsed() throws Exception {
        String a = CDN + "_evict-a_mw40h30_.jpg";
        String b = CDN + "_evict-b_mw40h30_.jpg";
        mCache.add(new byte[4 * MIB], b, 1);
        File fileA = mCache.add(new byte[4 * MIB], a, 1);
        mCache.getDataForUrl(b);
        mCache.add(new byte[4 * MIB], CDN + "_evict-c_mw40h30_.jpg", 1);
        assertTrue(mCache.isDataAvailableForUrl(b));
        assertFalse(mCache.isDataAvailableForUrl(a));
        assertFalse(fileA.exists());

        // b was changed on the server: its 4 MiB are replaced by the small new picture
        mCache.resetModificationFlags();
        retrieve(b);
        String d = CDN + "_evict-d_mw40h30_.jpg";
        mCache.add(new byte[5 * MIB], d, 1);
        assertTrue("4 + 5 MiB and a small picture fit", mCache.isDataAvailableForUrl(CDN + "_evict-c_mw40h30_.jpg"));
        assertTrue(mCache.isDataAvailableForUrl(b));
        assertTrue(mCache.isDataAvailableForUrl(d));
    }

    private static byte[] retrieve(String url) throws Exception {
        CompletableFuture<byte[]> result = new CompletableFuture<>();
        ResourceRetrievalManager.getInstance().getResource(url, new ResourceRetrievalManager.ResourceRetrievalManagerListener() {
            @Override
            public void onResourceRetrieved(byte[] data, String filename) {
                result.complete(data);
            }

            @Override
            public void onResourceRetrievalFailure(String resourceUrl) {
                result.completeExceptionally(new IllegalStateException("not retrieved: " + resourceUrl));
            }
        });
        return result.get(20, TimeUnit.SECONDS);
    }
}
