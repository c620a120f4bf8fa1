/*
 * Robolectric tests of BaseActivity: the back key must step the browser back through its history
 * before the default back finishes the screen, and the time between resume and pause must be
 * logged.
 */
package com.solviria.myapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.webkit.WebView;

import com.youzan.androidsdkx5.YouzanBrowser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

    @Test
    public void backStepsTheBrowserThroughItsHistoryBeforeTheDefault() {
        BaseActivity screen = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // A browser is put in directly so the test controls its history through the shadow
        // WebView.
        screen.browser = new YouzanBrowser(screen);
        WebView webView = (WebView) screen.browser.getView();
        shadowOf(webView).pushEntryToHistory("http://wv.example:8080/appwv/a.php");
        shadowOf(webView).pushEntryToHistory("http://wv.example:8080/appwv/b.php");
        // With two entries, back returns true and moves to a.php instead of closing the screen.
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
        assertEquals("http://wv.example:8080/appwv/a.php", screen.browser.getUrl());
        assertFalse(screen.isFinishing());
        // onBackPressed is the default path, so it finishes the activity even though history
        // remains.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void resumeAndPauseAreRecorded() {
        ActivityController<BaseActivity> screen = Robolectric.buildActivity(BaseActivity.class).setup();
        // Moves the fake clock 1.5 s between resume and pause.
        AppTestSupport.idle(1500);
        screen.pause();
        // A prefix match: 1500 ms gives "shown 1500 ms", which contains "shown 15", and it also
        // tolerates a few extra milliseconds.
        assertTrue(AppTestSupport.logged("page com.solviria.myapp.BaseActivity shown 15"));
    }
}
