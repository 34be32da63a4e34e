package app.imaging.pixel.util;

import app.superimpose.ui.ImageBuffer;

/**
 * Pixel access on an ImageBuffer's working pixels, by row-major index.
 */
public final class PixelUtils {

    public static int getPixel(ImageBuffer buffer, int index) {
        return buffer.pixelBuffer[index];
    }

    public static void setPixel(ImageBuffer buffer, int index, int color) {
        buffer.pixelBuffer[index] = color;
    }

    /**
     * True when the distance between the two ARGB colours, over all four channels, is at most
     * tolerance.
     */
    public static boolean colorsMatch(int color, int reference, float tolerance) {
        float sum = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            int delta = ((color >>> shift) & 0xff) - ((reference >>> shift) & 0xff);
            sum += delta * delta;
        }
        return Math.sqrt(sum) <= tolerance;
    }
}
