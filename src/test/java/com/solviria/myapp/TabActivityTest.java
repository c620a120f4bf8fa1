/*
 * Checks the tab screen's bottom bar and pager. A tapped tab shows its fragment and marks its icon
 * and label. The static sendRedChange shows a red dot that opening tab 2 hides. Swiping only
 * changes pages after setNoScroll(false). A version check still pending when the screen is
 * destroyed must crash nothing. setUp builds each screen against the stub server.
 */
package com.solviria.myapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.net.ServerSocket;
import java.util.Collections;
import java.util.List;

import com.solviria.myapp.fragmet.MallFragment;
import com.solviria.myapp.fragmet.RecommendFragment;
import com.solviria.myapp.fragmet.SearchFragment;
import com.solviria.myapp.fragmet.SettingFragment;
import com.solviria.myapp.tab.NoScrollViewPager;
import com.solviria.myapp.tab.TabActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TabActivityTest {

    /**
     * Parallel arrays indexed by tab position: the tab button, its icon, its label and the page
     * class expected at that pager position.
     */
    private static final int[] TABS = {R.id.tab0, R.id.tab1, R.id.tab2, R.id.tab3};
    private static final int[] ICONS = {R.id.iv_message_normal, R.id.iv_contact_normal, R.id.iv_discovery_normal, R.id.iv_mine_normal};
    private static final int[] LABELS = {R.id.tv_message, R.id.tv_contact, R.id.tv_discovery, R.id.tv_mine};
    private static final Class<?>[] PAGES = {MallFragment.class, SearchFragment.class, RecommendFragment.class, SettingFragment.class};

    private TabActivity tabs;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
        AppTestSupport.idle(0);
    }

    @Test
    public void tappingATabShowsItsPageAndMarksIt() {
        NoScrollViewPager pager = tabs.findViewById(R.id.viewpager);
        // Tapping from the last tab to the first changes the selection on every tap, including tab
        // 0, which is selected at the start.
        for (int i = 3; i >= 0; i--) {
            tabs.findViewById(TABS[i]).performClick();
            AppTestSupport.idle(0);
            assertEquals(i, pager.getCurrentItem());
            // Looks the page up by FragmentPagerAdapter's tag for position i.
            Fragment page = tabs.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + i);
            assertTrue(PAGES[i].isInstance(page));
            for (int j = 0; j < 4; j++) {
                assertEquals(i == j, tabs.findViewById(ICONS[j]).isSelected());
                // Only the tapped tab's icon is selected and its label is 0xFF3BB83B; every other
                // label is 0xFF999999.
                assertEquals(i == j ? 0xFF3BB83B : 0xFF999999, ((TextView) tabs.findViewById(LABELS[j])).getCurrentTextColor());
            }
        }
    }

    @Test
    public void redDotShowsOnRedChangeAndHidesWhenTab2Opens() {
        View dot = tabs.findViewById(R.id.img_dian);
        assertEquals(View.GONE, dot.getVisibility());
        // sendRedChange is static, so it reaches the running screen without a reference to it.
        TabActivity.sendRedChange(true);
        AppTestSupport.idle(0);
        assertEquals(View.VISIBLE, dot.getVisibility());
        // Opening tab 2 hides the dot again.
        tabs.findViewById(R.id.tab2).performClick();
        AppTestSupport.idle(0);
        assertEquals(View.GONE, dot.getVisibility());
    }

    @Test
    public void swipingDoesNotChangeTabs() {
        NoScrollViewPager pager = tabs.findViewById(R.id.viewpager);
        // By default the swipe leaves the pager on page 0. After setNoScroll(false) the same swipe
        // moves to page 1.
        swipeLeft(pager);
        assertEquals(0, pager.getCurrentItem());
        pager.setNoScroll(false);
        swipeLeft(pager);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void repliesArrivingAfterTheTabScreenIsGoneCrashNothing() throws Exception {
        List<Throwable> crashes = AppTestSupport.crashes();
        // The version check is started against the socket from stalled. try-with-resources closes
        // that socket only after the screen is destroyed, so any reply or failure arrives after
        // the screen is gone.
        try (ServerSocket stalled = AppTestSupport.stalled()) {
            ActivityController<TabActivity> screen = Robolectric.buildActivity(TabActivity.class).setup();
            screen.get().findViewById(R.id.rl_update).performClick();
            screen.pause().stop().destroy();
        }
        // Waits one second of real time for late callbacks; the list from crashes must stay empty.
        Thread.sleep(1000);
        assertEquals(Collections.emptyList(), crashes);
    }

    /**
     * Drags from 10 px inside the right edge to x = 10 in 20 px MOVE steps. For example, a width
     * of 100 gives DOWN at 90, MOVEs at 70, 50 and 30, and UP at 10, all within 20 ms. idle(1000)
     * lets any page scroll finish before the caller checks the page.
     */
    private static void swipeLeft(View view) {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.getWidth() - 10, y, 0));
        for (int x = view.getWidth() - 30; x > 10; x -= 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, y, 0));
        AppTestSupport.idle(1000);
    }
}
