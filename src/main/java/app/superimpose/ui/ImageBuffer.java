package app.superimpose.ui;

import android.graphics.Bitmap;
import android.graphics.Color;

import app.imaging.pixel.util.PixelUtils;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;

/**
 * Holds a bitmap's pixels as row-major ARGB ints: a working copy in pixelBuffer and a starting
 * copy in originalPixels. Small areas of pixelBuffer are blurred in place.
 */
public final class ImageBuffer {
    public int width;
    public int height;
    public int[] pixelBuffer;
    public int[] originalPixels;
    public float zoom = 1f;
    // Gaussian kernels for radius 1, 2 and 3, each flattened row by row.
    public Double[][] weights;

    /**
     * Both arrays are filled from the same source, so originalPixels starts equal to pixelBuffer.
     * The source bitmap is only read here.
     */
    public ImageBuffer(Bitmap image) {
        Intrinsics.checkNotNullParameter(image, "image");
        this.weights = new Double[][]{{0.110741, 0.111296, 0.110741, 0.111296, 0.111853, 0.111296, 0.110741, 0.111296, 0.110741}, {0.039968, 0.039992, 0.04, 0.039992, 0.039968, 0.039992, 0.040016, 0.040024, 0.040016, 0.039992, 0.04, 0.040024, 0.040032, 0.040024, 0.04, 0.039992, 0.040016, 0.040024, 0.040016, 0.039992, 0.039968, 0.039992, 0.04, 0.039992, 0.039968}, {0.019408, 0.019899, 0.020199, 0.0203, 0.020199, 0.019899, 0.019408, 0.019899, 0.020402, 0.02071, 0.020814, 0.02071, 0.020402, 0.019899, 0.020199, 0.02071, 0.021023, 0.021128, 0.021023, 0.02071, 0.020199, 0.0203, 0.020814, 0.021128, 0.021234, 0.021128, 0.020814, 0.0203, 0.020199, 0.02071, 0.021023, 0.021128, 0.021023, 0.02071, 0.020199, 0.019899, 0.020402, 0.02071, 0.020814, 0.02071, 0.020402, 0.019899, 0.019408, 0.019899, 0.020199, 0.0203, 0.020199, 0.019899, 0.019408}};
        this.width = image.getWidth();
        this.height = image.getHeight();
        // The index of (x, y) is width * y + x. A 4x3 image gives arrays of 12, with (1, 2) at 9.
        this.pixelBuffer = new int[this.width * this.height];
        this.originalPixels = new int[this.width * this.height];
        Bitmap workingBitmap;
        // An immutable bitmap is first copied into a mutable ARGB_8888 bitmap and read from that
        // copy. A mutable one is read directly.
        if (!image.isMutable()) {
            workingBitmap = image.copy(Bitmap.Config.ARGB_8888, true);
            workingBitmap.getPixels(this.pixelBuffer, 0, this.width, 0, 0, this.width, this.height);
            workingBitmap.getPixels(this.originalPixels, 0, this.width, 0, 0, this.width, this.height);
        } else {
            workingBitmap = image;
            workingBitmap.getPixels(this.pixelBuffer, 0, this.width, 0, 0, this.width, this.height);
            workingBitmap.getPixels(this.originalPixels, 0, this.width, 0, 0, this.width, this.height);
        }
    }

    /**
     * The squares are summed in int before the square root. For example, (0, 0) to (3, 4) gives 5.
     */
    public final float distance(int x1, int y1, int x2, int y2) {
        int delta = x2 - x1;
        int dxSquared = delta * delta;
        delta = y2 - y1;
        return (float) Math.sqrt(dxSquared + delta * delta);
    }

