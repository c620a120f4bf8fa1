/*
 * Static helpers used across the app for debug logging, short toasts, text handling and sending
 * the user to the store; it holds no state beyond the fixed host list.
 */
package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlConfig {

    /**
     * The app's own web hosts: WebViewUrlClient loads links to them in place.
     */
    public static final String[] WHITELIST = {"wv.shop.example", "wv.example", "app.example"};

    public static void logMessage(String message) {
        // Every message goes under the one tag "myapp", which is what tests search through the
        // captured log.
        Log.d("myapp", message);
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The first run of digits in the text, or an empty string when it has none.
     */
    public static String extractNumber(String text) {
        // A pattern is compiled on each call; "no. 42, 7 left" gives "42", and text with no digits
        // gives "".
        Matcher matcher = Pattern.compile("\\d+").matcher(text);
        return matcher.find() ? matcher.group() : "";
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces whatever the clipboard held; "text" is only the clip's label, not its content.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /**
     * Opens this app's page in the app store.
     */
    public static void startUpgrade(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        // NEW_TASK lets a non-Activity context start the store page; if no app handles market:
        // links, startActivity throws ActivityNotFoundException.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
