/*
 * Opens the two web screens, MyWebview and MallWebview, with intent extras and checks the page
 * each one loads and its title bar. It also checks when the share button shows and what a click on
 * it does. Finally it checks how back moves through the page history before closing the screen.
 * The helpers reach the browser as the first child of webview_layout and read the title view, and
 * the shared back helper drives both screens in the same way.
 */
package com.solviria.myapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solviria.myapp.activity.MallWebview;
import com.solviria.myapp.activity.MyWebview;
import com.solviria.myapp.bean.RecommendBean;
import com.youzan.androidsdkx5.YouzanBrowser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WebviewScreensTest {

    private static final String ARTICLE = "http://wv.example:8080/appwv/article.php?id=1";

    private static <T extends Activity> T open(Class<T> screen, Intent extras) {
        // The bare extras intent is aimed at the screen here, so the tests only build extras;
        // setup takes the activity through create, start and resume before any view is read.
        return Robolectric.buildActivity(screen, extras.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    private static YouzanBrowser browser(Activity screen) {
        // The tests rely on the browser being the first child of webview_layout.
        return (YouzanBrowser) ((ViewGroup) screen.findViewById(R.id.webview_layout)).getChildAt(0);
    }

    private static String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.title)).getText().toString();
    }

    /** Two pages in the history; the back button, then the back key, step back, then finish. */
    private static void assertBackStepsThroughHistoryThenFinishes(Activity screen) {
        // Robolectric's shadow tracks the android WebView under the browser, so history is pushed
        // and loaded URLs are read on that view.
        WebView webView = (WebView) browser(screen).getView();
        // History ends as ARTICLE, a, b with b shown: the back button goes to a and the back key
        // to ARTICLE. Only the third press, with nothing left behind it, finishes the screen.
        shadowOf(webView).pushEntryToHistory(ARTICLE);
        shadowOf(webView).pushEntryToHistory("http://wv.example:8080/appwv/a.php");
        shadowOf(webView).pushEntryToHistory("http://wv.example:8080/appwv/b.php");
        screen.findViewById(R.id.btn_left).performClick();
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(ARTICLE, browser(screen).getUrl());
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.btn_left).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void fixedPagesLoadWithTheirTitles() {
        // Index 1 loads newsview.php and shows the title extra, and share stays hidden with
        // neither a bean nor a shop page; without the extra the title falls back to a fixed one.
        MyWebview news = open(MyWebview.class, new Intent().putExtra("index", 1).putExtra("title", "双十二活动"));
        assertEquals("http://wv.example:8080/appwv/newsview.php", browser(news).getUrl());
        assertEquals("双十二活动", title(news));
        assertEquals(View.GONE, news.findViewById(R.id.btn_right).getVisibility());
        assertEquals("推送页", title(open(MyWebview.class, new Intent().putExtra("index", 1))));

        // Indexes 2 and 3 pick the order page and the online service page, each with its own fixed
        // title.
        MyWebview orders = open(MyWebview.class, new Intent().putExtra("index", 2));
        assertEquals("http://wv.example:8080/appwv/userinfo.php", browser(orders).getUrl());
        assertEquals("订单查询", title(orders));
        MyWebview online = open(MyWebview.class, new Intent().putExtra("index", 3));
        assertEquals("http://wv.example:8080/appwv/online.php", browser(online).getUrl());
        assertEquals("在线客服", title(online));
    }

    @Test
    public void aUrlPageSharesItsBeanAndStepsBack() {
        // Gson sets only title and link on the bean; every other field keeps its default.
        RecommendBean bean = new Gson().fromJson("{\"title\":\"t\",\"link\":\"" + ARTICLE + "\"}", RecommendBean.class);
        MyWebview page = open(MyWebview.class, new Intent().putExtra("url", ARTICLE).putExtra("bean", bean));
        assertEquals(ARTICLE, browser(page).getUrl());
        // The title bar shows a fixed shop title rather than the bean's "t", and the bean makes
        // share visible.
        assertEquals("示例商城", title(page));
        assertEquals(View.VISIBLE, page.findViewById(R.id.btn_right).getVisibility());
        // The log is cleared first so the check sees only lines written by this click; with no
        // WeChat installed, sharing ends at the failed registration.
        ShadowLog.clear();
        page.findViewById(R.id.btn_right).performClick();
        assertTrue(AppTestSupport.logged("register app failed"));
        assertBackStepsThroughHistoryThenFinishes(page);
    }

    @Test
    public void shareShowsOnlyForAYouzanPageOrABean() {
        MyWebview page = open(MyWebview.class, new Intent().putExtra("url", ARTICLE));
        View share = page.findViewById(R.id.btn_right);
        assertEquals(View.GONE, share.getVisibility());
        WebView webView = (WebView) browser(page).getView();
        // The client is called directly, as on following a link: the screen loads the youzan.com
        // URL itself and only then shows share.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://shop.youzan.com/v2/goods/2");
        assertEquals("https://shop.youzan.com/v2/goods/2", shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, share.getVisibility());
    }

    @Test
    public void theShopPageLoadsSharesAndStepsBack() {
        // The shop screen takes the same url extra as a url page and shows the same fixed title,
        // and its share button works without any bean.
        MallWebview shop = open(MallWebview.class, new Intent().putExtra("url", ARTICLE));
        assertEquals(ARTICLE, browser(shop).getUrl());
        assertEquals("示例商城", title(shop));
        ShadowLog.clear();
        shop.findViewById(R.id.btn_right).performClick();
        assertTrue(AppTestSupport.logged("register app failed"));
        assertBackStepsThroughHistoryThenFinishes(shop);
    }
}
