/*
 * Robolectric test of the About screen: it checks the version label, then checks that both the
 * top-left button and the back key finish the activity.
 */
package com.solviria.myapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.TextView;

import com.solviria.myapp.activity.About;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void showsTheVersionAndTheBackButtonOrKeyFinishes() {
        About about = Robolectric.buildActivity(About.class).setup().get();
        assertEquals("示例商城: V3.0.1", ((TextView) about.findViewById(R.id.ver)).getText().toString());
        about.findViewById(R.id.btn_left).performClick();
        assertTrue(about.isFinishing());

        // A fresh activity is needed because the first one is already finishing after the button
        // press.
        about = Robolectric.buildActivity(About.class).setup().get();
        about.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(about.isFinishing());
    }
}
