/*
 * Sliding a layer image view horizontally onto the selected layer's position, run animates its
 * rotation back to zero and its scale to the stored factor in one animation.
 */
package app.superimpose.ui;

import android.view.ViewPropertyAnimator;
import android.widget.RelativeLayout;

import com.dalnotix.superimpose.EditActivity;
import com.dalnotix.superimpose.LayerImageView;

import kotlin.jvm.internal.Intrinsics;

public final class AlignXRunnable implements Runnable {

    public final EditActivity activity;
    public final LayerImageView view;
    public final float scale;

    // Resets rotation and scale and moves the view to the selected layer's untranslated x.
    public final void run() {
        ViewPropertyAnimator animator = this.view.animate().rotation(0.0F).scaleX(this.scale).scaleY(this.scale);
        RelativeLayout layer = this.activity.selectedLayer;
        Intrinsics.checkNotNull(layer);
        float layerX = layer.getX();
        // getX is left plus translation, so a layer at left 100 moved by 30 reports 130 and the
        // view animates to x 100.
        animator.x(layerX - layer.getTranslationX());
    }

    public AlignXRunnable(LayerImageView view, EditActivity activity, float scale, int ignoredX, int ignoredY) {
        this.view = view;
        this.activity = activity;
        this.scale = scale;
    }
}
