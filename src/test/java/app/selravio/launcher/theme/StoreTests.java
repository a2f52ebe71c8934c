package app.selravio.launcher.theme;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;
import unnamed.ServerRedirect;

/**
 * Test support for the theme and wallpaper store: one stub server on loopback for the test JVM,
 * the URL setting pointed at it, waiting for answers that come from other threads, and forgetting
 * the singletons an earlier test's application left behind. The other areas' tests start their
 * own stub server here too.
 */
public final class StoreTests {

    private static StubServer sServer;

    private StoreTests() {
    }

    public static synchronized StubServer server() throws Exception {
        if (sServer == null) {
            sServer = new StubServer(new File("stubs/data")).start();
        }
        return sServer;
    }

    /** Points the app at the stub server (what the start command does too). */
    public static void redirect(Application app) throws Exception {
        ServerRedirect.install(app);
        ServerRedirect.setBase(app, server().baseUrl());
    }

    /** Starts a stub server on loopback for one test (the test stops it) and points the app at it. */
    public static StubServer startServer(Context context) throws IOException {
        StubServer server = new StubServer(new File("stubs/data")).start();
        ServerRedirect.install(context);
        ServerRedirect.setBase(context, server.baseUrl());
        return server;
    }

    /** Runs the main looper (and its clock) until the condition holds or 20 s pass. */
    public static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting: " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /**
     * Waits for a start of the service and gives the last one (LauncherApp starts its own
     * services first: this looks among all started ones).
     */
    public static Intent waitForService(final Application app, final Class<?> service) throws Exception {
        final Intent[] started = new Intent[1];
        waitUntil(service.getSimpleName() + " started", () -> {
            for (Intent next : shadowOf(app).getAllStartedServices()) {
                if (next.getComponent() != null && service.getName().equals(next.getComponent().getClassName())) {
                    started[0] = next;
                }
            }
            return started[0] != null;
        });
        return started[0];
    }

    /** Runs the main looper (and its clock) for about ms of real time. */
    public static void runFor(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** Forgets singletons holding an earlier test's application. */
    public static void resetSingletons(Object[][] classAndField) {
        for (Object[] entry : classAndField) {
            ReflectionHelpers.setStaticField((Class<?>) entry[0], (String) entry[1], null);
        }
    }
}
