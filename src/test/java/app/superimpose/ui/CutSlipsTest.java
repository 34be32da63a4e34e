/*
 * Robolectric tests with native graphics for the cut engine's parts: ImageBuffer's blur on
 * uniform, translucent and border pixels, FloodFillTask run directly on an EditableCuttingView's
 * working bitmap, and the time part of names from ImageUtils.saveBitmap. Each test builds its own
 * small bitmap, so none depends on another.
 */
package app.superimpose.ui;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.dalnotix.superimpose.EditableCuttingView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CutSlipsTest {
    // Blurring a uniform opaque area leaves it unchanged.
    @Test
    public void blurKeepsUniformOpaqueArea() {
        Bitmap bitmap = Bitmap.createBitmap(12, 12, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF336699);
        ImageBuffer buffer = new ImageBuffer(bitmap);
        // Each radius from 1 to 3 blurs around the centre (6, 6) of the 12×12 image; on a single
        // opaque colour every weighted average must come back unchanged.
        for (int radius = 1; radius <= 3; radius++) buffer.blurNeighbors(6, 6, radius);
        for (int pixel : buffer.pixelBuffer) assertEquals(0xFF336699, pixel);
    }

    // Border blur: a translucent pixel keeps its colour, a last-row pixel is blurred, and an edge pixel takes nothing from the next row.
    @Test
    public void blurKeepsColourAndStaysInsideTheImage() {
        Bitmap translucent = Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888);
        translucent.eraseColor(0x80C86432);
        ImageBuffer buffer = new ImageBuffer(translucent);
        // Pixel (2, 2) of the 5-wide image is flat index 2 * 5 + 2 = 12; its alpha must match
        // exactly and each colour channel within 3.
        buffer.blendWeightedPixel(2, 2, 1, buffer.weights[0]);
        int pixel = buffer.pixelBuffer[12], before = buffer.originalPixels[12];
        assertEquals(Color.alpha(before), Color.alpha(pixel));
        assertEquals(Color.red(before), Color.red(pixel), 3);
        assertEquals(Color.green(before), Color.green(pixel), 3);
        assertEquals(Color.blue(before), Color.blue(pixel), 3);

        Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        for (int y = 0; y < 3; y++) bitmap.setPixel(3, y, Color.RED);
        buffer = new ImageBuffer(bitmap);
        // Pixel (0, 1) is index 4, right after index 3, the red end of row 0, so it stays pure
        // blue only if the blur never wraps across rows; (2, 2) is index 10 in the last row beside
        // the red column, so non-zero red there shows the last row is blurred too.
        buffer.blendWeightedPixel(0, 1, 1, buffer.weights[0]);
        buffer.blendWeightedPixel(2, 2, 1, buffer.weights[0]);
        assertEquals(Color.BLUE, buffer.pixelBuffer[4]);
        assertNotEquals(0, Color.red(buffer.pixelBuffer[10]));
    }

    // A fill from the middle of a strip clears both its ends and the blocks touching them diagonally alike.
    @Test
    public void floodFillSpreadsAlikeLeftAndRight() {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);
        // Row 15 holds a strip from x 8 to 32 whose middle, x 13 to 27, differs in colour from its
        // ends; rows 16 to 19 hold blocks at x 2..7 and 33..38, which meet the strip only at the
        // corners (7, 16) and (33, 16).
        for (int y = 15; y < 20; y++) for (int x = 0; x < 40; x++)
            if (y == 15 ? x > 7 && x < 33 : x > 1 && x < 8 || x > 32 && x < 39) bitmap.setPixel(x, y, x > 12 && x < 28 ? 0xFF336699 : 0xFF5689BC);
        EditableCuttingView view = new EditableCuttingView(RuntimeEnvironment.getApplication(), null);
        view.setImageBitmap(bitmap);
        view.pixelMap = new ImageBuffer(view.workingBitmap);
        // pixelMap is built from workingBitmap by hand, and the task runs synchronously through
        // doInBackground on this thread.
        new FloodFillTask(view, 20, 15, 1f, 0, 20, false).doInBackground(null);
        int[] points = {10, 15, 30, 15, 4, 18, 36, 18, 20, 14};
        // The first four points, both strip ends and both blocks, must be transparent; (20, 14) in
        // the black row above must stay opaque.
        for (int i = 0; i < points.length; i += 2) assertEquals(i < 8 ? 0 : 255, Color.alpha(view.workingBitmap.getPixel(points[i], points[i + 1])));
    }

    // Cuts saved 12 hours apart on one day get different file names.
    @Test
    public void savedNamesTwelveHoursApartDiffer() {
        TimeZone zone = TimeZone.getDefault();
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        String[] names = new String[2];
        try {
            for (int i = 0; i < 2; i++) {
                // Offsets put local time 12 hours apart on the same date: with the UTC hour at 5,
                // GMT-05:00 gives 00h and GMT+07:00 gives 12h; at 20, the cap at -12 gives
                // GMT-12:00 at 08h and GMT+00:00 at 20h.
                TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", Math.max(-12, -utcHour) + 12 * i)));
                names[i] = ImageUtils.saveBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), RuntimeEnvironment.getApplication()).getLastPathSegment();
            }
        } finally {
            // Restores the default zone even if saving throws, so later tests run in the real
            // zone.
            TimeZone.setDefault(zone);
        }
        assertNotEquals(names[0].substring(0, 13), names[1].substring(0, 13));
    }
}
