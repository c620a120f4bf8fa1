/*
 * Sends form POSTs through one shared OkHttpClient, so every call reuses the same connection pool
 * and dispatcher. The caller's Callback receives either the response or the failure.
 */
package unnamed;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class HttpHelper {

    private static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded");
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Posts the form string (a=1&b=2) asynchronously; the callback runs on OkHttp's thread.
     */
    public static void post(String url, String params, Callback callback) {
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(FORM, params))
                .build();
        client.newCall(request).enqueue(callback);
    }
}
