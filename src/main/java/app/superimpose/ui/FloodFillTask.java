package app.superimpose.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;

import app.imaging.pixel.util.PixelUtils;

import com.dalnotix.superimpose.EditableCuttingView;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Flood-fills the mask buffer off the UI thread, then rebuilds the masked result bitmap.
 * onPostExecute applies the result on the UI thread.
 */
public class FloodFillTask extends AsyncTask {
    public final EditableCuttingView cuttingView;
    public final int startX;
    public final int startY;
    public final float scale;
    public final int fillValue;
    public final int tolerance;
    public final boolean commitWhenDone;

    public FloodFillTask(EditableCuttingView cuttingView, int i, int i2, float f, int i3, int i4, boolean z) {
        this.cuttingView = cuttingView;
        this.startX = i;
        this.startY = i2;
        this.scale = f;
        this.fillValue = i3;
        this.tolerance = i4;
        this.commitWhenDone = z;
    }

    @Override
    public Object doInBackground(Object[] objArr) {
        Point point = new Point(this.startX, this.startY);
        ImageBuffer drawableImage = this.cuttingView.pixelMap;
        // Scale is clamped to at least 1, so the base tolerance f2 never exceeds the raw
        // tolerance. Example: tolerance 30 at scale 2 gives 15; scale 0.5 is treated as 1 and
        // gives 30.
        drawableImage.zoom = this.scale < 1.0f ? 1.0f : this.scale;
        int i4 = this.fillValue;
        int i = this.tolerance;
        String str = "startingPoint = " + point;
        int width = drawableImage.width;
        int height = drawableImage.height;
        int i2 = point.x;
        // A start point outside the buffer skips the fill, but the mask and result are still
        // rebuilt below.
        if (i2 <= width - 1) {
            int i3 = point.y;
            if (i3 <= height - 1 && i2 >= 0 && i3 >= 0) {
                float f2 = ((float) i) / drawableImage.zoom;
                // The reference colour comes from the original image rather than the mask, so
                // repeated fills compare against the source pixels.
                int i5 = drawableImage.originalPixels[drawableImage.pixelIndex(i2, i3)];
                new LinkedHashSet();
                int i6 = point.x + 0;
                int i7 = point.y + 0;
                LinkedHashSet linkedHashSet2 = new LinkedHashSet();
                // The seed is queued only if its index passes this range check; otherwise nothing
                // is filled.
                if (drawableImage.pixelIndex(i6, i7) >= 0 && drawableImage.pixelIndex(i6, i7) <= drawableImage.width * drawableImage.height - 1) {
                    linkedHashSet2.add(Integer.valueOf(drawableImage.pixelIndex(i6, i7)));
                }
                Set linkedHashSet3 = new LinkedHashSet();
                new LinkedHashSet();
                // Scanline fill: spread along the row, then queue matching pixels of the rows above and below.
                // The colour tolerance fades with the distance from the starting point.
                while (linkedHashSet2.size() > 0) {
                    Object first;
                    if (linkedHashSet2 instanceof List) {
                        List list = (List) linkedHashSet2;
                        if (list.isEmpty()) {
                            throw new NoSuchElementException("List is empty.");
                        }
                        first = list.get(0);
                    } else {
                        Iterator iterator = linkedHashSet2.iterator();
                        if (!iterator.hasNext()) {
                            throw new NoSuchElementException("Collection is empty.");
                        }
                        first = iterator.next();
                    }
                    // Taking the first element of an insertion-ordered set gives FIFO order, and
                    // the set drops duplicate entries.
                    int intValue = ((Number) first).intValue();
                    linkedHashSet2.remove(Integer.valueOf(intValue));
                    int i8 = drawableImage.width;
                    // Example: width 200 and index 1005 give x 5, y 5.
                    int i9 = intValue % i8;
                    int i10 = intValue / i8;
                    PixelUtils.setPixel(drawableImage, intValue, i4);
                    // Filled indices are recorded so no pixel is processed twice.
                    linkedHashSet3.add(Integer.valueOf(intValue));
                    int i11 = i9 - 1;
                    int i12 = Math.min(i9 + 1, drawableImage.width - 1);
                    // The spread stops at a colour mismatch, an already-filled pixel, or a
                    // distance over 60 px from the start.
                    while (i11 > 0) {
                        int pixelIndex = drawableImage.pixelIndex(i11, i10);
                        float distance = drawableImage.distance(i11, i10, point.x, point.y);
                        float f3 = 1.0f;
                        float f4 = distance - 1.0f;
                        if (f4 > 0.0f) {
                            // The factor is 1 within 1 px and falls linearly to 0 at 60 px, as in
                            // the other three scans. Example: distance 30.5 gives 0.5, which with
                            // f2 15 means a threshold of 37.5.
                            f3 = ((59.0f - f4) / 59.0f) * 1.0f;
                            if (f3 < 0.0f) {
                                f3 = 0.0f;
                            }
                        }
                        if (!linkedHashSet3.contains(Integer.valueOf(pixelIndex))) {
                            if (!PixelUtils.colorsMatch(drawableImage.originalPixels[pixelIndex], i5, f3 * f2 * 5.0f)) {
                                // A mismatch marks a border pixel unless the reference colour is
                                // fully transparent.
                                if (i5 != Color.argb(0, 0, 0, 0)) {
                                    drawableImage.blurNeighbors(i11, i10, 1);
                                }
                                break;
                            }
                            PixelUtils.setPixel(drawableImage, pixelIndex, i4);
                            linkedHashSet3.add(Integer.valueOf(pixelIndex));
                            i11--;
                            if (i11 < 0) {
                                i11 = 0;
                                break;
                            } else if (distance > 60.0f) {
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                    while (i12 < drawableImage.width - 1) {
                        int pixelIndex2 = drawableImage.pixelIndex(i12, i10);
                        float distance2 = drawableImage.distance(i12, i10, point.x, point.y);
                        float f5 = 1.0f;
                        float f6 = distance2 - 1.0f;
                        if (f6 > 0.0f) {
                            f5 = ((59.0f - f6) / 59.0f) * 1.0f;
                            if (f5 < 0.0f) {
                                f5 = 0.0f;
                            }
                        }
                        if (!linkedHashSet3.contains(Integer.valueOf(pixelIndex2))) {
                            if (!PixelUtils.colorsMatch(drawableImage.originalPixels[pixelIndex2], i5, f5 * f2 * 5.0f)) {
                                if (i5 != Color.argb(0, 0, 0, 0)) {
                                    drawableImage.blurNeighbors(i12, i10, 1);
                                }
                                break;
                            }
                            PixelUtils.setPixel(drawableImage, pixelIndex2, i4);
                            linkedHashSet3.add(Integer.valueOf(pixelIndex2));
                            i12++;
                            if (i12 > drawableImage.width - 1) {
                                i12 = drawableImage.width - 1;
                                break;
                            } else if (drawableImage.distance(i12, i10, point.x, point.y) > 60.0f) {
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                    // Row above, over columns i11..i12 inclusive: queue matching, unfilled pixels
                    // within 60 px of the start.
                    if (i11 <= i12) {
                        for (int i13 = i11; i13 <= i12; i13++) {
                            float distance3 = drawableImage.distance(i13, i10 - 1, point.x, point.y);
                            if (i10 - 1 >= 0 && 60.0f > distance3) {
                                int pixelIndex3 = drawableImage.pixelIndex(i13, i10 - 1);
                                if (pixelIndex3 < 0) {
                                    break;
                                } else if (PixelUtils.getPixel(drawableImage, pixelIndex3) != i4) {
                                    float f7 = 1.0f;
                                    float f8 = distance3 - 1.0f;
                                    if (f8 > 0.0f) {
                                        f7 = ((59.0f - f8) / 59.0f) * 1.0f;
                                        if (f7 < 0.0f) {
                                            f7 = 0.0f;
                                        }
                                    }
                                    if (PixelUtils.colorsMatch(drawableImage.originalPixels[pixelIndex3], i5, f7 * f2 * 5.0f)) {
                                        if (PixelUtils.getPixel(drawableImage, pixelIndex3) != i4 && !linkedHashSet3.contains(Integer.valueOf(pixelIndex3))) {
                                            linkedHashSet2.add(Integer.valueOf(pixelIndex3));
                                        }
                                    } else {
                                        int argb3 = Color.argb(0, 0, 0, 0);
                                    }
                                }
                            }
                        }
                    }
                    // Row below, over columns i11..i12 inclusive, with the same rules.
                    while (i11 <= i12) {
                        float distance4 = drawableImage.distance(i11, i10 + 1, point.x, point.y);
                        if (i10 + 1 < drawableImage.height && 60.0f > distance4) {
                            int pixelIndex4 = drawableImage.pixelIndex(i11, i10 + 1);
                            if (PixelUtils.getPixel(drawableImage, pixelIndex4) != i4) {
                                float f9 = 1.0f;
                                float f10 = distance4 - 1.0f;
                                if (f10 > 0.0f) {
                                    f9 = ((59.0f - f10) / 59.0f) * 1.0f;
                                    if (f9 < 0.0f) {
                                        f9 = 0.0f;
                                    }
                                }
                                if (PixelUtils.colorsMatch(drawableImage.originalPixels[pixelIndex4], i5, f9 * f2 * 5.0f)) {
                                    if (PixelUtils.getPixel(drawableImage, pixelIndex4) != i4 && !linkedHashSet3.contains(Integer.valueOf(pixelIndex4))) {
                                        linkedHashSet2.add(Integer.valueOf(pixelIndex4));
                                    }
                                } else {
                                    int argb4 = Color.argb(0, 0, 0, 0);
                                }
                            }
                        }
                        i11++;
                    }
                    linkedHashSet2.size();
                }
                linkedHashSet3.clear();
            }
        }
        try {
            // Copies the buffer into the mask with stride equal to the width. A buffer shorter
            // than width × height throws.
            this.cuttingView.workingBitmap.setPixels(this.cuttingView.pixelMap.pixelBuffer, 0, this.cuttingView.workingBitmap.getWidth(), 0, 0, this.cuttingView.workingBitmap.getWidth(), this.cuttingView.workingBitmap.getHeight());
            Rect rect = new Rect(0, 0, this.cuttingView.workingBitmap.getWidth(), this.cuttingView.workingBitmap.getHeight());
            EditableCuttingView cuttingView = this.cuttingView;
            return BitmapUtilsKt.applyMask(cuttingView.originalBitmap, cuttingView.workingBitmap, rect);
        } catch (ArrayIndexOutOfBoundsException e) {
            // On that failure the previous result is kept unchanged.
            return this.cuttingView.displayedBitmap;
        }
    }

    @Override
    public void onPostExecute(Object obj) {
        Bitmap bitmap = (Bitmap) obj;
        this.cuttingView.displayedBitmap = bitmap;
        this.cuttingView.invalidate();
        if (this.commitWhenDone) {
            // Commits only when requested, after the new result is in place.
            this.cuttingView.pushHistory();
        }
    }
}
