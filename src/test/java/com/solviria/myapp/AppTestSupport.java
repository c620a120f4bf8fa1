package com.solviria.myapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowLog;

import stubserver.StubServer;

/**
 * The app's server stand-in, started once and reached through the proxy settings as the app reaches
 * it; waits that let OkHttp's threads answer while the main looper runs; the log.
 */
public final class AppTestSupport {

    private static StubServer server;
    private static int port;

    /** The shared stand-in (current version 3.0.1), with the proxy pointed at it. */
    public static synchronized StubServer startServer() throws Exception {
        if (server == null) {
            server = new StubServer(0, "stubs/data", "3.0.1");
            System.setProperty("http.proxyHost", "127.0.0.1");
            port = server.start();
        }
        proxyTo(port);
        return server;
    }

    public static void proxyTo(int port) {
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** Points the proxy at a closed port: every request fails. */
    public static void offline() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            proxyTo(socket.getLocalPort());
        }
    }

    /** Runs the main looper until the condition holds, for at most 5 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            idle(0);
        }
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
