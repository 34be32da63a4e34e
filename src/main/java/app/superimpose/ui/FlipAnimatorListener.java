/*
 * Attached to the first half of a layer flip, the listener swaps the layer's mirrored state once
 * that half ends and runs the closing quarter turn.
 */
package app.superimpose.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.dalnotix.superimpose.EditActivity;
import com.dalnotix.superimpose.LayerImageView;

import kotlin.jvm.internal.Intrinsics;

public final class FlipAnimatorListener extends AnimatorListenerAdapter {
    public final EditActivity activity;

    // Toggles the flip halfway through the turn, then finishes rotating from 270 to 360 degrees.
    public void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        LayerImageView layer = this.activity.selectedLayer;
        Intrinsics.checkNotNull(layer);
        layer.setmFlip(!layer.mFlip);
        layer.setRotationY(270.0F);
        // Clearing the listener keeps this end handler from running again when the closing quarter
        // turn finishes.
        layer.animate().rotationY(360.0F).setListener(null);
    }

    public FlipAnimatorListener(EditActivity activity) {
        super();
        this.activity = activity;
    }
}
