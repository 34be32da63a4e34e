/*
 * Runs a tolerance-limited scanline flood fill on the cutting view's pixel map off the UI thread,
 * then rebuilds the displayed bitmap from the result. doInBackground starts at (startX, startY)
 * and writes fillValue into each pixel it reaches whose original colour matches the seed colour.
 * The match threshold shrinks with distance from the start and drops to zero at 60 px, where the
 * vertical spread also stops. It then copies the pixel buffer into workingBitmap and returns what
 * applyMask makes of it. onPostExecute installs that bitmap, redraws the view and, when
 * commitWhenDone is set, records a history step.
 */
package app.superimpose.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;

import app.imaging.pixel.util.PixelUtils;

import com.dalnotix.superimpose.EditableCuttingView;

import java.util.LinkedHashSet;
import java.util.Set;

import kotlin.collections.CollectionsKt;

public class FloodFillTask extends AsyncTask {
    public final EditableCuttingView cuttingView;
    public final int startX;
    public final int startY;
    /**
     * Zoom that divides the tolerance; doInBackground raises values below 1 to 1.
     */
    public final float scale;
    public final int fillValue;
    public final int tolerance;
    /**
     * When true, onPostExecute records a history step after showing the result.
     */
    public final boolean commitWhenDone;

    public FloodFillTask(EditableCuttingView cuttingView, int startX, int startY, float scale, int fillValue, int tolerance, boolean commitWhenDone) {
        this.cuttingView = cuttingView;
        this.startX = startX;
        this.startY = startY;
        this.scale = scale;
        this.fillValue = fillValue;
        this.tolerance = tolerance;
        this.commitWhenDone = commitWhenDone;
    }

