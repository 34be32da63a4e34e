/*
 * Turns drags on the scale pin into uniform scaling of the selected layer. ACTION_DOWN snapshots
 * the transformed points and scaleX, and centres the pin on point 2. Each ACTION_MOVE scales that
 * starting value by how far the finger is from point 4, compared with point 2's starting distance.
 * The result is applied to both axes only if it lies within the layer's limits. After that the
 * other controllers are hidden and the controllers and pin are repositioned. ACTION_DOWN must come
 * first because ACTION_MOVE reads its snapshot; ACTION_UP shows the controllers again.
 */
package app.superimpose.ui;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.dalnotix.superimpose.EditActivity;

import java.util.Objects;

/**
 * 레이어를 확대 및 축소할 때 사용하는 이벤트 리스너를 객체화한 것입니다.
 * 확대 및 축소 핀을 움직이면 실제로 레이어가 확대 및 축소 되는 시각적 효과를 구현하도록 설계되어있습니다.
 */
public final class ScaleTouchListener implements View.OnTouchListener {
    /**
     * Activity supplying scaleView, selectedLayer and the controller helpers.
     */
    public final EditActivity editActivity;

    public ScaleTouchListener(EditActivity editActivity) {
        this.editActivity = editActivity;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent e) {
        // Events from any other view change nothing but are still consumed.
        if (Objects.equals(v, editActivity.scaleView)) {
            if (e != null) {
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // Only scaleX is recorded as the start scale, and moves later apply one
                        // value to both axes.
                        editActivity.selectedLayer.touchStartPoints = editActivity.selectedLayer.getTransformedPoints();
                        editActivity.selectedLayer.startScale = editActivity.selectedLayer.getScaleX();
                        // Margins offset by half the 90-pixel size centre the pin on point 2.
                        FrameLayout.LayoutParams pointerParams = new FrameLayout.LayoutParams(90, 90);
                        pointerParams.leftMargin =
                                (int) editActivity.selectedLayer.touchStartPoints[2].x - 45;
                        pointerParams.topMargin =
                                (int) editActivity.selectedLayer.touchStartPoints[2].y - 45;
                        editActivity.scaleView.setLayoutParams(pointerParams);
                        break;
                    }

                    case MotionEvent.ACTION_MOVE: {
                        // Adds the pin's left/top to the pin-relative touch to get parent
                        // coordinates.
                        int wdwX = editActivity.scaleView.getLeft() + (int) e.getX();
                        int wdwY = editActivity.scaleView.getTop() + (int) e.getY();

                        // oldLen is the starting distance from point 4 to point 2, and newLen is
                        // the finger's distance from point 4.
                        double oldLen = Math.hypot(
                                editActivity.selectedLayer.touchStartPoints[2].x - editActivity.selectedLayer.touchStartPoints[4].x,
                                editActivity.selectedLayer.touchStartPoints[2].y - editActivity.selectedLayer.touchStartPoints[4].y
                        );
                        double newLen = Math.hypot(
                                wdwX - editActivity.selectedLayer.touchStartPoints[4].x,
                                wdwY - editActivity.selectedLayer.touchStartPoints[4].y
                        );
                        // The start scale is multiplied by the distance ratio: start 1.0, oldLen
                        // 200 and newLen 300 give 1.5, and dragging back to 100 gives 0.5.
                        double scale = editActivity.selectedLayer.startScale * (newLen / oldLen);

                        //min/max scale change
                        if (editActivity.selectedLayer.limitScaleMin <= scale && scale <= editActivity.selectedLayer.limitScaleMax) {
                            // The layer's own scale field is updated along with the view.
                            editActivity.selectedLayer.scale = (float) scale;
                            editActivity.selectedLayer.setScaleX(editActivity.selectedLayer.scale);
                            editActivity.selectedLayer.setScaleY(editActivity.selectedLayer.scale);
                        }

                        //다른 컨트롤러 숨기기
                        editActivity.hideScaleRotateControllers(editActivity.scaleView);

                        //컨트롤러 영역 지정
                        editActivity.updateControllerPositions(editActivity.selectedLayer, editActivity.mControllersArea, editActivity.scaleView);

                        //크기 조절점의 위치와 크기값 재설정
                        FrameLayout.LayoutParams pointerParams = new FrameLayout.LayoutParams(90, 90);
                        // The pin is re-centred on point 2 of the current transform, so it stays
                        // put when the scale was rejected.
                        pointerParams.leftMargin =
                                (int) editActivity.selectedLayer.getTransformedPoints()[2].x - 45;
                        pointerParams.topMargin =
                                (int) editActivity.selectedLayer.getTransformedPoints()[2].y - 45;
                        editActivity.scaleView.setLayoutParams(pointerParams);
                        break;
                    }

                    // Lifting the finger restores the hidden controllers.
                    case MotionEvent.ACTION_UP: {
                        editActivity.showControllers();
                        break;
                    }
                }
            }
        }

        // Consuming every event keeps the rest of the gesture coming to this listener.
        return true;
    }
}
