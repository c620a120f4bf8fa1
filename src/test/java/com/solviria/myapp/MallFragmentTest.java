/*
 * Checks the shop tab, whose first page hosts a YouzanBrowser. The first test follows the page
 * from load to reveal, steps back through history, routes URLs through the browser's WebViewClient
 * and taps share without WeChat installed. The second test calls WebViewUrlClient on its own,
 * outside any lifecycle: it checks that SSL errors are cancelled and that a finished page reaches
 * the listener only after one is set.
 */
package com.solviria.myapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solviria.myapp.activity.MallWebview;
import com.solviria.myapp.tab.TabActivity;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.youzan.androidsdkx5.YouzanBrowser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import unnamed.WebViewUrlClient;

@RunWith(RobolectricTestRunner.class)
public class MallFragmentTest {

    @Test
    public void shopTabLoadsItsPageShowsItStepsBackAndShares() throws Exception {
        AppTestSupport.startServer();
        TabActivity tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
        View mainLayout = tabs.findViewById(R.id.main_layout);
        // The mall browser is the first child of webview_layout on the tab screen.
        YouzanBrowser browser = (YouzanBrowser) ((ViewGroup) tabs.findViewById(R.id.webview_layout)).getChildAt(0);
        WebView webView = (WebView) browser.getView();
        assertEquals("http://wv.shop.example:8080/appwv/webview.php", browser.getUrl());
        // main_layout is hidden right after setup and shown after two seconds.
        assertEquals(View.GONE, mainLayout.getVisibility());
        AppTestSupport.idle(2000);
        assertEquals(View.VISIBLE, mainLayout.getVisibility());

        // Two history entries let the title back button step from goods.php to webview.php.
        shadowOf(webView).pushEntryToHistory("http://wv.shop.example:8080/appwv/webview.php");
        shadowOf(webView).pushEntryToHistory("http://wv.shop.example:8080/appwv/goods.php");
        tabs.findViewById(R.id.title_back).performClick();
        assertEquals("http://wv.shop.example:8080/appwv/webview.php", browser.getUrl());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Clears the launches made during setup, so getNextStartedActivity only sees what the URL
        // overrides start.
        shadowOf(tabs).clearNextStartedActivities();
        // A wv.example URL loads in the same WebView and starts no activity. A shop.youzan.com URL
        // is handed to MallWebview in the url extra.
        client.shouldOverrideUrlLoading(webView, "http://wv.example:8080/appwv/online.php");
        assertEquals("http://wv.example:8080/appwv/online.php", shadowOf(webView).getLastLoadedUrl());
        assertNull(shadowOf(tabs).getNextStartedActivity());
        client.shouldOverrideUrlLoading(webView, "https://shop.youzan.com/v2/goods/2");
        Intent shop = shadowOf(tabs).getNextStartedActivity();
        assertEquals(MallWebview.class.getName(), shop.getComponent().getClassName());
        assertEquals("https://shop.youzan.com/v2/goods/2", shop.getStringExtra("url"));

        // Clearing the log first means any match comes from this share tap. No installWeChat call
        // is made in this test, and the tap must log "register app failed".
        ShadowLog.clear();
        tabs.findViewById(R.id.title_share).performClick();
        assertTrue(AppTestSupport.logged("register app failed"));
    }

    @Test
    public void webViewUrlClientCancelsSslErrorsAndReportsFinishedPages() {
        // Built without setup; the client only needs the activity as its constructor argument
        // here.
        TabActivity activity = Robolectric.buildActivity(TabActivity.class).get();
        WebViewUrlClient client = new WebViewUrlClient(activity);
        // One-element arrays let the anonymous callbacks record results that the test reads after
        // each call.
        final boolean[] cancelled = {false};
        // The view and the error are null, so the handler must be reached without touching them;
        // cancel must run, not proceed.
        client.onReceivedSslError(null, new SslErrorHandler() {
            public void proceed() {
            }

            public void cancel() {
                cancelled[0] = true;
            }
        }, null);
        assertTrue(cancelled[0]);

        final com.tencent.smtt.sdk.WebView[] ready = {null};
        YouzanBrowser browser = new YouzanBrowser(activity);
        // A finished page with no listener set must pass quietly. Only the call made after
        // setListener hands the browser to onPageReady.
        client.onPageFinished(browser, "http://wv.example:8080/appwv/online.php");
        client.setListener(new WebViewUrlClient.PageListener() {
            public void onPageProgress(com.tencent.smtt.sdk.WebView webView, int progress) {
            }

            public void onPageReady(com.tencent.smtt.sdk.WebView webView) {
                ready[0] = webView;
            }
        });
        client.onPageFinished(browser, "http://wv.example:8080/appwv/online.php");
        assertSame(browser, ready[0]);
        // The wv.example page does not count as a Youzan page.
        assertFalse(client.isYouzanPage());
    }
}
