// Stand-in for the blur helper i.h.a.a (an outside library under its short name): a box blur of
// radius b, done at a size whose longest side is at most c, then scaled back to the input's size.
// Colours are blurred premultiplied by alpha, so transparent pixels do not darken their edges.
package i.h.a;

import android.content.Context;
import android.graphics.Bitmap;

public class a {
    /** Blur radius in pixels of the input. */
    public int b;
    /** Longest side, in pixels, the blur works at. */
    public int c;

    public a(Context context) {
    }

    public Bitmap a(Bitmap bitmap) {
        float scale = Math.min(1f, (float) c / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
        int radius = Math.max(1, Math.round(b * scale));
        int[] pixels = new int[w * h];
        Bitmap.createScaledBitmap(bitmap, w, h, true).getPixels(pixels, 0, w, 0, 0, w, h);
        float[][] channels = new float[4][w * h];
        for (int i = 0; i < pixels.length; i++) {
            float alpha = (pixels[i] >>> 24) / 255f;
            channels[0][i] = pixels[i] >>> 24;
            for (int k = 1; k < 4; k++) channels[k][i] = (pixels[i] >> (24 - 8 * k) & 0xff) * alpha;
        }
        for (float[] channel : channels) {
            boxBlur(channel, h, w, w, 1, radius);
            boxBlur(channel, w, h, 1, w, radius);
        }
        for (int i = 0; i < pixels.length; i++) {
            int alpha = Math.round(channels[0][i]);
            int color = alpha << 24;
            for (int k = 1; k < 4; k++)
                color |= (alpha == 0 ? 0 : Math.min(255, Math.round(channels[k][i] * 255f / alpha))) << (24 - 8 * k);
            pixels[i] = color;
        }
        Bitmap blurred = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, w, 0, 0, w, h);
        return Bitmap.createScaledBitmap(blurred, bitmap.getWidth(), bitmap.getHeight(), true);
    }

    /** Averages each of `lines` lines of `length` values over a window of 2r+1, edges clamped. */
    private static void boxBlur(float[] values, int lines, int length, int lineStep, int step, int r) {
        float[] line = new float[length];
        for (int l = 0; l < lines; l++) {
            int start = l * lineStep;
            for (int i = 0; i < length; i++) line[i] = values[start + i * step];
            float sum = 0;
            for (int i = -r; i <= r; i++) sum += line[Math.min(Math.max(i, 0), length - 1)];
            for (int i = 0; i < length; i++) {
                values[start + i * step] = sum / (2 * r + 1);
                sum += line[Math.min(i + r + 1, length - 1)] - line[Math.max(i - r, 0)];
            }
        }
    }
}
