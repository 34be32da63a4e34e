/*
 * Robolectric tests, with native graphics, of the cutting screen's tools. Each test paints a
 * 200×100 bitmap from a colour function of (x, y), places it in the application's cuttingBitmap
 * field and opens the activity for layer 1. Gestures go to baseLayoutArea at points given as
 * fractions of the image's rectangle on its parent. Results are read back by fraction from the
 * cutting view's workingBitmap. The main looper is idled after each step so that posted work has
 * run before anything is asserted.
 */
package com.dalnotix.superimpose;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.material.slider.Slider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Set;
import java.util.function.IntBinaryOperator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CutToolsTest {
    /**
     * Builds the source bitmap, starts the activity with it and returns the activity ready for
     * touches. The window gets focus and the decor view is drawn once into a throwaway bitmap of
     * its size. Only then is the offset seek bar set to 0 and the looper idled again. Every test
     * starts from that state.
     */
    private static CutActivity open(IntBinaryOperator color) {
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        // The function receives pixel coordinates, x in 0..199 and y in 0..99, and returns a full
        // ARGB colour for that pixel.
        for (int y = 0; y < 100; y++) for (int x = 0; x < 200; x++) bitmap.setPixel(x, y, color.applyAsInt(x, y));
        ((UtilityApplication) RuntimeEnvironment.getApplication()).cuttingBitmap = bitmap;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CutActivity.class).putExtra("layerNumber", 1);
        ActivityController<CutActivity> controller = Robolectric.buildActivity(CutActivity.class, intent).setup().visible();
        idle();
        controller.windowFocusChanged(true);
        View root = controller.get().getWindow().getDecorView();
        // This bitmap is discarded. The call only runs every view's draw code once at its laid-out
        // size.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        controller.get().offsetSeekBar.setProgress(0);
        idle();
        return controller.get();
    }

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View view, int action, float x, float y) {
        // The event goes straight to the view, so x and y are in that view's own coordinates. Down
        // time and event time are both 0, and the event is recycled once dispatched.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    // A gesture on the base layout through points given as fractions of the image: down at the first, moves, up at the last.
    private static void swipe(CutActivity a, float fy, float... fx) {
        // A fraction of 0 maps to the rectangle's left or top edge and 1 to its right or bottom
        // edge. For example, left 10 and width 300 give x = 10 + 0.5 × 300 = 160 for fx 0.5.
        RectF r = a.getMainImageView().getRectOnParent();
        float y = r.top + fy * r.height();
        for (int i = 0; i < fx.length; i++)
            touch(a.baseLayoutArea, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, r.left + fx[i] * r.width(), y);
        // The release repeats the last point. With a single fraction the gesture is a down and an
        // up at one spot, which is a tap.
        touch(a.baseLayoutArea, MotionEvent.ACTION_UP, r.left + fx[fx.length - 1] * r.width(), y);
        idle();
    }

    private static int pixel(CutActivity a, float fx, float fy) {
        // Fractions are scaled by the mask's own size and truncated. On a 200-wide mask, 0.999
        // gives column 199, the last one.
        Bitmap mask = a.getMainImageView().cuttingView.workingBitmap;
        return mask.getPixel((int) (fx * mask.getWidth()), (int) (fy * mask.getHeight()));
    }

    // A smart eraser stroke over the blue half clears it to its corner and keeps the red half.
    @Test
    public void smartEraserClearsTheUniformRegionUnderTheStroke() {
        // Columns 0..99 are red and columns 100..199 are blue.
        CutActivity a = open((x, y) -> x < 100 ? Color.RED : Color.BLUE);
        // AsyncTask work now runs inline on the calling thread, so the eraser's result is ready
        // when swipe idles the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The stroke runs at 80% height from x 0.7 to 0.9, entirely inside the blue half.
        swipe(a, 0.8f, 0.7f, 0.8f, 0.9f);
        assertEquals(0, Color.alpha(pixel(a, 0.8f, 0.4f)));
        // The bottom-right corner lies outside the stroke's path yet is cleared, because it
        // belongs to the same blue region.
        assertEquals(0, Color.alpha(pixel(a, 0.999f, 0.999f)));
        // The pixel keeps its exact colour, not just its alpha.
        assertEquals(Color.RED, pixel(a, 0.3f, 0.8f));
    }

    // An eraser stroke clears the mask under it and a repair stroke over it restores it.
    @Test
    public void eraserClearsAndRepairRestores() {
        CutActivity a = open((x, y) -> Color.RED);
        a.getEraserButton().performClick();
        swipe(a, 0.5f, 0.2f, 0.4f, 0.6f);
        // The point at 0.4 lies on the stroke's path and is cleared. The point at 0.1 height is
        // well above it and keeps its colour.
        assertEquals(0, Color.alpha(pixel(a, 0.4f, 0.5f)));
        assertEquals(Color.RED, pixel(a, 0.4f, 0.1f));
        a.getRepairButton().performClick();
        swipe(a, 0.5f, 0.2f, 0.4f, 0.6f);
        // The same path redrawn with the repair tool brings back the original colour.
        assertEquals(Color.RED, pixel(a, 0.4f, 0.5f));
    }

    // A tap fills its region; the neighbouring region of a near colour goes only once the slider raises the tolerance.
    @Test
    public void floodFillTapWithSliderTolerance() {
        // Three bands: columns 0..99 and 150..199 are 0xFFC83232, and columns 100..149 are
        // 0xFFD73232. The tap at 0.35 lands at x 70, in the left band.
        CutActivity a = open((x, y) -> x >= 100 && x < 150 ? 0xFFD73232 : 0xFFC83232);
        a.getAutoButton().performClick();
        swipe(a, 0.6f, 0.35f);
        assertEquals(0, Color.alpha(pixel(a, 0.1f, 0.5f)));
        // The middle band (x 120) differs in colour and stays. The right band (x 180) matches the
        // tapped colour but is not connected to it, so it stays too.
        assertEquals(0xFFD73232, pixel(a, 0.6f, 0.5f));
        assertEquals(0xFFC83232, pixel(a, 0.9f, 0.5f));
        Slider slider = a.getParamsLayout().paramSeekBar;
        // The press lands 29/99 of the track width past the track's start.
        float x = slider.getTrackSidePadding() + slider.getTrackWidth() * 29 / 99f;
        touch(slider, MotionEvent.ACTION_DOWN, x, slider.getHeight() / 2f);
        touch(slider, MotionEvent.ACTION_UP, x, slider.getHeight() / 2f);
        idle();
        // The tap at 0.875 (x 175) starts in the right band. With the higher tolerance the fill
        // now also takes the middle band, which is checked at x 120.
        swipe(a, 0.5f, 0.875f);
        assertEquals(0, Color.alpha(pixel(a, 0.6f, 0.5f)));
        assertEquals(0, Color.alpha(pixel(a, 0.9f, 0.5f)));

        // Releasing the slider with the pointer off the image shows the cut again.
        touch(a.baseLayoutArea, MotionEvent.ACTION_DOWN, 1, 1);
        touch(a.baseLayoutArea, MotionEvent.ACTION_UP, 1, 1);
        touch(slider, MotionEvent.ACTION_DOWN, x, slider.getHeight() / 2f);
        touch(slider, MotionEvent.ACTION_UP, x, slider.getHeight() / 2f);
        idle();
        // The cutting view is visible again and the image view has no background.
        assertEquals(View.VISIBLE, a.getMainImageView().cuttingView.getVisibility());
        assertNull(a.getMainImageView().getBackground());
    }

    // A region that reaches the rest of itself only through the last row is filled whole.
    @Test
    public void floodFillGoesAroundAWallThroughTheLastRow() {
        // A black wall fills column 150 in rows 0..98. Row 99 is the only white path between the
        // two sides.
        CutActivity a = open((x, y) -> x == 150 && y < 99 ? Color.BLACK : Color.WHITE);
        a.getAutoButton().performClick();
        swipe(a, 0.5f, 0.25f);
        // The point at x 180, right of the wall, is cleared by a tap at x 50. The fill can reach
        // it only by passing under the wall in the last row.
        assertEquals(0, Color.alpha(pixel(a, 0.9f, 0.5f)));
    }

    // The automatic cut keeps the object in the middle and clears the background around it.
    @Test
    public void autoCutKeepsObjectAndClearsBackground() throws InterruptedException {
        // A 60×40 dark blue block covers x 70..129 and y 30..69, on a white field.
        CutActivity a = open((x, y) -> x >= 70 && x < 130 && y >= 30 && y < 70 ? 0xFF204080 : Color.WHITE);
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        a.getAnalyzeButton().performClick();
        // The test waits for every thread that appeared since the click and whose class name
        // starts with "kotlin". The idle that follows delivers whatever that work posted back to
        // the main thread.
        for (Thread t : Thread.getAllStackTraces().keySet()) if (!before.contains(t) && t.getClass().getName().startsWith("kotlin")) t.join();
        idle();
        assertEquals(255, Color.alpha(pixel(a, 0.5f, 0.5f)));
        assertEquals(0, Color.alpha(pixel(a, 0.1f, 0.1f)));
        // GONE means the progress bar was hidden once the analysis finished.
        assertEquals(View.GONE, a.progressBar.getVisibility());
    }
}
