/*
 * Turns drags on the activity's scale-rotate handle into rotation and uniform scaling of the
 * selected layer. On down, it saves the layer's transformed points, rotation and scale, and
 * centres the 90 px handle on point 1. On each move, it re-centres the handle under the finger and
 * works out the new angle and scale by comparing the saved center (point 4) and corner (point 1)
 * with the finger position, then repositions the controllers. On up, the controllers are shown
 * again. Every event returns true, so the handle keeps receiving the whole gesture.
 */
package app.superimpose.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalnotix.superimpose.EditActivity;
import com.dalnotix.superimpose.LayerImageView;

import kotlin.jvm.internal.Intrinsics;

public final class ScaleRotateTouchListener implements View.OnTouchListener {
    public final EditActivity activity;

    public ScaleRotateTouchListener(EditActivity editActivity) {
        this.activity = editActivity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Events from any other view are ignored but still consumed.
        if (Intrinsics.areEqual(view, this.activity.scaleRotateView)) {
            if (motionEvent != null) {
                float startRotation;
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        LayerImageView pressedLayer = this.activity.selectedLayer;
                        pressedLayer.touchStartPoints = pressedLayer.getTransformedPoints();
                        // A rotation of 360 or more is brought back by one turn, so 370 becomes
                        // 10, while 730 would still give 370.
                        if (pressedLayer.getRotation() >= 360.0f) {
                            startRotation = pressedLayer.getRotation() - 360.0f;
                        } else {
                            startRotation = pressedLayer.getRotation();
                        }
                        pressedLayer.startRotation = startRotation;
                        pressedLayer.startScale = pressedLayer.getScaleX();
                        // The handle is 90 × 90 px, so subtracting 45 from the point puts the
                        // handle's center on it.
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(90, 90);
                        layoutParams.leftMargin = ((int) pressedLayer.touchStartPoints[1].x) - 45;
                        layoutParams.topMargin = ((int) pressedLayer.touchStartPoints[1].y) - 45;
                        ImageView imageView = this.activity.scaleRotateView;
                        Intrinsics.checkNotNull(imageView);
                        imageView.setLayoutParams(layoutParams);
                        break;
                    case MotionEvent.ACTION_UP:
                        this.activity.showControllers();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        FrameLayout.LayoutParams handleParams = new FrameLayout.LayoutParams(90, 90);
                        ImageView handle = this.activity.scaleRotateView;
                        Intrinsics.checkNotNull(handle);
                        // getX and getY are relative to the handle, so adding its left and top
                        // gives the finger in parent coordinates, measured from where the handle
                        // sat before this new layout takes effect.
                        handleParams.leftMargin = (handle.getLeft() + ((int) motionEvent.getX())) - 45;
                        handleParams.topMargin = (handle.getTop() + ((int) motionEvent.getY())) - 45;
                        handle.setLayoutParams(handleParams);
                        LayerImageView layer = this.activity.selectedLayer;
                        Intrinsics.checkNotNull(layer);
                        // Vector from the saved center (point 4) to the saved corner (point 1),
                        // both taken at touch down, so the whole gesture is measured from a fixed
                        // start.
                        float cornerX = layer.touchStartPoints[1].x - layer.touchStartPoints[4].x;
                        float cornerY = layer.touchStartPoints[1].y - layer.touchStartPoints[4].y;
                        double cornerDistance = Math.hypot(cornerX, cornerY);
                        float fingerX = ((float) (handle.getLeft() + (int) motionEvent.getX())) - layer.touchStartPoints[4].x;
                        float fingerY = ((float) (handle.getTop() + (int) motionEvent.getY())) - layer.touchStartPoints[4].y;
                        // Distance from the center to the finger, where the handle moves.
                        double fingerDistance = Math.hypot(fingerX, fingerY);
                        // Angle between the center-to-corner vector and the center-to-handle vector, in degrees
                        float cross = (cornerX * fingerY) - (fingerX * cornerY);
                        float dot = (fingerX * cornerX) + (fingerY * cornerY);
                        // atan2(cross, dot) gives the signed angle from the corner vector to the
                        // finger vector, in (-180, 180]. For example, corner (100, 0) and finger
                        // (0, 100) give cross 10000 and dot 0, so 90 degrees, which is clockwise
                        // on the y-down screen; this is added to the starting rotation.
                        float angle = (float) (((Math.atan2(cross, dot) * 180.0) / Math.PI) + layer.startRotation);
                        layer.rotation = angle;
                        // The scale follows the ratio of the two distances: a corner 100 px from
                        // the center, a finger 150 px away and a start scale of 1 give 1.5.
                        double newScale = (fingerDistance / cornerDistance) * layer.startScale;
                        // Outside the layer's limits the scale is left unchanged, while the
                        // rotation still applies.
                        if (layer.limitScaleMin <= newScale && newScale <= layer.limitScaleMax) {
                            float scale = (float) newScale;
                            layer.scale = scale;
                            layer.setScaleX(scale);
                            layer.setScaleY(scale);
                        }
                        layer.setRotation(angle);
                        this.activity.hideScaleRotateControllers(this.activity.scaleRotateView);
                        FrameLayout frameLayout = this.activity.mControllersArea;
                        if (frameLayout != null) {
                            // A null mControllersArea throws an
                            // UninitializedPropertyAccessException that names it.
                            this.activity.updateControllerPositions(layer, frameLayout, this.activity.scaleRotateView);
                            break;
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("mControllersArea");
                            throw null;
                        }
                    default:
                        break;
                }
            }
        }
        return true;
    }
}
