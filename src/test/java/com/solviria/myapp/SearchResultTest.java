/*
 * Checks SearchResult on its own, by passing it the stub article list and a spoken keyword. It
 * must show only the entries whose product contains the keyword, and a tapped row must open that
 * entry in MyWebview.
 */
package com.solviria.myapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.solviria.myapp.activity.MyWebview;
import com.solviria.myapp.activity.SearchResult;
import com.solviria.myapp.bean.RecommendBean;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchResultTest {

    @Test
    public void showsTheEntriesWhoseProductHasTheKeywordAndOpensOne() throws Exception {
        // The path is relative to the directory the tests run from.
        String list = new String(Files.readAllBytes(Paths.get("stubs/data/articles.json")), StandardCharsets.UTF_8);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResult.class)
                .putExtra("result", list).putExtra("voice_result", "茶");
        // The list arrives whole in result; the screen keeps the entries whose product contains
        // voice_result.
        SearchResult screen = Robolectric.buildActivity(SearchResult.class, intent).setup().get();
        AppTestSupport.idle(0);
        RecyclerView results = screen.findViewById(R.id.recyclerview);
        // Three products contain the keyword, in list order. Each row view is itself the TextView.
        assertEquals(3, results.getChildCount());
        String[] products = {"明前绿茶", "红茶礼盒", "青瓷茶具套装"};
        for (int i = 0; i < products.length; i++) {
            assertEquals(products[i], ((TextView) results.getChildAt(i)).getText().toString());
        }

        // Row 1 opens MyWebview with that entry's URL and the entry itself as the bean.
        results.getChildAt(1).performClick();
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(MyWebview.class.getName(), page.getComponent().getClassName());
        assertEquals("https://shop.youzan.com/v2/goods/2", page.getStringExtra("url"));
        assertEquals("红茶礼盒上新，年货早准备", ((RecommendBean) page.getParcelableExtra("bean")).title);
    }
}
