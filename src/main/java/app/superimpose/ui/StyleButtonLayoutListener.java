/*
 * Once the view has a nonzero measured size, captures the params layout's background-style button
 * as a bitmap and sets that image as the button's own background.
 */
package app.superimpose.ui;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;

import com.dalnotix.superimpose.CuttingParamsLayout;

public final class StyleButtonLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final View view;
    public final CuttingParamsLayout paramsLayout;

    public StyleButtonLayoutListener(View view, CuttingParamsLayout cuttingParamsLayout) {
        this.view = view;
        this.paramsLayout = cuttingParamsLayout;
    }

    @Override
    public final void onGlobalLayout() {
        // Global layout fires on every layout pass. Waiting for a measured size avoids capturing
        // an empty view, and removing the listener makes the capture run only once.
        if (this.view.getMeasuredWidth() > 0 && this.view.getMeasuredHeight() > 0) {
            this.view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            // The cast is used only to reach resources for the drawable; the button that is
            // captured belongs to paramsLayout and need not be this view.
            ImageButton imageButton = (ImageButton) this.view;
            this.paramsLayout.getBgStyleButton().setBackground(new BitmapDrawable(imageButton.getResources(), ThumbUtils.captureView(this.paramsLayout.getBgStyleButton())));
        }
    }
}
