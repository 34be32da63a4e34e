package com.dalnotix.superimpose;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import i.h.a.a;

/**
 * The layer's silhouette, stretched to this view's size, filled with the colour (red, green,
 * blue, each 0..1) and blurred by mBlurRadius * blurSizeRatio view pixels. Opacity and offset
 * are this view's alpha and position.
 */
public class ShadowView extends View {
    public Bitmap bitmap;
    private float red = 0f;
    private float green = 0f;
    private float blue = 0f;
    private int mBlurRadius = 0;
    private float blurSizeRatio = 1f;
    /** Built on draw from the values above, dropped whenever one of them changes. */
    private Bitmap shadow;
    private int padding;

    public ShadowView(Context context) {
        super(context);
    }

    public ShadowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        update();
    }

    public void setRed(float red) {
        this.red = red;
        update();
    }

    public void setGreen(float green) {
        this.green = green;
        update();
    }

    public void setBlue(float blue) {
        this.blue = blue;
        update();
    }

    public void setMBlurRadius(int blurRadius) {
        this.mBlurRadius = blurRadius;
        update();
    }

    public void setBlurSizeRatio(float ratio) {
        this.blurSizeRatio = ratio;
        update();
    }

    private void update() {
        shadow = null;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        shadow = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        if (shadow == null) {
            int radius = (int) (mBlurRadius * blurSizeRatio);
            // The blur spreads past the silhouette, so the shadow is drawn with room around it.
            padding = Math.max(radius, 0);
            shadow = Bitmap.createBitmap(getWidth() + 2 * padding, getHeight() + 2 * padding, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            // SRC_IN keeps the bitmap's alpha and replaces its colour.
            paint.setColorFilter(new PorterDuffColorFilter(
                Color.rgb((int) (red * 255), (int) (green * 255), (int) (blue * 255)), PorterDuff.Mode.SRC_IN));
            new Canvas(shadow).drawBitmap(bitmap, null,
                new Rect(padding, padding, padding + getWidth(), padding + getHeight()), paint);
            if (radius > 1) {
                a blur = new a(getContext());
                blur.c = Math.max(shadow.getWidth(), shadow.getHeight());
                blur.b = radius;
                shadow = blur.a(shadow);
            }
        }
        canvas.drawBitmap(shadow, -padding, -padding, null);
    }
}