    /**
     * Replaces the pixel at (pixelX, pixelY) with a weighted average of the (2 * blurRadius + 1)
     * square around it. The kernel must hold (2 * blurRadius + 1) squared entries, or the index
     * arithmetic below leaves its range.
     */
    public final void blendWeightedPixel(int pixelX, int pixelY, int blurRadius, Double[] weightArray) {
        Intrinsics.checkNotNullParameter(weightArray, "weightArray");
        // A point outside the image is left alone, and so are neighbours outside it: a column
        // past either edge would otherwise wrap into the next or previous row.
        if (pixelX >= 0 && pixelX < this.width && pixelY >= 0 && pixelY < this.height) {
            double totalBlurAlpha = 0.0;
            double totalBlurRed = 0.0;
            double totalBlurGreen = 0.0;
            double totalBlurBlue = 0.0;
            // Only the weights of neighbours in range are summed, so the result is their weighted
            // average.
            double totalWeight = 0.0;

            int offsetY = -blurRadius;

            for (int lastOffsetY = blurRadius; offsetY <= lastOffsetY; ++offsetY) {
                int offsetX = -blurRadius;

                for (int lastOffsetX = blurRadius; offsetX <= lastOffsetX; ++offsetX) {
                    if (pixelX + offsetX >= 0 && pixelX + offsetX < this.width && pixelY + offsetY >= 0 && pixelY + offsetY < this.height) {
                        // The kernel is a flattened square; its center entry sits at (length - 1) / 2.
                        int radiusXOffset = offsetX + (weightArray.length - 1) / 2;

                        // Row offset times side length, plus the centred column, gives the flat
                        // index. With 9 entries, (-1, -1) maps to -3 - 1 + 4 = 0 and (1, 1) maps
                        // to 8.
                        double weight = weightArray[(int) Math.sqrt(weightArray.length) * offsetY + radiusXOffset];

                        int neighborPixel = PixelUtils.getPixel(this, this.pixelIndex(pixelX + offsetX, pixelY + offsetY));
                        int neighborAlpha = neighborPixel >> 24 & 255;
                        int neighborRed = neighborPixel >> 16 & 255;
                        int neighborGreen = neighborPixel >> 8 & 255;
                        int neighborBlue = neighborPixel & 255;
                        // Colour channels are scaled by alpha using integer division. For example,
                        // alpha 128 and value 200 give 100.
                        totalBlurGreen += (double) (neighborAlpha * neighborGreen / 255) * weight;
                        totalBlurBlue += (double) (neighborAlpha * neighborBlue / 255) * weight;
                        totalBlurAlpha += (double) neighborAlpha * weight;
                        totalBlurRed += (double) (neighborAlpha * neighborRed / 255) * weight;
                        totalWeight += weight;
                    }
                }
            }

            totalBlurAlpha /= totalWeight;
            totalBlurRed /= totalWeight;
            totalBlurGreen /= totalWeight;
            totalBlurBlue /= totalWeight;
            int pixelNumber = this.width * pixelY + pixelX;
            // Rounded like the repacking below, so a uniform area keeps its values (50.99... is 51).
            int pixel = Color.argb((int) Math.rint(totalBlurAlpha), (int) Math.rint(totalBlurRed), (int) Math.rint(totalBlurGreen), (int) Math.rint(totalBlurBlue));
            int background = Color.argb(0, 0, 0, 0);
            float pixelAlpha = (float) (pixel >> 24 & 255) / 255.0F;
            // The background is argb(0, 0, 0, 0), so backgroundWeight is 0 and the result keeps
            // the blurred alpha.
            float backgroundWeight = (1.0F - pixelAlpha) * ((float) (background >> 24 & 255) / 255.0F);
            float blendedAlpha = pixelAlpha + backgroundWeight;

            // Composites the blurred pixel over a transparent background. Its colours are already
            // scaled by alpha, so they are divided by the resulting alpha to give the straight
            // colours the buffer holds: alpha 128 and red 100 give red 199. A fully transparent
            // result divides by zero, and the NaN becomes 0.
            int blended = Color.argb((int) (float) Math.rint(blendedAlpha * 255.0F), (int) (float) Math.rint(((background >> 16 & 255) * backgroundWeight + (pixel >> 16 & 255)) / blendedAlpha), (int) (float) Math.rint(((background >> 8 & 255) * backgroundWeight + (pixel >> 8 & 255)) / blendedAlpha), (int) (float) Math.rint((backgroundWeight * (background & 255) + (pixel & 255)) / blendedAlpha));
            PixelUtils.setPixel(this, pixelNumber, blended);
        }
    }

    /**
     * Runs the 3x3 neighbourhood blur twice, each time in a coroutine that this method waits for,
     * so the blurred pixels are in place before the caller reads on. radius selects
     * weights[radius - 1], so it must be 1 to 3.
     */
    public final void blurNeighbors(int x, int y, int radius) {
        for (int pass = 0; pass <= 1; pass++) {
            try {
                BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> {
                    ImageBuffer buffer = ImageBuffer.this;
                    buffer.blendWeightedPixel(x, y, radius, buffer.weights[radius - 1]);
                    buffer.blendWeightedPixel(x + 1, y, radius, buffer.weights[radius - 1]);
                    buffer.blendWeightedPixel(x - 1, y, radius, buffer.weights[radius - 1]);
                    buffer.blendWeightedPixel(x, y - 1, radius, buffer.weights[radius - 1]);
                    buffer.blendWeightedPixel(x, y + 1, radius, buffer.weights[radius - 1]);
                    buffer.blendWeightedPixel(x + 1, y + 1, radius, buffer.weights[radius - 1]);
                    buffer.blendWeightedPixel(x - 1, y + 1, radius, buffer.weights[radius - 1]);
                    buffer.blendWeightedPixel(x + 1, y - 1, radius, buffer.weights[radius - 1]);
                    buffer.blendWeightedPixel(x - 1, y - 1, radius, buffer.weights[radius - 1]);
                    return Unit.INSTANCE;
                });
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * There is no bounds check, so a negative or past-the-row x still maps to an index. For
     * example, width 10 and (12, 1) give 22, the same as (2, 2).
     */
    public final int pixelIndex(int x, int y) {
        return this.width * y + x;
    }
}
