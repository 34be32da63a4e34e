/*
 * Robolectric tests, with native graphics, of the edit screen's adjustment panels. Each test opens
 * the screen through EditFlow, adds a 400×300 blue background, then adds a 100×100 layer whose
 * left and right halves have given colours. Sliders are moved by synthetic touches at the point
 * matching a value. Results are checked both in the layer's fields and in pixels from views drawn
 * into bitmaps, with each colour channel allowed to differ by 2.
 */
package com.dalnotix.superimpose;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.material.slider.Slider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import app.superimpose.ui.ImageColorAdjustView;
import app.superimpose.ui.LayerListAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditPanelsTest {
    // Colour sliders change the selected layer, what it shows and its thumbnail; a reset returns the value.
    @Test
    public void colourPanel() throws Exception {
        EditActivity activity = EditFlow.open();
        // Both halves have the same colour, so the layer is one uniform colour.
        LayerImageView layer = layer(activity, Color.rgb(200, 100, 50), Color.rgb(200, 100, 50));
        ImageColorAdjustView panel = colourPanel(activity);
        drag(panel.getSaturationSlider(), 0f);
        drag(panel.getBrightnessSlider(), 50f);
        assertEquals(0f, layer.saturation, 0.001f);
        assertEquals(0.5f, layer.brightness, 0.001f);
        // Saturation 0 turns the colour grey, and brightness 0.5 lifts it to 245.
        assertColor(Color.rgb(245, 245, 245), centre(shot(layer, 0)));
        assertColor(Color.rgb(245, 245, 245), centre(((LayerListAdapter) activity.getLayerListView().getAdapter()).layers.get(0).thumbnail));
        panel.getBrightnessResetButton().performClick();
        assertEquals(0f, layer.brightness, 0f);
        assertEquals(0f, panel.getBrightnessSlider().getValue(), 0f);
        // Saturation is still 0, so after the brightness reset the layer stays grey, at 118.
        assertColor(Color.rgb(118, 118, 118), centre(shot(layer, 0)));
        drag(panel.getOpacitySlider(), 0.5f);
        assertEquals(0.5f, layer.getAlpha(), 0.001f);
        Bitmap screen = shot(activity.getBaseLayout(), 0);
        // Half-opaque grey 118 over the blue background gives 0.5×118 = 59 for red and green, and
        // 0.5×118 + 0.5×255 ≈ 187 for blue.
        assertColor(Color.rgb(59, 59, 187), screen.getPixel((layer.getLeft() + layer.getRight()) / 2, (layer.getTop() + layer.getBottom()) / 2));
    }

    // Edge fade fades the layer's edge inward, blur spreads it outward; their resets undo each.
    @Test
    public void edgeFadeAndBlur() throws Exception {
        EditActivity activity = EditFlow.open();
        // The left half is transparent and the right half red, so the layer has an inner edge at
        // its middle.
        LayerImageView layer = layer(activity, Color.TRANSPARENT, Color.RED);
        ImageColorAdjustView panel = colourPanel(activity);
        // inside is 8 px into the red half and outside is 4 px into the transparent half, both at
        // mid-height.
        int inside = layer.getWidth() / 2 + 8, outside = layer.getWidth() / 2 - 4, y = layer.getHeight() / 2;
        assertEquals(255, Color.alpha(shot(layer, 0).getPixel(inside, y)));
        drag(panel.getEdgeFadeSlider(), 60f);
        assertEquals(60, layer.mEdgeFade);
        // With a fade of 60 the red pixel 8 px from the edge loses part of its opacity.
        assertTrue(Color.alpha(shot(layer, 0).getPixel(inside, y)) < 192);
        panel.getEdgeFadeResetButton().performClick();
        // The reset sets the fade to 1, not 0.
        assertEquals(1, layer.mEdgeFade);
        assertEquals(255, Color.alpha(shot(layer, 0).getPixel(inside, y)));
        drag(panel.getBlurSlider(), 60f);
        // A slider value of 60 gives a blur radius of 15.
        assertEquals(15f, layer.blurRadius, 0.01f);
        // Blur spreads red into the transparent half, raising alpha above 32 at 4 px out.
        assertTrue(Color.alpha(shot(layer, 0).getPixel(outside, y)) > 32);
        panel.getBlurResetButton().performClick();
        assertEquals(1f, panel.getBlurSlider().getValue(), 0f);
        assertEquals(0, Color.alpha(shot(layer, 0).getPixel(outside, y)));
    }

    // Shadow sliders tint, fade and offset the layer's silhouette; a reset moves it back.
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void shadowPanel() throws Exception {
        EditActivity activity = EditFlow.open();
        LayerImageView layer = layer(activity, Color.WHITE, Color.WHITE);
        // This button opens the panel that holds the shadow sliders.
        activity.findViewById(R.id.adjust_layer).performClick();
        EditFlow.idle();
        drag(activity.findViewById(R.id.shadowRedSeekBar), 100f);
        drag(activity.findViewById(R.id.shadowGreenSeekBar), 50f);
        drag(activity.findViewById(R.id.ShadowOpacitySeekBar), 5f);
        drag(activity.findViewById(R.id.shadowOffsetXSeekBar), 20f);
        drag(activity.findViewById(R.id.shadowOffsetYSeekBar), 10f);
        assertEquals(1f, layer.shadowRed, 0.001f);
        // An opacity slider value of 5 gives a shadow alpha of 0.5.
        assertEquals(0.5f, layer.mShadowAlpha, 0.001f);
        assertEquals(20f, layer.shadowOffsetX, 0.01f);
        // The 40 px margin extends the bitmap right and down, so a shadow drawn past the layer's
        // bounds is captured.
        Bitmap shown = shot(layer, 40);
        int w = layer.getWidth(), h = layer.getHeight();
        // 10 px right of the layer, the shadow shows red 1, green 0.5, blue 0 at half alpha.
        assertColor(Color.argb(128, 255, 127, 0), shown.getPixel(w + 10, h / 2));
        // The shadow is shifted down by the Y offset, so 5 px from the top there is none, even
        // past the right edge.
        assertEquals(0, Color.alpha(shown.getPixel(w + 10, 5)));
        assertColor(Color.WHITE, shown.getPixel(w / 2, h / 2));
        // On screen the shadow also shows past the layer's bottom-right edge, over the blue background
        // (the screen is drawn twice: EditableImageView prepares its image on the first draw).
        float[] past = {w + 10, h + 5};
        // getMatrix applies the layer's scale, rotation and translation. The mapped point is
        // therefore relative to the layer's left and top in the base layout.
        layer.getMatrix().mapPoints(past);
        int[] base = new int[2];
        activity.getBaseLayout().getLocationInWindow(base);
        View screen = activity.getWindow().getDecorView();
        shot(screen, 0);
        // Half-alpha shadow (255, 127, 0) over the blue background (0, 0, 255) blends to about
        // (128, 64, 127).
        assertColor(Color.rgb(128, 64, 127), shot(screen, 0).getPixel(base[0] + layer.getLeft() + (int) past[0], base[1] + layer.getTop() + (int) past[1]));
        activity.findViewById(R.id.shadowOffsetXResetButton).performClick();
        assertEquals(0f, layer.shadowOffsetX, 0f);
        // With the X offset at 0, nothing is drawn 10 px past the right edge.
        assertEquals(0, Color.alpha(shot(layer, 40).getPixel(w + 10, h / 2)));
    }

    // Flip mirrors the layer after the animated half-turns; fit to width and height scale it to the background.
    @Test
    public void movePanel() throws Exception {
        EditActivity activity = EditFlow.open();
        LayerImageView layer = layer(activity, Color.RED, Color.GREEN);
        // This button opens the panel that holds the flip and fit buttons.
        activity.findViewById(R.id.layer_shadow).performClick();
        EditFlow.idle();
        activity.findViewById(R.id.flipButton).performClick();
        animate();
        assertTrue(layer.mFlip);
        // The flip ends at 360 degrees around the Y axis, after the animated half-turns.
        assertEquals(360f, layer.getRotationY(), 0f);
        Bitmap shown = shot(layer, 0);
        // Mirrored, the green right half now shows on the left quarter and red on the right.
        assertColor(Color.GREEN, shown.getPixel(layer.getWidth() / 4, layer.getHeight() / 2));
        assertColor(Color.RED, shown.getPixel(layer.getWidth() * 3 / 4, layer.getHeight() / 2));
        LayerImageView background = activity.getBackgroundImageView();
        // A rotation and shift are applied first, to show that fitting resets both.
        layer.setRotation(30f);
        layer.setTranslationX(40f);
        activity.findViewById(R.id.fitToWidthButton).performClick();
        animate();
        assertEquals(background.getWidth(), layer.getWidth() * layer.getScaleX(), 0.5f);
        assertEquals(0f, layer.getRotation(), 0f);
        assertEquals(0f, layer.getTranslationX(), 0f);
        activity.findViewById(R.id.fitToHeightButton).performClick();
        animate();
        assertEquals(background.getHeight(), layer.getHeight() * layer.getScaleY(), 0.5f);
        // After fitting to height, the layer's own scale field agrees with the view's X scale.
        assertEquals(layer.getScaleX(), layer.scale, 0f);
    }

    /**
     * Adds the blue background, then a layer built from a 100×100 bitmap. It is erased to the left
     * colour, then clipped to columns 50..99 and filled with the right colour. A newly added layer
     * is the selected one, so selectedLayer returns it. The decor view is drawn once first, so the
     * layer's image is prepared before any pixel is read.
     */
    private static LayerImageView layer(EditActivity activity, int left, int right) throws Exception {
        EditFlow.add(activity, EditFlow.photo(400, 300, Color.BLUE));
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(left);
        Canvas canvas = new Canvas(bitmap);
        canvas.clipRect(50, 0, 100, 100);
        canvas.drawColor(right);
        File file = File.createTempFile("layer", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        EditFlow.add(activity, file);
        shot(activity.getWindow().getDecorView(), 0);
        return activity.selectedLayer;
    }

    private static ImageColorAdjustView colourPanel(EditActivity activity) {
        activity.findViewById(R.id.cut_layer).performClick();
        EditFlow.idle();
        // The cut_layer button shows the colour panel, which the activity keeps in
        // colorController.
        return activity.colorController;
    }

    private static void drag(Slider slider, float value) {
        // The value maps linearly onto the track. For example, 50 on a 0..100 slider lands halfway
        // along the track width, after the side padding.
        float x = slider.getTrackSidePadding() + (value - slider.getValueFrom()) / (slider.getValueTo() - slider.getValueFrom()) * slider.getTrackWidth();
        float y = slider.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y, 0));
        // The root view is drawn while the slider is still pressed, between the move and the
        // release.
        shot(slider.getRootView(), 0);
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
        EditFlow.idle();
    }

    private static void animate() {
        // Advancing the clock two seconds lets the flip and fit animations run to their end.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static Bitmap shot(View view, int margin) {
        // The margin enlarges the bitmap only to the right and downward, since the view draws from
        // the origin.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth() + margin, view.getHeight() + margin, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static int centre(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static void assertColor(int expected, int actual) {
        String message = Integer.toHexString(expected) + " != " + Integer.toHexString(actual);
        for (int shift = 0; shift < 32; shift += 8) {
            // Shifts 0, 8, 16 and 24 compare blue, green, red and alpha in turn. The message shows
            // both whole colours in hex.
            assertEquals(message, expected >>> shift & 0xff, actual >>> shift & 0xff, 2);
        }
    }
}
