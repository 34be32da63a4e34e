package app.superimpose.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalnotix.superimpose.EditActivity;
import com.dalnotix.superimpose.LayerImageView;

import kotlin.jvm.internal.Intrinsics;

/**
 * Scales and rotates the selected layer as the scale/rotate handle is dragged. DOWN records the
 * starting state, and MOVE computes everything relative to it.
 */
public final class ScaleRotateTouchListener implements View.OnTouchListener {
    public final EditActivity activity;

    public ScaleRotateTouchListener(EditActivity editActivity) {
        this.activity = editActivity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Touches on any other view are ignored but still consumed.
        if (Intrinsics.areEqual(view, this.activity.scaleRotateView)) {
            if (motionEvent != null) {
                float f;
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // selectedLayer must be non-null once the handle is pressed.
                        LayerImageView layerImageView = this.activity.selectedLayer;
                        layerImageView.touchStartPoints = layerImageView.getTransformedPoints();
                        LayerImageView layerImageView2 = this.activity.selectedLayer;
                        // Subtracts 360 only once: 370 becomes 10, but 730 becomes 370.
                        if (layerImageView2.getRotation() >= 360.0f) {
                            f = layerImageView2.getRotation() - 360.0f;
                        } else {
                            f = layerImageView2.getRotation();
                        }
                        layerImageView2.startRotation = f;
                        layerImageView2.startScale = layerImageView2.getScaleX();
                        // The handle is 90x90 px. Subtracting 45 centers it on point 1, the
                        // top-right corner.
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(90, 90);
                        layoutParams.leftMargin = ((int) layerImageView2.touchStartPoints[1].x) - 45;
                        layoutParams.topMargin = ((int) layerImageView2.touchStartPoints[1].y) - 45;
                        ImageView imageView = this.activity.scaleRotateView;
                        Intrinsics.checkNotNull(imageView);
                        imageView.setLayoutParams(layoutParams);
                        break;
                    case MotionEvent.ACTION_UP:
                        this.activity.showControllers();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(90, 90);
                        ImageView imageView2 = this.activity.scaleRotateView;
                        Intrinsics.checkNotNull(imageView2);
                        // Event coordinates are relative to the handle, so adding its left/top
                        // converts them to parent coordinates.
                        layoutParams2.leftMargin = (imageView2.getLeft() + ((int) motionEvent.getX())) - 45;
                        ImageView imageView3 = this.activity.scaleRotateView;
                        Intrinsics.checkNotNull(imageView3);
                        layoutParams2.topMargin = (imageView3.getTop() + ((int) motionEvent.getY())) - 45;
                        ImageView imageView4 = this.activity.scaleRotateView;
                        Intrinsics.checkNotNull(imageView4);
                        imageView4.setLayoutParams(layoutParams2);
                        LayerImageView layerImageView3 = this.activity.selectedLayer;
                        Intrinsics.checkNotNull(layerImageView3);
                        // Distance from the center (point 4) to the corner when pressed.
                        double d = (double) (layerImageView3.touchStartPoints[1].x - layerImageView3.touchStartPoints[4].x);
                        LayerImageView layerImageView4 = this.activity.selectedLayer;
                        Intrinsics.checkNotNull(layerImageView4);
                        double hypot = Math.hypot(d, (double) (layerImageView4.touchStartPoints[1].y - layerImageView4.touchStartPoints[4].y));
                        ImageView imageView5 = this.activity.scaleRotateView;
                        Intrinsics.checkNotNull(imageView5);
                        float left = ((float) (imageView5.getLeft() + (int) motionEvent.getX())) - layerImageView4.touchStartPoints[4].x;
                        ImageView imageView6 = this.activity.scaleRotateView;
                        Intrinsics.checkNotNull(imageView6);
                        // Distance from the center to the finger, where the handle moves.
                        double hypot2 = Math.hypot((double) left, (double) (((float) (imageView6.getTop() + (int) motionEvent.getY())) - layerImageView4.touchStartPoints[4].y));
                        LayerImageView layerImageView5 = this.activity.selectedLayer;
                        Intrinsics.checkNotNull(layerImageView5);
                        float f2 = layerImageView5.touchStartPoints[1].x - layerImageView5.touchStartPoints[4].x;
                        LayerImageView layerImageView6 = this.activity.selectedLayer;
                        Intrinsics.checkNotNull(layerImageView6);
                        float f3 = layerImageView6.touchStartPoints[1].y - layerImageView6.touchStartPoints[4].y;
                        ImageView imageView7 = this.activity.scaleRotateView;
                        Intrinsics.checkNotNull(imageView7);
                        float left2 = ((float) (imageView7.getLeft() + (int) motionEvent.getX())) - layerImageView6.touchStartPoints[4].x;
                        ImageView imageView8 = this.activity.scaleRotateView;
                        Intrinsics.checkNotNull(imageView8);
                        float top = ((float) (imageView8.getTop() + (int) motionEvent.getY())) - layerImageView6.touchStartPoints[4].y;
                        // Angle between the center-to-corner vector and the center-to-handle vector, in degrees
                        float f4 = (f2 * top) - (left2 * f3);
                        float f5 = (left2 * f2) + (top * f3);
                        // atan2(cross, dot) gives the signed angle in (-180, 180], added to the
                        // starting rotation. Example: corner vector (1,0) and handle vector (0,1)
                        // give cross 1 and dot 0, so +90°, which is clockwise in screen
                        // coordinates.
                        double atan2 = ((Math.atan2((double) f4, (double) f5) * 180.0) / Math.PI) + ((double) layerImageView4.startRotation);
                        float f6 = (float) atan2;
                        layerImageView4.rotation = f6;
                        // Example: 100 px at press, 150 px now and startScale 1.2 give 1.8.
                        double d2 = ((double) (hypot2 / hypot)) * ((double) layerImageView4.startScale);
                        // Out-of-range scales leave the scale unchanged, but the rotation below
                        // still applies.
                        if (((double) layerImageView4.limitScaleMin) <= d2 && d2 <= ((double) layerImageView4.limitScaleMax)) {
                            float f7 = (float) d2;
                            layerImageView4.scale = f7;
                            layerImageView4.setScaleX(f7);
                            layerImageView4.setScaleY(f7);
                        }
                        layerImageView4.setRotation(f6);
                        this.activity.hideScaleRotateControllers(this.activity.scaleRotateView);
                        LayerImageView layerImageView7 = this.activity.selectedLayer;
                        Intrinsics.checkNotNull(layerImageView7);
                        FrameLayout frameLayout = this.activity.mControllersArea;
                        // mControllersArea is a lateinit property; reading it before assignment
                        // throws.
                        if (frameLayout != null) {
                            this.activity.updateControllerPositions(layerImageView7, frameLayout, this.activity.scaleRotateView);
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
        // Always returns true so MOVE and UP keep arriving.
        return true;
    }
}
