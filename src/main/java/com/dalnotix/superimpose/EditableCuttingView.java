/*
 * Holds an image being cut out. originalBitmap is a resized copy of the first image, workingBitmap
 * is the mask that edits change, and displayedBitmap is what onDraw stretches over the whole view.
 * setImageBitmap stores the first history entry, runAsyncEdit queues flood fills on a serial
 * background executor, and undo and setCurrentBitmap rebuild displayedBitmap by masking
 * originalBitmap with workingBitmap. pushHistory snapshots workingBitmap into a bounded list and
 * broadcasts the current position. The first onDraw after originalBitmap is set only prepares
 * paint and pixelMap and asks for another frame, so drawing starts on the next pass.
 */
package com.dalnotix.superimpose;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.renderscript.ScriptIntrinsicColorMatrix;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;

import app.superimpose.ui.BitmapUtilsKt;
import app.superimpose.ui.FloodFillTask;
import app.superimpose.ui.ImageBuffer;
import app.superimpose.ui.ToolMode;

import java.util.ArrayList;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.exifinterface.media.ExifInterface;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.util.LinkedListHolder;

public class EditableCuttingView extends AppCompatImageView {
    /**
     * The editable mask; history snapshots copy it and pixelMap is built from it for flood fills.
     */
    public Bitmap workingBitmap;
    public ImageBuffer pixelMap;
    public Bitmap originalBitmap;
    public RenderScript renderScript;
    public ScriptIntrinsicBlur blurScript;
    public ScriptIntrinsicColorMatrix colorMatrixScript;
    /**
     * Stretched over the full canvas in onDraw, and copied out by getDisplayedBitmap.
     */
    public Bitmap displayedBitmap;
    public Paint paint;
    public ToolMode mode = ToolMode.MODE_NONE;
    public float scale = 1;
    /**
     * Stays false until the first onDraw that sees originalBitmap; before that onDraw draws
     * nothing, and paint is null.
     */
    public boolean initialized = false;
    /**
     * Shadow size in pixels, set by setElevation or setElevationDp; getBlurRadius turns it into a
     * blur radius from 0 to 25.
     */
    public float blurRadius = 50;
    public boolean forceClip;
    /**
     * Bitmap snapshots of workingBitmap; historyIndex points at the one currently shown, and
     * entries after it are the redo steps.
     */
    public ArrayList<Bitmap> history;
    public int historyIndex;
    public int maxHistorySize;
    // Smart eraser size and flood fill tolerance, the slider values of those two modes.
    public float strokeWidth;
    public float floodFillTolerance;

