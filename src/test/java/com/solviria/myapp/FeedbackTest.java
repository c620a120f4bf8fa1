/*
 * Robolectric tests of the Feedback screen against the stub server. They post contact and content
 * through the form, then wait for the toast the screen shows. They also check what the server
 * stored, that a quick second post or blank content is refused locally, and that a failed post can
 * be retried.
 */
package com.solviria.myapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.solviria.myapp.activity.Feedback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    private StubServer server;
    private Feedback screen;

    @Before
    public void setUp() throws Exception {
        // Runs before each test so the proxy points back at the stub even if an earlier test left
        // it offline.
        server = AppTestSupport.startServer();
        screen = Robolectric.buildActivity(Feedback.class).setup().get();
    }

    private void post(String contact, String content) {
        ((EditText) screen.findViewById(R.id.edit1)).setText(contact);
        ((EditText) screen.findViewById(R.id.edit2)).setText(content);
        screen.findViewById(R.id.upload).performClick();
    }

    private void waitForToast(String text) throws Exception {
        AppTestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aGoodPostIsStoredAndASecondWithinThreeMinutesIsRefused() throws Exception {
        // The server is shared and keeps earlier posts, so the test counts from what is already
        // stored.
        int stored = server.feedback().size();
        post("a+b@example.com", "满100减20 & 包邮？打9折=90%");
        waitForToast("反馈成功");
        // The plus sign, ampersand, question mark, equals sign and percent sign must survive form
        // encoding; the server stores content first and contact second.
        assertArrayEquals(new String[]{"满100减20 & 包邮？打9折=90%", "a+b@example.com"}, server.feedback().get(stored));

        post("", "再说一次");
        // Refused without a network round trip: the toast is already there without waiting, and
        // the server's count stays one more than before.
        assertEquals("操作太频繁，请稍候再提交", ShadowToast.getTextOfLatestToast());
        assertEquals(stored + 1, server.feedback().size());
    }

    @Test
    public void emptyContentIsRefusedAndNothingIsSent() throws Exception {
        int stored = server.feedback().size();
        post("13700000000", "   ");
        // Spaces alone count as empty, so trimming happens before the check and nothing reaches
        // the server.
        assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(stored, server.feedback().size());
    }

    @Test
    public void withTheServerDownThePostFailsAndMayBeRetried() throws Exception {
        // The proxy now points at a closed port, so the post fails with the failure toast.
        AppTestSupport.offline();
        post("", "打不开页面");
        waitForToast("操作失败");
        // A second post right after the failure succeeds, so a failed post does not start the
        // resubmit interval.
        AppTestSupport.startServer();
        post("", "打不开页面");
        waitForToast("反馈成功");
    }
}
