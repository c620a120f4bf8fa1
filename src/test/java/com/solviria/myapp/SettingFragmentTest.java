/*
 * Checks the settings tab. Each row starts its screen or the system app-details page. Clearing the
 * cache resets stored values. The version check shows a loading view and then a dialog whose
 * layout depends on the version the server reports, or a failure toast when offline. setUp opens
 * the tab on a screen backed by the stub server, and tap idles after each click so posted work has
 * run.
 */
package com.solviria.myapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.solviria.myapp.activity.About;
import com.solviria.myapp.activity.Feedback;
import com.solviria.myapp.activity.MyWebview;
import com.solviria.myapp.activity.ServiceSet;
import com.solviria.myapp.tab.TabActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import unnamed.PreferenceUtil;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

    private TabActivity tabs;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
        // Every test starts on the settings tab, with the launches made during setup cleared.
        tap(R.id.tab3);
        shadowOf(tabs).clearNextStartedActivities();
    }

    private void tap(int id) {
        tabs.findViewById(id).performClick();
        AppTestSupport.idle(0);
    }

    /**
     * Taps a row and returns the class name of the activity it started.
     */
    private String opened(int row) {
        tap(row);
        return shadowOf(tabs).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void rowsOpenTheirScreens() {
        // The search row opens MyWebview at index 2 rather than a screen of its own.
        tap(R.id.search);
        Intent orders = shadowOf(tabs).getNextStartedActivity();
        assertEquals(MyWebview.class.getName(), orders.getComponent().getClassName());
        assertEquals(2, orders.getIntExtra("index", 0));
        assertEquals(ServiceSet.class.getName(), opened(R.id.rl_service_set));
        assertEquals(Feedback.class.getName(), opened(R.id.rl_feedback));
        assertEquals(About.class.getName(), opened(R.id.rl_about));

        tap(R.id.rl_sys_setting);
        Intent settings = shadowOf(tabs).getNextStartedActivity();
        // System settings opens this app's details page, addressed by a package URI.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.solviria.myapp", settings.getDataString());
    }

    @Test
    public void clearCacheClearsTheStoredValues() {
        // Non-zero values are stored first, so the reset to zero can be seen.
        PreferenceUtil.putInt(tabs, "voiceIndex", 2);
        PreferenceUtil.putLong(tabs, "LastUpload", 1L);
        tap(R.id.rl_clear);
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, PreferenceUtil.getInt(tabs, "voiceIndex"));
        assertEquals(0L, PreferenceUtil.getLong(tabs, "LastUpload"));
    }

    /**
     * Clicks without idling so the loading view is seen while the check is pending. Then waits for
     * a dialog and checks that the loading view is hidden again.
     */
    private Dialog checkUpdate() throws Exception {
        tabs.findViewById(R.id.rl_update).performClick();
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.loading_view).getVisibility());
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(View.GONE, tabs.findViewById(R.id.loading_view).getVisibility());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aNewerVersionOnTheServerOffersTheUpgrade() throws Exception {
        // A second stub server reporting version 3.1.0; the app's requests are sent to it for this
        // test only.
        StubServer newer = new StubServer(0, "stubs/data", "3.1.0");
        AppTestSupport.proxyTo(newer.start());
        try {
            Dialog dialog = checkUpdate();
            assertTrue(((TextView) dialog.findViewById(R.id.content)).getText().toString().contains("3.1.0"));
            // A newer version gets the two-button row. Its 马上升级 button opens the market details
            // page for this package.
            assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_btn2).getVisibility());
            TextView upgrade = dialog.findViewById(R.id.submit);
            assertEquals("马上升级", upgrade.getText().toString());
            upgrade.performClick();
            assertEquals("market://details?id=com.solviria.myapp", shadowOf(tabs).getNextStartedActivity().getDataString());
        } finally {
            newer.stop();
        }
    }

    @Test
    public void theCurrentVersionGetsOneButton() throws Exception {
        // Against the default stub server the version is current: one 确定 button is shown and the
        // two-button row is GONE.
        Dialog dialog = checkUpdate();
        assertEquals("当前是最新版本号。", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_btn2).getVisibility());
        assertEquals("确定", ((TextView) dialog.findViewById(R.id.btn_one)).getText().toString());
    }

    @Test
    public void withTheServerDownTheCheckFails() throws Exception {
        // Offline, the check ends with a 检测失败 toast, and the loading view is hidden again.
        AppTestSupport.offline();
        tap(R.id.rl_update);
        AppTestSupport.waitFor(() -> "检测失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, tabs.findViewById(R.id.loading_view).getVisibility());
    }
}
