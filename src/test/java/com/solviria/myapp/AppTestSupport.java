/*
 * Test helpers shared across classes. They start one stub server, reached by pointing the JVM's
 * HTTP proxy properties at it, which OkHttp follows. They also install a fake WeChat package with
 * its settings provider, and offer proxy targets that refuse or stall requests. Waits run the main
 * looper so callbacks posted from OkHttp threads execute, and log searches read Robolectric's
 * captured log.
 */
package com.solviria.myapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import stubserver.StubServer;
import wechat.WeChatSettingsProvider;

/**
 * The app's server stand-in, started once and reached through the proxy settings as the app reaches
 * it; the WeChat app stand-in; waits that let OkHttp's threads answer while the main looper runs;
 * the log.
 */
public final class AppTestSupport {

    private static StubServer server;
    /**
     * Remembered so later startServer calls can point the proxy back at the stub after offline or
     * stalled moved it.
     */
    private static int port;

    /** The shared stand-in (current version 3.0.1), with the proxy pointed at it. */
    public static synchronized StubServer startServer() throws Exception {
        if (server == null) {
            // Created only once per JVM; the stub serves data from stubs/data and reports 3.0.1 as
            // the current version.
            server = new StubServer(0, "stubs/data", "3.0.1");
            // The host is set once; only the port changes, which is how offline and stalled
            // redirect every request.
            System.setProperty("http.proxyHost", "127.0.0.1");
            port = server.start();
        }
        // Runs on every call, not just the first, so a test can restore the server after
        // offline().
        proxyTo(port);
        return server;
    }

    public static void proxyTo(int port) {
        // Read by the default ProxySelector when a connection is opened, so the change takes
        // effect for the next request.
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /**
     * Gives the phone WeChat: the package com.tencent.mm with the signature that the WeChat SDK checks,
     * and its settings provider. The SDK's requests then arrive as started activities.
     */
    public static void installWeChat() throws Exception {
        // Reads the SDK's private static signature constant by reflection, so the fake package
        // always carries the exact value the SDK compares against.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
                .getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature((String) signature.get(null))};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        // Registered under the authority the SDK queries for WeChat's settings; without it, the
        // SDK's checks that WeChat is present would fail.
        Robolectric.buildContentProvider(WeChatSettingsProvider.class).create("com.tencent.mm.sdk.plugin.provider");
    }

    /** The share request that WeChat receives next, as the WeChat SDK starts WeChat with it. */
    public static SendMessageToWX.Req weChatRequest() throws Exception {
        final ShadowApplication phone = shadowOf(RuntimeEnvironment.getApplication());
        // Waits up to 5 s, since the SDK may start WeChat from a callback that only runs once the
        // looper is idled.
        waitFor(() -> phone.peekNextStartedActivity() != null);
        Intent intent = phone.getNextStartedActivity();
        if (!"com.tencent.mm".equals(intent.getComponent().getPackageName())) {
            throw new AssertionError("not sent to WeChat: " + intent);
        }
        SendMessageToWX.Req request = new SendMessageToWX.Req();
        // Rebuilds the request from the intent extras the same way WeChat would read them, so
        // tests can inspect its fields.
        request.fromBundle(intent.getExtras());
        return request;
    }

    /** Points the proxy at a closed port: every request fails. */
    public static void offline() throws Exception {
        // The ephemeral socket only reserves a free port; closing it right away leaves nothing
        // listening, so connections are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            proxyTo(socket.getLocalPort());
        }
    }

    /** Points the proxy at a server that takes requests and answers none; once closed, they fail. */
    public static ServerSocket stalled() throws Exception {
        // The open socket accepts connections into its backlog but never reads or replies, so
        // requests hang until the caller closes it.
        ServerSocket socket = new ServerSocket(0);
        proxyTo(socket.getLocalPort());
        return socket;
    }

    /** The exceptions that no thread catches from now on: on the phone, each crashes the app. */
    public static List<Throwable> crashes() {
        List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();
        // Replaces the JVM-wide default handler, and it stays in place after the test ends.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        return crashes;
    }

    /** Runs the main looper until the condition holds, for at most 5 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        // The condition is checked before any idling, so one that already holds returns at once;
        // otherwise it polls every 20 ms against a wall-clock deadline.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            // idle(0) runs only tasks already due, giving work that network threads posted a
            // chance to run without moving the clock.
            idle(0);
        }
    }

    public static void idle(long millis) {
        // Advances the looper's fake clock by millis, running every task whose delay falls in that
        // window; SystemClock moves with it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Matches a substring of the message only, whatever the tag or level.
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
