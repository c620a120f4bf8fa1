/*
 * Renders views into bitmaps under Robolectric and checks their pixels. The search screen's voice
 * line must show both wave colours and animate in 150 ms steps that come back to the first frame
 * after eight. ShapedImageView must clip its picture to rounded corners or, in circle mode, to a
 * round shape. draw sizes, lays out and paints a view offscreen, and has scans the result for a
 * colour, with some slack for anti-aliasing.
 */
package com.solviria.myapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;

import com.solviria.myapp.view.ShapedImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static Bitmap draw(View view, int width, int height) {
        // EXACTLY specs force the asked size whatever the layout params say, and layout must come
        // before draw, or the view keeps a zero size and paints nothing.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Whether some mostly opaque pixel has about this colour (the lines are anti-aliased). */
    private static boolean has(Bitmap bitmap, int color) {
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int pixel = bitmap.getPixel(x, y);
                // A pixel counts when its alpha is over 200 and each channel is within 2 of the
                // wanted one: for 0xFF3BB83B, a pixel with alpha 255, red 0x3A, green 0xB9 and
                // blue 0x3C matches, while faint edge pixels are skipped.
                if (Color.alpha(pixel) > 200 && Math.abs(Color.red(pixel) - Color.red(color)) < 3
                        && Math.abs(Color.green(pixel) - Color.green(color)) < 3 && Math.abs(Color.blue(pixel) - Color.blue(color)) < 3) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void voiceLineDrawsTwoWavesInItsColoursAndStepsEvery150ms() {
        activity.setContentView(R.layout.activity_search);
        View voiceLine = activity.findViewById(R.id.voiceLine);
        voiceLine.setVisibility(View.VISIBLE);
        Bitmap first = draw(voiceLine, 300, 120);
        assertTrue(has(first, 0xFF3BB83B));
        assertTrue(has(first, 0xFF1E88E5));
        AppTestSupport.idle(150);
        // One 150 ms step must change the picture.
        assertFalse(first.sameAs(draw(voiceLine, 300, 120)));

        // drawn again at once, as on a relayout: still one step of π/4 per 150 ms, a cycle in 8
        draw(voiceLine, 300, 120);
        // The wait before the second draw was step one, and this loop adds steps two to eight, so
        // eight steps in all make 8 × π/4 = 2π. The last frame must then match the first pixel for
        // pixel, which holds only if the extra draw above did not advance the phase.
        Bitmap cycled = null;
        for (int step = 2; step <= 8; step++) {
            AppTestSupport.idle(150);
            cycled = draw(voiceLine, 300, 120);
        }
        assertTrue(first.sameAs(cycled));
    }

    @Test
    public void shapedImageViewClipsToItsRoundedCornersOrCircle() {
        ShapedImageView rounded = (ShapedImageView) LayoutInflater.from(activity).inflate(R.layout.item_recommend, null).findViewById(R.id.img);
        rounded.setImageDrawable(new ColorDrawable(Color.RED));
        Bitmap roundRect = draw(rounded, 96, 64);
        // The corner pixel must be fully transparent, while a pixel 8 in from the corner is fully
        // red, so the clip removes only the rounding.
        assertEquals(0, Color.alpha(roundRect.getPixel(0, 0)));
        assertEquals(Color.RED, roundRect.getPixel(8, 8));

        ShapedImageView circle = new ShapedImageView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.shapeMode, "circle").build());
        circle.setImageDrawable(new ColorDrawable(Color.RED));
        Bitmap stadium = draw(circle, 96, 64);
        // In a 96 × 64 view, (8,8) lies 40 left of a 64-wide circle centred at (48,32), and about
        // 33.9 from the centre (32,32) of a radius-32 end arc, so either round shape leaves it
        // clear while the centre stays red.
        assertEquals(0, Color.alpha(stadium.getPixel(8, 8)));
        assertEquals(Color.RED, stadium.getPixel(48, 32));
    }
}
