package de.lanteto.android.run;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import de.lanteto.webservice.HostGeocoder;
import de.lanteto.webservice.WebServiceServer;

/**
 * Base of the app's tests: the web service stand-in runs once per JVM; each test starts with a fresh
 * app process, as a device would after a restart (the app's singletons are dropped) and drives it
 * through AppHarness.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppDriver.PHONE, shadows = HostGeocoder.class)
public abstract class AppTestBase {

    private static List<String> sAppClasses;

    protected AppHarness app;

    @Before
    public void freshProcess() throws Exception {
        // here, not in @BeforeClass: Robolectric has put Conscrypt first by now, as in ./run; a server
        // started before that uses the JDK's TLS, whose tables then fail to initialise under Conscrypt
        WebServiceServer.startOnce();
        dropSingletons();
        // the process's local broadcasts: receivers of the last test's activities hear no more
        org.robolectric.util.ReflectionHelpers.setStaticField(android.support.v4.content.LocalBroadcastManager.class, "mInstance", null);
        app = new AppHarness();
    }

    @After
    public void endProcess() {
        app.close();
        // the process ends, and its threads with it: location requests still polling are cancelled
        Object locations = org.robolectric.util.ReflectionHelpers.getStaticField(de.lanteto.android.location.NewLocationHelper.class, "mInstance");
        if (locations != null) {
            for (Object request : new java.util.ArrayList<>((List<?>) org.robolectric.util.ReflectionHelpers.getField(locations, "mLocationRequests"))) {
                if (request != null) {
                    org.robolectric.util.ReflectionHelpers.callInstanceMethod(request, "cancel",
                            org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, -1));
                }
            }
        }
    }

    /**
     * Opens the detail page of an entry as a result list does (DetailActivity with the entry); the
     * entry is the web service's entryDetails answer, read by the app's own query.
     */
    protected android.app.Activity openDetail(String entryId) throws Exception {
        final de.lanteto.android.data.searchresult.SearchResultAbstract[] result = {null};
        final java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        new de.lanteto.android.net.search.StandardSearchQuery(
                new de.lanteto.android.net.detail.EntryDetailsMultipleQueryConfiguration(new String[] {entryId}),
                new de.lanteto.android.net.search.SearchQuery.OnSearchQueryFinishedListener() {
                    public void onSearchQueryFinished(de.lanteto.android.data.searchresult.SearchResultAbstract r) {
                        result[0] = r;
                        done.countDown();
                    }

                    public void onSearchQueryError(String message, int errorType) {
                        done.countDown();
                    }
                }).start();
        done.await(30, java.util.concurrent.TimeUnit.SECONDS);
        android.os.Bundle extras = new android.os.Bundle();
        extras.putParcelable("detailEntry", result[0].getItem(0));
        return app.start(new android.content.Intent(app.app, de.lanteto.android.detail.DetailActivity.class).putExtras(extras));
    }

    /**
     * Ends the app's process and starts a new one on the same device: its files, databases and
     * preferences stay. Launch it again with app.launch().
     */
    protected void restartApp() throws Exception {
        endProcess();
        dropSingletons();
        app = new AppHarness();
    }

    /**
     * Static fields that hold an object of their own class (the app's singletons) and the Dagger
     * component; and the process's caches of the web service token and of the last position fixes.
     */
    static void dropSingletons() throws Exception {
        if (sAppClasses == null) {
            Path root = Paths.get("target/classes");
            try (Stream<Path> files = Files.walk(root.resolve("de/lanteto/android"))) {
                sAppClasses = files.map(p -> root.relativize(p).toString())
                        .filter(n -> n.endsWith(".class"))
                        .map(n -> n.substring(0, n.length() - 6).replace(File.separatorChar, '.'))
                        .collect(Collectors.toList());
            }
        }
        ClassLoader loader = AppTestBase.class.getClassLoader();
        for (String name : sAppClasses) {
            Class<?> cls;
            try {
                cls = Class.forName(name, false, loader);
            } catch (Throwable e) {
                continue;
            }
            for (Field f : cls.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.getType().isPrimitive()
                        && (f.getType() == cls || f.getName().equals("mApplicationComponent")
                            || f.getType() == android.location.Location.class
                            || (f.getName().equals("authToken") && name.endsWith(".net.TelegateWebserviceQuery")))) {
                    f.setAccessible(true);
                    if (!(f.get(null) instanceof android.app.Application)) {
                        f.set(null, null);
                    }
                }
            }
        }
        // the process's local broadcasts: receivers of an earlier test's screens would hear this one's
        Field broadcasts = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
    }
}
