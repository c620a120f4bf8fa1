/*
 * Checks the voice-search tab. A mic tap starts listening in the saved language and a second tap
 * stops it. Listening waits on the permission grant. A final recognition result searches and opens
 * SearchResult, and offline the cached list is used instead. The contact dialog dials, copies a
 * number or opens online service. openVoiceTab prepares a clean screen that is also used by
 * ServiceSetTest, and every test starts the stub server first.
 */
package com.solviria.myapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.solviria.myapp.activity.MyWebview;
import com.solviria.myapp.activity.SearchResult;
import com.solviria.myapp.fragmet.SearchFragment;
import com.solviria.myapp.tab.TabActivity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

    /**
     * Granted up front by openVoiceTab(true); package-private so that ServiceSetTest can reuse it.
     */
    static final String[] PERMISSIONS = {Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.INTERNET, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    private TabActivity tabs;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
    }

    /** The tab screen on the voice tab, with the permissions granted when asked. */
    static TabActivity openVoiceTab(boolean granted) {
        // Permissions are granted before the screen is built, so the voice tab finds them already
        // present.
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        }
        TabActivity tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
        tabs.findViewById(R.id.tab1).performClick();
        // Idling lets the tab switch settle. Launches and log lines are cleared afterwards, so
        // each test sees only what it triggers itself.
        AppTestSupport.idle(0);
        shadowOf(tabs).clearNextStartedActivities();
        ShadowLog.clear();
        return tabs;
    }

    private SearchFragment fragment() {
        // The tag follows FragmentPagerAdapter's "android:switcher:<pager id>:<position>" naming;
        // position 1 is SearchFragment.
        return (SearchFragment) tabs.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":1");
    }

    private Intent say(String words) throws Exception {
        // Feeds a final_result into onEvent, waits until the search starts an activity and returns
        // it. The words are placed into the JSON unescaped, so they must not contain quotes.
        fragment().onEvent("asr.partial", "{\"result_type\":\"final_result\",\"best_result\":\"" + words + "\"}", null, 0, 0);
        AppTestSupport.waitFor(() -> shadowOf(tabs).peekNextStartedActivity() != null);
        return shadowOf(tabs).getNextStartedActivity();
    }

    @Test
    public void micTapListensInTheSavedLanguageAndASecondTapStops() throws Exception {
        tabs = openVoiceTab(true);
        View voiceLine = tabs.findViewById(R.id.voiceLine);
        TextView hint = tabs.findViewById(R.id.txt_search);
        tabs.findViewById(R.id.btn_search).performClick();
        assertEquals(View.VISIBLE, voiceLine.getVisibility());
        assertEquals("再点一下 结束问题", hint.getText().toString());
        // asr.start is logged on the tap itself, with 1536 when no language has been chosen in
        // ServiceSet. The "message=ok" line comes later, hence waitFor.
        assertTrue(AppTestSupport.logged("asr.start {\"language\":1536"));
        AppTestSupport.waitFor(() -> AppTestSupport.logged("message=ok, language 1536"));

        // A second tap stops listening: asr.stop is logged, the voice line becomes INVISIBLE
        // rather than GONE, and the hint text returns.
        tabs.findViewById(R.id.btn_search).performClick();
        AppTestSupport.idle(0);
        assertTrue(AppTestSupport.logged("asr.stop"));
        assertEquals(View.INVISIBLE, voiceLine.getVisibility());
        assertEquals("点我 说出你的问题", hint.getText().toString());
    }

    @Test
    public void leavingWhileListeningEndsTheTimeout() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // The controller is kept so the screen can be destroyed while it is still listening.
        ActivityController<TabActivity> screen = Robolectric.buildActivity(TabActivity.class).setup();
        screen.get().findViewById(R.id.tab1).performClick();
        screen.get().findViewById(R.id.btn_search).performClick();
        screen.pause().stop().destroy();
        ShadowLog.clear();
        // This waits in real time, not looper time; nothing may log asr.cancel during these 12.5
        // seconds after the screen is gone.
        Thread.sleep(12500);
        assertFalse(AppTestSupport.logged("asr.cancel"));
    }

    @Test
    public void speechStartsOnceThePermissionsAreGranted() {
        // Without granted permissions, opening the voice tab requests them, RECORD_AUDIO among
        // them.
        tabs = openVoiceTab(false);
        ShadowActivity.PermissionsRequest request = shadowOf(tabs).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.RECORD_AUDIO));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // A zero-filled array reports every permission as PERMISSION_GRANTED, which is 0.
        tabs.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        tabs.findViewById(R.id.btn_search).performClick();
        assertTrue(AppTestSupport.logged("asr.start"));
        // The second tap ends the listening started above.
        tabs.findViewById(R.id.btn_search).performClick();
    }

    @Test
    public void finalResultSearchesAndOpensTheResults() throws Exception {
        tabs = openVoiceTab(true);
        // The recognised word goes out as voice_result and the server's whole list as result;
        // filtering by the word happens in SearchResult.
        Intent results = say("茶");
        assertEquals(SearchResult.class.getName(), results.getComponent().getClassName());
        assertEquals("茶", results.getStringExtra("voice_result"));
        assertTrue(results.getStringExtra("result").contains("青瓷茶具套装"));
    }

    @Test
    public void offlineSearchUsesTheCachedList() throws Exception {
        tabs = openVoiceTab(true);
        String list = say("茶").getStringExtra("result");
        AppTestSupport.offline();
        Intent results = say("咖啡");
        assertEquals("咖啡", results.getStringExtra("voice_result"));
        // Offline, result is the list cached by the first search, unchanged, while voice_result
        // carries the new word.
        assertEquals(list, results.getStringExtra("result"));
    }

    @Test
    public void manualServiceDialsCopiesNumbersAndOpensOnlineService() {
        tabs = openVoiceTab(true);
        // Item 0 dials the first number.
        chooseContact(0);
        assertEquals("tel:13800000000", shadowOf(tabs).getNextStartedActivity().getDataString());

        // Item 1 opens a copy dialog. Its submit button closes the dialog, shows a toast and puts
        // the second number on the clipboard.
        chooseContact(1);
        Dialog copy = ShadowDialog.getLatestDialog();
        copy.findViewById(R.id.submit).performClick();
        assertFalse(copy.isShowing());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) tabs.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("13900000001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Item 3 opens MyWebview at index 3.
        chooseContact(3);
        Intent online = shadowOf(tabs).getNextStartedActivity();
        assertEquals(MyWebview.class.getName(), online.getComponent().getClassName());
        assertEquals(3, online.getIntExtra("index", 0));
    }

    /**
     * Opens the contact dialog from btn_right, checks that it has four items, taps the given item
     * and idles so that the result is delivered.
     */
    private void chooseContact(int item) {
        tabs.findViewById(R.id.btn_right).performClick();
        assertEquals(4, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        AppTestSupport.idle(0);
    }
}
