/*
 * Checks ServiceSet: exactly one row carries a check mark, the choice survives into a new screen,
 * and the voice tab then starts listening with the chosen language value. The voice-tab part
 * reuses SearchFragmentTest.openVoiceTab, after the stub server has been started.
 */
package com.solviria.myapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.solviria.myapp.activity.ServiceSet;
import com.solviria.myapp.tab.TabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServiceSetTest {

    /**
     * Parallel arrays: CHECKS[i] is the check mark of ROWS[i].
     */
    private static final int[] ROWS = {R.id.layout1, R.id.layout2, R.id.layout3, R.id.layout4};
    private static final int[] CHECKS = {R.id.img1, R.id.img2, R.id.img3, R.id.img4};

    /**
     * Only the check of the given row may be VISIBLE; every other check must be GONE.
     */
    private static void assertChecked(ServiceSet screen, int row) {
        for (int i = 0; i < CHECKS.length; i++) {
            assertEquals(i == row ? View.VISIBLE : View.GONE, screen.findViewById(CHECKS[i]).getVisibility());
        }
    }

    @Test
    public void theCheckFollowsTheChoiceWhichPersistsAndSetsTheSpeechLanguage() throws Exception {
        ServiceSet screen = Robolectric.buildActivity(ServiceSet.class).setup().get();
        assertChecked(screen, 0);
        // Clicking from the last row to the first moves the check on every click, so a check left
        // behind would fail the assertion.
        for (int i = ROWS.length - 1; i >= 0; i--) {
            screen.findViewById(ROWS[i]).performClick();
            assertChecked(screen, i);
        }
        screen.findViewById(R.id.layout3).performClick();
        // A new screen shows row index 2, so the choice is stored rather than held by the screen.
        assertChecked(Robolectric.buildActivity(ServiceSet.class).setup().get(), 2);

        AppTestSupport.startServer();
        TabActivity tabs = SearchFragmentTest.openVoiceTab(true);
        // One tap starts listening and one stops it. The start log carries 1837 instead of the
        // 1536 seen with the default choice.
        tabs.findViewById(R.id.btn_search).performClick();
        tabs.findViewById(R.id.btn_search).performClick();
        assertTrue(AppTestSupport.logged("asr.start {\"language\":1837"));
    }
}
