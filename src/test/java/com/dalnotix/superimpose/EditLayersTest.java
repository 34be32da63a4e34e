/*
 * Robolectric tests, with native graphics, of the edit screen's layer handling, driven through
 * EditFlow. Each test opens the screen, adds photos through the picker and crop screens, then
 * taps, drags or clicks. Child 0 of baseLayout is the background and added layers stack above it.
 * The LayerListAdapter lists them top first: with three layers over a background, position 0 is
 * the newest layer and the last position is the background. Assertions cover children, thumbnails,
 * layerNumber values, selectedPosition, selectedLayer, scaleView and the remove button's label.
 */
package com.dalnotix.superimpose;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.view.MotionEvent;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import app.superimpose.ui.LayerListAdapter;
import com.yalantis.ucrop.UCrop;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditLayersTest {
    private static LayerListAdapter list(EditActivity a) {
        return (LayerListAdapter) a.layerListView.getAdapter();
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row that is not laid out, so this is
     * used only for rows on screen.
     */
    private static View row(EditActivity a, int position) {
        return a.layerListView.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The colour is read at the thumbnail's centre, which the one-colour test photos fill.
     */
    private static int thumbColor(EditActivity a, int position) {
        Bitmap thumb = list(a).layers.get(position).thumbnail;
        return thumb.getPixel(thumb.getWidth() / 2, thumb.getHeight() / 2);
    }

    /**
     * Reads originalBitmap from the EditableImageView with id imageView inside the given view.
     */
    private static Bitmap image(View layer) {
        return ((EditableImageView) layer.findViewById(R.id.imageView)).originalBitmap;
    }

    /**
     * Index 0 is the background. The last index is the most recently added layer.
     */
    private static LayerImageView layer(EditActivity a, int index) {
        return (LayerImageView) a.baseLayout.getChildAt(index);
    }

    /**
     * The event goes through the activity, so x and y are window coordinates and it reaches
     * whichever view is under them, as a real touch would.
     */
    private static void touch(EditActivity a, int action, float x, float y) {
        a.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        EditFlow.idle();
    }

    /**
     * getLocationInWindow gives the view's top-left corner in window coordinates, and the
     * fractions are taken of the view's size. A negative fraction lands outside the view, above or
     * to the left of it.
     */
    private static void tap(EditActivity a, View v, float fx, float fy) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        touch(a, MotionEvent.ACTION_DOWN, at[0] + fx * v.getWidth(), at[1] + fy * v.getHeight());
        touch(a, MotionEvent.ACTION_UP, at[0] + fx * v.getWidth(), at[1] + fy * v.getHeight());
    }

    /**
     * The dialog is the most recently shown AlertDialog. The looper is idled so the button's
     * effects have run before the next assertion.
     */
    private static void confirm(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        EditFlow.idle();
    }

    private EditActivity withBackground() throws Exception {
        EditActivity a = EditFlow.open();
        EditFlow.add(a, EditFlow.photo(400, 200, Color.RED));
        return a;
    }

    /**
     * The new photo goes to the top of baseLayout, so it is read back from the last index.
     */
    private LayerImageView addLayer(EditActivity a, int w, int h, int color) throws Exception {
        EditFlow.add(a, EditFlow.photo(w, h, color));
        return layer(a, a.baseLayout.getChildCount() - 1);
    }

    // The first picked and cropped photo becomes the background, fitted, listed and selected.
    @Test
    public void choosesBackground() throws Exception {
        EditActivity a = EditFlow.open();
        // The width is recorded before any photo is added, so the fit can be compared with the
        // empty layout.
        int w = a.baseLayout.getWidth();
        EditFlow.add(a, EditFlow.photo(400, 200, Color.RED));
        assertEquals(w, a.baseLayout.getWidth());
        // A 400×200 photo has a 2:1 ratio, so the fitted height is half the unchanged width. The 1
        // px tolerance allows for rounding.
        assertEquals(w / 2, a.baseLayout.getHeight(), 1);
        assertEquals(a.baseLayout.getHeight(), a.getBackgroundImageView().getHeight());
        assertEquals(Color.RED, image(a.getBackgroundImageView()).getPixel(200, 100));
        assertEquals(1, list(a).getItemCount());
        assertEquals(Color.RED, thumbColor(a, 0));
        // selectedPosition is an Integer that can be null, hence the boxed expected value.
        // Position 0 is the background while it is the only item.
        assertEquals(Integer.valueOf(0), list(a).selectedPosition);
        assertTrue(a.removeLayerButton.isSelected());
        assertEquals("Change", a.removeLayerButton.getText().toString());
    }

    // "Change" replaces the background under its layer with a photo of another shape and refits the layout.
    @Test
    public void replacesBackground() throws Exception {
        EditActivity a = EditFlow.open();
        int h = a.baseLayout.getHeight();
        EditFlow.add(a, EditFlow.photo(400, 200, Color.RED));
        LayerImageView l = addLayer(a, 100, 10, Color.GREEN);
        // The tap at 10% of the background's width and height misses the 100×10 layer, which sits
        // in the centre, so the background is selected.
        tap(a, a.getBackgroundImageView(), 0.1f, 0.1f);
        a.removeLayerButton.performClick();
        EditFlow.pick(a, EditFlow.photo(100, 300, Color.BLUE));
        assertEquals(2, a.baseLayout.getChildCount());
        // The layer keeps its place above the new background, and it is the same view object.
        assertSame(l, layer(a, 1));
        assertEquals(Color.BLUE, image(a.getBackgroundImageView()).getPixel(50, 150));
        assertEquals(h, a.baseLayout.getHeight());
        // A 100×300 portrait photo keeps the height and makes the width a third of it, within 1
        // px.
        assertEquals(h / 3, a.baseLayout.getWidth(), 1);
        assertEquals(2, list(a).getItemCount());
        assertEquals(Color.GREEN, thumbColor(a, 0));
        // The list stays top first: the green layer at 0 and the new blue background at 1.
        assertEquals(Color.BLUE, thumbColor(a, 1));
    }

    // Error paths: a cancelled crop reopens the picker; a cancelled picker leaves the screen empty.
    @Test
    public void cancelledCropOrPicker() throws Exception {
        EditActivity a = EditFlow.open();
        ShadowActivity s = Shadows.shadowOf(a);
        a.findViewById(R.id.addButton).performClick();
        ShadowActivity.IntentForResult picker = s.getNextStartedActivityForResult();
        // The picker returns a photo successfully, which starts the crop screen.
        s.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(EditFlow.photo(40, 20, Color.RED))));
        // The crop is cancelled with no data. The assertion below shows that this reopens the
        // picker (request 1).
        s.receiveResult(s.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        picker = s.getNextStartedActivityForResult();
        assertEquals(1, picker.requestCode);
        s.receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        EditFlow.idle();
        // Once the picker itself is cancelled, no further activity is started.
        assertNull(s.getNextStartedActivityForResult());
        assertNull(image(a.getBackgroundImageView()));
        assertEquals(0, list(a).getItemCount());
        // With nothing listed, the button reads "Remove" rather than "Change".
        assertEquals("Remove", a.removeLayerButton.getText().toString());
    }

    // A downloads document without a numeric id, or a media document of another type, still goes to the crop screen.
    @Test
    public void picksProviderDocuments() throws Exception {
        EditActivity a = EditFlow.open();
        ShadowActivity s = Shadows.shadowOf(a);
        // One downloads document whose id is not numeric, and one media document whose type prefix
        // is "document".
        for (String document : new String[]{"com.android.providers.downloads.documents/document/msf:12", "com.android.providers.media.documents/document/document:5"}) {
            Uri uri = Uri.parse("content://" + document);
            ResolveInfo provider = new ResolveInfo();
            provider.providerInfo = new ProviderInfo();
            provider.providerInfo.authority = uri.getAuthority();
            // A provider with the URI's authority is registered for
            // DocumentsContract.PROVIDER_INTERFACE, so the platform treats the URI as a document
            // URI.
            Shadows.shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), provider);
            a.findViewById(R.id.addButton).performClick();
            s.receiveResult(s.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(uri));
            // The crop request receives the picked URI unchanged as its input.
            assertEquals(uri, s.getNextStartedActivityForResult().intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        }
    }

    // A photo added over the background becomes a centred, selected layer on top of the list.
    @Test
    public void addsLayer() throws Exception {
        EditActivity a = withBackground();
        LayerImageView l = addLayer(a, 100, 80, Color.GREEN);
        assertEquals(2, a.baseLayout.getChildCount());
        assertEquals(Color.GREEN, image(l).getPixel(50, 40));
        // The 100-pixel-wide photo is shown 50 px wide, half its bitmap width.
        assertEquals(image(l).getWidth() / 2, l.getWidth());
        assertEquals(a.baseLayout.getWidth() / 2f, (l.getLeft() + l.getRight()) / 2f, 1);
        assertEquals(a.baseLayout.getHeight() / 2f, (l.getTop() + l.getBottom()) / 2f, 1);
        assertEquals(2, list(a).getItemCount());
        // The newest layer sits at list position 0 with layerNumber 1. The background below it is
        // layer 0.
        assertEquals(1, list(a).layers.get(0).layerNumber);
        assertEquals(Color.GREEN, thumbColor(a, 0));
        assertEquals(Integer.valueOf(0), list(a).selectedPosition);
        assertSame(l, a.selectedLayer);
        assertEquals(View.VISIBLE, a.scaleRotateView.getVisibility());
        // The scale handle's left and top are 45 px short of the layer's right and bottom edges.
        assertEquals(l.getRight(), a.scaleView.getLeft() + 45);
        assertEquals(l.getBottom(), a.scaleView.getTop() + 45);
        assertEquals("Remove", a.removeLayerButton.getText().toString());
    }

    // Tapping a layer, a thumbnail or the background selects it; a tap outside deselects.
    @Test
    public void selects() throws Exception {
        EditActivity a = withBackground();
        LayerImageView wide = addLayer(a, 100, 10, Color.GREEN);
        // Both layers are centred, so the tall one covers the wide one's middle. That is why the
        // wide layer is tapped at 35% of its width.
        LayerImageView tall = addLayer(a, 10, 100, Color.BLUE);
        tap(a, wide, 0.35f, 0.5f);
        assertSame(wide, a.selectedLayer);
        assertEquals(Integer.valueOf(1), list(a).selectedPosition);
        assertEquals(wide.getRight(), a.scaleView.getLeft() + 45);
        tap(a, a.getBackgroundImageView(), 0.1f, 0.1f);
        assertNull(a.selectedLayer);
        assertNull(a.scaleView);
        // The background is the last list position, 2, because the two layers are above it.
        assertEquals(Integer.valueOf(2), list(a).selectedPosition);
        assertEquals("Change", a.removeLayerButton.getText().toString());
        // Row 0 is the newest layer, the tall one.
        tap(a, row(a, 0), 0.5f, 0.3f);
        assertSame(tall, a.selectedLayer);
        assertEquals(Integer.valueOf(0), list(a).selectedPosition);
        assertEquals(tall.getRight(), a.scaleView.getLeft() + 45);
        assertEquals("Remove", a.removeLayerButton.getText().toString());
        // A fraction of -0.2 puts the tap above the background, outside the image. Selection is
        // cleared and selectedPosition becomes null.
        tap(a, a.getBackgroundImageView(), 0.1f, -0.2f);
        assertNull(a.selectedLayer);
        assertNull(a.scaleView);
        assertNull(list(a).selectedPosition);
    }

    // Removing the middle of three layers after confirming renumbers the rest and their thumbnails.
    @Test
    public void removesLayer() throws Exception {
        EditActivity a = withBackground();
        LayerImageView bottom = addLayer(a, 100, 10, Color.GREEN);
        addLayer(a, 100, 10, Color.BLUE);
        LayerImageView top = addLayer(a, 100, 10, Color.YELLOW);
        // Row 1 is the blue layer, the middle one of the three.
        tap(a, row(a, 1), 0.5f, 0.3f);
        a.removeLayerButton.performClick();
        // The negative button cancels the removal, so all four children remain.
        confirm(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(4, a.baseLayout.getChildCount());
        a.removeLayerButton.performClick();
        confirm(AlertDialog.BUTTON_POSITIVE);
        assertEquals(3, a.baseLayout.getChildCount());
        // The green and yellow layers move down to children 1 and 2.
        assertSame(bottom, layer(a, 1));
        assertSame(top, layer(a, 2));
        assertNull(a.selectedLayer);
        assertNull(a.scaleView);
        assertEquals(3, list(a).getItemCount());
        int[] colors = {Color.YELLOW, Color.GREEN, Color.RED};
        for (int p = 0; p < 3; p++) {
            assertEquals(colors[p], thumbColor(a, p));
            assertEquals(2 - p, list(a).layers.get(p).layerNumber);
            // The holder's thumbView shows the same renumbered value as the adapter's layer data:
            // 2, 1, 0 from the top.
            assertEquals(2 - p, ((LayerListAdapter.LayerViewHolder) a.layerListView.findViewHolderForAdapterPosition(p)).thumbView.getLayerNumber());
        }
    }

    // Dragging the top thumbnail down by its drag button moves that layer down in baseLayout, never below the background.
    @Test
    public void reordersByDragging() throws Exception {
        EditActivity a = withBackground();
        LayerImageView green = addLayer(a, 100, 100, Color.GREEN);
        LayerImageView blue = addLayer(a, 100, 100, Color.BLUE);
        // Row 0 holds the blue layer, the newest one.
        View drag = ((LayerListAdapter.LayerViewHolder) a.layerListView.findViewHolderForAdapterPosition(0)).dragButton;
        assertEquals(View.VISIBLE, drag.getVisibility());
        int[] at = new int[2];
        drag.getLocationInWindow(at);
        float x = at[0] + drag.getWidth() / 2f, y = at[1] + drag.getHeight() / 2f;
        // The drag distance is the height of the two rows below plus 30 px. It carries the row
        // past the background's row, to test that the layer stops above the background.
        float down = row(a, 1).getHeight() + row(a, 2).getHeight() + 30;
        touch(a, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 20; i++) {
            touch(a, MotionEvent.ACTION_MOVE, x, y + down * i / 20);
        }
        touch(a, MotionEvent.ACTION_UP, x, y + down);
        // The clock is advanced one second so that the drop and any animation it started can
        // settle.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertSame(blue, layer(a, 1));
        assertSame(green, layer(a, 2));
        // The list is top first: green now on top, then blue, then the background.
        int[] colors = {Color.GREEN, Color.BLUE, Color.RED};
        for (int p = 0; p < 3; p++) {
            assertEquals(colors[p], thumbColor(a, p));
            assertEquals(2 - p, list(a).layers.get(p).layerNumber);
        }
    }

    // After the layout changed size, the fit button fits it to the background again.
    @Test
    public void fitsAgain() throws Exception {
        EditActivity a = withBackground();
        int w = a.baseLayout.getWidth(), h = a.baseLayout.getHeight();
        addLayer(a, 100, 100, Color.GREEN);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) a.baseLayout.getLayoutParams();
        params.setMarginStart(40);
        params.setMarginEnd(40);
        // A 40 px margin on every side narrows the layout by 80 px, as the next assertion checks.
        params.topMargin = params.bottomMargin = 40;
        a.baseLayout.setLayoutParams(params);
        EditFlow.idle();
        assertEquals(w - 80, a.baseLayout.getWidth());
        View fit = a.findViewById(R.id.fit_button);
        assertTrue(fit.isEnabled());
        fit.performClick();
        EditFlow.idle();
        assertEquals(w, a.baseLayout.getWidth());
        assertEquals(h, a.baseLayout.getHeight());
        // The controllers area is refitted to the same height as the layout.
        assertEquals(h, a.mControllersArea.getHeight());
    }

    // Back and up ask first; cancelling stays, confirming finishes.
    @Test
    public void asksBeforeLeaving() throws Exception {
        EditActivity a = EditFlow.open();
        a.onBackPressed();
        // Back does not finish the screen; it shows a dialog first.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        confirm(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        confirm(AlertDialog.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
        EditActivity b = EditFlow.open();
        // The home menu item (the up button) asks for confirmation in the same way.
        Shadows.shadowOf(b).clickMenuItem(android.R.id.home);
        confirm(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(b.isFinishing());
        Shadows.shadowOf(b).clickMenuItem(android.R.id.home);
        confirm(AlertDialog.BUTTON_POSITIVE);
        assertTrue(b.isFinishing());
    }
}
