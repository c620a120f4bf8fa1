/*
 * Times how long each Activity class stays in front. recordResume stores elapsedRealtime under the
 * class name, and recordPause removes that entry and logs the difference through
 * UrlConfig.logMessage, so calls must come in resume-then-pause order.
 */
package unnamed;

import android.app.Activity;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Page statistics: logs how long each screen was shown, from its resume to its pause.
 */
public class PageStatHelper {

    /**
     * Keyed by class name, so two instances of one class share an entry, and a second resume
     * overwrites the first start.
     */
    private static final Map<String, Long> resumedAt = new HashMap<String, Long>();

    public static void recordResume(Activity activity) {
        resumedAt.put(activity.getClass().getName(), SystemClock.elapsedRealtime());
    }

    public static void recordPause(Activity activity) {
        String page = activity.getClass().getName();
        Long start = resumedAt.remove(page);
        // A pause with no stored resume logs nothing; a resume at 1000 ms and a pause at 2500 ms
        // log "shown 1500 ms".
        if (start != null) {
            UrlConfig.logMessage("page " + page + " shown " + (SystemClock.elapsedRealtime() - start) + " ms");
        }
    }
}
