package com.dalnotix.superimpose;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;

import app.superimpose.ui.BitmapUtilsKt;
import app.superimpose.ui.GestureLayout;

/**
 * A layer of the edit screen: its shadow, its image (an EditableImageView with edge fade, blur and
 * colour matrix) and its border, stacked in that order. Drags, pinches and two-finger turns move
 * it (GestureLayout) and are reported to the EventListener.
 */
public class LayerImageView extends GestureLayout {
    private EditableImageView imageView;
    private ShadowView shadowView;
    public View borderView;
    private EventListener listener;
    /** The bitmap last given to setImageBitmap, unflipped. */
    public Bitmap thumbnailBitmap;
    public final EditState editState = new EditState();
    private int orderNumber;

    // Colour values; 0 leaves the image unchanged, except saturation, where that is 1.
    public float brightness = 0f;
    public float contrast = 0f;
    public float saturation = 1f;
    public float hue = 0f;
    public float warmth = 0f;
    public float blurRadius = 0f;
    public int mEdgeFade = 0;
    public boolean mFlip = false;

    public float mShadowAlpha = 0f;
    public int mShadowBlurRadius = 1;
    public float shadowOffsetX = 0f;
    public float shadowOffsetY = 0f;
    public float shadowRed = 0f;
    public float shadowGreen = 0f;
    public float shadowBlue = 0f;

    // State when a handle is pressed; its moves are measured against it.
    public PointF[] touchStartPoints;
    public RectF startRect;
    public float startWidth;
    public float offsetValue;
    public float startRotation;
    public float startScale;

    public static abstract class EventListener {
        public abstract void onLayerTouched(View view, MotionEvent event);

        public abstract void onLayerMoved(View view, MotionEvent event);

        public abstract void onLayerReleased(View view, MotionEvent event);
    }

    /**
     * croppedImage is the fitted background bitmap the fit button fits to again.
     */
    public static class EditState {
        public Bitmap croppedImage;
        public boolean isReplaced = false;

        public void reset() {
            croppedImage = null;
            isReplaced = false;
        }
    }

    public LayerImageView(Context context) {
        super(context);
        init(context);
    }

