/*
 * Handles slider touches on the cut screen, acting on the activity's current cutting mode. In
 * flood-fill mode, touch start shows the current cut as the image view's background and hides the
 * cutting view. Release then maps the offset pointer's top-left corner into bitmap pixels and
 * flood-fills workingBitmap from that pixel, using the slider value as tolerance. The result masks
 * originalBitmap, and the masked image is redrawn, re-derived and pushed to history. In
 * smart-eraser mode release stores the slider value as stroke width; in eraser and repair modes
 * the draw view's stroke width comes from the offset pointer's width instead.
 */
package app.superimpose.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.slider.Slider;
import com.dalnotix.superimpose.CutActivity;

/**
 * 잘라내기 모드와 연관되어 있는 Slider 들의 Listener 목록이다.
 */
public final class CutSliderTouchListener implements Slider.OnSliderTouchListener {
    /**
     * Activity whose mode, views and bitmaps are read on every callback; it is set once in the
     * constructor.
     */
    public final CutActivity cutActivity;

    public CutSliderTouchListener(CutActivity cutActivity) {
        this.cutActivity = cutActivity;
    }

    /**
     * 슬라이더에 손가락이 닿을 때 호출된다.
     * @param slider 선택된 슬라이더 요소를 가리킨다.
     */
    @Override
    public void onStartTrackingTouch(@NonNull Slider slider) {
        // Only flood-fill mode reacts to touch start; every other mode waits for release.
        if (cutActivity.getCuttingMode() == ToolMode.MODE_FLOODFILL) {
            // Painting the displayed cut as the background keeps the picture visible while the
            // cutting view is hidden during the drag.
            cutActivity.getMainImageView().setBackground(new BitmapDrawable(cutActivity.getResources(), cutActivity.getMainImageView().cuttingView.displayedBitmap));
            cutActivity.getMainImageView().cuttingView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 슬라이더에 손가락이 닿지 않을 때 호출된다.
     * @param slider 선택된 슬라이더 요소를 가리킨다.
     */
    @Override
    public void onStopTrackingTouch(@NonNull Slider slider) {
        // Each mode has its own check, and each check compares the mode read at release time.
        if (cutActivity.getCuttingMode() == ToolMode.MODE_FLOODFILL) {
            // The pointer's left/top edge, not its centre, becomes the fill seed.
            Point origin = new Point(cutActivity.getOffsetPointer().getLeft(), cutActivity.getOffsetPointer().getTop());
            // Subtracting the image view's rect on the parent turns parent coordinates into
            // view-relative ones; Math.rint rounds halves to even, so 10.5 becomes 10.
            RectF mainImageViewRect = cutActivity.getMainImageView().getRectOnParent();
            Point point = new Point(
                    (int) (float) Math.rint(origin.x - mainImageViewRect.left),
                    (int) (float) Math.rint(origin.y - mainImageViewRect.top)
            );
            float tolerance = slider.getValue();

            float maskWidth = (float) cutActivity.getMainImageView().cuttingView.workingBitmap.getWidth();
            int realWidth = cutActivity.getMainImageView().getWidth();
            float modelWidth = realWidth * cutActivity.getMainImageView().getScaleX();
            // The ratio maps scaled on-screen pixels to mask pixels, and this one width-based
            // ratio scales both x and y. With a 1000-wide mask and a 500-wide view at scaleX 1,
            // ratio is 2, so view point (120, 40) becomes (240, 80).
            float ratio = maskWidth / modelWidth;
            Point bitmapPoint = new Point(
                    (int) (float) Math.rint(point.x * ratio),
                    (int) (float) Math.rint(point.y * ratio)
            );

            // onStartTrackingTouch's background and hidden cutting view are undone first, so a
            // pointer outside the mask leaves the view as it was.
            cutActivity.getMainImageView().setBackground(null);
            cutActivity.getMainImageView().cuttingView.setVisibility(View.VISIBLE);

            //Not in Range
            if (bitmapPoint.x < 0 || bitmapPoint.y < 0) {
                return;
            }
            if (bitmapPoint.x > cutActivity.getMainImageView().cuttingView.workingBitmap.getWidth() - 1) {
                return;
            }
            if (bitmapPoint.y > cutActivity.getMainImageView().cuttingView.workingBitmap.getHeight() - 1) {
                return;
            }

            //Floodfill Start
            int pixelColor = cutActivity.getMainImageView().cuttingView.workingBitmap.getPixel(bitmapPoint.x, bitmapPoint.y);
            FloodFillTool floodFill = new FloodFillTool(cutActivity.getMainImageView().cuttingView.workingBitmap, pixelColor, Color.argb(0, 0, 0, 0));
            // The tolerance is truncated to an int and used for all three channels, so a slider
            // value of 12.7 gives 12 each.
            int toleranceValue = (int) tolerance;
            floodFill.tolerance = new int[]{toleranceValue, toleranceValue, toleranceValue};
            floodFill.floodFill(bitmapPoint.x, bitmapPoint.y);
            Bitmap filledMask = floodFill.bitmap;
            Rect maskRect = new Rect(0, 0, filledMask.getWidth(), filledMask.getHeight());
            // The cut is rebuilt from originalBitmap, not the previous displayedBitmap.
            cutActivity.getMainImageView().cuttingView.displayedBitmap = ThumbUtils.applyMask(cutActivity.getMainImageView().cuttingView.originalBitmap, filledMask, maskRect);
            // Redraws the cutting view with the newly masked bitmap.
            cutActivity.getMainImageView().cuttingView.invalidate();
            // Stores the untruncated slider value, unlike the int tolerance used for the fill.
            cutActivity.getMainImageView().cuttingView.floodFillTolerance = slider.getValue();

            // The mask and pixelMap are derived again from the new result, which then goes into
            // history.
            cutActivity.getMainImageView().cuttingView.updateFromBitmap(cutActivity.getMainImageView().cuttingView.displayedBitmap);
            cutActivity.getMainImageView().cuttingView.pushHistory();
        }

        // Smart-eraser mode takes the slider value directly as stroke width.
        if (cutActivity.getCuttingMode() == ToolMode.MODE_SMARTERASER) {
            cutActivity.getMainImageView().cuttingView.strokeWidth = slider.getValue();
        }

        //Render Eraser Slider Changes.
        if (cutActivity.getCuttingMode() == ToolMode.MODE_ERASER || cutActivity.getCuttingMode() == ToolMode.MODE_REPAIR) {
            // Eraser and repair modes take the stroke width in pixels from the offset pointer
            // view's width, not from the slider value.
            int size = cutActivity.getOffsetPointer().getRight() - cutActivity.getOffsetPointer().getLeft();
            cutActivity.getDrawView().setStrokeWidth(size);
        }
    }

}
