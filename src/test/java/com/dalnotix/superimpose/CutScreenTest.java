/*
 * Robolectric tests with native graphics that drive the cut screen the way a user does, with
 * touches dispatched to its work area, button clicks and menu items. The checks read pixels from
 * the working bitmap, drawn snapshots of views and the history counts on the undo and redo
 * buttons. Most tests open the screen through open(int) on a 200×100 red bitmap with a stored
 * pointer offset, and every controller opened is kept in a list and destroyed after the test.
 * State reaches the screen through UtilityApplication.cuttingBitmap and the DataSave preferences.
 */
package com.dalnotix.superimpose;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;

import app.superimpose.ui.CuttingImageView;
import app.superimpose.ui.ToolMode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import static android.view.MotionEvent.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CutScreenTest {
    /**
     * Pointer index 1 shifted into the action bits, OR-ed with ACTION_POINTER_DOWN or
     * ACTION_POINTER_UP to mark the second finger.
     */
    private static final int POINTER_2 = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    private final List<ActivityController<CutActivity>> opened = new ArrayList<>();
    private ActivityController<CutActivity> controller;

    @After
    public void destroy() {
        // Screens a test already destroyed are skipped, so each one is destroyed only once.
        for (ActivityController<CutActivity> c : opened) {
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
    }

    private CutActivity open(Intent intent) {
        // setup runs create, start and resume; the window then gains focus and its decor is drawn
        // once into a bitmap, with the looper idled around both so posted layout and drawing work
        // has run before the test looks.
        controller = Robolectric.buildActivity(CutActivity.class, intent).setup().visible();
        opened.add(controller);
        EditFlow.idle();
        controller.windowFocusChanged(true);
        shot(controller.get().getWindow().getDecorView());
        EditFlow.idle();
        return controller.get();
    }

    private CutActivity open(int px) {
        // Stores the pointer offset in pixels, then opens on a 200×100 red bitmap as layer 2.
        prefs().edit().putInt("PointerOffset", px).commit();
        Bitmap b = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        ((UtilityApplication) RuntimeEnvironment.getApplication()).cuttingBitmap = b;
        return open(new Intent(RuntimeEnvironment.getApplication(), CutActivity.class).putExtra("layerNumber", 2));
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("DataSave", Context.MODE_PRIVATE);
    }

    private static Bitmap shot(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    private static boolean inked(View v) {
        // A view counts as inked when its drawing differs from a fully transparent bitmap of the
        // same size.
        return !shot(v).sameAs(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888));
    }

    private static int px(Bitmap b, double fx, double fy) {
        // Samples by fraction of size, so checks hold at any working size: (.5, .15) on a 200×100
        // bitmap reads (100, 15).
        return b.getPixel((int) (fx * b.getWidth()), (int) (fy * b.getHeight()));
    }

    private static void touch(View v, int action, float... xy) {
        // Coordinates come as x, y pairs, one per finger, with pointer ids 0, 1 in order; pressure
        // and size are 1, and the looper is idled after dispatch.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            p[i] = new MotionEvent.PointerProperties();
            p[i].id = i;
            c[i] = new MotionEvent.PointerCoords();
            c[i].x = xy[2 * i];
            c[i].y = xy[2 * i + 1];
        }
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, p, c, 0, 0, 1, 1, 0, 0, 0, 0));
        EditFlow.idle();
    }

    private static void erase(CutActivity a, float y) {
        a.findViewById(R.id.eraser_btn).performClick();
        // A drag across the work area at height y from x 40 to 280 makes one eraser stroke, and
        // one history step.
        touch(a.baseLayoutArea, ACTION_DOWN, 40, y);
        touch(a.baseLayoutArea, ACTION_MOVE, 280, y);
        touch(a.baseLayoutArea, ACTION_UP, 280, y);
    }

    private static void counts(CutActivity a, String undo, String redo) {
        // The undo and redo buttons show their step counts as text.
        assertEquals(undo, a.getParamsLayout().undoButton.getText().toString());
        assertEquals(redo, a.getParamsLayout().redoButton.getText().toString());
    }

    // Cut on the selected layer opens the cut screen and its result replaces the layer's image.
    @Test
    public void cutReplacesLayerImage() throws Exception {
        prefs().edit().putInt("PointerOffset", 0).commit();
        EditActivity e = EditFlow.open();
        EditFlow.add(e, EditFlow.photo(400, 200, Color.BLUE));
        EditFlow.add(e, EditFlow.photo(200, 100, Color.RED));
        LayerImageView layer = e.selectedLayer;
        ShadowActivity edit = shadowOf(e);
        // The cut menu item starts CutActivity for a result with request code 3 and layerNumber 1
        // for the selected layer.
        edit.clickMenuItem(R.id.cut_item);
        ShadowActivity.IntentForResult cut = edit.getNextStartedActivityForResult();
        assertEquals(CutActivity.class.getName(), cut.intent.getComponent().getClassName());
        assertEquals(3, cut.requestCode);
        assertEquals(1, cut.intent.getIntExtra("layerNumber", -1));
        CutActivity c = open(cut.intent);
        erase(c, 40);
        shadowOf(c).clickMenuItem(R.id.done_cutting);
        // The cut screen's result is fed back to the edit screen by hand; the selected layer's
        // originalBitmap must then carry the erased top band and stay red below.
        edit.receiveResult(cut.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        EditFlow.idle();
        Bitmap image = ((EditableImageView) layer.findViewById(R.id.imageView)).originalBitmap;
        assertEquals(0, Color.alpha(px(image, .5, .15)));
        assertEquals(Color.RED, px(image, .5, .8));
    }

    // Opens fitted in smart eraser; each mode button sets tool, label, slider and pointer.
    @Test
    public void opensFittedAndModeButtonsSwitchTools() {
        CutActivity a = open(170);
        CuttingImageView v = a.getMainImageView();
        // 220×110 keeps the image's 2:1 ratio, set 50 px in from the left and centred vertically
        // in the work area.
        assertEquals(220, v.getWidth());
        assertEquals(110, v.getHeight());
        assertEquals(50, v.getLeft());
        assertEquals((a.baseLayoutArea.getHeight() - 110) / 2, v.getTop());
        // The pointer area holds two children once opened, and the offset pointer draws because
        // smart eraser is the starting tool.
        assertEquals(2, a.getPointerViewArea().getChildCount());
        assertTrue(inked(a.getOffsetPointer()));
        CuttingParamsLayout params = a.getParamsLayout();
        assertTrue(params.isShown());
        assertTrue(a.findViewById(R.id.smartEraser_btn).isSelected());
        assertEquals(ToolMode.MODE_SMARTERASER, v.cuttingView.mode);
        assertEquals("Strength", params.cutParamsLabel.getText().toString());
        assertEquals(20f, params.paramSeekBar.getValue(), 0);
        // Each row is button id, tool mode, parameter label, slider value and offset pointer
        // width; a width of 0 means the slider is disabled and the pointer draws nothing.
        Object[][] modes = {
                {R.id.move_btn, ToolMode.MODE_NONE, "", 0f, 0},
                {R.id.auto_btn, ToolMode.MODE_FLOODFILL, "", 10f, 30},
                {R.id.eraser_btn, ToolMode.MODE_ERASER, "Radius", 10f, 40},
                {R.id.repair_btn, ToolMode.MODE_REPAIR, "Strength", 10f, 40},
                {R.id.smartEraser_btn, ToolMode.MODE_SMARTERASER, "Strength", 20f, 60}};
        int last = R.id.smartEraser_btn;
        for (Object[] m : modes) {
            a.findViewById((Integer) m[0]).performClick();
            assertTrue(a.findViewById((Integer) m[0]).isSelected());
            // Only one mode button is selected at a time: the one clicked before is cleared.
            assertFalse(a.findViewById(last).isSelected());
            last = (Integer) m[0];
            assertEquals(m[1], v.cuttingView.mode);
            assertEquals(m[2], params.cutParamsLabel.getText().toString());
            int size = (Integer) m[4];
            assertEquals(size > 0, params.paramSeekBar.isEnabled());
            assertEquals(size > 0, inked(a.getOffsetPointer()));
            if (size > 0) {
                assertEquals((Float) m[3], params.paramSeekBar.getValue(), 0);
                assertEquals(size, a.getOffsetPointer().getWidth());
            }
        }
    }

    // Undo and redo step through the history and the buttons show the counts.
    @Test
    public void undoRedoWithCounts() {
        CutActivity a = open(0);
        CuttingParamsLayout params = a.getParamsLayout();
        EditableCuttingView cv = a.getMainImageView().cuttingView;
        erase(a, 40);
        erase(a, 110);
        counts(a, "2", "0");
        // The checks read .15 for the first stroke's band and .78 for the second's.
        assertEquals(0, Color.alpha(px(cv.workingBitmap, .5, .78)));
        params.undoButton.performClick();
        counts(a, "1", "1");
        assertEquals(Color.RED, px(cv.workingBitmap, .5, .78));
        assertEquals(0, Color.alpha(px(cv.workingBitmap, .5, .15)));
        params.redoButton.performClick();
        counts(a, "2", "0");
        assertEquals(0, Color.alpha(px(cv.workingBitmap, .5, .78)));
        // Three undos with two steps recorded stop at zero and leave both steps on the redo side.
        params.undoButton.performClick();
        params.undoButton.performClick();
        params.undoButton.performClick();
        counts(a, "0", "2");
        assertEquals(Color.RED, px(cv.workingBitmap, .5, .15));
        // A new stroke after undoing clears the redo steps, leaving 1 and 0.
        erase(a, 110);
        counts(a, "1", "0");
    }

    // Undo on an image larger than 1024 px keeps the mask at the image's working size.
    @Test
    public void undoKeepsLargeImageMaskSize() {
        // At 1600×800 the image is over 1024 px wide, and the working bitmap is 1024 wide; after
        // two undos both it and pixelMap must still have that width.
        Bitmap b = Bitmap.createBitmap(1600, 800, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        ((UtilityApplication) RuntimeEnvironment.getApplication()).cuttingBitmap = b;
        CutActivity a = open(new Intent(RuntimeEnvironment.getApplication(), CutActivity.class).putExtra("layerNumber", 2));
        erase(a, 40);
        erase(a, 110);
        a.getParamsLayout().undoButton.performClick();
        a.getParamsLayout().undoButton.performClick();
        EditableCuttingView cv = a.getMainImageView().cuttingView;
        assertEquals(1024, cv.workingBitmap.getWidth());
        assertEquals(1024, cv.pixelMap.width);
    }

    // Rule: the history keeps at most 20 undo steps, dropping the oldest.
    @Test
    public void historyKeepsTwentyUndoSteps() {
        CutActivity a = open(0);
        // 22 strokes 4 px apart from y 30 are recorded, but only the latest 20 are kept.
        for (int i = 0; i < 22; i++) {
            erase(a, 30 + 4 * i);
        }
        counts(a, "20", "0");
        // The 21st undo finds nothing left; the two oldest strokes, at y 30 and 34, stay erased
        // because they fell out of the history, while the later bands come back red.
        for (int i = 0; i < 21; i++) {
            a.getParamsLayout().undoButton.performClick();
        }
        counts(a, "0", "20");
        Bitmap mask = a.getMainImageView().cuttingView.workingBitmap;
        assertEquals(0, Color.alpha(px(mask, .5, .05)));
        assertEquals(Color.RED, px(mask, .5, .9));
    }

    // Two fingers in move mode zoom and move the image without cutting it.
    @Test
    public void pinchZoomsAndMoves() {
        CutActivity a = open(170);
        a.findViewById(R.id.move_btn).performClick();
        CuttingImageView v = a.getMainImageView();
        // cy = y + 55 is the vertical middle of the 110 px high image; the fingers start 100 px
        // apart and end 200 px apart, so the scale doubles, and the view is expected to shift 20
        // px on each axis.
        float x = v.getX(), y = v.getY(), cy = y + 55;
        View base = a.baseLayoutArea;
        touch(base, ACTION_DOWN, 110, cy);
        touch(base, ACTION_POINTER_DOWN | POINTER_2, 110, cy, 210, cy);
        touch(base, ACTION_MOVE, 130, cy + 20, 330, cy + 20);
        touch(base, ACTION_POINTER_UP | POINTER_2, 130, cy + 20, 330, cy + 20);
        touch(base, ACTION_UP, 130, cy + 20);
        assertEquals(2f, v.getScaleX(), 1e-4);
        assertEquals(x + 20, v.getX(), 1e-3);
        assertEquals(y + 20, v.getY(), 1e-3);
        // The image centre stays red because move mode does not cut.
        assertEquals(Color.RED, px(v.cuttingView.workingBitmap, .5, .5));
    }

    // Rule: a second finger turns an eraser stroke into a pinch that drops the stroke and records nothing.
    @Test
    public void pinchDuringEraserStrokeDropsIt() {
        CutActivity a = open(0);
        a.findViewById(R.id.eraser_btn).performClick();
        View base = a.baseLayoutArea;
        touch(base, ACTION_DOWN, 40, 40);
        touch(base, ACTION_MOVE, 280, 40);
        // The first move has already erased the band at y 40.
        assertEquals(0, Color.alpha(px(a.getMainImageView().cuttingView.workingBitmap, .5, .15)));
        // The second finger lands at y 100, 60 px below the first, and moves to 160, doubling the
        // gap to 120, hence the expected scale of 2.
        touch(base, ACTION_POINTER_DOWN | POINTER_2, 280, 40, 280, 100);
        touch(base, ACTION_MOVE, 280, 40, 280, 160);
        touch(base, ACTION_MOVE, 200, 40, 200, 160);
        touch(base, ACTION_POINTER_UP | POINTER_2, 200, 40, 200, 160);
        touch(base, ACTION_UP, 200, 40);
        assertEquals(2f, a.getMainImageView().getScaleX(), 1e-4);
        // The band erased before the second finger is restored, and no step is recorded on either
        // side.
        assertEquals(Color.RED, px(a.getMainImageView().cuttingView.workingBitmap, .5, .15));
        counts(a, "0", "0");
    }

    // The offset seek bar keeps the pointer's place against the centre pointer and is stored.
    @Test
    public void offsetSeekBarMovesPointerAndIsKept() {
        CutActivity a = open(170);
        a.findViewById(R.id.eraser_btn).performClick();
        View p = a.getOffsetPointer(), c = a.getCenterPointer();
        // The distance between the two pointers, less the offset, is a constant the drag must
        // keep.
        int gap = c.getTop() - p.getTop() - 170;
        SeekBar s = a.offsetSeekBar;
        float y = s.getHeight() / 2f;
        touch(s, ACTION_DOWN, s.getWidth() / 2f, y);
        // Dragging 50 px past the bar's right end leaves the progress at 400, which becomes the
        // pointer offset.
        touch(s, ACTION_MOVE, s.getWidth() + 50, y);
        touch(s, ACTION_UP, s.getWidth() + 50, y);
        assertEquals(400, s.getProgress());
        assertEquals(400, a.getPointerOffset());
        assertEquals(gap, c.getTop() - p.getTop() - 400);
        // The offset pointer keeps the eraser's 40 px size while it moves.
        assertEquals(40, p.getHeight());
        // The first screen is destroyed before a second opens, which must read the stored 400.
        controller.pause().stop().destroy();
        CutActivity b = open(new Intent(RuntimeEnvironment.getApplication(), CutActivity.class).putExtra("layerNumber", 2));
        assertEquals(400, b.offsetSeekBar.getProgress());
        assertEquals(400, b.getPointerOffset());
    }

    // The background style toggle darkens the work area's background and undoes it.
    @Test
    public void backgroundToggleDarkensWorkArea() {
        CutActivity a = open(170);
        View button = a.getParamsLayout().bgStyleButton;
        int before = shot(a.baseLayoutArea).getPixel(5, 5);
        int buttonBefore = shot(button).getPixel(5, 5);
        button.performClick();
        int dark = shot(a.baseLayoutArea).getPixel(5, 5);
        // Darkening scales the red channel at (5, 5) of the work area by 0x44 / 255, within 1; the
        // button's look also changes, and a second click restores both exactly.
        assertEquals(Color.red(before) * 0x44 / 255f, Color.red(dark), 1);
        assertNotEquals(buttonBefore, shot(button).getPixel(5, 5));
        button.performClick();
        assertEquals(before, shot(a.baseLayoutArea).getPixel(5, 5));
        assertEquals(buttonBefore, shot(button).getPixel(5, 5));
    }

    // Done returns the cut image and layer number; back and up ask before leaving.
    @Test
    public void doneReturnsImageBackAndUpAsk() throws Exception {
        CutActivity a = open(170);
        a.onBackPressed();
        // Back shows a confirm dialog, and its negative button keeps the screen open.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        EditFlow.idle();
        assertFalse(a.isFinishing());
        // Regaining focus afterwards must not add pointers or work-area children: the counts stay
        // 2 and 1.
        controller.windowFocusChanged(true);
        assertEquals(2, a.getPointerViewArea().getChildCount());
        assertEquals(1, a.baseLayoutArea.getChildCount());
        a.onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        EditFlow.idle();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());

        CutActivity b = open(170);
        // Up also asks first instead of finishing at once.
        shadowOf(b).clickMenuItem(android.R.id.home);
        assertFalse(b.isFinishing());
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        EditFlow.idle();
        assertTrue(b.isFinishing());

        CutActivity d = open(0);
        erase(d, 40);
        shadowOf(d).clickMenuItem(R.id.done_cutting);
        assertTrue(d.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
        Intent result = shadowOf(d).getResultIntent();
        assertEquals(2, result.getIntExtra("layerNumber", -1));
        // The result carries layerNumber and a file uri whose decoded image has the top band
        // erased and the rest red; the window is left without FLAG_NOT_TOUCHABLE.
        Bitmap image = BitmapFactory.decodeStream(new FileInputStream(((Uri) result.getParcelableExtra("imageUri")).getPath()));
        assertEquals(0, Color.alpha(px(image, .5, .15)));
        assertEquals(Color.RED, px(image, .5, .8));
        assertEquals(0, d.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        // Done before there is an image saves nothing and leaves the screen touchable.
        ((UtilityApplication) RuntimeEnvironment.getApplication()).cuttingBitmap = null;
        CutActivity e = open(new Intent(RuntimeEnvironment.getApplication(), CutActivity.class).putExtra("layerNumber", 2));
        // With cuttingBitmap null, done neither finishes nor leaves the window blocked from
        // touches.
        shadowOf(e).clickMenuItem(R.id.done_cutting);
        assertFalse(e.isFinishing());
        assertEquals(0, e.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }
}