    public EditableCuttingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        new LinkedListHolder();
        forceClip = false;
        history = new ArrayList<>();
        historyIndex = 0;
        // pushHistory keeps history at 21 entries or fewer, dropping the oldest when it is full.
        maxHistorySize = 21;
        strokeWidth = 20;
        floodFillTolerance = 10;
    }

    private Bitmap getBitmapFromDrawable() {
        Drawable drawable = getDrawable();
        final float blurRadius = getBlurRadius();
        Bitmap resultBitmap;
        // The bitmap gets a margin of the blur radius on each side. Example: a 100x100 view with
        // radius 25 gives 150x150. The cast applies before doubling, so a radius of 12.5 adds 24,
        // not 25.
        int width = getWidth() + (int) blurRadius * 2;
        int height = getHeight() + (int) blurRadius * 2;
        // Before layout the view is 0x0, and createBitmap throws on sizes that are not positive,
        // so a 1x1 bitmap is used instead.
        if (width > 0 && height > 0) {
            resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } else {
            resultBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(resultBitmap);
        Matrix imageMatrix = getImageMatrix();
        // The shift by padding plus radius places the drawable inside the margin, and the image
        // matrix then applies the same fit that ImageView uses on screen.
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
        // 24dp is the size that gives the full radius. Example: at density 2 that is 48px, so
        // blurRadius 24 gives ratio 0.5 and a radius of 12.5, and anything over 48 is capped at
        // 25, the largest radius ScriptIntrinsicBlur accepts.
        final float ratio = Math.min(this.blurRadius / clippedRadius, 1f);
        return 25 * ratio;
    }

    public void pushHistory() {
        // At the newest entry, or with an empty list, and with room left, the snapshot is
        // appended. Example: with size 3 and index 2, the size becomes 4 and the index 3.
        if ((historyIndex == history.size() - 1 || history.size() == 0) &&
                history.size() < maxHistorySize) {
            history.add(workingBitmap.copy(Bitmap.Config.ARGB_8888, true));
            historyIndex = history.size() - 1;
        } else if ((historyIndex == history.size() - 1 || history.size() == 0) &&
                history.size() >= maxHistorySize) {
            // Full list: the oldest entry is dropped first, so the size stays at 21 and the index
            // stays on the last entry.
            history.remove(0);
            history.add(workingBitmap.copy(Bitmap.Config.ARGB_8888, true));
            historyIndex = history.size() - 1;
        } else if (historyIndex < history.size() - 1) {
            // After an undo, the redo entries past the index are discarded before appending.
            // Example: with size 5 and index 2, entries 3 and 4 are cleared, and the new snapshot
            // makes size 4 and index 3.
            history.subList(historyIndex + 1, history.size()).clear();
            history.add(workingBitmap.copy(Bitmap.Config.ARGB_8888, true));
            historyIndex = history.size() - 1;
        }
        // After each branch above, historyIndex equals size minus 1, so maskNumber and maskCount
        // are equal when this is sent.
        Intent i = new Intent("MASK_COUNT_NOTIFY");
        i.putExtra("maskNumber", historyIndex);
        i.putExtra("maskCount", history.size() - 1);
        // Queue the intent for every local receiver whose filter matches it
        LocalBroadcastManager.getInstance(this.getContext()).sendBroadcast(i);
    }

    public void runAsyncEdit(int x, int y, int fillValue, int tolerance, boolean commitWhenDone, float viewScale) {
        // Row-major position in the buffer. Example: width 100 and point (5,2) give 205.
        int pixelPos = x + (y * pixelMap.width);
        if (pixelPos < 0 || pixelPos > pixelMap.pixelBuffer.length - 1) return;
        // The serial executor runs fills one at a time in the order they are submitted, so two
        // taps never edit the mask at the same time.
        new FloodFillTask(this, x, y, viewScale, fillValue, tolerance, commitWhenDone).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    public void undo() {
        // At index 0 there is no earlier snapshot.
        if (historyIndex - 1 < 0) return;
        // The snapshot is copied so that later edits leave the stored entry unchanged and it can
        // be restored again.
        workingBitmap = history.get(historyIndex - 1).copy(Bitmap.Config.ARGB_8888, true);
        Rect maskRect = new Rect(0, 0, workingBitmap.getWidth(), workingBitmap.getHeight());
        displayedBitmap = BitmapUtilsKt.applyMask(originalBitmap, workingBitmap, maskRect);
        historyIndex--;
        // updateFromBitmap receives the masked result and rebuilds workingBitmap and pixelMap from
        // it.
        updateFromBitmap(displayedBitmap);
        invalidate();
    }

    /**
     * Takes a copy of bitmap for display, derives workingBitmap from it with its longest side
     * capped at 1024 like setImageBitmap, and rebuilds pixelMap so later flood fills read the new
     * pixels. A masked result already has originalBitmap's size, so it is not scaled again.
     */
    public void updateFromBitmap(Bitmap bitmap) {
        displayedBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        workingBitmap = BitmapUtilsKt.fixOrientation(displayedBitmap, ExifInterface.ORIENTATION_NORMAL, Math.min(1f, 1024f / Math.max(bitmap.getWidth(), bitmap.getHeight()))).copy(Bitmap.Config.ARGB_8888, true);
        pixelMap = new ImageBuffer(workingBitmap);
        invalidate();
    }

    /**
     * Takes bitmap as the working mask as it is, shows the original masked by it, and rebuilds
     * pixelMap so later flood fills start from it.
     */
    public void setCurrentBitmap(Bitmap bitmap) {
        workingBitmap = bitmap;
        Rect maskRect = new Rect(0, 0, workingBitmap.getWidth(), workingBitmap.getHeight());
        displayedBitmap = BitmapUtilsKt.applyMask(originalBitmap, workingBitmap, maskRect);
        pixelMap = new ImageBuffer(workingBitmap);
        invalidate();
    }

    /**
     * Returns a new bitmap drawn through paint, so a color filter from setColorMtx is baked in;
     * returns null when nothing is displayed.
     */
    public Bitmap getDisplayedBitmap() {
        Bitmap bitmap = null;
        if (displayedBitmap != null) {
            bitmap = Bitmap.createBitmap(displayedBitmap.getWidth(), displayedBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas();
            canvas.setBitmap(bitmap);
            canvas.drawBitmap(displayedBitmap, 0, 0, paint);
        }
        return bitmap;
    }

    @Override
    public void invalidate() {
        super.invalidate();
    }

    @Override
    public void onAttachedToWindow() {

        // The RenderScript setup is skipped in the layout editor preview.
        if (!isInEditMode()) {
            // forceClip is read only here, so it must be set before the view is attached to have
            // an effect.
            if (forceClip) {
                ((ViewGroup) getParent()).setClipChildren(false);
            }
            // These are created on each attach and destroyed in onDetachedFromWindow.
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
        // The ImageView drawable is painted only in save mode; the other modes paint
        // displayedBitmap below.
        if (mode == ToolMode.MODE_SAVE) {
            super.onDraw(canvas);
        }
        if (!initialized && originalBitmap != null) {
            if (mode == ToolMode.MODE_SAVE) {
                displayedBitmap = Bitmap.createBitmap(originalBitmap.getWidth(),
                    originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas tempCanvas = new Canvas();
                tempCanvas.setBitmap(displayedBitmap);
            } else if (mode != ToolMode.MODE_DISABLE) {
                // Flood fills read pixelMap, so it is built from the mask here, except in disable
                // mode.
                pixelMap = new ImageBuffer(workingBitmap);
            }
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            // This first pass draws nothing; the invalidate schedules the frame that does.
            invalidate();
            initialized = true;
            return;
        }
        if (initialized) {
            canvas.save();
            Rect srcRect = new Rect(0, 0, displayedBitmap.getWidth(), displayedBitmap.getHeight());
            // Stretches displayedBitmap to the canvas size without keeping its aspect ratio.
            Rect drawRect = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
            if (mode != ToolMode.MODE_SAVE) {
                canvas.drawBitmap(displayedBitmap, srcRect, drawRect, paint);
            }
            canvas.restore();
        }
    }

    public void setColorMtx(ColorMatrix colorMatrix) {
        // paint is created in the first onDraw, so that pass must already have run.
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        invalidate();
    }

    @Override
    public void setElevation(float elevation) {
        // super is not called, so this sets the blur radius in pixels instead of the view's
        // elevation.
        this.blurRadius = elevation;
        invalidate();
    }

    public void setTranslucent(boolean translucent) {

        invalidate();
    }

    public void setElevationDp(float dpElevation) {
        // Converts dp to pixels; unlike setElevation it does not redraw.
        this.blurRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpElevation,
            getResources().getDisplayMetrics());
    }

    public void setForceClip(boolean forceClip) {
        this.forceClip = forceClip;
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        if (originalBitmap == null) {
            // Only the first image becomes originalBitmap; later calls keep it.
            originalBitmap = BitmapUtilsKt.resize(bm.copy(Bitmap.Config.ARGB_8888, true), 1024);
        }
        displayedBitmap = bm.copy(Bitmap.Config.ARGB_8888, true);
        int max =  Math.max(bm.getWidth(), bm.getHeight());
        // Example: a 2048x1536 image gives 1024/2048 = 0.5, and an 800px image keeps 1.
        scale = max > 1024 ? 1024f / max : 1f;
        workingBitmap = BitmapUtilsKt.fixOrientation(displayedBitmap, ExifInterface.ORIENTATION_NORMAL, scale).copy(Bitmap.Config.ARGB_8888, true);
        // The first image becomes history entry 0 only when nothing is recorded yet and the mode
        // allows editing.
        if (history.size() == 0 &&
            historyIndex == 0 &&
            mode != ToolMode.MODE_SAVE &&
            mode != ToolMode.MODE_DISABLE) {
            pushHistory();
        }
        // The view's drawable is the full-size copy, not the scaled workingBitmap.
        super.setImageBitmap(displayedBitmap);
    }

    public void setmBlurRadius(float blurRadius) {
        invalidate();
    }

    public void setmEdgeFade(int mEdgeFade) {
        invalidate();
    }
}
