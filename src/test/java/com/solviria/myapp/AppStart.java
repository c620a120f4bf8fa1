/*
 * Drives the app from its splash screen through every tab under Robolectric with native graphics.
 * It uses the shared stub server and a phone where WeChat is installed. Each screen is measured
 * and drawn at 480x800, its visible texts are printed, and a PNG is written under target/.
 */
package com.solviria.myapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solviria.myapp.activity.WelcomeActivity;
import com.solviria.myapp.tab.TabActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (not one of the tests): runs the app under Robolectric as its host, against the server
 * stand-in, on a phone with the WeChat stand-in. WelcomeActivity's splash leads into TabActivity; each
 * of the four tabs is tapped, its visible texts are printed and a screenshot is written to target/.
 * Run: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        AppTestSupport.startServer();
        AppTestSupport.installWeChat();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        show(welcome, "splash");
        // Advances the main looper's clock 1.2 s so the splash's delayed start of the next screen
        // fires.
        AppTestSupport.idle(1200);
        final TabActivity tabs = Robolectric.buildActivity(TabActivity.class,
                shadowOf(welcome).getNextStartedActivity()).setup().get();
        int[] tabIds = {R.id.tab0, R.id.tab1, R.id.tab2, R.id.tab3};
        for (int i = 0; i < tabIds.length; i++) {
            tabs.findViewById(tabIds[i]).performClick();
            AppTestSupport.idle(2000);
            // The third tab fills its list from the server, so the capture waits until the
            // RecyclerView has at least one child.
            if (i == 2) {
                AppTestSupport.waitFor(() -> ((RecyclerView) tabs.findViewById(R.id.recyclerview)).getChildCount() > 0);
            }
            show(tabs, "tab" + i);
        }
    }

    private static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Laying out by hand at the same size as the @Config qualifiers gives the decor view real
        // bounds before it is drawn off screen.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("== " + name + ":" + texts);
        // Assumes target/ already exists, as it does under a Maven build; otherwise
        // FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // A hidden or clipped view stops the walk for its whole subtree, so only text a user could
        // see is collected.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
