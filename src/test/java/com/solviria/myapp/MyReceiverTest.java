/*
 * Checks MyReceiver by calling onReceive directly with JPush-style actions and extras. Received
 * notifications replace one another through the id stored as lastId. Opened notifications start a
 * screen chosen by the "skip" field of a JSON extra. A redDot in that extra reaches a tab screen
 * that is already running.
 */
package com.solviria.myapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.solviria.myapp.activity.MyWebview;
import com.solviria.myapp.activity.WelcomeActivity;
import com.solviria.myapp.tab.TabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.PreferenceUtil;

@RunWith(RobolectricTestRunner.class)
public class MyReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Prefixes the short action name with cn.jpush.android.intent. and calls onReceive directly,
     * so no broadcast is sent or registered.
     */
    private void receive(String action, Intent extras) {
        new MyReceiver().onReceive(app, extras.setAction("cn.jpush.android.intent." + action));
    }

    /**
     * Sends a NOTIFICATION_OPENED intent with a fixed title and, when extra is non-null, a JSON
     * extra. Returns the activity started from the application, or null if none was started.
     */
    private Intent opened(String extra) {
        Intent push = new Intent().putExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", "新品上架");
        if (extra != null) {
            push.putExtra("cn.jpush.android.EXTRA", extra);
        }
        receive("NOTIFICATION_OPENED", push);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void aReceivedNotificationCancelsThePreviousOneAndStoresItsId() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications.notify(5, new Notification());
        // Each received id is stored as lastId. Receiving id 6 cancels the stored 5, which leaves
        // only notification 6 and lastId 6.
        receive("NOTIFICATION_RECEIVED", new Intent().putExtra("cn.jpush.android.NOTIFICATION_ID", 5));
        notifications.notify(6, new Notification());
        receive("NOTIFICATION_RECEIVED", new Intent().putExtra("cn.jpush.android.NOTIFICATION_ID", 6));
        assertEquals(1, shadowOf(notifications).size());
        assertNull(shadowOf(notifications).getNotification(5));
        assertEquals(6, PreferenceUtil.getInt(app, "lastId"));
    }

    @Test
    public void anOpenedNotificationRoutesByItsSkip() {
        Intent welcome = opened(null);
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
        assertEquals("新品上架", welcome.getStringExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE"));
        // The flags must be exactly CLEAR_TOP plus NEW_TASK; NEW_TASK is needed to start an
        // activity from the application context.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, welcome.getFlags());
        // A skip of ui_goods also falls back to WelcomeActivity.
        assertEquals(WelcomeActivity.class.getName(), opened("{\"skip\":\"ui_goods\"}").getComponent().getClassName());

        // ui_news opens MyWebview at index 1 and forwards the notification title as the title
        // extra.
        Intent news = opened("{\"skip\":\"ui_news\"}");
        assertEquals(MyWebview.class.getName(), news.getComponent().getClassName());
        assertEquals(1, news.getIntExtra("index", 0));
        assertEquals("新品上架", news.getStringExtra("title"));

        // An extra that is not JSON starts nothing.
        assertNull(opened("not json"));
    }

    @Test
    public void redDotInAnOpenedNotificationShowsInTheRunningTabScreen() throws Exception {
        AppTestSupport.startServer();
        TabActivity tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
        opened("{\"skip\":\"ui_news\",\"redDot\":1}");
        // Lets the red-dot change reach the running tab screen before the check.
        AppTestSupport.idle(0);
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.img_dian).getVisibility());
    }
}
