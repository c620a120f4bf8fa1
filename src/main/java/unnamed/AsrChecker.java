/*
 * Starts a new thread on each check call that tests for the recording permission, for a connection
 * unless offline use is allowed, and for a language parameter. The thread stores the result text
 * under the checker's lock, then posts message what=100 with the checker as obj. Because the write
 * comes before the post and getMessage takes the same lock, the receiving handler reads the
 * finished text.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import java.util.Map;

/**
 * Checks in the background what speech recognition needs, then sends what=100 with itself as obj
 * to the handler; getMessage() tells what it found.
 */
public class AsrChecker {

    private final Context context;
    private final Handler handler;
    private final boolean enableOffline;
    /**
     * Empty until the first check finishes; each later check overwrites it.
     */
    private String message = "";

    /**
     * @param enableOffline true when recognition may run offline, so no network is needed
     */
    public AsrChecker(Context context, Handler handler, boolean enableOffline) {
        this.context = context;
        this.handler = handler;
        this.enableOffline = enableOffline;
    }

    public void check(final Map<String, Object> params) {
        new Thread() {
            public void run() {
                String found = findProblems(params);
                synchronized (AsrChecker.this) {
                    message = found;
                }
                // If checks overlap, a handler may read a newer run's text than the one that sent
                // this message.
                handler.obtainMessage(100, AsrChecker.this).sendToTarget();
            }
        }.start();
    }

    /**
     * Collects every failed requirement, each ending in "; ", so no permission and no language
     * gives "RECORD_AUDIO not granted; no language; ".
     */
    private String findProblems(Map<String, Object> params) {
        StringBuilder problems = new StringBuilder();
        if (context.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            problems.append("RECORD_AUDIO not granted; ");
        }
        if (!enableOffline) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
            if (network == null || !network.isConnected()) {
                problems.append("no network connection; ");
            }
        }
        if (params == null || params.get("language") == null) {
            problems.append("no language; ");
        }
        // An empty builder means params and its language were both non-null, so this second get
        // cannot hit a null map; language "en" yields "ok, language en".
        return problems.length() == 0 ? "ok, language " + params.get("language") : problems.toString();
    }

    public synchronized String getMessage() {
        return message;
    }
}
