package com.solviria.myapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * The app's server stand-in, started once per test JVM and reached through the proxy settings, as
 * the app reaches it; and a wait that lets OkHttp's threads answer while the main looper runs.
 */
public final class AppTestSupport {

    public static StubServer server;

    public static synchronized StubServer startServer() throws Exception {
        if (server == null) {
            server = new StubServer(0, "stubs/data", "3.0.1");
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.start()));
        }
        return server;
    }

    /** Runs the main looper until the condition holds, for at most 5 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
