/*
 * Turns drags on the rotation pin into rotation of the selected layer. ACTION_DOWN snapshots the
 * layer's transformed points and starting rotation, and centres the pin on point 3. Each
 * ACTION_MOVE measures the signed angle at point 4 from the starting point 3 to the finger. It
 * adds that angle to the starting rotation and applies the result. It then hides the other
 * controllers and moves the controllers and the pin to the new geometry. ACTION_DOWN has to come
 * first, because ACTION_MOVE reads the snapshot it stores in the layer; ACTION_UP shows the
 * controllers again.
 */
package app.superimpose.ui;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.dalnotix.superimpose.EditActivity;

import java.util.Objects;

/**
 * 레이어를 회전할 때, 사용하는 이벤트 리스너를 객체화 한것입니다.
 * 회전핀을 움직이면 레이어가 회전하는 시각적 효과를 구현하기 위해 설계되었습니다.
 */
public final class RotateTouchListener implements View.OnTouchListener {
    /**
     * Activity supplying rotateView, selectedLayer and the controller helpers.
     */
    public final EditActivity editActivity;

    public RotateTouchListener(EditActivity editActivity) {
        this.editActivity = editActivity;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent e) {
        // Events from any other view change nothing but are still consumed by the final return.
        if (Objects.equals(v, editActivity.rotateView)) {
            if (e != null) {
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // The snapshot fixes the reference geometry, so each move is measured from
                        // where the drag began and not from the layer as it turns.
                        editActivity.selectedLayer.touchStartPoints = editActivity.selectedLayer.getTransformedPoints();
                        // A rotation of 360 or more is reduced once by 360, so 370 becomes 10;
                        // values below 360 are kept as they are.
                        editActivity.selectedLayer.startRotation = editActivity.selectedLayer.getRotation() >= 360
                                ? editActivity.selectedLayer.getRotation() - 360
                                : editActivity.selectedLayer.getRotation();
                        // Subtracting 45, half of the 90-pixel size, from each margin centres the
                        // pin on point 3.
                        FrameLayout.LayoutParams pointerParams = new FrameLayout.LayoutParams(90, 90);
                        pointerParams.leftMargin =
                                (int) editActivity.selectedLayer.touchStartPoints[3].x - 45;
                        pointerParams.topMargin =
                                (int) editActivity.selectedLayer.touchStartPoints[3].y - 45;
                        editActivity.rotateView.setLayoutParams(pointerParams);
                        break;
                    }

                    case MotionEvent.ACTION_MOVE: {
                        // e.getX/getY are relative to the pin, so adding its left/top gives a
                        // position in the pin's parent, the same space as the transformed points.
                        int wdwX = editActivity.rotateView.getLeft() + (int) e.getX();
                        int wdwY = editActivity.rotateView.getTop() + (int) e.getY();

                        float xa = editActivity.selectedLayer.touchStartPoints[3].x - editActivity.selectedLayer.touchStartPoints[4].x;
                        float ya = editActivity.selectedLayer.touchStartPoints[3].y - editActivity.selectedLayer.touchStartPoints[4].y;
                        float xb = wdwX - editActivity.selectedLayer.touchStartPoints[4].x;
                        float yb = wdwY - editActivity.selectedLayer.touchStartPoints[4].y;
                        // Cross and dot of the start vector a (point 4 to point 3) and the finger
                        // vector b (point 4 to the finger) feed atan2, which gives a signed angle
                        // within ±180°. For a = (100, 0) and b = (0, 100), cross is 10000 and dot
                        // is 0, giving 90°.
                        float cross = xa * yb - ya * xb;
                        float dot = xa * xb + ya * yb;
                        double theta = Math.atan2(cross, dot) * 180 / Math.PI;

                        // The new rotation is kept in the layer's own field as well as applied to
                        // the view.
                        editActivity.selectedLayer.rotation = (float) (theta + editActivity.selectedLayer.startRotation);
                        editActivity.selectedLayer.setRotation(editActivity.selectedLayer.rotation);

                        //다른 컨트롤러 숨기기
                        editActivity.hideScaleRotateControllers(editActivity.rotateView);

                        // The controller area is recomputed after the rotation changes the layer's
                        // corners.
                        editActivity.updateControllerPositions(editActivity.selectedLayer, editActivity.mControllersArea, editActivity.rotateView);

                        // The pin follows point 3 of the layer's current transform, not of the
                        // snapshot.
                        FrameLayout.LayoutParams pointerParams = new FrameLayout.LayoutParams(90, 90);
                        pointerParams.leftMargin =
                                (int) editActivity.selectedLayer.getTransformedPoints()[3].x - 45;
                        pointerParams.topMargin =
                                (int) editActivity.selectedLayer.getTransformedPoints()[3].y - 45;
                        editActivity.rotateView.setLayoutParams(pointerParams);
                        break;
                    }

                    // Lifting the finger brings back the controllers hidden during the drag.
                    case MotionEvent.ACTION_UP: {
                        editActivity.showControllers();
                        break;
                    }
                }
            }
        }

        // Returning true for every event keeps the move and up events of the gesture arriving
        // here.
        return true;
    }
}
