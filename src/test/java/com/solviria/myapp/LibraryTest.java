/*
 * Robolectric tests of the small library helpers. They cover hex and AES helpers, device-id
 * fallbacks and the phone id, big-endian int packing, TField printing and matching, and a link
 * movement method that opens a viewer only when one resolves and otherwise runs clickable spans.
 */
package com.solviria.myapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AesUtils;
import unnamed.DeviceIdUtils;
import unnamed.IntByteUtils;
import unnamed.TField;
import unnamed.URLMovementMethod;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    @Test
    public void aesHexHelpersRoundTripAndTheSamePasswordDecrypts() {
        byte[] bytes = {0x00, 0x7f, (byte) 0x80, (byte) 0xff};
        // Each byte becomes two uppercase hex digits, including 0x80 and 0xff, which are negative
        // as Java bytes.
        assertEquals("007F80FF", AesUtils.bytesToHex(bytes));
        assertArrayEquals(bytes, AesUtils.hexToBytes("007F80FF"));
        // Pins encryptToHex, whatever its name, to the hex of the character's three UTF-8 bytes;
        // hexToString reverses it.
        assertEquals("E5BA97", AesUtils.encryptToHex("店"));
        assertEquals("店", AesUtils.hexToString("E5BA97"));
        // A null array gives "" rather than throwing.
        assertEquals("", AesUtils.bytesToHex(null));
        String secret = AesUtils.encrypt("s3cret", "订单 20261216");
        assertEquals("订单 20261216", AesUtils.decrypt("s3cret", secret));
        // The same password and text always give the same output, so the encryption uses no random
        // per-call value.
        assertEquals(secret, AesUtils.encrypt("s3cret", "订单 20261216"));
        // The wrong password returns some other value instead of throwing.
        assertNotEquals("订单 20261216", AesUtils.decrypt("other", secret));
    }

    @Test
    public void deviceIdsFallBackToARandomSixteenByteId() {
        Context app = RuntimeEnvironment.getApplication();
        String random = DeviceIdUtils.getDeviceId(app);
        // Without phone permission the id is Base64 of 16 random bytes, encoded with NO_WRAP so it
        // has no line break.
        assertEquals(16, Base64.decode(random, Base64.NO_WRAP).length);
        assertFalse(random.contains("\n"));
        // The subscriber fallback is drawn separately, so it differs from the device id.
        assertNotEquals(random, DeviceIdUtils.getSubscriberId(app));
        assertEquals(16, Base64.decode(DeviceIdUtils.getSubscriberId(app), Base64.NO_WRAP).length);

        // Once the permission is granted and the telephony shadow has an id, the real id is
        // returned instead of the fallback.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        assertEquals("356938035643809", DeviceIdUtils.getDeviceId(app));
    }

    @Test
    public void intBytesAreBigEndianAndOnlyFourLongArraysAreFilled() {
        assertArrayEquals(new byte[]{1, 2, 3, 4}, IntByteUtils.intToBytes(0x01020304));
        // -2 is 0xFFFFFFFE, so it packs to three -1 bytes followed by -2, most significant byte
        // first.
        assertArrayEquals(new byte[]{-1, -1, -1, -2}, IntByteUtils.intToBytes(-2));
        byte[] four = new byte[4];
        assertSame(four, IntByteUtils.fillIntBytes(four, 0x0A0B0C0D));
        assertArrayEquals(new byte[]{10, 11, 12, 13}, four);
        // Arrays of any length other than four are left untouched, and null is returned.
        assertNull(IntByteUtils.fillIntBytes(new byte[3], 1));
    }

    @Test
    public void tFieldPrintsItselfAndMatchesOnTypeAndId() {
        TField field = new TField("id", (byte) 8, (short) 1);
        assertEquals("<TField name:'id' type:8 field-id:1>", field.toString());
        // The name is ignored; type and field id must both match.
        assertTrue(field.matchesTypeAndId(new TField("other", (byte) 8, (short) 1)));
        assertFalse(field.matchesTypeAndId(new TField("id", (byte) 8, (short) 2)));
        assertFalse(field.matchesTypeAndId(new TField("id", (byte) 11, (short) 1)));
    }

    @Test
    public void aTappedLinkOpensAViewerOnlyWhenOneCanHandleIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String url = "http://wv.example:8080/appwv/article.php?id=1";
        SpannableString text = new SpannableString("详情 " + url);
        // The span starts at offset 3, after two characters and a space, and runs to the end.
        text.setSpan(new URLSpan(url), 3, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView view = new TextView(activity);
        view.setText(text);
        view.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 2000, 100);
        // The x of offset 10 falls inside the URL span; the same up event is reused for both link
        // taps.
        float x = view.getLayout().getPrimaryHorizontal(10);
        MotionEvent up = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, 5, 0);

        // The tap is consumed even when no activity can view the link, and nothing is started.
        assertTrue(URLMovementMethod.getInstance().onTouchEvent(view, text, up));
        assertNull(shadowOf(activity).getNextStartedActivity());

        Intent viewLink = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "com.example.browser";
        viewer.activityInfo.name = "com.example.browser.Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(viewLink, viewer);
        // Once the package manager resolves ACTION_VIEW for this URL, the same tap starts an
        // intent carrying it.
        assertTrue(URLMovementMethod.getInstance().onTouchEvent(view, text, up));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(url, started.getDataString());

        // An array serves as a mutable flag the anonymous span can set.
        final boolean[] clicked = {false};
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                clicked[0] = true;
            }
        }, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Offset 1 is inside the new clickable span, so its onClick runs instead of any viewer
        // starting.
        up.setLocation(view.getLayout().getPrimaryHorizontal(1), 5);
        assertTrue(URLMovementMethod.getInstance().onTouchEvent(view, text, up));
        assertTrue(clicked[0]);
    }
}
