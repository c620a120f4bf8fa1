/*
 * Page-load callback for MainActivity's web view that reveals the content once any page has
 * finished loading, keeping the base client's handling first.
 */
package unnamed;

import com.solviria.myapp.MainActivity;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * MainActivity's page-load callback: the content shows once the page has finished.
 */
public class WebPageListener extends WebViewClient {

    private final MainActivity activity;

    public WebPageListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        // The task runs right away on this callback's thread instead of being posted, so the
        // content is visible before this method returns.
        new HideSplashTask(activity).run();
    }
}
