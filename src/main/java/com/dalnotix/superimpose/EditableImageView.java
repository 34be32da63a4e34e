/*
 * Renders an image layer with an optional mask step, blur and color filter. originalBitmap holds
 * the source, fadedBitmap is the input to the mask step, and applyEffects rebuilds resultBitmap
 * from the two. Outside save mode every onDraw reruns applyEffects and stretches resultBitmap over
 * the view through paint, which carries the color filter. In save mode applyEffects bakes the
 * color matrix into resultBitmap instead, and the view draws only through ImageView. setmFlip
 * mirrors originalBitmap and fadedBitmap together so that they stay aligned.
 */
package com.dalnotix.superimpose;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.renderscript.ScriptIntrinsicColorMatrix;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.exifinterface.media.ExifInterface;

import app.superimpose.ui.BitmapUtilsKt;
import app.superimpose.ui.ToolMode;
import i.h.a.a;

public class EditableImageView extends ImageView {
    /**
     * originalBitmap is the source pixels, fadedBitmap is the input to the mask step in
     * applyEffects, and resultBitmap is what gets drawn or exported.
     */
    public Bitmap originalBitmap, fadedBitmap, resultBitmap;
    public RenderScript renderScript;
    public ScriptIntrinsicBlur blurScript;
    public ScriptIntrinsicColorMatrix colorMatrixScript;
    /**
     * When true, the next setImageBitmap replaces originalBitmap and then clears this flag.
     */
    public Boolean needsReload = false;
    public Paint paint;
    public ToolMode mode = ToolMode.MODE_NONE;
    /**
     * Factor passed to fixOrientation when setImageBitmap derives fadedBitmap.
     */
    public float scale = 1;
    public boolean initialized = false;
    public float blurRadius = 50;
    public ColorMatrix colorMatrix;
    public boolean forceClip;
    /**
     * Set by setmBlurRadius and setmEdgeFade; at zero, applyEffects skips the matching step.
     */
    public float maskBlurRadius = 0;
    public int edgeFade = 0;
    /**
     * Tracks whether the bitmaps are currently mirrored, so setmFlip flips only when the value
     * changes.
     */
    public boolean flipped = false;

