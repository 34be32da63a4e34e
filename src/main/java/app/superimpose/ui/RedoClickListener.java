/*
 * Handles a redo click for the cutting view of the layout's current target image. It steps one
 * entry forward in the view's bitmap history, rebuilds the displayed image from that entry and
 * refreshes the layout's button labels.
 */
package app.superimpose.ui;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

import com.dalnotix.superimpose.CuttingParamsLayout;
import com.dalnotix.superimpose.EditableCuttingView;

import java.util.Objects;

public final class RedoClickListener implements View.OnClickListener {
    public final CuttingParamsLayout cuttingLayout;

    @Override
    public void onClick(View v) {
        if (this.cuttingLayout.getTargetLayerImageView() == null) {
            return;
        }

        CuttingImageView imageView = this.cuttingLayout.getTargetLayerImageView();
        Objects.requireNonNull(imageView);
        EditableCuttingView cuttingView = imageView.cuttingView;
        int historyIndex = cuttingView.historyIndex;
        // True only when a later entry exists. Example: with a history of 3 and index 1, redo
        // moves to entry 2. At index 2 nothing changes, but the labels are still refreshed.
        if (historyIndex + 1 <= cuttingView.history.size() - 1) {
            // A mutable copy is taken so later edits to workingBitmap leave the stored history
            // entry untouched.
            Bitmap nextBitmap = cuttingView.history.get(cuttingView.historyIndex + 1).copy(Bitmap.Config.ARGB_8888, true);
            cuttingView.workingBitmap = nextBitmap;
            cuttingView.historyIndex = cuttingView.historyIndex + 1;
            // The restored bitmap is combined with the original over its whole area to produce
            // what the view shows.
            cuttingView.displayedBitmap = ThumbUtils.applyMask(cuttingView.originalBitmap,
                    cuttingView.workingBitmap, new Rect(0, 0, cuttingView.workingBitmap.getWidth(), cuttingView.workingBitmap.getHeight()));
            cuttingView.updateFromBitmap(cuttingView.displayedBitmap);
            cuttingView.invalidate();
        }

        this.cuttingLayout.updateButtonLabels();
    }

    public RedoClickListener(CuttingParamsLayout cuttingLayout) {
        this.cuttingLayout = cuttingLayout;
    }
}