    @Override
    public Object doInBackground(Object[] objArr) {
        Point point = new Point(this.startX, this.startY);
        // The fill writes straight into the view's shared pixel map, whose originalPixels are only
        // read, for the colour tests.
        ImageBuffer drawableImage = this.cuttingView.pixelMap;
        // Scale is clamped to at least 1, so the base tolerance never exceeds the raw
        // tolerance. Example: tolerance 30 at scale 2 gives 15; scale 0.5 is treated as 1 and
        // gives 30.
        drawableImage.zoom = this.scale < 1.0f ? 1.0f : this.scale;
        int fillValue = this.fillValue;
        int width = drawableImage.width;
        int height = drawableImage.height;
        int x = point.x;
        // A start point outside the image skips the fill, but the buffer is still copied and
        // masked below.
        if (x <= width - 1) {
            int y = point.y;
            if (y <= height - 1 && x >= 0 && y >= 0) {
                float baseTolerance = ((float) this.tolerance) / drawableImage.zoom;
                // Every colour test compares against originalPixels, so pixels already painted
                // with fillValue do not change what counts as a match.
                int seedColor = drawableImage.originalPixels[drawableImage.pixelIndex(x, y)];
                // The LinkedHashSet works as a first-in, first-out queue without duplicates:
                // first() returns the oldest entry, and adding an index that is already queued
                // does nothing.
                Set<Integer> queue = new LinkedHashSet<>();
                if (drawableImage.pixelIndex(x, y) >= 0 && drawableImage.pixelIndex(x, y) <= drawableImage.width * drawableImage.height - 1) {
                    queue.add(Integer.valueOf(drawableImage.pixelIndex(x, y)));
                }
                // Indexes written during this fill. They stop the row scans and keep a pixel from
                // being queued twice.
                Set<Integer> filled = new LinkedHashSet<>();
                // Scanline fill: spread along the row, then queue matching pixels of the rows above and below.
                // The colour tolerance fades with the distance from the starting point.
                while (queue.size() > 0) {
                    int index = CollectionsKt.first(queue);
                    queue.remove(Integer.valueOf(index));
                    int column = index % drawableImage.width;
                    int row = index / drawableImage.width;
                    // The dequeued pixel is written without a colour test, because it was tested
                    // when it was queued or it is the start point.
                    PixelUtils.setPixel(drawableImage, index, fillValue);
                    filled.add(Integer.valueOf(index));
                    // left and right begin next to the pixel and end one step past the filled run,
                    // on the pixel that stopped the scan, so the vertical scans below also cover
                    // the edges of the run.
                    int left = column - 1;
                    int right = Math.min(column + 1, drawableImage.width - 1);
                    // Scans leftward while left > 0. It stops at the first pixel that is already
                    // filled or fails the colour test, once left reaches 0, or after filling a
                    // pixel more than 60 px from the start.
                    while (left > 0) {
                        int pixelIndex = drawableImage.pixelIndex(left, row);
                        float distance = drawableImage.distance(left, row, point.x, point.y);
                        float fade = 1.0f;
                        float excess = distance - 1.0f;
                        if (excess > 0.0f) {
                            // The factor is 1 within 1 px and falls linearly to 0 at 60 px, as in
                            // the other three scans. Example: distance 30.5 gives 0.5, which with
                            // a base tolerance of 15 means a threshold of 37.5.
                            fade = ((59.0f - excess) / 59.0f) * 1.0f;
                            if (fade < 0.0f) {
                                fade = 0.0f;
                            }
                        }
                        if (!filled.contains(Integer.valueOf(pixelIndex))) {
                            if (!PixelUtils.colorsMatch(drawableImage.originalPixels[pixelIndex], seedColor, fade * baseTolerance * 5.0f)) {
                                // For a pixel that fails the test, blurNeighbors is called with
                                // radius 1, unless the seed colour is fully transparent (argb 0).
                                if (seedColor != Color.argb(0, 0, 0, 0)) {
                                    drawableImage.blurNeighbors(left, row, 1);
                                }
                                break;
                            }
                            PixelUtils.setPixel(drawableImage, pixelIndex, fillValue);
                            filled.add(Integer.valueOf(pixelIndex));
                            left--;
                            if (left < 0) {
                                left = 0;
                                break;
                            } else if (distance > 60.0f) {
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                    // The same scan to the right, bounded by the last column. Here the distance
                    // test after filling uses the next column rather than the one just filled.
                    while (right < drawableImage.width - 1) {
                        int pixelIndex = drawableImage.pixelIndex(right, row);
                        float distance = drawableImage.distance(right, row, point.x, point.y);
                        float fade = 1.0f;
                        float excess = distance - 1.0f;
                        if (excess > 0.0f) {
                            fade = ((59.0f - excess) / 59.0f) * 1.0f;
                            if (fade < 0.0f) {
                                fade = 0.0f;
                            }
                        }
                        if (!filled.contains(Integer.valueOf(pixelIndex))) {
                            if (!PixelUtils.colorsMatch(drawableImage.originalPixels[pixelIndex], seedColor, fade * baseTolerance * 5.0f)) {
                                if (seedColor != Color.argb(0, 0, 0, 0)) {
                                    drawableImage.blurNeighbors(right, row, 1);
                                }
                                break;
                            }
                            PixelUtils.setPixel(drawableImage, pixelIndex, fillValue);
                            filled.add(Integer.valueOf(pixelIndex));
                            right++;
                            if (right > drawableImage.width - 1) {
                                right = drawableImage.width - 1;
                                break;
                            } else if (drawableImage.distance(right, row, point.x, point.y) > 60.0f) {
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                    // Row above, over columns left..right inclusive: queue matching, unfilled pixels
                    // within 60 px of the start.
                    if (left <= right) {
                        // A for loop is used here so that left keeps its value for the scan of the
                        // row below.
                        for (int scanColumn = left; scanColumn <= right; scanColumn++) {
                            float distance = drawableImage.distance(scanColumn, row - 1, point.x, point.y);
                            // Rows outside the image, and pixels 60 px or more from the start, are
                            // not queued.
                            if (row - 1 >= 0 && 60.0f > distance) {
                                int pixelIndex = drawableImage.pixelIndex(scanColumn, row - 1);
                                if (pixelIndex < 0) {
                                    break;
                                } else if (PixelUtils.getPixel(drawableImage, pixelIndex) != fillValue) {
                                    float fade = 1.0f;
                                    float excess = distance - 1.0f;
                                    if (excess > 0.0f) {
                                        fade = ((59.0f - excess) / 59.0f) * 1.0f;
                                        if (fade < 0.0f) {
                                            fade = 0.0f;
                                        }
                                    }
                                    if (PixelUtils.colorsMatch(drawableImage.originalPixels[pixelIndex], seedColor, fade * baseTolerance * 5.0f)) {
                                        if (PixelUtils.getPixel(drawableImage, pixelIndex) != fillValue && !filled.contains(Integer.valueOf(pixelIndex))) {
                                            queue.add(Integer.valueOf(pixelIndex));
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Row below, over columns left..right inclusive, with the same rules.
                    while (left <= right) {
                        float distance = drawableImage.distance(left, row + 1, point.x, point.y);
                        if (row + 1 < drawableImage.height && 60.0f > distance) {
                            int pixelIndex = drawableImage.pixelIndex(left, row + 1);
                            if (PixelUtils.getPixel(drawableImage, pixelIndex) != fillValue) {
                                float fade = 1.0f;
                                float excess = distance - 1.0f;
                                if (excess > 0.0f) {
                                    fade = ((59.0f - excess) / 59.0f) * 1.0f;
                                    if (fade < 0.0f) {
                                        fade = 0.0f;
                                    }
                                }
                                if (PixelUtils.colorsMatch(drawableImage.originalPixels[pixelIndex], seedColor, fade * baseTolerance * 5.0f)) {
                                    if (PixelUtils.getPixel(drawableImage, pixelIndex) != fillValue && !filled.contains(Integer.valueOf(pixelIndex))) {
                                        queue.add(Integer.valueOf(pixelIndex));
                                    }
                                }
                            }
                        }
                        // This loop uses up left, which does no harm because the next dequeued
                        // pixel sets it again.
                        left++;
                    }
                }
                // Emptying the set frees the stored indexes before the bitmap work below.
                filled.clear();
            }
        }
        try {
            // Copies the whole pixel buffer into workingBitmap, which needs at least width ×
            // height entries in the buffer.
            this.cuttingView.workingBitmap.setPixels(this.cuttingView.pixelMap.pixelBuffer, 0, this.cuttingView.workingBitmap.getWidth(), 0, 0, this.cuttingView.workingBitmap.getWidth(), this.cuttingView.workingBitmap.getHeight());
            Rect rect = new Rect(0, 0, this.cuttingView.workingBitmap.getWidth(), this.cuttingView.workingBitmap.getHeight());
            // applyMask combines originalBitmap with workingBitmap over the full bitmap rect, and
            // its result becomes the task result.
            return BitmapUtilsKt.applyMask(this.cuttingView.originalBitmap, this.cuttingView.workingBitmap, rect);
        } catch (ArrayIndexOutOfBoundsException e) {
            // If the copy runs past the end of the array, the current displayed bitmap is
            // returned, so the view shows no change.
            return this.cuttingView.displayedBitmap;
        }
    }

    @Override
    public void onPostExecute(Object obj) {
        // Runs on the UI thread with the bitmap returned by doInBackground, so the view can be
        // updated here.
        Bitmap bitmap = (Bitmap) obj;
        this.cuttingView.displayedBitmap = bitmap;
        this.cuttingView.invalidate();
        if (this.commitWhenDone) {
            this.cuttingView.pushHistory();
        }
    }
}
