/*
 * Checks sharing to WeChat through WxShareHelper and MyWebview. With no WeChat app, the API is
 * created but not registered, and no dialog shows. With WeChat installed, the share button opens a
 * two-item dialog. Each item sends a request for its own scene, carrying the article's link, title
 * and date and a thumbnail.
 */
package com.solviria.myapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.google.gson.Gson;
import com.solviria.myapp.activity.MyWebview;
import com.solviria.myapp.bean.RecommendBean;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.FileReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.WxShareHelper;

@RunWith(RobolectricTestRunner.class)
public class WxShareHelperTest {

    /** No WeChat app is installed here: registering fails, so no share dialog shows. */
    @Test
    public void withoutWeChatNoShareDialogShows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // createWxApi gives an object even when registration fails; a null from getWxApi is how
        // the failure shows.
        assertNotNull(WxShareHelper.createWxApi(activity, false));
        assertNull(WxShareHelper.getWxApi(activity));
        WxShareHelper.showShareDialog(activity, "", "http://wv.example:8080/appwv/article.php?id=1", "t", "d");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** An article shares its link, title, time and image to a friend or to the timeline. */
    @Test
    public void anArticleSharesToAFriendOrTheTimeline() throws Exception {
        AppTestSupport.startServer();
        AppTestSupport.installWeChat();
        RecommendBean article;
        // The path is relative to the working directory, so the test must run from the project
        // root; only the first article is used.
        try (FileReader json = new FileReader("stubs/data/articles.json")) {
            article = new Gson().fromJson(json, RecommendBean[].class)[0];
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyWebview.class)
                .putExtra("url", article.link).putExtra("bean", article);
        MyWebview page = Robolectric.buildActivity(MyWebview.class, intent).setup().get();

        // Kept in the order of the dialog items: item 0, to a friend, is the chat scene, and item
        // 1 is the timeline.
        int[] scenes = {SendMessageToWX.Req.WXSceneSession, SendMessageToWX.Req.WXSceneTimeline};
        for (int choice = 0; choice < scenes.length; choice++) {
            // Each pass opens a new dialog, and the latest one is the one checked and clicked.
            page.findViewById(R.id.btn_right).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("请选择", shadowOf(dialog).getTitle().toString());
            assertArrayEquals(new CharSequence[]{"分享给好友", "分享给朋友圈"}, shadowOf(dialog).getItems());
            shadowOf(dialog).clickOnItem(choice);

            SendMessageToWX.Req request = AppTestSupport.weChatRequest();
            assertEquals(scenes[choice], request.scene);
            assertEquals(article.link, ((WXWebpageObject) request.message.mediaObject).webpageUrl);
            assertEquals(article.title, request.message.title);
            // The description sent is the article's datetime, not a summary.
            assertEquals(article.datetime, request.message.description);
            // Only that some thumbnail bytes were attached is checked, not what they show.
            assertTrue(request.message.thumbData.length > 0);
        }
    }
}
