/*
 * Handles an undo click by asking the target image's cutting view to undo, then refreshing the
 * layout's button labels. With no target image nothing happens, not even the label refresh.
 */
package app.superimpose.ui;

import android.view.View;

import com.dalnotix.superimpose.CuttingParamsLayout;

import java.util.Objects;

public final class UndoClickListener implements View.OnClickListener {
    public final CuttingParamsLayout cuttingLayout;

    @Override
    public void onClick(View v) {
        if (this.cuttingLayout.getTargetLayerImageView() == null) {
            return;
        }
        CuttingImageView imageView = this.cuttingLayout.getTargetLayerImageView();
        Objects.requireNonNull(imageView);
        imageView.cuttingView.undo();
        this.cuttingLayout.updateButtonLabels();
    }

    public UndoClickListener(CuttingParamsLayout cuttingLayout) {
        this.cuttingLayout = cuttingLayout;
    }
}
