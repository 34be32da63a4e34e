/*
 * Robolectric tests of moving, scaling and turning a layer in EditActivity and of saving the
 * result. Most tests open the screen through EditFlow with a 2048x1280 blue photo and a 400x200
 * red-and-green layer from halves(), then read the layer from selectedLayer. Touches are built by
 * send() as MotionEvents with explicit pointer ids. Finger gestures go to the base layout, and
 * handle drags go straight to each handle view. two() and at() place fingers around the layer's
 * centre, so expected scales and angles follow from distances and angles between points. Saving is
 * driven by tapping the done item and answering the storage permission request by hand.
 */
package com.dalnotix.superimpose;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import static android.view.MotionEvent.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Native graphics make bitmaps hold real pixels, which getPixel and sameAs need, and the fixed
 * 360x640 dp xxhdpi screen keeps view sizes the same from run to run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class EditTransformTest {
    /**
     * ACTION_POINTER_DOWN with pointer index 1 packed in above ACTION_POINTER_INDEX_SHIFT, so the
     * second finger goes down. POINTER2_UP below does the same for lifting.
     */
    private static final int POINTER2_DOWN = ACTION_POINTER_DOWN | (1 << ACTION_POINTER_INDEX_SHIFT);
    private static final int POINTER2_UP = ACTION_POINTER_UP | (1 << ACTION_POINTER_INDEX_SHIFT);

    @Test // Drag, pinch-scale and two-finger-rotate a layer
    public void dragPinchAndTwistLayer() throws IOException {
        EditActivity a = withLayer();
        LayerImageView l = a.selectedLayer;
        View base = a.getBaseLayout();
        float x = l.getX(), y = l.getY();
        RectF c = l.getRectOnParent();
        // Two moves of (30, 20) each, so the layer must follow the finger by (60, 40) in total.
        send(base, ACTION_DOWN, c.centerX(), c.centerY());
        send(base, ACTION_MOVE, c.centerX() + 30, c.centerY() + 20);
        send(base, ACTION_MOVE, c.centerX() + 60, c.centerY() + 40);
        send(base, ACTION_UP, c.centerX() + 60, c.centerY() + 40);
        assertEquals(x + 60, l.getX(), 0.5f);
        assertEquals(y + 40, l.getY(), 0.5f);

        // The first of two fingers lifts; the second one goes on dragging.
        c = l.getRectOnParent();
        send(base, ACTION_DOWN, c.centerX(), c.centerY());
        send(base, POINTER2_DOWN, c.centerX(), c.centerY(), c.centerX() + 20, c.centerY());
        // Without an index shift, ACTION_POINTER_UP lifts pointer index 0, the first finger.
        send(base, ACTION_POINTER_UP, c.centerX(), c.centerY(), c.centerX() + 20, c.centerY());
        // Only pointer id 1 is left, and it moves from (cx+20, cy) to (cx+50, cy+10), a step of
        // (30, 10). The layer reaches (x+90, y+50) only if the drag follows this finger's own last
        // position and not the lifted one's.
        send(base, ACTION_MOVE, 1, c.centerX() + 50, c.centerY() + 10);
        send(base, ACTION_UP, 1, c.centerX() + 50, c.centerY() + 10);
        assertEquals(x + 90, l.getX(), 0.5f);
        assertEquals(y + 50, l.getY(), 0.5f);

        c = l.getRectOnParent();
        // With r=40, two() puts the fingers 80 apart on a horizontal line. ACTION_DOWN carries
        // only the first finger.
        two(base, ACTION_DOWN, c, 40, 0);
        two(base, POINTER2_DOWN, c, 40, 0);
        // A spread of 120 against the starting 80 gives scale 1.5. The next move to 160 against 80
        // gives 2.
        two(base, ACTION_MOVE, c, 60, 0);
        assertEquals(1.5f, l.getScaleX(), 0.01f);
        two(base, ACTION_MOVE, c, 80, 0);
        assertEquals(2f, l.getScaleX(), 0.01f);
        assertEquals(2f, l.getScaleY(), 0.01f);
        two(base, POINTER2_UP, c, 80, 0);
        two(base, ACTION_UP, c, 80, 0);
        // The fingers stayed on a horizontal line, so the layer must not have turned.
        assertEquals(0f, l.getRotation(), 0.5f);

        // With r=60 the spread stays at 120, so only the angle changes. The first twist adds 20
        // degrees, the second 25 more, and the scale must stay 2.
        twist(base, l, 20, 30, 40);
        twist(base, l, 45, 60, 70);
        assertEquals(2f, l.getScaleX(), 0.01f);
    }

    @Test // The horizontal, vertical, scale, rotate and scale-rotate handles
    public void handlesStretchScaleAndRotate() throws IOException {
        EditActivity a = withLayer();
        LayerImageView l = a.selectedLayer;
        // The test takes p[4] as the layer's centre and starts each handle drag at p[5], p[6],
        // p[2], p[3] or p[1].
        PointF[] p = l.getTransformedPoints();
        PointF c = p[4];
        int w = l.getWidth(), h = l.getHeight();
        // Pulling the horizontal handle 100 px out widens the layer by 200, so it stretches on
        // both sides and its centre stays put.
        drag(a.horizontalScaleView, p[5].x, p[5].y, p[5].x + 50, p[5].y, p[5].x + 100, p[5].y);
        assertEquals(w + 200, l.getWidth(), 2);
        assertEquals(c.x, l.getRectOnParent().centerX(), 1);
        drag(a.verticalScaleView, p[6].x, p[6].y, p[6].x, p[6].y + 40, p[6].x, p[6].y + 80);
        assertEquals(h + 160, l.getHeight(), 2);
        assertEquals(c.y, l.getRectOnParent().centerY(), 1);
        // Stretching resizes the view; it does not change its scale.
        assertEquals(1f, l.getScaleX(), 0f);

        p = l.getTransformedPoints();
        // With k=1.5 and 0 degrees, at() moves the handle to 1.5 times its distance from the
        // centre along the same line.
        drag(a.scaleView, at(c, p[2], 1, 0), at(c, p[2], 1.25f, 0), at(c, p[2], 1.5f, 0));
        assertEquals(1.5f, l.getScaleX(), 0.01f);
        assertEquals(1.5f, l.getScaleY(), 0.01f);
        assertEquals(0f, l.getRotation(), 0.5f);

        p = l.getTransformedPoints();
        // The handle keeps its radius and swings 30 degrees about the centre, so only the rotation
        // changes.
        drag(a.rotateView, at(c, p[3], 1, 0), at(c, p[3], 1, 15), at(c, p[3], 1, 30));
        assertEquals(30f, l.getRotation(), 0.5f);
        assertEquals(1.5f, l.getScaleX(), 0.01f);

        p = l.getTransformedPoints();
        // Starting from scale 1.5 and 30 degrees, moving to 4/3 of the radius and -20 degrees
        // gives 1.5 × 4/3 = 2 and 30 - 20 = 10.
        drag(a.scaleRotateView, at(c, p[1], 1, 0), at(c, p[1], 1.2f, -10), at(c, p[1], 4 / 3f, -20));
        assertEquals(10f, l.getRotation(), 0.5f);
        assertEquals(2f, l.getScaleX(), 0.02f);
        assertEquals(2f, l.getScaleY(), 0.02f);
    }

    @Test // Done saves the full-size composition as a PNG and SaveActivity shows it; no image: can't save
    public void doneSavesFullSizePng() throws IOException {
        EditActivity a = EditFlow.open();
        // With no photo, done shows an alert titled cantSaveNoImage and saves nothing.
        Shadows.shadowOf(a).clickMenuItem(R.id.done_editing);
        assertEquals(a.getString(R.string.cantSaveNoImage), Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        EditFlow.add(a, EditFlow.photo(2048, 1280, Color.BLUE));
        EditFlow.add(a, halves());
        LayerImageView l = a.selectedLayer;
        PointF[] p = l.getTransformedPoints();
        PointF c = p[4];
        // Before saving, the layer is scaled to 1.25, turned 90 degrees, mirrored and given an
        // opaque shadow offset 30 down.
        drag(a.scaleView, at(c, p[2], 1, 0), at(c, p[2], 1.25f, 0));
        p = l.getTransformedPoints();
        drag(a.rotateView, at(c, p[3], 1, 0), at(c, p[3], 1, 90));
        l.setmFlip(true);
        l.setmShadowAlpha(1);
        l.setShadowOffsetY(30);
        EditFlow.idle();
        ShadowContentResolver resolver = Shadows.shadowOf(a.getContentResolver());
        // The saved image is read back below at id 1, which the test expects the first insert to
        // get after this call.
        resolver.setNextDatabaseIdForInserts(0);
        // -1 is PERMISSION_DENIED. Saving must stop, hide the progress bar, make the window
        // touchable again and insert nothing.
        answerDone(a, -1);
        assertEquals(View.GONE, a.findViewById(R.id.progressBarOnEdit).getVisibility());
        assertEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        assertEquals(0, resolver.getInsertStatements().size());
        // 0 is PERMISSION_GRANTED, so one PNG row is inserted.
        answerDone(a, 0);
        assertEquals("image/png", resolver.getInsertStatements().get(0).getContentValues().getAsString(MediaStore.Images.Media.MIME_TYPE));
        Bitmap saved;
        try (InputStream png = a.getContentResolver().openInputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1))) {
            saved = BitmapFactory.decodeStream(png);
        }
        // The output keeps the photo's full 2048x1280 size, not the on-screen size.
        assertEquals(2048, saved.getWidth());
        assertEquals(1280, saved.getHeight());
        // k maps view pixels to output pixels. q is a quarter of the layer's scaled width, the
        // distance from the centre to the middle of each coloured half.
        float k = 2048f / a.getBackgroundImageView().getWidth();
        float q = l.getWidth() * l.getScaleX() / 4;
        assertEquals(Color.BLUE, saved.getPixel(20, 20));
        // Mirrored and turned, the green half lies above the centre and the red half below it.
        assertEquals(Color.GREEN, saved.getPixel((int) (c.x * k), (int) ((c.y - q) * k)));
        assertEquals(Color.RED, saved.getPixel((int) (c.x * k), (int) ((c.y + q) * k)));
        // The test expects the photo here, outside the turned layer.
        assertEquals(Color.BLUE, saved.getPixel((int) ((c.x + 2 * q) * k), (int) (c.y * k)));
        // 18 px left of c.x - q the test expects the black shadow, which the 90-degree turn moves
        // to the left side of the layer.
        assertEquals(Color.BLACK, saved.getPixel((int) ((c.x - q - 18) * k), (int) (c.y * k)));

        // Saving then starts SaveActivity. Built from that intent, it must show a bitmap with the
        // same pixels as the saved file.
        Intent intent = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), intent.getComponent().getClassName());
        Activity next = Robolectric.buildActivity(SaveActivity.class, intent).setup().get();
        ImageView shown = (ImageView) ((ViewGroup) next.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(((BitmapDrawable) shown.getDrawable()).getBitmap().sameAs(saved));
    }

    /**
     * Taps done and checks that storage is the first permission asked for. It then hands the
     * single result grant straight to onRequestPermissionsResult, because the shadow only records
     * the request.
     */
    private static void answerDone(EditActivity a, int grant) {
        Shadows.shadowOf(a).clickMenuItem(R.id.done_editing);
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(a).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{grant});
    }

    /**
     * Adds the blue photo first and the halves layer on top of it.
     */
    private static EditActivity withLayer() throws IOException {
        EditActivity a = EditFlow.open();
        EditFlow.add(a, EditFlow.photo(2048, 1280, Color.BLUE));
        EditFlow.add(a, halves());
        return a;
    }

    /**
     * Writes a 400x200 PNG to the app cache, red on the left half and green on the right. The clip
     * limits the green fill to x 200..400.
     */
    private static File halves() throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        Canvas canvas = new Canvas(bitmap);
        canvas.clipRect(200, 0, 400, 200);
        canvas.drawColor(Color.GREEN);
        File file = File.createTempFile("halves", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Returns p turned by degrees about c, with its distance from c multiplied by k. For example,
     * c=(0,0), p=(10,0), k=2 and 90 degrees give (0,20).
     */
    private static float[] at(PointF c, PointF p, float k, double degrees) {
        double t = Math.toRadians(degrees), dx = p.x - c.x, dy = p.y - c.y;
        return new float[]{(float) (c.x + k * (dx * Math.cos(t) - dy * Math.sin(t))), (float) (c.y + k * (dx * Math.sin(t) + dy * Math.cos(t)))};
    }

    /**
     * xy holds parent coordinates in pairs, and subtracting the handle's left and top makes them
     * local to the handle. The first pair is DOWN, the rest are MOVE, and UP repeats the last
     * pair, so at least one pair is needed.
     */
    private static void drag(View handle, float... xy) {
        for (int i = 0; i < xy.length; i += 2) {
            send(handle, i == 0 ? ACTION_DOWN : ACTION_MOVE, xy[i] - handle.getLeft(), xy[i + 1] - handle.getTop());
        }
        send(handle, ACTION_UP, xy[xy.length - 2] - handle.getLeft(), xy[xy.length - 1] - handle.getTop());
    }

    /**
     * Flattens points into x,y pairs, so each point needs at least two entries.
     */
    private static void drag(View handle, float[]... points) {
        float[] xy = new float[points.length * 2];
        for (int i = 0; i < points.length; i++) {
            xy[2 * i] = points[i][0];
            xy[2 * i + 1] = points[i][1];
        }
        drag(handle, xy);
    }

    /**
     * Touches with two fingers 120 apart at degrees[0], then turns them to each later angle. After
     * every move it checks that the rotation grew by the turn so far; for example, 20, 30, 40
     * gives +10 and then +20.
     */
    private static void twist(View base, LayerImageView l, double... degrees) {
        RectF c = l.getRectOnParent();
        float start = l.getRotation();
        two(base, ACTION_DOWN, c, 60, degrees[0]);
        two(base, POINTER2_DOWN, c, 60, degrees[0]);
        for (int i = 1; i < degrees.length; i++) {
            two(base, ACTION_MOVE, c, 60, degrees[i]);
            assertEquals(start + degrees[i] - degrees[0], l.getRotation(), 0.5);
        }
        two(base, POINTER2_UP, c, 60, degrees[degrees.length - 1]);
        two(base, ACTION_UP, c, 60, degrees[degrees.length - 1]);
    }

    /**
     * Puts the fingers at c ∓ (r cos, r sin); r=40 at 0 degrees gives (cx-40, cy) and (cx+40, cy).
     * ACTION_DOWN and ACTION_UP carry only the first finger, because only one pointer is down at
     * those moments.
     */
    private static void two(View target, int action, RectF c, float r, double degrees) {
        float dx = (float) (r * Math.cos(Math.toRadians(degrees))), dy = (float) (r * Math.sin(Math.toRadians(degrees)));
        float[] xy = {c.centerX() - dx, c.centerY() - dy, c.centerX() + dx, c.centerY() + dy};
        send(target, action, action == ACTION_DOWN || action == ACTION_UP ? new float[]{xy[0], xy[1]} : xy);
    }

    private static void send(View target, int action, float... xy) {
        send(target, action, 0, xy);
    }

    /**
     * Pointer i gets id firstId + i, so a caller can start ids at 1 after the first finger has
     * lifted. n is the number of x,y pairs.
     */
    private static void send(View target, int action, int firstId, float... xy) {
        int n = xy.length / 2;
        PointerProperties[] properties = new PointerProperties[n];
        PointerCoords[] coords = new PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new PointerProperties();
            properties[i].id = firstId + i;
            properties[i].toolType = TOOL_TYPE_FINGER;
            coords[i] = new PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        MotionEvent event = MotionEvent.obtain(0, 0, action, n, properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
        // The event goes to the target's dispatchTouchEvent, so its coordinates are in that view's
        // own space.
        target.dispatchTouchEvent(event);
        event.recycle();
        EditFlow.idle();
    }
}
