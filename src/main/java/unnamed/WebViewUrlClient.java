/*
 * Routes link clicks in an in-app web view. URLs containing any whitelist entry load in the same
 * view; others open in a new MallWebview activity when one can be started. The client remembers
 * the last routed URL for isYouzanPage, cancels loads on SSL errors, and tells an optional
 * listener when a page finishes.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.solviria.myapp.activity.MallWebview;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 白名单内的链接在当前 WebView 打开，其余链接交给商城页面打开.
 */
public class WebViewUrlClient extends WebViewClient {
    /**
     * 回调接口
     */
    public interface PageListener {
        void onPageProgress(WebView webView, int progress);
        void onPageReady(WebView webView);
    }
    private String currentUrl;
    private PageListener listener;
    private Activity activity;

    public WebViewUrlClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        Log.e("11", "==shouldOverrideUrlLoading=url===" + url);
        boolean shouldLoadOnSelf = false;
        // If the loop finds no match, entry keeps the last whitelist item. So the hand-off to
        // MallWebview needs a non-empty whitelist whose last item is non-empty. Example: with
        // {"a.com","b.com"} and "x.com", entry ends as "b.com" and MallWebview opens.
        String entry = "";
        for (int i = 0; i < UrlConfig.WHITELIST.length; i++) {
            entry = UrlConfig.WHITELIST[i];
            if (!TextUtils.isEmpty(url) && url.contains(entry)) {
                shouldLoadOnSelf = true;
                break;
            }
        }
        // Recorded in both branches, including URLs handed to another activity.
        currentUrl = url;
        if (shouldLoadOnSelf) {
            webView.loadUrl(url);
        } else {
            if (!TextUtils.isEmpty(entry) && activity!=null) {
                Intent intent = new Intent(this.activity, MallWebview.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("url", url);
                activity.startActivity(intent);
            } else {
                webView.loadUrl(url);
            }
        }
        // Returning true tells the web view that this client handled the URL itself.
        return true;
    }

    /**
     * 是否为有赞页面.
     * @return true or false
     */
    public boolean isYouzanPage() {
        // currentUrl is set only in shouldOverrideUrlLoading, so a page loaded directly with
        // loadUrl is never seen here and this returns false.
        return !TextUtils.isEmpty(currentUrl) && currentUrl.contains("youzan.com");
    }

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        // Every SSL error cancels the load instead of proceeding.
        sslErrorHandler.cancel();
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        // The listener is notified before the superclass handling runs.
        if (listener != null) {
            listener.onPageReady(webView);
        }
        super.onPageFinished(webView, url);
    }

    public void setListener(PageListener listener) {
        this.listener = listener;
    }
}
