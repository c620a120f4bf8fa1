/*
 * Checks the recommend tab. The list is loaded from the stub server and its four rows are shown.
 * The raw list is cached under LastRecommend. Tapping a row opens the article. When offline, a new
 * screen falls back to that cache.
 */
package com.solviria.myapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.solviria.myapp.activity.MyWebview;
import com.solviria.myapp.bean.RecommendBean;
import com.solviria.myapp.tab.TabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.PreferenceUtil;

@RunWith(RobolectricTestRunner.class)
public class RecommendFragmentTest {

    private TabActivity tabs;

    /**
     * Builds a fresh tab screen, opens the third tab, waits until four rows exist and drops the
     * launches made during setup. The screen is kept in tabs for later assertions.
     */
    private RecyclerView openRecommendTab() throws Exception {
        tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
        tabs.findViewById(R.id.tab2).performClick();
        final RecyclerView list = tabs.findViewById(R.id.recyclerview);
        AppTestSupport.waitFor(() -> list.getChildCount() == 4);
        shadowOf(tabs).clearNextStartedActivities();
        return list;
    }

    @Test
    public void listsTheServersArticlesCachesThemAndOpensOne() throws Exception {
        AppTestSupport.startServer();
        RecyclerView list = openRecommendTab();
        assertEquals("冬日暖饮：三款绿茶的冲泡方法", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals("2026-12-01 09:30", ((TextView) list.getChildAt(0).findViewById(R.id.time)).getText().toString());
        // The whole list is cached, including the fourth article that the offline test expects at
        // row 3.
        assertTrue(PreferenceUtil.getString(tabs, "LastRecommend").contains("手冲咖啡入门指南"));

        list.getChildAt(0).performClick();
        Intent page = shadowOf(tabs).getNextStartedActivity();
        assertEquals(MyWebview.class.getName(), page.getComponent().getClassName());
        assertEquals("http://wv.example:8080/appwv/article.php?id=1", page.getStringExtra("url"));
        // Tapping a row opens MyWebview with the article URL and the entry itself as a parcelable
        // bean.
        assertEquals("明前绿茶", ((RecommendBean) page.getParcelableExtra("bean")).product);
    }

    @Test
    public void offlineTheCachedListShows() throws Exception {
        AppTestSupport.startServer();
        // The first, online opening fills the cache. After going offline, a second screen still
        // reaches four rows from it.
        openRecommendTab();
        AppTestSupport.offline();
        RecyclerView list = openRecommendTab();
        assertEquals("手冲咖啡入门指南", ((TextView) list.getChildAt(3).findViewById(R.id.title)).getText().toString());
    }
}
