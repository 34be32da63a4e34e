/*
 * Moving a layer image view vertically onto the selected layer's position, run animates rotation
 * back to zero and scale to the stored factor together.
 */
package app.superimpose.ui;

import android.view.ViewPropertyAnimator;
import android.widget.RelativeLayout;

import com.dalnotix.superimpose.EditActivity;
import com.dalnotix.superimpose.LayerImageView;

import kotlin.jvm.internal.Intrinsics;

public final class AlignYRunnable implements Runnable {
    public final EditActivity activity;
    public final LayerImageView view;
    public final float scale;

    // Resets rotation and scale and moves the view to the selected layer's untranslated y.
    public final void run() {
        ViewPropertyAnimator animator = this.view.animate().rotation(0.0F).scaleX(this.scale).scaleY(this.scale);
        RelativeLayout layer = this.activity.selectedLayer;
        Intrinsics.checkNotNull(layer);
        float layerY = layer.getY();
        // getY is top plus translation: a layer at top 40 moved by -10 reports 30, so the view
        // animates to y 40.
        animator.y(layerY - layer.getTranslationY());
    }

    public AlignYRunnable(LayerImageView view, EditActivity activity, float scale, int ignoredX, int ignoredY) {
        this.view = view;
        this.activity = activity;
        this.scale = scale;
    }
}