    public LayerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        shadowView = new ShadowView(context);
        shadowView.setId(R.id.shadowView);
        shadowView.setAlpha(mShadowAlpha);
        imageView = new EditableImageView(context, null);
        imageView.setId(R.id.imageView);
        borderView = new View(context);
        borderView.setId(R.id.borderView);
        addView(shadowView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(borderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The offset shadow draws past this view's bounds.
        setClipChildren(false);
        setClipToPadding(false);
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    /**
     * The index in the parent once added; before that, the number last set.
     */
    public int getOrderNumber() {
        if (getParent() instanceof ViewGroup) {
            return ((ViewGroup) getParent()).indexOfChild(this);
        }
        return orderNumber;
    }

    public void setOrderNumber(int orderNumber) {
        this.orderNumber = orderNumber;
    }

    // Corners clockwise from top-left (0 to 3), centre (4), right-edge (5) and bottom-edge (6)
    // midpoints of the rect on the parent, rotated around its centre.
    public PointF[] getTransformedPoints() {
        RectF rect = getRectOnParent();
        Matrix matrix = new Matrix();
        matrix.setRotate(getRotation(), rect.centerX(), rect.centerY());
        float[] points = {rect.left, rect.top, rect.right, rect.top, rect.right, rect.bottom, rect.left, rect.bottom,
            rect.centerX(), rect.centerY(), rect.right, rect.centerY(), rect.centerX(), rect.bottom};
        matrix.mapPoints(points);
        PointF[] result = new PointF[7];
        for (int i = 0; i < 7; i++) {
            result[i] = new PointF(points[2 * i], points[2 * i + 1]);
        }
        return result;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean consumed = super.onTouch(view, event);
        if (listener != null) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    listener.onLayerTouched(view, event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    listener.onLayerMoved(view, event);
                    break;
                case MotionEvent.ACTION_UP:
                    listener.onLayerReleased(view, event);
                    break;
            }
        }
        return consumed;
    }

    /**
     * Animators set rotation and scale on the view directly, not through the fields, so the fields
     * follow them on every frame.
     */
    @Override
    public ViewPropertyAnimator animate() {
        return super.animate().setUpdateListener(animation -> {
            rotation = getRotation();
            scale = getScaleX();
        });
    }

    public void setImageBitmap(Bitmap bitmap) {
        thumbnailBitmap = bitmap;
        // A new image replaces the original the effects are rebuilt from.
        imageView.needsReload = true;
        imageView.setImageBitmap(bitmap);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        shadowView.setImageBitmap(bitmap);
    }

    public void changeBrightness(float brightness) {
        this.brightness = brightness;
        applyColorMatrix();
    }

    public void changeContrast(float contrast) {
        this.contrast = contrast;
        applyColorMatrix();
    }

    public void changeSaturation(float saturation) {
        this.saturation = saturation;
        applyColorMatrix();
    }

    public void changeHue(float hue) {
        this.hue = hue;
        applyColorMatrix();
    }

    public void setWarmth(float warmth) {
        this.warmth = warmth;
        applyColorMatrix();
    }

    /**
     * Saturation, then hue rotation (degrees), then contrast around mid-grey, brightness (-1..1 of
     * full scale) and warmth (red up, blue down).
     */
    private void applyColorMatrix() {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(saturation);
        float cos = (float) Math.cos(Math.toRadians(hue));
        float sin = (float) Math.sin(Math.toRadians(hue));
        float lumR = 0.213f;
        float lumG = 0.715f;
        float lumB = 0.072f;
        matrix.postConcat(new ColorMatrix(new float[]{
            lumR + cos * (1 - lumR) - sin * lumR, lumG - cos * lumG - sin * lumG, lumB - cos * lumB + sin * (1 - lumB), 0, 0,
            lumR - cos * lumR + sin * 0.143f, lumG + cos * (1 - lumG) + sin * 0.140f, lumB - cos * lumB - sin * 0.283f, 0, 0,
            lumR - cos * lumR - sin * (1 - lumR), lumG - cos * lumG + sin * lumG, lumB + cos * (1 - lumB) + sin * lumB, 0, 0,
            0, 0, 0, 1, 0}));
        float scale = contrast + 1f;
        float offset = (1f - scale) * 127.5f + brightness * 255f;
        matrix.postConcat(new ColorMatrix(new float[]{
            scale, 0, 0, 0, offset + warmth * 255f,
            0, scale, 0, 0, offset,
            0, 0, scale, 0, offset - warmth * 255f,
            0, 0, 0, 1, 0}));
        imageView.setColorMtx(matrix);
    }

    public void changeBlur(float blurRadius) {
        this.blurRadius = blurRadius;
        imageView.setmBlurRadius(blurRadius);
    }

    public void setmEdgeFade(int edgeFade) {
        this.mEdgeFade = edgeFade;
        imageView.setmEdgeFade(edgeFade);
    }

    /**
     * Mirrors the image and the shadow when the state changes.
     */
    public void setmFlip(boolean flip) {
        if (flip != mFlip && shadowView.bitmap != null) {
            shadowView.setImageBitmap(BitmapUtilsKt.flipHorizontal(shadowView.bitmap));
        }
        mFlip = flip;
        imageView.setmFlip(flip);
    }

    public void setmShadowAlpha(float alpha) {
        this.mShadowAlpha = alpha;
        shadowView.setAlpha(alpha);
    }

    public void setmShadowBlurRadius(int blurRadius) {
        this.mShadowBlurRadius = blurRadius;
        shadowView.setMBlurRadius(blurRadius);
    }

    /**
     * Multiplies the shadow blur, for drawing this layer at another size than on screen.
     */
    public void setmShadowBlurSizeRatio(float ratio) {
        shadowView.setBlurSizeRatio(ratio);
    }

    public void setShadowOffsetX(float offsetX) {
        this.shadowOffsetX = offsetX;
        shadowView.setTranslationX(offsetX);
    }

    public void setShadowOffsetY(float offsetY) {
        this.shadowOffsetY = offsetY;
        shadowView.setTranslationY(offsetY);
    }

    public void setShadowRed(float red) {
        this.shadowRed = red;
        shadowView.setRed(red);
    }

    public void setShadowGreen(float green) {
        this.shadowGreen = green;
        shadowView.setGreen(green);
    }

    public void setShadowBlue(float blue) {
        this.shadowBlue = blue;
        shadowView.setBlue(blue);
    }
}
