package com.solviria.myapp;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.WxShareHelper;

@RunWith(RobolectricTestRunner.class)
public class WxShareHelperTest {

    /** No WeChat app is installed here: registering fails, so no share dialog shows. */
    @Test
    public void withoutWeChatNoShareDialogShows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertNotNull(WxShareHelper.createWxApi(activity, false));
        assertNull(WxShareHelper.getWxApi(activity));
        WxShareHelper.showShareDialog(activity, "", "http://wv.example:8080/appwv/article.php?id=1", "t", "d");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
