/*
 * Clips an image view to a rounded rectangle or a circle chosen by XML attributes. init reads the
 * mode and corner radius and prepares a paint with DST_IN. A changed layout builds the shape and a
 * mask bitmap at the view's size. onDraw lets the image view draw, then paints the mask over it in
 * modes 1 and 2.
 */
package com.solviria.myapp.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

import com.solviria.myapp.R;

import java.util.Arrays;

/**
 * Clips the drawn image by painting a mask, the opaque shape on a transparent bitmap of the view's
 * size, with DST_IN over it. Pixels outside the shape are cleared. Mode 0, the default, draws
 * unclipped.
 */
public class ShapedImageView extends AppCompatImageView {

    /* 1='圆角 ,2='圆形 */
    private int mShapeMode = 0;
    private static final int SHAPE_MODE_ROUND_RECT = 1;
    private static final int SHAPE_MODE_CIRCLE = 2;
    private float mRadius = 0f;
    private Shape mShape; // 图片Shape
    private Bitmap mMask; // DST_IN changes only the pixels that a drawing covers, so the whole view is covered
    private Paint mPaint;

    public ShapedImageView(Context context) {
        super(context);
        init(null);
    }

    public ShapedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ShapedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * The hardware layer gives the view its own offscreen buffer, so DST_IN clears pixels only in
     * this view and not in what lies behind it. The radius attribute is read in pixels and
     * defaults to 0, which gives square corners.
     */
    private void init(AttributeSet attrs) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // 硬件加速
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs,
                    R.styleable.ShapedImageView);
            mShapeMode = ta.getInt(R.styleable.ShapedImageView_shapeMode, 0);
            mRadius = ta.getDimension(R.styleable.ShapedImageView_radius, 0);
            ta.recycle();
        }

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);
        mPaint.setColor(Color.BLACK);
        // DST_IN keeps the image already drawn, scaled by the mask's alpha, so the mask's
        // anti-aliased edge gives a soft border.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The mask is rebuilt only when the bounds change. In circle mode the radius is half the
        // shorter side: a 200 x 120 view gets radius 60 on every corner, so a view that is not
        // square becomes a pill shape.
        if (changed) {
            switch (mShapeMode) {
                case SHAPE_MODE_CIRCLE:
                    mRadius = Math.min(getWidth(), getHeight()) / 2.0f;
                    break;
                case SHAPE_MODE_ROUND_RECT:
                    break;
            }
            // The shape is created once, with the radius known at the first changed layout; later
            // layouts only resize it to the new width and height.
            if (null == mShape) {
                float[] radius = new float[8];
                Arrays.fill(radius, mRadius);
                mShape = new RoundRectShape(radius, null, null);
            }
            mShape.resize(getWidth(), getHeight());
            // A zero-size layout builds no mask and keeps the previous one; while it is still
            // null, onDraw skips clipping.
            if (getWidth() > 0 && getHeight() > 0) {
                mMask = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                mShape.draw(new Canvas(mMask), new Paint(Paint.ANTI_ALIAS_FLAG));
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Restoring to the saved count undoes any save left by the image view's own drawing.
        int sc = canvas.getSaveCount();
        canvas.save();
        super.onDraw(canvas);
        switch (mShapeMode) {
            case SHAPE_MODE_ROUND_RECT:
                if (null != mMask) {
                    canvas.drawBitmap(mMask, 0, 0, mPaint);
                }
                break;
            case SHAPE_MODE_CIRCLE:
                if (null != mMask) {
                    canvas.drawBitmap(mMask, 0, 0, mPaint);
                }
                break;
        }
        canvas.restoreToCount(sc);
    }
}
