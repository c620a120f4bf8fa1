/*
 * Checks MainActivity under Robolectric through its embedded browser. The content starts hidden
 * and shows either two seconds after setup or as soon as a page finishes. The share button sends
 * the current page URL and a thumbnail to WeChat. Back steps through web history before the screen
 * finishes. The first test starts the stub server and installs WeChat before the activity is
 * built, so both are in place for the load and the share.
 */
package com.solviria.myapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The page the activity opens on; both the share request and the last back step end on it.
     */
    private static final String HOME = "http://app.example/pages/webview.php";

    @Test
    public void homePageShowsAfterTwoSecondsSharesAndStepsBack() throws Exception {
        AppTestSupport.startServer();
        AppTestSupport.installWeChat();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(HOME, main.browser.getUrl());
        assertEquals(View.GONE, main.contentLayout.getVisibility());
        // The content is GONE right after setup and VISIBLE only once idle(2000) has run, so the
        // reveal waits on that delay and not on a page load.
        AppTestSupport.idle(2000);
        assertEquals(View.VISIBLE, main.contentLayout.getVisibility());

        main.findViewById(R.id.title_share).performClick();
        // Item 0 of the share dialog sends to WeChat; the captured request must carry the home URL
        // and a non-empty thumbnail.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        SendMessageToWX.Req request = AppTestSupport.weChatRequest();
        assertEquals(HOME, ((WXWebpageObject) request.message.mediaObject).webpageUrl);
        assertTrue(request.message.thumbData.length > 0);

        WebView webView = (WebView) main.browser.getView();
        // Three history entries allow two back steps: the title back button goes from b.php to
        // a.php, then the back key goes from a.php to HOME and returns true because it consumed
        // the key.
        shadowOf(webView).pushEntryToHistory(HOME);
        shadowOf(webView).pushEntryToHistory("http://app.example/pages/a.php");
        shadowOf(webView).pushEntryToHistory("http://app.example/pages/b.php");
        main.findViewById(R.id.title_back).performClick();
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(HOME, main.browser.getUrl());
        // With no history left, back finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aFinishedPageHidesTheSplashAtOnce() {
        // No server is started here; calling onPageFinished directly shows the content at once,
        // without the two-second wait.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = (WebView) main.browser.getView();
        shadowOf(webView).getWebViewClient().onPageFinished(webView, HOME);
        assertEquals(View.VISIBLE, main.contentLayout.getVisibility());
    }
}