    public EditableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        forceClip = false;
        maskBlurRadius = 0;
        this.edgeFade = 0;
    }

    private Bitmap getBitmapFromDrawable() {
        Drawable drawable = getDrawable();
        final float blurRadius = getBlurRadius();
        Bitmap resultBitmap;
        // The bitmap gets a margin of the blur radius on each side, and it falls back to 1x1 while
        // the view has no size.
        int width = getWidth() + (int) blurRadius * 2;
        int height = getHeight() + (int) blurRadius * 2;
        if (width > 0 && height > 0) {
            resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } else {
            resultBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(resultBitmap);
        Matrix imageMatrix = getImageMatrix();
        canvas.translate(getPaddingLeft() + blurRadius, getPaddingTop() + blurRadius);
        if (imageMatrix != null) {
            canvas.concat(imageMatrix);
        }
        drawable.draw(canvas);
        return resultBitmap;
    }

    private float getBlurRadius() {
        final float clippedRadius =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
                .getDisplayMetrics());
        // The result is capped at 25. Example: when blurRadius equals 24dp in pixels, the ratio is
        // 1.
        final float ratio = Math.min(this.blurRadius / clippedRadius, 1f);
        return 25 * ratio;
    }

    public void applyEffects() {
        if (edgeFade > 0) {
            Rect rect = new Rect(0, 0, fadedBitmap.getWidth(), fadedBitmap.getHeight());
            int maxDiameter = Math.max(fadedBitmap.getWidth(), fadedBitmap.getHeight());
            Bitmap src = fadedBitmap;
            a fade = new a(this.getContext());
            fade.c = maxDiameter;
            fade.b = edgeFade;
            Bitmap mask = fade.a(src).copy(Bitmap.Config.ARGB_8888, true);
            // rect spans the whole mask, so applyMask uses all of it over originalBitmap.
            if (mode != ToolMode.MODE_SAVE)
                resultBitmap = BitmapUtilsKt.applyMask(originalBitmap, mask, rect);
            else {
                // Draw the color-filtered original and keep only the masked area
                Bitmap masked = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(),
                    Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas();
                canvas.setBitmap(masked);
                Paint maskPaint = new Paint();
                maskPaint.setFilterBitmap(true);
                if (colorMatrix != null) {
                    maskPaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
                }
                canvas.drawBitmap(originalBitmap, 0, 0, maskPaint);
                // DST_IN keeps the color-filtered pixels only where the mask has alpha, with the
                // mask scaled to originalBitmap's size. Example: mask alpha 128 roughly halves a
                // drawn pixel's alpha.
                maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                Rect destRect = new Rect(0, 0, originalBitmap.getWidth(), originalBitmap.getHeight());
                canvas.drawBitmap(mask, new Rect(rect.left, rect.top, rect.right, rect.bottom), destRect, maskPaint);
                maskPaint.setXfermode(null);
                resultBitmap = masked;
            }
        } else {
            // Without the mask step the source is copied unchanged; on screen the color filter
            // comes from paint in onDraw.
            if (mode != ToolMode.MODE_SAVE) {
                resultBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
            } else {
                Bitmap filtered = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(),
                    Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(filtered);
                Paint filterPaint = new Paint();
                // This branch has no null check, so save mode without edge fade needs setColorMtx
                // to have been called first.
                filterPaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
                filterPaint.setFilterBitmap(true);
                canvas.drawBitmap(originalBitmap, 0, 0, filterPaint);
                resultBitmap = filtered;
            }
        }

        // The cast truncates, so 1.9 becomes 1 and the step is skipped; the radius must reach 2 to
        // take effect.
        int blurAdjusted = (int) this.maskBlurRadius;

        if (blurAdjusted > 1) {
            int maxDiameter = Math.max(resultBitmap.getWidth(), resultBitmap.getHeight());
            a blur = new a(this.getContext());
            blur.c = maxDiameter;
            blur.b = blurAdjusted;
            resultBitmap = blur.a(resultBitmap);
        }
    }

    /**
     * The copy is drawn through paint, so the color filter is baked into the returned bitmap;
     * returns null when resultBitmap is unset.
     */
    public Bitmap getDisplayedBitmap() {
        Bitmap bitmap = null;
        if (resultBitmap != null) {
            bitmap = Bitmap.createBitmap(resultBitmap.getWidth(), resultBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas();
            canvas.setBitmap(bitmap);
            canvas.drawBitmap(resultBitmap, 0, 0, paint);
        }
        return bitmap;
    }

    public Bitmap getNonEdgeFadeImage() {
        // Applies fadedBitmap directly as the mask on originalBitmap, leaving out the edge fade
        // and blur steps.
        Rect rect = new Rect(0, 0, fadedBitmap.getWidth(), fadedBitmap.getHeight());
        return BitmapUtilsKt.applyMask(originalBitmap, fadedBitmap, rect);
    }

    @Override
    public void invalidate() {
        super.invalidate();
    }

    @Override
    public void onAttachedToWindow() {

        if (!isInEditMode()) {
            if (forceClip) {
                ((ViewGroup) getParent()).setClipChildren(false);
            }
            renderScript = RenderScript.create(getContext());
            final Element element = Element.U8_4(renderScript);
            blurScript = ScriptIntrinsicBlur.create(renderScript, element);
            colorMatrixScript = ScriptIntrinsicColorMatrix.create(renderScript, element);
        }
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {

        if (!isInEditMode()) {
            blurScript.destroy();
            colorMatrixScript.destroy();
            renderScript.destroy();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (mode == ToolMode.MODE_SAVE) {
            super.onDraw(canvas);
        }
        if (!initialized && originalBitmap != null) {
            if (mode == ToolMode.MODE_SAVE) {
                resultBitmap = Bitmap.createBitmap(originalBitmap.getWidth(),
                    originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas tempCanvas = new Canvas();
                tempCanvas.setBitmap(resultBitmap);
            }
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            // A matrix set before this first pass reaches paint here, because setColorMtx skips
            // paint while it is null.
            if (colorMatrix != null) {
                paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
            }
            // This first pass draws nothing; the invalidate schedules the frame that does.
            invalidate();
            initialized = true;
            return;
        }
        if (initialized) {
            canvas.save();
            Rect srcRect = new Rect(0, 0, resultBitmap.getWidth(), resultBitmap.getHeight());
            Rect drawRect = new Rect(0, 0, getWidth(), getHeight());
            if (mode != ToolMode.MODE_SAVE) {
                // applyEffects reruns on every frame, so setter changes show on the next draw, and
                // the mask and blur work is repeated each time.
                applyEffects();
                canvas.drawBitmap(resultBitmap, srcRect, drawRect, paint);
            }
            canvas.restore();
        }
    }

    /**
     * The matrix is kept for save-mode rendering in applyEffects. paint exists only after the
     * first onDraw, which gives it the matrix set before.
     */
    public void setColorMtx(ColorMatrix colorMatrix) {
        this.colorMatrix = colorMatrix;
        if (paint != null) {
            paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        }
        invalidate();
    }

    @Override
    public void setElevation(float elevation) {
        this.blurRadius = elevation;
        invalidate();
    }

    public void setTranslucent(boolean translucent) {

        invalidate();
    }

    public void setElevationDp(float dpElevation) {
        this.blurRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpElevation,
            getResources().getDisplayMetrics());
    }

    public void setForceClip(boolean forceClip) {
        this.forceClip = forceClip;
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // originalBitmap is replaced only on the first call or when needsReload is set;
        // resultBitmap and fadedBitmap are refreshed on every call.
        if (originalBitmap == null || needsReload) {
            originalBitmap = bm.copy(Bitmap.Config.ARGB_8888, true);
            needsReload = false;
        }
        resultBitmap = bm.copy(Bitmap.Config.ARGB_8888, true);
        fadedBitmap = BitmapUtilsKt.fixOrientation(resultBitmap, ExifInterface.ORIENTATION_NORMAL, scale).copy(Bitmap.Config.ARGB_8888, true);
        super.setImageBitmap(resultBitmap);
    }

    public void setmBlurRadius(float blurRadius) {
        this.maskBlurRadius = blurRadius;
        invalidate();
    }

    public void setmEdgeFade(int mEdgeFade) {
        this.edgeFade = mEdgeFade;
        invalidate();
    }

    public void setmFlip(boolean mFlipped) {
        // Both bitmaps flip together so the mask stays aligned with the source. When
        // originalBitmap is null only the flag changes, so nothing flips until the value changes
        // again.
        if (originalBitmap != null && flipped != mFlipped) {
            originalBitmap = BitmapUtilsKt.flipHorizontal(originalBitmap);
            fadedBitmap = BitmapUtilsKt.flipHorizontal(fadedBitmap);
            invalidate();
        }
        flipped = mFlipped;
    }
}
