/*
 * Scanline flood fill over an ARGB copy of a bitmap. The constructor copies the pixels and the
 * target's RGB. floodFill paints the run through the seed using fillSpan and queues each painted
 * run as a Span. The rows above and below each run are then scanned for unvisited matching pixels,
 * and each one found starts a new run. Finally the array is written back into the same bitmap.
 * Call floodFill before fillSpan, because floodFill creates the visited array and the queue.
 */
package app.superimpose.ui;

import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import java.util.LinkedList;
import java.util.Queue;

public class FloodFillTool {

    public int regionWidth = 0;
    public int regionHeight = 0;
    public int seedX = 0;
    public int seedY = 0;
    public Bitmap bitmap = null;
    /**
     * Allowed difference per channel (red, green, blue) from the seed colour; all zeros means an
     * exact RGB match.
     */
    public int[] tolerance = new int[]{0, 0, 0};
    public int width = 0;
    public int height = 0;
    public int[] pixels = null;
    public int fillColor = 0;
    public int[] seedColor = new int[]{0, 0, 0};
    /**
     * One flag per pixel, indexed y * width + x like pixels, so a run stops at pixels that an
     * earlier run painted.
     */
    public boolean[] visited;
    public Queue<Span> queue;

    public FloodFillTool(Bitmap bmp, int targetColor, int replacementColor) {
        width = bmp.getWidth();
        height = bmp.getHeight();

        bitmap = bmp;

        regionWidth = width;
        regionHeight = height;

        pixels = new int[width * height];

        bmp.getPixels(pixels, 0, width, 0, 0, width, height);

        fillColor = replacementColor;
        seedColor[0] = Color.red(targetColor);
        seedColor[1] = Color.green(targetColor);
        seedColor[2] = Color.blue(targetColor);

    }

    // Returns boolean whether pixel at given index is within given tolerance range of seed pixel
    public boolean isWithinTolerance(int el) {

        // Alpha is ignored. With seed red 200 and tolerance 10, red must be in 190..210, and the
        // same rule applies to green and blue.
        int r = (pixels[el] >>> 16) & 0xFF;
        int g = (pixels[el] >>> 8) & 0xFF;
        int b = pixels[el] & 0xFF;
        return (r >= seedColor[0] - tolerance[0] && r <= seedColor[0] + tolerance[0]) &&
                (g >= seedColor[1] - tolerance[1] && g <= seedColor[1] + tolerance[1]) &&
                (b >= seedColor[2] - tolerance[2] && b <= seedColor[2] + tolerance[2]);
    }

    /**
     * Paints the whole run through (x, y) without testing (x, y) itself, so callers must check it
     * first. Example: if x 3..7 match and the start is 5, xLeft becomes 3, endX becomes 7 and
     * Span(3, 7, y) is queued.
     */
    public void fillSpan(int x, int y) {

        int start = x;
        int el = y * this.width + x;

        // Paint left then right
        do {
            this.pixels[el] = this.fillColor;
            visited[el] = true;
            x--;
            el--;
        } while ((x >= 0) && !visited[el] && this.isWithinTolerance(el));
        // The first rejected pixel to the left keeps half its alpha and is left unvisited.
        if (x >= 0 && !visited[el] && el > 0) {
            // Example: an alpha of 255 becomes (int) 127.5 = 127.
            pixels[el] = ColorUtils.setAlphaComponent(pixels[el], (int) (Color.alpha(pixels[el]) * 0.5F));
        }

        int xLeft = x + 1;
        x = start;
        el = y * this.width + x;

        do {
            this.pixels[el] = this.fillColor;
            visited[el] = true;
            x++;
            el++;
        } while ((x < this.width) && !visited[el] && this.isWithinTolerance(el));

        if (x < this.width && !visited[el]) {
            pixels[el] = ColorUtils.setAlphaComponent(pixels[el], (int) (Color.alpha(pixels[el]) * 0.5F));
        }
        x--;
        // Create and add the blob.
        Span blob = new Span(xLeft, x, y);
        this.queue.offer(blob);
    }

    public void floodFill(int x, int y) {

        this.seedX = x;
        this.seedY = y;
        // The flags and the queue are new on each call, but seedColor carries over between calls.
        visited = new boolean[pixels.length];
        this.queue = new LinkedList<Span>();

        // A target whose red is 0 is replaced by the RGB actually under (x, y). Any other target
        // is kept as given, even if the seed pixel differs from it.
        if (seedColor[0] == 0) {
            int seed = (this.pixels[y * this.width + x]);
            seedColor[0] = (seed >> 16) & 0xFF;
            seedColor[1] = (seed >> 8) & 0xFF;
            seedColor[2] = (seed) & 0xFF;
        }

        // Paint start position
        this.fillSpan(x, y);

        while (this.queue.size() > 0) {
            // Get a blob from the queue.
            Span span = this.queue.remove();
            // Create el for down and up rows of this blob.
            int elUp = (span.y - 1) * this.width + span.startX;
            int elDown = (span.y + 1) * this.width + span.startX;
            // Set the row indexes
            int rowUp = span.y - 1;
            int rowDown = span.y + 1;
            // Travel along the blob
            for (x = span.startX; x <= span.endX; x++, elUp++, elDown++) {
                // Test up row
                if (elUp <= this.width * this.height - 1) {
                    // The row guards keep elUp and elDown inside the array at the top and bottom
                    // edges. Once one fillSpan marks a run, the rest of that run is visited and is
                    // skipped.
                    if (span.y > 0) {
                        if ((!visited[elUp]) && this.isWithinTolerance(elUp)) {
                            this.fillSpan(x, rowUp);
                        }
                    }
                    // Test down row
                    if (span.y < this.height - 1) {
                        if ((!visited[elDown]) && this.isWithinTolerance(elDown)) {
                            this.fillSpan(x, rowDown);
                        }
                    }
                }
            }
        }

        // Writes back the painted pixels and the half-alpha edge pixels; Android's setPixels
        // requires a mutable bitmap.
        this.bitmap.setPixels(this.pixels, 0, this.width, 0, 0, this.regionWidth, this.regionHeight);
    }

    public double pointDistance(int x1, int y1, int x2, int y2) {
        // The int products overflow once a coordinate difference exceeds 46340. Example: (0, 0) to
        // (3, 4) gives 5.0.
        return Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
    }

    /**
     * An inclusive run from startX to endX on row y. Being an inner class, each Span holds a
     * reference to its FloodFillTool.
     */
    public class Span {
        public int startX;
        public int endX;
        public int y;

        public Span(int startX, int endX, int y) {
            this.startX = startX;
            this.endX = endX;
            this.y = y;
        }
    }
}
