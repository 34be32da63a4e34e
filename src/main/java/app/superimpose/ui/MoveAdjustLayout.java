/*
 * A panel of three buttons, inflated from move_adjust_layout over a half-transparent black
 * background, that act on the hosting EditActivity's selected layer. Flip hands an edge-on
 * rotation to FlipAnimatorListener. The two fit buttons derive a scale from the background view's
 * size and post AlignXRunnable or AlignYRunnable to the layer. Each handler needs a selected layer
 * at click time and fails its not-null check otherwise.
 */
package app.superimpose.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.ImageButton;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalnotix.superimpose.EditActivity;
import com.dalnotix.superimpose.LayerImageView;
import com.dalnotix.superimpose.R;

import kotlin.jvm.internal.Intrinsics;

public final class MoveAdjustLayout extends ConstraintLayout {
    public ImageButton fitHeightButton;
    public ImageButton fitWidthButton;
    public ImageButton flipButton;

    public MoveAdjustLayout(Context context) {
        super(context, null, 0);
        Intrinsics.checkNotNullParameter(context, "context");
        // ViewGroups skip their own drawing by default. This lets onDraw run for the panel.
        this.setWillNotDraw(false);
        LayoutInflater.from(context).inflate(R.layout.move_adjust_layout, this);
        // Alpha 128 of 255 makes the black backdrop about half transparent.
        this.setBackgroundColor(Color.argb(128, 0, 0, 0));
        this.flipButton = this.findViewById(R.id.flipButton);
        this.fitWidthButton = this.findViewById(R.id.fitToWidthButton);
        this.fitHeightButton = this.findViewById(R.id.fitToHeightButton);

        // The context must be an EditActivity, or this cast throws ClassCastException.
        EditActivity activity = (EditActivity) context;
        // Flip turns the selected layer edge-on; FlipAnimatorListener swaps the image and
        // finishes the turn.
        this.flipButton.setOnClickListener(v -> {
            LayerImageView layer = activity.selectedLayer;
            Intrinsics.checkNotNull(layer);
            // Resetting to 0 makes every press animate from flat to 90 degrees, whatever angle an
            // earlier flip left.
            layer.setRotationY(0.0F);
            layer.animate().rotationY(90.0F).setListener(new FlipAnimatorListener(activity));
        });
        // Fit scales the selected layer to the background's width or height.
        this.fitWidthButton.setOnClickListener(v -> {
            LayerImageView layer = activity.selectedLayer;
            Intrinsics.checkNotNull(layer);
            // The float cast keeps the fraction. A background 1000 wide over a layer 600 wide
            // gives 1.667, not 1. Both views must already be laid out for their widths to mean
            // anything.
            float scale = (float) activity.getBackgroundImageView().getWidth() / layer.getWidth();
            // Posting defers the alignment to the layer's UI-thread queue, after the click
            // returns.
            layer.post(new AlignXRunnable(layer, activity, scale, 0, 0));
        });
        this.fitHeightButton.setOnClickListener(v -> {
            LayerImageView layer = activity.selectedLayer;
            Intrinsics.checkNotNull(layer);
            // Same scaling as fit width, by height: a background 1920 high over a layer 960 high
            // gives 2.0.
            float scale = (float) activity.getBackgroundImageView().getHeight() / layer.getHeight();
            layer.post(new AlignYRunnable(layer, activity, scale, 0, 0));
        });
    }

    /**
     * Each getter throws UninitializedPropertyAccessException while its button field is null.
     */
    public final ImageButton getFlipButton() {
        ImageButton button = this.flipButton;
        if (button == null) {
            Intrinsics.throwUninitializedPropertyAccessException("flipButton");
            throw null;
        }

        return button;
    }
    public final ImageButton getFitWidthButton() {
        ImageButton button = this.fitWidthButton;
        if (button == null) {
            Intrinsics.throwUninitializedPropertyAccessException("fitWidthButton");
            throw null;
        }

        return button;
    }
    public final ImageButton getFitHeightButton() {
        ImageButton button = this.fitHeightButton;
        if (button == null) {
            Intrinsics.throwUninitializedPropertyAccessException("fitHeightButton");
            throw null;
        }

        return button;
    }
    /**
     * Each setter rejects null, so a getter called after a setter always returns a button.
     */
    public final void setFlipButton(ImageButton button) {
        Intrinsics.checkNotNullParameter(button, "<set-?>");
        this.flipButton = button;
    }
    public final void setFitWidthButton(ImageButton button) {
        Intrinsics.checkNotNullParameter(button, "<set-?>");
        this.fitWidthButton = button;
    }
    public final void setFitHeightButton(ImageButton button) {
        Intrinsics.checkNotNullParameter(button, "<set-?>");
        this.fitHeightButton = button;
    }
}
