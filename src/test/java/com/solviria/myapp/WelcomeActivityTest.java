/*
 * Checks the splash. Once its delay has run, it starts TabActivity and finishes, and that tab
 * screen opens with the shop tab selected and its label in the app's green. A back press during
 * the splash finishes it at once.
 */
package com.solviria.myapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.solviria.myapp.activity.WelcomeActivity;
import com.solviria.myapp.tab.TabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void splashOpensTheTabScreenOnTheShopTab() throws Exception {
        AppTestSupport.startServer();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // By 1200 ms the splash must have started the next screen.
        AppTestSupport.idle(1200);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(TabActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        // The tab screen is built from the very intent the splash sent, so whatever that intent
        // carries reaches it.
        TabActivity tabs = Robolectric.buildActivity(TabActivity.class, next).setup().get();
        AppTestSupport.idle(0);
        assertTrue(tabs.findViewById(R.id.iv_message_normal).isSelected());
        assertEquals(0xFF3BB83B, ((android.widget.TextView) tabs.findViewById(R.id.tv_message)).getCurrentTextColor());
    }

    @Test
    public void backDuringTheSplashClosesIt() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.onBackPressed();
        assertTrue(welcome.isFinishing());
    }
}
