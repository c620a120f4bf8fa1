/*
 * Draws two animated sine-wave lines, one with a large amplitude and one with a small one, in the
 * attribute colors. onSizeChanged records the view size and derives each wave's height from its
 * amplitude. onDraw samples both waves across the width into two paths and posts a delayed step.
 * That step empties the paths, advances both phases and invalidates the view, so each frame
 * redraws the waves shifted.
 */
package com.solviria.myapp.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.solviria.myapp.R;

public class VoiceLine extends View {

    /**
     * Used as the wave period in pixels: the sine completes one cycle every frequency pixels along
     * x. The default is 100.
     */
    private float frequency;
    private float amplitude_big, amplitude_small;
    /**
     * Each is the amplitude attribute limited to the view height, minus 20 px.
     */
    private float waveHeight_big, waveHeight_small;
    private int height;
    private int width;

    private float frequency_small;

    private Paint paint;
    private Paint paint2;
    private int lineColor, lineColor2;

    private Path path1;
    private Path path2;

    /**
     * The two waves start π/2 apart, so their peaks are offset from each other.
     */
    private float startAngle1 = (float) (Math.PI / 4); // 开始时角度
    private float startAngle2 = (float) (3 * Math.PI / 4); // 开始时角度
    private float startAngle3 = (float) (Math.PI); // 开始时角度

    public VoiceLine(Context context) {
        this(context, null);
    }

    public VoiceLine(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoiceLine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.VoiceLine);
        amplitude_big = typedArray.getDimension(R.styleable.VoiceLine_amplitudeBig, 100);
        amplitude_small = typedArray.getDimension(R.styleable.VoiceLine_amplitudeSmall, 50);
        frequency = typedArray.getFloat(R.styleable.VoiceLine_frequency, 100);
        lineColor = typedArray.getColor(R.styleable.VoiceLine_lineColor, Color.GREEN);
        lineColor2 = typedArray.getColor(R.styleable.VoiceLine_lineColor2, Color.GREEN);

        paint = new Paint();
        paint.setColor(lineColor);
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint2 = new Paint();
        paint2.setColor(lineColor2);
        paint2.setStrokeWidth(2);
        paint2.setStyle(Paint.Style.STROKE);
        paint2.setAntiAlias(true);

        path1 = new Path();
        path2 = new Path();
        typedArray.recycle();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Taken only at the first size change, because later calls find height and width non-zero
        // and keep them. For example, height 300 with amplitude_big 100 px gives waveHeight_big
        // 80, and amplitude_small 50 gives 30.
        if (height == 0) {
            height = getMeasuredHeight();
            waveHeight_big = Math.min(height, amplitude_big) - 20;
            waveHeight_small = Math.min(height, amplitude_small) - 20;
        }
        if (width == 0) {
            width = getMeasuredWidth();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Samples every 5 px up to width. y runs from 2 to waveHeight + 2, so for 80 the big wave
        // spans y 2 to 82. The +2 keeps the 2 px stroke inside the top edge.
        for (drawIndex = 0; drawIndex < width; drawIndex+=5) {
            //第一个
            //因为sin函数的波峰波谷区间是1，-1  所以我们要加上波峰的一半的距离，防止上面的画到view以外
            //所以加上了 waveHeight_big/2f
            float sinY = (float) ((waveHeight_big / 2f)
                    + (waveHeight_big / 2f)
                    * Math.sin((drawIndex * (2 * Math.PI / frequency)) + startAngle1)) + 2 ;
            //当绘制的点是0 的时候，我要开始移动，否则画不出波形
            if (drawIndex == 0) {
                path1.moveTo(0, sinY);
            } else {
                path1.lineTo(drawIndex, sinY);
            }

            //第二个
            float sinY1 = (float) ((waveHeight_small / 2f)
                    + (waveHeight_small / 2f)
                    * Math.sin((drawIndex * (2 * Math.PI / frequency)) + startAngle2)) + 2 ;
            //当绘制的点是0 的时候，我要开始移动，否则画不出波形
            if (drawIndex == 0) {
                path2.moveTo(0, sinY1);
            } else {
                path2.lineTo(drawIndex, sinY1);
            }

        }

        // A draw schedules the next phase step and redraw unless one is pending, so the animation
        // keeps running at one step per 150 ms while the view keeps being drawn.
        if (!stepPending) {
            stepPending = true;
            // The step empties both paths and restarts drawIndex, so the next onDraw rebuilds the
            // waves from x = 0 at the new phases.
            postDelayed(new Runnable() {

                @Override
                public void run() {
                    stepPending = false;
                    drawIndex = 0;
                    path1.reset();
                    // Each step adds π/4, so at 150 ms per step the pattern repeats every 8 steps,
                    // or 1.2 s.
                    startAngle1 += (Math.PI / 4);

                    path2.reset();
                    startAngle2 += (Math.PI / 4);
                    // Requests the redraw that builds the next frame; postInvalidate also works
                    // from threads other than the UI thread.
                    postInvalidate();
                }
            }, 150);
        }

        // The paths are drawn after the step is scheduled, so the current frame shows the phases
        // in effect now.
        canvas.drawPath(path1, paint);
        canvas.drawPath(path2, paint2);
    }

    /**
     * Loop counter kept as a field because the posted step also resets it.
     */
    private int drawIndex = 0;

    /**
     * Set when a step is posted and cleared when that step runs.
     */
    private boolean stepPending = false;

}
